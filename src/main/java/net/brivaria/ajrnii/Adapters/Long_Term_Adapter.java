/*
 * Binds long-term subscription packages into rows of R.layout.row_subscription_r, reading every
 * value from static lists and settings in dataHelper instead of holding its own data.
 * dataHelper.user_type_usage picks the source: "individual" uses individual_long_Package_array
 * with the account currency fields, and "company" uses company_long_Package_array with the
 * selected_country currency fields. getItemCount and onBindViewHolder both branch on that value,
 * so row positions index the same list. The row whose position equals dataHelper.selected_long
 * gets the darker stroke box. Text that arrives empty or as the literal "null" is hidden or
 * blanked instead of shown.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Long_Term_Adapter extends RecyclerView.Adapter<Long_Term_Adapter.viewholder> {
    Context context;
    int minute;
    int hour;

    Calendar now;

    int minnow;


    /**
     * The context is kept only to read string resources and to pass to appHelper.isAr while
     * binding.
     */
    public Long_Term_Adapter(Context context) {
        this.context = context;

    }

    @Override
    public Long_Term_Adapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; inflating against parent
        // still applies the layout params declared in the row XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_r, parent, false);
        return new Long_Term_Adapter.viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Long_Term_Adapter.viewholder holder, final int position) {



        // Selection lives in dataHelper.selected_long, so a change only shows once the adapter
        // rebinds the row. Both branches set a background because holders are recycled and would
        // otherwise keep the highlight of an earlier position.
        if(dataHelper.selected_long == position){
            holder.linear.setBackgroundResource(R.drawable.blue_stroke_box_3x);
        } else {
            holder.linear.setBackgroundResource(R.drawable.lightblue_stroke_box_3x);
        }

        // user_type_usage is compared with equals on every bind, so it must be non-null before the
        // list is shown.
        if(dataHelper.user_type_usage.equals("individual")) {

            // The currency label language comes from appHelper.isAr, and individual users read the
            // account_selected_country currency fields.
            if (appHelper.isAr(context)) {
                holder.txtunit.setText(dataHelper.account_selected_country_currency_ar);

            } else {
                holder.txtunit.setText(dataHelper.account_selected_country_currency_en);


            }

            // Server values can arrive as the literal text "null", so that string is treated like
            // an empty one. With no old price only the current price is shown, and the old price
            // view is removed from layout with GONE.
            if(dataHelper.individual_long_Package_array.get(position).old_price.equals("null") || dataHelper.individual_long_Package_array.get(position).old_price.equals(""))
            {
                holder.txtprice.setText(dataHelper.individual_long_Package_array.get(position).price);
                holder.txtoldprice.setVisibility(View.GONE);

            } else {
                holder.txtoldprice.setText(dataHelper.individual_long_Package_array.get(position).old_price);
                holder.txtoldprice.setVisibility(View.VISIBLE);

                // OR-ing keeps the view's other paint flags. The strike flag stays on the recycled
                // view, but it only shows while the old price is visible.
                holder.txtoldprice.setPaintFlags(holder.txtoldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtprice.setText(dataHelper.individual_long_Package_array.get(position).price);

            }

            // For a count_day of 30 this yields "30 " followed by the localized R.string.days
            // text.
            holder.txtday.setText(String.valueOf(dataHelper.individual_long_Package_array.get(position).count_day) + " " + context.getResources().getString(R.string.days));
            // Title and note follow dataHelper.language. Visibility is set in both branches
            // because a recycled holder may have had its note hidden or shown for another package.
            if(dataHelper.language.equals("en")) {
                holder.txttitle.setText(dataHelper.individual_long_Package_array.get(position).title_en);
                if(dataHelper.individual_long_Package_array.get(position).note_en.equals("") || dataHelper.individual_long_Package_array.get(position).note_en.equals("null"))
                {
                    holder.txtnote.setVisibility(View.GONE);
                    holder.txtnote.setText("");
                } else {
                    holder.txtnote.setText(dataHelper.individual_long_Package_array.get(position).note_en);
                    holder.txtnote.setVisibility(View.VISIBLE);

                }
            } else if(dataHelper.language.equals("ar")) {
                holder.txttitle.setText(dataHelper.individual_long_Package_array.get(position).title_ar);

                if(dataHelper.individual_long_Package_array.get(position).note_ar.equals("") || dataHelper.individual_long_Package_array.get(position).note_ar.equals("null"))
                {
                    holder.txtnote.setVisibility(View.GONE);
                    holder.txtnote.setText("");
                } else {
                    holder.txtnote.setText(dataHelper.individual_long_Package_array.get(position).note_ar);
                    holder.txtnote.setVisibility(View.VISIBLE);

                }
            }

            // The description has no language variant. It is blanked rather than hidden, so the
            // row keeps its space.
            if(!dataHelper.individual_long_Package_array.get(position).description.equals("") && !dataHelper.individual_long_Package_array.get(position).description.equals("null")) {
                holder.txtdescription.setText(dataHelper.individual_long_Package_array.get(position).description);

            } else {
                holder.txtdescription.setText("");
            }

        } else if(dataHelper.user_type_usage.equals("company"))
        {
            // Company users read the selected_country currency fields instead of the account ones.
            if (appHelper.isAr(context)) {
                holder.txtunit.setText(dataHelper.selected_country_currency_ar);

            } else {
                holder.txtunit.setText(dataHelper.selected_country_currency_en);


            }

            if(dataHelper.company_long_Package_array.get(position).old_price.equals("null") || dataHelper.company_long_Package_array.get(position).old_price.equals(""))
            {
                holder.txtprice.setText(dataHelper.company_long_Package_array.get(position).price);
                holder.txtoldprice.setVisibility(View.GONE);

            } else {
                holder.txtoldprice.setText(dataHelper.company_long_Package_array.get(position).old_price);
                holder.txtoldprice.setVisibility(View.VISIBLE);

                holder.txtoldprice.setPaintFlags(holder.txtoldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtprice.setText(dataHelper.company_long_Package_array.get(position).price);

            }


            // Only company packages hide the price. An empty or "null" price makes both the price
            // and the currency unit INVISIBLE, which keeps their space in the row. The else branch
            // restores both because a recycled holder may have been hidden.
            if(dataHelper.company_long_Package_array.get(position).price.equals("null") || dataHelper.company_long_Package_array.get(position).price.equals(""))
            {
                holder.txtprice.setVisibility(View.INVISIBLE);
                holder.txtunit.setVisibility(View.INVISIBLE);
            } else {
                holder.txtprice.setText(dataHelper.company_long_Package_array.get(position).price);
                holder.txtprice.setVisibility(View.VISIBLE);
                holder.txtunit.setVisibility(View.VISIBLE);

            }




            // Builds the same day label as the individual branch, taken from the company package's
            // count_day.
            holder.txtday.setText(String.valueOf(dataHelper.company_long_Package_array.get(position).count_day) + " " + context.getResources().getString(R.string.days));
            if(dataHelper.language.equals("en")) {
                holder.txttitle.setText(dataHelper.company_long_Package_array.get(position).title_en);
                if(dataHelper.company_long_Package_array.get(position).note_en.equals("") || dataHelper.company_long_Package_array.get(position).note_en.equals("null"))
                {
                    holder.txtnote.setVisibility(View.GONE);
                    holder.txtnote.setText("");
                } else {
                    holder.txtnote.setText(dataHelper.company_long_Package_array.get(position).note_en);
                    holder.txtnote.setVisibility(View.VISIBLE);

                }
            } else if(dataHelper.language.equals("ar")) {
                holder.txttitle.setText(dataHelper.company_long_Package_array.get(position).title_ar);

                if(dataHelper.company_long_Package_array.get(position).note_ar.equals("") || dataHelper.company_long_Package_array.get(position).note_ar.equals("null"))
                {
                    holder.txtnote.setVisibility(View.GONE);
                    holder.txtnote.setText("");
                } else {
                    holder.txtnote.setText(dataHelper.company_long_Package_array.get(position).note_ar);
                    holder.txtnote.setVisibility(View.VISIBLE);

                }
            }

            if(!dataHelper.company_long_Package_array.get(position).description.equals("") && !dataHelper.company_long_Package_array.get(position).description.equals("null")) {
                holder.txtdescription.setText(dataHelper.company_long_Package_array.get(position).description);

            } else {
                holder.txtdescription.setText("");
            }
        }


    }


    /**
     * Any user type other than "individual" counts the company list, so for the two handled values
     * the count matches the list read in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        if(dataHelper.user_type_usage.equals("individual")) {
            return dataHelper.individual_long_Package_array.size();

        } else {
            return dataHelper.company_long_Package_array.size();
        }
    }

    public void updateData(ArrayList< dataHelper.advertise_model> viewModels) {
    }


    /**
     * The inner holder caches the row's views once, so binding does not repeat findViewById.
     */
    public class viewholder extends RecyclerView.ViewHolder {


        TextView txtdescription,txtnote,txttitle,txtday,txtprice,txtoldprice,txtunit;
        LinearLayout linear;

        public viewholder(View View) {
            super(View);


            // linear is the outer box whose stroke background marks the selected package.
            linear = View.findViewById(R.id.linear);
            txtunit = View.findViewById(R.id.textView6);
            txtoldprice = View.findViewById(R.id.textView7o);
            txtprice = View.findViewById(R.id.textView7);
            txtday = View.findViewById(R.id.textView9);

            txtunit = View.findViewById(R.id.textView6);
            txttitle = View.findViewById(R.id.textView4);
            txtdescription = View.findViewById(R.id.textView);
            txtnote = View.findViewById(R.id.textView5);

        }
    }

}
