/*
 * Fills each row_wishlist row from the shared wish_array list, which is statically imported from
 * dataHelper. Each row gets the main image from base_url, an area and date line, a photo count, a
 * title in the current language, an optional price with currency, and sold-out and ad-type badges.
 * The adapter keeps no list of its own, so getItemCount and every bind read wish_array directly.
 * Tapping a row's image stores that entry's id in the global selected_ad_id and then opens
 * Details. A private repost call POSTs an ad id with the user's bearer token; on status 1 it marks
 * the entry reposted and locks the button that was passed in.
 */
package net.brivaria.ajrnii.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.brivaria.ajrnii.Data.dataHelper.*;

public class Wish_Adapter extends RecyclerView.Adapter<Wish_Adapter.viewholder>{
    Context context;
    Calendar now;
    int hour;
    int minute;
    int minnow;
    /**
     * Each call to call_api_repost_ads creates a new dialog here, and the success or the error
     * listener dismisses it.
     */
    ProgressDialog pDialog;

    public Wish_Adapter(Context c){
        context = c;
    }

    
    

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wishlist,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Rows are recycled, so every colour, background and visibility is reset before binding;
        // otherwise a holder would keep the look of the entry it showed last.
        holder.mainback.setBackgroundResource(R.drawable.white_box);
        holder.img_location.setImageResource(R.drawable.location_gray);
        holder.txtarea.setTextColor(context.getResources().getColor(R.color.gray_text));
        holder.txttitle.setTextColor(context.getResources().getColor(R.color.black));
        holder.txtdescription.setTextColor(context.getResources().getColor(R.color.gray_text));
        holder.txtprice.setTextColor(context.getResources().getColor(R.color.blue_text));
        holder.txtunit.setTextColor(context.getResources().getColor(R.color.blue_text));
        holder.pin.setVisibility(View.GONE);

        if (wish_array.get(position).like == true){
            holder.like.setImageResource(R.drawable.like_blue);
        }else {
            holder.like.setImageResource(R.drawable.like_gray);
        }
            holder.like.setVisibility(View.GONE);
        try {

            // Only an exception thrown while this Glide call is being built falls back to the
            // bundled sample drawable.
            Glide.with(context).load(base_url + wish_array.get(position).main_image).into(holder.img);

        }catch (Exception exception){
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }

        holder.txtarea.setText(wish_array.get(position).area + " | "+wish_array.get(position).created_at);
        // Appending "" turns the photo count into text, so setText takes it as characters rather
        // than as a resource id; three other photos show "3".
        holder.txtphotos.setText(wish_array.get(position).other_photo.size() + "");

        // The title comes from the global language code, and the description uses the same field
        // in both branches. A code other than "en" or "ar" leaves both views untouched.
        if (language.equals("en")){
            holder.txttitle.setText(wish_array.get(position).title_en);
            holder.txtdescription.setText(wish_array.get(position).description);
        }else if (language.equals("ar")){
            holder.txttitle.setText(wish_array.get(position).title_ar);
            holder.txtdescription.setText(wish_array.get(position).description);
        }


        // A price is shown only if its text is neither empty nor the literal "null". Otherwise
        // price and unit become INVISIBLE and keep their layout space. The currency label follows
        // appHelper.isAr(context), not the language code used for the title.
        if (!wish_array.get(position).price.equals("null") && !wish_array.get(position).price.equals("")) {
            holder.txtprice.setText(wish_array.get(position).price);
            holder.txtprice.setVisibility(View.VISIBLE);
            holder.txtunit.setVisibility(View.VISIBLE);
            if (appHelper.isAr(context)) {
                holder.txtunit.setText(account_selected_country_currency_ar);
            } else {
                holder.txtunit.setText(account_selected_country_currency_en);
            }
        }else {
            holder.txtprice.setVisibility(View.INVISIBLE);
            holder.txtunit.setVisibility(View.INVISIBLE);
        }

        // Only "1" shows the sold-out badge; "0" and any other value hide it.
        if (wish_array.get(position).is_soldout.equals("1")){
            holder.tv_soldout.setVisibility(View.VISIBLE);
        }else if (wish_array.get(position).is_soldout.equals("0")){
            holder.tv_soldout.setVisibility(View.GONE);
        }else {
            holder.tv_soldout.setVisibility(View.GONE);
        }

