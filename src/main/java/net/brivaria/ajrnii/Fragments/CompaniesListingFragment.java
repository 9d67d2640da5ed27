/*
 * Shows a three-column grid of companies and fills it from a paged listing API, and also holds two
 * background tasks that load and delete the user's advertisements. Creating the view builds the
 * grid and requests page 1; each successful response appends its companies to the list the adapter
 * shares, and requests the next page while the server's total is larger than the list. The
 * advertisement tasks pass their raw reply through the shared response field from the background
 * thread to the UI thread. They then update the shared dataHelper.my_ads_array, the ads adapter,
 * the progress dialog and the "not found" label. Deleting depends on outputCode and position being
 * set before the task runs.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Adapters.CompaniesListingAdapter;
import net.brivaria.ajrnii.Adapters.My_Ads_Adapter;
import net.brivaria.ajrnii.Data.CompanyDataRecord;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the company grid, its paging counter and the helpers the advertisement tasks
 * use to report results.
 */
public class CompaniesListingFragment extends Fragment {
    private RecyclerView recyclerView;
    private My_Ads_Adapter my_ads_adapter;
    private ProgressDialog pDialog;
    private TextView txtnotfound;
    /**
     * response carries the raw reply from either AsyncTask's doInBackground to its onPostExecute;
     * outputCode is the JSON body the delete task writes.
     */
    private String response, outputCode;
    /**
     * Set back to true at the end of every advertisement load, whatever its outcome.
     */
    private boolean callpage = true;
    /**
     * position is the index in dataHelper.my_ads_array that a successful delete removes; last_page
     * is taken from the advertisement listing reply.
     */
    private int position, last_page = 1;
    private int page = 1;
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    private boolean doubleBackToExitPressedOnce;
    private JSONObject json;

    View rootView;

