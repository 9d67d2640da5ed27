/*
 * Collects the fields of a property ad, in create or edit mode, and sends a new ad to the server
 * as a multipart form. onCreate seeds shared dataHelper state, builds the views, fetches cities
 * when the area list is empty, and asks the server how many normal and premium ads the user has
 * left. The category spinner fills the type spinner, and each type choice runs set_details, which
 * picks a mode from 1 to 13 and swaps in the matching details fragment. The next button validates
 * the form, gathers the fragment's data by mode, and either opens Add_Photo_Edit (edit) or posts
 * through apiFormData and opens Add_Photos with the returned id (create).
 */
package net.brivaria.ajrnii.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.NewAd_Amenities_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Custome_View.TextBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Fragments.Commercial_newAd_Detail;
import net.brivaria.ajrnii.Fragments.Industrial_newAd_Details;
import net.brivaria.ajrnii.Fragments.Investment_newAd_Detail;
import net.brivaria.ajrnii.Fragments.Residential_newAd_Details;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all form state lives in static dataHelper fields, not in this activity, so the details
 * fragments and the photo screens opened afterwards can read the same values.
 */
public class Add_New_Advertise extends AppCompatActivity {

    /**
     * Kept for the whole activity; set_details begins a new transaction from it for every swap,
     * because a committed FragmentTransaction cannot be reused.
     */
    private FragmentManager fragmentManager;
    /**
     * Replaced on every swap; only the latest transaction is held.
     */
    private FragmentTransaction fragmentTransaction;

    //<editor-fold desc="all view">
    private TextView page_title;
    /**
     * Custom input views whose getText results are copied into dataHelper when the next button
     * passes validation.
     */
    private EditBox name, phone,email;
    private EditBox title_en, title_ar, description, price;
    /**
     * Not typed into: a tap opens Areas_new_Ad, and onResume shows the chosen area name or the
     * "select" text.
     */
    private TextBox area;
    private SpinnerBox category_spinner, type_spinner;
    private TextView amenities;

    /**
     * Show the remaining normal and premium ad counts returned by validationAPI, each followed by
     * the "ads remaining" text.
     */
    private TextView normal_count,premium_count;

    /**
     * The normal radio's listener sets the advertise type to "normal" when checked and to
     * "premium" when unchecked; premium has no listener of its own.
     */
    private RadioButton radio_norml, radio_premium;
    private RadioButton rb_rent, rb_required;

    private Commercial_newAd_Detail commercial_newAd_detail;
    private Industrial_newAd_Details industrial_newAd_details;
    private Residential_newAd_Details residential_newAd_details;
    /**
     * One of these four fragments is placed in details_rly by set_details, chosen by category and
     * property type.
     */
    private Investment_newAd_Detail investment_newAd_detail;

    /**
     * Two-column amenities grid; a tap toggles the select flag of the entry at the same position
     * in dataHelper.amenities_array.
     */
    private RecyclerView grid;

    private ArrayList selltype;

    private RelativeLayout details_rly, amenities_rly;

    /**
     * Built in define_view, so connection_error can only run after define_view has.
     */
    private ProgressDialog pDialog;
    //</editor-fold>
    ProgressBar pb_loading;

    /**
     * Display names for the type spinner; type_en holds the English names at the same indices, and
     * the type listener reads type_en by spinner position, so both lists must be filled in
     * lockstep.
     */
    public ArrayList<String> type = new ArrayList<>();
    public ArrayList<String> type_en = new ArrayList<>();

    /**
     * Reset to an empty list by setdata.
     */
    private ArrayList cities;

    private NewAd_Amenities_Adapter adapter;

    private Button btnnext;

    private SharedPreferences preferences;

    /*Post Data To The Server*/
    apiFormData apiformdata;
    /**
     * Holds the token body for validationAPI first, then is replaced by the full ad body when the
     * next button builds a create request; apiFormData walks its keys to build the multipart
     * parts.
     */
    private JSONObject json;
    /**
     * Text form of the token body; it must be set before validationAPI runs, since doInBackground
     * writes it as the request body.
     */
    private String outputCode;
    /**
     * Raw body from validationAPI; it stays null when the request throws, which onPostExecute
     * reports as a connection error.
     */
    private String response;
    /**
     * Raw body from citiesAPI, with the same null meaning for a failed request.
     */
    private String response_cities;
    private String response_property;
    /**
     * False in each new activity instance; the first edit-mode onResume sets it, so later resumes
     * do not refill the fields from the stored ad.
     */
    private boolean prefilled;
    /**
     * Opened by apiFormData and written by addParams; text headers go through writer and file
     * bytes straight to outputStream, so writer is flushed before raw bytes are written.
     */
    private OutputStream outputStream;
    private PrintWriter writer;
    /**
     * Must be the same in the Content-Type header and in every part; addParams writes "--" plus
     * this value before each part, and apiFormData writes it again with a trailing "--" to close
     * the body.
     */
    private String boundary = "*****";
    private byte[] buf;
    /*Post Data To The Server*/

    String cat = "";

