/*
 * Lists visit reservations from the static dataHelper.visit_reservation_array, showing image,
 * title, price, date, time, requester and status. Pending rows get active accept and reject
 * buttons, while decided rows get gray, disabled ones. Either button shows a blocking progress
 * dialog and builds a JSON body into the fields json and outputCode. It also records the row in
 * the field position, then runs bookedAPI, which reads those fields instead of taking arguments.
 * The task posts the body to acceptOrRejectBooking, and on a reply status of 1 copies the sent
 * status into the row and rebinds the list. Tapping the row opens Details through
 * dataHelper.selected_ad_id.
 */
package net.brivaria.ajrnii.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONException;
import org.json.JSONObject;

public class Visit_Reservation_Adapter  extends RecyclerView.Adapter<Visit_Reservation_Adapter.viewholder>{


    Context context;

    public Visit_Reservation_Adapter(Context context) {
        this.context = context;

    }

    Calendar now;
    int hour;
    int minnow;
    int minute;
    ProgressDialog pDialog;
    JSONObject json;
    String outputCode;
    String response;
    int position;


    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_visit_reservation, parent, false);
        return new viewholder(view);
    }


    @Override
    public void onBindViewHolder(final viewholder holder,final int position) {

        // An empty string and the literal text "null" both mean no image, and the sample drawable
        // is used instead.
        if(!dataHelper.visit_reservation_array.get(position).main_image.equals("")  && !dataHelper.visit_reservation_array.get(position).main_image.equals("null")){
            Glide.with(context).load(dataHelper.base_url+dataHelper.visit_reservation_array.get(position).main_image).into(holder.img);
        }else{
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }

        // txtarea shows the created_at value of the booking.
        holder.txtarea.setText(dataHelper.visit_reservation_array.get(position).created_at);



        if(dataHelper.language.equals("en")){
            holder.txttitle.setText(dataHelper.visit_reservation_array.get(position).title_en);
            holder.txtmessage.setText(dataHelper.visit_reservation_array.get(position).description);

        }else if(dataHelper.language.equals("ar")){
            holder.txttitle.setText(dataHelper.visit_reservation_array.get(position).title_ar);
            holder.txtmessage.setText(dataHelper.visit_reservation_array.get(position).description);
        }


        // Price and unit are shown only when the price is neither "null" nor empty. INVISIBLE
        // rather than GONE keeps their space, so rows without a price keep the same layout.
        if(!dataHelper.visit_reservation_array.get(position).price.equals("null") && !dataHelper.visit_reservation_array.get(position).price.equals("")){
            holder.txtprice.setText(dataHelper.visit_reservation_array.get(position).price);
            holder.txtprice.setVisibility(View.VISIBLE);
            holder.txtunit.setVisibility(View.VISIBLE);
        }else{
            holder.txtprice.setVisibility(View.INVISIBLE);
            holder.txtunit.setVisibility(View.INVISIBLE);
        }





        // The status text shows the raw status string. A status other than "pending", "accept" or
        // "reject" changes neither the buttons nor the status text, so a recycled holder keeps its
        // previous look.
        if(dataHelper.visit_reservation_array.get(position).status.equals("pending")){


            holder.accept.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_5));
            holder.reject.setBackground(context.getResources().getDrawable(R.drawable.red_stroke_box));
            holder.accept.setTextColor(context.getResources().getColor(R.color.white));
            holder.reject.setTextColor(context.getResources().getColor(R.color.red2));


            // Re-enabling is needed because a recycled holder may come from a decided row whose
            // buttons were disabled.
            holder.accept.clearFocus();
            holder.accept.setEnabled(true);
            holder.accept.setClickable(true);

            holder.reject.clearFocus();
            holder.reject.setEnabled(true);
            holder.reject.setClickable(true);

            holder.txtstatus.setText(dataHelper.visit_reservation_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.black));

        }else if(dataHelper.visit_reservation_array.get(position).status.equals("accept")){
            // After a decision, both buttons are grayed and disabled, so the same booking cannot
            // be answered again from this row.
            holder.accept.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.reject.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.accept.setTextColor(context.getResources().getColor(R.color.white));
            holder.reject.setTextColor(context.getResources().getColor(R.color.white));


            holder.accept.clearFocus();
            holder.accept.setEnabled(false);
            holder.accept.setClickable(false);

            holder.reject.clearFocus();
            holder.reject.setEnabled(false);
            holder.reject.setClickable(false);

            holder.txtstatus.setText(dataHelper.visit_reservation_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.green));

        }else if(dataHelper.visit_reservation_array.get(position).status.equals("reject")){
            holder.accept.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.reject.setBackground(context.getResources().getDrawable(R.drawable.btn_gray));
            holder.accept.setTextColor(context.getResources().getColor(R.color.white));
            holder.reject.setTextColor(context.getResources().getColor(R.color.white));


            holder.accept.clearFocus();
            holder.accept.setEnabled(false);
            holder.accept.setClickable(false);

            holder.reject.clearFocus();
            holder.reject.setEnabled(false);
            holder.reject.setClickable(false);

            holder.txtstatus.setText(dataHelper.visit_reservation_array.get(position).status);
            holder.txtstatus.setTextColor(context.getResources().getColor(R.color.red2));
        }


        holder.txtdate.setText(dataHelper.visit_reservation_array.get(position).date);

        holder.txttime.setText(dataHelper.visit_reservation_array.get(position).time);
        holder.txtphone.setText(dataHelper.visit_reservation_array.get(position).user_phone);

        holder.txtname.setText(dataHelper.visit_reservation_array.get(position).user_name);

        // An empty or "null" message clears the text, so a recycled holder shows no stale message.
        if(!dataHelper.visit_reservation_array.get(position).message.equals("null")
                && !dataHelper.visit_reservation_array.get(position).message.equals("")){
            holder.txtmessage.setText(dataHelper.visit_reservation_array.get(position).message);
        }else{
            holder.txtmessage.setText("");
        }


        // The row opens the advertisement, so it passes advertise_id rather than the booking id
        // that the buttons send.
        holder.backly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.selected_ad_id = String.valueOf(dataHelper.visit_reservation_array.get(position).advertise_id);
                context.startActivity(new Intent(context, Details.class));
            }
        });


        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled and stays up until onPostExecute dismisses it,
                // which blocks further taps while the request runs.
                pDialog = new ProgressDialog(context);
                pDialog.setMessage(context.getResources().getString(R.string.loading));

                pDialog.setCancelable(false);
                pDialog.show();

                // The row index and the request object are kept in adapter fields because
                // onPostExecute reads both to find the row and the status to store.
                Visit_Reservation_Adapter.this.position = position;
                json = new JSONObject();
                try {
                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    // id is the booking's own id. The body looks like {"api_token":…,
                    // "device_token":…, "id":12, "status":"accept", "language":"en"}.
                    json.put("id", dataHelper.visit_reservation_array.get(position).id);
                    json.put("status", "accept");
                    json.put("language", dataHelper.language);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // outputCode holds the compact JSON text that doInBackground writes as the request
                // body.
                outputCode = String.valueOf(json);

                new bookedAPI().execute();
            }
        });


        // Same flow as accept, except that the status sent is "reject".
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pDialog = new ProgressDialog(context);
                pDialog.setMessage(context.getResources().getString(R.string.loading));

                pDialog.setCancelable(false);
                pDialog.show();

                Visit_Reservation_Adapter.this.position = position;
                json = new JSONObject();
                try {
                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("id", dataHelper.visit_reservation_array.get(position).id);
                    json.put("status", "reject");
                    json.put("language", dataHelper.language);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                outputCode = String.valueOf(json);

                new bookedAPI().execute();
            }
        });









    }

    // Sends the accept/reject decision for the selected booking and updates its status
    class bookedAPI extends AsyncTask {

        /**
         * setDoOutput(true) turns an HTTP connection into a POST. response is reset to null first,
         * so any failure leaves it null, which onPostExecute treats as a connection error.
         */
        @Override
        protected Object doInBackground(Object[] objects) {


            URL url;
            Visit_Reservation_Adapter.this.response = null;
            try {

                url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/acceptOrRejectBooking");
                URLConnection con = url.openConnection();
                con.setDoOutput(true);

                con.setRequestProperty("content-type", "application/json; charset=utf-8");

                // Closing the writer finishes the request body before the reply is read.
                try (OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream(), "UTF-8")) {


                out.write(outputCode);
                out.flush();
                }


                StringBuilder sb = new StringBuilder();
                // On an HTTP error status, getInputStream throws an IOException, which leaves
                // response null.
                try (InputStreamReader isr = new InputStreamReader(con.getInputStream());

                BufferedReader br = new BufferedReader(isr)) {


                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string,
                // which is harmless for JSON.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                }

                Visit_Reservation_Adapter.this.response = sb.toString();



            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The result travels through the response field, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);


            // The dialog is dismissed first, so it closes on every path, including failures.
            pDialog.dismiss();

            if(response != null){
                try {

                    // The reply is trimmed before parsing. A malformed reply or a missing "status"
                    // key throws JSONException and shows the connection error.
                    JSONObject json = new JSONObject(response.trim());

                    if(response != null){

                        // Only status codes 1, -1 and 401 are handled; any other code closes the
                        // dialog and shows nothing.
                        if(json.getInt("status") == 1){

                            // The local json here is the server reply, while
                            // Visit_Reservation_Adapter.this.json is the request from the click
                            // handler. The stored status is therefore the "accept" or "reject"
                            // that was sent, and notifyDataSetChanged rebinds the row with
                            // disabled buttons.
                            dataHelper.visit_reservation_array.get(Visit_Reservation_Adapter.this.position).status = Visit_Reservation_Adapter.this.json.getString("status");
                            notifyDataSetChanged();




                        } else if (json.getInt("status") == -1){

                            // Status -1 shows the server's own message text.
                            alert.show(context, json.getString("message"));

                        }else if (json.getInt("status") == 401){

                            // Status 401 shows the localized must-login message instead of any
                            // server text.
                            alert.show(context, context.getResources().getString(R.string.must_login));

                        }

                    }


                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }else{
                connection_error();
            }


        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared array, so changes to it appear only after the
        // adapter is notified.
        return dataHelper.visit_reservation_array.size();
    }


    public class viewholder extends RecyclerView.ViewHolder  {
        LinearLayout row;
        ImageView img;
        TextView txttitle;
        TextView txtdate;
        TextView txttime;
        TextView txtmessage;
        TextView txtprice;
        TextView txtunit;
        TextView txtphotos;
        TextView txtarea;
        LinearLayout namely;
        TextView txtname;
        TextView txtstatus;
        TextView txtphone;
        TextView accept;
        TextView reject;
        LinearLayout backly;

        public viewholder(View view) {
            super(view);

            img = view.findViewById(R.id.imageView);
            txttitle = view.findViewById(R.id.textView4);
            txtdate = view.findViewById(R.id.textView55);
            txttime = view.findViewById(R.id.textView57);
            txtmessage = view.findViewById(R.id.textView5);
            txtprice = view.findViewById(R.id.textView7);
            txtunit = view.findViewById(R.id.textView6);
            txtphotos = view.findViewById(R.id.textView8);
            txtarea = view.findViewById(R.id.textView3);
            txtname = view.findViewById(R.id.textView61);
            txtstatus = view.findViewById(R.id.textView61s);
            txtphone = view.findViewById(R.id.textView63);
            accept = view.findViewById(R.id.textView43);
            reject = view.findViewById(R.id.textView44);
            backly = view.findViewById(R.id.mainback);


            // The thumbnail is a square with side dataHelper.width / 4, so a width of 1080 gives
            // 270 px.
            img.getLayoutParams().width = (int) ( dataHelper.width / 4);
            img.getLayoutParams().height = (int) ( dataHelper.width / 4);


        }
    }

    public void updateData(ArrayList<dataHelper.advertise_model> viewModels) {
    }

    /**
     * Shows the connection-error string through alert.show2. It is used both when no reply arrived
     * and when the reply could not be parsed.
     */
    public void connection_error(){

        alert.show2(context,R.string.connectionError);

    }

}
