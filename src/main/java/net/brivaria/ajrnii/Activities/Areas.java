/*
 * Lets the user pick one row, an area or a header row, from a list built from
 * dataHelper.area_Array in the current language, filter it by typed text, and keep the choice both
 * in static dataHelper fields and in the "Ajrnii" preferences. onResume fills showarea_Array with
 * the full list and searcharea_Array with the shown list; the text watcher refills
 * searcharea_Array from showarea_Array; the adapter draws searcharea_Array. Taps on a row's text
 * or checkbox write the selected area and city ids and names, and the close image sets
 * dataHelper.update_advertise_listing and leaves the screen.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.AreasJSONSerializer;
import net.brivaria.ajrnii.SubClass.CitiesJSONSerializer;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Areas extends AppCompatActivity {


    private EditText edtsearch;
    private ImageView imgsearch, imgclose;

    private ListView list;
    private Adapter adapt;
    private JSONObject output;
    private dataHelper.show_area_model c1;
    private String selected_ad_type_for;

    private AreasJSONSerializer areasSerializer;
    private boolean from_search, from_companies_listing;
    private CitiesJSONSerializer citiesSerializer;
    private SharedPreferences preferences;
    private int selectedarea = -1;
    private SharedPreferences.Editor write;


    private String Response = "";

    /**
     * Runs before onCreate, so dataHelper.language already holds the stored LANG value, or its
     * previous value when none is stored, by the time onCreate passes it to setLocale; the base
     * context is wrapped through change_Language.changeLanguage for that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {


        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);

        ContextWrapper w = change_Language.changeLanguage(newBase, dataHelper.language);

        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(w);


    }

    /**
     * Applies the font and Locale for lang and sets right-to-left direction for "ar" from API 17;
     * dataHelper.language is refreshed from LANG, not from lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Areas.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);//Set Selected Locale
        Locale.setDefault(myLocale);//set new locale as default
        Configuration config = new Configuration();
        config.locale = myLocale;//Update the config
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());//Update the screen with new locale

        Configuration conf = getResources().getConfiguration();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLayoutDirection(myLocale);
        }


        //noinspection deprecation
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

    }


    /**
     * Both the one-character branch and the final expression lowercase every character, so the
     * result is the whole input lowercased, e.g. "Salmiya" gives "salmiya"; a null input throws
     * NullPointerException at length().
     */
    String properCase(String inputVal) {
        // Empty strings should be returned as-is.
        if (inputVal.length() == 0) return "";

        // Strings with only one character lowercased.
        if (inputVal.length() == 1) return inputVal.toLowerCase();

        // Otherwise lowercase the first letter and the rest.
        return inputVal.substring(0, 1).toLowerCase()
                + inputVal.substring(1).toLowerCase();
    }

    private void define_view() {

        edtsearch = findViewById(R.id.editTextarea);
        imgsearch = findViewById(R.id.imageView9area);
        list = findViewById(R.id.listsearch);
        imgclose = findViewById(R.id.imagemap);
    }

    @Override
    protected void onResume() {
        super.onResume();


        new getdata(this);

        // Both lists are cleared first, so repeated calls, including the direct call from the text
        // watcher, do not duplicate rows.
        dataHelper.showarea_Array.clear();
        dataHelper.searcharea_Array.clear();

        for (int i = 0; i < dataHelper.area_Array.size(); i++) {
            if (dataHelper.language.equals("en")) {
                // The same model object goes into both lists, so an edit to a shown row also
                // changes the full list; the name is name_en for "en" and name_ar for every other
                // language.
                c1 = new dataHelper.show_area_model();
                c1.id = dataHelper.area_Array.get(i).id;
                c1.city_id = dataHelper.area_Array.get(i).city_id;
                c1.type = dataHelper.area_Array.get(i).type;
                c1.name = dataHelper.area_Array.get(i).name_en;
                dataHelper.showarea_Array.add(c1);
                dataHelper.searcharea_Array.add(c1);

            } else {

                c1 = new dataHelper.show_area_model();
                c1.id = dataHelper.area_Array.get(i).id;
                c1.city_id = dataHelper.area_Array.get(i).city_id;
                c1.type = dataHelper.area_Array.get(i).type;
                c1.name = dataHelper.area_Array.get(i).name_ar;
                dataHelper.showarea_Array.add(c1);
                dataHelper.searcharea_Array.add(c1);
            }


        }

        // adapt is created in onCreate, which always runs before onResume, so it is set here.
        adapt.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        // transparent status bar with the layout drawn behind it
        View decor = getWindow().getDecorView();
        // A transparent status bar plus the fullscreen and stable layout flags let the content
        // draw behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setLocale(dataHelper.language);

        setContentView(R.layout.activity_areas);

        areasSerializer = new AreasJSONSerializer("areas.json", this);
        citiesSerializer = new CitiesJSONSerializer("cities.json", this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Same "Ajrnii" preferences file that About_us reads; every write below is saved with
        // commit(), which writes synchronously.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        define_view();

        // The adapter holds the searcharea_Array object itself, so every filter must clear and
        // refill that same list and then notify; putting a new list into the field would leave the
        // adapter on the old one.
        adapt = new Adapter(this, android.R.layout.simple_list_item_1, dataHelper.searcharea_Array);
        list.setAdapter(adapt);

        output = new JSONObject();
        try {
            output.put("api_token", dataHelper.user_id);
            output.put("device_token", dataHelper.user_device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // A non-empty query filters showarea_Array; an empty query rebuilds the full list.
                if (!edtsearch.getText().toString().equals("") && edtsearch.getText().toString() != null) {

                    dataHelper.searcharea_Array.clear();

                    for (int i = 0; i < dataHelper.showarea_Array.size(); i++) {

                        // && binds tighter than ||. A row matches if its lowercased name contains
                        // the lowercased query, or if its raw name contains the query and its type
                        // is 1. For example, both "sal" and "Sal" match "Salmiya" through the
                        // first test.
                        if (properCase(dataHelper.showarea_Array.get(i).name).contains(edtsearch.getText().toString().toLowerCase())

                                || dataHelper.showarea_Array.get(i).name.contains(edtsearch.getText().toString()) && dataHelper.showarea_Array.get(i).type== 1) {

                            // Matches are copied into new model objects, unlike onResume, which
                            // shares one object between both lists.
                            c1 = new dataHelper.show_area_model();

                            c1.type = dataHelper.showarea_Array.get(i).type;


                                c1.name = dataHelper.showarea_Array.get(i).name;
                                c1.id = dataHelper.showarea_Array.get(i).id;
                                c1.city_id = dataHelper.showarea_Array.get(i).city_id;


                            dataHelper.searcharea_Array.add(c1);

                        }
                    }
                    adapt.notifyDataSetChanged();
                } else {
                    // Calling onResume directly rebuilds both lists from area_Array; it also runs
                    // super.onResume and creates getdata again.
                    onResume();
                    adapt.notifyDataSetChanged();
                }
            }
        });

        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both ids at -1 mean no selection, so an "All" label, or its Arabic form, is
                // stored with an empty city name; otherwise the stored selection is kept as it is.
                if (dataHelper.selected_city_id ==-1 &&dataHelper.selected_area_id==-1){

                    dataHelper.selected_city_name = "";
                    if (dataHelper.language.equalsIgnoreCase("en")) {
                        dataHelper.selected_area_name = "All";
                    } else {

                        dataHelper.selected_area_name = "الكل";

                    }
                    write.putString("selected_city_name", dataHelper.selected_city_name);
                    write.putString("selected_area_name", dataHelper.selected_area_name);
                    write.commit();
                }
                // Set on every close, with or without a selection, before leaving through normal
                // back handling.
                dataHelper.update_advertise_listing = true;
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Raw ArrayAdapter over searcharea_Array; getView reads dataHelper.searcharea_Array directly,
     * which is the list passed in, so position indexes it.
     */
    class Adapter extends ArrayAdapter {
        public Adapter(@NonNull Context context, int resource, @NonNull ArrayList<dataHelper.show_area_model> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v;

            // Type 1 rows use row_area and every other type uses row_area_title; both layouts must
            // contain textarea and checkBoxarea, since both are looked up below.
            if (dataHelper.searcharea_Array.get(position).type== 1) {


                LayoutInflater inflater = (LayoutInflater) Areas.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_area, null);
            } else {

                LayoutInflater inflater = (LayoutInflater) Areas.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_area_title, null);
            }

            TextView txt = v.findViewById(R.id.textarea);
            final CheckBox check = v.findViewById(R.id.checkBoxarea);


            txt.setText(dataHelper.searcharea_Array.get(position).name);

            // A row is checked only when both its area id and its city id match the selection;
            // this runs before the checkbox listener is attached below, so binding a row does not
            // fire it.
            if (dataHelper.selected_area_id== dataHelper.searcharea_Array.get(position).id && dataHelper.selected_city_id== dataHelper.searcharea_Array.get(position).city_id)
                check.setChecked(true);
            else
                check.setChecked(false);


            // Each setChecked call that changes the box fires the checkbox listener first, which
            // stores and commits the row before the lines that follow it here.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("DEBUGAPI", "txt.setOnClickListener  >>> ");

                    if (check.isChecked()) {

                        // Trace for an already checked row: unchecking fires the listener with
                        // false, which sets the area id to 0 and then checks the box again,
                        // storing this row; this branch then sets the area and city ids to 0.
                        check.setChecked(false);

                        dataHelper.selected_area_name = "";
                        dataHelper.selected_area_id = 0;
                        dataHelper.selected_city_id= 0;
                        selectedarea = 0;

                    } else {
                        check.setChecked(true);

                        dataHelper.selected_area_id= dataHelper.searcharea_Array.get(position).id;
                        dataHelper.selected_city_id= dataHelper.searcharea_Array.get(position).city_id;
                        dataHelper.selected_area_name = dataHelper.searcharea_Array.get(position).name;
                        write.putInt("selected_area_id", dataHelper.selected_area_id);
                        write.putInt("selected_city_id", dataHelper.selected_city_id);
                        // The city name held is written back; the checkbox listener, fired by
                        // setChecked above, sets it from a city header row.
                        write.putString("selected_city_name", dataHelper.selected_city_name);


                        if (dataHelper.language.equals("en")) {
                            write.putString("selected_area_name", dataHelper.searcharea_Array.get(position).name);
                        } else if (dataHelper.language.equals("ar")) {

                            write.putString("selected_area_name", dataHelper.searcharea_Array.get(position).name);

                        }

                        write.commit();

                        selectedarea = position;
                    }


                    // After the unchecking trace above, the box is already checked, so
                    // setChecked(true) fires nothing, and the row ends selected in memory without
                    // a new preferences write.
                    if (dataHelper.selected_area_id== 0) {

                        check.setChecked(true);

                        dataHelper.selected_area_id= dataHelper.searcharea_Array.get(position).id;
                        dataHelper.selected_city_id= dataHelper.searcharea_Array.get(position).city_id;
                        dataHelper.selected_area_name = dataHelper.searcharea_Array.get(position).name;
                    }

                    adapt.notifyDataSetChanged();
                }
            });


            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        dataHelper.selected_area_name = dataHelper.searcharea_Array.get(position).name;
                        dataHelper.selected_city_id = dataHelper.searcharea_Array.get(position).city_id;
                        dataHelper.selected_area_id= dataHelper.searcharea_Array.get(position).id;

                        write.putInt("selected_area_id", dataHelper.selected_area_id);
                        write.putInt("selected_city_id", dataHelper.selected_city_id);
                        // Only type 0 rows set the city name; for other rows the city name already
                        // held is written back unchanged.
                        if (dataHelper.searcharea_Array.get(position).type == 0)
                            dataHelper.selected_city_name = dataHelper.searcharea_Array.get(position).name;
                        write.putString("selected_city_name", dataHelper.selected_city_name);


                        if (dataHelper.language.equals("en")) {
                            write.putString("selected_area_name", dataHelper.searcharea_Array.get(position).name);
                        } else if (dataHelper.language.equals("ar")) {

                            write.putString("selected_area_name", dataHelper.searcharea_Array.get(position).name);

                        }

                        write.commit();

                        selectedarea = position;
                    } else {
                        dataHelper.selected_area_name = "";
                        dataHelper.selected_area_id = 0;
                        selectedarea = 0;
                    }


                    if (dataHelper.selected_area_id== 0) {

                        // Re-enters this listener with isChecked true, which stores and commits
                        // this row before the three assignments below run.
                        check.setChecked(true);

                        dataHelper.selected_area_id= dataHelper.searcharea_Array.get(position).id;
                        dataHelper.selected_city_id= dataHelper.searcharea_Array.get(position).city_id;
                        dataHelper.selected_area_name = dataHelper.searcharea_Array.get(position).name;
                    }

                    // Redraws every row, so a previously checked row, whose ids no longer match
                    // the selection, is shown unchecked.
                    adapt.notifyDataSetChanged();
                }
            });


            return v;
        }


    }

    public void connection_error() {

        // Shows the connection error message through alert.show2.
        alert.show2(this, R.string.connectionError);
    }
}
