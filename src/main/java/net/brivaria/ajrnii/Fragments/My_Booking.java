/*
 * Shows the signed-in user's bookings in a paged vertical list loaded from the server, and deletes
 * a booking when its row is swiped. onResume empties the shared dataHelper.mybooking_array and
 * requests page 1. Reaching the bottom of the list requests the next page while the last_page from
 * the latest response is above page. Each page response appends rows to the shared list and
 * redraws the adapter. A swipe leaves the row index and request body in fields, which a new
 * deleteAPI copies when it is built; on success it finds that row again and removes it.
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

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Adapters.MyBooking_Adapter;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.SwipeToDeleteCallback;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Booking extends Fragment {

    private View mv;
    private DrawerLayout nav;
    private RecyclerView recyclerView;
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    /**
     * Body of the latest delete request, built in onSwiped and turned into outputCode.
     */
    private JSONObject json;
    private String outputCode;
    private TextView txtnotfound;
    /**
     * Row index of the latest swipe; deleteAPI also reuses it for the row's current index once its
     * response arrives.
     */
    private int position;
    private MyBooking_Adapter mybooking_adapter;
    /**
     * Last raw response text from either request; it is reassigned by each onPostExecute before
     * being read.
     */
    private String response;
    /**
     * Lets only one next-page request start per bottom-reached event. It is cleared when the
     * bottom is reached, even when no page is left, and set again only when a page response
     * finishes.
     */
    private boolean callpage = true;
    /**
     * page is the page number last requested. last_page comes from each successful response, so
     * page 1 alone is assumed until the first response arrives.
     */
    private int last_page = 1 , page = 1;

    /**
     * Needs mv to be inflated first. Shows the loading dialog at once; it stays up until a page
     * response or an error dismisses it.
     */
    private void define_view()
    {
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
        mv = inflater.inflate(R.layout.fragment_my_booking, container, false);
        // =======================Initialize ========================
        define_view();
        // The fragment changes dataHelper.mybooking_array itself and then calls
        // notifyDataSetChanged on this adapter.
        mybooking_adapter = new MyBooking_Adapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,  false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mybooking_adapter);
        enableSwipeToDeleteAndUndo();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once nothing more lies below, so this runs only
                // when scrolling stops at the bottom.
                if (!recyclerView.canScrollVertically(1))
                {
                    if (callpage)
                    {
                        callpage = false;
                        // Example: with last_page 3 and page 1, page becomes 2 and is requested;
                        // once page reaches 3, reaching the bottom requests nothing.
                        if (last_page > page)
                        {
                            page++;
                            pDialog.show();
                            new mybookingAPI().execute();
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
        pDialog.show();
        // Clearing and restarting at page 1 keeps rows from being added twice each time the screen
        // comes back.
        dataHelper.mybooking_array.clear();
        page = 1;
        new mybookingAPI().execute();
    }

    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getActivity()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Kept in a field so the next deleteAPI takes the swiped row from it when it is
                // created.
                position = viewHolder.getAdapterPosition();
                json = new JSONObject();
                try
                {
                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    // The server field advertising_id is filled with the swiped row's own id.
                    json.put("advertising_id", dataHelper.mybooking_array.get(position).id);
                    json.put("language", dataHelper.language);
                    json.put("language", dataHelper.language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               // The request body goes into a field that the new deleteAPI copies when it is
               // created.
               outputCode = String.valueOf(json);
               new deleteAPI().execute();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The two fields are set when the task is built on the main thread, so a later swipe that
     * overwrites position or outputCode does not change this request.
     */
    class deleteAPI extends AsyncTask
    {
        private final Object row = dataHelper.mybooking_array.get(position);
        private final String outputCode = My_Booking.this.outputCode;
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/deleteBooking");
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // Writing to the output stream of an HTTP connection with doOutput set sends the
                // request as a POST.
                try (OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                    osw.write(outputCode);
                    osw.flush();
                }
                // For an HTTP error status, getInputStream throws IOException; the method then
                // returns null and onPostExecute shows the connection error.
                try (InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                     BufferedReader reader = new BufferedReader(isr)) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                }
            }
            catch (MalformedURLException e) {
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
            response = (String) o;
            if (response != null)
            {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.trim());
                    if (response != null)
                    {
                        // Rows may have moved or been cleared by onResume since the swipe, so the
                        // captured row is looked up again. If indexOf returns -1, the removal is
                        // skipped.
                        position = dataHelper.mybooking_array.indexOf(row);
                        if (jsonObject.getInt("status") == 1 && position >= 0) {
                            dataHelper.advertise_model model = new dataHelper.advertise_model();
                            model.id = dataHelper.mybooking_array.get(position).id;
                            model.area = dataHelper.mybooking_array.get(position).area;
                            model.description = dataHelper.mybooking_array.get(position).description;
                            model.price = dataHelper.mybooking_array.get(position).price;
                            dataHelper.mybooking_array.remove(position);
                            mybooking_adapter.notifyDataSetChanged();
                        }
                        else if (jsonObject.getInt("status") == 401)
                        {
                            startActivity(new Intent(getActivity(), Login.class));
                            getActivity().finish();
                        }
                        else if (jsonObject.getInt("status") == -1)
                        {
                            // The server refused the delete. Redrawing puts the swiped row back in
                            // view while it stays in the list.
                            alert.show(getActivity(), jsonObject.getString("message"));
                            mybooking_adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else
            {connection_error();}
        }
    }
    class mybookingAPI extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // page and the token are read when the task runs in the background, not when it
                // was built.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/myBooking?page="+page+"&api_token="+dataHelper.user_token+"&language="+dataHelper.language);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                // The connection is disconnected in finally whether reading succeeds or throws.
                try (InputStream isw = urlConnection.getInputStream();
                     InputStreamReader isr = new InputStreamReader(isw);
                     BufferedReader reader = new BufferedReader(isr)) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null){
                        sb.append(line);
                    }
                    return sb.toString();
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
            response = (String) o;
            if (response != null) {
                try{
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // For any other status no rows are added, and the empty text appears only if
                    // the list has no rows at all.
                    if (jsonObject.getInt("status") == 1)
                    {
                        // The outer data object wraps one page: its own data array holds the rows
                        // and last_page gives the page count.
                        jsonObject = jsonObject.getJSONObject("data");
                        jsonArray = jsonObject.getJSONArray("data");
                        last_page =  jsonObject.getInt("last_page");
                        if (jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                dataHelper.mybooking_model model = new dataHelper.mybooking_model();
                                // Each row is copied by turning it into a string and parsing it
                                // again.
                                JSONObject jsonObj = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                model.id = jsonObj.getInt("id");
                                model.user_id = jsonObj.getInt("user_id");
                                model.booker_id = jsonObj.getInt("booker_id");
                                model.advertise_id = jsonObj.getInt("advertising_id");
                                model.date = jsonObj.getString("date");
                                model.time = jsonObj.getString("time");
                                model.message = jsonObj.getString("message");
                                // Missing keys here or in the lines around it throw JSONException,
                                // which stops the rest of the page and shows the toast. Rows
                                // already added from this page stay in the list.
                                model.user_name = jsonObj.getJSONObject("advertising").getJSONObject("user").getString("name");
                                model.title_en = jsonObj.getJSONObject("advertising").getString("title_en");
                                model.title_ar = jsonObj.getJSONObject("advertising").getString("title_ar");
                                model.description = jsonObj.getJSONObject("advertising").getString("description");
                                model.price = jsonObj.getJSONObject("advertising").getString("price");
                                model.created_at = jsonObj.getJSONObject("advertising").getString("created_at");
                                model.status = jsonObj.getString("status");
                                // main_image is optional; if it is missing or advertising is not
                                // an object, an empty string is stored instead.
                                try {
                                    model.main_image = jsonObj.getJSONObject("advertising").getString("main_image");
                                }catch (Exception e){
                                    model.main_image = "";
                                }
                                dataHelper.mybooking_array.add(model);
                            }
                            mybooking_adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                            txtnotfound.setVisibility(View.GONE);
                        }else {pDialog.dismiss();
                            // An empty later page leaves earlier rows visible; the empty text
                            // appears only when nothing has loaded.
                            if (dataHelper.mybooking_array.size() == 0)
                                txtnotfound.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        pDialog.dismiss();
                        if (dataHelper.mybooking_array.size() == 0)
                            txtnotfound.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){
                    pDialog.dismiss();
                    Toast toast = Toast.makeText(getActivity(), R.string.connectionError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }else {
                connection_error();
            }
            // Reset on every path, including failures. page was already increased by the scroll
            // listener, so after a failed page 2 the next bottom-reached event asks for page 3.
            callpage = true;

        }
    }

    /**
     * Closes the loading dialog before the alert so the alert is not hidden behind it. The redraw
     * puts a swiped row back.
     */
    public void connection_error()
    {
        pDialog.dismiss();
        mybooking_adapter.notifyDataSetChanged();
        alert.show2(getActivity(),R.string.connectionError);
    }
}
