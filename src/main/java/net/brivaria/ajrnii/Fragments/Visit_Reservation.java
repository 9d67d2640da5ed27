/*
 * Fetches one page at a time of the reservations on the user's ads from the user/visitReservations
 * endpoint in a background task, and appends each page to a shared static list. onResume clears
 * that list, resets page to 1 and starts a load. Scrolling to the bottom asks for the next page
 * while last_page is greater than page. The task passes its result to the UI thread through the
 * response field. onPostExecute parses it, refreshes the adapter, sets the not-found text, closes
 * the progress dialog and reopens the scroll gate.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.brivaria.ajrnii.Adapters.Visit_Reservation_Adapter;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book_List's second tab: the visits other users booked on my ads, paged like My_Booking into
 * dataHelper.visit_reservation_array. Visit_Reservation_Adapter shows them and sends accept or
 * reject.
 */
public class Visit_Reservation extends Fragment {

    /**
     * Root view inflated in onCreateView; define_view looks up its children in it, so it must run
     * after the inflate.
     */
    private View mv;
    private RecyclerView recyclerView;
    /**
     * Created non-cancelable and shown in define_view, shown again before each page load, and
     * closed in onPostExecute or connection_error.
     */
    private ProgressDialog pDialog;
    private TextView txtnotfound;
    private Visit_Reservation_Adapter visit_reservation_adapter;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
     * null means the request produced no body.
     */
    private String response;
    /**
     * Scroll paging gate, as in My_Booking: closed when the bottom is reached, opened again when a
     * page load finishes.
     */
    private boolean callpage = true;
    /**
     * page is the page the task asks for; last_page is the server's last page, replaced by each
     * successful response.
     */
    private int last_page = 1, page = 1;

    /**
     * Also shows the progress dialog straight away, before onResume starts the first load.
     */
    private void define_view() {
        txtnotfound = mv.findViewById(R.id.txtnotfound);
        recyclerView = mv.findViewById(R.id.recycler);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
        txtnotfound.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File " + " >>> " + this.getClass().getSimpleName());
        // Reuses the fragment_my_booking layout, which must hold the txtnotfound and recycler ids.
        mv = inflater.inflate(R.layout.fragment_my_booking, container, false);
        define_view();
        visit_reservation_adapter = new Visit_Reservation_Adapter(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(visit_reservation_adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, which
                // also holds when all rows fit on screen.
                if (!recyclerView.canScrollVertically(1)) {
                    if (callpage) {
                        // Closed before last_page is checked, so on the final page it stays closed
                        // until a later load finishes.
                        callpage = false;
                        // With last_page 3, a list at page 1 loads page 2 and then page 3 on two
                        // scrolls to the bottom; at page 3 the test 3 > 3 fails and no request is
                        // made.
                        if (last_page > page) {
                            page++;
                            pDialog.show();
                            new visitReservationAPI().execute();
                        }
                    }
                }
            }
        });
        return mv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume finds the dialog already showing from define_view; later resumes show
        // it again.
        pDialog.show();
        // Reloads from page 1 on every resume, so the list is not appended twice.
        dataHelper.visit_reservation_array.clear();
        // last_page keeps its old value until the page-1 response replaces it.
        page = 1;
        new visitReservationAPI().execute();
    }

    /**
     * Loads one page of the bookings on my ads and appends it to the shared list.
     */
    class visitReservationAPI extends AsyncTask {
        /**
         * Runs on a worker thread and reads page when it builds the URL, so page must be set
         * before execute is called.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared so that a failed page is not read as the previous page's body.
            response = null;
            try {
                // Asks for page number page, sending user_token as api_token along with the
                // current language.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/visitReservations?page=" + page + "&api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // An HTTP error status of 400 or above makes getInputStream throw IOException,
                // which leaves response null and leads to connection_error.
                try (InputStream isw = urlConnection.getInputStream();
                     InputStreamReader isr = new InputStreamReader(isw);
                     BufferedReader reader = new BufferedReader(isr)) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, which does not change how the JSON parses.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }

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
            // The screen was left while the request ran: its views and dialog are gone.
            if (!isAdded()) {
                return;
            }
            // Expected shape: status, then data holding the rows in data and the page count in
            // last_page.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status appends nothing, yet the code below still sets the
                    // not-found text and closes the dialog.
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        last_page = jsonObject.getInt("last_page");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing required key makes getInt or getString throw and ends the
                            // page; rows of that page already added stay in the list with no
                            // notify.
                            dataHelper.mybooking_model model = new dataHelper.mybooking_model();
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            model.id = jsonObj.getInt("id");
                            model.user_id = jsonObj.getInt("user_id");
                            model.booker_id = jsonObj.getInt("booker_id");
                            model.advertise_id = jsonObj.getInt("advertising_id");
                            model.date = jsonObj.getString("date");
                            model.time = jsonObj.getString("time");
                            model.message = jsonObj.getString("message");
                            // The booker's name and phone, for the owner to reach them.
                            model.user_name = jsonObj.getString("user_name");
                            model.user_phone = jsonObj.getString("user_phone");
                            model.title_en = jsonObj.getJSONObject("advertising").getString("title_en");
                            model.title_ar = jsonObj.getJSONObject("advertising").getString("title_ar");
                            model.description = jsonObj.getJSONObject("advertising").getString("description");
                            model.price = jsonObj.getJSONObject("advertising").getString("price");
                            model.created_at = jsonObj.getJSONObject("advertising").getString("created_at");
                            model.status = jsonObj.getString("status");
                            // main_image is the only optional key here and becomes an empty string
                            // when absent.
                            model.main_image = jsonObj.getJSONObject("advertising").optString("main_image", "");
                            dataHelper.visit_reservation_array.add(model);
                        }
                        // Rebinds every row once the whole page has been appended.
                        visit_reservation_adapter.notifyDataSetChanged();
                    }
                    // An empty page shows the not-found text only when nothing was loaded before.
                    if (dataHelper.visit_reservation_array.size() == 0)
                        txtnotfound.setVisibility(View.VISIBLE);
                    else
                        txtnotfound.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A body that does not match the expected JSON shows a centred toast instead
                    // of the alert dialog.
                    Toast toast = Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    e.printStackTrace();
                }
                // Reached after both the parsed path and the failed-parse path, so the dialog
                // closes in either case.
                pDialog.dismiss();
            } else {
                connection_error();
            }
            // Reopened after every result, success or failure, so a later scroll to the bottom can
            // load again.
            callpage = true;
        }
    }

    /**
     * Closes the dialog and shows the connection error alert; alert.show2 does nothing when
     * getActivity() returns null.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);
    }
}
