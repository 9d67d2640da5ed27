/*
 * Shows a list of property advertisements in three tabs (residential, commercial, industrial) and
 * a side drawer whose entries depend on whether the user is logged in. Listing filters and the
 * user session live in static fields of dataHelper, which other screens set before this one runs
 * and which onPause partly clears. setupRecyclerView empties the list and calls setRequest, which
 * picks a POST search, a company listing or the normal listing. Each response appends its rows
 * and, while the server's total exceeds the loaded count, requests the next page itself. onResume
 * refreshes the drawer and starts two background tasks that store booking, verification and credit
 * data in the "Ajrnii" preferences. Language changes are applied through attachBaseContext and
 * setLocale, followed by recreate().
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.Home_Adapter;
import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Custome_View.TextBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;
import net.brivaria.ajrnii.SubClass.languageAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the logout icon and most drawer entries share one onClick,
 * which branches on the clicked view's id.
 */
public class Home_backup extends AppCompatActivity implements View.OnClickListener {

    /**
     * The toolbar icons, the profile picture, the login/logout icon and the verification badge.
     * setmenu and bookingAPI switch the badge's visibility.
     */
    private ImageView menu, imageadd, search, imgprofile, imglogin, imgverify;
    /**
     * Drawer header texts that setmenu fills: user name or welcome text, credit count and its
     * title.
     */
    private TextView txtnofound, txtname, txtcredit, txtcredittitle;
    private Home_Adapter home_adapter;
    /**
     * Drawer entries. setmenu shows or hides most of them depending on dataHelper.islogin.
     */
    private LinearLayout balance, companies, home, add, myad, wishlist, booklist, buypackage, paymenthistory, getverify, editprofile, review, contact_us, aboutus, login, language, required_for_rent;
    private

    LinearLayout notif;
    private RecyclerView recyclerView;
    /**
     * Counts back presses at the task root. It starts at 1, and the first press raises it to 2 and
     * shows a toast. It is never reset, so once it reaches 2 every later back press leaves the
     * screen.
     */
    private int doubleBackToExitPressedOnce = 1;
    private TextBox area_text;
    /**
     * Backs the adapter. It is static, so every instance of this screen shares it.
     * setupRecyclerView clears it, and both response handlers append to it one row at a time.
     */
    public static ArrayList<dataHelper.advertise_model> advertise_array_home = new ArrayList<>();
    private DrawerLayout nav;
    private TabItem tab_commercial, tab_industrial, tab_residential;
    private TabLayout tabLayout;
    private SharedPreferences preferences, read;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    private Animation shake;
    /**
     * Holds the tag of the latest list request, "1" for company listings and "2" for the others.
     * The request methods copy it onto the Volley request.
     */
    private String requesttag = "0";
    /**
     * Always reset to 1 by setupRecyclerView. Later pages are requested from current_page + 1
     * taken from the server response, not from this field.
     */
    private int page = 1;
    private boolean callpage = true;
    private int last_page = 1;
    /**
     * The most recent list request. It is static so that resetRecyclerView, which is also static,
     * can cancel it. Each follow-up page overwrites it, so a cancel only reaches the page
     * currently in flight.
     */
    public static JsonObjectRequest requestAd = null;
    /**
     * The page number from the last successful list response. The next page requested is
     * current_page + 1, and resetRecyclerView sets it back to 0.
     */
    public static int current_page;
    private RequestQueue requestQueue;
    /**
     * The search body built by setRequest. It is kept in a field so that follow-up page requests
     * send the same filters.
     */
    private JSONObject json;
    /**
     * Holds the "context" extra from the starting intent. The value "required_for_rent" switches
     * the listing to required ads.
     */
    private String context = "";
    private String response_setting;

    /**
     * Runs before onCreate, so the language stored under "LANG" in the default preferences is
     * applied to the base context before any layout or string is loaded. With no stored value,
     * dataHelper.language keeps its current value. It also assigns preferences, which the language
     * and logout branches of onClick write to later.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }


    /**
     * Applies lang as the default locale and layout direction. dataHelper.language is reloaded
     * from the "LANG" preference (default lang).
     */
    public void setLocale(String lang) {

        // The font is switched for lang, but dataHelper.language is reloaded from "LANG" and can
        // end up different from lang. The locale set below always uses lang.
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // This first update replaces the resource configuration with one that holds only the new
        // locale.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The second update reads back the live configuration and sets the layout direction from
        // the locale (right-to-left for Arabic) on API 17 and later.
        Configuration configuration = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }


    /**
     * Binds all views, loads the shake animation and creates a progress dialog that cannot be
     * cancelled. It must run after setContentView. It also aligns the selected tab with
     * dataHelper.selected_ad_type.
     */
    private void define_view() {
        menu = findViewById(R.id.imagemenu);
        imageadd = findViewById(R.id.imageadd);
        search = findViewById(R.id.imagesearch);
        nav = findViewById(R.id.dl);
        area_text = findViewById(R.id.area_text);
        recyclerView = findViewById(R.id.recycler);
        tabLayout = findViewById(R.id.tablayout);
        tab_industrial = findViewById(R.id.tabItemsubindustrial);
        tab_residential = findViewById(R.id.tabItemresidential);
        tab_commercial = findViewById(R.id.tabItemcommercial);
        txtnofound = findViewById(R.id.txtnotfound);
        imgprofile = findViewById(R.id.profile_image);
        imgverify = findViewById(R.id.verify);
        txtname = findViewById(R.id.textView103);
        txtcredit = findViewById(R.id.textView28);
        txtcredittitle = findViewById(R.id.textView29);
        imglogin = findViewById(R.id.imglogin);


        balance = findViewById(R.id.balance);
        home = findViewById(R.id.home);
        required_for_rent = findViewById(R.id.required_for_rent);
        companies = findViewById(R.id.companies);
        add = findViewById(R.id.add);
        myad = findViewById(R.id.myad);
        wishlist = findViewById(R.id.wishlist);
        booklist = findViewById(R.id.booklist);
        login = findViewById(R.id.login);
        buypackage = findViewById(R.id.buypackage);

        paymenthistory = findViewById(R.id.history);
        getverify = findViewById(R.id.getverify);
        editprofile = findViewById(R.id.editprofile);

        notif = findViewById(R.id.notif);
        review = findViewById(R.id.review);
        contact_us = findViewById(R.id.contact);
        aboutus = findViewById(R.id.about);
        language = findViewById(R.id.language);

        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        // The dialog is shown at the start of every list load and dismissed by the response or
        // error handlers.
        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);



