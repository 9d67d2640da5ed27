/*
 * Builds one radio-button row per payment method and marks only the row at index pos as checked.
 * While drawing, it writes the choice into shared dataHelper state: each row's select flag, and
 * payment_type, which gets the English name of the checked row. Checking a button moves pos and
 * calls notifyDataSetChanged. That rebuilds every visible row, so the previously checked one is
 * drawn unchecked.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class Payment_Adapter extends ArrayAdapter {


    /**
     * Index of the chosen row. Starting at 0 preselects the first method, so its English name is
     * stored in payment_type on the first draw.
     */
    int pos = 0;

    /**
     * The row count comes from payArray, but labels and flags are read from
     * dataHelper.payment_Array at the same index, so the two lists must line up.
     */
    public Payment_Adapter(Context context, int resource, ArrayList<dataHelper.payment_model> payArray) {
        super(context, resource, payArray);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_payment_method, null);

        RadioButton img = view.findViewById(R.id.pay1);

        // Only "en" gives English labels; any other language value falls back to the Arabic name.
        if (dataHelper.language.equals("en")) {
            img.setText(dataHelper.payment_Array.get(position).package_name_en);
        } else {
            img.setText(dataHelper.payment_Array.get(position).package_name_ar);
        }

        if (pos == position) {
            img.setChecked(true);
            dataHelper.payment_Array.get(position).select = true;
            dataHelper.payment_type = dataHelper.payment_Array.get(position).package_name_en;
        } else {
            img.setChecked(false);
            dataHelper.payment_Array.get(position).select = false;
        }


        // The listener is attached after setChecked above, so the check state set while drawing
        // does not trigger it.
        img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                   pos = position;
                    dataHelper.payment_Array.get(position).select = isChecked;
                    dataHelper.payment_type = dataHelper.payment_Array.get(position).package_name_en;

                }else
                    dataHelper.payment_Array.get(position).select = false;

                notifyDataSetChanged();
            }
        });

        return view;
    }

}
