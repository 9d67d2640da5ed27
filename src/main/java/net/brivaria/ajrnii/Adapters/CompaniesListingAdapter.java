/*
 * Shows company cards from a caller-supplied list, each with a title and a profile image loaded by
 * Glide. A tap puts the chosen company into static dataHelper fields, calls an optional listener,
 * then opens the company's advertisement listing screen. The adapter stores the caller's list
 * object itself, so clear() empties that same list, and any outside change to it shows only after
 * a notify call.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import net.brivaria.ajrnii.Activities.CompanyAdvertiseListing;
import net.brivaria.ajrnii.Data.CompanyDataRecord;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class CompaniesListingAdapter extends RecyclerView.Adapter<CompaniesListingAdapter.MyViewHolder> {

    private Context mContext;
    private List<CompanyDataRecord> list;
    private GridLayoutManager gridLayoutManager;
    private OnRecordClickListener listener;

    /**
     * The listener may stay unset; the click handler checks for null before calling it.
     */
    public void setListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    Locale locale;
    private String notification;
    Configuration config;
    String languageToLoad;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String USER_ID = "USER_ID";
    String user_id;
    String api_token = "";
    String device_id;

    /**
     * The list is stored by reference and not copied, so the adapter and the caller share one
     * list.
     */
    public CompaniesListingAdapter(Context context, List<CompanyDataRecord> list, GridLayoutManager gridLayoutManager) {
        mContext = context;
        this.list = list;
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Called with the tapped record after the static selection fields are already set, and before
     * the listing activity is started.
     */
    public interface OnRecordClickListener {
        void onRecordSelected(CompanyDataRecord record);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_img;
        View v;

        public MyViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            iv_img = view.findViewById(R.id.iv_img);
            v = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Intent carries no extras. The selection reaches the next screen only
                    // through these static fields, so they must be set before startActivity.
                    // getAdapterPosition() is -1 while the holder is not bound to a row, and
                    // list.get(-1) throws. The tap is valid only on a bound card.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    CompanyDataRecord record = list.get(position);
                    dataHelper.from_companies_listing = true;
                    dataHelper.selected_company_id = record.id;
                    if (listener != null)
                        listener.onRecordSelected(record);
                    mContext.startActivity(new Intent(mContext, CompanyAdvertiseListing.class));
                }
            });
        }

    }

    /**
     * Empties the shared list object and redraws every row; notifyDataSetChanged is used because
     * all items are gone at once.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CompanyDataRecord record = list.get(position);

        // When appHelper.isEmptyString reports company_name as empty, record.name is shown
        // instead.
        if (!appHelper.isEmptyString(record.company_name))
            holder.tv_title.setText(record.company_name);
        else
            holder.tv_title.setText(record.name);

        // A TextView runs a marquee only while it is selected, so this lets a long title scroll if
        // the layout turns marquee on.
        holder.tv_title.setSelected(true);

        // Glide is bound to the item view, and into() replaces any earlier load on the same
        // ImageView. A recycled card therefore does not show the previous company's image once
        // this load finishes.
        Glide.with(holder.v).load(record.image_profile)
                .into(holder.iv_img);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
