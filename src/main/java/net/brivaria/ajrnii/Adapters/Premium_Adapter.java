/*
 * Shows the premium subscription packages from dataHelper.premium_static_package_array as
 * fixed-width cards in the row_subscription layout. The card at dataHelper.selected_premium gets a
 * dark stroke; the adapter only reads that index, so a change of selection shows only after the
 * caller triggers a rebind. Prices, a struck-through old price, the day count, a localized title
 * and note, and a description are filled from each package. Optional texts count as missing when
 * empty or equal to the literal text "null".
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
import java.util.Calendar;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Premium_Adapter extends RecyclerView.Adapter<Premium_Adapter.viewholder> {

    Context context;
    Calendar now;
    int minnow, hour, minute;

    public Premium_Adapter(Context c) {
        context = c;
    }

    public void updateData(ArrayList<dataHelper.advertise_model> service) {
    }


    public class viewholder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        TextView  txtunit,txtprice,txtoldprice,txtday,txttitle,txtdescription,txtnote;

        public viewholder(View v) {
            super(v);

            linear = v.findViewById(R.id.linear);
            txtunit = v.findViewById(R.id.textView6);
            txtprice = v.findViewById(R.id.textView7);
            txtoldprice = v.findViewById(R.id.textView7o);
            txtday = v.findViewById(R.id.textView9);
            txtunit = v.findViewById(R.id.textView6);
            txttitle = v.findViewById(R.id.textView4);
            txtdescription = v.findViewById(R.id.textView);
            txtnote = v.findViewById(R.id.textView5);


            // The card width is dataHelper.width divided by 2.4 and truncated; for example, 1080 /
            // 2.4 gives 450, so a little over two cards fit across the screen.
            ViewGroup.LayoutParams params = linear.getLayoutParams();
            double width = dataHelper.width / (2.4);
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

        return dataHelper.premium_static_package_array.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, final int position) {

        // Both branches set a background, so a recycled card never keeps the stroke of the package
        // it showed before.
        if (dataHelper.selected_premium == position){
            holder.linear.setBackgroundResource(R.drawable.blue_stroke_box_3x);
        }else {
            holder.linear.setBackgroundResource(R.drawable.lightblue_stroke_box_3x);
        }


        // Every card shows the same dataHelper.unit text.
        holder.txtunit.setText(dataHelper.unit);


        // The literal text "null" is treated the same as an empty old price, and either one hides
        // the old-price view.
        if (!dataHelper.premium_static_package_array.get(position).old_price.equals("null") && !dataHelper.premium_static_package_array.get(position).old_price.equals("")){
            holder.txtoldprice.setText(dataHelper.premium_static_package_array.get(position).old_price);
            // The strike-through flag is OR-ed into the current paint flags, so the view's other
            // paint flags are kept.
            holder.txtoldprice.setPaintFlags(holder.txtoldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtoldprice.setVisibility(View.VISIBLE);
            holder.txtprice.setText(dataHelper.premium_static_package_array.get(position).price);
        }else {
            holder.txtprice.setText(dataHelper.premium_static_package_array.get(position).price);
            holder.txtoldprice.setVisibility(View.GONE);
        }

        // For example, a count_day of 30 gives "30", a space, then the R.string.days text.
        holder.txtday.setText(String.valueOf(dataHelper.premium_static_package_array.get(position).count_day) + " " + context.getResources().getString(R.string.days));

        // Only "en" and "ar" set the title and note; for any other language value these views keep
        // whatever was last bound to them.
        if (dataHelper.language.equals("en")){
            holder.txttitle.setText(dataHelper.premium_static_package_array.get(position).title_en);

            if (!dataHelper.premium_static_package_array.get(position).note_en.equals("") && !dataHelper.premium_static_package_array.get(position).note_en.equals("null")){
                holder.txtnote.setText(dataHelper.premium_static_package_array.get(position).note_en);
                holder.txtnote.setVisibility(View.VISIBLE);
            }else {
                holder.txtnote.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so stale text is not shown if the view is
                // made visible again.
                holder.txtnote.setText("");
            }


        }else if(dataHelper.language.equals("ar")){
            holder.txttitle.setText(dataHelper.premium_static_package_array.get(position).title_ar);
            if (!dataHelper.premium_static_package_array.get(position).note_ar.equals("") && !dataHelper.premium_static_package_array.get(position).note_ar.equals("null")){
                holder.txtnote.setText(dataHelper.premium_static_package_array.get(position).note_ar);
                holder.txtnote.setVisibility(View.VISIBLE);
            }else {
                holder.txtnote.setVisibility(View.GONE);
                holder.txtnote.setText("");
            }

        }


        // The description is not localized; the same empty or "null" rule applies, and the view is
        // cleared so a recycled card drops the old text.
        if (!dataHelper.premium_static_package_array.get(position).description.equals("") && !dataHelper.premium_static_package_array.get(position).description.equals("null")){
            holder.txtdescription.setText(dataHelper.premium_static_package_array.get(position).description);
        }else {
            holder.txtdescription.setText("");
        }

    }


}