        // An empty type is set to "residential" and no tab is selected here. A known type selects
        // its tab, index 0, 1 or 2. onCreate calls this method before it attaches the tab
        // listener, so this selection does not start a reload.
        if (dataHelper.selected_ad_type.equals("")) {
            dataHelper.selected_ad_type = "residential";

        } else {
            if (dataHelper.selected_ad_type.equals("residential")) {
                tabLayout.getTabAt(0).select();
            } else if (dataHelper.selected_ad_type.equals("commercial")) {
                tabLayout.getTabAt(1).select();
            } else if (dataHelper.selected_ad_type.equals("industrial")) {
                tabLayout.getTabAt(2).select();
            }

        }

    }

    /**
     * Reloads the list only when dataHelper.update_advertise_listing is set. resetRecyclerView
     * sets this flag, and reading it clears it, so each request to reload is served once. The
     * drawer and the two background tasks are refreshed on every resume, whether or not anyone is
     * logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("DEBUGAPI", "login on resume device_token  >>> " + read.getString("user_device_token", ""));


        // The flag is cleared before setupRecyclerView runs, so a reload asked for during the load
        // waits for the next resume.
        if (dataHelper.update_advertise_listing) {

            dataHelper.update_advertise_listing = false;
            setupRecyclerView();

        }

        Log.d("DEBUGAPI", "current_page  >>> " + current_page);

        // setmenu runs first so the drawer shows the cached credit and badge at once. balanceAPI
        // and bookingAPI then overwrite them when their responses arrive.
        setmenu();
        new balanceAPI().execute();
        new bookingAPI().execute();

    }

    /**
     * Switches the drawer between the logged-in set of entries and the guest set, based only on
     * dataHelper.islogin. The companies entry is visible in both.
     */
    private void setmenu() {
        if (dataHelper.islogin) {

            // login
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredittitle.setText(R.string.label_credit_c);
            txtcredit.setVisibility(View.VISIBLE);
            imglogin.setVisibility(View.VISIBLE);
            imglogin.setImageResource(R.drawable.power);
            imglogin.setClickable(true);

            add.setVisibility(View.VISIBLE);
            myad.setVisibility(View.VISIBLE);
            wishlist.setVisibility(View.VISIBLE);
            booklist.setVisibility(View.VISIBLE);
            buypackage.setVisibility(View.VISIBLE);
            paymenthistory.setVisibility(View.VISIBLE);

            editprofile.setVisibility(View.VISIBLE);
            review.setVisibility(View.VISIBLE);

            companies.setVisibility(View.VISIBLE);

            login.setVisibility(View.GONE);
            getverify.setVisibility(View.VISIBLE);

            // The badge rule: "individual" users need user_verified equal to "1", and any other
            // usage type needs user_verified_office equal to "1". bookingAPI applies the same rule
            // after it refreshes these values.
            if (dataHelper.user_type_usage.equals("individual")) {
                if (dataHelper.user_verified.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }

            } else {
                if (dataHelper.user_verified_office.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }
            }


            // check profile image
            if (!dataHelper.user_profile_photo.equals("null") && !dataHelper.user_profile_photo.equals("")) {
                // The stored photo value is a path appended to dataHelper.base_url. The literal
                // string "null" and an empty string both fall back to the bundled placeholder.
                Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            }

            txtname.setText(dataHelper.user_name);
            // For example, user_credit "5" shows as "5" followed by a space and the localized
            // "ads" string.
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));


        } else {
            companies.setVisibility(View.VISIBLE);

            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredit.setVisibility(View.GONE);
            imgverify.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the icon keeps its space in the header layout while
            // hidden.
            imglogin.setVisibility(View.INVISIBLE);
            add.setVisibility(View.GONE);
            myad.setVisibility(View.GONE);
            wishlist.setVisibility(View.GONE);
            booklist.setVisibility(View.GONE);
            editprofile.setVisibility(View.GONE);

            buypackage.setVisibility(View.GONE);
            paymenthistory.setVisibility(View.GONE);
            getverify.setVisibility(View.GONE);
            review.setVisibility(View.GONE);


            login.setVisibility(View.VISIBLE);

            txtname.setText(R.string.welcome);
            // The credit title stays visible for guests but its text is emptied.
            txtcredittitle.setText("");
        }

    }

    /**
     * Order matters here. setLocale runs before setContentView so the layout loads in the chosen
     * language, and read and write are set before define_view and before onResume, which reads
     * read. The tab listener is attached only after the first setupRecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());


        // Makes the status bar transparent and lets the layout draw behind it while the system
        // bars stay visible.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setLocale(dataHelper.language);

        setContentView(R.layout.activity_home);


        // check target
        Bundle bundle = getIntent().getExtras();
        // Only the "context" extra is read. Its value "required_for_rent" sets
        // selected_ad_type_for to "required", which makes setRequest use the search endpoint.
        // onPause clears this value again.
        if (bundle != null) {
            context = bundle.getString("context");

            if (null != context) {

                if (context.equalsIgnoreCase("required_for_rent")) {
                    dataHelper.selected_ad_type_for = "required";

                }
            }
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both objects point at the same private "Ajrnii" file. write is reused by logout, the
        // language switch and both background tasks, and each of them commits on its own.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        define_view();


        menu.setImageResource(R.drawable.menu);
        imageadd.setImageResource(R.drawable.add);
        // A transparent scrim, so the content behind the open drawer is not dimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));

        setupRecyclerView();


        // A tab change maps the position to the ad type, clears the venue filter, cancels the
        // current request through resetRecyclerView and loads page 1 of the new type.
        // resetRecyclerView also sets update_advertise_listing, so the next onResume reloads the
        // list once more.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("DEBUGAPI", "onTabSelected  >>> ");

                if (tab.getPosition() == 0) {
                    dataHelper.selected_ad_type = "residential";

                } else if (tab.getPosition() == 1) {
                    dataHelper.selected_ad_type = "commercial";
                } else if (tab.getPosition() == 2) {
                    dataHelper.selected_ad_type = "industrial";
                }
                pDialog.show();

                dataHelper.selected_venue_type = "";

                resetRecyclerView();
                // Empties dataHelper.advertise_array. The adapter's own list,
                // advertise_array_home, is cleared in setupRecyclerView.
                int size = dataHelper.advertise_array.size();
                dataHelper.advertise_array.clear();
                home_adapter.notifyItemRangeRemoved(0, size);

                setupRecyclerView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout reports the old tab as unselected before it reports the new tab as
                // selected. The default set here is therefore replaced straight away when the user
                // switches tabs.
                dataHelper.selected_ad_type = "residential";
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The menu icon toggles the drawer on the start edge.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nav.isDrawerOpen(Gravity.START)) {
                    nav.closeDrawer(Gravity.START);
                } else {
                    nav.openDrawer(Gravity.START);
                }
            }
        });

        // Guests go to Login. A logged-in user whose credit is empty or equals "0" goes to
        // Buy_Package, and any other credit value opens Add_New_Advertise. For example, "3" opens
        // the add screen and "0" opens the package screen. from_edit is cleared on every path
        // before a screen starts.
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;

                    if (!appHelper.isEmptyString(dataHelper.user_credit)) {
                        if (dataHelper.user_credit.equalsIgnoreCase("0")) {

                            startActivity(new Intent(Home_backup.this, Buy_Package.class));
                        } else {
                            //open add new ad page
                            startActivity(new Intent(Home_backup.this, Add_New_Advertise.class));
                        }


                    } else {
                        //open add package page
                        startActivity(new Intent(Home_backup.this, Buy_Package.class));
                    }
                } else {
                    dataHelper.from_edit = false;

                    startActivity(new Intent(Home_backup.this, Login.class));
                }
            }
        });

        // finish() removes this screen, so Companies replaces it instead of sitting on top of it.
        companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //open companies page
                Intent intent = new Intent(Home_backup.this, Companies.class);
                startActivity(intent);
                finish();
            }
        });

        // As with Companies, this screen finishes when Search opens.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //open search page
                Intent intent = new Intent(Home_backup.this, Search.class);
                startActivity(intent);
                finish();
            }
        });


        // Passes the current listing mode flags to Areas as extras, so the area picker can tell
        // which listing it was opened from.
        area_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //open area selection page
                Intent inarea = new Intent(Home_backup.this, Areas.class);
                inarea.putExtra("from_companies_listing", dataHelper.from_companies_listing);
                inarea.putExtra("from_search", dataHelper.from_search);
                inarea.putExtra("selected_ad_type_for", dataHelper.selected_ad_type_for);


                Log.d("DEBUGAPI", "selected_ad_type_for  >>> " + dataHelper.selected_ad_type_for);
                startActivity(inarea);
            }

        });

        // The logout icon and every drawer entry below go through this class's onClick.
        imglogin.setOnClickListener(this);

        balance.setOnClickListener(this);
        home.setOnClickListener(this);
        required_for_rent.setOnClickListener(this);
        buypackage.setOnClickListener(this);
        paymenthistory.setOnClickListener(this);
        getverify.setOnClickListener(this);
        editprofile.setOnClickListener(this);
        login.setOnClickListener(this);
        add.setOnClickListener(this);
        myad.setOnClickListener(this);
        wishlist.setOnClickListener(this);
        booklist.setOnClickListener(this);
        notif.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        review.setOnClickListener(this);
        language.setOnClickListener(this);


        // Runs on every creation while the app is not exempt from battery optimization. Any
        // exception, for example when no activity handles the settings intent, is ignored so
        // startup continues.
        try {
            if (!checkAndAskForBatteryOptimization()) {
                openPowerSettings(this);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Starts a fresh load from page 1. It shows the progress dialog, cancels any request still in
     * flight, updates the location label, aligns the tab, puts a new adapter on the shared static
     * list, empties that list and calls setRequest.
     */
    private void setupRecyclerView() {

        Log.d("DEBUGAPI", " setupRecyclerView >>> ");

        pDialog.show();
        new getdata(this);

        page = 1;
        area_text.setTitle(R.string.select_location);
        area_text.hidestar();
        txtnofound.setVisibility(View.GONE);
        // Volley does not deliver the response of a cancelled request, so rows from the old query
        // cannot be appended to the new list.
        if (null != requestAd) {
            requestAd.cancel();
        }

        // Location label rules. No area and no city shows "All" and sets both ids to -1. A city
        // with no area shows the city name and sets the area id to -1. An area name equal to the
        // localized "All" is treated as no area. Any other area name is shown as is, with the ids
        // left unchanged.
        if (dataHelper.selected_area_name.equals("")) {
            if (dataHelper.selected_city_name.equals("")) {
                area_text.setText(getResources().getString(R.string.all));
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
            } else {
                area_text.setText(dataHelper.selected_city_name);
                dataHelper.selected_area_id = -1;
            }
        } else {
            // The comparison uses the current language's "All" string, so a name saved under the
            // other language does not match it and is shown as an area name.
            if (dataHelper.selected_area_name.equals(getResources().getString(R.string.all))) {
                if (dataHelper.selected_city_id == -1) {
                    area_text.setText(getResources().getString(R.string.all));
                    dataHelper.selected_area_id = -1;
                    dataHelper.selected_city_id = -1;
                } else {
                    area_text.setText(dataHelper.selected_city_name);
                    dataHelper.selected_area_id = -1;
                }
            } else {
                area_text.setText(dataHelper.selected_area_name);
            }
        }


        // When this runs from the tab listener, the tab is already selected. select() then fires
        // onTabReselected, which does nothing, so no second reload starts.
        if (dataHelper.selected_ad_type.equals("")) {
            dataHelper.selected_ad_type = "residential";

        } else {
            if (dataHelper.selected_ad_type.equals("residential")) {
                tabLayout.getTabAt(0).select();
            } else if (dataHelper.selected_ad_type.equals("commercial")) {
                tabLayout.getTabAt(1).select();
            } else if (dataHelper.selected_ad_type.equals("industrial")) {
                tabLayout.getTabAt(2).select();
            }

        }


        // A new adapter is made on every load, but it always wraps the same static
        // advertise_array_home.
        home_adapter = new Home_Adapter(this, advertise_array_home);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(home_adapter);


        // The size is taken before the lists are cleared, so the removal notice covers the rows
        // that were there.
        int size = advertise_array_home.size();

        dataHelper.advertise_array.clear();
        advertise_array_home.clear();
        home_adapter.notifyItemRangeRemoved(0, size);

        // call request
        setRequest();

    }

    /**
     * Chooses the endpoint in priority order. Search mode or required ads send a POST to
     * search-advertising (tag "2"). Otherwise a company listing sends a GET to
     * getListCompanyAdvertising (tag "1"), and the default sends a GET to getListAdvertising (tag
     * "2"). Every branch asks for the page held in page, which is 1 here.
     */
    private void setRequest() {
        Log.d("DEBUGAPI", "dataHelper.from_search  >>> " + dataHelper.from_search);
        Log.d("DEBUGAPI", "dataHelper.selected_ad_type_for  >>> " + dataHelper.selected_ad_type_for);

        Log.d("DEBUGAPI", "dataHelper.from_search  >>> " + dataHelper.from_search);
        Log.d("DEBUGAPI", "venue_type  >>> " + dataHelper.selected_venue_type);


        if (dataHelper.from_search || dataHelper.selected_ad_type_for.equalsIgnoreCase("required")) {
            // A new body is built each time and kept in json, so the automatic follow-up pages of
            // this search reuse the same filters.
            json = new JSONObject();
            try {
                json.put("ad_type", dataHelper.selected_ad_type_for);
                json.put("type", dataHelper.selected_ad_type);
                json.put("city_id", dataHelper.selected_city_id);
                json.put("area_id", dataHelper.selected_area_id);

                // The keyword, price, room, amenity, device token and language filters are added
                // only for a real search. Required-ads mode sends only ad_type, type, city_id and
                // area_id.
                if (dataHelper.from_search) {

                    json.put("keyword", dataHelper.selected_keyword);
                    json.put("min_price", dataHelper.selected_min_price);
                    json.put("max_price", dataHelper.selected_max_price);
                    json.put("number_of_rooms", dataHelper.selected_number_room);
                    json.put("number_of_bathrooms", dataHelper.selected_number_bathroom);
                    json.put("advertising_type", "");
                    json.put("venue_type", dataHelper.selected_venue_type);
                    json.put("property", dataHelper.selected_amenities);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("language", dataHelper.language);
                    // put replaces the ad_type set above with the same value.
                    json.put("ad_type", dataHelper.selected_ad_type_for);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            call_api_searcAdvertisAPI(String.valueOf(page), json, "2");
            Log.d("DEBUGAPI", "search-advertising API URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/" + "search-advertising" + "?page=" + page);
            Log.d("DEBUGAPI", "json  >>> " + json);

        } else if (dataHelper.from_companies_listing) {
            //Show request_for_companies
            Log.d("DEBUGAPI", "dataHelper.from_companies_listing  >>> " + dataHelper.from_companies_listing);
            Log.d("DEBUGAPI", "dataHelper.selected_company_id  >>> " + dataHelper.selected_company_id);

            call_api_advertisAPI(String.valueOf(page), null, "1");
            Log.d("DEBUGAPI", "getListCompanyAdvertising API URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/getListCompanyAdvertising");
            Log.d("DEBUGAPI", "getListCompanyAdvertising Full URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/getListCompanyAdvertising" +
                    "?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type +
                    "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id
                    + "&company_id=" + dataHelper.selected_company_id);
        } else {
            //Show Normal Advertising List
            call_api_advertisAPI(String.valueOf(page), null, "2");
            Log.d("DEBUGAPI", "getListAdvertising API URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/getListAdvertising");
            Log.d("DEBUGAPI", "getListAdvertising Full URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/getListAdvertising" +
                    "?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id +
                    "&area_id=" + dataHelper.selected_area_id);
        }


    }


    /**
     * Returns whether the system already exempts this package from battery optimization. Below API
     * 23 that setting does not exist, so the method returns true and onCreate does not prompt.
     */
    private boolean checkAndAskForBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            return powerManager.isIgnoringBatteryOptimizations(getPackageName());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;

        } else {
            return true;
        }
    }

    private void openPowerSettings(Context context) {
        // Opens the system prompt that asks the user to exempt this package. The package is named
        // through a "package:" URI.
        startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
    }


    /**
     * Back closes an open drawer first. At the task root, the first press only shows a toast and
     * raises the counter to 2, and later presses perform the default back. When this screen is not
     * the task root, back works at once.
     */
    @Override
    public void onBackPressed() {

        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        } else {
            if ((isTaskRoot() && doubleBackToExitPressedOnce < 2)) {
                this.doubleBackToExitPressedOnce = this.doubleBackToExitPressedOnce + 1;
                Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();
                return;
            }
            if ((isTaskRoot() && doubleBackToExitPressedOnce >= 2)) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }

        }

    }

    /**
     * Closes the drawer before the screen stops, so it is closed when the user comes back.
     */
    @Override
    protected void onStop() {
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }

    /**
     * Clears the search, company and required-ads flags each time the screen leaves the
     * foreground. A reload on a later resume therefore uses the normal listing unless another
     * screen sets a flag again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.from_companies_listing = false;
        dataHelper.from_search = false;
        dataHelper.selected_ad_type_for = "";

        Log.d("DEBUGAPI", "onpause  >>> ");

    }


    /**
     * Static so that other screens can call it without an instance. It cancels the current list
     * request, sets current_page to 0 and flags the next onResume to reload. It does not clear the
     * list itself.
     */
    public static void resetRecyclerView() {

        if (requestAd != null) {
            requestAd.cancel();

        }
        current_page = 0;
        dataHelper.update_advertise_listing = true;
    }


    // menu clicks
    @Override
    public void onClick(View view) {
        // The home entry toggles the drawer, clears all listing mode flags, flags a reload and
        // starts a new instance of this screen on top of the current one.
        if (view.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START)) {
                nav.closeDrawer(Gravity.START);
            } else {
                nav.openDrawer(Gravity.START);
            }

            dataHelper.selected_ad_type_for = "";
            dataHelper.from_search = false;
            dataHelper.from_companies_listing = false;
            resetRecyclerView();

            Intent into = new Intent(this, Home_backup.class);

            startActivity(into);
        } else if (view.getId() == R.id.imglogin) {

            // Builds the logout confirmation from dialog_logout.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);

            TextView textView = alertDialog.findViewById(R.id.textView1alert3);
            Button btn_no = alertDialog.findViewById(R.id.button2alert);
            Button btn_yes = alertDialog.findViewById(R.id.button1alert);

            textView.setText(R.string.logout);

            // The button bound as btn_no carries out the logout, and btn_yes only closes the
            // dialog.
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DEBUGAPI", "logout home  >>> ");


                    // The device token is read before the preferences are cleared, so it can be
                    // written back afterwards.
                    dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);


                    // clear all
                    write.clear();
                    write.commit();

                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("language", dataHelper.language);
                    write.putBoolean("select_language", true);
                    write.putInt("selected_city_id", dataHelper.selected_city_id);
                    write.putInt("selected_area_id", dataHelper.selected_area_id);
                    write.putString("selected_city_name", dataHelper.selected_city_name);
                    write.putString("selected_area_name", dataHelper.selected_area_name);
                    write.putString("imagebaselink", dataHelper.base_image_url);
                    write.putString("aboutus_en", dataHelper.aboutus_en);
                    write.putString("aboutus_ar", dataHelper.aboutus_ar);
                    write.putString("user_device_token", dataHelper.user_device_token);
                    write.commit();


                    // Resets the in-memory session. recreate() then rebuilds the screen, and
                    // setmenu shows the guest drawer because islogin is false.
                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo = "";

                    alertDialog.dismiss();
                    recreate();
                }
            });
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog window is transparent, as wide as its content and as tall as the screen,
            // so the layout decides how it looks.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.show();


        } else if (view.getId() == R.id.language) {
            // Toggles the language: "ar" becomes "en", and any other value becomes "ar". The decor
            // view's direction is flipped at once, before the recreate below.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this, "en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this, "ar");

                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            // Stored under "LANG", which attachBaseContext reads when the screen is recreated.
            preferences.edit().putString("LANG", dataHelper.language).apply();


            // Looks up the selected city and area by id and rewrites their stored names in the new
            // language. An id of -1, or one missing from the loaded arrays, matches nothing and
            // leaves the old name in place.
            for (int i = 0; i < dataHelper.city_Array.size(); i++) {
                if (dataHelper.city_Array.get(i).id == dataHelper.selected_city_id) {
                    if (dataHelper.language.equals("en")) {
                        write.putString("selected_city_name", dataHelper.city_Array.get(i).name_en);
                        dataHelper.selected_city_name = dataHelper.city_Array.get(i).name_en;
                    } else {
                        write.putString("selected_city_name", dataHelper.city_Array.get(i).name_ar);
                        dataHelper.selected_city_name = dataHelper.city_Array.get(i).name_ar;

                    }
                    write.commit();
                }
            }

            for (int i = 0; i < dataHelper.area_Array.size(); i++) {
                if (dataHelper.area_Array.get(i).id == dataHelper.selected_area_id) {
                    if (dataHelper.language.equals("en")) {
                        write.putString("selected_area_name", dataHelper.area_Array.get(i).name_en);
                        dataHelper.selected_area_name = dataHelper.area_Array.get(i).name_en;
                    } else {

                        write.putString("selected_area_name", dataHelper.area_Array.get(i).name_ar);
                        dataHelper.selected_area_name = dataHelper.area_Array.get(i).name_ar;
                    }
                    write.commit();
                }
            }

            // recreate() does not end this method, so the languageAPI call below still runs.
            setLocale(dataHelper.language);
            recreate();

            new languageAPI().json();

        } else {
            // Any other entry closes the drawer, plays the shake animation and passes the clicked
            // id, with this screen, to a new menu_click. The instance is not kept.
            nav.closeDrawer(Gravity.START);
            view.startAnimation(shake);
            menu_click click = new menu_click(this, view.getId());

        }
    }

    /**
     * POSTs the search body to search-advertising for the page in count. On status 1 it reads
     * data.data, current_page, last_page and total, and appends one model per item. It then
     * requests current_page + 1 with the same body while total is greater than the number of rows
     * loaded. Every path dismisses the progress dialog, and a network error shows the connection
     * dialog.
     */
    private void call_api_searcAdvertisAPI(String count, JSONObject jsonobj, String requesttag) {
        String url = dataHelper.base_url + dataHelper.api_version + "/" + "search-advertising" + "?page=" + count;

        requestAd = new JsonObjectRequest(Request.Method.POST, url, jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray jsonArray = new JSONArray();
                    JSONArray amenities = new JSONArray();
                    // Each item in data.data becomes an advertise_model. Fields read with
                    // getString or getInt throw if missing, and that ends the whole response in
                    // the JSONException handler with no further rows added.
                    JSONObject jsonObject = new JSONObject(response.toString());

                    Log.d("DEBUGAPI", "response.toString()  >>> " + response.toString());

                    if (jsonObject.getInt("status") == 1) {

                        jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        current_page = jsonObject.getJSONObject("data").getInt("current_page");
                        last_page = jsonObject.getJSONObject("data").getInt("last_page");
                        int total = jsonObject.getJSONObject("data").getInt("total");

                        if (jsonArray.length() > 0) {
                            for (int a = 0; a < jsonArray.length(); ++a) {

                                dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();

                                jsonObject = new JSONObject(String.valueOf(jsonArray.getJSONObject(a)));
                                advertise_model.id = jsonObject.getInt("id");
                                advertise_model.title_en = jsonObject.getString("title_en");
                                advertise_model.title_ar = jsonObject.getString("title_ar");
                                advertise_model.ad_type = jsonObject.getString("ad_type");
                                advertise_model.is_soldout = jsonObject.getString("is_soldout");
                                advertise_model.advertising_type = jsonObject.getString("advertising_type");
                                advertise_model.description = jsonObject.getString("description");
                                advertise_model.created_at = jsonObject.getString("created_at");
                                advertise_model.city = jsonObject.getString("city_id");
                                advertise_model.price = jsonObject.getString("price");
                                // Rows start unliked. Nothing in this response sets the liked
                                // state.
                                advertise_model.like = false;

                                // A missing main_image field gives an empty main image, not a
                                // failed row.
                                try {
                                    advertise_model.main_image = jsonObject.getString("main_image");
                                } catch (Exception e) {
                                    advertise_model.main_image = "";
                                }


                                try {


                                    advertise_model.other_photo.clear();
                                    // dataHelper.other_image is shared and is emptied for every
                                    // row parsed.
                                    dataHelper.other_image.clear();


                                    try {
                                        if (!jsonObject.getString("main_image").equals("") && !jsonObject.getString("main_image").equals("null")) {
                                            advertise_model.other_photo.add(jsonObject.getString("main_image"));
                                        }
                                    } catch (Exception e) {
                                    }


                                    // other images are keyed other_image1, other_image2, ...
                                    JSONObject jsonobjphoto = new JSONObject(jsonObject.getString("other_image"));
                                    // The loop takes the key count as the highest index. For
                                    // example, {"other_image1":"a.jpg","other_image2":"null"} has
                                    // length 2, so o runs from 1 to 2 and adds only "a.jpg". A gap
                                    // in the numbering throws, and the catch below drops the whole
                                    // photo list, main image included.
                                    if (jsonobjphoto.length() > 0) {

                                        for (int o = 1; o <= jsonobjphoto.length(); ++o) {

                                            if (!jsonobjphoto.getString("other_image" + o).equals("") && !jsonobjphoto.getString("other_image" + o).equals("null")) {
                                                advertise_model.other_photo.add(jsonobjphoto.getString("other_image" + o));
                                            }

                                        }
                                    }


                                } catch (Exception e) {


                                    advertise_model.other_photo.clear();


                                }


                                // The area name is taken in the app language. An "area" that is
                                // missing or is not an object leaves the area unset.
                                if (dataHelper.language.equals("ar")) {
                                    if (jsonObject.optJSONObject("area") != null) {
                                        advertise_model.area = jsonObject.getJSONObject("area").getString("name_ar");
                                    }
                                } else {
                                    if (jsonObject.optJSONObject("area") != null) {
                                        advertise_model.area = jsonObject.getJSONObject("area").getString("name_en");
                                    }
                                }


                                advertise_array_home.add(advertise_model);

                                // Each row is announced as it is added, so the list grows while
                                // later rows are still being parsed.
                                home_adapter.notifyItemInserted(advertise_array_home.size() - 1);
                            }
                            pDialog.dismiss();
                            txtnofound.setVisibility(View.GONE);
                            callpage = true;

                            // Pages chain with no scrolling needed. For example, with total 25 and
                            // 10 items per page, the list holds 10 after page 1 and 20 after page
                            // 2, so both ask for the next page, and it stops at 25 after page 3. A
                            // page that adds nothing ends the chain through the empty branch
                            // below.
                            if (total > advertise_array_home.size()) {
                                call_api_searcAdvertisAPI(String.valueOf(current_page + 1), json, "2");
                            }

                        } else {
                            // An empty page clears dataHelper.advertise_array and redraws the
                            // adapter. The "not found" text depends on that same list.
                            dataHelper.advertise_array.clear();
                            home_adapter.notifyDataSetChanged();

                            pDialog.dismiss();
                            if (dataHelper.advertise_array.size() == 0) {
                                txtnofound.setVisibility(View.VISIBLE);
                            }


                        }
                    } else {
                        pDialog.dismiss();
                        if (dataHelper.advertise_array.size() == 0) {
                            txtnofound.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                }
                // The dialog is dismissed again here, so it closes whichever branch ran.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                connection_error();
            }
        });

        // Caching is off, so each page is fetched from the server.
        requestAd.setShouldCache(false);

        this.requesttag = requesttag;
        requestAd.setTag(this.requesttag);

        // A 20000 ms timeout with 0 retries, so a slow page fails once and shows the connection
        // dialog.
        requestAd.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Requests go through the app-wide queue held by MySingleton.
        MySingleton.getInstance(this).addToRequestque(requestAd);
    }

    /**
     * GETs one page of the normal or company listing. Every filter goes in the query string, built
     * from the static dataHelper fields at call time. For example, page "2" gives
     * getListAdvertising?page=2&language=..&type=residential&city_id=-1&area_id=-1. The shown
     * callers always pass a null body.
     */
    private void call_api_advertisAPI(String show_page, JSONObject jsonobj, String requesttag) {


        String url = "";

        // The company branch also adds company_id. This mode is chosen here from
        // from_companies_listing, independently of the tag the caller passed.
        if (dataHelper.from_companies_listing) {

            url = dataHelper.base_url + dataHelper.api_version + "/getListCompanyAdvertising" + "?page=" + show_page + "&language=" + dataHelper.language
                    + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id
                    + "&company_id=" + dataHelper.selected_company_id;

        } else {
            url = dataHelper.base_url + dataHelper.api_version + "/getListAdvertising" + "?page=" + show_page + "&language=" + dataHelper.language
                    + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id;


        }


        requestAd = new JsonObjectRequest(Request.Method.GET, url, jsonobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray jsonArray = new JSONArray();
                    Log.d("DEBUGAPI", "advertisAPI response  >>> " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.getInt("status") == 1) {

                        jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        last_page = jsonObject.getJSONObject("data").getInt("last_page");
                        current_page = jsonObject.getJSONObject("data").getInt("current_page");
                        int total = jsonObject.getJSONObject("data").getInt("total");


                        if (jsonArray.length() > 0) {
                            for (int a = 0; a < jsonArray.length(); ++a) {

                                // Rows are mapped with the same field rules as in the search
                                // handler, including the main image fallback and the numbered
                                // other_image keys.
                                dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();

                                jsonObject = new JSONObject(String.valueOf(jsonArray.getJSONObject(a)));
                                advertise_model.id = jsonObject.getInt("id");
                                advertise_model.title_en = jsonObject.getString("title_en");
                                advertise_model.title_ar = jsonObject.getString("title_ar");
                                advertise_model.ad_type = jsonObject.getString("ad_type");
                                advertise_model.advertising_type = jsonObject.getString("advertising_type");
                                advertise_model.description = jsonObject.getString("description");
                                advertise_model.created_at = jsonObject.getString("created_at");
                                advertise_model.city = jsonObject.getString("city_id");
                                advertise_model.price = jsonObject.getString("price");
                                advertise_model.is_soldout = jsonObject.getString("is_soldout");
                                advertise_model.like = false;

                                try {
                                    advertise_model.main_image = jsonObject.getString("main_image");
                                } catch (Exception e) {
                                    advertise_model.main_image = "";
                                }


                                try {


                                    advertise_model.other_photo.clear();
                                    dataHelper.other_image.clear();


                                    try {
                                        if (!jsonObject.getString("main_image").equals("") && !jsonObject.getString("main_image").equals("null")) {
                                            advertise_model.other_photo.add(jsonObject.getString("main_image"));
                                        }
                                    } catch (Exception e) {
                                    }


                                    // other images are keyed other_image1, other_image2, ...
                                    JSONObject jsonobjphoto = new JSONObject(jsonObject.getString("other_image"));
                                    if (jsonobjphoto.length() > 0) {

                                        for (int o = 1; o <= jsonobjphoto.length(); ++o) {

                                            if (!jsonobjphoto.getString("other_image" + o).equals("") && !jsonobjphoto.getString("other_image" + o).equals("null")) {
                                                advertise_model.other_photo.add(jsonobjphoto.getString("other_image" + o));
                                            }

                                        }
                                    }

                                } catch (Exception e) {

                                    advertise_model.other_photo.clear();
                                }

                                // The area name follows the same language rule as in the search
                                // handler.
                                if (dataHelper.language.equals("ar")) {
                                    if (jsonObject.optJSONObject("area") != null) {
                                        advertise_model.area = jsonObject.getJSONObject("area").getString("name_ar");
                                    }

                                } else {
                                    if (jsonObject.optJSONObject("area") != null) {
                                        advertise_model.area = jsonObject.getJSONObject("area").getString("name_en");
                                    }
                                }

                                advertise_array_home.add(advertise_model);
                                home_adapter.notifyItemInserted(advertise_array_home.size() - 1);

                            }
                            pDialog.dismiss();
                            txtnofound.setVisibility(View.GONE);

                            // Follows the same next-page rule as the search handler. The filters
                            // are read again from dataHelper when the next URL is built, so a
                            // change in between affects later pages.
                            if (total > advertise_array_home.size()) {
                                call_api_advertisAPI(String.valueOf(current_page + 1), null, "2");
                            }


                        } else {
                            pDialog.dismiss();

                            // An empty page shows "not found" only when no rows are loaded at all,
                            // so an empty last page keeps the rows already shown.
                            if (advertise_array_home.size() == 0) {
                                txtnofound.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        pDialog.dismiss();
                        if (dataHelper.advertise_array.size() == 0) {
                            txtnofound.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                }
                pDialog.dismiss();
                callpage = true;
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                connection_error();
            }

        });

// Access the RequestQueue through singleton.
        this.requesttag = requesttag;
        // Unlike the search request, caching is not turned off here, so Volley's default applies.
        requestAd.setTag(this.requesttag);

        requestAd.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(this).addToRequestque(requestAd);

    }


    /**
     * A plain AsyncTask. doInBackground runs off the main thread and fetches booking counts and
     * verification flags for the session token. onPostExecute runs on the main thread and stores
     * them and updates the badge.
     */
    class bookingAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // The session token and language go in the query string. On an I/O failure
                // onPostExecute gets null.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/getCountBooking" + "?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                // A content-type header is set on a GET with no body. The response is read line by
                // line and the line breaks are dropped.
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String line;
                try {
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    rd.close();
                }


                // The body is handed to this task's onPostExecute to parse.
                return response.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Acts only on a non-null body whose status is 1. A malformed body is logged, and the old
         * values stay in place.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;

            if (Response != null) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {

                        if (jsonObject.getInt("status") == 1) {

                            jsonObject = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                            // booking_count is read from "bookerCount" and booker_count from
                            // "bookingCount". The preference keys below follow the field names.
                            dataHelper.booking_count = jsonObject.getInt("bookerCount");
                            dataHelper.booker_count = jsonObject.getInt("bookingCount");
                            dataHelper.user_verified = jsonObject.getJSONObject("user").getString("verified");
                            dataHelper.user_verified_office = jsonObject.getJSONObject("user").getString("verified_office");
                            dataHelper.user_license_photo = jsonObject.getJSONObject("user").getString("licence");


                            // Stored so the values survive a restart. write is the shared editor,
                            // so anything else pending on it is committed as well.
                            write.putInt("booker_count", dataHelper.booker_count);
                            write.putInt("booking_count", dataHelper.booking_count);
                            write.putString("user_verified", dataHelper.user_verified);
                            write.putString("user_verified_office", dataHelper.user_verified_office);
                            write.putString("user_licence", dataHelper.user_license_photo);
                            write.commit();

                            // The same badge rule as in setmenu, applied again with the values
                            // just refreshed.
                            if (dataHelper.user_type_usage.equals("individual")) {
                                if (dataHelper.user_verified.equals("1")) {
                                    imgverify.setVisibility(View.VISIBLE);
                                } else {
                                    imgverify.setVisibility(View.GONE);
                                }

                            } else {
                                if (dataHelper.user_verified_office.equals("1")) {
                                    imgverify.setVisibility(View.VISIBLE);
                                } else {
                                    imgverify.setVisibility(View.GONE);
                                }
                            }


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
    }


    /**
     * The same pattern as bookingAPI, for /user/getBalance. It runs on each resume and updates the
     * credit shown in the drawer.
     */
    class balanceAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // The session token and language go in the query string, and an I/O failure
                // returns null to onPostExecute.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/getBalance" + "?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String line;
                try {
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    rd.close();
                }

                return response.toString();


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
            String Response = (String) o;

            if (Response != null) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {

                        if (jsonObject.getInt("status") == 1) {

                            jsonObject = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                            // Credit is the sum of both counters, stored as text. For example,
                            // available 3 and available_premium 2 give "5". The add button
                            // compares this text with "0" to decide between the add screen and the
                            // package screen.
                            dataHelper.user_credit = String.valueOf(jsonObject.getInt("available") + jsonObject.getInt("available_premium"));


                            write.putString("user_credit", dataHelper.user_credit);
                            write.commit();

                            // The label is updated even for guests, whose credit text setmenu
                            // keeps hidden.
                            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }
    }





    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        // Builds the shared error dialog from dialog_view with the connection error text and a
        // single button that dismisses it.
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout layout = alertDialog.findViewById(R.id.main);
        TextView textView = alertDialog.findViewById(R.id.txt);
        Button btn_gotit = alertDialog.findViewById(R.id.btn);

        textView.setText(R.string.connectionError);
        btn_gotit.setText(R.string.gotit);

        btn_gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Touching outside does not close the dialog, so the user must press the button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The transparent background is set after show(), on the window the dialog is already
        // using.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


}
