/*
 * Shows the user's bookings from dataHelper.mybooking_array as rows of R.layout.row_mybooking,
 * each with a thumbnail, localized title, status, price, date, time and message. The status
 * decides the text colour and whether the edit button is active, and only "pending" enables it.
 * Tapping the image or either text block stores the booking's advertise id in
 * dataHelper.selected_ad_id and opens Details. Tapping edit copies the booking's fields into the
 * dataHelper edit_book_* values and opens Book_Now. The holder also sizes the thumbnail from
 * dataHelper.width and aligns the title widths after the first layout.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Activities.Book_Now;
import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class MyBooking_Adapter extends RecyclerView.Adapter<MyBooking_Adapter.viewholder> {
    Context context;
    int minute;
    int hour;

    Calendar now;

    int minnow;


    /**
     * The context is used for Glide, for colours and drawables, and to start activities from row
     * clicks.
     */
    public MyBooking_Adapter(Context context) {
        this.context = context;

    }

    @Override
    public MyBooking_Adapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mybooking, parent, false);
        return new MyBooking_Adapter.viewholder(view);
    }

    @Override
    public void onBindViewHolder(final MyBooking_Adapter.viewholder holder, final int position) {
        // An empty or literal "null" image path falls back to the bundled sample drawable.
        // Otherwise main_image is appended to dataHelper.base_url to form the load URL.
        if(!dataHelper.mybooking_array.get(position).main_image.equals("") && !dataHelper.mybooking_array.get(position).main_image.equals("null"))
        {
            Glide.with(context).load(dataHelper.base_url + dataHelper.mybooking_array.get(position).main_image).into(holder.img);
        } else {
            Glide.with(context).load(R.drawable.sample).into(holder.img);

        }

        // txtarea shows the booking's created_at text as received, with no formatting.
        holder.txtarea.setText(dataHelper.mybooking_array.get(position).created_at);

        // Only the title has two languages; the message text is the same in both branches.
        if(dataHelper.language.equals("en")) {
            holder.txttitle.setText(dataHelper.mybooking_array.get(position).title_en);
            holder.txtmessage.setText(dataHelper.mybooking_array.get(position).message);
        } else if(dataHelper.language.equals("ar")) {
            holder.txttitle.setText(dataHelper.mybooking_array.get(position).title_ar);
            holder.txtmessage.setText(dataHelper.mybooking_array.get(position).message);
        }


        // Each status branch sets the colour, background and enabled state together, because a
        // recycled holder may carry the button state of a booking with another status. Pending is
        // the only status that leaves editbook clickable.
        if(dataHelper.mybooking_array.get(position).status.equals("pending")) {
            holder.txtstatus.setText(dataHelper.mybooking_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.black));
            holder.editbook.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_light));
            holder.editbook.setTextColor(context.getResources().getColor(R.color.white));
            holder.editbook.clearFocus();
            holder.editbook.setEnabled(true);
            holder.editbook.setClickable(true);

        } else if(dataHelper.mybooking_array.get(position).status.equals("accept")) {
            holder.txtstatus.setText(dataHelper.mybooking_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.green));
            holder.editbook.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.editbook.setTextColor(context.getResources().getColor(R.color.white));
            holder.editbook.clearFocus();
            holder.editbook.setEnabled(false);
            holder.editbook.setClickable(false);
        } else if(dataHelper.mybooking_array.get(position).status.equals("reject")) {
            holder.txtstatus.setText(dataHelper.mybooking_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.red2));
            holder.editbook.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.editbook.setTextColor(context.getResources().getColor(R.color.white));
            holder.editbook.clearFocus();
            holder.editbook.setEnabled(false);
            holder.editbook.setClickable(false);
        }

        // An empty or "null" price hides both price and unit with INVISIBLE, so they keep their
        // space in the layout. The else branch makes them visible again on recycled holders.
        if(dataHelper.mybooking_array.get(position).price.equals("null") || dataHelper.mybooking_array.get(position).price.equals(""))
        {
            holder.txtprice.setVisibility(View.INVISIBLE);
            holder.txtunit.setVisibility(View.INVISIBLE);
        } else {
            holder.txtprice.setText(dataHelper.mybooking_array.get(position).price);
            holder.txtprice.setVisibility(View.VISIBLE);
            holder.txtunit.setVisibility(View.VISIBLE);
        }

        holder.txtdate.setText(dataHelper.mybooking_array.get(position).date);
        holder.txttime.setText(dataHelper.mybooking_array.get(position).time);


        // position is captured when the row is bound, so the click reads mybooking_array at that
        // index. selected_ad_id is written as text before Details starts, so the value is in place
        // when that screen opens.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_ad_id = String.valueOf(dataHelper.mybooking_array.get(position).advertise_id);
                context.startActivity(new Intent(context, Details.class));
            }
        });

        // Taps on lt and lb behave exactly like the image tap.
        holder.lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_ad_id = String.valueOf(dataHelper.mybooking_array.get(position).advertise_id);
                context.startActivity(new Intent(context, Details.class));
            }
        });

        holder.lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.selected_ad_id = String.valueOf(dataHelper.mybooking_array.get(position).advertise_id);
                context.startActivity(new Intent(context, Details.class));
            }
        });

        // Other statuses disable this button, so it is reachable only for pending bookings. It
        // sets from_edit_book and copies the booking's position, id, date, time and message into
        // dataHelper before starting Book_Now.
        holder.editbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.from_edit_book = true;
                dataHelper.edit_book_position = position;
                dataHelper.edit_book_id = dataHelper.mybooking_array.get(position).id;
                dataHelper.edit_book_date = dataHelper.mybooking_array.get(position).date;
                dataHelper.edit_book_time = dataHelper.mybooking_array.get(position).time;
                dataHelper.edit_book_message = dataHelper.mybooking_array.get(position).message;

                context.startActivity(new Intent(context, Book_Now.class));
            }
        });



    }


    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must not change without
        // notifying the adapter.
        return dataHelper.mybooking_array.size();
    }

    public void updateData(ArrayList< dataHelper.advertise_model > viewModels) {
    }


    /**
     * The holder caches the row views and sets the thumbnail size and title widths once per
     * inflated row, not once per bind.
     */
    public class viewholder extends RecyclerView.ViewHolder {


        LinearLayout row;
        ImageView  img;
        TextView txttitle,txtstatus,txtprice,txtunit,txtphotos,txtarea,txtdate,txttime,txtmessage,txtdatetitle,txttimetitle,txtmessagetitle,editbook;
        LinearLayout lt,lb;

        public viewholder(View View) {
            super(View);


            img = View.findViewById(R.id.imageView);
            txttitle = View.findViewById(R.id.textView4);
            txtstatus = View.findViewById(R.id.textView55s);
            txtdate = View.findViewById(R.id.textView55);
            txttime = View.findViewById(R.id.textView57);
            txtmessage = View.findViewById(R.id.textView5);
            txtprice = View.findViewById(R.id.textView7);
            txtunit = View.findViewById(R.id.textView6);
            txtphotos = View.findViewById(R.id.textView8);
            txtarea = View.findViewById(R.id.textView3);

            txtdatetitle = View.findViewById(R.id.textView54);
            txttimetitle = View.findViewById(R.id.textView56);
            txtmessagetitle = View.findViewById(R.id.textView58);
            // editbook is held as a TextView and styled like a button in onBindViewHolder.
            editbook = View.findViewById(R.id.edit);
            lt = View.findViewById(R.id.lt);

            lb = View.findViewById(R.id.texts);
            // The thumbnail is a square a quarter of dataHelper.width wide; with a width of 1080
            // it becomes 270 by 270.
            img.getLayoutParams().width = dataHelper.width/4;
            img.getLayoutParams().height = dataHelper.width/4;

            // match the time and message title widths to the date title once laid out
            ViewTreeObserver vto = txtdatetitle.getViewTreeObserver();

            // A dead observer cannot take listeners, so alignment is skipped in that case.
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first, so it runs only once per holder, on
                        // the first layout pass after the date title has a measured width.
                        txtdatetitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        width  = txtdatetitle.getWidth();

                        // If the date title measures 200 px, both the time and message title
                        // layout params become 200 px.
                        txttimetitle.getLayoutParams().width = width;
                        txtmessagetitle.getLayoutParams().width = width;


                    }
                });

            }



        }
    }
    /**
     * Every holder of this adapter shares this field, and each holder's layout callback overwrites
     * it with its date title width in pixels. It stays 0 until the first callback runs.
     */
    int width = 0;

}
