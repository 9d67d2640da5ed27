/*
 * Shows a strip of extra photos, one tile per path in dataHelper.other_image. Each tile is sized
 * from the screen width when its holder is created. Binding loads base_url plus the stored path
 * through Glide, with a bundled sample image if building that request throws. The caption view of
 * the shared row layout is hidden for every tile.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Photos_Adapter extends RecyclerView.Adapter<Photos_Adapter.viewholder> {

    Context context;
    Calendar now;
    int minnow, hour, minute;

    public Photos_Adapter(Context c) {
        context = c;
    }

    public void updateData(ArrayList<dataHelper.amenities_model> service) {
    }


    public class viewholder extends RecyclerView.ViewHolder {
        ImageView img;
        LinearLayout row;
        TextView txt;

        public viewholder(View v) {
            super(v);

            row = v.findViewById(R.id.rly);
            img = v.findViewById(R.id.image25);
            txt = v.findViewById(R.id.textView46);
            // Tiles are a quarter of dataHelper.width wide and a third of it tall; with a width of
            // 1080 that is 270 by 360 pixels.
            row.getLayoutParams().width = dataHelper.width / 4;
            row.getLayoutParams().height = dataHelper.width / 3;

        }
    }



    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_similar, parent, false);
        viewholder holder = new viewholder(v);
        return holder;
    }



    @Override
    public int getItemCount() {
        return dataHelper.other_image.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, int position) {

        try{
            // The stored entries are joined to base_url, so other_image holds paths relative to
            // it.
            Glide.with(context).load(dataHelper.base_url + dataHelper.other_image.get(position)).into(holder.img);
        }catch (Exception e){
            // Only an exception thrown while building the request lands here; Glide does not throw
            // here for a failed download.
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }

        // The row_similar layout's text view has no use for photos, so it is removed from the
        // layout.
        holder.txt.setVisibility(View.GONE);

    }


}
