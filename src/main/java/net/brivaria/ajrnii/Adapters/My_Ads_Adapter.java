/*
 * Shows the user's own ads in a RecyclerView, reading every row from dataHelper.my_ads_array and
 * styling it by advertising type, language and price. Tapping the image, title, description or
 * price puts the ad id in dataHelper.selected_ad_id and opens Details. Edit puts the row position
 * and a from_edit flag on dataHelper and opens Add_New_Advertise. Delete stores a JSON body in
 * outputCode and the row index in position, then deleteAPI posts it on a background thread and
 * removes the row when the server reports success. The rented checkbox writes is_soldout locally
 * first, and call_api_rented_status sends the change through Volley, restoring the previous value
 * if the server refuses or the request fails.
 */
package net.brivaria.ajrnii.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.brivaria.ajrnii.Activities.Add_New_Advertise;
import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Ads_Adapter extends RecyclerView.Adapter<My_Ads_Adapter.viewholder>  {

    Context context;
    /**
     * outputCode is the JSON text that deleteAPI writes, and response is the raw reply that
     * doInBackground reads and onPostExecute checks; both are adapter fields, so each delete
     * overwrites the previous one's values.
     */
    String outputCode, response;
    JSONObject json;
    /**
     * Loading dialog shared by both requests; it is reassigned in onCreateViewHolder and in
     * call_api_rented_status, so show and dismiss act on whichever instance was assigned last.
     */
    private ProgressDialog pDialog;
    /**
     * Row index of the pending delete; onBindViewHolder's parameter of the same name hides it,
     * which is why it is set through My_Ads_Adapter.this.
     */
    int position;

    public My_Ads_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public My_Ads_Adapter.viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_ad, parent, false);
        // Built per holder, not per request; setCancelable(false) keeps back presses from closing
        // it while a delete runs.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        return new My_Ads_Adapter.viewholder(view);

    }

    @Override
    public void onBindViewHolder(final My_Ads_Adapter.viewholder holder, final int position) {

//Check if advertising_type is premium then make viewholder>Linear layout background gradient_toolbar and like image change into white color
        if (dataHelper.my_ads_array.get(position).advertising_type.equals("premium")){
            // Premium rows get the gradient background, white text and the white location icon; in
            // both styled branches the pin and like views are hidden.
            holder.mainback.setBackgroundResource(R.drawable.gradient_toolbar);
            holder.img_location.setImageResource(R.drawable.location);
            holder.txtarea.setTextColor(context.getResources().getColor(R.color.white));
            holder.txttitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtdescription.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtprice.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtunit.setTextColor(context.getResources().getColor(R.color.white));
            holder.type.setTextColor(context.getResources().getColor(R.color.white));
            holder.cb_rented.setTextColor(context.getResources().getColor(R.color.white));
            holder.type.setText(R.string.premium);
            holder.pin.setVisibility(View.GONE);
            holder.like.setVisibility(View.GONE);

            // The like image is still picked from the ad's like flag, even though the view was
            // just hidden.
            if (dataHelper.my_ads_array.get(position).like) {
                holder.like.setImageResource(R.drawable.like_white);
            } else {
                holder.like.setImageResource(R.drawable.unlike);
            }
        }   else if (dataHelper.my_ads_array.get(position).advertising_type.equals("normal"))  { //check advertising_type is normal then  set Linear layout background white_box and like image change into blue
            holder.mainback.setBackgroundResource(R.drawable.white_box);//not a premium ads, set default background
            holder.img_location.setImageResource(R.drawable.location_gray);
            holder.txtarea.setTextColor(context.getResources().getColor(R.color.gray_text));
            holder.txttitle.setTextColor(context.getResources().getColor(R.color.black));
            holder.txtdescription.setTextColor(context.getResources().getColor(R.color.gray_text));
            holder.cb_rented.setTextColor(context.getResources().getColor(R.color.blue_text));
            holder.txtprice.setTextColor(context.getResources().getColor(R.color.blue_text));
            holder.txtunit.setTextColor(context.getResources().getColor(R.color.blue_text));
            holder.type.setTextColor(context.getResources().getColor(R.color.blue_text));
            holder.pin.setVisibility(View.GONE);
            holder.like.setVisibility(View.GONE);
            holder.type.setText(R.string.normal);

            if (dataHelper.my_ads_array.get(position).like) {
                holder.like.setImageResource(R.drawable.like_blue);
            } else {
                holder.like.setImageResource(R.drawable.like_gray);
            }

        }





        // An empty or literal "null" main_image loads the bundled sample image, and any other
        // value is appended to base_url. The catch also falls back to the sample, for example when
        // main_image is null and equals throws.
        try {
            if (dataHelper.my_ads_array.get(position).main_image.equals("") || dataHelper.my_ads_array.get(position).main_image.equals("null")) {
                Glide.with(context).load(R.drawable.sample).into(holder.img);
            } else  {
                Glide.with(context).load(dataHelper.base_url + dataHelper.my_ads_array.get(position).main_image).into(holder.img);

            }
        } catch (Exception ex) {

            Glide.with(context).load(R.drawable.sample).into(holder.img);

        }

        //set area and created at date and time
        holder.txtarea.setText(dataHelper.my_ads_array.get(position).area + " | " + dataHelper.my_ads_array.get(position).created_at);

        // The count adds one for the main image to the extra photos, e.g. three entries in
        // other_photo show 4.
        holder.txtphotos.setText(String.valueOf(dataHelper.my_ads_array.get(position).other_photo.size() + 1));

        //Check dataHelper.language is english then show title_en, description else show title_ar, description
        if (dataHelper.language.equals("en")) {
            // Only the title depends on the language; both branches show the same description
            // field.
            holder.txttitle.setText(dataHelper.my_ads_array.get(position).title_en);
            holder.txtdescription.setText(dataHelper.my_ads_array.get(position).description);
        } else if (dataHelper.language.equals("ar")){
            holder.txttitle.setText(dataHelper.my_ads_array.get(position).title_ar);
            holder.txtdescription.setText(dataHelper.my_ads_array.get(position).description);
        }

        // Price and currency show only when price is neither the literal "null" nor empty; the
        // currency name comes from the account's selected country, in Arabic or English by
        // appHelper.isAr.
        if (!dataHelper.my_ads_array.get(position).price.equals("null") && !dataHelper.my_ads_array.get(position).price.equals("")) {
            holder.txtprice.setText(dataHelper.my_ads_array.get(position).price);
            holder.txtprice.setVisibility(View.VISIBLE);
            holder.txtunit.setVisibility(View.VISIBLE);
            if (appHelper.isAr(context)) {
                holder.txtunit.setText(dataHelper.account_selected_country_currency_ar);
            } else {
                holder.txtunit.setText(dataHelper.account_selected_country_currency_en);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space, so the rest of the row does not move.
            holder.txtprice.setVisibility(View.INVISIBLE);
            holder.txtunit.setVisibility(View.INVISIBLE);
        }


        // Image, title, description and price open Details the same way: the id reaches it only
        // through dataHelper.selected_ad_id, with no Intent extras.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the index captured at bind time; after a delete,
                // notifyDataSetChanged rebinds the rows so later clicks use current indexes.
                dataHelper.selected_ad_id = String.valueOf(dataHelper.my_ads_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));

            }
        });

        holder.txttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dataHelper.selected_ad_id = String.valueOf(dataHelper.my_ads_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));

            }
        });

        holder.txtdescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dataHelper.selected_ad_id = String.valueOf(dataHelper.my_ads_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));

            }
        });
        holder.txtprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dataHelper.selected_ad_id = String.valueOf(dataHelper.my_ads_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));

            }
        });
        // Every is_soldout value hides tv_soldout; the rented state is shown only by cb_rented
        // below.
        if (dataHelper.my_ads_array.get(position).is_soldout.equals("1")) {
            holder.tv_soldout.setVisibility(View.GONE);
        } else if (dataHelper.my_ads_array.get(position).is_soldout.equals("0")) {
            holder.tv_soldout.setVisibility(View.GONE);
        } else {
            holder.tv_soldout.setVisibility(View.GONE);
        }

        // ad_type is compared ignoring case: "required" gets a green label, "rent" a blue one, and
        // any other value hides the label.
        if (dataHelper.my_ads_array.get(position).ad_type.equalsIgnoreCase("required")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.required));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else if (dataHelper.my_ads_array.get(position).ad_type.equalsIgnoreCase("rent")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.for_rent));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.blue_text_menu));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else {
            holder.tv_advertiseFor.setVisibility(View.GONE);
        }



        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Edit hands over the list index, not the ad id, and sets from_edit before opening
                // Add_New_Advertise; nothing goes in the Intent.
                dataHelper.edit_position = position;
                dataHelper.from_edit = true;
                context.startActivity(new Intent(context, Add_New_Advertise.class));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request; onPostExecute dismisses it on every
                // path.
                pDialog.show();
                // Kept on the adapter because deleteAPI finishes after this listener returns and
                // reads it in onPostExecute.
                My_Ads_Adapter.this.position = position;
                // The row's like state is cleared and the like view made unclickable before the
                // request, whatever the server answers.
                holder.like.setClickable(false);
                holder.like.setImageResource(R.drawable.like_gray);
                dataHelper.my_ads_array.get(position).like = false;

                // The body carries the user's api_token and device token, the ad id and the
                // current language; a JSONException from put is only printed, so the request still
                // goes out with the fields added so far.
                json = new JSONObject();
                try {

                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("advertising_id", dataHelper.my_ads_array.get(position).id);
                    json.put("language", dataHelper.language);


                } catch (JSONException e) {

                    e.printStackTrace();
                }
                outputCode = String.valueOf(json);
                // AsyncTask runs doInBackground off the main thread and then onPostExecute on it,
                // where touching the views and the list is allowed.
                new deleteAPI().execute();

            }
        });

        // Detach the recycled holder's listener so setChecked does not fire it
        holder.cb_rented.setOnCheckedChangeListener(null);
        // Only "1" counts as checked; any other is_soldout value leaves the box clear. The
        // listener was detached just above, so this setChecked sends no request.
        if (dataHelper.my_ads_array.get(position).is_soldout.equals("1")) {
            holder.cb_rented.setChecked(true);
        } else {
            holder.cb_rented.setChecked(false);
        }

        // A user toggle writes "1" or "0" into the shared list before the request, so the row
        // already shows the new state while the server answers.
        holder.cb_rented.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    dataHelper.my_ads_array.get(position).is_soldout = "1";

                } else {
                    dataHelper.my_ads_array.get(position).is_soldout = "0";
                }
                //call API for Mark  Rented but not sold
                try {
                    // The new value goes in as is_soldout so both callbacks can restore the
                    // opposite, e.g. checking writes "1" and a refusal sets it back to "0".
                    call_api_rented_status(holder.cb_rented, String.valueOf(dataHelper.my_ads_array.get(position).id), position, dataHelper.my_ads_array.get(position).is_soldout, holder.tv_soldout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must be changed on the main
        // thread and followed by a notify call.
        return dataHelper.my_ads_array.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused on every bind.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        //User-defined variables
        ImageView img, like, img_location, pin;
        TextView txttitle, txtdescription, txtprice, txtunit, txtphotos, txtarea, edit, delete, type, tv_advertiseFor, tv_soldout;
        LinearLayout namely, row, backly, mainback;
        CheckBox cb_rented;


        public viewholder(View itemView) {
            super(itemView);
            //Define all variables
            img = itemView.findViewById(R.id.imageView);
            like = itemView.findViewById(R.id.imageView5);
            txttitle = itemView.findViewById(R.id.textView4);
            txtdescription = itemView.findViewById(R.id.textView5);
            txtprice = itemView.findViewById(R.id.textView7);
            txtunit = itemView.findViewById(R.id.textView6);
            txtphotos = itemView.findViewById(R.id.textView8);
            txtarea = itemView.findViewById(R.id.textView3);
            img_location = itemView.findViewById(R.id.imageView2);
            pin = itemView.findViewById(R.id.imageView6);
            mainback = itemView.findViewById(R.id.mainback);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
            type = itemView.findViewById(R.id.type);
            tv_advertiseFor = itemView.findViewById(R.id.tv_advertiseFor);
            tv_soldout = itemView.findViewById(R.id.tv_soldout);
            cb_rented = itemView.findViewById(R.id.cb_rented);

            //Set fixed width for Image
            img.getLayoutParams().width = dataHelper.width / 2;
        }
    }

    public void updateData(ArrayList<dataHelper.advertise_model> user_ads) {

    }

    /**
     * Common failure path for both requests: it dismisses the current dialog and shows the
     * connection error alert.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show2(context, R.string.connectionError);

    }

    //Posts outputCode to delete the selected ad
    class deleteAPI extends AsyncTask {

        /**
         * Posts outputCode as UTF-8 JSON to base_url + api_version + "/user/advertising/delete"
         * and joins the reply's lines, without separators, into response.
         */
        protected Object doInBackground(Object[] objects) {

            // Reset first, so any failure below leaves null and onPostExecute treats it as a
            // connection error.
            response = null;
            try {

                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/delete");

                URLConnection conn = url.openConnection();
                // With an HTTP connection, enabling output turns the default GET into a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    wr.write(outputCode);
                    wr.flush();
                } finally {
                    // Closing in finally releases the writer even when write throws; the
                    // IOException still reaches the outer catch.
                    wr.close();
                }

                // For HTTP error statuses getInputStream throws IOException. That skips the
                // assignment, so response stays null.
                InputStreamReader inn = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(inn);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    // Both readers are closed in finally, even if reading stops part way.
                    reader.close();
                    inn.close();
                }
                response = sb.toString();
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

            // A null response means the URL, connection or an HTTP error status failed in
            // doInBackground.
            if (response != null) {
                try {

                    JSONObject jsonObject = new JSONObject(response.trim());
                    JSONArray jsonArray = new JSONArray();

                    if (response != null) {
                        // Status 1 removes the stored row and rebinds the list; 401 opens Login;
                        // -1 shows the server's message; any other status only closes the dialog.
                        if (jsonObject.getInt("status") == 1) {


                            // Removal uses the index saved at click time, so the list must not
                            // have been reordered while the request ran.
                            dataHelper.my_ads_array.remove(position);
                            notifyDataSetChanged();

                        } else if (jsonObject.getInt("status") == 401) {

                            context.startActivity(new Intent(context, Login.class));

                        } else if (jsonObject.getInt("status") == -1) {
                            alert.show(context, jsonObject.getString("message"));
                            notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or has no integer status, is reported as a
                    // connection error.
                    connection_error();
                    e.printStackTrace();
                }

            } else {
                connection_error();

            }

            // Runs on every path, including after connection_error has already dismissed the
            // dialog.
            pDialog.dismiss();
        }

    }


    //API for Update Ads as is marked Rented but not sold
    private void call_api_rented_status(final CheckBox cb_rented, final String ads_id, final int position,
                                        final String is_soldout, final TextView tv_soldout) throws JSONException {
        // A new cancelable dialog replaces the adapter's pDialog, so a later delete shows and
        // dismisses this instance instead of the one made for the holder.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();
        // The JSON body holds only the ad id as "id"; the user token travels in the Authorization
        // header from getHeaders.
        String URL = dataHelper.base_url + dataHelper.api_version + "/user/rented_status";
        final JSONObject jbody = new JSONObject();
        jbody.put("id", ads_id);
        final String requestBody = jbody.toString();

        // Volley delivers both callbacks on the main thread, so they may change the list and call
        // notifyItemChanged directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();
                Log.d("DEBUGAPI", "rented_status API >>> " + response);
                //Json response handle
                try {
                    JSONObject ObjData = new JSONObject(response);
                    // Status 1 shows its message. Any other status shows the server's message and
                    // puts the row back as it was.
                    if (ObjData.getInt("status") == 1) {
                        String message = ObjData.getString("message");
                        alert.show(context, message);
                    } else {
                        alert.show(context, ObjData.getString("message"));
                        // Restores the opposite of the value sent, e.g. sent "1" becomes "0";
                        // rebinding re-checks cb_rented without a new request because
                        // onBindViewHolder detaches the listener first.
                        dataHelper.my_ads_array.get(position).is_soldout = is_soldout.equals("1") ? "0" : "1";
                        notifyItemChanged(position);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON keeps the local change and shows no message.
                    e.printStackTrace();
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley failure, including timeouts and error statuses, lands here.
                Log.e("VOLLEY", error.toString());

                pDialog.dismiss();
                // The change did not reach the server: the row is put back and the error shown.
                dataHelper.my_ads_array.get(position).is_soldout = is_soldout.equals("1") ? "0" : "1";
                notifyItemChanged(position);
                connection_error();
                //get response body and parse with appropriate encoding
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The error body is parsed only for logging: a data object gives the first
                        // message under email, mobile and username, each followed by "<br>", and a
                        // data string is taken whole.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        JSONArray email, mobile, username;

                        Log.d("DEBUGAPI", "status code:" + error.networkResponse.statusCode);
                        JSONObject jsonObject = new JSONObject(body);
                        Object dataobject = jsonObject.get("data");
                        String Errors = "";
                        if (dataobject != null && dataobject instanceof JSONObject) {
                            JSONObject loObj = (JSONObject) dataobject;
                            email = loObj.has("email") ? loObj.getJSONArray("email") : null;
                            mobile = loObj.has("mobile") ? loObj.getJSONArray("mobile") : null;
                            username = loObj.has("username") ? loObj.getJSONArray("username") : null;

                            if (loObj.has("email")) {
                                Errors += email.getString(0) + "<br>";
                            }
                            if (loObj.has("mobile")) {
                                Errors += mobile.getString(0) + "<br>";
                            }
                            if (loObj.has("username")) {
                                Errors += username.getString(0) + "<br>";
                            }

                        } else if (dataobject != null && dataobject instanceof String) {
                            Errors = (String) dataobject;
                        }

                        Log.d("DEBUGAPI", "jsonObject >>>" + jsonObject.toString());

                        Log.d("DEBUGAPI", "ERROR >>  " + jsonObject.getString("data"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                Log.d("DEBUGAPI", "dataHelper.user_token  >>> set");

                // The token is sent as a Bearer credential in the header.
                params.put("Authorization", "Bearer " + dataHelper.user_token);

                // The localization header follows the device locale's display name, matched in
                // English or in Arabic, not dataHelper.language.
                if (context.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || context.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {

                    params.put("X-Localization", "ar");

                } else {

                    params.put("X-Localization", "en");

                }

                return params;


            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // Logs the header count, then leaves parsing to StringRequest.
                Log.d("TEST", "Headers size:" + response.headers.size());


                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match getBodyContentType; if the encoding is
                    // unavailable, the request goes out with no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // A 20-second timeout with zero retries, so a slow server fails once instead of the toggle
        // being posted again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so each status change reaches the server.
        stringRequest.setShouldCache(false);

        // Adding the request to the queue
        MySingleton.getInstance(context).addToRequestque(stringRequest);

    }
}
