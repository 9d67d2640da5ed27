/*
 * Shows the regular subscription packages from dataHelper.regular_static_package_array as
 * fixed-width cards in the row_subscription layout. The card at dataHelper.selected_regular gets a
 * dark stroke; the adapter only reads that index, so a new selection needs a rebind from the
 * caller. Each card shows the price and day count, plus a struck-through old price when there is
 * one. It also shows a title and note for "en" or "ar" and a shared description. Optional texts
 * count as missing when empty or equal to "null".
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Regular_Adapter extends RecyclerView.Adapter<Regular_Adapter.viewholder> {

    Context context;

    public Regular_Adapter(Context c) {
        context = c;
    }

    public void updateData(ArrayList<dataHelper.advertise_model> service) {
    }


    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        TextView txtunit,txtprice,txtoldprice,txtday,txttitle,txtdescription,txtnote;

        public viewholder(View v) {
            super(v);

            linear = v.findViewById(R.id.linear);
            txtunit = v.findViewById(R.id.textView6);
            txtoldprice = v.findViewById(R.id.textView7o);
            txtprice = v.findViewById(R.id.textView7);
            txtday = v.findViewById(R.id.textView9);
            txtunit = v.findViewById(R.id.textView6);
            txttitle = v.findViewById(R.id.textView4);
            txtdescription = v.findViewById(R.id.textView);
            txtnote = v.findViewById(R.id.textView5);


            // The card width is dataHelper.width divided by 2.3 and truncated; for example, 1080 /
            // 2.3 is 469.56, which becomes 469, a little narrower than the premium cards.
            ViewGroup.LayoutParams params = linear.getLayoutParams();
            double width = dataHelper.width / (2.3);
            int ww = (int) width;
            params.width = ww;

        }
    }



    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false);
        viewholder holder = new viewholder(v);
        return holder;
    }



    @Override
    public int getItemCount() {
        return dataHelper.regular_static_package_array.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, final int position) {

        // Both branches set a background, so recycled cards are repainted for their new position.
        if (dataHelper.selected_regular == position){
            holder.linear.setBackgroundResource(R.drawable.blue_stroke_box_3x);
        }else {
            holder.linear.setBackgroundResource(R.drawable.lightblue_stroke_box_3x);
        }


        // Every card shows the same dataHelper.unit text.
        holder.txtunit.setText(dataHelper.unit);


        // An old price that is empty or the literal text "null" hides the old-price view;
        // otherwise it is shown struck through next to the current price.
        if (!dataHelper.regular_static_package_array.get(position).old_price.equals("null") && !dataHelper.regular_static_package_array.get(position).old_price.equals("")){
            holder.txtoldprice.setText(dataHelper.regular_static_package_array.get(position).old_price);
            // OR-ing keeps the view's existing paint flags and adds the strike-through.
            holder.txtoldprice.setPaintFlags(holder.txtoldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtoldprice.setVisibility(View.VISIBLE);
            holder.txtprice.setText(dataHelper.regular_static_package_array.get(position).price);
        }else {
            holder.txtprice.setText(dataHelper.regular_static_package_array.get(position).price);
            holder.txtoldprice.setVisibility(View.GONE);
        }

        // For example, a count_day of 7 gives "7", a space, then the R.string.days text.
        holder.txtday.setText(String.valueOf(dataHelper.regular_static_package_array.get(position).count_day) + " " + context.getResources().getString(R.string.days));

        // Only "en" and "ar" fill the title and note; any other language value leaves them as last
        // bound.
        if (dataHelper.language.equals("en")){
            holder.txttitle.setText(dataHelper.regular_static_package_array.get(position).title_en);

            if (!dataHelper.regular_static_package_array.get(position).note_en.equals("") && !dataHelper.regular_static_package_array.get(position).note_en.equals("null")){
                holder.txtnote.setText(dataHelper.regular_static_package_array.get(position).note_en);
                holder.txtnote.setVisibility(View.VISIBLE);
            }else {
                holder.txtnote.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so old note text is not carried over when
                // the view is recycled.
                holder.txtnote.setText("");
            }


        }else if(dataHelper.language.equals("ar")){
            holder.txttitle.setText(dataHelper.regular_static_package_array.get(position).title_ar);
            if (!dataHelper.regular_static_package_array.get(position).note_ar.equals("") && !dataHelper.regular_static_package_array.get(position).note_ar.equals("null")){
                holder.txtnote.setText(dataHelper.regular_static_package_array.get(position).note_ar);
                holder.txtnote.setVisibility(View.VISIBLE);
            }else {
                holder.txtnote.setVisibility(View.GONE);
                holder.txtnote.setText("");
            }

        }


        // The description is shared by both languages and cleared when empty or "null", so a
        // recycled card does not show the previous one.
        if (!dataHelper.regular_static_package_array.get(position).description.equals("") && !dataHelper.regular_static_package_array.get(position).description.equals("null")){
            holder.txtdescription.setText(dataHelper.regular_static_package_array.get(position).description);
        }else {
            holder.txtdescription.setText("");
        }

    }


}
