/*
 * Lets the user pick one area for a new or edited ad from a searchable list, and stores the pick
 * in dataHelper's static fields instead of returning a result. attachBaseContext and setLocale
 * apply the saved language before the layout is built. onResume then rebuilds
 * dataHelper.showarea_Array and dataHelper.searcharea_Array from dataHelper.area_Array, using the
 * English or Arabic name. The adapter always draws from searcharea_Array, which the search watcher
 * refills as a filtered copy of showarea_Array. Ticking a row writes its id, city id and name to
 * the newAd_ fields, and in edit mode also to the ad at dataHelper.edit_position.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Areas_new_Ad_backup extends AppCompatActivity {
    private ListView list;
    private ImageView imgclose,imgsearch;
    private EditText edtsearch;
    /**
     * Scratch model shared by onResume and the search watcher; each row gets a fresh instance, so
     * this field only holds the last one built.
     */
    private dataHelper.show_area_model c1 ;
    private SharedPreferences preferences;
    /**
     * Created in onCreate over dataHelper.searcharea_Array; onResume and the watcher call
     * notifyDataSetChanged on it, which works because onCreate always runs before onResume.
     */
    private Adapter adapt;
    private SharedPreferences.Editor write;
    /**
     * -1 until a row is ticked, then that row's position in the visible list, and 0 after a row is
     * unticked.
     */
    private int selectedarea = -1;
    private String Response = "";
    /**
     * Filled in onCreate with the user id and device token under "api_token" and "device_token".
     */
    private JSONObject output = null;
    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the stored "LANG" value, falling back to the current
        // dataHelper.language, is loaded here and the base context is wrapped for that language
        // before any resource is resolved.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG",dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * The Locale is built from the lang argument, and dataHelper.language is reloaded from "LANG"
     * with lang as the default. From API 17 on, the layout direction
     * follows the locale, so a right-to-left language mirrors the layout.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        dataHelper.language  = preferences.getString("LANG",lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration carrying only the new locale is applied first; the resources' own
        // configuration is then read back so its layout direction can be set and applied in a
        // second update.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);}
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Returns the input fully lowercased, so "SALMIYA" becomes "salmiya"; an empty string gives ""
     * and a single character is simply lowercased. The search watcher compares this result with
     * the lowercased query.
     */
    String properCase(String inputVal) {
        if(inputVal.length()==0)
            return "";
        if(inputVal.length()==1)
            return inputVal.toLowerCase();
        return
                inputVal.substring(0,1).toLowerCase()+inputVal.substring(1).toLowerCase();
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated activity_areas
     * layout.
     */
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
        // Both lists are cleared first so that repeated onResume calls do not add duplicate rows.
        // Both lists get the same model objects.
        dataHelper.showarea_Array.clear();
        dataHelper.searcharea_Array.clear();

        // The loop starts at index 1, so the first entry of area_Array never reaches either list.
        // Only "en" and "ar" add rows, and for any other language both lists stay empty. For
        // example, with three areas and language "ar", entries 1 and 2 are copied with name_ar as
        // their name.
        for (int c = 1; c <  dataHelper.area_Array.size(); c++) {
            if (dataHelper.language.equals("en")){
                c1 = new dataHelper.show_area_model();
                c1.id = dataHelper.area_Array.get(c).id;
                c1.city_id = dataHelper.area_Array.get(c).city_id;
                c1.type = dataHelper.area_Array.get(c).type;
                c1.name = dataHelper.area_Array.get(c).name_en;
                dataHelper.showarea_Array.add(c1);
                dataHelper.searcharea_Array.add(c1);
            } else if (dataHelper.language.equals("ar")){
                c1 = new dataHelper.show_area_model();
                c1.id = dataHelper.area_Array.get(c).id;
                c1.city_id = dataHelper.area_Array.get(c).city_id;
                c1.type = dataHelper.area_Array.get(c).type;
                c1.name = dataHelper.area_Array.get(c).name_ar;
                dataHelper.showarea_Array.add(c1);
                dataHelper.searcharea_Array.add(c1);
            }
        }
        // Redraws from the refreshed searcharea_Array; text already in the search box is not
        // applied again until it changes.
        adapt.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        // Makes the status bar transparent and lets the layout extend under it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Called before setContentView so that the layout inflates with the chosen locale's
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_areas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE)
                .edit();
        define_view();
        // The adapter holds the same list object as dataHelper.searcharea_Array, so the screen
        // changes only when that list is cleared and refilled in place, as onResume and the
        // watcher do; assigning a new list to the field would not reach the adapter.
        adapt = new Adapter(this, android.R.layout.simple_list_item_1,
                dataHelper.searcharea_Array);
        list.setAdapter(adapt);

        // Built once per creation; a JSONException from put is only logged.
        output = new JSONObject();
        try {
            output.put("api_token", dataHelper.user_id);
            output.put("device_token", dataHelper.user_device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        edtsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,  int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list from showarea_Array.
                if(edtsearch.getText().toString().equals("") || edtsearch.getText().toString() == null){
                    dataHelper.searcharea_Array.clear();
                    dataHelper.searcharea_Array.addAll(dataHelper.showarea_Array);
                    adapt.notifyDataSetChanged();
                }
                else {
                    // The results are rebuilt from showarea_Array on every edit, so deleting
                    // characters widens the match again instead of narrowing the previous result.
                    dataHelper.searcharea_Array.clear();
                    // Every entry of showarea_Array is checked. Each match is added as a
                    // new copy of the model.
                    for (int c = 0; c <  dataHelper.showarea_Array.size(); c++) {
                        // Only type 1 rows are kept, matched on the lowercased name against the
                        // lowercased query or on the raw name. For example, "sal" and "Sal" both
                        // find "Salmiya".
                        if ((properCase(dataHelper.showarea_Array.get(c).name).contains(edtsearch.getText().toString().toLowerCase()) || dataHelper.showarea_Array.get(c).name.contains(edtsearch.getText().toString())) && dataHelper.showarea_Array.get(c).type == 1) {
                            c1 = new dataHelper.show_area_model();
                            c1.type = dataHelper.showarea_Array.get(c).type;
                            c1.name = dataHelper.showarea_Array.get(c).name;
                            c1.id =  dataHelper.showarea_Array.get(c).id;
                            c1.city_id = dataHelper.showarea_Array.get(c).city_id;
                            dataHelper.searcharea_Array.add(c1);
                        }
                    }

                    adapt.notifyDataSetChanged();
                }
            }
        });

        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The close image leaves the screen the same way as the back key.
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Draws dataHelper.searcharea_Array by position; the constructor receives that same list, so
     * each position in getView indexes the list the adapter counts.
     */
    class Adapter extends ArrayAdapter
    {
        public Adapter(Context context, int textViewResourceId, ArrayList<dataHelper.show_area_model> toclassObjects)
        {
            super(context, textViewResourceId, toclassObjects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call and convertView is never reused, so the
            // listeners set below always belong to the row at position.
            View v = null;
            // Type 1 rows are selectable areas with a checkbox; any other type uses a title
            // layout.
            if (dataHelper.searcharea_Array.get(position).type == 1) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_area, null);

                final TextView txt = v.findViewById(R.id.textarea);
                final CheckBox check = v.findViewById(R.id.checkBoxarea);

                    txt.setText(dataHelper.searcharea_Array.get(position).name);

                    // Only the row whose id equals dataHelper.newAd_area_id is drawn ticked: with
                    // newAd_area_id 7, the row with id 7 shows ticked and every other row shows
                    // unticked. This setChecked runs before the change listener is attached, so
                    // drawing a row never writes the selection.
                    if (dataHelper.newAd_area_id == dataHelper.searcharea_Array.get(position).id) {
                        check.setChecked(true);
                    } else {
                        check.setChecked(false);
                    }

                txt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (dataHelper.searcharea_Array.get(position).type == 1) {

                            // Tapping the name toggles the box. Because the change listener below
                            // is already attached, each setChecked here also fires it, which
                            // repeats the same writes and, in edit mode, also stores area_id and
                            // city_id.
                            if (check.isChecked()) {
                                check.setChecked(false);
                                dataHelper.newAd_area_name = "";
                                dataHelper.newAd_area_id = 0;
                                dataHelper.newAd_city_id = 0;
                                selectedarea = 0;
                            } else {
                                check.setChecked(true);
                                dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                                dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;
                                dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                                if (dataHelper.from_edit){
                                    dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;
                                }
                                selectedarea = position;

                            }
                            // When dataHelper.selected_area_id is 0, the tapped row is ticked and
                            // stored even if the toggle above has just cleared it, so in that
                            // state a tap always leaves this row selected.
                            if (dataHelper.selected_area_id == 0){
                                check.setChecked(true);

                                dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                                dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;
                                dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                                if (dataHelper.from_edit){
                                    dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;
                                }
                            }

                            // Redrawing unticks every other row, because each box is recomputed
                            // from newAd_area_id; this keeps a single area ticked.
                            adapt.notifyDataSetChanged();
                        }
                    }
                });

                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // In edit mode the edited ad gets the name plus the id and city id as
                        // strings, so id 12 and city id 3 become "12" and "3".
                        if (isChecked) {
                            dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                            dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;
                            dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;

                            if (dataHelper.from_edit){
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area =  dataHelper.searcharea_Array.get(position).name;
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area_id = String.valueOf( dataHelper.searcharea_Array.get(position).id);
                                dataHelper.my_ads_array.get(dataHelper.edit_position).city_id = String.valueOf( dataHelper.searcharea_Array.get(position).city_id);
                            }

                            selectedarea = position;
                        } else {
                            dataHelper.newAd_area_name = "";
                            dataHelper.newAd_area_id = 0;
                            dataHelper.newAd_city_id = 0;
                            selectedarea = 0;
                        }
                        // The same selected_area_id rule as for the name tap applies: while it is
                        // 0, unticking re-ticks the box and stores this row again.
                        if (dataHelper.selected_area_id == 0){
                            check.setChecked(true);

                            dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                            dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;
                            dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;

                            if (dataHelper.from_edit){
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area =  dataHelper.searcharea_Array.get(position).name;
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area_id = String.valueOf( dataHelper.searcharea_Array.get(position).id);
                                dataHelper.my_ads_array.get(dataHelper.edit_position).city_id = String.valueOf( dataHelper.searcharea_Array.get(position).city_id);
                            }

                        }
                        adapt.notifyDataSetChanged();

                    }
                });
            } else {
                // Such rows appear only while the search box is empty, since the filter keeps type
                // 1 rows only; tapping their name only reads the row type.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_spinner_language_title, null);

                final TextView txt = v.findViewById(R.id.textarea);
                txt.setText(dataHelper.searcharea_Array.get(position).name);

                txt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int status = dataHelper.searcharea_Array.get(position).type;
                    }
                });
            }

            return v;
        }}

    public void connection_error() {
        alert.show2(this, R.string.connectionError);
    }
}
