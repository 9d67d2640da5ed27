/*
 * Lists the user's expired ads from dataHelper.my_expired_ads_array and lets each one be reposted.
 * Binding resets the card's styles, then fills the title by language, the price with a currency
 * unit, and the sold-out and ad-type badges. It also sets up a repost button whose state follows
 * is_reposted. A tap on repost calls call_api_repost_ads, which POSTs the ad id as JSON with
 * bearer-token and localization headers. When the server replies with status 1, the ad is marked
 * reposted in the shared array, dataHelper.my_ads_array is emptied, and the button switches to the
 * posted state. A tap on the image stores the ad id in a static field and opens Details.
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

public class ExpiredAdsAdapter extends RecyclerView.Adapter<ExpiredAdsAdapter.viewholder> {
    Context context;
    /**
     * Holds the most recently created progress dialog; each repost call replaces it, while each
     * request's callbacks dismiss their own local dialog.
     */
    ProgressDialog pDialog;

    public ExpiredAdsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        // current and position are captured by the listeners below. The repost callback later uses
        // position to update the matching entry in the shared array.
        final dataHelper.advertise_model current = dataHelper.my_expired_ads_array.get(position);

        // Colors, backgrounds and the pin are reset on every bind, so a recycled holder carries no
        // styling over from another ad.
        holder.mainback.setBackgroundResource(R.drawable.white_box);
        holder.img_location.setImageResource(R.drawable.location_gray);
        holder.txtarea.setTextColor(context.getResources().getColor(R.color.gray_text));
        holder.txttitle.setTextColor(context.getResources().getColor(R.color.black));
        holder.txtdescription.setTextColor(context.getResources().getColor(R.color.gray_text));
        holder.txtprice.setTextColor(context.getResources().getColor(R.color.blue_text));
        holder.txtunit.setTextColor(context.getResources().getColor(R.color.blue_text));
        holder.pin.setVisibility(View.GONE);

        if (current.like)
        {
            holder.like.setImageResource(R.drawable.like_blue);
        } else {
            holder.like.setImageResource(R.drawable.like_gray);
        }
        // The like icon is picked from current.like but then hidden on this list.
        holder.like.setVisibility(View.GONE);
        // Only exceptions thrown during the call itself reach the catch and show the bundled
        // sample image. A download that fails later is handled by Glide asynchronously and does
        // not come here.
        try {
            Glide.with(context).load(dataHelper.base_url + current.main_image).into(holder.img);
        } catch (Exception e) {
            Glide.with(context).load(R.drawable.sample).into(holder.img);
        }
        holder.txtarea.setText(current.area + " | " + current.created_at);
        // The "" prefix turns the count into a String, so setText does not treat the int as a
        // string resource id.
        holder.txtphotos.setText("" + current.other_photo.size());

        // Only "en" and "ar" set the texts, and both use the same description field; only the
        // title differs by language.
        if (dataHelper.language.equals("en")) {
            holder.txttitle.setText(current.title_en);
            holder.txtdescription.setText(current.description);
        } else if (dataHelper.language.equals("ar")) {
            holder.txttitle.setText(current.title_ar);
            holder.txtdescription.setText(current.description);
        }

        // Both an empty string and the literal text "null" count as no price. In that case price
        // and unit are made INVISIBLE, which keeps their space in the row.
        if (!current.price.equals("null") && !current.price.equals("")) {
            holder.txtprice.setText(current.price);
            holder.txtprice.setVisibility(View.VISIBLE);
            holder.txtunit.setVisibility(View.VISIBLE);
            // The currency unit follows appHelper.isAr(context), a separate check from the
            // dataHelper.language value used for the title.
            if (appHelper.isAr(context))
                holder.txtunit.setText(dataHelper.account_selected_country_currency_ar);
            else
                holder.txtunit.setText(dataHelper.account_selected_country_currency_en);
        } else {
            holder.txtprice.setVisibility(View.INVISIBLE);
            holder.txtunit.setVisibility(View.INVISIBLE);
        }


        // Only "1" shows the sold-out badge; "0" and any other value hide it.
        if (current.is_soldout.equals("1")) {
            holder.tv_soldout.setVisibility(View.VISIBLE);
        } else if (current.is_soldout.equals("0")) {
            holder.tv_soldout.setVisibility(View.GONE);
        } else {
            holder.tv_soldout.setVisibility(View.GONE);
        }


        // Matching ignores case: "required" gets a green badge, "rent" a blue one, and any other
        // ad type hides the badge.
        if (current.ad_type.equalsIgnoreCase("required")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.required));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else if (current.ad_type.equalsIgnoreCase("rent")) {
            holder.tv_advertiseFor.setText(context.getString(R.string.for_rent));
            holder.tv_advertiseFor.setBackgroundColor(context.getResources().getColor(R.color.blue_text_menu));
            holder.tv_advertiseFor.setVisibility(View.VISIBLE);
        } else {
            holder.tv_advertiseFor.setVisibility(View.GONE);
        }


        // Both branches set background, text, clickability, enabled state and listener, because
        // holders are reused. A reposted ad gets a disabled green posted button with no listener,
        // and any other ad gets a new repost listener on each bind.
        if (current.is_reposted == 1) {
            holder.btn_action.setBackground(context.getResources().getDrawable(R.drawable.btn_green));
            holder.btn_action.setText(context.getResources().getString(R.string.posted));
            holder.btn_action.setClickable(false);
            holder.btn_action.setFocusable(false);
            holder.btn_action.setEnabled(false);
            holder.btn_action.setOnClickListener(null);
        } else {
            holder.btn_action.setBackground(context.getResources().getDrawable(R.drawable.btn_blue));
            holder.btn_action.setText(context.getResources().getString(R.string.repost));
            holder.btn_action.setClickable(true);
            holder.btn_action.setFocusable(true);
            holder.btn_action.setEnabled(true);
            holder.btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button and position are passed in so that a successful response can
                        // restyle this exact row and update its array entry without rebinding.
                        call_api_repost_ads(holder.btn_action, String.valueOf(current.id), position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent carries no extras. Details reads the ad only through this static
                // field, so it must be set before startActivity.
                dataHelper.selected_ad_id = String.valueOf(current.id);
                context.startActivity(new Intent(context, Details.class));
            }
        });
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expiredad, parent, false);
        viewholder mh = new viewholder(v);
        return mh;
    }

    @Override
    public int getItemCount() {
        return dataHelper.my_expired_ads_array.size();
    }

    public void updateData(ArrayList<dataHelper.advertise_model> newbooks) {
    }

    public class viewholder extends RecyclerView.ViewHolder {
        /*views*/
        ImageView img;
        ImageView like, img_location, pin;
        TextView txtarea, txttitle, txtdescription, txtprice, txtunit, txtphotos, tv_advertiseFor, tv_soldout;
        LinearLayout row, backly, namely, mainback;
        Button btn_action;

        public viewholder(View itemview) {
            super(itemview);
            /*cast views*/
            img = itemview.findViewById(R.id.imageView);
            like = itemview.findViewById(R.id.imageView5);
            txttitle = itemview.findViewById(R.id.textView4);
            txtdescription = itemview.findViewById(R.id.textView5);
            txtprice = itemview.findViewById(R.id.textView7);
            txtunit = itemview.findViewById(R.id.textView6);
            txtphotos = itemview.findViewById(R.id.textView8);
            txtarea = itemview.findViewById(R.id.textView3);
            img_location = itemview.findViewById(R.id.imageView2);
            pin = itemview.findViewById(R.id.imageView6);
            mainback = itemview.findViewById(R.id.mainback);

            tv_advertiseFor = itemview.findViewById(R.id.tv_advertiseFor);
            tv_soldout = itemview.findViewById(R.id.tv_soldout);
            btn_action = itemview.findViewById(R.id.btn_action);

            ViewGroup.LayoutParams params = img.getLayoutParams();
            // Integer division drops any remainder; for example, a width of 1081 gives an image
            // width of 540.
            params.width = dataHelper.width / 2;
        }
    }

    /**
     * Shows a progress dialog, builds the request, and queues it; the result arrives later in the
     * Volley callbacks. JSONException can come only from building the body.
     */
    private void call_api_repost_ads(final Button btn, final String id, final int position) throws JSONException {
        final ProgressDialog dialog = new ProgressDialog(context);
        pDialog = dialog;
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        // A cancelable dialog can be dismissed by the user, but the request keeps running and its
        // callback still updates the row.
        pDialog.setCancelable(true);
        pDialog.show();

        String api_name = "/user/repost_ads";
        // The URL is base_url + api_version + "/user/repost_ads".
        String url = dataHelper.base_url + dataHelper.api_version + api_name;

        JSONObject jsonBody = new JSONObject();
        // The body is {"id": "<ad id>"}, with the id sent as a string.
        jsonBody.put("id", id);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes even when the
                        // response is not valid JSON.
                        dialog.dismiss();
                        Log.d("DEBUGAPI", "repost_ads API >>> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 1 changes anything. Status -1 shows the server's message;
                            // any other status leaves the button active and shows nothing.
                            if (jsonObject.getInt("status") == 1) {
                                String message = jsonObject.getString("message");
                                // is_reposted is stored in the shared array so that a later rebind
                                // keeps the posted state. my_ads_array is emptied, so any code
                                // reading it next starts from an empty list.
                                dataHelper.my_expired_ads_array.get(position).is_reposted = 1;
                                dataHelper.my_ads_array.clear();
                                // Applies the same look as the reposted branch in
                                // onBindViewHolder, so the row already matches what a rebind would
                                // show.
                                btn.setBackground(context.getResources().getDrawable(R.drawable.btn_green));
                                btn.setText(context.getResources().getString(R.string.posted));
                                btn.setClickable(false);
                                btn.setFocusable(false);
                                btn.setEnabled(false);
                                btn.setOnClickListener(null);
                                alert.show(context, message);
                            } else if (jsonObject.getInt("status") == -1) {
                                alert.show(context, jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        dialog.dismiss();
                        // Only errors that carry a response body are parsed. Errors without one,
                        // such as a timeout or no connection, just close the dialog.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                Log.d("DEBUGAPI", "status code:" + error.networkResponse.statusCode);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // "data" may be an object that maps field names to message arrays,
                                // or a plain string. If "data" is missing, get throws a
                                // JSONException, which the catch below handles.
                                Object object = jsonObject.get("data");
                                String jsonMessages = "";
                                if (object != null && object instanceof JSONObject) {
                                    JSONObject jsonObject_data;
                                    jsonObject_data = jsonObject.getJSONObject("data");
                                    JSONArray jsonArray_email = null;
                                    JSONArray jsonArray_mobile = null;
                                    JSONArray jsonArray_username = null;

                                    if (jsonObject_data.has("email")) {

                                        jsonArray_email = jsonObject_data.getJSONArray("email");
                                    }
                                    if (jsonObject_data.has("mobile")) {
                                        jsonArray_mobile = jsonObject_data.getJSONArray("mobile");

                                    }
                                    if (jsonObject_data.has("username")) {
                                        jsonArray_username = jsonObject_data.getJSONArray("username");

                                    }

                                    // Takes only the first message for each of email, mobile and
                                    // username, in that order, each followed by "<br>"; other keys
                                    // are ignored. For example,
                                    // {"email":["taken"],"mobile":["bad"]} produces
                                    // "taken<br>bad<br>".
                                    if (jsonObject_data.has("email")) {
                                        jsonMessages = jsonMessages + jsonArray_email.getString(0) + "<br>";
                                    }
                                    if (jsonObject_data.has("mobile")) {
                                        jsonMessages = jsonMessages + jsonArray_mobile.getString(0) + "<br>";
                                    }
                                    if (jsonObject_data.has("username")) {
                                        jsonMessages = jsonMessages + jsonArray_username.getString(0) + "<br>";
                                    }
                                } else if (object != null && object instanceof String) {
                                    jsonMessages = (String) object;
                                }
                                // No alert appears when none of the known keys is present and data
                                // is not a string.
                                if (!jsonMessages.isEmpty()) {
                                    alert.show(context, jsonMessages);
                                }
                                Log.d("DEBUGAPI", ("jsonObject >>>" + jsonObject.toString()));
                                Log.d("DEBUGAPI", ("ERROR >>  " + jsonObject.getString("data")));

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
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the headers, not when the request is
                // created.
                headers.put("Authorization", "Bearer " + dataHelper.user_token);
                // The language header is "ar" when the locale's display name contains "Arabic" or
                // the second fixed string, and "en" otherwise.
                if (context.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || context.getResources().getConfiguration().locale.getDisplayName().contains("\u0627\u0644\u0639\u0631\u0628\u064a\u0629"))
                    headers.put("X-Localization", "ar");
                else
                    headers.put("X-Localization", "en");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d("TEST", "Headers size:" + response.headers.size());
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON text as UTF-8 bytes, which matches the charset declared in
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
        // A 20-second timeout with zero retries means the repost POST is sent only once and never
        // repeated on a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        // Queued on the shared queue from MySingleton; Volley runs both listeners on the main
        // thread, so they can touch the dialog and the button directly.
        MySingleton.getInstance(context).addToRequestque(stringRequest);
    }
}
