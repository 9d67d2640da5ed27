/*
 * Shows one company's ads as a paged list, filtered by a type tab (residential, commercial,
 * industrial, investment) and by the country, city and area held in dataHelper, inside a screen
 * with a side drawer menu. setupRecyclerViewDataFlow resolves the filters and points
 * advertise_array_companyListing at the cached list for the current filter key. It then either
 * fills ten placeholder rows and asks for page 1, or shows the cached rows and asks for the next
 * page; call_api_advertisAPI replaces or appends rows and keeps asking for the following page
 * while the server total exceeds the list size. Lists, last loaded pages and known totals sit in
 * static maps keyed by generateHashMapKey, so they outlive this activity instance, and the filters
 * are static dataHelper fields shared with other screens. On resume and on each tab change a
 * second request compares the server total with the stored one to offer a refresh bar, while two
 * AsyncTasks refresh the credit text and the verified badge.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;
import net.brivaria.ajrnii.SubClass.languageAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static net.brivaria.ajrnii.Data.dataHelper.aboutus_ar;
import static net.brivaria.ajrnii.Data.dataHelper.aboutus_en;
import static net.brivaria.ajrnii.Data.dataHelper.api_version;
import static net.brivaria.ajrnii.Data.dataHelper.area_Array;
import static net.brivaria.ajrnii.Data.dataHelper.base_image_url;
import static net.brivaria.ajrnii.Data.dataHelper.base_url;
import static net.brivaria.ajrnii.Data.dataHelper.booker_count;
import static net.brivaria.ajrnii.Data.dataHelper.booking_count;
import static net.brivaria.ajrnii.Data.dataHelper.city_Array;
import static net.brivaria.ajrnii.Data.dataHelper.from_details;
import static net.brivaria.ajrnii.Data.dataHelper.from_edit;
import static net.brivaria.ajrnii.Data.dataHelper.from_search;
import static net.brivaria.ajrnii.Data.dataHelper.islogin;
import static net.brivaria.ajrnii.Data.dataHelper.update_advertise_listing;
import static net.brivaria.ajrnii.Data.dataHelper.user_credit;
import static net.brivaria.ajrnii.Data.dataHelper.user_device_token;
import static net.brivaria.ajrnii.Data.dataHelper.user_id;
import static net.brivaria.ajrnii.Data.dataHelper.user_license_photo;
import static net.brivaria.ajrnii.Data.dataHelper.user_mail;
import static net.brivaria.ajrnii.Data.dataHelper.user_name;
import static net.brivaria.ajrnii.Data.dataHelper.user_phone;
import static net.brivaria.ajrnii.Data.dataHelper.user_profile_photo;
import static net.brivaria.ajrnii.Data.dataHelper.user_token;
import static net.brivaria.ajrnii.Data.dataHelper.user_type_usage;
import static net.brivaria.ajrnii.Data.dataHelper.user_verified;
import static net.brivaria.ajrnii.Data.dataHelper.user_verified_office;

/**
 * Handles its own drawer clicks through onClick; the anonymous listeners set in onCreate cover the
 * toolbar icons, the filters and the refresh bar.
 */
