/*
 * Shows advertisement records as list rows and lets the user archive or unarchive each ad from its
 * heart icon. onBindViewHolder styles a row by advertising_type and language, then wires three
 * taps: image and text open Details, and the heart flips record.like at once and starts wishAPI
 * (archive) or deleteAPI (detachArchive) with a JSON body. The click handler hands the body and
 * row index to the task through the adapter fields outputCode and position, so it sets them just
 * before creating the task. The pending list links the two sides: a record stays in it from the
 * tap until its task's onPostExecute, and each bind reads it to decide whether the heart can be
 * tapped. Each callback then confirms or reverses the like flag, and on success clears
 * dataHelper.wish_array.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_Adapter extends RecyclerView.Adapter<Home_Adapter.viewholder> {

    Context context;
    /**
     * The constructor replaces this empty default with the caller's list object itself, so row
     * count and binding follow that same list.
     */
    ArrayList<dataHelper.advertise_model> data_list = new ArrayList<dataHelper.advertise_model>();
    ImageView like;
    /**
     * The click handler writes the JSON body into outputCode before it starts wishAPI or
     * deleteAPI. Each task copies outputCode and the position when created and keeps its own
     * reply text.
     */
    String response, outputCode;
    JSONObject json;
    int position, hour, minnow, minute;
    Calendar now;
    /**
     * Records whose archive or unarchive request is still in flight. The click handler adds a
     * record, and the task's onPostExecute removes it. Binding uses contains to set the heart's
     * clickability, so a recycled or rebound row stays blocked while its request runs.
     */
    private ArrayList<dataHelper.advertise_model> pending = new ArrayList<dataHelper.advertise_model>();

    public Home_Adapter(Context context, ArrayList<dataHelper.advertise_model> data_list) {
        this.context = context;
        this.data_list = data_list;

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself; parent is
        // passed only so the row's layout params are resolved.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_homelist_premium, parent, false);
        viewholder holder = new viewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final viewholder viewholder, int position) {


        // Holders are recycled, so every view property set below must be set on every path, or
        // values from the previous record stay visible.
        final dataHelper.advertise_model record = data_list.get(position);

        // An advertising_type other than "premium" or "normal" skips both branches and keeps the
        // colours, pin and heart icon of whatever record the holder showed before.
        if (record.advertising_type.equals("premium")) {

            viewholder.mainback.setBackgroundResource(R.drawable.gradient_toolbar);
            viewholder.img_location.setImageResource(R.drawable.location);
            viewholder.txtarea.setTextColor(context.getResources().getColor(R.color.white));
            viewholder.txttitle.setTextColor(context.getResources().getColor(R.color.white));
            viewholder.txtdescription.setTextColor(context.getResources().getColor(R.color.white));
            viewholder.txtprice.setTextColor(context.getResources().getColor(R.color.white));
            viewholder.txtunit.setTextColor(context.getResources().getColor(R.color.white));
            viewholder.pin.setVisibility(View.VISIBLE);
            if (record.like) {

                viewholder.like.setImageResource(R.drawable.like_white);

            } else {
                viewholder.like.setImageResource(R.drawable.unlike);
            }


        } else if (record.advertising_type.equals("normal")) {

            viewholder.mainback.setBackgroundResource(R.drawable.white_box);
            viewholder.img_location.setImageResource(R.drawable.location_gray);
            viewholder.txtarea.setTextColor(context.getResources().getColor(R.color.gray_text));
            viewholder.txttitle.setTextColor(context.getResources().getColor(R.color.black));
            viewholder.txtdescription.setTextColor(context.getResources().getColor(R.color.gray_text));
            viewholder.txtprice.setTextColor(context.getResources().getColor(R.color.blue_text));
            viewholder.txtunit.setTextColor(context.getResources().getColor(R.color.blue_text));
            viewholder.pin.setVisibility(View.GONE);
            if (record.like) {
                viewholder.like.setImageResource(R.drawable.like_blue);
            } else {
                viewholder.like.setImageResource(R.drawable.like_gray);
            }
        }

        // main_image is a path relative to dataHelper.base_url; an empty string or the literal
        // text "null" from the server loads the bundled sample drawable.
        if (!record.main_image.equals("") && !record.main_image.equals("null")) {
            Glide.with(context).load(dataHelper.base_url + record.main_image).into(viewholder.img);
        } else {
            Glide.with(context).load(R.drawable.sample).into(viewholder.img);

        }
        // With area "A" and created_at "T" the line reads "A | T".
        viewholder.txtarea.setText(record.area + " | " + record.created_at);


        // Only the title differs per language; the description is the same field in both. Gravity
        // is set each time so a recycled row takes the alignment of the current language.
        if (dataHelper.language.equals("en")) {

            viewholder.txttitle.setText(record.title_en);
            viewholder.txtdescription.setText(record.description);
            viewholder.txttitle.setGravity(Gravity.LEFT);
            viewholder.txtdescription.setGravity(Gravity.LEFT);

        } else if (dataHelper.language.equals("ar")) {

            viewholder.txttitle.setText(record.title_ar);
            viewholder.txtdescription.setText(record.description);
            viewholder.txttitle.setGravity(Gravity.RIGHT);
            viewholder.txtdescription.setGravity(Gravity.RIGHT);
        }


        // The server may send the text "null" for a missing price. INVISIBLE rather than GONE
        // keeps the price area's space in the row so rows line up. The currency follows
        // appHelper.isAr, not dataHelper.language.
        if (!record.price.equals("null") && !record.price.equals("")) {

            viewholder.txtprice.setText(record.price);
            viewholder.txtprice.setVisibility(View.VISIBLE);
            viewholder.txtunit.setVisibility(View.VISIBLE);

            if (appHelper.isAr(context)) {

                viewholder.txtunit.setText(dataHelper.selected_country_currency_ar);

            } else {
                viewholder.txtunit.setText(dataHelper.selected_country_currency_en);

            }

        } else {
            viewholder.txtprice.setVisibility(View.INVISIBLE);
            viewholder.txtunit.setVisibility(View.INVISIBLE);
        }


        // Shows the number of extra photos, e.g. a list of 3 entries shows "3".
        viewholder.txtphotos.setText("" + record.other_photo.size());

        viewholder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks repeat taps while the request is pending. The next bind keeps the view
                // unclickable until the request finishes.
                viewholder.like.setClickable(false);
                // Added before any request is sent, so a rebind caused by the notifyItemChanged
                // below already sees the record as pending.
                pending.add(record);

                // remembered so the API callbacks update the clicked item
                Home_Adapter.this.position = position;

                // The icon and record.like change before the request is sent. The callback puts
                // record.like back on status -1 or 401, or when the request fails.
                if (record.like) {

                    viewholder.like.setImageResource(R.drawable.like_gray);
                    record.like = false;

                    // The body carries the user and device tokens, the ad id taken from the
                    // position this row was bound with, and the language. If a put throws, the
                    // trace is printed and the partly filled object is still sent.
                    json = new JSONObject();
                    try {

                        json.put("api_token", dataHelper.user_token);

                        json.put("device_token", dataHelper.user_device_token);

                        json.put("advertising_id", data_list.get(position).id);

                        json.put("language", dataHelper.language);

                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                    outputCode = String.valueOf(json);
                    // deleteAPI's field initialisers copy outputCode and position during this
                    // constructor call, so the shared fields may be overwritten by the next tap
                    // without affecting this task.
                    new deleteAPI().execute();


                } else {

                    viewholder.like.setImageResource(R.drawable.like_blue);
                    record.like = true;

                    json = new JSONObject();
                    try {

                        json.put("api_token", dataHelper.user_token);

                        json.put("device_token", dataHelper.user_device_token);

                        json.put("advertising_id", data_list.get(position).id);

                        json.put("language", dataHelper.language);

                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                    outputCode = String.valueOf(json);
                    new wishAPI().execute();

                }

                // Rebinds this row; because the record is now pending, the rebind ends with the
                // heart unclickable.
                notifyItemChanged(position, viewholder.like);

            }
        });
        // Must follow setOnClickListener, which makes the view clickable again; reversing the
        // order would let a pending row take a second tap.
        viewholder.like.setClickable(!pending.contains(record));

        // Only "1" shows the sold-out label; "0" and any other value hide it.
        if (record.is_soldout.equals("1")) {

            viewholder.tv_soldout.setVisibility(View.VISIBLE);
        } else if (record.is_soldout.equals("0")) {

            viewholder.tv_soldout.setVisibility(View.GONE);
        } else {
            viewholder.tv_soldout.setVisibility(View.GONE);
        }

        // Matched ignoring case, so "Rent" or "RENT" also gets the rent label; any other ad_type
        // hides the label.
        if (record.ad_type.equalsIgnoreCase("required")) {
            viewholder.tv_advertiseFor.setText(context.getString(R.string.required));
            viewholder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.green));
            viewholder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else if (record.ad_type.equalsIgnoreCase("rent")) {
            viewholder.tv_advertiseFor.setText(context.getString(R.string.for_rent));
            viewholder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.blue_text_menu));
            viewholder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else {
            viewholder.tv_advertiseFor.setVisibility(View.GONE);
        }
        // dataHelper.selected_ad_id and from_details are set before startActivity so Details can
        // read them; the image and text area do the same thing.
        viewholder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dataHelper.from_details = true;

                dataHelper.selected_ad_id = String.valueOf(record.id);

                context.startActivity(new Intent(context, Details.class));

            }
        });

        viewholder.texts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dataHelper.from_details = true;

                dataHelper.selected_ad_id = String.valueOf(record.id);

                context.startActivity(new Intent(context, Details.class));

            }
        });


    }


    @Override
    public int getItemCount() {
        // Read from data_list on every call, so the count always matches the list the constructor
        // received.
        return data_list.size();
    }


    public class viewholder extends RecyclerView.ViewHolder {


        TextView txttitle, txtdescription, txtprice, txtphotos, txtunit, txtarea, tv_advertiseFor,
                tv_soldout;
        ImageView img, like, img_location, pin;
        LinearLayout row, namely, mainback, texts;

        public viewholder(View convertView) {
            super(convertView);
            img = convertView.findViewById(R.id.imageView);
            like = convertView.findViewById(R.id.imageView5);
            img_location = convertView.findViewById(R.id.imageView2);
            pin = convertView.findViewById(R.id.imageView6);
            mainback = convertView.findViewById(R.id.mainback);
            txttitle = convertView.findViewById(R.id.textView4);
            txtdescription = convertView.findViewById(R.id.textView5);
            txtprice = convertView.findViewById(R.id.textView7);
            txtunit = convertView.findViewById(R.id.textView6);
            txtphotos = convertView.findViewById(R.id.textView8);
            txtarea = convertView.findViewById(R.id.textView3);
            tv_advertiseFor = convertView.findViewById(R.id.tv_advertiseFor);
            tv_soldout = convertView.findViewById(R.id.tv_soldout);
            texts = convertView.findViewById(R.id.texts);


            // Sets the image to half of dataHelper.width, e.g. 1080 gives 540. It runs once per
            // created holder, not per bind.
            img.getLayoutParams().width = dataHelper.width / 2;


        }

    }

    /**
     * Shows the connection error alert through alert.show2 using the adapter's context.
     */
    public void connection_error() {
        alert.show2(context, R.string.connectionError);
    }


    /**
     * The field initialisers run in the constructor on the main thread, so position, outputCode
     * and record are taken at the moment of the tap. response stays null unless the full reply is
     * read.
     */
    class wishAPI extends AsyncTask {

        int position = Home_Adapter.this.position;
        String outputCode = Home_Adapter.this.outputCode;
        String response;
        dataHelper.advertise_model record = data_list.get(position);

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // setDoOutput(true) with a body makes an HTTP connection send a POST; the body is
                // the JSON text in outputCode.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/archive");
                Log.d("DEBUGAPI", " wishAPI >>> " + dataHelper.base_url + dataHelper.api_version + "/user/advertising/archive");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                    writer.write(outputCode);
                    writer.flush();
                }
                // Lines are joined without separators, which is enough for JSON parsing.
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream());
                     BufferedReader reader = new BufferedReader(in)) {
                    StringBuilder sb = new StringBuilder();

                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    response = sb.toString();
                }

            } catch (
                    MalformedURLException e) {
                e.printStackTrace();

            } catch (
                    IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground. Removing the record from pending and
            // refreshing the row makes the heart clickable again whatever the outcome.
            super.onPostExecute(result);
            pending.remove(record);
            notifyItemChanged(position);


            // A null response means this request failed; it is reported as a connection error
            // and like is reset.
            if (response != null) {
                Log.d("DEBUGAPI", " wishAPI response >>> " + response.trim());
                try {


                    // A reply that is not valid JSON or has no int status throws JSONException and
                    // shows the connection error below.
                    JSONObject object = new JSONObject(response.trim());

                    if (response != null) {

                        // Status 1 confirms the archive and clears the cached wish_array. Status
                        // -1 shows the server message and 401 asks the user to log in; both reset
                        // like to false and redraw the row. Any other status leaves the state set
                        // at click time.
                        if (object.getInt("status") == 1) {

                            dataHelper.wish_array.clear();
                            // record is the ad of the row that started this task.
                            record.like = true;
                        } else if (object.getInt("status") == -1) {
                            record.like = false;
                            notifyItemChanged(position);
                            alert.show(context, object.getString("message"));
                        } else if (object.getInt("status") == 401) {

                            record.like = false;
                            notifyItemChanged(position);
                            alert.show(context, context.getResources().getString(R.string.must_login));
                        }
                    }

                } catch (JSONException e) {

                    connection_error();

                    e.printStackTrace();
                }


            } else {

                record.like = false;
                connection_error();


            }
        }
    }


    /**
     * Mirrors wishAPI for removing an ad from the archive, with the opposite like values: success
     * keeps like false, and rejection or failure sets it back to true.
     */
    class deleteAPI extends AsyncTask {

        int position = Home_Adapter.this.position;
        String outputCode = Home_Adapter.this.outputCode;
        String response;
        dataHelper.advertise_model record = data_list.get(position);

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Same request shape as wishAPI but to the detachArchive endpoint, and without the
                // debug log lines.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/detachArchive");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                    writer.write(outputCode);
                    writer.flush();
                }
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream());
                     BufferedReader reader = new BufferedReader(in)) {
                    StringBuilder sb = new StringBuilder();

                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    response = sb.toString();
                }

            } catch (
                    MalformedURLException e) {
                e.printStackTrace();

            } catch (
                    IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Releases the row from pending and rebinds it so the heart can be tapped again.
            pending.remove(record);
            notifyItemChanged(position);


            if (response != null) {

                try {


                    // A parse failure or missing status shows the connection error and leaves
                    // record.like as it was set at tap time.
                    JSONObject object = new JSONObject(response.trim());

                    if (response != null) {

                        // Status 1 confirms removal and clears wish_array. On -1 or 401 the item
                        // is marked liked again, redrawn, and the message or login prompt is shown.
                        if (object.getInt("status") == 1) {

                            dataHelper.wish_array.clear();

                            record.like = false;
                        } else if (object.getInt("status") == -1) {

                            record.like = true;
                            notifyItemChanged(position);
                            alert.show(context, object.getString("message"));
                        } else if (object.getInt("status") == 401) {

                            record.like = true;
                            notifyItemChanged(position);
                            alert.show(context, context.getResources().getString(R.string.must_login));
                        }
                    }

                } catch (JSONException e) {

                    connection_error();

                    e.printStackTrace();
                }


            } else {

                // No reply was read, so the ad is shown as still archived.
                record.like = true;
                connection_error();


            }
        }
    }

}