    GridLayoutManager mLayoutManager;
    private CompaniesListingAdapter adapter;
    /**
     * Backing list of the company adapter; parsed records are appended to this same instance, so
     * the adapter sees them without being rebuilt.
     */
    private List<CompanyDataRecord> data_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Debug log naming the fragment class, under the same tag as the API logs.
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_companies_listing, container, false);

        txtnotfound = rootView.findViewById(R.id.txtnotfound);
        recyclerView = rootView.findViewById(R.id.recycler);
        // The dialog is not cancelable, so it closes only when code dismisses it, as
        // connection_error and the advertisement load do.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        txtnotfound.setVisibility(View.GONE);
        // Building the grid also starts loading page 1, so data begins to arrive as soon as the
        // view is created.
        setupGridRecyclerView();

        return rootView;
    }

    /**
     * Builds the list, the layout manager and the adapter in that order, because the adapter is
     * given both, then resets paging and requests the first page.
     */
    private void setupGridRecyclerView() {

        recyclerView = rootView.findViewById(R.id.recycler);
        data_list = new ArrayList<>();
        // Three items per row; the same manager is passed to the adapter as well as to the
        // RecyclerView.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        // The adapter holds a reference to data_list, which is why later code only appends to the
        // list and calls notifyItemInserted.
        adapter = new CompaniesListingAdapter(getContext(), data_list,mLayoutManager);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
            // Paging restarts at 1 each time the grid is built; the response handler moves it
            // forward.
            page_index = 1;
            call_api_getCompnies(page_index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Load Data From API

    int page_index = 1;

    /**
     * Queues one Volley GET for a page of companies. On success it appends the page's records and,
     * while fewer records are held than the reported total, calls itself with the next page. The
     * chain therefore runs one request at a time until the list reaches the total or a page comes
     * back empty.
     */
    private void call_api_getCompnies(int pageIndex) throws JSONException {

        {

            // Page number, fixed language "en" and the country chosen in dataHelper go in the
            // query string; the display language is sent separately in the X-Localization header.
            String url = dataHelper.base_url + dataHelper.api_version + "/" + "getListCompanies" + "?page=" + pageIndex + "&language=en&country_id=" + dataHelper.selected_country_id;
            Log.d("DEBUGAPI", "json_url  >>> " + url);
            // The body is always the empty JSON object "{}"; getBody below sends these bytes.
            final String requestBody = new JSONObject().toString();
            // Volley calls this listener with the whole reply as text once the request succeeds.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("DEBUGAPI", "getCompnies API >>> " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The reply must contain a "data" object holding "total" and a nested
                        // "data" array; a missing key throws JSONException and the page is
                        // dropped.
                        JSONObject dataobj = jsonObject.getJSONObject("data");

                        // Count of all companies across every page, used below to decide whether
                        // to fetch another page.
                        int total = dataobj.getInt("total");

                        JSONArray data = dataobj.getJSONArray("data");
                        if (data != null) {
                            // An empty page adds nothing and requests no next page, which also
                            // ends the chain if the server reports a total it cannot fill.
                            if (data.length() > 0) {

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject motioncard_object = data.getJSONObject(i);

                                    String id = "";
                                    String name = "";
                                    String company_name = "";
                                    String email = "";
                                    String package_id = "";
                                    String email_verified_at = "";
                                    String mobile = "";
                                    String sms_verified = "";
                                    String verified = "";
                                    String verified_office = "";
                                    String image_profile = "";
                                    String licence = "";
                                    String type = "";
                                    String is_accountant = "";
                                    String type_usage = "";
                                    String is_enable = "";
                                    String api_token = "";
                                    String device_token = "";
                                    String lang = "";
                                    String sms_code = "";
                                    String created_at = "";
                                    String updated_at = "";
                                    String last_activity = "";
                                    String password_token = "";
                                    String package_expire_at = "";
                                    String deleted_at = "";
                                    String user_id = "";
                                    String status = "";
                                    String expire_at = "";

                                    // Every field is read with getString, so one missing key
                                    // throws, skipping the rest of this page and all further
                                    // pages; records already added stay in the list.
                                    id = motioncard_object.getString("id");
                                    name = motioncard_object.getString("name");
                                    company_name = motioncard_object.getString("company_name");
                                    email = motioncard_object.getString("email");
                                    package_id = motioncard_object.getString("package_id");
                                    email_verified_at = motioncard_object.getString("email_verified_at");
                                    mobile = motioncard_object.getString("mobile");
                                    sms_verified = motioncard_object.getString("sms_verified");
                                    verified = motioncard_object.getString("verified");
                                    verified_office = motioncard_object.getString("verified_office");
                                    // The profile image path is turned into a full address by
                                    // prefixing dataHelper.base_url.
                                    image_profile = dataHelper.base_url + motioncard_object.getString("image_profile");
                                    licence = motioncard_object.getString("licence");
                                    type = motioncard_object.getString("type");
                                    is_accountant = motioncard_object.getString("is_accountant");
                                    type_usage = motioncard_object.getString("type_usage");
                                    is_enable = motioncard_object.getString("is_enable");
                                    api_token = motioncard_object.getString("api_token");
                                    device_token = motioncard_object.getString("device_token");
                                    lang = motioncard_object.getString("lang");
                                    sms_code = motioncard_object.getString("sms_code");
                                    created_at = motioncard_object.getString("created_at");
                                    updated_at = motioncard_object.getString("updated_at");
                                    last_activity = motioncard_object.getString("last_activity");
                                    password_token = motioncard_object.getString("password_token");
                                    package_expire_at = motioncard_object.getString("package_expire_at");
                                    deleted_at = motioncard_object.getString("deleted_at");
                                    user_id = motioncard_object.getString("user_id");
                                    status = motioncard_object.getString("status");
                                    expire_at = motioncard_object.getString("expire_at");

                                    // Arguments are passed in the same order as they were read,
                                    // and the record holds all of them as strings.
                                    CompanyDataRecord mm = new CompanyDataRecord(
                                            id,
                                            name,
                                            company_name,
                                            email,
                                            package_id,
                                            email_verified_at,
                                            mobile,
                                            sms_verified,
                                            verified,
                                            verified_office,
                                            image_profile,
                                            licence,
                                            type,
                                            is_accountant,
                                            type_usage,
                                            is_enable,
                                            api_token,
                                            device_token,
                                            lang,
                                            sms_code,
                                            created_at,
                                            updated_at,
                                            last_activity,
                                            password_token,
                                            package_expire_at,
                                            deleted_at,
                                            user_id,
                                            status,
                                            expire_at
                                    );

                                    // Records are appended one at a time, so the list keeps the
                                    // server's order across pages.
                                    data_list.add(mm);
                                    // Announces only the newly added last position, letting the
                                    // grid animate each insert instead of redrawing every item.
                                    adapter.notifyItemInserted(data_list.size() - 1);

                                }

                                // If the server returns 10 per page and total is 25: after page 1
                                // the list holds 10, so page 2 is requested; after page 2 it holds
                                // 20, so page 3 is requested; after page 3 it holds 25, which is
                                // not greater, so paging stops.
                                if (total > data_list.size()) {
                                    page_index += 1;
                                    // page_index is a field, so the counter persists across the
                                    // chained callbacks.
                                    call_api_getCompnies(page_index);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; the list keeps whatever was added before
                        // it.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Runs on request failure. Without a response body it only logs; otherwise it
                // decodes the body as UTF-8 JSON and reads its "data" entry when that entry is a
                // string.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                    // Timeouts and connection failures arrive with no networkResponse, so the
                    // handler stops here after logging.
                    if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                        return;
                    }

                    try {
                        // The error body is decoded as UTF-8 before being parsed as JSON.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.d("DEBUGAPI", "status code:" + error.networkResponse.statusCode);
                        JSONObject mJsonObject = new JSONObject(body);
                        // get throws JSONException if "data" is absent, which falls through to the
                        // catch below.
                        Object stringObj = mJsonObject.get("data");

                        String error_message = null;
                        // Only a string "data" value is taken as the message; an object or array
                        // value leaves error_message null.
                        if (stringObj != null && stringObj instanceof String) {
                            String mStringobj = (String) stringObj;
                            error_message = mStringobj;
                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            })


            {

                // Anonymous subclass of StringRequest that supplies the body, headers and content
                // type used for this call.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encodes the "{}" body as UTF-8; if the encoding were unsupported the
                        // request would carry no body.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                // Sends X-Localization "ar" when the device locale's display name mentions Arabic
                // in English or in Arabic, and "en" for every other locale.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (getActivity().getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                            getActivity().getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                        params.put("X-Localization", "ar");
                    } else {
                        params.put("X-Localization", "en");
                    }

                    return params;
                }

                // Labels the body as UTF-8 JSON to match getBody.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Caching is off, so every page request goes to the server.
            stringRequest.setShouldCache(false);

            // Hands the request to the app-wide Volley queue owned by MySingleton, which runs it
            // and calls the listeners above.
            MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

        }

    }

    /**
     * Common failure path for the advertisement tasks: closes the progress dialog and shows the
     * connection error alert.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);
    }

    /**
     * Background delete of one advertisement. doInBackground posts outputCode and stores the reply
     * in response; onPostExecute reads it on the UI thread and updates the shared ads list.
     */
    class deleteAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // setDoOutput(true) below makes this connection send the body, so the JSON in
                // outputCode goes to the delete endpoint.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/delete");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                // outputCode must already hold the request JSON; the body is written as UTF-8.
                osw.write(outputCode);
                osw.flush();

                // Opening the input stream sends the request and blocks until the server replies.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    builder.append(line);

                }

                bufferedReader.close();
                isr.close();

                // Lines are joined without separators, which is enough for JSON parsing.
                response = builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result is passed through the response field, so the returned value is always
            // null.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground; a null response means no reply text was ever
         * stored and is treated as a connection error.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (response != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.trim());

                    if (response != null) {
                        // status 1 means the server deleted the advertisement, so the item at
                        // position is removed locally to match.
                        if (json.getInt("status") == 1) {

                            // Copies id, area, description and price of the item being removed
                            // into a new model before the removal.
                            dataHelper.advertise_model mm = new dataHelper.advertise_model();

                            mm.id = dataHelper.my_ads_array.get(position).id;
                            mm.area = dataHelper.my_ads_array.get(position).area;
                            mm.description = dataHelper.my_ads_array.get(position).description;
                            mm.price = dataHelper.my_ads_array.get(position).price;

                            // position must be a valid index into dataHelper.my_ads_array, or
                            // remove throws IndexOutOfBoundsException.
                            dataHelper.my_ads_array.remove(position);
                            my_ads_adapter.notifyDataSetChanged();

                        } else if (json.getInt("status") == -1) {
                            alert.show(getActivity(), json.getString("message"));
                            my_ads_adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {

                    // An unparseable reply is reported the same way as no reply.
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();

            }
        }
    }


    /**
     * Background load of one page of the user's advertisements. doInBackground GETs the page in
     * the page field into response; onPostExecute parses it into dataHelper.advertise_model items
     * appended to dataHelper.my_ads_array, then updates the ads adapter, the dialog and the "not
     * found" label.
     */
    class myAdvertiseAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The user token and the expire=0 filter travel in the query string along with the
                // page number.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising?api_token=" + dataHelper.user_token + "&expire=0&page=" + page);
                // The logged URL leaves out the api_token parameter.
                Log.d("DEBUGAPI", "advertising API URL >>> " + dataHelper.base_url + dataHelper.api_version + "/user/advertising?expire=0&page=" + page);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Getting the input stream sends the GET request and waits for the reply.
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {

                    builder.append(line);
                }

                reader.close();
                isr.close();

                // Stored in the shared field so onPostExecute can read it on the UI thread.
                response = builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // A null response skips parsing and goes to connection_error.
            if (response != null) {
                JSONArray jsonArray = new JSONArray();
                JSONObject json;

                try {
                    json = new JSONObject(response.toString());

                    // status 1 carries a page of items, 401 sends the user to Login, and anything
                    // else is treated as no results.
                    if (json.getInt("status") == 1) {

                        // Items sit at data.data; the same data object also gives last_page.
                        JSONArray data = json.getJSONObject("data").getJSONArray("data");

                        // Saved in the field; this method does not read it.
                        last_page = json.getJSONObject("data").getInt("last_page");

                        // An empty page hides nothing by itself; the else branch shows the "not
                        // found" label only when no items are held from earlier pages.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                dataHelper.advertise_model mModel = new dataHelper.advertise_model();
                                // Each item is round-tripped through its string form into a fresh
                                // JSONObject before its fields are read.
                                JSONObject obj = new JSONObject(String.valueOf(data.getJSONObject(i)));

                                mModel.id = obj.getInt("id");
                                mModel.title_en = obj.getString("title_en");
                                mModel.title_ar = obj.getString("title_ar");
                                mModel.description = obj.getString("description");
                                mModel.type = obj.getString("type");
                                mModel.venue_type = obj.getString("venue_type");
                                mModel.advertising_type = obj.getString("advertising_type");
                                mModel.ad_type = obj.getString("ad_type");
                                mModel.is_soldout = obj.getString("is_soldout");
                                mModel.area_id = obj.getString("area_id");



                                // The values "null", "" and "no select" all become "0"; Android's
                                // getString returns JSON null as the text "null", which is why
                                // that string is compared.
                                if (obj.getString("number_of_rooms").equals("null") || obj.getString("number_of_rooms").equals("") || obj.getString("number_of_rooms").equals("no select")){
                                    mModel.number_of_rooms = "0";
                                }else{
                                    // Stored counts are shifted up by one, so a value of 2 is kept
                                    // as "3". Bathrooms, master rooms, parking, balconies and maid
                                    // rooms below are shifted the same way.
                                    mModel.number_of_rooms = String.valueOf(obj.getInt("number_of_rooms")+1);
                                }
                                if (obj.getString("number_of_bathrooms").equals("null") || obj.getString("number_of_bathrooms").equals("") || obj.getString("number_of_bathrooms").equals("no select")){
                                    mModel.number_of_bathrooms = "0";
                                }else{
                                    mModel.number_of_bathrooms = String.valueOf(obj.getInt("number_of_bathrooms")+1);
                                }
                                if (obj.getString("number_of_master_rooms").equals("null") || obj.getString("number_of_master_rooms").equals("") || obj.getString("number_of_master_rooms").equals("no select")){
                                    mModel.number_of_master_rooms = "0";
                                }else{
                                    mModel.number_of_master_rooms = String.valueOf(obj.getInt("number_of_master_rooms")+1);
                                }
                                if (obj.getString("number_of_parking").equals("null") || obj.getString("number_of_parking").equals("") || obj.getString("number_of_parking").equals("no select")){
                                    mModel.number_of_parking = "0";
                                }else{
                                    mModel.number_of_parking = String.valueOf(obj.getInt("number_of_parking")+1);
                                }
                                if (obj.getString("number_of_balcony").equals("null") || obj.getString("number_of_balcony").equals("") || obj.getString("number_of_balcony").equals("no select")){
                                    mModel.number_of_balcony = "0";
                                }else{
                                    mModel.number_of_balcony = String.valueOf(obj.getInt("number_of_balcony")+1);
                                }

                                // Surface keeps the server text as is, with "null" or "" becoming
                                // "0"; "no select" is not mapped here.
                                if (obj.getString("surface").equals("null") || obj.getString("surface").equals("")){
                                    mModel.surface = "0";
                                }else{
                                    mModel.surface = obj.getString("surface");
                                }



                                // Unlike the room counts, the floor count is copied without adding
                                // one.
                                if (obj.getString("number_of_floor").equals("null") || obj.getString("number_of_floor").equals("") || obj.getString("number_of_floor").equals("no select")){
                                    mModel.number_of_floors = "0";
                                }else{
                                    mModel.number_of_floors = obj.getString("number_of_floor");
                                }
                                if (obj.getString("number_of_miad_rooms").equals("null") || obj.getString("number_of_miad_rooms").equals("") || obj.getString("number_of_miad_rooms").equals("no select")){
                                    mModel.number_of_miad_room= "0";
                                }else{

                                    mModel.number_of_miad_room = String.valueOf(obj.getInt("number_of_miad_rooms")+1);
                                }
                                if (obj.getString("price").equals("null") || obj.getString("price").equals("")){
                                    mModel.price = "0";
                                }else{
                                    mModel.price= obj.getString("price");
                                }
                                // Empty or null media paths leave main_image, video and floor_plan
                                // at whatever the new model starts with.
                                if (obj.getString("main_image").equals("null") || obj.getString("main_image").equals("")) {

                                } else {
                                    mModel.main_image = obj.getString("main_image");
                                }
                                if (obj.getString("video").equals("null") || obj.getString("video").equals("")) {

                                } else {
                                    mModel.video = obj.getString("video");
                                }
                                if (obj.getString("floor_plan").equals("null") || obj.getString("floor_plan").equals("")) {

                                } else {
                                    mModel.floor_plan = obj.getString("floor_plan");
                                }


                                mModel.created_at = obj.getString("created_at");


                                // city first holds the raw city_id and is replaced below by the
                                // localized city name.
                                mModel.city = obj.getString("city_id");
                                mModel.location_lat = obj.getString("location_lat");
                                mModel.location_long = obj.getString("location_long");

                                // The nested user object is kept whole on the model.
                                mModel.user = obj.getJSONObject("user");

                                // The area and city names follow dataHelper.language: Arabic names
                                // for "ar", English names for everything else.
                                if (dataHelper.language.equals("ar")) {
                                    mModel.area = obj.getJSONObject("area").getString("name_ar");
                                } else {
                                    mModel.area = obj.getJSONObject("area").getString("name_en");
                                }
                                // Replaces the area_id read earlier with the id of the nested area
                                // object.
                                mModel.area_id = obj.getJSONObject("area").getString("id");
                                if (dataHelper.language.equals("ar")) {
                                    mModel.city = obj.getJSONObject("city").getString("name_ar");
                                } else {
                                    mModel.city = obj.getJSONObject("city").getString("name_en");
                                }
                                // city_id comes from the nested city object, while city now holds
                                // its name.
                                mModel.city_id = obj.getJSONObject("city").getString("id");

                                try {
                                    // Clears this model's photo list and the shared
                                    // dataHelper.other_image before reading each item, so the
                                    // shared list is emptied once per item parsed.
                                    mModel.other_photo.clear();
                                    dataHelper.other_image.clear();

                                    // other_image must itself be a JSON object encoded as a
                                    // string, with keys other_image1, other_image2 and so on.
                                    JSONObject other = new JSONObject(obj.getString("other_image"));

                                    if (other.length() > 0) {
                                        // Keys are probed from 1 up to the object's size. For
                                        // {"other_image1":"a.jpg","other_image2":""} the size is
                                        // 2, so a.jpg is added and the empty second entry is
                                        // skipped.
                                        for (int j = 1; j <= other.length(); j++) {
                                            if (!other.getString("other_image" + j).equals("") && !other.getString("other_image" + j).equals("null"))
                                                mModel.other_photo.add(other.getString("other_image" + j));
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any failure here, such as a missing or non-object
                                    // other_image or a gap in the numbering, leaves the item with
                                    // no extra photos instead of dropping it.
                                    mModel.other_photo.clear();
                                }


                                // Amenities are kept as the raw string from the server.
                                mModel.amenities = obj.getString("amenities");

                                // Items are appended, so successive pages add to the shared list
                                // instead of replacing it.
                                dataHelper.my_ads_array.add(mModel);
                            }

                            // The adapter is refreshed once after the whole page has been added.
                            my_ads_adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                            txtnotfound.setVisibility(View.GONE);
                        } else {

                            // A page with no items shows the "not found" label only if no items
                            // are already held.
                            pDialog.dismiss();
                            if (dataHelper.my_ads_array.size() == 0)
                                txtnotfound.setVisibility(View.VISIBLE);

                        }


                    } else if (json.getInt("status") == 401) {
                        // status 401 opens Login and finishes the hosting activity.
                        startActivity(new Intent(getActivity(), Login.class));
                        getActivity().finish();
                    } else {

                        // Any other status is handled like an empty page.
                        pDialog.dismiss();
                        if (dataHelper.my_ads_array.size() == 0)
                            txtnotfound.setVisibility(View.VISIBLE);

                    }


                } catch (JSONException e) {

                    // A malformed reply closes the dialog and shows the connection error as a
                    // centered long Toast.
                    pDialog.dismiss();
                    Toast t = Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    e.printStackTrace();
                }

                // The dialog is dismissed on every path that had a reply, whatever the outcome.
                pDialog.dismiss();
            } else {
                connection_error();

            }
            // callpage is reset and the dialog dismissed after every load, successful or not.
            callpage = true;
            pDialog.dismiss();

        }

    }

}
