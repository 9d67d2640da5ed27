/*
 * Builds a property search form whose choices are written as text into shared static fields of
 * dataHelper, for a later search screen to use. onCreateView fills the room and price choice
 * lists, then takes the property types from the cached dataHelper.investment_property_type_array
 * or, when that list is empty, from the server through call_api_SearchPropertyAPI, whose
 * onPostExecute also reloads the amenities shown in the two-column grid. Each spinner listener
 * stores its choice in dataHelper, with the first entry meaning no filter and stored as an empty
 * string. The search button gathers the ticked amenities and the keyword, then opens SearchResult
 * and finishes the host activity.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.brivaria.ajrnii.Activities.SearchResult;
import net.brivaria.ajrnii.Adapters.Amenities_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Investment_Property extends Fragment {

    SpinnerBox spnr_property_type, spnr_number_room, spnr_number_bathroom, spnr_price_from, spnr_price_to;
    EditBox keyword;
    /**
     * Display names of the property types in spinner order; type_id and type_en hold the id and
     * English name at the same index, so one spinner position can be looked up in all three lists.
     */
    public ArrayList<String> type = new ArrayList<String>();
    public ArrayList<String> type_id = new ArrayList<String>();
    public ArrayList<String> type_en = new ArrayList<String>();
    Amenities_Adapter adapter;
    RecyclerView grid;
    Button btnsearch;
    /**
     * Modal loading indicator for the type request; it is not cancelable, so the form can't be
     * used until onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Raw response body, written by doInBackground on the worker thread and read by onPostExecute
     * on the main thread; it is null until a body has been read.
     */
    private String response_property;


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> "+this.getClass().getSimpleName());

        View v = inflater.inflate(R.layout.fragment_investment_property, container, false);
        spnr_property_type = v.findViewById(R.id.spinner1);
        spnr_number_room = v.findViewById(R.id.spinner2);
        spnr_number_bathroom = v.findViewById(R.id.spinner6);
        spnr_price_from = v.findViewById(R.id.spinner3);
        spnr_price_to = v.findViewById(R.id.spinner4);
        keyword = v.findViewById(R.id.title);

        btnsearch = v.findViewById(R.id.button);
        grid = v.findViewById(R.id.grid);


        // Created before setdata and the type branch because the empty-cache path shows it at
        // once.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        spnr_property_type.setTitle(R.string.property_type);
        spnr_number_room.setTitle(R.string.rooms);
        spnr_number_bathroom.setTitle(R.string.bathroom);
        spnr_price_from.setTitle(R.string.price_from);
        spnr_price_to.setTitle(R.string.price_to);
        keyword.setTitle(R.string.keyword);

        keyword.setime(2);
        keyword.setType("stext");

        keyword.hidestar();
        spnr_property_type.hidestar();
        spnr_number_room.hidestar();
        spnr_number_bathroom.hidestar();
        spnr_price_from.hidestar();
        spnr_price_to.hidestar();

        // Rebuilds the shared room and price lists before the listeners below start reading them
        // by spinner position.
        setdata();

        // Cached types are used as they are; only the request path reloads
        // dataHelper.amenities_array, so with a non-empty cache the grid keeps whatever amenity
        // list is already there.
        if (dataHelper.investment_property_type_array.size() > 0) {
            for (int i = 0; i < dataHelper.investment_property_type_array.size(); i++) {
                dataHelper.type_model d = dataHelper.investment_property_type_array.get(i);
                // The test ignores case, so "EN" also picks the English name; any other language
                // picks the Arabic one.
                if (dataHelper.language.equalsIgnoreCase("en")) {
                    type.add(d.name);
                } else {
                    type.add(d.name_ar);
                }
                type_en.add(d.name_en);
                type_id.add(d.id);
            }
            spnr_property_type.setAdapter(getActivity(), type);

        } else {
            // Shown before the task starts; onPostExecute dismisses it first, whatever the
            // outcome.
            pDialog.show();
            new call_api_SearchPropertyAPI().execute();
        }

        // Built after the request may have started, which works because onPostExecute runs on the
        // main thread and so can't touch adapter before onCreateView returns.
        adapter = new Amenities_Adapter(getActivity());
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

        // Tells the RecyclerView that adapter changes don't change its own size, so they don't
        // force a relayout of the parent.
        grid.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, so scrolling back to them doesn't rebind them.
        grid.setItemViewCacheSize(20);
        grid.setDrawingCacheEnabled(true);
        grid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        grid.setLayoutManager(lLayout);
        grid.setAdapter(adapter);
        grid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the flag on the shared amenity entry at the tapped position, so grid
                // positions must match dataHelper.amenities_array indices; the full refresh
                // redraws the changed cell.
                if (!dataHelper.amenities_array.get(position).select) {
                    dataHelper.amenities_array.get(position).select = true;
                } else {
                    dataHelper.amenities_array.get(position).select = false;
                }
                adapter.notifyDataSetChanged();

            }
        }));

        spnr_property_type.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // type_id and type_en are filled in the same order as the spinner's list, so
                // position 2 gives the id and English name of the third type shown.
                dataHelper.selected_venue_id = type_id.get(position);
                dataHelper.selected_venue_type = type_en.get(position);
                Log.d("DEBUGAPI", "selected_venue_id  >>> "+dataHelper.selected_venue_id);
                Log.d("DEBUGAPI", "selected_venue_type  >>> "+dataHelper.selected_venue_type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spnr_price_from.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the none entry that setdata adds first, and it means no lower
                // bound, stored as "". Other entries drop the currency suffix: "200 KD" becomes
                // "200", and position 1 gives "0.0", a real bound of zero.
                if (position == 0) {
                    dataHelper.selected_min_price = "";
                } else {
                    dataHelper.selected_min_price = dataHelper.price_from_array.get(position).replace("KD", "").trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dataHelper.selected_min_price = "";
            }
        });

        spnr_price_to.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dataHelper.selected_max_price = "";
                } else {
                    // Same mapping for the upper bound: position 5 gives "100000".
                    dataHelper.selected_max_price = dataHelper.price_to_array.get(position).replace("KD", "").trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dataHelper.selected_max_price = "";
            }
        });

        spnr_number_room.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dataHelper.selected_number_room = "";
                } else {
                    // setdata put none at index 0 and "1" to "10" after it, so position 3 stores
                    // "3". The list is shared and is read at selection time, so it must still hold
                    // what setdata put there.
                    dataHelper.selected_number_room = dataHelper.number_room_array.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dataHelper.selected_number_room = "";
            }
        });

        spnr_number_bathroom.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dataHelper.selected_number_bathroom = "";
                } else {
                    // The bathroom spinner is bound to number_room_array in setdata as well, so
                    // its positions index that same list.
                    dataHelper.selected_number_bathroom = dataHelper.number_room_array.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dataHelper.selected_number_bathroom = "";
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so ticks from an earlier search don't carry over; only entries
                // whose select flag is set are added, by name and in list order.
                dataHelper.selected_amenities.clear();
                for (int i = 0; i < dataHelper.amenities_array.size(); i++) {
                    if (dataHelper.amenities_array.get(i).select) {
                        dataHelper.selected_amenities.add(dataHelper.amenities_array.get(i).name);
                    }
                }
                // Copied so that every search input sits in the selected_ fields together.
                dataHelper.selected_ad_type = dataHelper.search_type;
                dataHelper.selected_keyword = keyword.getText();
                // Finishing the host activity takes it off the back stack, so going back from the
                // results doesn't return to this form.
                startActivity(new Intent(getActivity(), SearchResult.class));
                getActivity().finish();
            }
        });

        return v;
    }

    /**
     * Rebuilds the three shared choice lists from scratch, clearing them first so a repeated view
     * creation doesn't append duplicates; index 0 of each is the localized none text, which the
     * listeners treat as no filter.
     */
    private void setdata() {
        dataHelper.number_room_array.clear();
        dataHelper.price_from_array.clear();
        dataHelper.price_to_array.clear();

        dataHelper.number_room_array.add(getResources().getString(R.string.none));
        String r = "";
        // Adds "1" through "10", giving eleven entries in all.
        for (int i = 0; i < 10; i++) {
            r = (i + 1) + "";
            dataHelper.number_room_array.add(r);
        }
        spnr_number_room.setAdapter(getContext(), dataHelper.number_room_array);

        dataHelper.price_from_array.add(getResources().getString(R.string.none));
        dataHelper.price_from_array.add("0.0 KD");
        dataHelper.price_from_array.add("200 KD");
        dataHelper.price_from_array.add("500 KD");
        dataHelper.price_from_array.add("1000 KD");
        dataHelper.price_from_array.add("10000 KD");

        dataHelper.price_to_array.add(getResources().getString(R.string.none));
        dataHelper.price_to_array.add("200 KD");
        dataHelper.price_to_array.add("500 KD");
        dataHelper.price_to_array.add("1000 KD");
        dataHelper.price_to_array.add("10000 KD");
        dataHelper.price_to_array.add("100000 KD");

        spnr_number_room.setAdapter(getContext(), dataHelper.number_room_array);
        spnr_number_bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        spnr_price_from.setAdapter(getContext(), dataHelper.price_from_array);
        spnr_price_to.setAdapter(getContext(), dataHelper.price_to_array);

    }
    /**
     * Shows a one-button message dialog; touching outside doesn't close it, so the user must press
     * the button.
     */
    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main = alertDialog.findViewById(R.id.main);
        TextView txt = alertDialog.findViewById(R.id.txt);
        Button btn = alertDialog.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
        // The window is read after show() and given a transparent background, so only the layout's
        // own drawing shows.
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Fetches the property types and amenities for the selected country; doInBackground only
     * stores the body, and onPostExecute does all parsing and view updates on the main thread.
     */
    class call_api_SearchPropertyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            HttpURLConnection con = null;
            try {
                // No request method is set, so the connection uses GET.
                URL obj = new URL(dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> "+dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);
                con = (HttpURLConnection) obj.openConnection();
                con.setRequestProperty("content-type", "application/json; charset=utf-8");
                // getInputStream throws IOException for error HTTP statuses too, which leaves
                // response_property unset, so onPostExecute shows the error dialog.
                InputStream is = con.getInputStream();

                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are joined without separators; the JSON parser doesn't need the line
                // breaks.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                isr.close();
                response_property = sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed before any parsing, so it closes on every path, the error ones included.
            pDialog.dismiss();
            if (response_property != null) {
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> "+response_property.trim());
                try {
                    // Trimmed so whitespace around the body doesn't reach the parser.
                    JSONObject obj = new JSONObject(response_property.trim());
                    // A missing "status" throws here and falls to the outer catch. Only status 1
                    // is processed; any other status shows the error dialog.
                    int status = obj.getInt("status");

                    if (status == 1) {
                        try {
                            // Expects both data.type and data.amenities arrays; a missing one
                            // throws before any list is cleared, so the earlier contents remain.
                            JSONObject data = obj.getJSONObject("data");
                            JSONArray investment_type_array = data.getJSONArray("type");
                            JSONArray amenities_array = data.getJSONArray("amenities");

                            // From here on, a parse failure leaves the lists partly filled before
                            // the error dialog shows.
                            dataHelper.amenities_array.clear();
                            type.clear();
                            type_en.clear();
                            type_id.clear();
                            dataHelper.property_type_array.clear();

                            // Every type goes into dataHelper.property_type_array with its id,
                            // English name, category and a display name; here the language test is
                            // an exact match with "en".
                            for (int i = 0; i < investment_type_array.length(); i++) {
                                dataHelper.type_model m = new dataHelper.type_model();
                                JSONObject o2 = investment_type_array.getJSONObject(i);
                                JSONObject dataobj = new JSONObject(String.valueOf(o2));
                                m.id = dataobj.getString("id");

                                m.name_en = dataobj.getString("title_en");
                                if(dataHelper.language.equals("en")){
                                    m.name = dataobj.getString("title_en");
                                }
                                else{
                                    m.name = dataobj.getString("title_ar");

                                }
                                m.cat = dataobj.getString("type");
                                dataHelper.property_type_array.add(m);
                            }

                            // keep only the investment property types for the spinner
                            for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                                // Exact, case-sensitive match on the category taken from each
                                // entry's "type" field.
                                if (dataHelper.property_type_array.get(i).cat.equals("Investment")) {
                                    type.add(dataHelper.property_type_array.get(i).name);
                                    type_en.add(dataHelper.property_type_array.get(i).name_en);
                                    type_id.add(dataHelper.property_type_array.get(i).id);
                                }
                            }
                            // Rebinding with the filtered list keeps the spinner positions aligned
                            // with type_id and type_en.
                            spnr_property_type.setAdapter(getActivity(), type);
                            // Each amenity keeps both names plus a display name chosen by the same
                            // exact "en" test.
                            for (int i = 0; i < amenities_array.length(); i++) {
                                dataHelper.amenities_model m = new dataHelper.amenities_model();
                                JSONObject o2 = amenities_array.getJSONObject(i);
                                JSONObject dataobj = new JSONObject(String.valueOf(o2));
                                m.id = dataobj.getString("id");
                                m.name_en = dataobj.getString("title_en");
                                m.name_ar = dataobj.getString("title_ar");
                                if(dataHelper.language.equals("en")){
                                    m.name = dataobj.getString("title_en");
                                }
                                else{
                                    m.name = dataobj.getString("title_ar");

                                }

                                dataHelper.amenities_array.add(m);
                            }
                            // Redraws the grid now that dataHelper.amenities_array has been
                            // refilled.
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            connection_error();
                        }
                    } else {
                        connection_error();
                    }
                }catch (Exception e){
                    connection_error();
                }
            } else {
                connection_error();
            }
        }
    }
}
