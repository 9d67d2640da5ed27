/*
 * Shows the shared similar-ads list as cards, each with an image and a title in the current
 * language. Binding and item count both read the static dataHelper.similar_array, so the adapter
 * keeps no list of its own. Tapping a card stores that ad's id in dataHelper.selected_ad_id and
 * starts Details; the id travels through that shared field, not through an Intent extra.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Similar_List_Adapter extends  RecyclerView.Adapter<Similar_List_Adapter.viewholder>{


    Context context;

    public Similar_List_Adapter(Context context) {
        this.context = context;
    }

    Calendar now;
    int hour;
    int minnow;
    int minute;

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_similar, parent, false);
        return new viewholder(view);
    }


    @Override
    public void onBindViewHolder(final viewholder holder,final int position) {

        // Both an empty string and the literal text "null" count as no image and fall back to the
        // sample drawable. Otherwise the relative path is appended to base_url, so "uploads/a.jpg"
        // loads base_url + "uploads/a.jpg".
        if(!dataHelper.similar_array.get(position).main_image.equals("")   && !dataHelper.similar_array.get(position).main_image.equals("null")){
            Glide.with(context).load(dataHelper.base_url+dataHelper.similar_array.get(position).main_image).into(holder.img);
        }else{
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }

        // A language other than "en" or "ar" sets no title, so a recycled holder keeps whatever
        // title it showed before.
        if(dataHelper.language.equals("en")){
            holder.txt.setText(dataHelper.similar_array.get(position).title_en);

        }else if(dataHelper.language.equals("ar")){
            holder.txt.setText(dataHelper.similar_array.get(position).title_ar);
        }


        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final value captured when this row was bound.
                dataHelper.selected_ad_id = String.valueOf(dataHelper.similar_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));
            }
        });


    }








    @Override
    public int getItemCount() {
        return dataHelper.similar_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder  {
        LinearLayout row;
        ImageView img;
        TextView txt;

        public viewholder(View view) {
            super(view);

            row = view.findViewById(R.id.rly);
            img = view.findViewById(R.id.image25);
            txt = view.findViewById(R.id.textView46);

            // Card and title width are dataHelper.width / 2.9, so a width of 1080 gives (int)
            // 372.41 = 372 px and close to three cards fit across. The image height is
            // dataHelper.height / 5, so 1920 gives 384.
            row.getLayoutParams().width = (int) ( dataHelper.width / 2.9);
            txt.getLayoutParams().width = (int) ( dataHelper.width / 2.9);
            img.getLayoutParams().height = (int) (dataHelper.height / 5);

        }
    }

    public void updateData(ArrayList<dataHelper.amenities_model> viewModels) {
    }



}
