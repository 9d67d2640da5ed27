/*
 * Builds a search form for industrial properties. It has spinners for property type, rooms,
 * bathrooms and a price range, a keyword box and a two-column grid of amenity toggles. The type
 * list comes from dataHelper.industrial_property_type_array when that list already holds entries;
 * otherwise an AsyncTask fetches the search options, keeps only the types whose category is
 * "Industrial" and also refills the shared amenities list. Each spinner listener writes its choice
 * straight into static dataHelper fields. The search button adds the selected amenities, the
 * keyword and the ad type, then starts SearchResult and finishes the host activity, while a failed
 * load shows a connection error dialog instead.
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

public class Industrial_Property extends Fragment {


    Button btnsearch;
    RecyclerView grid;
    SpinnerBox spnr_property_type, spnr_number_room, spnr_number_bathroom, spnr_price_from, spnr_price_to;
    EditBox keyword;
    Amenities_Adapter adapter;
    /**
     * These three lists are filled in step, so one spinner position indexes all of them: type
     * holds the shown names, type_en the English names and type_id the ids.
     */
    public ArrayList<String> type = new ArrayList<String>();
    public ArrayList<String> type_id = new ArrayList<String>();
    public ArrayList<String> type_en = new ArrayList<String>();
    /**
     * Holds the raw response body, written by the background task and read in onPostExecute; it
     * stays null if the request fails before any body is read.
     */
    private String response_property;
    private ProgressDialog pDialog;

    public Industrial_Property() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        View rootView = inflater.inflate(R.layout.fragment_industrial__property, container, false);
        spnr_property_type = rootView.findViewById(R.id.spinner1);
        spnr_number_room = rootView.findViewById(R.id.spinner2);
        spnr_number_bathroom = rootView.findViewById(R.id.spinner6);
        spnr_price_from = rootView.findViewById(R.id.spinner3);
        spnr_price_to = rootView.findViewById(R.id.spinner4);
        keyword = rootView.findViewById(R.id.title);
        btnsearch = rootView.findViewById(R.id.button);
        grid = rootView.findViewById(R.id.grid);

        // The dialog is shown only while the type list is being fetched, and it is dismissed on
        // success or by connection_error.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until the type list has loaded or the load fails.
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

        // This has to run after the views are bound, because it sets the adapters of the room,
        // bathroom and price spinners.
        setdata();

        // Cached types are used without a request. The shown name is name in English and name_ar
        // for any other language, and type_en and type_id are filled in the same pass so positions
        // stay aligned.
        if (dataHelper.industrial_property_type_array.size() > 0) {
            for (int i = 0; i < dataHelper.industrial_property_type_array.size(); i++) {
                dataHelper.type_model p = dataHelper.industrial_property_type_array.get(i);
                if (dataHelper.language.equalsIgnoreCase("en")) {
                    type.add(p.name);
                } else {
                    type.add(p.name_ar);
                }
                type_en.add(p.name_en);
                type_id.add(p.id);
            }
            spnr_property_type.setAdapter(getActivity(), type);
        } else {
            pDialog.show();
            // onPostExecute runs later on the main thread, after onCreateView has returned, so
            // adapter is already assigned by the time the task calls notifyDataSetChanged on it.
            new call_api_SearchPropertyAPI().execute();
        }


        adapter = new Amenities_Adapter(getActivity());
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);

        grid.setHasFixedSize(true);
        grid.setItemViewCacheSize(20);
        grid.setDrawingCacheEnabled(true);
        grid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        grid.setLayoutManager(manager);
        grid.setAdapter(adapter);
        grid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped position is used as an index into dataHelper.amenities_array, and its
                // select flag is flipped. The search button reads these flags later, and
                // notifyDataSetChanged redraws the grid so the change shows.
                if (dataHelper.amenities_array.get(position).select == false) {
                    dataHelper.amenities_array.get(position).select = true;
                } else {
                    dataHelper.amenities_array.get(position).select = false;
                }
                adapter.notifyDataSetChanged();
            }
        }));


        spnr_property_type.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id and English name at the same position in the parallel lists, so the
                // spinner's entries must come from type in the same order.
                dataHelper.selected_venue_id = type_id.get(position);
                dataHelper.selected_venue_type = type_en.get(position);

                Log.d("DEBUGAPI", "selected_venue_id  >>> " + dataHelper.selected_venue_id);
                Log.d("DEBUGAPI", "selected_venue_type  >>> " + dataHelper.selected_venue_type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnr_price_from.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "none" entry that setdata adds first, and it stores an empty
                // string. Any other position stores the entry's text, so position 2 stores "200
                // KD".
                if (position == 0) {
                    dataHelper.selected_min_price = "";
                } else {
                    dataHelper.selected_min_price = dataHelper.price_from_array.get(position);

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
                // Uses the same scheme as the lower bound: position 0 clears the value, and
                // position 1 stores "200 KD" from price_to_array.
                if (position == 0) {
                    dataHelper.selected_max_price = "";
                } else {
                    dataHelper.selected_max_price = dataHelper.price_to_array.get(position);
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
                // number_room_array holds "none" at position 0 and the strings "1" to "10" at
                // positions 1 to 10, so position 3 stores "3".
                if (position != 0) {
                    dataHelper.selected_number_room = dataHelper.number_room_array.get(position);
                } else {
                    dataHelper.selected_number_room = "";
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
                // Bathrooms are read from the same list as rooms, because setdata gives both
                // spinners number_room_array.
                if (position != 0) {
                    dataHelper.selected_number_bathroom = dataHelper.number_room_array.get(position);
                } else {
                    dataHelper.selected_number_bathroom = "";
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

                // The list is cleared first so repeated searches do not pile up amenities. The
                // stored names are in the display language, because name was chosen by language
                // when the amenities were parsed.
                dataHelper.selected_amenities.clear();
                for (int i = 0; i < dataHelper.amenities_array.size(); i++) {
                    if (dataHelper.amenities_array.get(i).select) {
                        dataHelper.selected_amenities.add(dataHelper.amenities_array.get(i).name);
                    }
                }


                dataHelper.selected_ad_type = dataHelper.search_type;
                dataHelper.selected_keyword = keyword.getText();
                startActivity(new Intent(getActivity(), SearchResult.class));
                // Finishing the host activity after starting the results screen keeps this form
                // from sitting behind the results on the back stack.
                getActivity().finish();
            }
        });


        return rootView;
    }

    /**
     * Rebuilds the shared room and price lists from scratch each time a view is created, putting
     * the localized "none" string first so that position 0 means no filter. number_room_array ends
     * with 11 entries and each price list with 6. Industrial_newAd_Details also rebuilds
     * number_room_array with other contents, so the listeners here read whichever list was built
     * last.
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
        spnr_number_bathroom.setAdapter(getContext(), dataHelper.number_room_array);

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
     * Loads the search options in two steps. doInBackground only fetches the body into
     * response_property, and onPostExecute parses it and updates the views on the main thread.
     */
    class call_api_SearchPropertyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // Sends a GET request whose query carries only the selected country id.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);

                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> "+dataHelper.base_url + dataHelper.api_version + "/get-search-property?country_id=" + dataHelper.selected_country_id);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                // Lines are joined with no separators, which does no harm to JSON because newlines
                // between tokens are only whitespace.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                StringBuilder buffer = new StringBuilder();
                reader = new BufferedReader(isw);
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                response_property = buffer.toString();


            } catch (MalformedURLException e) {
                // On failure the error is only printed. response_property keeps its earlier value,
                // which is null on a first load, and onPostExecute treats null as a connection
                // error.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader is closed and the connection released whether or not the read
                // succeeded.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            // Expects an object with status 1 and a data object holding type and amenities arrays.
            // Any other status, a missing key or malformed JSON ends in connection_error.
            if (response_property != null) {
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> " + response_property.trim());
                try {
                    JSONObject jo = new JSONObject(response_property.trim());
                    int status = jo.getInt("status");
                    if (status == 1) {


                        try {

                            JSONObject jo_object = jo.getJSONObject("data");

                            JSONArray type_array = jo_object.getJSONArray("type");

                            JSONArray amenities = jo_object.getJSONArray("amenities");

                            // Every list is cleared before parsing so that a reload replaces
                            // entries rather than appending them; a parse error partway through
                            // leaves the lists partly filled.
                            dataHelper.amenities_array.clear();
                            type.clear();
                            type_en.clear();
                            type_id.clear();
                            dataHelper.property_type_array.clear();

                            for (int i = 0; i < type_array.length(); i++) {
                                dataHelper.type_model p = new dataHelper.type_model();
                                // Each entry is copied through its string form. The keys id,
                                // title_en, type and the title in the current language are
                                // required, and a missing one throws JSONException.
                                JSONObject p_ob = new JSONObject(String.valueOf(type_array.getJSONObject(i)));
                                p.id = p_ob.getString("id");
                                p.name_en = p_ob.getString("title_en");
                                if(dataHelper.language.equals("en")){
                                    p.name = p_ob.getString("title_en");
                                }else{
                                    p.name = p_ob.getString("title_ar");
                                }

                                p.cat = p_ob.getString("type");
                                dataHelper.property_type_array.add(p);
                            }

                            // keep only the industrial property types for the spinner
                            for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                                // The category must equal "Industrial" exactly, case included, and
                                // each match fills all three parallel lists together.
                                if (dataHelper.property_type_array.get(i).cat.equals("Industrial")) {
                                    type.add(dataHelper.property_type_array.get(i).name);
                                    type_en.add(dataHelper.property_type_array.get(i).name_en);
                                    type_id.add(dataHelper.property_type_array.get(i).id);
                                }
                            }

                            spnr_property_type.setAdapter(getActivity(), type);





                            for (int i = 0; i < amenities.length(); i++) {
                                dataHelper.amenities_model p = new dataHelper.amenities_model();
                                // Each amenity keeps its id, both language titles and a display
                                // name chosen by dataHelper.language.
                                JSONObject p_ob = new JSONObject(String.valueOf(amenities.getJSONObject(i)));
                                p.id = p_ob.getString("id");
                                p.name_en = p_ob.getString("title_en");
                                p.name_ar = p_ob.getString("title_ar");
                                if(dataHelper.language.equals("en")){
                                    p.name = p_ob.getString("title_en");
                                }else{
                                    p.name = p_ob.getString("title_ar");
                                }
                                dataHelper.amenities_array.add(p);
                            }

                            // The grid is redrawn and the progress dialog closed only after both
                            // arrays have been parsed.
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            connection_error();
                        }

                    } else {
                        connection_error();
                    }
                } catch (Exception ex) {
                    // This catches bodies that are not JSON objects and a status that is missing
                    // or not an integer.
                    connection_error();
                }

            } else {
                connection_error();
            }

        }


    }

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Closes the progress dialog and shows a one-button dialog with the connection error text;
        // the button only dismisses it.
        pDialog.dismiss();
        final Dialog dialog_view = new Dialog(getActivity());
        dialog_view.setContentView(R.layout.dialog_view);
        LinearLayout main = dialog_view.findViewById(R.id.main);
        TextView txt = dialog_view.findViewById(R.id.txt);
        Button btn = dialog_view.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_view.dismiss();
            }
        });
        // Only a touch outside the dialog is blocked from closing it; the button still closes it.
        dialog_view.setCanceledOnTouchOutside(false);
        dialog_view.show();
        // The window is used after show, and its background is set to transparent so that only the
        // layout's own background shows.
        dialog_view.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
