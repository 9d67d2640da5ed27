/*
 * Builds the residential property search form, fills its spinners and amenity grid, and writes
 * each choice into static fields of dataHelper for SearchResult to read. onCreateView first calls
 * setdata to load the fixed room and price lists. It then fills the property-type spinner from
 * dataHelper.residential_property_type_array or, when that list is empty, by running
 * call_api_SearchPropertyAPI behind a blocking progress dialog. That task's onPostExecute rebuilds
 * the type lists and dataHelper.amenities_array and refreshes the grid, and every failure path
 * ends in connection_error. Pressing search gathers the selected amenities and the keyword, opens
 * SearchResult and finishes the host activity.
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

public class Residential_Property extends Fragment {

    SpinnerBox spnr_property_type, spnr_number_room, spnr_number_bathroom,
            spnr_price_from, spnr_price_to;
    EditBox keyword;
    Button btnsearch;
    RecyclerView grid;
    Amenities_Adapter adapter;
    /**
     * Display names for the property-type spinner. type_id and type_en below are filled in the
     * same order, so one spinner position indexes all three lists.
     */
    public ArrayList<String> type = new ArrayList<String>();
    public ArrayList<String> type_id = new ArrayList<String>();
    public ArrayList<String> type_en = new ArrayList<String>();
    /**
     * Raw body of the search-property request, written on the background thread and read in
     * onPostExecute; it stays null when the first request fails.
     */
    private String response_property;
    /**
     * Non-cancelable progress dialog, shown only while the property-type request runs and
     * dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_residential__property,
                container, false);

        spnr_property_type = view.findViewById(R.id.spinner1);
        spnr_number_room = view.findViewById(R.id.spinner2);
        spnr_number_bathroom = view.findViewById(R.id.spinner6);
        spnr_price_from = view.findViewById(R.id.spinner3);
        spnr_price_to = view.findViewById(R.id.spinner4);
        keyword = view.findViewById(R.id.title);
        btnsearch = view.findViewById(R.id.button);
        grid = view.findViewById(R.id.grid);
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

        // Fills the shared room and price lists and binds them to their spinners; the selection
        // listeners below read the same lists by position.
        setdata();

        // Cached types are shown as name when language is "en" and as name_ar otherwise, while
        // type_en and type_id keep the English name and id that the search uses.
        if (dataHelper.residential_property_type_array.size() > 0) {
            for (int i = 0; i < dataHelper.residential_property_type_array.size(); i++) {
                dataHelper.type_model model = dataHelper.residential_property_type_array.get(i);
                if (dataHelper.language.equalsIgnoreCase("en"))
                    type.add(model.name);
                else
                    type.add(model.name_ar);
                type_en.add(model.name_en);
                type_id.add(model.id);
            }
            spnr_property_type.setAdapter(getActivity(), type);
        } else {
            // With no cached types the spinner stays empty until the request finishes, and the
            // non-cancelable dialog blocks input meanwhile.
            pDialog.show();
            new call_api_SearchPropertyAPI().execute();
        }

        // onPostExecute refreshes this adapter after refilling dataHelper.amenities_array; the
        // click listener below assumes grid position i is entry i of that list.
        adapter = new Amenities_Adapter(getActivity());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),
                2);
        grid.setHasFixedSize(true);
        grid.setItemViewCacheSize(20);
        grid.setDrawingCacheEnabled(true);
        grid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        grid.setLayoutManager(mLayoutManager);
        grid.setAdapter(adapter);

        grid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap flips the tile's select flag. For example, an unselected amenity at
                // position 2 becomes selected and a second tap clears it again; the flags are only
                // read when search is pressed.
                if (!dataHelper.amenities_array.get(position).select)
                    dataHelper.amenities_array.get(position).select = true;
                else
                    dataHelper.amenities_array.get(position).select = false;

                adapter.notifyDataSetChanged();
            }
        }));

        spnr_property_type.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the id and English name found at the same position as the shown name, so
                // the chosen type does not depend on the display language.
                dataHelper.selected_venue_id = type_id.get(position);
                dataHelper.selected_venue_type = type_en.get(position);
                Log.d("DEBUGAPI", "selected_venue_id  >>> " + dataHelper.selected_venue_id);
                Log.d("DEBUGAPI", "selected_venue_type  >>> " + dataHelper.selected_venue_type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spnr_price_from.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the "none" entry and clears the filter. Any other entry has its
                // "KD" suffix removed and is trimmed, so "200 KD" is stored as "200".
                if (position == 0) {
                    dataHelper.selected_min_price = "";
                } else {
                    dataHelper.selected_min_price = dataHelper.price_from_array.get(position).replace("KD", "").trim();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                dataHelper.selected_min_price = "";
            }
        });

        spnr_price_to.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Same rule as the lower bound: "100000 KD" at position 5 is stored as "100000",
                // and position 0 gives an empty string.
                if (position == 0) {
                    dataHelper.selected_max_price = "";
                } else {
                    dataHelper.selected_max_price = dataHelper.price_to_array.get(position).replace("KD", "").trim();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                dataHelper.selected_max_price = "";
            }
        });

        spnr_number_room.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // number_room_array holds the "none" text at 0 and "1" to "10" after it, so
                // position 3 stores "3".
                if (position != 0) {
                    dataHelper.selected_number_room = dataHelper.number_room_array.get(position);
                } else {
                    dataHelper.selected_number_room = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                dataHelper.selected_number_room = "";
            }
        });

        spnr_number_bathroom.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position != 0) {
                    // Reads number_room_array, which setdata also binds to the bathroom spinner,
                    // so positions match the shown entries.
                    dataHelper.selected_number_bathroom = dataHelper.number_room_array.get(position);
                } else {
                    dataHelper.selected_number_bathroom = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                dataHelper.selected_number_bathroom = "";
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The amenity list is rebuilt from the current flags on each press, so an earlier
                // search leaves no stale entries.
                dataHelper.selected_amenities.clear();
                for (int i = 0; i < dataHelper.amenities_array.size(); i++) {
                    if (dataHelper.amenities_array.get(i).select) {
                        dataHelper.selected_amenities
                                .add(dataHelper.amenities_array.get(i).name);
                    }
                }
                // search_type is copied as the ad type; the other filters were already written by
                // the spinner listeners.
                dataHelper.selected_ad_type = dataHelper.search_type;
                dataHelper.selected_keyword = keyword.getText();
                startActivity(new Intent(getActivity(), SearchResult.class));
                // Finishing the host activity removes the form from the back stack, so leaving
                // SearchResult does not return to it.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Clears and refills the three shared lists on each call, so creating the view again does not
     * duplicate entries. Index 0 of each list is the localized "none" text, which the listeners
     * treat as no filter. Rooms then run "1" to "10", lower prices "0.0 KD" to "10000 KD", and
     * upper prices "200 KD" to "100000 KD". The bathroom spinner shares the room list.
     */
    private void setdata() {
        dataHelper.number_room_array.clear();
        dataHelper.price_from_array.clear();
        dataHelper.price_to_array.clear();

        dataHelper.number_room_array.add(getResources().getString(R.string.none));
        for (int i = 0; i < 10; i++) {
            dataHelper.number_room_array.add(String.valueOf(i + 1));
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

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Shows a modal dialog with the connection-error text and one button that dismisses it;
        // touching outside does not close it.
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main = alertDialog.findViewById(R.id.main);
        TextView txt = alertDialog.findViewById(R.id.txt);
        Button btn = alertDialog.findViewById(R.id.btn);

        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Clears the window background so that only the dialog_view layout is drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

    }

    /**
     * Fetches property types and amenities for the selected country. doInBackground only stores
     * the raw text in response_property; all parsing and view updates happen in onPostExecute on
     * the main thread.
     */
    class call_api_SearchPropertyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            HttpURLConnection urlConnection = null;
            try {
                // country_id comes from dataHelper.selected_country_id, so that value must be set
                // before this fragment's view is created.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String current;
                // Lines are joined without separators. This keeps the JSON valid, because line
                // breaks in JSON can only be whitespace between tokens.
                while ((current = reader.readLine()) != null) {
                    sb.append(current);
                }
                reader.close();
                isw.close();
                response_property = sb.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed before parsing, so the dialog closes on success and on every error path.
            pDialog.dismiss();

            if (response_property != null) {
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> " + response_property.trim());
                try {
                    JSONObject jObj = new JSONObject(response_property.trim());
                    // A missing or non-integer "status" throws and falls through to the error
                    // dialog. A status other than 1 leaves the lists as they were and shows the
                    // error dialog.
                    int status = jObj.getInt("status");

                    if (status == 1) {
                        try {
                            // Both arrays are read before anything is cleared. A response missing
                            // "data", "type" or "amenities" therefore throws here and leaves the
                            // previous lists intact.
                            JSONObject jobject = jObj.getJSONObject("data");

                            JSONArray type = jobject.getJSONArray("type");

                            JSONArray amenities = jobject.getJSONArray("amenities");

                            dataHelper.amenities_array.clear();
                            // The local JSONArray named type hides the field, hence the qualified
                            // name. A parse error after this point leaves the lists partly filled.
                            Residential_Property.this.type.clear();
                            Residential_Property.this.type_en.clear();
                            Residential_Property.this.type_id.clear();
                            dataHelper.property_type_array.clear();

                            // Every type is added to dataHelper.property_type_array with its
                            // category taken from "type"; its display name follows the current
                            // language.
                            for (int i = 0; i < type.length(); i++) {
                                dataHelper.type_model model = new dataHelper.type_model();
                                JSONObject jo = new JSONObject(type.getJSONObject(i)
                                        + "");
                                model.id = jo.getString("id");
                                model.name_en = jo.getString("title_en");
                                if (dataHelper.language.equals("en"))
                                    model.name = jo.getString("title_en");
                                else
                                    model.name = jo.getString("title_ar");
                                model.cat = jo.getString("type");
                                dataHelper.property_type_array.add(model);
                            }

                            // Only entries whose category is exactly "Residential" reach the
                            // spinner, and each one adds its name, English name and id to the
                            // three lists at the same position. For example, one Residential type
                            // and one Commercial type yield a one-entry spinner.
                            for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                                if (dataHelper.property_type_array.get(i).cat.equals("Residential")) {
                                    Residential_Property.this.type.add(dataHelper.property_type_array.get(i).name);
                                    Residential_Property.this.type_en.add(dataHelper.property_type_array.get(i).name_en);
                                    Residential_Property.this.type_id.add(dataHelper.property_type_array.get(i).id);
                                }
                            }

                            spnr_property_type.setAdapter(getActivity(), Residential_Property.this.type);

                            // Each amenity keeps both titles, plus the current language's title in
                            // name, which is the value the search button collects.
                            for (int i = 0; i < amenities.length(); i++) {
                                dataHelper.amenities_model model2 = new dataHelper.amenities_model();
                                JSONObject jo = new JSONObject(amenities.getJSONObject(i) + "");
                                model2.id = jo.getString("id");
                                model2.name_en = jo.getString("title_en");
                                model2.name_ar = jo.getString("title_ar");
                                if (dataHelper.language.equals("en"))
                                    model2.name = jo.getString("title_en");
                                else
                                    model2.name = jo.getString("title_ar");
                                dataHelper.amenities_array.add(model2);
                            }

                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            connection_error();
                        }
                    } else {
                        connection_error();
                    }
                } catch (Exception e) {
                    connection_error();
                }
            } else {
                connection_error();
            }
        }
    }
}
