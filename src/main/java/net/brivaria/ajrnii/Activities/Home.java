/*
 * Shows a paged list of advertisements filtered by tab (ad type), country, city and area, beside a
 * navigation drawer whose entries depend on login state. Lists are cached in static maps keyed by
 * these filters, so returning to a filter reuses its rows, its last loaded page and its last known
 * total. A fresh filter starts with ten placeholder rows; call_api_advertisAPI then fetches page
 * after page, overwriting placeholders with the first page and appending later pages until the
 * list holds the server's total. On each resume a second request compares the server total with
 * the cached one and shows a refresh bar when it grew, and two background tasks refresh the credit
 * balance and verification flags. attachBaseContext and setLocale apply the stored language before
 * the layout inflates.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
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
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.Home_Adapter;
import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Custome_View.TextBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.dataHelper.advertise_model;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;
import net.brivaria.ajrnii.SubClass.languageAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the drawer entries registered at the end of onCreate; onClick
 * tells them apart by view id.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout nav;
    private TextBox area_text, country_text;
    private ImageView menu, imageadd, search, imgprofile, imgverify, imglogin;
    private TextView txtname, txtcredit, txtcredittitle;
    private RecyclerView recyclerView;
    private Home_Adapter home_adapter;
    private TabLayout tabLayout;
    private LinearLayout home, paymenthistory, editprofile, buypackage, myad, wishlist, getverify, add, booklist, login, balance, companies,
            required_for_rent, notif, review, aboutus, language, contact_us, ll_refresh;
    private Animation shake;
    /**
     * After setupFilters runs, this is the same list object stored in hashMap_advertise_array_home
     * under the current filter key, so adding, replacing or clearing rows here also changes the
     * cache. Being static, it and the maps below outlive this activity and are reused by the next
     * Home instance.
     */
    public static ArrayList<advertise_model> advertise_array_home = new ArrayList<>();
    /**
     * Maps a key from generateHashMapKey to the rows loaded for that filter combination.
     */
    public static HashMap<String, ArrayList<advertise_model>> hashMap_advertise_array_home = new HashMap<>();
    /**
     * Last page number loaded for each filter key; setupRecyclerViewDataFlow resumes from the page
     * after it.
     */
    public static HashMap<String, Integer> hashMap_current_page = new HashMap<>();
    /**
     * Server total known for each filter key, taken from page-one replies or from the refresh bar;
     * the update check compares new totals with it.
     */
    public static HashMap<String, Integer> hashMap_current_total = new HashMap<>();
    private String response_setting;
    private ProgressBar pb_loading;
    /**
     * preferences is the default preferences file holding "LANG"; read and write both point to the
     * app's own private preferences file opened in onCreate.
     */
    private SharedPreferences preferences, read;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    private JSONObject json;
    /**
     * doubleBackToExitPressedOnce counts back presses at the task root, starting at 1; page is the
     * page number the next setRequest asks for.
     */
    private int doubleBackToExitPressedOnce = 1,page =1;
    private String context = "",requesttag="0";
    private boolean callpage = true;
    private int last_page = 1;
    /**
     * Page number taken from the latest list reply, used to decide between overwriting rows (page
     * 1) and appending them.
     */
    public int current_page;
    private RequestQueue requestQueue;
    private TextView txtnofound;
    /**
     * Holds only the newest list request, since every call_api_advertisAPI replaces it;
     * stopPendingAPIRequest can cancel only this one.
     */
    public JsonObjectRequest requestAd =null;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so this is where preferences is first assigned; onClick later
        // writes "LANG" through it.
        preferences= PreferenceManager.getDefaultSharedPreferences(newBase);
        // The stored "LANG" wins; the current dataHelper.language is only the fallback when
        // nothing is stored yet.
        dataHelper.language= preferences.getString("LANG",dataHelper.language);
        // The wrapped context carries the chosen locale, so every resource this activity inflates
        // is in that language.
        Context context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(context);
    }

    /**
     * dataHelper.language is refreshed from "LANG" (default lang), and the locale applied is the
     * lang argument. The configuration is updated twice: first the locale, then the layout
     * direction on API 17 and above.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language=preferences.getString("LANG",lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration carries only the locale for the first update.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Reading back the live configuration after the locale update lets the layout direction be
        // set on the full configuration rather than on the near-empty one above.
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Binds every view by id, so it must run after setContentView; the progress dialog is made
     * non-cancelable and is dismissed only by the list request handlers.
     */
    private void define_view() {
        menu = findViewById(R.id.imagemenu);
        imageadd = findViewById(R.id.imageadd);
        search = findViewById(R.id.imagesearch);
        nav = findViewById(R.id.dl);
        area_text = findViewById(R.id.area_text);
        country_text = findViewById(R.id.country_text);
        recyclerView = findViewById(R.id.recycler);
        tabLayout = findViewById(R.id.tablayout);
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
        // Played on a drawer entry when it is tapped, in onClick's default branch.
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        pb_loading = findViewById(R.id.pb_loading);
        ll_refresh = findViewById(R.id.ll_refresh);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DEBUGAPI", "login on resume device_token  >>> " + read.getString("user_device_token",""));
        // The flag is cleared before reloading so one request for a refresh causes exactly one
        // reload.
        if (dataHelper.update_advertise_listing) {
            dataHelper.update_advertise_listing = false;
            setupRecyclerViewDataFlow();
        }
        // Checks for new ads, redraws the drawer for the current login state, then starts the
        // balance and booking tasks; their onPostExecute updates the credit text and the verified
        // badge once they finish.
        call_api_isNewAPIDataUpdateAvailable();
        setmenu();

        new balanceAPI().execute();
        new bookingAPI().execute();
    }

    /**
     * Chooses drawer entries by dataHelper.islogin: logged-in users see account entries and a
     * logout icon, guests see only the login entry, companies and the welcome text.
     */
    private void setmenu() {
        if (dataHelper.islogin) {
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredittitle.setText(R.string.label_credit_c);
            paymenthistory.setVisibility(View.VISIBLE);
            txtcredit.setVisibility(View.VISIBLE);
            imglogin.setVisibility(View.VISIBLE);
            imglogin.setImageResource(R.drawable.power);
            imglogin.setClickable(true);
            add.setVisibility(View.VISIBLE);
            myad.setVisibility(View.VISIBLE);
            wishlist.setVisibility(View.VISIBLE);
            booklist.setVisibility(View.VISIBLE);
            buypackage.setVisibility(View.VISIBLE);
            editprofile.setVisibility(View.VISIBLE);
            review.setVisibility(View.VISIBLE);
            companies.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            getverify.setVisibility(View.VISIBLE);
            // Individuals use user_verified, other user types use user_verified_office; only the
            // string "1" shows the badge.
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
            // Both the string "null" and an empty string fall back to the bundled photo; otherwise
            // the stored path is prefixed with base_url.
            if (!dataHelper.user_profile_photo.equals("null") && !dataHelper.user_profile_photo.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            }
            txtname.setText(dataHelper.user_name);
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));
        } else {
            companies.setVisibility(View.VISIBLE);
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredit.setVisibility(View.GONE);
            imgverify.setVisibility(View.GONE);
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
            txtcredittitle.setText("");
        }
    }

    /**
     * Holds the larger total found by the last update check; the refresh bar's click stores it as
     * the known total.
     */
    int new_total = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> " + this.getClass().getSimpleName());
        // With a transparent status bar and these flags the layout draws behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Applied before setContentView so the inflated layout uses the chosen language and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_home);
        final Bundle data = getIntent().getExtras();
        if (data != null) {
            // Stays "" when the activity starts without extras.
            context = data.getString("context");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // write and read target the same private file; logout and the language toggle write
        // through write.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        define_view();
        menu.setImageResource(R.drawable.menu);
        imageadd.setImageResource(R.drawable.add);
        // A transparent scrim keeps the content behind the open drawer undimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        country_text.setTitle(R.string.select_country);
        country_text.hidestar();
        area_text.setTitle(R.string.select_location);
        area_text.hidestar();
        // Hidden until a reply shows the first page is empty.
        txtnofound.setVisibility(View.GONE);

        // The tab listener is attached only after this first load, so tab selections made inside
        // setupFilters here do not start a second load.
        setupRecyclerViewDataFlow();
        setupTabListener();

        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the running page chain, stores new_total as the known total so the bar
                // stays hidden until the total grows again, then empties the list and reloads from
                // page 1 with placeholders.
                stopPendingAPIRequest();
                ll_refresh.setVisibility(View.GONE);
                hashMap_current_total.put(generateHashMapKey(), new_total);
                resetRecyclerView();
                setupRecyclerView();
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nav.isDrawerOpen(GravityCompat.START)) {
                    nav.closeDrawer(GravityCompat.START);
                } else {
                    nav.openDrawer(GravityCompat.START);
                }
            }
        });

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users with empty or "0" credit are sent to buy a package, others to
                // the new-ad form; guests go to login.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if ((appHelper.isEmptyString(dataHelper.user_credit)) || (dataHelper.user_credit.equalsIgnoreCase("0"))) {
                        startActivity(new Intent(Home.this, Buy_Package.class));
                    } else {
                        startActivity(new Intent(Home.this, Add_New_Advertise.class));
                    }
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Home.this, Login.class));
                }
            }
        });
        // Home finishes here, so coming back from the companies screen needs a new Home instance.
        companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Companies.class);
                startActivity(intent);
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting from_search makes onPause leave the running list request alone while the
                // search screen is open.
                dataHelper.from_search = true;
                Intent intent = new Intent(Home.this, Search.class);
                startActivity(intent);
            }
        });
        country_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home finishes before the country screen starts, so it is not left on the back
                // stack.
                Intent intent = new Intent(Home.this, SelectCountry.class);
                finish();
                startActivity(intent);
            }
        });
        area_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current listing flags and ad type are handed over as extras.
                Intent intent = new Intent(Home.this, Areas.class);
                intent.putExtra("from_companies_listing", dataHelper.from_companies_listing);
                intent.putExtra("from_search", dataHelper.from_search);
                intent.putExtra("selected_ad_type_for", dataHelper.selected_ad_type_for);
                Log.d("DEBUGAPI", "selected_ad_type_for  >>> " + dataHelper.selected_ad_type_for);
                startActivity(intent);
            }
        });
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
        // When the app is not exempt from battery optimization the system request screen opens;
        // any exception is swallowed so the activity still starts.
        try {
            if (!checkAndAskForBatteryOptimization()) {
                openPowerSettings(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * First fully visible row per tab, saved when a tab is left and restored by
     * populateRecyclerView; the layout manager reports -1 when no row is fully visible.
     */
    int lastResidentialViewed = 0, lastCommercialViewed = 0, lastIndustrialViewed = 0, lastInvestmentViewed = 0;

    private void setupTabListener() {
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
                } else if (tab.getPosition() == 3) {
                    dataHelper.selected_ad_type = "investment";
                }
                dataHelper.selected_venue_type = "";
                ll_refresh.setVisibility(View.GONE);
                call_api_isNewAPIDataUpdateAvailable();
                setupRecyclerViewDataFlow();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("DEBUGAPI", "onTabUnselected  >>> " + tab.getPosition());
                if (tab.getPosition() == 0) {
                    lastResidentialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 1) {
                    lastCommercialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 2) {
                    lastIndustrialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 3) {
                    lastInvestmentViewed = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Cancels the running request, applies the filters (which picks the cached list for the key),
     * then either starts fresh when that list is empty or shows the cached rows and resumes
     * paging. Example: a key whose last loaded page is 3 asks for page 4.
     */
    private void setupRecyclerViewDataFlow() {
        stopPendingAPIRequest();
        setupFilters();
        // A tab selected inside setupFilters has already loaded once; that request is cancelled
        // so only the load below runs.
        stopPendingAPIRequest();

        if (advertise_array_home.size() == 0) {
            setupRecyclerView();
        } else {
            populateRecyclerView();
            if (hashMap_current_page.containsKey(generateHashMapKey())) {
                this.page = hashMap_current_page.get(generateHashMapKey()) + 1;
            } else {
                // Only placeholders are cached when the first page never came: it is asked for again.
                this.page = 1;
            }
            setRequest();
        }
    }

    /**
     * A new adapter and layout manager are made on every call, then the list jumps to the saved
     * row for the selected type. Example: lastCommercialViewed of 12 puts row 12 at the top on the
     * commercial tab.
     */
    private void populateRecyclerView() {
        if (advertise_array_home.size() > 0) {
            txtnofound.setVisibility(View.GONE);
        }
        home_adapter = new Home_Adapter(Home.this, advertise_array_home);
        LinearLayoutManager llm = new LinearLayoutManager(Home.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(home_adapter);
        if (dataHelper.selected_ad_type.equalsIgnoreCase("residential")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastResidentialViewed, 0);
        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("commercial")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastCommercialViewed, 0);
        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("industrial")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastIndustrialViewed, 0);
        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("investment")) {
            dataHelper.selected_ad_type = "investment";
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastInvestmentViewed, 0);
        }
    }

    /**
     * Fills the country and area labels from dataHelper, normalising unset choices, then selects
     * the tab for the ad type and makes advertise_array_home point to the list cached for the
     * resulting key.
     */
    private void setupFilters() {
        if (appHelper.isAr(Home.this)) {
            country_text.setText(dataHelper.selected_country_name_ar);
        } else {
            country_text.setText(dataHelper.selected_country_name_en);
        }
        // An area counts as unset when its name is empty or its id is -1; then the city decides
        // the label. Example: city id 5 with area id -1 shows the city name and keeps area id -1.
        if (dataHelper.selected_area_name.equals("") || dataHelper.selected_area_id == -1) {
            if (dataHelper.selected_city_name.equals("") || dataHelper.selected_city_id == -1) {
                // Neither city nor area is chosen, so both ids become -1 and both names become the
                // localized "All".
                area_text.setText(getResources().getString(R.string.all));
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
                dataHelper.selected_area_name = getResources().getString(R.string.all);
                dataHelper.selected_city_name = getResources().getString(R.string.all);
            } else {
                area_text.setText(dataHelper.selected_city_name);
                dataHelper.selected_area_id = -1;
            }
        } else {
            // An area named with the localized "All" string is treated like an unset area.
            if (dataHelper.selected_area_name.equals(getResources().getString(R.string.all))) {
                if (dataHelper.selected_city_id == -1) {
                    area_text.setText(getResources().getString(R.string.all));
                    dataHelper.selected_area_id = -1;
                    dataHelper.selected_city_id = -1;
                    dataHelper.selected_area_name = getResources().getString(R.string.all);
                    dataHelper.selected_city_name = getResources().getString(R.string.all);
                } else {
                    area_text.setText(dataHelper.selected_city_name);
                    dataHelper.selected_area_id = -1;
                }
            } else {
                area_text.setText(dataHelper.selected_area_name);
            }
        }

        // An empty type defaults to residential without selecting a tab; tab 0 is the one matching
        // it.
        if (dataHelper.selected_ad_type.equals("")) {
            dataHelper.selected_ad_type = "residential";
        } else {
            if (dataHelper.selected_ad_type.equals("residential")) {
                // Once the tab listener is attached, selecting a different tab here runs
                // onTabSelected, which loads that tab's list.
                tabLayout.getTabAt(0).select();
            } else if (dataHelper.selected_ad_type.equals("commercial")) {
                tabLayout.getTabAt(1).select();
            } else if (dataHelper.selected_ad_type.equals("industrial")) {
                tabLayout.getTabAt(2).select();
            } else if (dataHelper.selected_ad_type.equals("investment")) {
                tabLayout.getTabAt(3).select();
            }
        }

        String key = generateHashMapKey();
        // A new filter combination gets an empty list registered in the map at once, so rows added
        // later are cached under this key.
        if (!hashMap_advertise_array_home.containsKey(key)) {
            advertise_array_home = new ArrayList<>();
            hashMap_advertise_array_home.put(key, advertise_array_home);
        } else {
            advertise_array_home = hashMap_advertise_array_home.get(key);
        }
    }

    /**
     * Joins the four filter values without separators. Example: "residential", country 1, city -1
     * and area -1 give "residential1-1-1".
     */
    private String generateHashMapKey() {
        return (dataHelper.selected_ad_type +
                dataHelper.selected_country_id +
                dataHelper.selected_city_id +
                dataHelper.selected_area_id);
    }

    /**
     * Shows the spinner, restarts at page 1, appends ten placeholder rows so the list is not blank
     * while waiting, rebinds the adapter and asks for page 1; the page-one reply overwrites the
     * placeholders in place and trims any left over.
     */
    private void setupRecyclerView() {
        Log.d("DEBUGAPI", " setupRecyclerView >>> ");
        pb_loading.setVisibility(View.VISIBLE);
        // The constructed getdata object is not kept.
        new getdata(Home.this);
        this.page = 1;
        addPlaceholderSet(10);
        populateRecyclerView();
        setRequest();
    }

    /**
     * Adds the same placeholder object plusItemCount times; its id of 0 is how the error handler
     * finds and removes placeholders.
     */
    private void addPlaceholderSet(int plusItemCount) {
        advertise_model placeHolder = new advertise_model();
        placeHolder.id =0;
        placeHolder.title_en ="";
        placeHolder.title_ar ="";
        placeHolder.ad_type ="";
        placeHolder.advertising_type ="";
        placeHolder.description ="";
        placeHolder.created_at ="";
        placeHolder.city ="";
        placeHolder.price ="";
        placeHolder.is_soldout ="";
        placeHolder.like=false;
        placeHolder.main_image ="";
        placeHolder.area ="";
        for (int i = 0; i < plusItemCount; i++) {
            advertise_array_home.add(placeHolder);
        }
    }

    /**
     * Asks for the page in the field page with tag "1"; pages that the reply handler requests
     * itself use tag "2".
     */
    private void setRequest() {
        // Trigger the API call
        call_api_advertisAPI(String.valueOf(page), null, "1");
        Log.d("DEBUGAPI", "getListAdvertising API URL  >>> " +dataHelper.base_url+ dataHelper.api_version + "/getListAdvertising");
        Log.d("DEBUGAPI", "getListAdvertising Full URL  >>> " + dataHelper.base_url+dataHelper.api_version + "/getListAdvertising?page="+page+"&language="+dataHelper.language+"&type="+ dataHelper.selected_ad_type+ "&city_id="+dataHelper.selected_city_id+ "&area_id="+ dataHelper.selected_area_id +"&device_type=android&country_id=" +dataHelper.selected_country_id);
    }

    /**
     * Returns true below API 23 and when the app already ignores battery optimization, false
     * otherwise.
     */
    private boolean checkAndAskForBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return true;
            } else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        }
        return true;
    }

    /**
     * The package: URI names this app, so the system dialog asks about this package; the context
     * argument is not used.
     */
    private void openPowerSettings(Context context) {
        startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + this.getPackageName())));
    }

    @Override
    public void onBackPressed() {
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        } else {
            if (this.isTaskRoot()&& doubleBackToExitPressedOnce<2){
                doubleBackToExitPressedOnce++;
                Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();
            } else if (this.isTaskRoot()&& doubleBackToExitPressedOnce>=2){
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onStop() {
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DEBUGAPI","dataHelper.from_details  >>> " + dataHelper.from_details);
        if (dataHelper.from_details == true || dataHelper.from_search == true) {
        } else {
            stopPendingAPIRequest();
        }
        Log.d("DEBUGAPI", "onpause  >>> ");
    }

    /**
     * A cancelled Volley request delivers neither response nor error, and since each page reply
     * starts the next page, cancelling the current one ends the chain.
     */
    private void stopPendingAPIRequest() {
        if (requestAd != null) {
            requestAd.cancel();
        }
    }

    /**
     * The size is read before clearing because the adapter needs the count of removed rows;
     * home_adapter must already exist. The cached list in the map is the same object, so it is
     * emptied too.
     */
    public void resetRecyclerView() {
        int size = advertise_array_home.size();
        advertise_array_home.clear();
        home_adapter.notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onClick(View v) {
        // Clears city and area ids, then restarts Home; the new instance's setupFilters sees both
        // ids as -1 and shows "All".
        if (v.getId() == R.id.home) {
            if (nav.isDrawerOpen(GravityCompat.START)) {
                nav.closeDrawer(GravityCompat.START);
            } else {
                nav.openDrawer(GravityCompat.START);
            }
            dataHelper.selected_area_id = -1;
            dataHelper.selected_city_id = -1;
            Intent intent = new Intent(Home.this, Home.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.imglogin) {
            // Asks for confirmation in a custom dialog before logging out.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView msg = alertDialog.findViewById(R.id.textView1alert3);
            Button okButton = alertDialog.findViewById(R.id.button2alert);
            Button cancelButton = alertDialog.findViewById(R.id.button1alert);
            msg.setText(R.string.logout);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("DEBUGAPI", "logout home  >>> ");
                    // The device token is read before write.clear wipes the file, then written
                    // back below with the other values meant to survive logout.
                    dataHelper.user_device_token = read.getString("user_device_token",dataHelper.user_device_token);
                    write.clear();
                    write.commit();
                    // The language also goes to the default preferences, where attachBaseContext
                    // reads it after recreate.
                    preferences.edit().putString("LANG",dataHelper.language).apply();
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
                    // In-memory user data is cleared before recreate, so the rebuilt activity's
                    // setmenu shows the guest drawer.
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

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Wrap-content width and full height on a transparent window, so only the dialog
            // layout's own content is drawn.
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        } else if (v.getId() == R.id.language) {
            // Flips between "ar" and "en", sets the matching layout direction at once and stores
            // the choice under "LANG" for attachBaseContext after recreate.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this, "en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this, "ar");
                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            preferences.edit().putString("LANG",dataHelper.language).apply();
            // Renames the stored city and area to the new language by matching ids in the loaded
            // arrays; with an id of -1 or an empty array nothing matches and the old names stay.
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
            setLocale(dataHelper.language);
            recreate();
            new languageAPI().json();
        } else {
            // Every other entry closes the drawer, shakes the tapped view and passes its id to
            // menu_click.
            nav.closeDrawer(GravityCompat.START);
            v.startAnimation(shake);
            new menu_click(this, v.getId());
        }
    }


    private void call_api_advertisAPI(String page, JSONObject jsonBody, String tag) {
        // The filters this page is for. The page chain goes on while the user is in search;
        // a reply that comes after the filters changed there is dropped, so it is never
        // cached under the new filters.
        final String key = generateHashMapKey();
        // The URL uses the filters as they are at call time and the page number passed in.
        String urlget = dataHelper.base_url+dataHelper.api_version + "/getListAdvertising?page="+page+"&language="+dataHelper.language+"&type="+ dataHelper.selected_ad_type+ "&city_id="+dataHelper.selected_city_id+ "&area_id="+ dataHelper.selected_area_id +"&device_type=android&country_id=" +dataHelper.selected_country_id;
        requestAd = new JsonObjectRequest(Request.Method.GET, urlget, jsonBody, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!key.equals(generateHashMapKey())) {
                    return;
                }
                JSONArray json_gallery = new JSONArray();
                try {
                    Log.d("DEBUGAPI", "advertisAPI response  >>> " + response.toString());
                    String advertiseresponse = response.toString();
                    JSONObject object = new JSONObject(advertiseresponse);
                    // Only status 1 is read as success; any other status is handled like an empty
                    // first page.
                    if (object.getInt("status") == 1) {
                        JSONArray json_array = object.getJSONObject("data").getJSONArray("data");
                        last_page = object.getJSONObject("data").getInt("last_page");
                        current_page = object.getJSONObject("data").getInt("current_page");
                        int total = object.getJSONObject("data").getInt("total");
                        // The total is recorded only from page 1, so the update check compares
                        // against the count seen when the list was loaded from the start.
                        if (current_page == 1) {
                            hashMap_current_total.put(generateHashMapKey(), total);
                        }
                        int size = json_array.length();
                        int arraysize = advertise_array_home.size();
                        // On page 1, rows beyond the reply's size are dropped from the end.
                        // Example: 10 placeholders and 4 ads remove rows 9 down to 4, leaving 4
                        // rows to be overwritten below.
                        if (current_page == 1) {
                            if (advertise_array_home.size() > size) {
                                for (int i = arraysize - 1; i > size - 1; i--) {
                                    advertise_array_home.remove(i);
                                }
                                home_adapter.notifyDataSetChanged();
                            }
                        }
                        if (size > 0) {
                            pb_loading.setVisibility(View.GONE);
                            for (int i = 0; i < json_array.length(); i++) {
                                advertise_model model = new advertise_model();
                                JSONObject jobj = new JSONObject(String.valueOf(json_array.getJSONObject(i)));
                                model.id = jobj.getInt("id");
                                model.title_en = jobj.getString("title_en");
                                model.title_ar = jobj.getString("title_ar");
                                model.ad_type = jobj.getString("ad_type");
                                model.advertising_type = jobj.getString("advertising_type");
                                model.description = jobj.getString("description");
                                model.created_at = jobj.getString("created_at");
                                model.city = jobj.getString("city_id");
                                model.price = jobj.getString("price");
                                model.is_soldout = jobj.getString("is_soldout");
                                model.like = false;
                                // A missing main_image leaves an empty string rather than failing
                                // the whole row.
                                try {
                                    model.main_image = jobj.getString("main_image");
                                } catch (Exception e) {
                                    model.main_image = "";
                                }
                                // The gallery is main_image followed by other_image1 to
                                // other_imageN from a JSON object held as a string; empty or
                                // "null" entries are skipped and any parse error empties the
                                // gallery.
                                try {
                                    model.other_photo.clear();
                                    dataHelper.other_image.clear();
                                    try {
                                        if (!jobj.getString("main_image").equals("") &&
                                                !jobj.getString("main_image").equals("null")) {
                                            model.other_photo.add(jobj.getString("main_image"));
                                        }
                                    } catch (Exception e) {
                                    }
                                    JSONObject otherImage = new JSONObject(jobj.getString("other_image"));
                                    if (otherImage.length() > 0) {
                                        for (int j = 1; j <= otherImage.length(); j++) {
                                            if (!otherImage.getString("other_image" + j).equals("") &&
                                                    !otherImage.getString("other_image" + j).equals("null")) {
                                                model.other_photo.add(otherImage.getString("other_image" + j));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    model.other_photo.clear();
                                }

                                // The area name is taken in the current language only when "area"
                                // is an object; otherwise the model keeps its default area.
                                if (dataHelper.language.equals("ar")) {
                                    if (jobj.has("area") && jobj.get("area") instanceof JSONObject) {
                                        model.area = jobj.getJSONObject("area").getString("name_ar");
                                    }
                                } else {
                                    if (jobj.has("area")) {
                                        if (jobj.get("area") instanceof JSONObject) {
                                            model.area = jobj.getJSONObject("area").getString("name_en");
                                        }
                                    }
                                }

                                // On page 1, existing positions are overwritten in place with a
                                // change notice; later pages, or rows past the list's end, are
                                // appended with an insert notice.
                                if (advertise_array_home.size() > i && current_page == 1) {
                                    advertise_array_home.set(i, model);
                                    home_adapter.notifyItemChanged(i);
                                } else {
                                    advertise_array_home.add(model);
                                    home_adapter.notifyItemInserted(advertise_array_home.size() - 1);
                                }
                                hashMap_advertise_array_home.put(generateHashMapKey(), advertise_array_home);
                            }
                            // Recorded after the whole page is in the list, so a resumed flow asks
                            // for the page after this one.
                            hashMap_current_page.put(generateHashMapKey(), current_page);
                            pDialog.dismiss();
                            txtnofound.setVisibility(View.GONE);
                            // keep loading following pages until every ad is in the list
                            if (total > advertise_array_home.size()) {
                                call_api_advertisAPI(String.valueOf(current_page+1), null, "2");
                            }
                        } else {
                            pb_loading.setVisibility(View.GONE);
                            Log.d("DEBUGAPI", "first_else  >>> ");
                            pDialog.dismiss();
                            if (advertise_array_home.size() == 0) {
                                if (current_page == 1) {
                                    txtnofound.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        Log.d("DEBUGAPI", "second_else  >>> ");
                        pDialog.dismiss();
                        if (advertise_array_home.size() == 0) {
                            if (current_page == 1) {
                                txtnofound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d("DEBUGAPI", "first catch  >>> ");
                    pDialog.dismiss();
                    e.printStackTrace();
                }
                // Dismissed again after every branch, including the JSON error path.
                pDialog.dismiss();
                callpage = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("DEBUGAPI", "onErrorResponse  >>> ");
                pb_loading.setVisibility(View.GONE);
                pDialog.dismiss();
                for (int i = advertise_array_home.size() - 1; i >= 0; i--) {
                    if (advertise_array_home.get(i).id == 0) {
                        advertise_array_home.remove(i);
                    }
                }
                home_adapter.notifyDataSetChanged();
                Toast.makeText(Home.this, R.string.connectionError, Toast.LENGTH_SHORT).show();
                callpage = true;
            }
        });
        // Caching is off so each page comes from the server; the policy allows a 20-second
        // timeout, no retries and a backoff multiplier of 1.
        requestAd.setShouldCache(false);
        requestAd.setTag(tag);
        requestAd.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        MySingleton.getInstance(this).addToRequestque(requestAd);
    }

    /**
     * Requests the same list URL with the current page and compares the reported total with the
     * cached total for the current key; errors are ignored.
     */
    private void call_api_isNewAPIDataUpdateAvailable() {
        String urlget = dataHelper.base_url + dataHelper.api_version + "/getListAdvertising?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id + "&device_type=android&country_id=" + dataHelper.selected_country_id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlget, json, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    Log.d("DEBUGAPI", "isNewAPIDataUpdateAvailable response  >>> " + response.toString());
                    String advertiseresponse = response.toString();
                    JSONObject object = new JSONObject(advertiseresponse);
                    if (object.getInt("status") == 1) {
                        int total = object.getJSONObject("data").getInt("total");
                        Log.d("DEBUGAPI", "total  >>> " + total);
                        // With no cached total yet, last_total equals total and no bar is shown.
                        // Example: cached 40 and server 43 show the bar and set new_total to 43.
                        int last_total = total;
                        if (hashMap_current_total.containsKey(generateHashMapKey())) {
                            last_total = hashMap_current_total.get(generateHashMapKey());
                        }
                        Log.d("DEBUGAPI", "total  >>> " + total);
                        Log.d("DEBUGAPI", "last_total  >>> " + last_total);
                        if (total > last_total) {
                            ll_refresh.setVisibility(View.VISIBLE);
                            new_total = total;
                        }
                    }
                } catch (JSONException e) {
                    Log.d("DEBUGAPI", "first catch  >>> ");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("DEBUGAPI", "onErrorResponse  >>> ");
            }
        });
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        MySingleton.getInstance(Home.this).addToRequestque(jsonObjectRequest);
    }

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        // Shows a connection error dialog that closes only through its button.
        Dialog dialog = new Dialog(this);
        // set the custom dialog components - text and button
        dialog.setContentView(R.layout.dialog_view);
        final LinearLayout linearLayout = dialog.findViewById(R.id.main);
        final TextView txt = dialog.findViewById(R.id.txt);
        Button dialogButton = dialog.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        dialogButton.setText(R.string.gotit);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sends a GET request with the token in the query. Lines are joined without newlines, which is
     * enough for a JSON body. Each task hands its own body to onPostExecute; on an IO error it is
     * null and only the stack trace is printed.
     */
    class bookingAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL apiUrl = new URL(dataHelper.base_url + dataHelper.api_version+ "/user/getCountBooking?api_token="+ dataHelper.user_token+"&language="+dataHelper.language);
                URLConnection connection = apiUrl.openConnection();
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStreamReader inputStreamReader=new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader= new BufferedReader(inputStreamReader);
                StringBuilder builder= new StringBuilder();
                try {
                    String line;
                    while((line = bufferedReader.readLine())!= null)
                        builder.append(line);
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                return builder.toString();
            }  catch (MalformedURLException e1) {
                e1.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;
            if (Response!=null){
                try {
                    JSONObject object= new JSONObject(Response.trim());
                    if (Response!= null && object.getInt("status")==1){
                        JSONObject jsonarray=new JSONObject(String.valueOf(object.getJSONObject("data")));
                        dataHelper.booking_count = jsonarray.getInt("bookerCount");
                        dataHelper.booker_count = jsonarray.getInt("bookingCount");
                        dataHelper.user_verified= jsonarray.getJSONObject("user").getString("verified");
                        dataHelper.user_verified_office = jsonarray.getJSONObject("user").getString("verified_office");
                        dataHelper.user_license_photo = jsonarray.getJSONObject("user").getString("licence");
                        write.putInt("booker_count",dataHelper.booker_count);
                        write.putInt("booking_count",dataHelper.booking_count);
                        write.putString("user_verified",dataHelper.user_verified);
                        write.putString("user_verified_office",dataHelper.user_verified_office);
                        write.putString("user_licence",dataHelper.user_license_photo);
                        write.commit();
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's balance in the background and, on a status 1 reply, stores and shows the
     * credit.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The token and language go in the query string of a GET request.
                URL apiUrl = new URL(dataHelper.base_url + dataHelper.api_version+ "/user/getBalance?api_token="+ dataHelper.user_token+"&language="+dataHelper.language);
                URLConnection connection = apiUrl.openConnection();
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStreamReader inputStreamReader=new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader= new BufferedReader(inputStreamReader);
                StringBuilder builder= new StringBuilder();
                try {
                    String line;
                    while((line = bufferedReader.readLine())!= null)
                        builder.append(line);
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                return builder.toString();
            }  catch (MalformedURLException e1) {
                e1.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;
            if (Response!=null){
                try {
                    JSONObject object= new JSONObject(Response.trim());
                    if (Response!= null && object.getInt("status")==1){
                        JSONObject jsonarray=new JSONObject(String.valueOf(object.getJSONObject("data")));
                        // Credit is the sum of both counters. Example: available 3 and
                        // available_premium 2 give "5".
                        dataHelper.user_credit = String.valueOf(jsonarray.getInt("available") + jsonarray.getInt("available_premium"));
                        write.putString("user_credit",dataHelper.user_credit);
                        write.commit();
                        txtcredit.setText(dataHelper.user_credit+" "+getResources().getString(R.string.ads));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
