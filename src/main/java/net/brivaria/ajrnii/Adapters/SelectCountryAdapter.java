/*
 * Shows selectable country rows, each with a flag, a localized name and the iso3 code, from the
 * shared dataHelper.country_Array. The pick is reported through OnCountryItemClickListener. At
 * bind time a row looks selected when its id matches dataHelper.selected_country_id; the adapter
 * never writes that field, so storing the choice is up to the listener. A tap on the row or its
 * checkbox repaints without a rebind: every view gathered in the all_* lists is reset, then the
 * tapped row is highlighted. rowClickInProgress stops a row tap from reporting the same country a
 * second time through the checkbox listener.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.MyViewHolder> {
    private Context mContext;
    private OnCountryItemClickListener mOnItemClickListener;
    String user_id, device_id;
    SharedPreferences sharedPrefs;
    private RecyclerView rv;
    /**
     * These five lists grow together on every bind, so index i in each one belongs to the same
     * holder. A holder that is rebound is added again.
     */
    ArrayList<LinearLayout> all_ll_selects = new ArrayList<>();
    ArrayList<ImageView> all_iv_selects = new ArrayList<>();
    ArrayList<TextView> all_tv_selects = new ArrayList<>();
    ArrayList<TextView> all_tv_2_selects = new ArrayList<>();
    ArrayList<CheckBox> all_checkboxes = new ArrayList<>();
    String user_preferred_country_id = "", user_country_id = "";
    /**
     * True only while the row-click handler checks the box itself.
     */
    private boolean rowClickInProgress = false;


    public SelectCountryAdapter(Context context,
                                OnCountryItemClickListener onItemClickListener) {
        mContext = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Empties the shared dataHelper list itself, so every other reader of country_Array also sees
     * it empty.
     */
    public void clear() {
        dataHelper.country_Array.clear();
        notifyDataSetChanged();

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_country_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        dataHelper.country_model country = dataHelper.country_Array.get(position);

        // Uses Arabic names when appHelper.isAr reports Arabic, and English names otherwise.
        if (appHelper.isAr(mContext)) {
            holder.tv_country_name.setText(country.name_ar);
        } else {
            holder.tv_country_name.setText(country.name_en);
        }

        holder.tv_country_acronym.setText(country.iso3);

        all_ll_selects.add(holder.ll_row);
        all_tv_selects.add(holder.tv_country_name);
        all_iv_selects.add(holder.iv_select);
        all_tv_2_selects.add(holder.tv_country_acronym);
        all_checkboxes.add(holder.checkBoxarea);


        // The id match ignores case; selected_country_id must not be null, since equalsIgnoreCase
        // is called on it.
        if (dataHelper.selected_country_id.equalsIgnoreCase(country.id)) {
            holder.tv_country_name.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
            holder.tv_country_acronym.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
            holder.iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue));
            holder.checkBoxarea.setChecked(true);
        } else {
            // Unselected rows are drawn in black here, while a tap resets the other rows to
            // gray_text.
            holder.tv_country_name.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_country_acronym.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uncheck));
            holder.checkBoxarea.setChecked(false);
        }


        // country.image is loaded as given, without a base_url prefix.
        Glide.with(mContext).load(country.image).into(holder.iv_flag);


        holder.ll_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the repaint and gets the position read at tap time,
                // with the model looked up again in the shared list.
                mOnItemClickListener.onItemClick(holder.ll_row, holder.getAdapterPosition(),
                        dataHelper.country_Array.get(holder.getAdapterPosition()));

                // reset every bound row to the unselected look
                for (int i = 0; i < all_ll_selects.size(); i++) {
                    all_tv_selects.get(i).setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    all_iv_selects.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.uncheck));
                    all_tv_2_selects.get(i).setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    all_checkboxes.get(i).setChecked(false);
                }


                holder.tv_country_name.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
                holder.tv_country_acronym.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
                holder.iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue));
                // Checking the box fires the checkbox listener below, which repeats the reset but
                // skips onItemClick while the row click is in progress.
                rowClickInProgress = true;
                holder.checkBoxarea.setChecked(true);
                rowClickInProgress = false;

            }
        });


        holder.checkBoxarea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking is ignored, so the boxes cleared by the reset loop below report
                // nothing.
                if (isChecked){
                    // reset every bound row to the unselected look
                    for (int i = 0; i < all_ll_selects.size(); i++) {
                        all_tv_selects.get(i).setTextColor(mContext.getResources().getColor(R.color.gray_text));
                        all_iv_selects.get(i).setImageDrawable(mContext.getResources().getDrawable(R.drawable.uncheck));
                        all_tv_2_selects.get(i).setTextColor(mContext.getResources().getColor(R.color.gray_text));
                        all_checkboxes.get(i).setChecked(false);
                    }


                    holder.tv_country_name.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
                    holder.tv_country_acronym.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
                    holder.iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_blue));


                    if (!rowClickInProgress)
                    mOnItemClickListener.onItemClick(holder.ll_row, holder.getAdapterPosition(),
                            dataHelper.country_Array.get(holder.getAdapterPosition()));



                    // Checks this box again, because the reset loop above also unchecked it.
                    holder.checkBoxarea.setChecked(true);

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataHelper.country_Array.size();
    }

    /**
     * Caches the views of one select_country_row row; onBindViewHolder fills them and also adds
     * them to the adapter's all_* lists.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_select, iv_flag;
        TextView tv_country_name, tv_country_acronym;
        LinearLayout ll_row;
        CheckBox checkBoxarea;

        public MyViewHolder(View v) {
            super(v);

            iv_select = v.findViewById(R.id.iv_select);
            iv_flag = v.findViewById(R.id.iv_flag);
            ll_row = v.findViewById(R.id.ll_row);
            tv_country_name = v.findViewById(R.id.tv_country_name);
            tv_country_acronym = v.findViewById(R.id.tv_country_acronym);
            checkBoxarea =v.findViewById(R.id.checkBoxarea);

        }
    }

    /**
     * Receives the picked row: its row view, its adapter position and the country model at that
     * position.
     */
    public interface OnCountryItemClickListener {
        void onItemClick(View view, int position, dataHelper.country_model country);
    }

}