        // Matching ignores case, so "RENT" also gets the blue for-rent badge. "required" gets the
        // green badge, and any other type hides it.
        if (wish_array.get(position).ad_type.equalsIgnoreCase("required")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.required));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else if (wish_array.get(position).ad_type.equalsIgnoreCase("rent")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.for_rent));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.blue_text_menu));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else {
            holder.tv_advertiseFor.setVisibility(View.GONE);
        }

        // The listener keeps the position from bind time, and selected_ad_id is set before Details
        // starts.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_ad_id = String.valueOf(wish_array.get(position).id);
                context.startActivity(new Intent(context, Details.class));

            }
        });
    }

    @Override
    public int getItemCount() {
        return wish_array.size();
    }

    public void updateData(ArrayList<advertise_model> viewModels){
    }

    public class viewholder extends RecyclerView.ViewHolder{

        ImageView img, like, img_location, pin;
        TextView txttitle,txtdescription,txtprice,txtunit,txtphotos,txtarea,tv_advertiseFor, tv_soldout;
        LinearLayout namely,backly,row, mainback;

        public viewholder(View itemView) {
            super(itemView);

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
            tv_advertiseFor = itemView.findViewById(R.id.tv_advertiseFor);
            tv_soldout = itemView.findViewById(R.id.tv_soldout);


            // The image is made half the stored screen width (1080 gives 540) once, when the
            // holder is created.
            img.getLayoutParams().width = width / 2;

        }
    }
    
    /**
     * Shows a cancelable loading dialog and POSTs {"id": adId} as JSON to base_url + api_version +
     * "/user/repost_ads". position must be a valid index into wish_array when the response
     * arrives, and btn is the view that is locked on success.
     */
    private void call_api_repost_ads(final Button btn, final String adId, final int position) throws JSONException {

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();

        String url = base_url + api_version + "/user" + "/repost_ads";

        final JSONObject jsonBody = new JSONObject();

        jsonBody.put("id", adId);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d("DEBUGAPI", "repost_ads API >>> " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status throws JSONException, which is caught below. Any status
                    // other than 1 leaves the entry and the button unchanged; the dialog is
                    // already dismissed.
                    int iStatus = jsonObject.getInt("status");

                    if (iStatus == 1) {
                        String msgFinal = jsonObject.getString("message");
                        // Marks the shared entry reposted, then disables the button every way it
                        // can be pressed and removes its listener, so it cannot send a second
                        // repost.
                        wish_array.get(position).is_reposted = 1;
                        btn.setBackground(context.getResources().getDrawable(R.drawable.btn_green));
                        btn.setText(context.getResources().getString(R.string.posted));
                        btn.setClickable(false);
                        btn.setFocusable(false);
                        btn.setEnabled(false);
                        btn.setOnClickListener(null);
                        alert.show(context,msgFinal);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pDialog.dismiss();
                // Only an error that carries a response body is parsed. With no network response,
                // only the log line and the dismissal happen.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null) {
                    try {
                        String body;
                        body = new String(error.networkResponse.data, "UTF-8");
                        Log.d("DEBUGAPI", "status code:" + error.networkResponse.statusCode);
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArrayEmail = null;
                        JSONArray jsonArrayMobile = null;
                        JSONArray jsonArrayUsername = null;
                        // get("data") throws JSONException when the key is absent, and the
                        // JSONException catch below handles it.
                        Object objdata = jsonObject.get("data");
                        String selections = "";

                        // When data is an object, the first message of each email, mobile and
                        // username array is joined with "<br>". For example, email ["taken"] and
                        // mobile ["invalid"] give "taken<br>invalid<br>".
                        if (objdata != null && objdata instanceof JSONObject) {
                            JSONObject childJSONObject = (JSONObject) objdata;
                            if (childJSONObject.has("email")) {
                                jsonArrayEmail = childJSONObject.getJSONArray("email");
                            }

                            if (childJSONObject.has("mobile")) {
                                jsonArrayMobile = childJSONObject.getJSONArray("mobile");
                            }

                            if (childJSONObject.has("username")) {
                                jsonArrayUsername = childJSONObject.getJSONArray("username");
                            }

                            if (childJSONObject.has("email")) {
                                selections += jsonArrayEmail.getString(0) + "<br>";
                            }

                            if (childJSONObject.has("mobile")) {
                                selections += jsonArrayMobile.getString(0) + "<br>";
                            }

                            if (childJSONObject.has("username")) {
                                selections += jsonArrayUsername.getString(0) + "<br>";
                            }

                        } else if (objdata != null && objdata instanceof String) {
                            String childJSONObject = (String) objdata;
                        }
                        Log.d("DEBUGAPI", "jsonObject >>>" + jsonObject.toString());
                        Log.d("DEBUGAPI", "ERROR >>  " + jsonObject.getString("data"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // Couldn't properly decode data to string
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // returned data is not JSONObject?
                    }
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {            //for header
                Map<String, String> headers = new HashMap<String, String>();

                // The token is read from user_token each time headers are built, so the value
                // current at send time is used.
                headers.put("Authorization", "Bearer " + user_token);

                // The locale's display name is written in the device's own language, so both the
                // English name and the Arabic name are checked. A display name such as "Arabic
                // (Egypt)" also matches.
                if (context.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        context.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // Logs how many response headers arrived, then parses them the default Volley way.
                Log.d("TEST", "Headers size:" + response.headers.size());
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is encoded as UTF-8 to match the charset declared in
                    // getBodyContentType.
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





        // 20000 ms timeout, zero retries and a 1.0 backoff multiplier: a single attempt of up to
        // 20 seconds. Caching is off, so each repost goes to the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        stringRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(context).addToRequestque(stringRequest);
    }



}
