/*
 * Shows the signed-in user's expired ads in a vertical RecyclerView backed by
 * dataHelper.my_expired_ads_array, a shared list that outlives this fragment. When the fragment's
 * view is created, a non-empty shared list is shown as is; otherwise three blank placeholder rows
 * are added and page 1 is requested through the Volley queue held by MySingleton. A status-1
 * response overwrites rows in place on page 1, trimming any extras, and appends rows from later
 * pages. It then asks for the next page while the server's total exceeds the list size, so all
 * pages load one after another. Status 401 opens Login, and a failed request or unparsable body
 * clears the shared list and shows an error.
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
import net.brivaria.ajrnii.Adapters.ExpiredAdsAdapter;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Expire_Ads extends Fragment {

    private boolean doubleBackToExitPressedOnce;
    private boolean callpage = true;
    private int last_page = 1;
    /**
     * Page requested when the list starts empty; nothing here changes it, so the first request is
     * always for page 1.
     */
    private int page = 1;
    /**
     * Set from each status-1 response; a value of 1 makes the handler overwrite rows by index
     * instead of appending, and the next request asks for this value plus one.
     */
    public int current_page;
    private RecyclerView recyclerView;
    private TextView txtnotfound;
    private ExpiredAdsAdapter adapter;
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    private String outputCode;
    private String response;
    private JSONObject json;
    /**
     * Built as non-cancelable in onCreateView; every response path dismisses it.
     */
    private ProgressDialog pDialog;
    private ProgressBar pb_loading;
    private int position;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_my_expire_ads, container, false);
        txtnotfound = view.findViewById(R.id.txtnotfound);
        recyclerView = view.findViewById(R.id.recycler);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        txtnotfound.setVisibility(View.GONE);
        pb_loading = view.findViewById(R.id.pb_loading);
        // Must run after pb_loading and recyclerView are found, because loading shows the progress
        // bar and binds the adapter to the list.
        setupRecyclerViewDataFlow();
        return view;
    }

    private void setupRecyclerViewDataFlow() {
        // The shared list keeps its contents across fragment instances, so a filled list is reused
        // with no network call; failures clear it, which makes the next visit fetch again.
        if (dataHelper.my_expired_ads_array.size() > 0) {
            populateRecyclerView();
        } else {
            setupRecyclerView();
        }
    }

    private void populateRecyclerView() {
        // A new adapter is made each time, and the response handlers call notify methods on this
        // field, so this must run before any request is sent.
        adapter = new ExpiredAdsAdapter(getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Order matters: placeholders go into the shared list first, then the adapter is bound so it
     * has rows to show, and only then is page 1 requested.
     */
    private void setupRecyclerView() {
        pb_loading.setVisibility(View.VISIBLE);
        // The three blank rows are overwritten by index when page 1 arrives, or trimmed away if
        // page 1 has fewer ads.
        addPlaceholderSet(3);
        populateRecyclerView();
        // The JSON body is null and "7" becomes the Volley request tag.
        call_api_myExpiredAdsAPI(String.valueOf(page), null, "7");
    }

    private void addPlaceholderSet(int count) {
        // A single model instance with blanked fields is built, and the same reference is added
        // count times, so all placeholder rows point at one object.
        dataHelper.advertise_model ad = new dataHelper.advertise_model();
        ad.id = 0;
        ad.title_en = "";
        ad.title_ar = "";
        ad.ad_type = "";
        ad.advertising_type = "";
        ad.description = "";
        ad.created_at = "";
        ad.city = "";
        ad.price = "";
        ad.is_soldout = "";
        ad.like = false;
        ad.main_image = "";
        ad.area = "";
        // This local hides the field of the same name; a count of zero adds nothing.
        int position = 0;
        while (position < count) {
            dataHelper.my_expired_ads_array.add(ad);
            position++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void call_api_myExpiredAdsAPI(String page, JSONObject json, final String TAG) {

        // The token, expire=1 and the page number all go in the query string of a GET request.
        String url = dataHelper.base_url + dataHelper.api_version + "/user/advertising?api_token=" + dataHelper.user_token + "&expire=1&page=" + page;
        // The logged URL leaves out the api_token parameter that the real URL carries.
        Log.d("DEBUGAPI", "myExpiredAdsAPI API URL >>> " + dataHelper.base_url + dataHelper.api_version + "/user/advertising?expire=1&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject != null) {

                            try {
                                JSONArray jsonarr = new JSONArray();
                                // Parses a copy of the response through its string form; a missing
                                // "status" key makes getInt throw, and that is handled by the
                                // catch below.
                                JSONObject jObj = new JSONObject(jsonObject.toString());

                                Log.d("DEBUGAPI", "myExpiredAdsAPI response  >>> " + jsonObject.toString());

                                if (jObj.getInt("status") == 1) {

                                    // The ad array, current page and total count all sit under the
                                    // "data" object of the response.
                                    JSONArray adds = jObj.getJSONObject("data").getJSONArray("data");
                                    current_page = jObj.getJSONObject("data").getInt("current_page");
                                    int total_data = jObj.getJSONObject("data").getInt("total");

                                    int array_response_size = adds.length();
                                    int user_previous_array_size = dataHelper.my_expired_ads_array.size();


                                    // Worked example: three placeholders and a page 1 with two ads
                                    // gives i from 2 down to 2, removing index 2; the two left are
                                    // then overwritten. Removing from the end keeps lower indices
                                    // valid. An empty page 1 removes all three.
                                    if (current_page == 1 && dataHelper.my_expired_ads_array.size() > array_response_size) {
                                        //array size small then previous;
                                        for (int i = user_previous_array_size - 1; i > array_response_size - 1; i--) {
                                            dataHelper.my_expired_ads_array.remove(i);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }


                                    if (array_response_size > 0) {
                                        for (int i = 0; i < array_response_size; i++) {
                                            dataHelper.advertise_model ad = new dataHelper.advertise_model();
                                            // Each element is copied through its string form
                                            // before fields are read; a missing key in any
                                            // getString or getInt throws JSONException and
                                            // abandons the whole response.
                                            JSONObject jo = new JSONObject(String.valueOf(adds.getJSONObject(i)));
                                            ad.id = jo.getInt("id");
                                            ad.title_en = jo.getString("title_en");
                                            ad.title_ar = jo.getString("title_ar");
                                            ad.description = jo.getString("description");
                                            ad.type = jo.getString("type");
                                            ad.venue_type = jo.getString("venue_type");
                                            ad.advertising_type = jo.getString("advertising_type");
                                            ad.ad_type = jo.getString("ad_type");
                                            ad.is_soldout = jo.getString("is_soldout");
                                            ad.area_id = jo.getString("area_id");

                                            // Text "null", empty or "no select" stores "0";
                                            // otherwise the number is read and one is added, so
                                            // "2" is stored as "3". A non-numeric value makes
                                            // getInt throw and sends the response to the catch.
                                            if (!jo.getString("number_of_rooms").equals("null") && !jo.getString("number_of_rooms").equals("") && !jo.getString("number_of_rooms").equals("no select")) {
                                                ad.number_of_rooms = String.valueOf(jo.getInt("number_of_rooms") + 1);
                                            } else {

                                                ad.number_of_rooms = "0";
                                            }
                                            if (!jo.getString("number_of_bathrooms").equals("null") && !jo.getString("number_of_bathrooms").equals("") && !jo.getString("number_of_bathrooms").equals("no select")) {
                                                ad.number_of_bathrooms = String.valueOf(jo.getInt("number_of_bathrooms") + 1);
                                            } else {
                                                ad.number_of_bathrooms = "0";
                                            }

                                            if (!jo.getString("number_of_master_rooms").equals("null") && !jo.getString("number_of_master_rooms").equals("") && !jo.getString("number_of_master_rooms").equals("no select")) {
                                                ad.number_of_master_rooms = String.valueOf(jo.getInt("number_of_master_rooms") + 1);
                                            } else {
                                                ad.number_of_master_rooms = "0";
                                            }
                                            if (!jo.getString("number_of_parking").equals("null") && !jo.getString("number_of_parking").equals("") && !jo.getString("number_of_parking").equals("no select")) {
                                                ad.number_of_parking = String.valueOf(jo.getInt("number_of_parking") + 1);
                                            } else {
                                                ad.number_of_parking = "0";
                                            }
                                            if (!jo.getString("number_of_balcony").equals("null") && !jo.getString("number_of_balcony").equals("") && !jo.getString("number_of_balcony").equals("no select")) {
                                                ad.number_of_balcony = String.valueOf(jo.getInt("number_of_balcony") + 1);
                                            } else {
                                                ad.number_of_balcony = "0";
                                            }

                                            // Surface and, below, floor count and price are copied
                                            // as text without adding one.
                                            if (!jo.getString("surface").equals("null") && !jo.getString("surface").equals("")) {
                                                ad.surface = jo.getString("surface");
                                            } else {
                                                ad.surface = "0";
                                            }
                                            if (!jo.getString("number_of_floor").equals("null") && !jo.getString("number_of_floor").equals("") && !jo.getString("number_of_floor").equals("no select")) {
                                                ad.number_of_floors = jo.getString("number_of_floor");
                                            } else {
                                                ad.number_of_floors = "0";
                                            }
                                            if (!jo.getString("number_of_miad_rooms").equals("null") && !jo.getString("number_of_miad_rooms").equals("") && !jo.getString("number_of_miad_rooms").equals("no select")) {
                                                ad.number_of_miad_room = String.valueOf(jo.getInt("number_of_miad_rooms") + 1);
                                            } else {
                                                ad.number_of_miad_room = "0";
                                            }
                                            if (!jo.getString("price").equals("null") && !jo.getString("price").equals("")) {
                                                ad.price = jo.getString("price");
                                            } else {
                                                ad.price = "0";
                                            }
                                            // Main image, video and floor plan are set only when
                                            // present, else the model's own default stays.
                                            if (!jo.getString("main_image").equals("null") && !jo.getString("main_image").equals("")) {
                                                ad.main_image = jo.getString("main_image");
                                            }
                                            if (!jo.getString("video").equals("null") && !jo.getString("video").equals("")) {
                                                ad.video = jo.getString("video");
                                            }
                                            if (!jo.getString("floor_plan").equals("null") && !jo.getString("floor_plan").equals("")) {
                                                ad.floor_plan = jo.getString("floor_plan");
                                            }
                                            ad.created_at = jo.getString("created_at");
                                            ad.city = jo.getString("city_id");
                                            ad.location_lat = jo.getString("location_lat");
                                            ad.location_long = jo.getString("location_long");
                                            ad.user = jo.getJSONObject("user");

                                            // The area's display name follows dataHelper.language,
                                            // Arabic for "ar" and English for anything else, and
                                            // is set only when "area" is a nested object.
                                            if (dataHelper.language.equals("ar")) {
                                                if (jo.has("area") && jo.get("area") instanceof JSONObject) {
                                                    ad.area = jo.getJSONObject("area").getString("name_ar");
                                                }
                                            } else {
                                                if (jo.has("area") && jo.get("area") instanceof JSONObject) {
                                                    ad.area = jo.getJSONObject("area").getString("name_en");
                                                }
                                            }
                                            // When "area" is a nested object its id replaces the
                                            // area_id read above.
                                            if (jo.optJSONObject("area") != null) {
                                                ad.area_id = jo.getJSONObject("area").getString("id");
                                            }


                                            if (dataHelper.language.equals("ar")) {
                                                if (jo.has("city") && jo.get("city") instanceof JSONObject) {
                                                    ad.city = jo.getJSONObject("city").getString("name_ar");
                                                }
                                            } else {
                                                if (jo.has("city") && jo.get("city") instanceof JSONObject) {
                                                    ad.city = jo.getJSONObject("city").getString("name_en");
                                                }
                                            }

                                            // Takes the nested city's id when "city" is an object,
                                            // else falls back to the flat city_id field.
                                            ad.city_id = jo.optJSONObject("city") != null ? jo.getJSONObject("city").getString("id") : jo.getString("city_id");
                                            try {
                                                // Both lists are emptied for every ad, the shared
                                                // dataHelper.other_image as well as this ad's own
                                                // photos.
                                                ad.other_photo.clear();
                                                dataHelper.other_image.clear();
                                                // "other_image" holds a JSON object text with keys
                                                // other_image1 to other_imageN; with keys 1 to 3 and
                                                // key 2 empty, two photos are kept. A gap in the key
                                                // numbers throws, and the catch leaves this ad with
                                                // no photos.
                                                JSONObject images_String = new JSONObject(jo.getString("other_image"));
                                                if (images_String.length() > 0) {
                                                    for (int j = 1; j <= images_String.length(); j++) {
                                                        if (!images_String.getString("other_image" + j).equals("") && !images_String.getString("other_image" + j).equals("null")) {
                                                            ad.other_photo.add(images_String.getString("other_image" + j));
                                                        }
                                                    }
                                                }

                                            } catch (Exception e) {
                                                ad.other_photo.clear();
                                            }

                                            ad.amenities = jo.getString("amenities");

                                            // On page 1 rows are replaced by position, so three
                                            // placeholders and five ads give set on 0 to 2 and add
                                            // on 3 and 4; later pages always append.
                                            if (dataHelper.my_expired_ads_array.size() > i && current_page == 1) {
                                                dataHelper.my_expired_ads_array.set(i, ad);
                                                adapter.notifyItemChanged(i);
                                            } else {
                                                dataHelper.my_expired_ads_array.add(ad);
                                                adapter.notifyItemInserted(dataHelper.my_expired_ads_array.size() - 1);
                                            }

                                        }

                                        txtnotfound.setVisibility(View.GONE);

                                        // Chains the next page; with a total of 25 and 10 ads per
                                        // page, sizes 10 and 20 each trigger another request, and
                                        // 25 stops the chain.
                                        if (total_data > dataHelper.my_expired_ads_array.size()) {
                                            call_api_myExpiredAdsAPI(String.valueOf(current_page + 1), null, "7");
                                        }

                                    } else {
                                        Log.d("DEBUGAPI", "first_else  >>> ");
                                        // The not-found text appears only when page 1 left the
                                        // list empty, which is the case after the trim step
                                        // removes every placeholder.
                                        if (dataHelper.my_expired_ads_array.size() == 0 && current_page == 1) {
                                            txtnotfound.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (jObj.getInt("status") == 401) {

                                    // getActivity returns null once the fragment is detached, and
                                    // then nothing happens on 401.
                                    if (getActivity() != null) {
                                        startActivity(new Intent(getActivity(), Login.class));
                                        getActivity().finish();
                                    }

                                } else {
                                    // Any other status dismisses the dialog and leaves rows
                                    // already shown in place.
                                    pDialog.dismiss();
                                    if (dataHelper.my_expired_ads_array.size() == 0 && current_page == 1) {
                                        txtnotfound.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The progress bar is hidden for every parsed status, and also
                                // when a JSONException is caught.
                                pb_loading.setVisibility(View.GONE);

                            } catch (JSONException e) {
                                // Any missing key or bad value in the response lands here. The
                                // cached list is cleared so a later visit fetches again.
                                pDialog.dismiss();
                                resetAfterFailure();
                                // The error toast is centered on screen.
                                Toast toast = Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                e.printStackTrace();
                            }
                            // Runs after both the parsed paths and the catch, so the dialog is
                            // closed whenever the body was not null.
                            pDialog.dismiss();
                        } else {

                            // A null body skips parsing and leaves the list and progress bar as
                            // they were.
                            connection_error();
                        }

                    }

                }, new Response.ErrorListener() {

            // Network errors are logged, the progress bar is hidden, the cached list is cleared
            // so a later visit fetches again, and the error alert is shown.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("DEBUGAPI", "onErrorResponse  >>> ");
                resetAfterFailure();
                connection_error();
            }
        });
        //Setting tag with the request.
        jsonObjectRequest.setTag(TAG);
        // Each request waits up to 20 seconds and is sent once, with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request.
        MySingleton.getInstance(getActivity()).addToRequestque(jsonObjectRequest);
    }

    /**
     * Closes the loading dialog and shows the connection error alert. It is called when the
     * response body is null or the request fails.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);
    }

    /**
     * Hides the progress bar and clears the shared list so the next time the view is created it
     * fetches again; the adapter field is always set by then because populateRecyclerView runs
     * before the first request.
     */
    private void resetAfterFailure() {
        pb_loading.setVisibility(View.GONE);
        dataHelper.my_expired_ads_array.clear();
        adapter.notifyDataSetChanged();
    }
}