    /**
     * Index of the edited ad's venue type within the filtered type list; it stays 0 when nothing
     * matches.
     */
    int venue = 0;

    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the saved "LANG" preference is known before any resource is
        // loaded.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        // With no saved preference, the current dataHelper.language is kept.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapped context is passed to super, so every resource this activity loads uses that
        // language.
        ContextWrapper contextWrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    public void setLocale(String lang) {
        // Called from onCreate before setContentView, so the layout inflates with this locale and
        // its layout direction.
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(Add_New_Advertise.this);
        // The saved preference wins for dataHelper.language, but the Locale below is built from
        // lang itself.
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // The first update sets only the locale; the second, below, applies the layout direction
        // (right to left for Arabic) on API 17 and later.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        android.content.res.Configuration conf = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    String properCase(String inputVal) {
        if (inputVal.length() == 0) {
            return "";
        } else if (inputVal.length() == 1) {
            return inputVal.toLowerCase();
        } else {
            return inputVal.substring(0, 1).toLowerCase() + inputVal.substring(1).toLowerCase();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    private void define_view() {
        // Must run after setContentView, since every findViewById here depends on the inflated
        // layout.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        page_title = findViewById(R.id.page_title);

        name = findViewById(R.id.edtfullname);
        phone = findViewById(R.id.edtphone);
        email = findViewById(R.id.edtemail);

        title_en = findViewById(R.id.edttitleen);
        title_ar = findViewById(R.id.edttitlear);

        description = findViewById(R.id.edtdes);
        price = findViewById(R.id.edtprice);

        area = findViewById(R.id.spinnerarea);
        category_spinner = findViewById(R.id.spinnertype);
        type_spinner = findViewById(R.id.spinnerkind);

        grid = findViewById(R.id.grid);

        amenities = findViewById(R.id.textView_amenities);

        btnnext = findViewById(R.id.button);


        details_rly = findViewById(R.id.details_rly);
        amenities_rly = findViewById(R.id.amenities_rly);

        radio_norml = findViewById(R.id.normal);
        radio_premium = findViewById(R.id.premium);

        rb_rent = findViewById(R.id.rb_rent);
        rb_required = findViewById(R.id.rb_required);

        normal_count = findViewById(R.id.txtnormal);
        premium_count = findViewById(R.id.txtpremium);
        pb_loading = findViewById(R.id.pb_loading);
        // Normal is checked before its listener is attached in onCreate, so this does not change
        // dataHelper.newAd_advertise_type.
        radio_norml.setChecked(true);

        name.setTitle(R.string.fullname);
        phone.setTitle(R.string.phone_number);
        email.setTitle(R.string.email);

        // Email and price have no star, and the next button's check includes neither of them.
        email.hidestar();

        title_en.setTitle(R.string.title);
        title_ar.setTitle(R.string.ar_title);

        description.setTitle(R.string.description);
        price.setTitle(R.string.price);

        price.hidestar();

        area.setTitle(R.string.area);
        area.setText(getResources().getString(R.string.select));

        category_spinner.setTitle(R.string.category);
        type_spinner.setTitle(R.string.property_type);
        amenities.setText(R.string.amenities);

        name.setType("stext");
        phone.setType("stext");
        email.setType("stext");

        title_en.setType("stext");
        title_ar.setType("stext");

        price.setType("phone");
        phone.setType("phone");

        price.setime(1);
        description.setime(1);

        description.setLines(3);

        // Create mode starts from the signed-in user's details; in edit mode onResume overwrites
        // them with the stored ad's user.
        name.setText(dataHelper.user_name);
        phone.setText(dataHelper.user_phone);
        email.setText(dataHelper.user_mail);

        // Name and email can't be edited, while phone can.
        name.clickable(false);
        phone.clickable(true);
        email.clickable(false);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog can be dismissed by back; on create, apiFormData's progress updates show it
        // again and add a Cancel button.
        pDialog.setCancelable(true);

    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Also runs on return from Areas_new_Ad, which is how a newly chosen area name reaches the
        // area box.
        super.onResume();
        // In edit mode the stored ad is filled in once per screen, so a later resume keeps the
        // user's changes and shows an area picked since.
        if (dataHelper.from_edit && prefilled) {
            // An empty area name falls back to the "select" text.
            area.setText(dataHelper.newAd_area_name.equals("") ? getResources().getString(R.string.select) : dataHelper.newAd_area_name);
        } else if (dataHelper.from_edit) {
            prefilled = true;
            page_title.setText(getResources().getString(R.string.edit_your_ads));
            try {
                // The ad at dataHelper.edit_position in my_ads_array is the one being edited;
                // every read below indexes it the same way.
                area.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).area);
                dataHelper.newAd_area_name = dataHelper.my_ads_array.get(dataHelper.edit_position).area;
                // A missing "name", "mobile" or "email" key throws here and skips the rest of the
                // user fields, while the titles below are still filled.
                name.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).user.getString("name"));
                phone.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).user.getString("mobile"));
                email.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).user.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title_ar.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).title_ar);
            title_en.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).title_en);
            description.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).description);

            // Stored prices come as text; "null" or "" shows as "0".
            if (dataHelper.my_ads_array.get(dataHelper.edit_position).price.equals("null") || dataHelper.my_ads_array.get(dataHelper.edit_position).price.equals(""))
                price.setText("0");
            else
                price.setText(dataHelper.my_ads_array.get(dataHelper.edit_position).price);

            // The stored area_id and city_id must hold integer text, because they are parsed
            // straight into the ids the next button checks.
            dataHelper.newAd_area_id = Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).area_id);
            dataHelper.newAd_city_id = Integer.parseInt(dataHelper.my_ads_array.get(dataHelper.edit_position).city_id);

            // Keeping the ad's id, advertise type and venue type lets the edit screens and
            // validationAPI's edit branch reuse them.
            dataHelper.newAd_advertise_id = String.valueOf(dataHelper.my_ads_array.get(dataHelper.edit_position).id);
            dataHelper.newAd_advertise_type = dataHelper.my_ads_array.get(dataHelper.edit_position).advertising_type;
            dataHelper.newAd_property_type = dataHelper.my_ads_array.get(dataHelper.edit_position).venue_type;

            // Matching is case-insensitive; any value other than rent or required leaves both
            // radios and newAd_ad_type as they were.
            if (dataHelper.my_ads_array.get(dataHelper.edit_position).ad_type.equalsIgnoreCase("rent")) {
                rb_rent.setChecked(true);
                dataHelper.newAd_ad_type = "rent";
            } else if (dataHelper.my_ads_array.get(dataHelper.edit_position).ad_type.equalsIgnoreCase("required")) {
                rb_required.setChecked(true);
                dataHelper.newAd_ad_type = "required";
            }
        } else {
            // Create mode keeps an area chosen earlier in dataHelper.newAd_area_name, or shows
            // "select".
            page_title.setText(getResources().getString(R.string.add_new_ad));
            if (!dataHelper.newAd_area_name.equals(""))
                area.setText(dataHelper.newAd_area_name);
            else
                area.setText(getResources().getString(R.string.select));
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        Window window = this.getWindow();
        // The status bar is see-through and the layout extends under it.
        window.setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is applied before setContentView so views inflate in the chosen language and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_add_new_advertise);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // file_array is rebuilt with thirteen empty slots: 0 main_image, 1 video, 2 floor_plan, 3
        // to 12 other_image1 to other_image10. A null file means nothing was picked; apiFormData
        // relies on this exact order.
        dataHelper.file_array.clear();
        dataHelper.images_model Image_one = new dataHelper.images_model();
        Image_one.name = "main_image";
        Image_one.file = null;
        dataHelper.file_array.add(Image_one);

        dataHelper.images_model Image_two = new dataHelper.images_model();
        Image_two.name = "video";
        Image_two.file = null;
        dataHelper.file_array.add(Image_two);

        dataHelper.images_model Image_three = new dataHelper.images_model();
        Image_three.name = "floor_plan";
        Image_three.file = null;
        dataHelper.file_array.add(Image_three);

        // x runs from 3 to 12, so x - 2 gives names other_image1 to other_image10 at indices 3 to
        // 12.
        for (int x = 3; x < 13; x++) {
            dataHelper.images_model mImage = new dataHelper.images_model();
            mImage.name = String.valueOf("other_image" + (x - 2));
            mImage.file = null;
            dataHelper.file_array.add(mImage);

        }

        // Views must exist before the spinners are set up and before setdata or the listeners
        // touch them.
        define_view();
        setupPropertTypeSpinners();

        // Cities and areas are fetched only while the shared area list is empty, so later visits
        // reuse what is already loaded.
        if (dataHelper.account_area_Array.isEmpty())
            new citiesAPI().execute();

        // Only the two tokens are sent to the validation endpoint.
        json = new JSONObject();
        try {
            json.put("api_token", dataHelper.user_token);
            json.put("device_token", dataHelper.user_device_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        outputCode = String.valueOf(json);
        // Its result fills the remaining-ad counts and enables or disables the radios and the next
        // button.
        new validationAPI().execute();

        // The adapter gets only this context; setupAmenities runs after setAdapter so its
        // notifyDataSetChanged refreshes a grid that already has its adapter.
        adapter = new NewAd_Amenities_Adapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        grid.setHasFixedSize(true);
        grid.setItemViewCacheSize(20);
        grid.setDrawingCacheEnabled(true);
        grid.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        grid.setLayoutManager(gridLayoutManager);
        grid.setAdapter(adapter);
        setupAmenities();

        // Grid positions are used directly as indices into dataHelper.amenities_array.
        grid.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Flips the select flag; the next button later joins the ids of flagged entries.
                if (!dataHelper.amenities_array.get(position).select) {
                    dataHelper.amenities_array.get(position).select = true;
                } else {
                    dataHelper.amenities_array.get(position).select = false;
                }

                // The whole grid is redrawn to show the new state.
                adapter.notifyDataSetChanged();
            }
        }));


        // Only normal has a listener, so the advertise type follows normal's checked state.
        radio_norml.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataHelper.newAd_advertise_type = "normal";
                } else {
                    dataHelper.newAd_advertise_type = "premium";
                }
                Log.d("DEBUGAPI", "dataHelper.newAd_advertise_type  >>> " + dataHelper.newAd_advertise_type);
            }
        });


        // Both ad-type listeners write the same value for a given choice: checking required sets
        // "required" in its own listener and, if rent is unchecked as a result, in rent's listener
        // too.
        rb_rent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataHelper.newAd_ad_type = "rent";
                } else {
                    dataHelper.newAd_ad_type = "required";
                }
                Log.d("DEBUGAPI", "dataHelper.newAd_ad_type  >>> " + dataHelper.newAd_ad_type);
            }
        });

        rb_required.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataHelper.newAd_ad_type = "required";
                } else {
                    dataHelper.newAd_ad_type = "rent";
                }
                Log.d("DEBUGAPI", "dataHelper.newAd_ad_type  >>> " + dataHelper.newAd_ad_type);
            }
        });

        // Stores the English name at the chosen position, so the category and type tests in
        // set_details work for either display language.
        type_spinner.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dataHelper.newAd_property_type = type_en.get(position);
                set_details();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up during validation and is dismissed at the end of this
                // handler; on create it reappears through apiFormData's progress updates.
                pDialog.show();
                // Required: name, phone, English title and description pass check_field; area and
                // city ids are neither 0 nor -1 (-1 is the id of the "All" row and of the city
                // header rows); category, property type and ad type are not empty.
                if (
                        appHelper.check_field(name)
                                && appHelper.check_field(phone)
                                && appHelper.check_field(title_en)
                                && appHelper.check_field(description)
                                && dataHelper.newAd_area_id != 0
                                && dataHelper.newAd_area_id != -1
                                && dataHelper.newAd_city_id != 0
                                && dataHelper.newAd_city_id != -1
                                && !dataHelper.newAd_category.equals("")
                                && !dataHelper.newAd_property_type.equals("")
                                && !dataHelper.newAd_ad_type.equals("")
                ) {
                    Log.d("DEBUGAPI", "dataHelper.newAd_mode  >>> " + dataHelper.newAd_mode);
                    // newAd_mode was set by set_details, and each range calls the static getdata
                    // of the fragment placed for that mode; a mode outside 1 to 13 calls none.
                    if (1 <= dataHelper.newAd_mode && dataHelper.newAd_mode <= 3) Residential_newAd_Details.getdata();
                    else if (4 <= dataHelper.newAd_mode && dataHelper.newAd_mode <= 7) Commercial_newAd_Detail.getdata();
                    else if (8 <= dataHelper.newAd_mode && dataHelper.newAd_mode <= 10) Industrial_newAd_Details.getdata();
                    else if (11 <= dataHelper.newAd_mode && dataHelper.newAd_mode <= 13) Investment_newAd_Detail.getdata();

                    // Field values are copied into dataHelper only after validation, so a failed
                    // attempt leaves the previous values there.
                    dataHelper.newAd_username = name.getText();
                    dataHelper.newAd_phone = phone.getText();
                    dataHelper.newAd_mail = email.getText();

                    dataHelper.newAd_title_en = title_en.getText();
                    dataHelper.newAd_title_ar = title_ar.getText();
                    dataHelper.newAd_description = description.getText();

                    dataHelper.newAd_price = price.getText();

                    // Selected amenity ids are joined with commas, for example ids 3 and 7 give
                    // "3,7"; with none selected the value stays "".
                    dataHelper.amenities = "";
                    for (int s = 0; s < dataHelper.amenities_array.size(); s++) {
                        if (dataHelper.amenities_array.get(s).select) {
                            if (dataHelper.amenities.equals("")) {
                                dataHelper.amenities += dataHelper.amenities_array.get(s).id;
                            } else {
                                dataHelper.amenities += "," + dataHelper.amenities_array.get(s).id;
                            }
                        }
                    }

                    // Edit mode sends nothing here; Add_Photo_Edit picks up the values just stored
                    // in dataHelper.
                    if (dataHelper.from_edit) {
                        startActivity(new Intent(Add_New_Advertise.this, Add_Photo_Edit.class));
                    } else {
                        pDialog.show();
                        // The token body used for validation is replaced by the full ad body.
                        json = new JSONObject();
                        JSONArray json_fav = new JSONArray();
                        Log.d("DEBUGAPI", "dataHelper.newAd_ad_type  >>> " + dataHelper.newAd_ad_type);
                        try {
                            json.put("api_token", dataHelper.user_token);
                            json.put("device_token", dataHelper.user_device_token);
                            json.put("user_phone", dataHelper.newAd_phone);
                            json.put("title_en", dataHelper.newAd_title_en);
                            json.put("title_ar", dataHelper.newAd_title_ar);
                            json.put("type", dataHelper.newAd_category);
                            json.put("venue_type", dataHelper.newAd_property_type);
                            json.put("advertising_type", dataHelper.newAd_advertise_type);
                            json.put("ad_type", dataHelper.newAd_ad_type);
                            json.put("country_id", dataHelper.account_selected_country_id);
                            json.put("city_id", dataHelper.newAd_city_id);
                            json.put("area_id", dataHelper.newAd_area_id);
                            json.put("description", dataHelper.newAd_description);
                            json.put("price", dataHelper.newAd_price);
                            // The same area value is sent under both "areas" and "surface".
                            json.put("areas", dataHelper.newAd_aream2);
                            json.put("surface", dataHelper.newAd_aream2);
                            json.put("number_of_floors", dataHelper.newAd_floors);
                            json.put("number_of_rooms", dataHelper.newAd_rooms);
                            json.put("number_of_bathrooms", dataHelper.newAd_bathrooms);
                            json.put("number_of_master_rooms", dataHelper.newAd_masterroom);
                            json.put("number_of_miad_rooms", dataHelper.newAd_miadroom);
                            json.put("number_of_parking", dataHelper.newAd_parking);
                            json.put("number_of_balcony", dataHelper.newAd_balcony);
                            json.put("amenities", dataHelper.amenities);
                            json.put("latitude", dataHelper.newAd_latitude);
                            json.put("longitude", dataHelper.newAd_longitude);
                            // Gym, furnished and pool are always sent as 0.
                            json.put("gym", 0);
                            json.put("furnished", 0);
                            json.put("pool", 0);
                            // Each file key carries its slot name as a value; apiFormData turns
                            // the key into a file part when that slot holds a file and sends
                            // nothing for it otherwise.
                            json.put("main_image", dataHelper.file_array.get(0).name);
                            json.put("video", dataHelper.file_array.get(1).name);
                            json.put("floor_plan", dataHelper.file_array.get(2).name);
                            json.put("other_image1", dataHelper.file_array.get(3).name);
                            json.put("other_image2", dataHelper.file_array.get(4).name);
                            json.put("other_image3", dataHelper.file_array.get(5).name);
                            json.put("other_image4", dataHelper.file_array.get(6).name);
                            json.put("other_image5", dataHelper.file_array.get(7).name);
                            json.put("other_image6", dataHelper.file_array.get(8).name);
                            json.put("other_image7", dataHelper.file_array.get(9).name);
                            json.put("other_image8", dataHelper.file_array.get(10).name);
                            json.put("other_image9", dataHelper.file_array.get(11).name);
                            json.put("other_image10", dataHelper.file_array.get(12).name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The log shows the body with the api token hidden.
                        Log.d("DEBUGAPI", "json  >>> " + jsonForLog());

                        apiformdata = new apiFormData();
                        apiformdata.execute();
                    }
                } else {
                    // Each failing field is marked; title_ar is marked too, but the condition
                    // above doesn't require it, so an empty Arabic title alone never brings the
                    // form here.
                    alert.show2(Add_New_Advertise.this, R.string.pleae_enter_values);

                    if (!appHelper.check_field(name))
                        name.empty();
                    if (!appHelper.check_field(phone))
                        phone.empty();
                    if (!appHelper.check_field(title_en))
                        title_en.empty();
                    if (!appHelper.check_field(title_ar))
                        title_ar.empty();
                    if (!appHelper.check_field(description))
                        description.empty();

                    // A missing city has no field of its own to mark; only the area box is
                    // flagged.
                    if (dataHelper.newAd_area_id == 0 || dataHelper.newAd_area_id == -1)
                        area.empty();
                    if (dataHelper.newAd_category.equals(""))
                        category_spinner.empty();
                    if (dataHelper.newAd_property_type.equals(""))
                        type_spinner.empty();

                }
                pDialog.dismiss();
            }
        });

        // The flag stays true until onBackPressed here clears it.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.area_for_ad = true;
                Intent intent = new Intent(Add_New_Advertise.this, Areas_new_Ad.class);
                startActivity(intent);
            }
        });

        // Runs after the views are set, and the storage permission request comes last.
        setdata();
        /// ask for permission first
        CheckPermissionAndStartIntent();
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through onBackPressed so dataHelper.area_for_ad is cleared
        // as well.
        onBackPressed();
        return true;
    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    private void setdata() {
        //cities
        dataHelper.number_room_array.clear();
        dataHelper.price_from_array.clear();
        dataHelper.price_to_array.clear();

        cities = new ArrayList<>();

        // Holds the sell and rent texts in that order.
        selltype = new ArrayList();
        selltype.add(getResources().getString(R.string.sell));
        selltype.add(getResources().getString(R.string.rent));

    }
    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // super runs first; the flag is cleared afterwards so the area picker no longer treats its
        // choice as an ad area.
        super.onBackPressed();
        dataHelper.area_for_ad = false;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    private void set_details() {
        // Amenities are shown by default and hidden only by the land and building branches below.
        amenities_rly.setVisibility(View.VISIBLE);
        // Detail values are cleared on every type change, so numbers entered for a previous type
        // are not sent with the new one.
        dataHelper.newAd_rooms = "";
        dataHelper.newAd_bathrooms = "";
        dataHelper.newAd_floors = "";
        dataHelper.newAd_aream2 = "";
        dataHelper.newAd_masterroom = "";
        dataHelper.newAd_miadroom = "";
        dataHelper.newAd_balcony = "";
        dataHelper.newAd_parking = "";

        // Category is the lower-case key set by the category listener and property type is an
        // English name from type_en. A pair that matches no branch leaves newAd_mode and the
        // current fragment unchanged.
        if (dataHelper.newAd_category.equalsIgnoreCase("residential") && (dataHelper.newAd_property_type.equalsIgnoreCase("apartment") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("floor"))
                ) {
            // Modes 1 to 3 are residential: apartment or floor 1, villa or house 2, rest_house or
            // chalet 3; all three use the residential fragment.
            dataHelper.newAd_mode = 1;

            residential_newAd_details = new Residential_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, residential_newAd_details);
            fragmentTransaction.commit();


        } else if (dataHelper.newAd_category.equalsIgnoreCase("residential") && (dataHelper.newAd_property_type.equalsIgnoreCase("villa") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("house"))
                ) {
            dataHelper.newAd_mode = 2;

            residential_newAd_details = new Residential_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, residential_newAd_details);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("residential") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("rest_house") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("chalet"))
                ) {
            dataHelper.newAd_mode = 3;

            residential_newAd_details = new Residential_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, residential_newAd_details);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("commercial") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("shop") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("exhibition"))
                ) {
            // Modes 4 to 7 are commercial: shop or exhibition 4, office or floor 5, land 6,
            // building 7.
            dataHelper.newAd_mode = 4;

            commercial_newAd_detail = new Commercial_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, commercial_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("commercial") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("office") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("floor"))) {
            dataHelper.newAd_mode = 5;

            commercial_newAd_detail = new Commercial_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, commercial_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("commercial") &&
                dataHelper.newAd_property_type.equalsIgnoreCase("land")) {
            // Land and building ads have no amenities section.
            amenities_rly.setVisibility(View.GONE);
            dataHelper.newAd_mode = 6;

            commercial_newAd_detail = new Commercial_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, commercial_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("commercial") &&
                dataHelper.newAd_property_type.equalsIgnoreCase("building")) {
            amenities_rly.setVisibility(View.GONE);
            dataHelper.newAd_mode = 7;

            commercial_newAd_detail = new Commercial_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, commercial_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("industrial") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("shop") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("exhibition"))
                ) {
            // Modes 8 to 10 are industrial: shop or exhibition 8, office or floor 9, building 10.
            dataHelper.newAd_mode = 8;

            industrial_newAd_details = new Industrial_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, industrial_newAd_details);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("industrial") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("office") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("floor"))) {
            dataHelper.newAd_mode = 9;

            industrial_newAd_details = new Industrial_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, industrial_newAd_details);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("industrial") &&
                dataHelper.newAd_property_type.equalsIgnoreCase("building")) {
            amenities_rly.setVisibility(View.GONE);
            dataHelper.newAd_mode = 10;

            industrial_newAd_details = new Industrial_newAd_Details();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, industrial_newAd_details);
            fragmentTransaction.commit();
        }

        // A separate chain for investment; the first chain only matches other categories, so at
        // most one branch across both chains runs. Modes are apartment 11, shop 12, office or
        // basement 13.
        if (dataHelper.newAd_category.equalsIgnoreCase("investment") &&
                dataHelper.newAd_property_type.equalsIgnoreCase("apartment")) {
            dataHelper.newAd_mode = 11;

            investment_newAd_detail = new Investment_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, investment_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("investment") &&
                dataHelper.newAd_property_type.equalsIgnoreCase("shop")) {
            dataHelper.newAd_mode = 12;

            investment_newAd_detail = new Investment_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, investment_newAd_detail);
            fragmentTransaction.commit();
        } else if (dataHelper.newAd_category.equalsIgnoreCase("investment") &&
                (dataHelper.newAd_property_type.equalsIgnoreCase("office") ||
                dataHelper.newAd_property_type.equalsIgnoreCase("basement"))) {
            dataHelper.newAd_mode = 13;

            investment_newAd_detail = new Investment_newAd_Detail();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.details_rly, investment_newAd_detail);
            fragmentTransaction.commit();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    //region <<<<<--<<<--<< Permissions >>>-->>>-->>>>>
    private void CheckPermissionAndStartIntent() {
        // Check Write Permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            // Check READ Permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
                return;
            // Write access is already held, so only read access is requested, under code 2.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            return;
        }
        // Write access is requested first under code 1; read access follows from the result
        // handler.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 0 and 1 handle the write result; code 2 handles the read result. An empty
        // grantResults array, as when a request is interrupted, does nothing.
        switch (requestCode) {
            case 0:
            case 1:
                // Once write access is granted, read access is requested if it is still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // Ask For Read Permission
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Refusing either permission closes the screen.
                    onBackPressed();
                }
                break;
            case 2:
                // After read access is granted the check finds it held, so no further request is
                // made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // Ask For Read Permission
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    onBackPressed();
                }
                break;
        }
    }
    //endregion

    //------------------------------------------------------------------------------------------------------------------------------------------
    public void addParams(String key, String value, ArrayList<dataHelper.images_model> imagesArray, int i) throws IOException {
        // Writes one multipart part. For a file key, imagesArray and slot i must be non-null and
        // hold a file; any other key becomes a text part with value.
        if (key.equals("main_image") ||
                key.equals("video") ||
                key.equals("other_image1") ||
                key.equals("other_image2") ||
                key.equals("other_image3") ||
                key.equals("other_image4") ||
                key.equals("other_image5") ||
                key.equals("other_image6") ||
                key.equals("other_image7") ||
                key.equals("other_image8") ||
                key.equals("other_image9") ||
                key.equals("other_image10") ||
                key.equals("profile_photo") ||
                key.equals("floor_plan")) {

            // The part's filename is the picked file's name, and its content type is guessed from
            // that name's extension.
            String fileName = imagesArray.get(i).file.getName();
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"").append("\r\n");
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n");
            // The header text is flushed before the raw bytes so it reaches the shared stream
            // first.
            writer.flush();

            FileInputStream inputStream = new FileInputStream(imagesArray.get(i).file);
            try {
                int len = 0;

                // The file is copied in 8192-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[8192];
                while ((len = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, len);

                outputStream.flush();
            } finally {
                // The file stream is closed even if writing to the connection fails.
                inputStream.close();
            }

            // This line ends the file part; it stays in the writer until the next flush or until
            // apiFormData closes the writer.
            writer.append("\r\n");
        } else {
            // A text part looks like "--*****", a Content-Disposition line with the key, a blank
            // line, then the value, each ended by CRLF.
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
            writer.append("\r\n");
            writer.append(value).append("\r\n");
            writer.flush();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    private void setupPropertTypeSpinners() {
        // Categories are added in this order, and the listener below maps positions 0 to 3 to
        // residential, commercial, industrial and investment.
        dataHelper.advertise_category_array.clear();
        dataHelper.advertise_category_array.add(getResources().getString(R.string.residential));
        dataHelper.advertise_category_array.add(getResources().getString(R.string.commercial));
        dataHelper.advertise_category_array.add(getResources().getString(R.string.sub_industrial));
        dataHelper.advertise_category_array.add(getResources().getString(R.string.investment));

        category_spinner.setAdapter(this, dataHelper.advertise_category_array);

        category_spinner.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DEBUGAPI", "onItemSelected  >>> " + position);
                // This display string is overwritten by a lower-case key in each of the four
                // branches below.
                dataHelper.newAd_category = dataHelper.advertise_category_array.get(position);
                type.clear();
                // Each branch keeps entries whose cat is the capitalised category name, shows name
                // or name_ar by language, and stores name_en at the same index in type_en.
                if (position == 0) {
                    dataHelper.newAd_category = "residential";
                    type.clear();
                    type_en.clear();
                    for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                        if (dataHelper.property_type_array.get(i).cat.equals("Residential")) {
                            if (dataHelper.language.equalsIgnoreCase("en"))
                                type.add(dataHelper.property_type_array.get(i).name);
                            else
                                type.add(dataHelper.property_type_array.get(i).name_ar);

                            type_en.add(dataHelper.property_type_array.get(i).name_en);
                        }
                    }
                    type_spinner.setAdapter(Add_New_Advertise.this, type);
                    // In edit mode the type spinner is pointed back at the stored venue's index
                    // after each rebuild.
                    if (dataHelper.from_edit) {
                        type_spinner.spinner.setSelection(venue);
                    }
                } else if (position == 1) {
                    dataHelper.newAd_category = "commercial";
                    type.clear();
                    type_en.clear();
                    for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                        if (dataHelper.property_type_array.get(i).cat.equals("Commercial")) {
                            if (dataHelper.language.equalsIgnoreCase("en"))
                                type.add(dataHelper.property_type_array.get(i).name);
                            else
                                type.add(dataHelper.property_type_array.get(i).name_ar);

                            type_en.add(dataHelper.property_type_array.get(i).name_en);
                        }
                    }
                    type_spinner.setAdapter(Add_New_Advertise.this, type);
                    if (dataHelper.from_edit) {
                        type_spinner.spinner.setSelection(venue);
                    }
                } else if (position == 2) {
                    dataHelper.newAd_category = "industrial";
                    type.clear();
                    type_en.clear();
                    // Industrial and investment rebuild the type adapter only when
                    // property_type_array has entries; residential and commercial always do.
                    if (dataHelper.property_type_array.size() > 0) {
                        for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                            if (dataHelper.property_type_array.get(i).cat.equals("Industrial")) {
                                if (dataHelper.language.equalsIgnoreCase("en"))
                                    type.add(dataHelper.property_type_array.get(i).name);
                                else
                                    type.add(dataHelper.property_type_array.get(i).name_ar);

                                type_en.add(dataHelper.property_type_array.get(i).name_en);
                            }

                        }
                        type_spinner.setAdapter(Add_New_Advertise.this, type);
                        if (dataHelper.from_edit) {
                            type_spinner.spinner.setSelection(venue);
                        }
                    }
                } else if (position == 3) {
                    dataHelper.newAd_category = "investment";
                    type.clear();
                    type_en.clear();
                    if (dataHelper.property_type_array.size() > 0) {
                        for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                            if (dataHelper.property_type_array.get(i).cat.equals("Investment")) {
                                if (dataHelper.language.equalsIgnoreCase("en"))
                                    type.add(dataHelper.property_type_array.get(i).name);
                                else
                                    type.add(dataHelper.property_type_array.get(i).name_ar);

                                type_en.add(dataHelper.property_type_array.get(i).name_en);
                            }
                        }

                        type_spinner.setAdapter(Add_New_Advertise.this, type);
                        if (dataHelper.from_edit) {
                            type_spinner.spinner.setSelection(venue);
                        }
                    }
                }
                // The details fragment is updated for the new category with the current property
                // type.
                set_details();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, residential types are listed by their name field whatever
                // the language.
                dataHelper.newAd_category = "residential";
                type.clear();
                type_en.clear();
                if (dataHelper.property_type_array.size() > 0) {
                    for (int i = 0; i < dataHelper.property_type_array.size(); i++) {
                        if (dataHelper.property_type_array.get(i).cat.equals("Residential")) {
                            type.add(dataHelper.property_type_array.get(i).name);
                            type_en.add(dataHelper.property_type_array.get(i).name_en);
                        }
                    }
                    type_spinner.setAdapter(Add_New_Advertise.this, type);
                }
            }
        });

        // In edit mode the category follows the stored ad's type in lower case, for example
        // "Commercial" gives "commercial" and position 1; cat keeps that lower-case key.
        if (dataHelper.from_edit) {
            if (properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type).equals("residential")) {
                category_spinner.spinner.setSelection(0);
                cat = properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type);
            } else if (properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type).equals("commercial")) {
                category_spinner.spinner.setSelection(1);
                cat = properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type);
            } else if (properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type).equals("industrial")) {
                category_spinner.spinner.setSelection(2);
                cat = properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type);
            } else if (properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type).equals("investment")) {
                category_spinner.spinner.setSelection(3);
                cat = properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).type);
            }

            type.clear();
            type_en.clear();
            // counter counts only entries of the matching category, so venue is the index within
            // the filtered list the spinner shows.
            int counter = -1;

            // Picks the per-category type list for the stored category; with no match tmp stays
            // empty and only an empty type list is set.
            ArrayList<dataHelper.type_model> tmp = new ArrayList<>();
            if (cat.equalsIgnoreCase("commercial"))
                tmp = dataHelper.commercial_property_type_array;
            else if (cat.equalsIgnoreCase("residential"))
                tmp = dataHelper.residential_property_type_array;
            else if (cat.equalsIgnoreCase("industrial"))
                tmp = dataHelper.industrial_property_type_array;
            else if (cat.equalsIgnoreCase("investment"))
                tmp = dataHelper.investment_property_type_array;

            // Example: entries apartment, villa, house with stored venue "villa" give counter 0
            // then 1 at villa, so venue becomes 1. Names are compared in lower case against the
            // name field, not name_en.
            for (int x = 0; x < tmp.size(); x++) {
                dataHelper.type_model product = tmp.get(x);
                if (properCase(product.cat).equals(cat)) {
                    counter++;

                    if (dataHelper.language.equalsIgnoreCase("en"))
                        type.add(product.name);
                    else
                        type.add(product.name_ar);

                    type_en.add(product.name_en);
                    if (properCase(product.name).equals(properCase(dataHelper.my_ads_array.get(dataHelper.edit_position).venue_type))) {
                        venue = counter;
                    }
                }
            }

            type_spinner.setAdapter(this, type);
            // The adapter is set first so the selection index refers to the list just built.
            type_spinner.spinner.setSelection(venue);
        } else {
            // Create mode starts on residential; in English the spinner shows name_en rather than
            // name.
            dataHelper.newAd_category = "residential";
            type.clear();
            type_en.clear();
            for (int x = 0; x < dataHelper.residential_property_type_array.size(); x++) {
                if (dataHelper.language.equalsIgnoreCase("en"))
                    type.add(dataHelper.residential_property_type_array.get(x).name_en);
                else
                    type.add(dataHelper.residential_property_type_array.get(x).name_ar);

                type_en.add(dataHelper.residential_property_type_array.get(x).name_en);
            }
            type_spinner.setAdapter(this, type);
        }

        category_spinner.setClickable(true);
        type_spinner.setClickable(true);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    private void setupAmenities() {
        // All selections are cleared first so choices from an earlier screen are not carried over.
        for (int i = 0; i < dataHelper.amenities_array.size(); i++)
            dataHelper.amenities_array.get(i).select = false;
        if (dataHelper.from_edit) {
            try {
                // The stored ad keeps its amenities as JSON array text of objects, each with an
                // "id".
                JSONArray amens = new JSONArray(dataHelper.my_ads_array.get(dataHelper.edit_position).amenities);
                for (int j = 0; j < amens.length(); j++) {
                    JSONObject joproperty2 = new JSONObject(String.valueOf(amens.getJSONObject(j)));
                    Log.d("DEBUGAPI", " joproperty2.getString(\"id\") >>> " + joproperty2.getString("id"));
                    for (int i = 0; i < dataHelper.amenities_array.size(); i++) {
                        dataHelper.amenities_model amen = dataHelper.amenities_array.get(i);
                        Log.d("DEBUGAPI", " amenity.id >>> " + amen.id);
                        // Each saved entry, parsed once, is compared with every amenity. A JSON
                        // error stops the matching, and the grid is still refreshed.
                        if (joproperty2.getString("id").equals(amen.id))
                            amen.select = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }

    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    private void invalid(String txt) {
        // Shows the server's message in a custom dialog; its only button dismisses it and leaves
        // the screen.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_view);
        LinearLayout main = dialog.findViewById(R.id.main);
        TextView txtx = dialog.findViewById(R.id.txt);
        Button btn = dialog.findViewById(R.id.btn);
        txtx.setText(txt);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        // A touch outside the dialog does not close it, so the button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window exists once show has run, so its background can be made transparent here.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    // Request body as text for the debug log, with the api token hidden
    private String jsonForLog() {
        // Parsing the text again gives a separate object, so hiding the token never changes the
        // body that is sent; a parse failure logs "".
        try {
            JSONObject copy = new JSONObject(String.valueOf(json));
            if (copy.has("api_token"))
                copy.put("api_token", "***");
            return String.valueOf(copy);
        } catch (JSONException e) {
            return "";
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    class citiesAPI extends AsyncTask {
        /**
         * POSTs the selected country id as JSON to the cities endpoint; any exception leaves
         * response_cities null, which onPostExecute reports.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/cities");
                Log.d("DEBUGAPI", "citiesAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/cities");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                JSONObject jbody = new JSONObject();
                jbody.put("country_id", dataHelper.account_selected_country_id);
                String jsonbody = String.valueOf(jbody);
                Log.d("DEBUGAPI", "jsonbody  >>> " + jsonbody);
                wr.write(jsonbody);
                wr.flush();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // Lines are joined without their line breaks, which is fine for a JSON body.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                response_cities = stringBuilder.toString();
                Log.d("DEBUGAPI", "jsonbody  >>> " + response_cities);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null body means the request failed; the error is shown only while the activity is
            // not finishing.
            if (response_cities != null) {
                try {
                    JSONObject jobject = new JSONObject(response_cities.trim());
                    // Only status 1 rebuilds the lists; any other status leaves them as they were.
                    if (jobject.getInt("status") == 1) {
                        try {
                            JSONArray jsonArray = jobject.getJSONArray("data");

                            // City and area lists are rebuilt from scratch.
                            dataHelper.account_city_Array.clear();
                            dataHelper.account_area_Array.clear();

                            // The first area row is an "All" entry with id -1 and city -1; since
                            // -1 fails the next button's check, it can't be submitted.
                            dataHelper.area_model area_models = new dataHelper.area_model();
                            area_models.type = 1;
                            area_models.id = -1;
                            area_models.city_id = -1;
                            area_models.name_en = "All";
                            area_models.name_ar = "الكل";
                            area_models.is_active = 1;
                            area_models.created_at = "";
                            area_models.updated_at = "";
                            dataHelper.account_area_Array.add(area_models);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.city_model area_model = new dataHelper.city_model();
                                JSONObject jocity = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                area_model.id = jocity.getInt("id");
                                area_model.name_en = jocity.getString("name_en");
                                area_model.name_ar = jocity.getString("name_ar");
                                area_model.is_active = jocity.getInt("is_active");
                                area_model.created_at = jocity.getString("created_at");
                                area_model.updated_at = jocity.getString("updated_at");
                                dataHelper.account_city_Array.add(area_model);
                                // Each city's areas arrive as an array and are parsed from their
                                // text form.
                                JSONArray areas = new JSONArray(jocity.getString("areas"));

                                // Each city adds a type 0 header row with id -1 and the city's id
                                // and names, followed by its areas as type 1 rows; for example
                                // city A with areas a1 and a2 adds A, a1, a2 after "All".
                                dataHelper.area_model area_mod = new dataHelper.area_model();
                                area_mod.type = 0;
                                area_mod.id = -1;
                                area_mod.city_id = jocity.getInt("id");
                                area_mod.name_en = jocity.getString("name_en");
                                area_mod.name_ar = jocity.getString("name_ar");
                                dataHelper.account_area_Array.add(area_mod);

                                for (int x = 0; x < areas.length(); x++) {
                                    dataHelper.area_model area_model2 = new dataHelper.area_model();
                                    JSONObject joarea = new JSONObject(String.valueOf(areas.getJSONObject(x)));
                                    area_model2.type = 1;
                                    area_model2.id = joarea.getInt("id");
                                    area_model2.city_id = joarea.getInt("city_id");
                                    area_model2.name_en = joarea.getString("name_en");
                                    area_model2.name_ar = joarea.getString("name_ar");
                                    area_model2.is_active = joarea.getInt("is_active");
                                    area_model2.created_at = joarea.getString("created_at");
                                    area_model2.updated_at = joarea.getString("updated_at");
                                    dataHelper.account_area_Array.add(area_model2);
                                }
                            }
                        } catch (JSONException e) {
                            // A bad entry stops the loop and leaves the lists as far as they were
                            // built.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure parsing the body is reported as a connection error.
                    connection_error();
                }
            } else {
                if (!isFinishing()) {
                    try {
                        // If the window is already gone, showing the alert throws
                        // BadTokenException, which is ignored.
                        connection_error();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }

        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    class validationAPI extends AsyncTask {
        /**
         * POSTs outputCode to the endpoint that reports how many ads the user may still post; a
         * failure leaves response null.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/isValidRegisterAdvertising");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                wr.write(outputCode);
                wr.flush();

                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                response = stringBuilder.toString();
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
            if (response != null) {
                try {
                    JSONObject jobject = new JSONObject(response.trim());

                    if (response != null) {
                        if (jobject.getInt("status") == 1) {
                            try {
                                // Each count is shown followed by the "ads remaining" text.
                                normal_count.setText(jobject.getJSONObject("data").getString("count_normal_advertising") + " " + getResources().getString(R.string.ads_remaining));
                                premium_count.setText(jobject.getJSONObject("data").getString("count_premium_advertising") + " " + getResources().getString(R.string.ads_remaining));
                                // In create mode a radio with a count above 0 is enabled and
                                // checked; premium is handled second, so with both above 0 the
                                // type ends as "premium", for example normal 2 and premium 1 gives
                                // "premium".
                                if (!dataHelper.from_edit) {
                                    if (jobject.getJSONObject("data").getInt("count_normal_advertising") == 0) {
                                        radio_norml.setClickable(false);
                                        // Unchecking normal fires its listener, which sets
                                        // "premium"; the explicit assignments after each
                                        // setChecked decide the final value.
                                        radio_norml.setChecked(false);
                                    } else {
                                        radio_norml.setClickable(true);
                                        radio_norml.setChecked(true);
                                        dataHelper.newAd_advertise_type = "normal";
                                    }
                                    if (jobject.getJSONObject("data").getInt("count_premium_advertising") == 0) {
                                        radio_premium.setClickable(false);
                                        radio_premium.setChecked(false);
                                    } else {
                                        radio_premium.setClickable(true);
                                        radio_premium.setChecked(true);
                                        dataHelper.newAd_advertise_type = "premium";
                                    }
                                    // With no ads left of either kind, the next button is disabled
                                    // and greyed and the advertise type is cleared to "".
                                    if (jobject.getJSONObject("data").getInt("count_normal_advertising") == 0 && jobject.getJSONObject("data").getInt("count_premium_advertising") == 0) {
                                        btnnext.setClickable(false);
                                        btnnext.setBackgroundResource(R.drawable.btn_gray);
                                        radio_premium.setChecked(false);
                                        radio_norml.setChecked(false);
                                        dataHelper.newAd_advertise_type = "";
                                    } else {
                                        btnnext.setClickable(true);
                                        btnnext.setBackgroundResource(R.drawable.btn_blue);
                                    }
                                } else {
                                    // In edit mode the stored type is shown and both radios are
                                    // locked, since the type can't be changed there.
                                    if (dataHelper.newAd_advertise_type.equals("premium")) {
                                        radio_premium.setChecked(true);

                                    } else {
                                        radio_norml.setChecked(true);
                                    }
                                    radio_norml.setClickable(false);
                                    radio_premium.setClickable(false);
                                }

                            } catch (Exception e) {

                            }

                        } else if (jobject.getInt("status") == 401) {
                            startActivity(new Intent(Add_New_Advertise.this, Login.class));
                            finish();
                        } else if (jobject.getInt("status") == -1) {
                            // Status -1 shows the server's message; dismissing it leaves the
                            // screen.
                            invalid(jobject.getString("message"));
                        }
                    }
                    // The loading bar is hidden once any JSON body has been parsed.
                    pb_loading.setVisibility(View.GONE);
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    public void connection_error() {
        // pDialog is dismissed before the alert is shown.
        pDialog.dismiss();
        alert.show2(this, R.string.connectionError);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    class apiFormData extends AsyncTask<Object, String, Object> {
        /**
         * Sends the ad as a multipart POST to the create endpoint, with the user token in
         * Authorization. It returns the response JSON with resMsg and response added, or the
         * exception's text.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/create");
                Log.d("DEBUGAPI", "url  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/advertising/create");
                Log.d("DEBUGAPI", "jsonBody  >>> " + jsonForLog());

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                // The boundary here must match the one addParams writes before each part.
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                con.addRequestProperty("Authorization", dataHelper.user_token);
                // These fields are shared with addParams, which writes every part through them.
                outputStream = con.getOutputStream();
                writer = new PrintWriter(outputStream);

                /*send all other key value*/
                Iterator<String> paramsIterator = json.keys();
                // Integer division: with 42 keys each step adds 2, so k climbs to 84.
                int progress = 100 / json.length();
                int k = 0;
                // index into dataHelper.file_array for the file keys
                int i = 0;
                while (paramsIterator.hasNext()) {
                    String key = paramsIterator.next();
                    k = k + progress;
                    // Each key reports progress, which runs onProgressUpdate on the main thread.
                    publishProgress("" + k);
                    if (key.equals("other_image1") ||
                            key.equals("other_image2") ||
                            key.equals("other_image3") ||
                            key.equals("other_image4") ||
                            key.equals("other_image5") ||
                            key.equals("other_image6") ||
                            key.equals("other_image7") ||
                            key.equals("other_image8") ||
                            key.equals("other_image9") ||
                            key.equals("other_image10") ||
                            key.equals("video") ||
                            key.equals("main_image") ||
                            key.equals("floor_plan")) {
                        // A slot without a file sends no part, but i still advances so the next
                        // file key reads its own slot.
                        if (dataHelper.file_array.get(i).file != null)
                            addParams(key, json.getString(key), dataHelper.file_array, i);
                        i++;
                    } else {
                        // Text values come from getString, which turns numbers into their text
                        // form.
                        addParams(key, json.getString(key), null, 0);
                    }
                    System.out.println(key + "--->" + (key.equals("api_token") ? "***" : json.getString(key)));
                }
                // The closing boundary has a trailing "--"; closing the writer flushes all pending
                // parts and closes the stream.
                writer.append("--" + boundary + "--").append("\r\n");
                writer.close();
                String inputLine = "";
                String resMessage = con.getResponseMessage();
                int response2 = con.getResponseCode();

                // Codes below 400 are read from the normal stream and others from the error
                // stream, so the server's JSON message is kept in both cases.
                if (response2 < HttpURLConnection.HTTP_BAD_REQUEST)
                    inputLine = getRespons(con.getInputStream());
                else
                    inputLine = getRespons(con.getErrorStream());

                // The body must be JSON; otherwise the exception text is returned and
                // onPostExecute reports a connection error.
                JSONObject jo = new JSONObject(inputLine);
                jo.put("resMsg", resMessage);
                jo.put("response", response2);
                return jo.toString();
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The dialog is shown again on each progress step, with a Cancel button that stops the
            // task and shows a toast.
            if (pDialog != null) {
                pDialog.setMessage(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pDialog.dismiss();
                        // Cancelling with interruption means AsyncTask calls onCancelled instead
                        // of onPostExecute, so no result screen opens.
                        apiformdata.cancel(true);
                        Toast.makeText(Add_New_Advertise.this, getResources().getString(R.string.sending_cancel), Toast.LENGTH_LONG).show();

                    }
                });
                pDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.i("testxt", o.toString());

            try {
                // Only the status field in the JSON decides the outcome; the added HTTP code is
                // not checked.
                if (!o.toString().trim().equals("null")) {
                    JSONObject jobject = new JSONObject(o.toString().trim());
                    Log.d("DEBUGAPI", "createAd response  >>> " + o.toString().trim());
                    if (jobject.getInt("status") == 1) {
                        pDialog.dismiss();
                        // The new ad's id comes from data.advertising.id and is kept in dataHelper
                        // for Add_Photos.
                        dataHelper.newAd_advertise_id = jobject.getJSONObject("data").getJSONObject("advertising").getString("id");
                        Log.d("DEBUGAPI", "dataHelper.newAd_advertise_id  >>> " + dataHelper.newAd_advertise_id);
                        startActivity(new Intent(Add_New_Advertise.this, Add_Photos.class));

                    } else if (jobject.getInt("status") == -1) {
                        pDialog.dismiss();
                        // Status -1 shows the server's message and keeps the form open for
                        // changes.
                        alert.show(Add_New_Advertise.this, jobject.getString("message"));
                    } else {
                        pDialog.dismiss();
                        connection_error();
                    }
                } else {
                    pDialog.dismiss();
                    connection_error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                connection_error();
            }
        }


        /**
         * Reads the stream byte by byte until -1 and decodes it with the platform default charset.
         */
        String getRespons(InputStream inputStream) throws IOException {
            String result = "";
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int result2 = bis.read(); result2 != -1; result2 = bis.read()) {
                buf.write((byte) result2);
            }
            result = buf.toString();
            return result;
        }
    }
}