public class CompanyAdvertiseListing extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts at 1; the first back press at the task root raises it to 2 and only shows a toast,
     * and it is never lowered again, so every later back press at the root leaves.
     */
    private int doubleBackToExitPressedOnce = 1;
    private DrawerLayout nav;
    private ImageView menu, imglogin, imgprofile, imgverify, imageadd, search;
    private LinearLayout
            required_for_rent, home, balance, add, myad, buypackage, wishlist, booklist, paymenthistory, notif, companies,
            getverify, editprofile, login, contact_us, aboutus, review, language;

    /**
     * Custom field views used as tappable country and area filters; they open the country and area
     * pickers rather than taking typed input.
     */
    private TextBox country_text, area_text;


    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private TextView txtnofound, txtname, txtcredit, txtcredittitle;
    private ProgressDialog pDialog;
    private String requesttag = "0";
    /**
     * Page that setRequest asks for: 1 on a fresh load, or the cached last page plus one when
     * resuming a cached list; the page chain inside call_api_advertisAPI passes its own numbers
     * and leaves this field as it is.
     */
    private int page = 1;
    private boolean callpage = true;
    /**
     * Copied from each successful page reply; current_page decides whether rows replace
     * placeholders by index (page 1) or are appended.
     */
    private int last_page = 1, current_page;
    /**
     * Filled from the "context" extra of the starting intent when extras exist; stays empty
     * otherwise.
     */
    private String context = "";
    private Animation shake;
    private ProgressBar pb_loading;
    private LinearLayout ll_refresh;
    private SharedPreferences preferences;

    /**
     * The list the adapter shows; setupFilters repoints it at the cached list for the current key,
     * so it is the same object as that map entry and clearing it also empties the cache.
     */
    public static ArrayList<dataHelper.advertise_model> advertise_array_companyListing = new ArrayList<dataHelper.advertise_model>();
    /**
     * Loaded rows per filter key, so switching back to a tab or filter already seen shows its rows
     * at once; static, so it survives recreate().
     */
    public static HashMap<String, ArrayList<dataHelper.advertise_model>> hashMap_advertise_array_companyListing = new HashMap<>();
    /**
     * Last page number received per key; setupRecyclerViewDataFlow resumes at this value plus one.
     */
    public static HashMap<String, Integer> hashMap_current_page3 = new HashMap<String, Integer>();
    /**
     * Server total known per key, written when page 1 arrives and when the refresh bar is tapped;
     * the update check shows the bar only when the server reports more than this.
     */
    public static HashMap<String, Integer> hashMap_current_total3 = new HashMap<String, Integer>();

    /**
     * Latest larger total found by the update check, kept so that tapping the refresh bar can
     * record it as the known total for the key.
     */
    int new_total = 0;
    /**
     * First fully visible row per tab, saved when the tab is left and restored by
     * populateRecyclerView; being instance fields they reset to 0 when the activity is recreated.
     */
    int lastResidentialViewed = 0;
    int lastCommercialViewed = 0;
    int lastIndustrialViewed = 0;
    int lastInvestmentViewed = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so this is where the preferences field is first set; the language
        // toggle and logout later write "LANG" through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapped context is handed to super so resources and layouts of this activity resolve
        // in the saved language.
        Context context = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(context);
    }

    /**
     * Applies lang to the locale and layout direction, but reloads dataHelper.language from the
     * saved "LANG" value, which defaults to lang. The second updateConfiguration applies the
     * layout direction, which needs API 17.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, since every lookup targets the inflated layout; the progress
     * dialog is made non-cancellable so only the request callbacks close it.
     */
    private void define_view() {
        menu = findViewById(R.id.imagemenu);
        imageadd = findViewById(R.id.imageadd);
        search = findViewById(R.id.imagesearch);
        nav = findViewById(R.id.dl);
        country_text = findViewById(R.id.country_text);
        area_text = findViewById(R.id.area_text);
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
        // read is assigned in onCreate, which the lifecycle runs before this, so it is set here.
        Log.d("DEBUGAPI", "login on resume device_token  >>> " + read.getString("user_device_token", ""));

        // The flag is raised outside this class; it is cleared before reloading so a single change
        // causes a single reload.
        if (update_advertise_listing == true) {
            update_advertise_listing = false;
            setupRecyclerViewDataFlow();
        }
        // The update check and the two AsyncTasks run on every resume, whether or not the user is
        // logged in.
        call_api_isNewAPIDataUpdateAvailable();
        setmenu();
        new balanceAPI().execute();
        new bookingAPI().execute();
    }


    /**
     * Two drawer states: logged in shows the account entries, profile, name and credit; logged out
     * shows the login entry and a welcome text. Companies stays visible in both.
     */
    private void setmenu() {
        if (islogin) {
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

            // Individuals get the badge from user_verified and every other usage type from
            // user_verified_office; bookingAPI repeats this same rule after refreshing the flags.
            if (user_type_usage.equals("individual")) {
                if (user_verified.equals("1"))
                    imgverify.setVisibility(View.VISIBLE);
                else
                    imgverify.setVisibility(View.GONE);
            } else {
                if (user_verified_office.equals("1"))
                    imgverify.setVisibility(View.VISIBLE);
                else
                    imgverify.setVisibility(View.GONE);
            }
            // The photo may arrive as the text "null"; that and an empty value both fall back to
            // the bundled profile drawable, otherwise the stored path is appended to base_url.
            if (!user_profile_photo.equals("null") && !user_profile_photo.equals("")) {
                Glide.with(this).load(base_url + user_profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            }
            txtname.setText(user_name);
            // Credit is shown as the stored count followed by the localized ads label, for example
            // "5 ads".
            txtcredit.setText(user_credit + " " + getResources().getString(R.string.ads));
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // Transparent status bar with fullscreen layout flags lets the content draw behind it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Locale is applied before setContentView so the layout inflates with the chosen language
        // and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_home);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            context = bd.getString("context");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // read and write both use the private "Ajrnii" file; the language itself lives in the
        // default preferences, not here.
        SharedPreferences sp = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        write = sp.edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        define_view();
        menu.setImageResource(R.drawable.menu);
        imageadd.setImageResource(R.drawable.add);
        // A transparent scrim keeps the content under the open drawer from being dimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        country_text.setTitle(R.string.select_country);
        country_text.hidestar();
        area_text.setTitle(R.string.select_location);
        area_text.hidestar();
        txtnofound.setVisibility(View.GONE);
        // The tab listener is attached only after this first load, so a tab selected inside
        // setupFilters here does not fire onTabSelected and start a second load.
        setupRecyclerViewDataFlow();
        setupTabListener();
        // Tapping the refresh bar records the larger total as known, so the bar stays hidden until
        // the total grows again, then empties the cached list and reloads from page 1 with
        // placeholders.
        ll_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPendingAPIRequest();
                ll_refresh.setVisibility(View.GONE);
                hashMap_current_total3.put(generateHashMapKey(), new_total);
                resetRecyclerView();
                setupRecyclerView();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (nav.isDrawerOpen(Gravity.START))
                    nav.closeDrawer(Gravity.START);
                else
                    nav.openDrawer(Gravity.START);
            }
        });
        // Logged-in users with a credit that is neither empty nor "0" go to the add form, others
        // with no credit go to buy a package, and guests go to login; from_edit is cleared in
        // every case.
        imageadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin) {
                    from_edit = false;
                    if (!appHelper.isEmptyString(user_credit) && !user_credit.equalsIgnoreCase("0"))
                        startActivity(new Intent(CompanyAdvertiseListing.this, Add_New_Advertise.class));
                    else
                        startActivity(new Intent(CompanyAdvertiseListing.this, Buy_Package.class));
                } else {
                    from_edit = false;
                    startActivity(new Intent(CompanyAdvertiseListing.this, Login.class));
                }
            }
        });
        // Finishes this screen, so going back from the companies list does not return here.
        companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CompanyAdvertiseListing.this, Companies.class));
                finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Raising from_search keeps onPause from cancelling the running page chain while
                // the search screen is open.
                dataHelper.from_search = true;
                startActivity(new Intent(CompanyAdvertiseListing.this, Search.class));
            }
        });
        area_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pickers read the current flags and ad type from these extras; the chosen
                // area comes back through dataHelper, picked up by setupFilters on the next
                // reload.
                Intent intent = new Intent(CompanyAdvertiseListing.this, Areas.class);
                intent.putExtra("from_companies_listing", dataHelper.from_companies_listing);
                intent.putExtra("from_search", dataHelper.from_search);
                intent.putExtra("selected_ad_type_for", dataHelper.selected_ad_type_for);
                Log.d("DEBUGAPI", "selected_ad_type_for  >>> " + dataHelper.selected_ad_type_for);
                startActivity(intent);
            }
        });
        country_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyAdvertiseListing.this, SelectCountry.class);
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
        // Asks once per creation to exempt the app from battery optimization when it is not
        // already exempt; any exception from the settings intent is swallowed so the screen still
        // opens.
        try {
            if (checkAndAskForBatteryOptimization() == false)
                openPowerSettings(this);

        } catch (Exception ex) {

        }
    }

    /**
     * The four tab positions map to the ad types "residential", "commercial", "industrial" and
     * "investment"; a position outside 0 to 3 leaves the type unchanged.
     */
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
                // Changing the type clears any venue type filter, hides a refresh bar that
                // belonged to the old tab, checks the new tab for updates and loads or resumes its
                // list.
                dataHelper.selected_venue_type = "";
                ll_refresh.setVisibility(View.GONE);
                call_api_isNewAPIDataUpdateAvailable();
                setupRecyclerViewDataFlow();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Remembers the first fully visible row of the tab being left; TabLayout reports
                // the unselect before the new tab's select, so this is read before the list is
                // swapped.
                if (tab.getPosition() == 0) {
                    lastResidentialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 1) {
                    lastCommercialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 2) {
                    lastIndustrialViewed = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (tab.getPosition() == 3) {
                    lastInvestmentViewed = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }
            }

            // Tapping the current tab again does nothing, which is also what happens when
            // setupFilters selects the tab that is already selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Entry point for every reload: cancel, resolve filters and the cached list, cancel again,
     * then start fresh or resume; for example a key with pages 1 and 2 cached shows those rows and
     * asks for page 3.
     */
    private void setupRecyclerViewDataFlow() {
        stopPendingAPIRequest();

        setupFilters();
        // A tab selected inside setupFilters has already loaded once; that request is cancelled
        // so only the load below runs.
        stopPendingAPIRequest();
        // An empty cached list, whether new or cleared by refresh, gets placeholders and page 1.
        if (advertise_array_companyListing.size() == 0) {
            setupRecyclerView();
        } else {
            populateRecyclerView();
            if (hashMap_current_page3.containsKey(generateHashMapKey())) {
                page = hashMap_current_page3.get(generateHashMapKey()) + 1;
            } else {
                // Only placeholders are cached when the first page never came: it is asked for again.
                page = 1;
            }
            setRequest();
        }
    }

    /**
     * Adds size references to one shared placeholder object with id 0; rows must be replaced with
     * set rather than edited in place, and the error handler removes rows by that id 0.
     */
    private void addPlaceholderSet(int size) {
        dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
        advertise_model.id = 0;
        advertise_model.title_en = "";
        advertise_model.title_ar = "";
        advertise_model.ad_type = "";
        advertise_model.advertising_type = "";
        advertise_model.description = "";
        advertise_model.created_at = "";
        advertise_model.city = "";
        advertise_model.price = "";
        advertise_model.is_soldout = "";
        advertise_model.like = false;
        advertise_model.main_image = "";
        advertise_model.area = "";

        for (int i = 0; i < size; i++) {
            advertise_array_companyListing.add(advertise_model);
        }
    }

    /**
     * Rebuilt by every populateRecyclerView; the response and refresh code notify whichever
     * instance is current, so it must exist before resetRecyclerView or any reply arrives.
     */
    private Home_Adapter home_adapter;

    /**
     * Builds a new adapter and layout manager over the current list, then scrolls to the row saved
     * for the active type, or to row 0 if none was saved in this instance.
     */
    private void populateRecyclerView() {
        if (advertise_array_companyListing.size() > 0)
            txtnofound.setVisibility(View.GONE);
        home_adapter = new Home_Adapter(this, advertise_array_companyListing);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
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
     * Fixes the filter fields before the key is built: country name by UI language, area label
     * with fallbacks, a default ad type, then the cached list for the resulting key.
     */
    private void setupFilters() {
        if (appHelper.isAr(this))
            country_text.setText(dataHelper.selected_country_name_ar);
        else
            country_text.setText(dataHelper.selected_country_name_en);

        // No usable area: show the city if one is set (area id forced to -1), otherwise "all" with
        // both ids forced to -1; for example area "" with city id 5 named X shows X and searches
        // the whole city.
        if (dataHelper.selected_area_name.equals("") || dataHelper.selected_area_id == -1) {
            if (dataHelper.selected_city_name.equals("") || dataHelper.selected_city_id == -1) {
                area_text.setText(getResources().getString(R.string.all));
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
            } else {
                area_text.setText(dataHelper.selected_city_name);
                dataHelper.selected_area_id = -1;
            }
        } else {
            // An area saved as the "all" entry is matched against the current language's text of
            // that string and treated as no area, falling back to the city or to "all".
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
        // An empty type becomes residential without selecting a tab; a known type selects its tab,
        // which with the listener attached fires onTabSelected and a load that
        // setupRecyclerViewDataFlow then cancels.
        if (dataHelper.selected_ad_type.equals("")) {
            dataHelper.selected_ad_type = "residential";
        } else {
            if (dataHelper.selected_ad_type.equals("residential"))
                tabLayout.getTabAt(0).select();
            else if (dataHelper.selected_ad_type.equals("commercial"))
                tabLayout.getTabAt(1).select();
            else if (dataHelper.selected_ad_type.equals("industrial"))
                tabLayout.getTabAt(2).select();
            else if (dataHelper.selected_ad_type.equals("investment"))
                tabLayout.getTabAt(3).select();
        }

        // Built only after the ids above were normalized, so every "all" selection maps to the
        // same key with -1 ids.
        String key = generateHashMapKey();
        if (!hashMap_advertise_array_companyListing.containsKey(key)) {
            advertise_array_companyListing = new ArrayList<dataHelper.advertise_model>();
            hashMap_advertise_array_companyListing.put(key, advertise_array_companyListing);
        } else {
            advertise_array_companyListing = hashMap_advertise_array_companyListing.get(key);
        }
    }

    /**
     * Joins company, type, country, city and area with no separator; for example company 12,
     * residential, country 1, city -1 and area -1 give "12residential1-1-1".
     */
    private String generateHashMapKey() {
        return dataHelper.selected_company_id + dataHelper.selected_ad_type + dataHelper.selected_country_id + dataHelper.selected_city_id + dataHelper.selected_area_id;
    }

    /**
     * Starts a load from page 1 with ten placeholder rows and the spinner on; placeholders are
     * appended to whatever the list holds, so callers clear or start with an empty list first.
     */
    private void setupRecyclerView() {
        Log.d("DEBUGAPI", " setupRecyclerView >>> ");
        pb_loading.setVisibility(View.VISIBLE);
        new getdata(this);
        page = 1;
        addPlaceholderSet(10);
        populateRecyclerView();
        setRequest();
    }

    /**
     * Sends the page field with tag "3"; the two log lines rebuild the same URL that
     * call_api_advertisAPI builds.
     */
    private void setRequest() {
        call_api_advertisAPI(String.valueOf(page), null, "3");
        Log.d("DEBUGAPI", "getListCompanyAdvertising API URL  >>> " + base_url + api_version + "/getListCompanyAdvertising");
        Log.d("DEBUGAPI", "getListCompanyAdvertising Full URL  >>> " + base_url + api_version + "/getListCompanyAdvertising" + "?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id + "&company_id=" + dataHelper.selected_company_id + "&device_type=android" + "&country_id=" + dataHelper.selected_country_id);
    }

    /**
     * True means no prompt is needed: below API 23 there is no battery optimization to exempt
     * from, and from API 23 on it reports whether this package is already exempt.
     */
    private boolean checkAndAskForBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                return true;
            else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Opens the system request to exempt this package, identified by a "package:" URI; the caller
     * in onCreate catches any failure to start it.
     */
    private void openPowerSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * An open drawer is closed first; otherwise a back press at the task root needs a second press
     * (see the counter), and when other screens lie beneath it goes back at once.
     */
    @Override
    public void onBackPressed() {
        if (nav.isDrawerOpen(Gravity.START))
            nav.closeDrawer(Gravity.START);
        else if (this.isTaskRoot() && this.doubleBackToExitPressedOnce < 2) {
            this.doubleBackToExitPressedOnce++;
            Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();
        } else if (this.isTaskRoot() && this.doubleBackToExitPressedOnce >= 2) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Closing the drawer here means the screen comes back with it shut.
        if (nav.isDrawerOpen(Gravity.START))
            nav.closeDrawer(Gravity.START);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DEBUGAPI", "dataHelper.from_details  >>> " + from_details);
        // The page chain is left running while the details or search screen is open, so rows keep
        // filling in; any other pause cancels the newest page request.
        if (from_details == false && from_search == false)
            stopPendingAPIRequest();

        Log.d("DEBUGAPI", "onpause  >>> ");
    }

    /**
     * Holds only the newest page request; each chained call overwrites it, and earlier pages have
     * already answered by then because the chain starts from a reply.
     */
    private JsonObjectRequest requestAd = null;

    private void stopPendingAPIRequest() {
        if (requestAd != null)
            requestAd.cancel();
    }

    /**
     * Clears the list, which is also the cached entry for the current key, and tells the adapter
     * how many rows went; home_adapter must already be set.
     */
    public void resetRecyclerView() {
        int currSize = advertise_array_companyListing.size();
        advertise_array_companyListing.clear();
        home_adapter.notifyItemRangeRemoved(0, currSize);
    }

    @Override
    public void onClick(View v) {
        // Home toggles the drawer, then opens the home screen and finishes this one.
        if (v.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START))
                nav.closeDrawer(Gravity.START);
            else
                nav.openDrawer(Gravity.START);
            Intent intent = new Intent(CompanyAdvertiseListing.this, Home.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.imglogin) {
            final Dialog alertDialog = new Dialog(CompanyAdvertiseListing.this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView txt = alertDialog.findViewById(R.id.textView1alert3);
            Button btncancel = alertDialog.findViewById(R.id.button2alert);
            Button btncancel2 = alertDialog.findViewById(R.id.button1alert);
            txt.setText(R.string.logout);
            btncancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("DEBUGAPI", "logout home  >>> ");
                    // The device token is read before the file is wiped so it can be written back;
                    // the static value is the fallback if the file has none.
                    user_device_token = read.getString("user_device_token", user_device_token);
                    // The file is wiped and committed, then only language, selection, image base
                    // link, about texts and device token are put back, so everything else stored
                    // there is dropped.
                    write.clear();
                    write.commit();
                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("language", dataHelper.language);
                    write.putBoolean("select_language", true);
                    write.putInt("selected_city_id", dataHelper.selected_city_id);
                    write.putInt("selected_area_id", dataHelper.selected_area_id);
                    write.putString("selected_city_name", dataHelper.selected_city_name);
                    write.putString("selected_area_name", dataHelper.selected_area_name);
                    write.putString("imagebaselink", base_image_url);
                    write.putString("aboutus_en", aboutus_en);
                    write.putString("aboutus_ar", aboutus_ar);
                    write.putString("user_device_token", user_device_token);
                    write.commit();
                    // In-memory user fields are reset too, and recreate() rebuilds the screen in
                    // the logged-out state via setmenu.
                    islogin = false;
                    user_token = "";
                    user_id = 0;
                    user_name = "";
                    user_phone = "";
                    user_mail = "";
                    user_credit = "";
                    user_profile_photo = "";
                    alertDialog.dismiss();
                    recreate();
                }
            });
            btncancel2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        } else if (v.getId() == R.id.language) {
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this, "en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this, "ar");
                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            preferences.edit().putString("LANG", dataHelper.language).apply();
            // Stored city and area names are rewritten in the new language by matching the
            // selected ids in city_Array and area_Array, so the filter label follows the language;
            // an id with no match keeps its old name.
            for (int i = 0; i < city_Array.size(); i++) {
                if (city_Array.get(i).id == dataHelper.selected_city_id) {
                    if (dataHelper.language.equals("en")) {
                        write.putString("selected_city_name", city_Array.get(i).name_en);
                        dataHelper.selected_city_name = city_Array.get(i).name_en;
                    } else {
                        write.putString("selected_city_name", city_Array.get(i).name_ar);
                        dataHelper.selected_city_name = city_Array.get(i).name_ar;
                    }
                    write.commit();
                }
            }
            for (int i = 0; i < area_Array.size(); i++) {
                if (area_Array.get(i).id == dataHelper.selected_area_id) {

                    if (dataHelper.language.equals("en")) {
                        write.putString("selected_area_name", area_Array.get(i).name_en);
                        dataHelper.selected_area_name = area_Array.get(i).name_en;
                    } else {
                        write.putString("selected_area_name", area_Array.get(i).name_ar);
                        dataHelper.selected_area_name = area_Array.get(i).name_ar;
                    }
                    write.commit();
                }
            }
            setLocale(dataHelper.language);
            // recreate() is posted rather than run at once, so the languageAPI call below still
            // executes in this activity first.
            recreate();
            languageAPI languageAPI = new languageAPI();
            languageAPI.json();
        } else {
            // Every other drawer entry closes the drawer, shakes the tapped item and is handed
            // with its view id to menu_click.
            nav.closeDrawer(Gravity.START);
            v.startAnimation(shake);
            new menu_click(CompanyAdvertiseListing.this, v.getId());
        }
    }


    /**
     * Loads one page for the current filters and, while the server total exceeds the list size,
     * chains the next page from inside the reply; page is sent as given, not taken from the field.
     */
    private void call_api_advertisAPI(String page, JSONObject jsonObject, String tag) {
        // The filters this page is for. The page chain goes on while the user is in search;
        // a reply that comes after the filters changed there is dropped, so it is never
        // cached under the new filters.
        final String key = generateHashMapKey();
        // Every filter, the UI language and the platform go in the query string, so the same page
        // can differ per language.
        String url = base_url + api_version + "/getListCompanyAdvertising" + "?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id + "&company_id=" + dataHelper.selected_company_id + "&device_type=android" + "&country_id=" + dataHelper.selected_country_id;
        Log.d("DEBUGAPI", "url  >>> " + url);

        requestAd = new JsonObjectRequest(Request.Method.GET, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        if (!key.equals(generateHashMapKey())) {
                            return;
                        }
                        JSONArray jsonArray;

                        try {
                            jsonArray = new JSONArray();
                            Log.d("DEBUGAPI", "getListCompanyAdvertising response  >>> " + response.toString());
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Any status other than 1 goes to the outer else: no rows are added
                            // and "not found" shows only for an empty list on page 1.
                            if (jsonObject.getInt("status") == 1) {
                                jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                                last_page = jsonObject.getJSONObject("data").getInt("last_page");
                                current_page = jsonObject.getJSONObject("data").getInt("current_page");
                                // This local total shadows the field new_total, which is left
                                // untouched here; only page 1 records it as the key's known total.
                                final int new_total = jsonObject.getJSONObject("data").getInt("total");
                                if (current_page == 1) {
                                    hashMap_current_total3.put(generateHashMapKey(), new_total);
                                }

                                final int global_size = jsonArray.length();

                                // drop leftover placeholders beyond the first page's results
                                if (current_page == 1 && advertise_array_companyListing.size() > global_size) {
                                    // Starts at the last index and walks down to the result count,
                                    // so removals never shift indices still to be removed.
                                    int currSize = advertise_array_companyListing.size() - 1;
                                    while (currSize > global_size - 1) {
                                        advertise_array_companyListing.remove(currSize);
                                        currSize--;
                                    }
                                    home_adapter.notifyDataSetChanged();
                                }
                                if (global_size > 0) {
                                    pb_loading.setVisibility(View.GONE);
                                    for (int i = 0; i < global_size; i++) {
                                        dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                                        // Re-parses each item from its text form, so later reads
                                        // work on a separate copy of the item.
                                        JSONObject jobject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                        advertise_model.id = jobject.getInt("id");
                                        advertise_model.title_en = jobject.getString("title_en");
                                        advertise_model.title_ar = jobject.getString("title_ar");
                                        advertise_model.ad_type = jobject.getString("ad_type");
                                        advertise_model.advertising_type = jobject.getString("advertising_type");
                                        advertise_model.description = jobject.getString("description");
                                        advertise_model.created_at = jobject.getString("created_at");
                                        advertise_model.city = jobject.getString("city_id");
                                        advertise_model.price = jobject.getString("price");
                                        advertise_model.is_soldout = jobject.getString("is_soldout");
                                        advertise_model.like = false;
                                        // A missing main image becomes an empty string instead of
                                        // aborting the whole page.
                                        try {
                                            advertise_model.main_image = jobject.getString("main_image");
                                        } catch (Exception ex) {
                                            advertise_model.main_image = "";
                                        }
                                        // Photo list is the main image followed by other_image1 to
                                        // other_imageN from the item's "other_image" object text;
                                        // empty or "null" entries are skipped and any failure
                                        // leaves the list empty.
                                        try {
                                            advertise_model.other_photo.clear();
                                            dataHelper.other_image.clear();
                                            try {
                                                if (!jobject.getString("main_image").equals("") && !jobject.getString("main_image").equals("null"))
                                                    advertise_model.other_photo.add(jobject.getString("main_image"));
                                            } catch (Exception ex) {

                                            }
                                            JSONObject jsonObject_other_image = new JSONObject(jobject.getString("other_image"));
                                            if (jsonObject_other_image.length() > 0) {
                                                for (int j = 1; j <= jsonObject_other_image.length(); j++) {
                                                    if (!jsonObject_other_image.getString("other_image" + j).equals("") && !jsonObject_other_image.getString("other_image" + j).equals("null"))
                                                        advertise_model.other_photo.add(jsonObject_other_image.getString("other_image" + j));
                                                }
                                            }
                                        } catch (Exception ex) {
                                            advertise_model.other_photo.clear();
                                        }
                                        // Area name comes from the nested area object in the
                                        // current language; when area is absent or not an object
                                        // the model keeps its default.
                                        if (dataHelper.language.equals("ar")) {
                                            if (jobject.has("area") && jobject.get("area") instanceof JSONObject)
                                                advertise_model.area = jobject.getJSONObject("area").getString("name_ar");
                                        } else {
                                            if (jobject.has("area") && jobject.get("area") instanceof JSONObject)
                                                advertise_model.area = jobject.getJSONObject("area").getString("name_en");
                                        }
                                        // On page 1 each result replaces the row at its index (a
                                        // placeholder or an older row); any later page appends, so
                                        // page order must follow the chain.
                                        if (advertise_array_companyListing.size() > i && current_page == 1) {
                                            advertise_array_companyListing.set(i, advertise_model);
                                            home_adapter.notifyItemChanged(i);
                                        } else {
                                            advertise_array_companyListing.add(advertise_model);
                                            home_adapter.notifyItemInserted(advertise_array_companyListing.size() - 1);
                                        }
                                        // Re-puts the same list object under the key on every
                                        // item; the map already holds it, so this only matters if
                                        // the entry was replaced meanwhile.
                                        hashMap_advertise_array_companyListing.put(generateHashMapKey(), advertise_array_companyListing);
                                    }
                                    hashMap_current_page3.put(generateHashMapKey(), current_page);
                                    pDialog.dismiss();
                                    txtnofound.setVisibility(View.GONE);
                                    // With 10 items per page and a total of 25, pages 1 and 2
                                    // leave 10 and 20 rows and each asks for the next page, while
                                    // page 3 reaches 25 and stops the chain.
                                    if (new_total > advertise_array_companyListing.size())
                                        call_api_advertisAPI(String.valueOf(current_page + 1), null, "3");
                                } else {
                                    // An empty page ends the chain; "not found" appears only when
                                    // the list is empty and this was page 1.
                                    pb_loading.setVisibility(View.GONE);
                                    Log.d("DEBUGAPI", "first_else  >>> ");
                                    pDialog.dismiss();
                                    if (advertise_array_companyListing.size() == 0 && current_page == 1)
                                        txtnofound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                pb_loading.setVisibility(View.GONE);
                                Log.d("DEBUGAPI", "second_else  >>> ");
                                pDialog.dismiss();
                                if (advertise_array_companyListing.size() == 0 && current_page == 1)
                                    txtnofound.setVisibility(View.VISIBLE);
                            }


                        } catch (JSONException e) {
                            Log.d("DEBUGAPI", "first catch  >>> ");
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                        // Runs after every reply, including parse failures, so the dialog never
                        // stays open.
                        pDialog.dismiss();
                        callpage = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading rows and the spinner are dropped and the error is shown.
                Log.d("DEBUGAPI", "onErrorResponse  >>> ");
                pb_loading.setVisibility(View.GONE);
                pDialog.dismiss();
                // Walks backwards so removing a placeholder does not shift rows still to be
                // checked; real rows already loaded stay.
                for (int i = advertise_array_companyListing.size() - 1; i >= 0; i--) {
                    if (advertise_array_companyListing.get(i).id == 0) {
                        advertise_array_companyListing.remove(i);
                    }
                }
                home_adapter.notifyDataSetChanged();
                connection_error();
            }
        });
        requestAd.setTag(tag);
        // 20 second timeout and no retries: a failed page goes straight to the error dialog
        // instead of being sent again.
        requestAd.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MySingleton.getInstance(this).addToRequestque(requestAd);
    }

    /**
     * Shows a one-button dialog with the connection error text; the background is made transparent
     * after show so the layout's own shape is seen.
     */
    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(CompanyAdvertiseListing.this);
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main = alertDialog.findViewById(R.id.main);
        TextView txt = alertDialog.findViewById(R.id.txt);
        Button btncancel = alertDialog.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btncancel.setText(R.string.gotit);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Never assigned in this class, so the update check sends no body.
     */
    private JSONObject json;

    /**
     * Fetches the current filters' list only to read "total"; a larger total than the one stored
     * for the key shows the refresh bar, and a key with nothing stored counts as unchanged.
     */
    private void call_api_isNewAPIDataUpdateAvailable() {
        String url = base_url + api_version + "/getListCompanyAdvertising" + "?page=" + page + "&language=" + dataHelper.language + "&type=" + dataHelper.selected_ad_type + "&city_id=" + dataHelper.selected_city_id + "&area_id=" + dataHelper.selected_area_id + "&company_id=" + dataHelper.selected_company_id + "&device_type=android" + "&country_id=" + dataHelper.selected_country_id;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        try {
                            Log.d("DEBUGAPI", "isNewAPIDataUpdateAvailable response  >>> " + response.toString());
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getInt("status") == 1) {
                                final int new_total = jsonObject.getJSONObject("data").getInt("total");
                                Log.d("DEBUGAPI", "total  >>> " + new_total);
                                int last_total = new_total;
                                // For example a stored total of 25 and a reply of 27 shows the bar
                                // and keeps 27 in the field for the refresh tap; 25 or fewer
                                // leaves the bar as it is.
                                if (hashMap_current_total3.containsKey(generateHashMapKey())) {
                                    last_total = hashMap_current_total3.get(generateHashMapKey());
                                }
                                Log.d("DEBUGAPI", "total  >>> " + new_total);
                                Log.d("DEBUGAPI", "last_total  >>> " + last_total);
                                if (new_total > last_total) {
                                    ll_refresh.setVisibility(View.VISIBLE);
                                    CompanyAdvertiseListing.this.new_total = new_total;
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
        // Caching is off so each check reads the server's current total instead of a stored Volley
        // reply.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MySingleton.getInstance(this).addToRequestque(request);
    }


    /**
     * Fetches booking counts and verification data for the logged-in token on a background thread,
     * returning the raw body, or null on an I/O error.
     */
    class bookingAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(base_url + api_version + "/user/getCountBooking?api_token=" + user_token + "&language=" + dataHelper.language);
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The whole body is read line by line into one string; line breaks are dropped,
                // which JSON parsing does not need.
                InputStream in = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                try {
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                return stringBuilder.toString();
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
            try {
                if (Response != null) {
                    JSONObject jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {
                        if (jsonObject.getInt("status") == 1) {
                            jsonObject = jsonObject.getJSONObject("data");
                            jsonObject = new JSONObject(String.valueOf(jsonObject));
                            booking_count = jsonObject.getInt("bookerCount");
                            booker_count = jsonObject.getInt("bookingCount");
                            user_verified = jsonObject.getJSONObject("user").getString("verified");
                            user_verified_office = jsonObject.getJSONObject("user").getString("verified_office");
                            user_license_photo = jsonObject.getJSONObject("user").getString("licence");
                            write.putInt("booker_count", booker_count);
                            write.putInt("booking_count", booking_count);
                            write.putString("user_verified", user_verified);
                            write.putString("user_verified_office", user_verified_office);
                            write.putString("user_licence", user_license_photo);
                            write.commit();
                            if (user_type_usage.equals("individual")) {
                                if (user_verified.equals("1"))
                                    imgverify.setVisibility(View.VISIBLE);
                                else
                                    imgverify.setVisibility(View.GONE);
                            } else {
                                if (user_verified_office.equals("1"))
                                    imgverify.setVisibility(View.VISIBLE);
                                else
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

    /**
     * Fetches the account balance for the token in the background; the reply is handled on the
     * main thread like bookingAPI.
     */
    class balanceAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(base_url + api_version + "/user/getBalance?api_token=" + user_token + "&language=" + dataHelper.language);
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStream in = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                try {
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                return stringBuilder.toString();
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
            try {
                if (Response != null) {
                    JSONObject jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {
                        if (jsonObject.getInt("status") == 1) {
                            jsonObject = jsonObject.getJSONObject("data");
                            jsonObject = new JSONObject(String.valueOf(jsonObject));
                            // Credit shown is the sum of the two balances; for example available 3
                            // and available_premium 2 give "5", which is also saved for the add
                            // button's credit check.
                            user_credit = String.valueOf(jsonObject.getInt("available") + jsonObject.getInt("available_premium"));
                            write.putString("user_credit", user_credit);
                            write.commit();
                            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
