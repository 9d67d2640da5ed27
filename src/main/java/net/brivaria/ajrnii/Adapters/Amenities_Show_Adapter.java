/*
 * Shows the shared amenities list as read-only detail rows, one name per row, with no selection
 * state. Like the selectable chip adapter, it reads dataHelper.amenities_array directly for both
 * count and binding, so it reflects whatever list is currently stored there.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Amenities_Show_Adapter extends RecyclerView.Adapter<Amenities_Show_Adapter.viewholder> {
    Context context;
    Calendar now;
    int hour;
    int minnow;
    int minute;

    public Amenities_Show_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        // Uses the single name field, not the per-language name_ar and name_en fields.
        holder.txt.setText(dataHelper.amenities_array.get(position).name);

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amenities_details, parent, false);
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
        TextView txt2;
        TextView txt;

        public viewholder(View itemview) {
            super(itemview);

            row = itemview.findViewById(R.id.rly);
            txt2 = itemview.findViewById(R.id.text2);
            txt = itemview.findViewById(R.id.text);

            ViewGroup.LayoutParams params2 = row.getLayoutParams();
            // The divisor is larger than the selectable chips' 2.5, so these rows are narrower;
            // for example, 1080 / 2.9 = 372.4, which truncates to 372.
            params2.width = (int) (dataHelper.width / 2.9);

        }

    }

}
