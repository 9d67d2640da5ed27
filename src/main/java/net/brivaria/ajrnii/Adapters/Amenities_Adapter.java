/*
 * Renders the shared amenities list as selectable chips, each showing the Arabic or English name
 * and a selected or unselected look. The adapter keeps no list of its own: count and binding both
 * read dataHelper.amenities_array, so callers change that list and then notify the adapter. Each
 * row's width is set once, when its holder is created, from dataHelper.width.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Amenities_Adapter extends RecyclerView.Adapter<Amenities_Adapter.viewholder> {
    Context context;
    Calendar now;
    int hour;
    int minnow;
    int minute;

    public Amenities_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        // Only "ar" picks name_ar; every other language value falls back to name_en.
        holder.txt.setText(dataHelper.language.equals("ar") ? dataHelper.amenities_array.get(position).name_ar : dataHelper.amenities_array.get(position).name_en);

        // Both branches set the background and the image, because a recycled holder keeps the last
        // row's look. INVISIBLE rather than GONE keeps the check image's space, so the text does
        // not shift when selection changes.
        if (dataHelper.amenities_array.get(position).select) {
            holder.row.setBackgroundResource(R.drawable.btn_blue_light);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.row.setBackgroundResource(R.drawable.btn_gray);
            holder.img.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amenities, parent, false);
        viewholder mh = new viewholder(v);
        return mh;


    }

    @Override
    public int getItemCount() {
        return dataHelper.amenities_array.size();
    }

    public void updateData(ArrayList<dataHelper.amenities_model> newbooks) {
    }

    public class viewholder extends RecyclerView.ViewHolder {

        LinearLayout row;
        ImageView img;
        TextView txt;

        public viewholder(View itemview) {
            super(itemview);

            row = itemview.findViewById(R.id.rly);
            img = itemview.findViewById(R.id.img);
            txt = itemview.findViewById(R.id.text);

            ViewGroup.LayoutParams params2 = row.getLayoutParams();
            // The result is truncated to an int; for example, a dataHelper.width of 1080 gives
            // 1080 / 2.5 = 432.
            params2.width = (int) (dataHelper.width / 2.5);

        }

    }

}
