/*
 * Shows the signed-in user's ads in a vertical RecyclerView backed by the shared static list
 * dataHelper.my_ads_array. When that list already has entries, they are shown as they are.
 * Otherwise three placeholder entries are added and page 1 is requested from the user/advertising
 * endpoint with the stored api_token. Each successful response is parsed into advertise_model
 * objects, which overwrite entries on page 1 or are appended on later pages, and the next page is
 * requested until the list size reaches the reported total. A body status of 401 opens Login and
 * finishes the host activity, while parse or network failures hide the loading bar, clear the list
 * when page 1 failed, and report a connection error.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Adapters.My_Ads_Adapter;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Ads extends Fragment {
    private TextView txtnotfound;
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    private String response;
    private String outputCode;
    private boolean doubleBackToExitPressedOnce;
    private My_Ads_Adapter my_ads_adapter;
    private RecyclerView recyclerView;
    /**
     * First page number requested; every later page is built from current_page + 1 of the previous
     * response, not from this field.
     */
    private int page = 1;
    /**
     * Page number reported by the last successful response; it also decides whether trimming,
     * overwriting in place and the empty-state check apply.
     */
    public int current_page;
    /**
     * Made visible only when a fetch starts from an empty list, and hidden again after any parsed
     * response or failure.
     */
    private ProgressBar pb_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_my_ads, container, false);

        txtnotfound = view.findViewById(R.id.txtnotfound);
        recyclerView = view.findViewById(R.id.recycler);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        // The empty-state text starts hidden and is made visible only by the response handling
        // when the list ends up empty.
        txtnotfound.setVisibility(View.GONE);
        pb_loading = view.findViewById(R.id.pb_loading);

        setupRecyclerViewDataFlow();

        return view;
    }

    /**
     * Reuses the cached list when it has entries, so recreating the fragment shows the earlier
     * results without a request; only an empty list triggers a fetch.
     */
    private void setupRecyclerViewDataFlow() {

        if (dataHelper.my_ads_array.size() > 0) {
            populateRecyclerView();
        } else {
            setupRecyclerView();
        }

    }

    /**
     * Creates a fresh adapter on each call and attaches it with a vertical, non-reversed
     * LinearLayoutManager; the response handler notifies this adapter as entries are replaced,
     * appended or removed.
     */
    private void populateRecyclerView() {

        my_ads_adapter = new My_Ads_Adapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(my_ads_adapter);
    }

    /**
     * The adapter is attached before the request is sent because the response callback calls
     * my_ads_adapter.notify methods and needs it set.
     */
    private void setupRecyclerView() {

        pb_loading.setVisibility(View.VISIBLE);
        addPlaceholderSet(3);
        populateRecyclerView();

        // Starts at page 1 with no request body and the tag 6, the same tag each follow-up page
        // request uses.
        call_api_myAdsAPI(String.valueOf(page), null, "6");
    }

    // Fills the list with empty entries shown while the first page loads
    private void addPlaceholderSet(int offset) {
        // A single model instance fills every slot, so all placeholders share it; they are swapped
        // out with set() or removed by index rather than edited.
        dataHelper.advertise_model mdl = new dataHelper.advertise_model();
        mdl.id = 0;
        mdl.title_en = "";
        mdl.title_ar = "";
        mdl.ad_type = "";
        mdl.advertising_type = "";
        mdl.description = "";
        mdl.created_at = "";
        mdl.city = "";
        mdl.price = "";
        mdl.is_soldout = "";
        mdl.like = false;
        mdl.main_image = "";
        mdl.area = "";
        for (int i = 0; i < offset; i++)
            dataHelper.my_ads_array.add(mdl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends one GET for the given page and, on success, requests the next page itself, so the
     * single call from setupRecyclerView ends up loading every page. The json argument becomes the
     * request body and tag labels the request in the queue.
     */
    private void call_api_myAdsAPI(String page, JSONObject json, String tag) {

        // The token and page go into the query string, while expire=0 and device_type=android are
        // fixed.
        String url = dataHelper.base_url + dataHelper.api_version +
                "/user/advertising?api_token=" + dataHelper.user_token +
                "&expire=0&page=" + page + "&device_type=android";

        // The logged URL leaves out the api_token parameter.
        Log.d("DEBUGAPI", "myAdsAPI API URL >>> " + dataHelper.base_url + dataHelper.api_version
                + "/user/advertising?expire=0&page=" + page + "&device_type=android");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {

                            try {

                                JSONArray jsonArrayFP = new JSONArray();
                                // A copy is parsed from the response text; a missing status, data,
                                // current_page or total raises JSONException and ends in the catch
                                // below.
                                JSONObject jsonObj = new JSONObject(response.toString());
                                Log.d("DEBUGAPI", "myAdsAPI response  >>> " + response.toString());

                                if (jsonObj.getInt("status") == 1) {


                                    jsonArrayFP = jsonObj.getJSONObject("data").getJSONArray("data");
                                    // current_page is read from the reply rather than taken from
                                    // the requested page, and the follow-up request is built from
                                    // it.
                                    current_page = jsonObj.getJSONObject("data").getInt("current_page");
                                    int total_items = jsonObj.getJSONObject("data").getInt("total");

                                    int this_page_length = jsonArrayFP.length();
                                    int current_length = dataHelper.my_ads_array.size();

                                    // Example: a page of 2 items against 3 placeholders gives
                                    // lastOriginalIndex 1 and lastCurrentIndex 2, so only index 2
                                    // is removed; a page of 0 items removes indexes 2, 1 and 0,
                                    // leaving the list empty.
                                    int lastOriginalIndex = this_page_length - 1;
                                    int lastCurrentIndex = current_length - 1;

                                    // On the first page, drop surplus entries beyond the received items
                                    if (current_page == 1 && dataHelper.my_ads_array.size() > this_page_length) {
                                        // Removing from the end keeps the lower indexes from
                                        // shifting while the loop deletes.
                                        for (int count = lastCurrentIndex; count > lastOriginalIndex; count--) {
                                            dataHelper.my_ads_array.remove(count);
                                        }
                                        my_ads_adapter.notifyDataSetChanged();
                                    }

                                    if (this_page_length > 0) {

                                        for (int i = 0; i < this_page_length; i++) {

                                            dataHelper.advertise_model mdl = new dataHelper.advertise_model();

                                            // Each element is copied into a new JSONObject; an
                                            // element that is not an object throws and sends the
                                            // whole response to the catch.
                                            JSONObject object = new JSONObject(jsonArrayFP.getJSONObject(i) + "");

                                            mdl.id = object.getInt("id");
                                            mdl.title_en = object.getString("title_en");
                                            mdl.title_ar = object.getString("title_ar");
                                            mdl.description = object.getString("description");
                                            mdl.type = object.getString("type");
                                            mdl.venue_type = object.getString("venue_type");
                                            mdl.advertising_type = object.getString("advertising_type");
                                            mdl.ad_type = object.getString("ad_type");
                                            mdl.is_soldout = object.getString("is_soldout");
                                            mdl.area_id = object.getString("area_id");

                                            // Counts are stored as one more than the value sent,
                                            // so 2 becomes 3. A JSON null reads back as the text
                                            // null, and null, empty or no select all map to 0. Any
                                            // other non-numeric text makes getInt throw and aborts
                                            // parsing of the response. The same rule applies to
                                            // bathrooms, master rooms, parking, balcony and miad
                                            // rooms.
                                            if (!object.getString("number_of_rooms").equals("null") && !object.getString("number_of_rooms").equals("") && !object.getString("number_of_rooms").equals("no select")) {
                                                int add_rooms = object.getInt("number_of_rooms") + 1;
                                                mdl.number_of_rooms = String.valueOf(add_rooms);
                                            } else
                                                mdl.number_of_rooms = "0";

                                            if (!object.getString("number_of_bathrooms").equals("null") && !object.getString("number_of_bathrooms").equals("") && !object.getString("number_of_bathrooms").equals("no select")) {
                                                int add_bathrooms = object.getInt("number_of_bathrooms") + 1;
                                                mdl.number_of_bathrooms = String.valueOf(add_bathrooms);
                                            } else
                                                mdl.number_of_bathrooms = "0";

                                            if (!object.getString("number_of_master_rooms").equals("null") && !object.getString("number_of_master_rooms").equals("") && !object.getString("number_of_master_rooms").equals("no select")) {
                                                int add_masterrooms = object.getInt("number_of_master_rooms") + 1;
                                                mdl.number_of_master_rooms = String.valueOf(add_masterrooms);
                                            } else
                                                mdl.number_of_master_rooms = "0";

                                            if (!object.getString("number_of_parking").equals("null") && !object.getString("number_of_parking").equals("") && !object.getString("number_of_parking").equals("no select")) {
                                                int add_parkings = object.getInt("number_of_parking") + 1;
                                                mdl.number_of_parking = String.valueOf(add_parkings);
                                            } else
                                                mdl.number_of_parking = "0";

                                            if (!object.getString("number_of_balcony").equals("null") && !object.getString("number_of_balcony").equals("") && !object.getString("number_of_balcony").equals("no select")) {
                                                int add_balconys = object.getInt("number_of_balcony") + 1;
                                                mdl.number_of_balcony = String.valueOf(add_balconys);
                                            } else
                                                mdl.number_of_balcony = "0";

                                            // Surface and price keep the received text unchanged,
                                            // with 0 for null or empty. number_of_floor also maps
                                            // no select to 0 but, unlike the counts above, is not
                                            // incremented.
                                            if (!object.getString("surface").equals("null") && !object.getString("surface").equals(""))
                                                mdl.surface = object.getString("surface");
                                            else
                                                mdl.surface = "0";

                                            if (!object.getString("number_of_floor").equals("null") && !object.getString("number_of_floor").equals("") && !object.getString("number_of_floor").equals("no select"))
                                                mdl.number_of_floors = object.getString("number_of_floor");
                                            else
                                                mdl.number_of_floors = "0";

                                            if (!object.getString("number_of_miad_rooms").equals("null") && !object.getString("number_of_miad_rooms").equals("") && !object.getString("number_of_miad_rooms").equals("no select")) {
                                                int set_number_of_miad_rooms = object.getInt("number_of_miad_rooms") + 1;
                                                mdl.number_of_miad_room = String.valueOf(set_number_of_miad_rooms);
                                            } else
                                                mdl.number_of_miad_room = "0";

                                            if (!object.getString("price").equals("null") && !object.getString("price").equals(""))
                                                mdl.price = object.getString("price");
                                            else
                                                mdl.price = "0";

                                            // Media fields are assigned only when present, so a
                                            // null or empty value leaves whatever advertise_model
                                            // holds by default.
                                            if (!object.getString("main_image").equals("null") && !object.getString("main_image").equals(""))
                                                mdl.main_image = object.getString("main_image");
                                            if (!object.getString("video").equals("null") && !object.getString("video").equals(""))
                                                mdl.video = object.getString("video");
                                            if (!object.getString("floor_plan").equals("null") && !object.getString("floor_plan").equals(""))
                                                mdl.floor_plan = object.getString("floor_plan");

                                            // city starts as the raw city_id and is replaced below
                                            // by a localized name when the reply carries a city
                                            // object.
                                            mdl.created_at = object.getString("created_at");
                                            mdl.city = object.getString("city_id");
                                            mdl.location_lat = object.getString("location_lat");
                                            mdl.location_long = object.getString("location_long");
                                            mdl.user = object.getJSONObject("user");

                                            // The area name follows dataHelper.language: name_ar
                                            // for ar and name_en for any other value; a non-object
                                            // area leaves mdl.area unassigned.
                                            if (dataHelper.language.equals("ar")) {
                                                if (object.has("area") && object.get("area") instanceof JSONObject)
                                                    mdl.area = object.getJSONObject("area").getString("name_ar");
                                            } else {
                                                if (object.has("area") && object.get("area") instanceof JSONObject)
                                                    mdl.area = object.getJSONObject("area").getString("name_en");
                                            }
                                            // A nested area id overrides the area_id read earlier
                                            // from the top-level field.
                                            if (object.has("area") && object.get("area") instanceof JSONObject)
                                                mdl.area_id = object.getJSONObject("area").getString("id");

                                            if (dataHelper.language.equals("ar")) {
                                                if (object.has("city") && object.get("city") instanceof JSONObject)
                                                    mdl.city = object.getJSONObject("city").getString("name_ar");
                                            } else {
                                                if (object.has("city") && object.get("city") instanceof JSONObject)
                                                    mdl.city = object.getJSONObject("city").getString("name_en");
                                            }
                                            // city_id comes from the nested city object when
                                            // present, and from the top-level city_id text
                                            // otherwise.
                                            if (object.has("city") && object.get("city") instanceof JSONObject)
                                                mdl.city_id = object.getJSONObject("city").getString("id");
                                            else
                                                mdl.city_id = object.getString("city_id");

                                            // Failures in this block only affect photos: any
                                            // exception empties other_photo and parsing carries on
                                            // with the remaining fields.
                                            try {
                                                mdl.other_photo.clear();
                                                // The shared dataHelper.other_image list is cleared
                                                // once for every parsed item.
                                                dataHelper.other_image.clear();

                                                // other_image must be a JSON object given as text,
                                                // with keys numbered from other_image1 up to its key
                                                // count. For example, other_image1 = a.jpg and
                                                // other_image2 = empty adds only a.jpg. A missing
                                                // numbered key throws and drops every photo already
                                                // added.
                                                JSONObject con_obj = new JSONObject(object.getString("other_image"));

                                                if (con_obj.length() > 0) {

                                                    for (int e_other_image = 1; e_other_image <= con_obj.length(); e_other_image++) {

                                                        if (!con_obj.getString("other_image" + e_other_image).equals("") && !con_obj.getString("other_image" + e_other_image).equals("null"))
                                                            mdl.other_photo.add(con_obj.getString("other_image" + e_other_image));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                mdl.other_photo.clear();
                                            }

                                            mdl.amenities = object.getString("amenities");

                                            // On page 1 an existing slot at i (placeholder or
                                            // cached entry) is overwritten and reported as
                                            // changed; past the list end, or on any later page,
                                            // the item is appended and reported as inserted. For
                                            // example, 10 items on page 1 over 3 placeholders
                                            // replace indexes 0 to 2 and append 7.
                                            if (dataHelper.my_ads_array.size() > i && current_page == 1) {
                                                dataHelper.my_ads_array.set(i, mdl);
                                                my_ads_adapter.notifyItemChanged(i);
                                            } else {
                                                dataHelper.my_ads_array.add(mdl);
                                                my_ads_adapter.notifyItemInserted(dataHelper.my_ads_array.size() - 1);
                                            }
                                        }


                                        txtnotfound.setVisibility(View.GONE);

                                        // Pages chain while the list is shorter than total. With
                                        // total 25 and 10 per page, page 1 leads to page 2 at size
                                        // 10, page 2 leads to page 3 at size 20, and page 3 stops
                                        // at size 25.
                                        if (total_items > dataHelper.my_ads_array.size()) {
                                            call_api_myAdsAPI(String.valueOf(current_page + 1), null, "6");
                                        }

                                    } else {
                                        Log.d("DEBUGAPI", "first_else  >>> ");
                                        // Reached when a page arrives with no items; the text
                                        // appears only if the list is empty and current_page is 1.
                                        if (dataHelper.my_ads_array.size() == 0 && current_page == 1) {
                                            txtnotfound.setVisibility(View.VISIBLE);
                                        }
                                    }

                                } else if (jsonObj.getInt("status") == 401) {

                                    // Here 401 is the status field in the body; the null check
                                    // skips the redirect when the fragment has no activity.
                                    if (getActivity() != null) {
                                        startActivity(new Intent(getActivity(), Login.class));
                                        getActivity().finish();
                                    }
                                } else {
                                    pDialog.dismiss();
                                    // For any other status the list is left untouched, and the
                                    // empty text depends on the current list size and the last
                                    // stored current_page.
                                    if (dataHelper.my_ads_array.size() == 0 && current_page == 1) {
                                        txtnotfound.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The loading bar is hidden here for every parsed status; when
                                // parsing throws, the catch below hides it.
                                pb_loading.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                // On malformed JSON the dialog is closed, the loading state is
                                // reset for this request's page, and a centered long toast shows
                                // the connection error.
                                pDialog.dismiss();
                                endLoadingAfterFailure(page);
                                Toast toast = Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                e.printStackTrace();
                            }
                            // Runs after every parsed or failed response; dismissing a dialog that
                            // is not showing has no effect.
                            pDialog.dismiss();
                        } else {
                            // A null response body is handled like a network failure, but without
                            // resetting the loading bar or the list.
                            connection_error();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("DEBUGAPI", "onErrorResponse  >>> ");
                        // Volley failures and timeouts reach here and reset the loading state for
                        // this page before the alert is shown.
                        endLoadingAfterFailure(page);
                        connection_error();
                    }
                });
        jsonObjectRequest.setTag(tag);
        // A 20 second timeout with zero retries, so a slow page fails once instead of being
        // resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue from MySingleton, carrying the tag set above.
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjectRequest);
    }

    /**
     * Hides the loading bar and clears the whole list, placeholders included, only when the failed
     * request was page 1. A failure on a later page keeps the items already loaded, and since no
     * follow-up is sent, the chain stops there.
     */
    private void endLoadingAfterFailure(String page) {
        pb_loading.setVisibility(View.GONE);
        if ("1".equals(page)) {
            dataHelper.my_ads_array.clear();
            my_ads_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the dialog and shows the connectionError string through alert.show2; it runs for a
     * null response and for every Volley error.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);
    }
}
