/*
 * Lets the user pick one area for a new or edited ad from a searchable list. onResume rebuilds the
 * shared dataHelper.showarea_Array and searcharea_Array from account_area_Array in the current
 * language, and the list adapter draws searcharea_Array, so any change to that list shows once
 * notifyDataSetChanged is called. Typing refilters searcharea_Array from showarea_Array, and
 * clearing the text rebuilds both lists through onResume. The choice is kept in static dataHelper
 * fields (newAd_area_id, newAd_city_id, newAd_area_name) and, when editing, on the ad at
 * edit_position. Each redraw checks just the row whose id equals newAd_area_id.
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

public class Areas_new_Ad extends AppCompatActivity {

    /**
     * Starts at -1 before any choice, then holds the row position on selection and 0 on
     * deselection, so 0 can mean either the first row or a cleared choice.
     */
    private int selectedarea = -1;
    private Adapter adapt;
    private ImageView imgsearch, imgclose;
    private ListView list;
    private EditText edtsearch;
    /**
     * Scratch reference that the search filter and onResume reuse to build each new row model
     * before adding it to a list.
     */
    private dataHelper.show_area_model area;
    private String Response = "";
    private JSONObject output = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved "LANG" value (falling back to the current
        // dataHelper.language) is applied to the base context and font before any resource is
        // loaded.
        preferences=PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);

        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies localeName to the font, the default Locale and this activity's resource
     * configuration.
     */
    public void setLocale(String localeName) {
        change_Language.change_font(this,localeName);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        // dataHelper.language is reloaded from "LANG" with localeName as the default. The locale below
        // is still built from localeName.
        dataHelper.language = preferences.getString("LANG", localeName);
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        // Layout direction follows the locale, so a right-to-left language mirrors the layout;
        // setLayoutDirection exists only from API 17, hence the version check.
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Lowercases the whole input for the search filter, for example "AbC" becomes "abc".
     */
    String properCase(String inputVal) {
        // Empty strings should be returned as-is.

        if (inputVal.length() == 0) return "";

        // Strings with only one character are lowercased.

        if (inputVal.length() == 1) return inputVal.toLowerCase();

        // Otherwise lowercase the first letter and the rest.

        return inputVal.substring(0,1).toLowerCase()
                + inputVal.substring(1).toLowerCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Draw the layout behind the transparent status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The locale is applied before setContentView so that the inflated layout picks up strings
        // in that language.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_areas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows neither the home button nor a title; the close icon wired below
        // provides the way back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        editor = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        // Must run after setContentView, because the views are looked up in the inflated layout.
        define_view();
        // The adapter is bound to the shared searcharea_Array itself, so the filter and onResume
        // change the displayed rows by clearing and refilling that list and then calling
        // notifyDataSetChanged.
        adapt = new Adapter(Areas_new_Ad.this, android.R.layout.simple_list_item_1, dataHelper.searcharea_Array);
        list.setAdapter(adapt);
        // Request body holding the user's api_token and device token.
        output = new JSONObject();
        try {
            output.put("api_token", dataHelper.user_id);
            output.put("device_token", dataHelper.user_device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        edtsearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (!edtsearch.getText().toString().equals("") && edtsearch.getText().toString() != null) {

                    dataHelper.searcharea_Array.clear();
                    // Index 0 is skipped, as in onResume. Example: typing "Ma" is lowercased to
                    // "ma", so a name "Marina" matches through its lowercased form "marina"; the
                    // second test compares the raw query with the raw name.
                    for (int i = 1; i < dataHelper.showarea_Array.size(); i++) {

                        // The type == 1 test applies to both matches, so only selectable areas
                        // are kept. The typed text is lowercased before it is matched against the
                        // lowercased name.
                        if ((properCase(dataHelper.showarea_Array.get(i).name).contains(edtsearch.getText().toString().toLowerCase())
                                ||
                                dataHelper.showarea_Array.get(i).name.contains(edtsearch.getText().toString()))
                                    && dataHelper.showarea_Array.get(i).type==1
                                )

                        {
                            // Each match is copied into a new model, so while a search is active
                            // searcharea_Array holds objects separate from those in
                            // showarea_Array.
                            area = new dataHelper.show_area_model();
                            area.type = dataHelper.showarea_Array.get(i).type;

                            area.name = dataHelper.showarea_Array.get(i).name;
                            area.id = dataHelper.showarea_Array.get(i).id;
                            area.city_id = dataHelper.showarea_Array.get(i).city_id;
                            dataHelper.searcharea_Array.add(area);

                        }

                    }
                    adapt.notifyDataSetChanged();
                } else
                {   onResume();
                    adapt.notifyDataSetChanged();
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes back just like the system back button.
                onBackPressed();
            }
        });
    }

    private void define_view() {
        edtsearch = findViewById(R.id.editTextarea);
        imgsearch = findViewById(R.id.imageView9area);
        list = findViewById(R.id.listsearch);
        imgclose = findViewById(R.id.imagemap);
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


    @Override
    protected void onResume() {
        super.onResume();

        getdata getdata = new getdata(this);
        // Both lists are cleared and refilled on every resume, so returning to this screen or
        // emptying the search shows all areas again.
        dataHelper.showarea_Array.clear();
        dataHelper.searcharea_Array.clear();

        for(int i = 1 ; i < dataHelper.account_area_Array.size() ; i++)
        {
            // Only "en" and "ar" add rows; with any other language both lists stay empty. The same
            // model object is added to both lists, unlike the search filter, which makes copies.
            if(dataHelper.language.equals("en"))
            {
                area = new dataHelper.show_area_model();
                area.id = dataHelper.account_area_Array.get(i).id;
                area.city_id = dataHelper.account_area_Array.get(i).city_id;

                area.type = dataHelper.account_area_Array.get(i).type;
                area.name = dataHelper.account_area_Array.get(i).name_en;
                dataHelper.showarea_Array.add(area);
                dataHelper.searcharea_Array.add(area);
            }else if(dataHelper.language.equals("ar"))
            {
                area = new dataHelper.show_area_model();
                area.id = dataHelper.account_area_Array.get(i).id;
                area.city_id = dataHelper.account_area_Array.get(i).city_id;
                area.type = dataHelper.account_area_Array.get(i).type;
                area.name = dataHelper.account_area_Array.get(i).name_ar;
                dataHelper.showarea_Array.add(area);
                dataHelper.searcharea_Array.add(area);
            }
        }

        adapt.notifyDataSetChanged();

    }

    public void connection_error() {
       // Shows the connection error message through the app's alert helper.
       alert.show2(this,R.string.connectionError);
    }


    /**
     * Draws searcharea_Array; getView inflates a new row on each call without reusing convertView,
     * so each row's listeners capture the position it was drawn for.
     */
    class Adapter extends ArrayAdapter {

        public Adapter(Context context, int textViewResourceId, ArrayList<dataHelper.show_area_model> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Type 1 rows are selectable areas with a checkbox; any other type gets a plain title
            // row without one.
            if (dataHelper.searcharea_Array.get(position).type == 1) {
                LayoutInflater inflater = (LayoutInflater) Areas_new_Ad.this.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_area, null);


                final TextView textview = view.findViewById(R.id.textarea);
                final CheckBox check = view.findViewById(R.id.checkBoxarea);
                textview.setText(dataHelper.searcharea_Array.get(position).name);
                // The check state is set before the listener below is attached, so drawing a row
                // never fires onCheckedChanged, and the only checked row is the one whose id
                // equals newAd_area_id.
                if(dataHelper.newAd_area_id == dataHelper.searcharea_Array.get(position).id)
                {
                    check.setChecked(true);
                }else check.setChecked(false);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataHelper.searcharea_Array.get(position).type == 1) {
                            // Tapping the text toggles the checkbox. Each setChecked here also
                            // fires the onCheckedChanged listener below, which repeats these
                            // writes and, when editing, also stores area_id and city_id on the ad.
                            if (check.isChecked()) {
                                check.setChecked(false);
                                dataHelper.newAd_area_name = "";
                                dataHelper.newAd_area_id = 0;
                                dataHelper.newAd_city_id=0;
                                selectedarea = 0;
                            } else {
                                check.setChecked(true);
                                dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                                dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;


                                dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                                if(dataHelper.from_edit){
                                    dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;
                                }
                                selectedarea = position;

                            }
                            // When selected_area_id is 0 the tapped row always ends up selected,
                            // even after a tap that had just unchecked it.
                            if(dataHelper.selected_area_id == 0 )
                            {
                                check.setChecked(true);
                                dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                                dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;

                                dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                                if(dataHelper.from_edit){
                                    dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;

                                }
                            }


                            // Redrawing rebinds every row from newAd_area_id, which keeps a single
                            // selection: after picking row A and then row B, newAd_area_id holds
                            // B's id and A is drawn unchecked.
                            adapt.notifyDataSetChanged();


                        }
                    }
                });
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton v, boolean checked) {
                        if (checked) {
                            dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                            dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;
                            dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                            if(dataHelper.from_edit){
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;
                                // The ad model keeps area_id and city_id as strings, hence
                                // String.valueOf on the integer ids.
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area_id = String.valueOf(dataHelper.searcharea_Array.get(position).id);
                                dataHelper.my_ads_array.get(dataHelper.edit_position).city_id = String.valueOf(dataHelper.searcharea_Array.get(position).city_id);

                            }
                            selectedarea = position;
                        } else {
                            // Unchecking clears the choice to an empty name and zero ids.
                            dataHelper.newAd_area_name = "";
                            dataHelper.newAd_area_id = 0;
                            dataHelper.newAd_city_id = 0;

                            selectedarea = 0;
                        }
                        if(dataHelper.selected_area_id == 0 )
                        {
                            // With selected_area_id at 0, an uncheck is undone: this
                            // setChecked(true) fires this listener again with checked true, which
                            // stores the row's values once more.
                            check.setChecked(true);
                            dataHelper.newAd_area_id = dataHelper.searcharea_Array.get(position).id;
                            dataHelper.newAd_city_id = dataHelper.searcharea_Array.get(position).city_id;

                            dataHelper.newAd_area_name = dataHelper.searcharea_Array.get(position).name;
                            if(dataHelper.from_edit){
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area = dataHelper.searcharea_Array.get(position).name;
                                dataHelper.my_ads_array.get(dataHelper.edit_position).area_id = String.valueOf(dataHelper.searcharea_Array.get(position).id);
                                dataHelper.my_ads_array.get(dataHelper.edit_position).city_id = String.valueOf(dataHelper.searcharea_Array.get(position).city_id);
                            }
                        }


                        adapt.notifyDataSetChanged();


                    }
                });
            } else {
                LayoutInflater inflater = (LayoutInflater) Areas_new_Ad.this.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Non-selectable entries use a title layout with no checkbox, so tapping them
                // changes no selection.
                view = inflater.inflate(R.layout.row_spinner_language_title, null);
                final TextView textview = view.findViewById(R.id.textarea);

                textview.setText(dataHelper.searcharea_Array.get(position).name);
                textview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int type = dataHelper.searcharea_Array.get(position).type;
                    }
                });
            }

            return view;
        }
    }
}
