/*
 * Shows the amenity choices as fixed-width chips, taking each name and selected flag from
 * dataHelper.amenities_array. The name is Arabic or English by dataHelper.language. Selected
 * entries get the light blue background with the check image shown, and others get gray with it
 * hidden.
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

public class NewAd_Amenities_Adapter extends RecyclerView.Adapter<NewAd_Amenities_Adapter.viewholder> {

    Context context;
    Calendar now;
    int hour,minute,minnow;

    public NewAd_Amenities_Adapter(Context context) {
        this.context = context;
    }
    @Override
    public NewAd_Amenities_Adapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the chip view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amenities, parent, false);
        return new NewAd_Amenities_Adapter.viewholder(view);

    }
    @Override
    public void onBindViewHolder(final NewAd_Amenities_Adapter.viewholder holder, final int position) {

        // Any language other than "ar" shows name_en.
        holder.txt.setText(dataHelper.language.equals("ar") ? dataHelper.amenities_array.get(position).name_ar : dataHelper.amenities_array.get(position).name_en);

        // Both branches of from_edit style the chip the same way, so only the select flag decides
        // its look.
        if  (dataHelper.from_edit == true) {
            if (dataHelper.amenities_array.get(position).select == true) {
                holder.row.setBackgroundResource(R.drawable.btn_blue_light);
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.row.setBackgroundResource(R.drawable.btn_gray);
                // INVISIBLE rather than GONE keeps the check image's space, so the text stays in
                // place.
                holder.img.setVisibility(View.INVISIBLE);

            }
        } else {

            if (dataHelper.amenities_array.get(position).select == true) {
                holder.row.setBackgroundResource(R.drawable.btn_blue_light);
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.row.setBackgroundResource(R.drawable.btn_gray);
                holder.img.setVisibility(View.INVISIBLE);
            }
        }



    }

    @Override
    public int getItemCount() {
        // The chip count follows the shared amenities list, which must be changed on the main
        // thread.
        return dataHelper.amenities_array.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        //User-defined Variable
        LinearLayout row;
        TextView txt;
        ImageView img;

        public viewholder(View itemView) {
            // Row width is fixed from dataHelper.width divided by 2.5, e.g. 1080 gives 432 pixels
            // per chip.
            super(itemView);
            //Define all variables
            row = itemView.findViewById(R.id.rly);
            img = itemView.findViewById(R.id.img);
            txt = itemView.findViewById(R.id.text);

            //Fixed width
            row.getLayoutParams().width = (int) ((dataHelper.width) / 2.5);
        }
    }

    public void updateData(ArrayList<dataHelper.amenities_model> amenities) {
    }
}
