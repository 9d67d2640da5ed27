/*
 * Shows the individual pay-as-you-go packages from dataHelper.individual_static_package_array as
 * rows. The row whose index equals dataHelper.selected_paygo gets the highlighted box and input
 * focus. Every row has an amount field whose text, when it parses as an integer, is written to
 * dataHelper.selected_paygo_amount. All row data and the selected index are static fields of
 * dataHelper, so the caller must fill the array and set selected_paygo before the list binds.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Individual_PayGo_Adapter extends RecyclerView.Adapter<Individual_PayGo_Adapter.viewholder> {


    Context context;


    Calendar now;

    int hour;
    int minnow;
    int minute;



    public Individual_PayGo_Adapter(Context context) {

        this.context = context;


    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_paygo, parent, false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final viewholder viewholder, final int position) {


        // The amount is cleared on every bind, selected or not, so a rebind after a selection
        // change starts with an empty field.
        if (dataHelper.selected_paygo == position) {

            viewholder.linear.setBackgroundResource(R.drawable.blue_stroke_box_3x);

            viewholder.amount.setFocusable(true);

            viewholder.amount.requestFocus();

            viewholder.amount.setText("");

        } else {
            viewholder.linear.setBackgroundResource(R.drawable.lightblue_stroke_box_3x);
            viewholder.amount.setText("");

        }

        // The currency follows appHelper.isAr, while title and note below follow
        // dataHelper.language.
        if (appHelper.isAr(context)) {

            viewholder.txtunit.setText(dataHelper.account_selected_country_currency_ar);

        } else {
            viewholder.txtunit.setText(dataHelper.account_selected_country_currency_en);

        }


        // An old price that is neither empty nor the text "null" is shown struck through next to
        // the current price; otherwise only the current price is shown.
        if (!dataHelper.individual_static_package_array
                .get(position).old_price.equals("null") && !dataHelper.individual_static_package_array
                .get(position).old_price.equals("")) {

            viewholder.txtoldprice
                    .setText(dataHelper.individual_static_package_array
                            .get(position).old_price);
            viewholder.txtoldprice.setVisibility(View.VISIBLE);
            // The flags are taken from txtprice and STRIKE_THRU_TEXT_FLAG is added, so txtoldprice
            // gets txtprice's paint flags plus the strike.
            viewholder.txtoldprice.setPaintFlags(viewholder.txtprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            viewholder.txtprice
                    .setText(dataHelper.individual_static_package_array
                            .get(position).price);

        } else {

            viewholder.txtprice
                    .setText(dataHelper.individual_static_package_array
                            .get(position).price);

            viewholder.txtoldprice.setVisibility(View.GONE);
        }

        viewholder.txtday.setVisibility(View.GONE);



        // A language other than "en" or "ar" skips both branches, so the title and note keep the
        // text of the package this holder showed before.
        if (dataHelper.language.equals("en")) {

            viewholder.txttitle
                    .setText(dataHelper.individual_static_package_array
                            .get(position).title_en);

            // An empty or "null" note hides txtnote and clears its text, so a recycled holder does
            // not show the previous package's note.
            if (!dataHelper.individual_static_package_array
                    .get(position).note_en.equals("") && !dataHelper.individual_static_package_array
                    .get(position).note_en.equals("null")) {

                viewholder.txtnote
                        .setText(dataHelper.individual_static_package_array
                                .get(position).note_en);
                viewholder.txtnote
                        .setVisibility(View.VISIBLE);
            } else {

                viewholder.txtnote
                        .setVisibility(View.GONE);
                viewholder.txtnote.setText("");
            }


        } else if (dataHelper.language.equals("ar")) {

            viewholder.txttitle
                    .setText(dataHelper.individual_static_package_array
                            .get(position).title_ar);


            if (!dataHelper.individual_static_package_array
                    .get(position).note_ar.equals("") && !dataHelper.individual_static_package_array
                    .get(position).note_ar.equals("null")) {

                viewholder.txtdescription
                        .setText(dataHelper.individual_static_package_array
                                .get(position).note_ar);

            } else {
                viewholder.txtdescription.setText("");
            }

            if (!dataHelper.individual_static_package_array
                    .get(position).note_ar.equals("") && !dataHelper.individual_static_package_array
                    .get(position).note_ar.equals("null")) {

                viewholder.txtnote
                        .setText(dataHelper.individual_static_package_array
                                .get(position).note_ar);
                viewholder.txtnote
                        .setVisibility(View.VISIBLE);
            } else {

                viewholder.txtnote
                        .setVisibility(View.GONE);
                viewholder.txtnote.setText("");
            }
        }


        // Runs after the language branch, so whatever it sets is the text txtdescription finally
        // shows.
        if (!dataHelper.individual_static_package_array
                .get(position).description.equals("") && !dataHelper.individual_static_package_array
                .get(position).description.equals("null")) {

            viewholder.txtdescription
                    .setText(dataHelper.individual_static_package_array
                            .get(position).description);

        } else {
            viewholder.txtdescription.setText("");
        }


        viewholder.amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    dataHelper.selected_paygo_amount = Integer.parseInt(viewholder.amount.getText().toString().trim());
                } catch (Exception e) {

                }
            }
        });


    }


    public void updateData(ArrayList<dataHelper.advertise_model> data) {

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared static array, not from data held by the
        // adapter.
        return dataHelper.individual_static_package_array.size();
    }


    public class viewholder extends RecyclerView.ViewHolder {


        TextView txttitle, txtdescription, txtday, txtprice, txtunit, txtoldprice;
        TextView txtnote;
        LinearLayout linear;

        EditText amount;

        public viewholder(View convertView) {
            super(convertView);
            linear = convertView.findViewById(R.id.linear);
            txtunit = convertView.findViewById(R.id.textView6);

            txtoldprice = convertView.findViewById(R.id.textView7o);
            txtprice = convertView.findViewById(R.id.textView7);
            txtday = convertView.findViewById(R.id.textView9);
            txtunit = convertView.findViewById(R.id.textView6);
            txttitle = convertView.findViewById(R.id.textView4);
            txtdescription = convertView.findViewById(R.id.textView);
            txtnote = convertView.findViewById(R.id.textView5);

            amount = convertView.findViewById(R.id.amount);


            // Each row is 1/2.3 of dataHelper.width, cast down to int, e.g. 1080 / 2.3 = 469.56,
            // which gives 469. This leaves part of the next row visible beside two full rows.
            linear.getLayoutParams().width = (int) (dataHelper.width / 2.3);




        }

    }

}
