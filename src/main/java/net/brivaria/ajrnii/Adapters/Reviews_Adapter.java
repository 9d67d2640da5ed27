/*
 * Lists the reviews held in dataHelper.review_Array, one row_review row each. A row shows the
 * review's title, author name, creation time and comment as stored. It also shows the reviewed
 * ad's image, loaded through Glide from base_url plus the stored path. When there is no image
 * path, a bundled sample picture is shown instead.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Reviews_Adapter extends RecyclerView.Adapter<Reviews_Adapter.viewholder> {

    Context context;
    Calendar now;
    int minnow, hour, minute;

    public Reviews_Adapter(Context c) {
        context = c;
    }

    public void updateData(ArrayList<dataHelper.amenities_model> service) {
    }


    /**
     * Holds the four text views and the image of one review row, looked up once when the holder is
     * created.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView title, name,date,comment;
        ImageView img;

        public viewholder(View v) {
            super(v);

            img = v.findViewById(R.id.adimg);
            name = v.findViewById(R.id.textView41);
            title = v.findViewById(R.id.textView106);
            date = v.findViewById(R.id.textView45);
            comment = v.findViewById(R.id.textView104);


        }
    }



    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review, parent, false);
        viewholder holder = new viewholder(v);
        return holder;
    }



    @Override
    public int getItemCount() {
        return dataHelper.review_Array.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, int position) {



        holder.title.setText(dataHelper.review_Array.get(position).title);
        holder.name.setText(dataHelper.review_Array.get(position).name);
        // created_at is shown exactly as stored, with no date formatting.
        holder.date.setText(dataHelper.review_Array.get(position).created_at);
        holder.comment.setText(dataHelper.review_Array.get(position).comment);

        // An empty ad_image selects the bundled sample; equals is called on the field, so it must
        // not be null.
        if (!dataHelper.review_Array.get(position).ad_image.equals("")){
            // ad_image is a path relative to base_url.
            Glide.with(context).load(dataHelper.base_url + dataHelper.review_Array.get(position).ad_image).into(holder.img);
        }else {
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }



    }


}
