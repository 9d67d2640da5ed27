/*
 * Builds the commercial-property search screen. Spinners for type, rooms, bathrooms and price
 * bounds, a keyword box and a two-column amenity grid write their choices into static fields of
 * dataHelper, and the search button then opens SearchResult. Property types come from
 * dataHelper.commercial_property_type_array when it already holds entries. Otherwise a progress
 * dialog is shown and call_api_SearchPropertyAPI fetches types and amenities, keeping only types
 * marked "Commercial". Each spinner listener turns a position into a value through the same list
 * given to that spinner's adapter, so a list and its adapter must stay in step.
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
import android.view.inputmethod.EditorInfo;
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

public class Commercial_Property extends Fragment {
    /**
     * Display names of the listed property types; index i here, in type_id and in type_en
     * describes the same type, and that index is the property-type spinner position.
     */
    public ArrayList<String> type = new ArrayList<>();
    public ArrayList<String> type_id = new ArrayList<>();
    /**
     * English titles, stored as the selected venue type whatever the display language.
     */
    public ArrayList<String> type_en = new ArrayList<>();
    SpinnerBox spnr_property_type,spnr_number_room,spnr_price_from,spnr_price_to,spnr_number_bathroom;
    EditBox keyword;
    Button btnsearch;
    /**
     * Raw JSON body written by the background request and read in onPostExecute; on a first
     * request that fails before a body is read it stays null, which onPostExecute reports as a
     * connection error.
     */
    private String response_property;
    RecyclerView grid;
    Amenities_Adapter adapter;
    /**
     * Non-cancelable loading dialog, shown only while the type list is being fetched.
     */
    private ProgressDialog pDialog;


    public Commercial_Property() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("DEBUGAPI", "Current File  >>> "+ this.getClass().getSimpleName());

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_commercial__property, container, false);
        spnr_property_type=rootView.findViewById(R.id.spinner1);
        spnr_number_room=rootView.findViewById(R.id.spinner2);
        spnr_number_bathroom=rootView.findViewById(R.id.spinner6);
        spnr_price_from=rootView.findViewById(R.id.spinner3);
        spnr_price_to=rootView.findViewById(R.id.spinner4);

        keyword=rootView.findViewById(R.id.title);
        btnsearch=rootView.findViewById(R.id.button);
        grid= rootView.findViewById(R.id.grid);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        spnr_property_type.setTitle(R.string.property_type);
        spnr_number_room.setTitle(R.string.rooms);
        spnr_number_bathroom.setTitle(R.string.bathroom);
        spnr_price_from.setTitle(R.string.price_from);
        spnr_price_to.setTitle(R.string.price_to);
        keyword.setTitle(R.string.keyword);

        keyword.setime(EditorInfo.IME_ACTION_GO);
        keyword.setType("stext");
        keyword.hidestar();
        spnr_property_type.hidestar();
        spnr_number_room.hidestar();
        spnr_number_bathroom.hidestar();
        spnr_price_from.hidestar();
        spnr_price_to.hidestar();



        // Must run before any listener below reads dataHelper's room and price lists, because it
        // clears and refills them.
        setdata();


        // A non-empty cached list is used directly and no request is made; the label shown is name
        // for English and name_ar for any other language, while type_en and type_id always take
        // name_en and id.
        if(dataHelper.commercial_property_type_array.size()>0){
            for(int i=0;i<dataHelper.commercial_property_type_array.size();i++) {
                dataHelper.type_model model = dataHelper.commercial_property_type_array.get(i);
                if(dataHelper.language.equalsIgnoreCase("en")){
                    type.add(model.name);
                }else{
                    type.add(model.name_ar);
                }
                type_en.add(model.name_en);
                type_id.add(model.id);
            }

            spnr_property_type.setAdapter(getActivity(), type);

        }else{
            // The dialog is not cancelable. onPostExecute dismisses it.
            pDialog.show();
            // Runs once per created view; on this path the property-type spinner has no adapter
            // until the response has been parsed.
            new call_api_SearchPropertyAPI().execute();
        }


        adapter = new Amenities_Adapter(getActivity());
        // Two columns, one amenity per cell; a cell's position is used by the click handler below
        // as the index into dataHelper.amenities_array.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2) ;
        grid.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready so scrolling back to them does not rebind
        // them.
        grid.setItemViewCacheSize(20);
        grid.setDrawingCacheEnabled(true);
        grid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        grid.setLayoutManager(manager);
        grid.setAdapter(adapter);

        grid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Tapping flips the amenity's select flag, and the whole grid is then redrawn so
                // the new state shows; the flags live in dataHelper and are read back when the
                // search button is pressed.
                if(!dataHelper.amenities_array.get(position).select){
                    dataHelper.amenities_array.get(position).select=true;
                }else{
                    dataHelper.amenities_array.get(position).select=false;
                }
                adapter.notifyDataSetChanged();
            }
        }));


        spnr_property_type.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The spinner shows type, so its position indexes the parallel type_id and type_en
                // lists; Spinner also reports its initial item here once an adapter is set, so the
                // first type counts as chosen without a tap.
                dataHelper.selected_venue_id=type_id.get(position);
                dataHelper.selected_venue_type=type_en.get(position);
                Log.d("DEBUGAPI", "selected_venue_id  >>> "+dataHelper.selected_venue_id);
                Log.d("DEBUGAPI", "selected_venue_type  >>> "+dataHelper.selected_venue_type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spnr_price_from.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the none entry and clears the bound; any other position stores the
                // label itself, unit included, e.g. position 2 stores "200 KD".
                if(position==0){
                    dataHelper.selected_min_price="";
                }else {
                    dataHelper.selected_min_price = dataHelper.price_from_array.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                dataHelper.selected_min_price="";
            }
        });

        spnr_price_to.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same rule as the lower bound: position 0 clears it, and position 5 stores
                // "100000 KD".
                if(position==0){
                    dataHelper.selected_max_price="";
                }else {
                    dataHelper.selected_max_price = dataHelper.price_to_array.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                dataHelper.selected_max_price="";
            }
        });

        spnr_number_room.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 (none) clears the filter; otherwise the string at that index is
                // stored, and setdata fills the list so that position 3 gives "3". The list is
                // shared through dataHelper and is also rebuilt by the ad-detail fragment, so the
                // value comes from whatever the list holds at the moment of selection.
                if(position!=0){
                    dataHelper.selected_number_room=dataHelper.number_room_array.get(position);
                }else {
                    dataHelper.selected_number_room="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                dataHelper.selected_number_room="";
            }
        });

        spnr_number_bathroom.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(position!=0){
                    // Reads number_room_array, the same list setdata gives this spinner's adapter,
                    // so rooms and bathrooms use one scale.
                    dataHelper.selected_number_bathroom=dataHelper.number_room_array.get(position);
                }else {
                    dataHelper.selected_number_bathroom="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                dataHelper.selected_number_bathroom="";
            }
        });

        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so names from an earlier search are not carried over; only flagged
                // amenities are added, by their display name in the current language.
                dataHelper.selected_amenities.clear();
                for(int i=0;i<dataHelper.amenities_array.size();i++){
                    if(dataHelper.amenities_array.get(i).select){
                        dataHelper.selected_amenities.add(dataHelper.amenities_array.get(i).name);
                    }
                }
                // The ad type is copied from dataHelper.search_type, which this fragment does not
                // set.
                dataHelper.selected_ad_type=dataHelper.search_type;
                dataHelper.selected_keyword=keyword.getText();
                startActivity(new Intent(getActivity(), SearchResult.class));
                // Finishing the host activity means Back from the results does not return to this
                // form.
                getActivity().finish();

            }
        });

        return rootView;
    }


    /**
     * Rebuilds the shared room and price lists and binds them to their spinners. Each list is
     * cleared first, so creating the view again does not duplicate entries. Index 0 of each list
     * holds the none label, which the listeners treat as no filter; the room list gets 11 entries,
     * with "1" to "10" after that label.
     */
    private void setdata(){
        dataHelper.number_room_array.clear();
        dataHelper.price_from_array.clear();
        dataHelper.price_to_array.clear();


        dataHelper.number_room_array.add(getResources().getString(R.string.none));
        for(int i=0;i<10;i++){
            dataHelper.number_room_array.add(String.valueOf(i+1));
        }


        // The lower and upper price labels are offset by one step: position 1 reads "0.0 KD" here
        // but "200 KD" in the upper list.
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
        // Bathrooms reuse the room list, so both spinners show the same eleven entries.
        spnr_number_bathroom.setAdapter(getContext(), dataHelper.number_room_array);
        spnr_price_from.setAdapter(getContext(), dataHelper.price_from_array);
        spnr_price_to.setAdapter(getContext(), dataHelper.price_to_array);

    }


    /**
     * Shows a modal error dialog whose one button only closes it; every failure of the type
     * request is reported through here.
     */
    private void connection_error(){
        // A request that fails after the user has left has no window to show the dialog in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main_box = alertDialog.findViewById(R.id.main);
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

        // Touches outside the dialog do not close it, which leaves the button as the way out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The dialog window exists once show() has run; a transparent background leaves only the
        // inflated layout drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Fetches property types and amenities for dataHelper.selected_country_id off the main thread,
     * then parses them on the main thread. The body is handed over through response_property
     * rather than through the return value, which doInBackground leaves null.
     */
    class call_api_SearchPropertyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] subUrl) {
            URL url = null;
            HttpURLConnection httpcon = null;

            try {
                // Plain GET request built from base_url, api_version and the selected country id.
                url = new URL(dataHelper.base_url + dataHelper.api_version +"/get-search-property?country_id="+dataHelper.selected_country_id);
                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> "+dataHelper.base_url + dataHelper.api_version +"/get-search-property?country_id="+dataHelper.selected_country_id);
                httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStream in = httpcon.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader responseBuffer = new BufferedReader(isw);
                StringBuilder result = new StringBuilder();
                String line = null;
                // Lines are appended without separators, so the body arrives as one line; JSON
                // parsing does not depend on the newlines.
                while ((line = responseBuffer.readLine()) != null) {
                    result.append(line);
                }
                responseBuffer.close();
                isw.close();

                response_property = result.toString();


            } catch (MalformedURLException e) {
                // Failures are only logged here; response_property is left as it was, and
                // onPostExecute decides what the user sees.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is null when the URL or the connection could not be created;
                // otherwise it is closed on success and failure alike.
                if (httpcon != null) {
                    httpcon.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dismissed before any parsing so that every path below, errors included, releases the
            // non-cancelable dialog.
            pDialog.dismiss();

            if (response_property!=null) {

                Log.d("DEBUGAPI", "SearchPropertyAPI  >>> "+response_property.trim());

                try {

                    JSONObject jObjt = new JSONObject(response_property.trim());
                    // Status 1 means success; any other value, a missing key or malformed JSON
                    // ends in the connection-error dialog.
                    int status = jObjt.getInt("status");

                    if (status == 1) {
                        try {
                            JSONObject jObjt2 = jObjt.getJSONObject("data");
                            JSONArray array = jObjt2.getJSONArray("type");
                            JSONArray array2 = jObjt2.getJSONArray("amenities");
                            // The four lists are cleared together, so the spinner lists and the
                            // shared type and amenity lists are rebuilt from this response alone
                            // and never appended to.
                            dataHelper.amenities_array.clear();
                            type.clear();
                            type_en.clear();
                            type_id.clear();
                            dataHelper.property_type_array.clear();
                            for (int i = 0; i < array.length(); i++) {
                                dataHelper.type_model model=new dataHelper.type_model();
                                JSONObject jObjt3 = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                model.id=jObjt3.getString("id");
                                model.name_en=jObjt3.getString("title_en");
                                // Only the exact code "en" picks the English title; any other
                                // language code takes title_ar.
                                if(dataHelper.language.equals("en")){
                                    model.name=jObjt3.getString("title_en");
                                }else{
                                    model.name=jObjt3.getString("title_ar");
                                }

                                model.cat=jObjt3.getString("type");
                                dataHelper.property_type_array.add(model);
                            }

                            // Keeps only types whose type field equals "Commercial"
                            // (case-sensitive), adding the name, English name and id at the same
                            // index in the three parallel lists.
                            for(int i=0; i<dataHelper.property_type_array.size();i++){
                                if(dataHelper.property_type_array.get(i).cat.equals("Commercial")){
                                    type.add(dataHelper.property_type_array.get(i).name);
                                    type_en.add(dataHelper.property_type_array.get(i).name_en);
                                    type_id.add(dataHelper.property_type_array.get(i).id);
                                }

                            }

                            // On this path, this is the first time the property-type spinner gets
                            // entries.
                            spnr_property_type.setAdapter(getActivity(), type);


                            for (int i = 0; i < array2.length(); i++) {
                                dataHelper.amenities_model mode=new dataHelper.amenities_model();
                                JSONObject jObjt3 = new JSONObject(String.valueOf(array2.getJSONObject(i)));
                                mode.id=jObjt3.getString("id");
                                mode.name_en=jObjt3.getString("title_en");
                                mode.name_ar=jObjt3.getString("title_ar");

                                if(dataHelper.language.equals("en")){
                                    mode.name=jObjt3.getString("title_en");
                                }else{
                                    mode.name=jObjt3.getString("title_ar");
                                }
                                dataHelper.amenities_array.add(mode);
                            }

                            // Redraws the amenity grid from the refilled dataHelper list.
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


            }else{
                connection_error();
            }

        }
    }
}
