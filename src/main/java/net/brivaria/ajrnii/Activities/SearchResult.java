/*
 * Shows a paged list of advertisements that match search filters held in static fields of
 * dataHelper, with one tab per property type and a navigation drawer whose entries depend on login
 * state. onCreate binds views and wires listeners, then setupRecyclerViewDataFlow cancels any
 * in-flight request, syncs the filter labels and tab, fills the list with ten placeholder rows and
 * posts page 1 of the search. Each successful page overwrites placeholders or appends rows, and
 * while the server's total exceeds the list size the next page is requested from inside the
 * response handler. Switching tabs saves the scroll position of the tab being left and reruns the
 * same flow. onResume refreshes the drawer and starts two background reads, for credit balance and
 * for booking and verification data, which write into the shared static fields and the app's
 * private preferences file.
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

import static net.brivaria.ajrnii.Data.dataHelper.*;

public class SearchResult extends AppCompatActivity implements View.OnClickListener {
    public static HashMap<String, Integer> hashMap_current_page4 = new HashMap<>();
    public static HashMap<String, ArrayList<advertise_model>> hashMap_advertise_array_search = new HashMap<>();

    /**
     * Default shared preferences, used only for the "LANG" key; separate from the named private
     * file behind read and write. Assigned in attachBaseContext and again in setLocale.
     */
    private SharedPreferences preferences;
    private String Response, response_setting;
    /**
     * Editor and reader for the same private preferences file, both created in onCreate; onResume
     * and the logout handler read from read, so they rely on onCreate having run first.
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    /**
     * Back-press counter for the task-root exit prompt; it starts at 1, so the first press only
     * shows a toast and the second one leaves. Nothing resets it.
     */
    private int doubleBackToExitPressedOnce = 1;
    private LinearLayout balance, booklist, add, wishlist, editprofile, required_for_rent, home, myad, login, companies, getverify;
    private LinearLayout buypackage, review, contact_us, language, aboutus , paymenthistory,notif;
    private ImageView menu, imageadd, imgverify, imgprofile, imglogin, search;
    private ProgressBar pb_loading;
    private DrawerLayout nav;
    private TextView txtnofound, txtname, txtcredit, txtcredittitle;
    private ProgressDialog pDialog;
    private JSONObject json;
    private String requesttag = "0";
    private Home_Adapter home_adapter;
    private RecyclerView recyclerView;
    /**
     * Page number sent by setRequest; setupRecyclerView resets it to 1 before each new search, and
     * later pages are numbered from the server's current_page instead.
     */
    private int page = 1;
    private boolean callpage = true;
    /**
     * Only last_page gets the initializer; current_page starts at 0 until the first successful
     * response sets it from "current_page".
     */
    private int current_page,last_page = 1;
    private RequestQueue requestQueue;
    private String context = "";

    /**
     * Rows shown by the list; the same list object is passed to Home_Adapter, so every change here
     * is followed by a notify call on home_adapter to keep the RecyclerView in step.
     */
    public ArrayList<dataHelper.advertise_model> advertise_array_search = new ArrayList<>();
    private TabLayout tabLayout;
    private TabItem tab_industrial, tab_residential, tab_commercial;
    /**
     * Most recent search request. Pages are chained, each started from the previous response, so
     * only this last one can still be in flight when stopPendingAPIRequest cancels it.
     */
    private JsonObjectRequest requestAd = null;
    private TextBox area_text, country_text;
    private Animation shake;

    /**
     * Runs before onCreate, so the locale-wrapped base context is in place before any resources or
     * views load; the stored "LANG" wins over the current dataHelper.language, which is only the
     * fallback.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies the font, the process default locale and the resource configuration for lang, then
     * updates the configuration a second time with layout direction on API 17 and above so
     * right-to-left languages mirror the layout.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        // dataHelper.language is reloaded from the stored "LANG" (default lang).
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        // The locale is built from the argument, not from the value just read into
        // dataHelper.language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration1.setLayoutDirection(myLocale);
        getResources().updateConfiguration(configuration1, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView because every lookup searches the inflated layout. The
     * progress dialog is built here as non-cancelable, and the shake animation is played on drawer
     * entries in onClick.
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

        pb_loading = findViewById(R.id.pb_loading);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * Runs on first start and on every return. When the static update_advertise_listing flag is
     * set, the list is reloaded once and the flag cleared so later resumes keep the loaded rows.
     * Both background reads start on each resume, even when logged out with an empty user_token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The token read here is only logged.
        String device_token = read.getString("user_device_token", "");
        Log.d("DEBUGAPI", "login on resume device_token  >>> " + device_token);

        if (update_advertise_listing){
            update_advertise_listing = false;
            setupRecyclerViewDataFlow();
        }

        setmenu();
        new balanceAPI().execute();
        new bookingAPI().execute();
    }

    /**
     * Shows account entries, credit and the logout icon when islogin is true; otherwise hides them
     * and shows the login entry with a welcome title.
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

            // Individual users take their badge from user_verified and all other types from
            // user_verified_office; only the string "1" shows it.
            if (user_type_usage.equals("individual")) {
                if (user_verified.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }
            } else {
                if (user_verified_office.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }
            }
            // The literal string "null" is treated like an empty path, so both fall back to the
            // bundled profile drawable; any other value is loaded as base_url plus that path.
            if (user_profile_photo.equals("null") || user_profile_photo.equals("")) {
                Glide.with(SearchResult.this).load(R.drawable.profile_photo).into(imgprofile);
            } else {
                Glide.with(SearchResult.this).load(base_url + user_profile_photo).into(imgprofile);
            }
            txtname.setText(user_name);
            // Credit text reuses user_credit, which balanceAPI refreshes after this runs.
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
            // Title stays visible but blank for logged-out users.
            txtcredittitle.setText("");
        }

    }

    /**
     * Transparent status bar with full-screen layout flags lets content draw behind it. setLocale
     * runs before setContentView so the layout inflates with the chosen language and direction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_home);


        // Getting the "context" extra yields null when the intent carries extras but no such key.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            context = bun.getString("context");
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // write and read point to the same private file, so values written and committed through
        // write are then visible through read.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        define_view();
        menu.setImageResource(R.drawable.menu);
        imageadd.setImageResource(R.drawable.add);
        // Transparent scrim, so the list behind the open drawer is not dimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        country_text.setTitle(R.string.select_country);
        country_text.hidestar();
        area_text.setTitle(R.string.select_location);
        area_text.hidestar();
        txtnofound.setVisibility(View.GONE);

        // The data flow runs before the tab listener is attached, so the tab that setupFilters
        // selects at startup does not fire onTabSelected and start a second load. After this, a
        // tab selection by setupFilters does fire the listener.
        setupRecyclerViewDataFlow();
        setupTabListener();

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nav.isDrawerOpen(Gravity.START)) {
                    nav.closeDrawer(Gravity.START);
                } else {
                    nav.openDrawer(Gravity.START);
                }
            }
        });

        // Logged-in users with a non-empty credit other than "0" go to the add form, and those
        // without credit go to package purchase; logged-out users go to login. from_edit is
        // cleared in both cases.
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin) {
                    from_edit = false;
                    if (!appHelper.isEmptyString(user_credit) && (!user_credit.equalsIgnoreCase("0"))) {
                        startActivity(new Intent(SearchResult.this, Add_New_Advertise.class));
                    }
                    else {
                        startActivity(new Intent(SearchResult.this, Buy_Package.class));
                    }
                } else {
                    from_edit = false;
                    startActivity(new Intent(SearchResult.this, Login.class));
                }

            }
        });
        // Opening companies or search finishes this activity, so back from there does not return
        // here.
        companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchResult.this, Companies.class));
                finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchResult.this, Search.class));
                finish();
            }
        });

        // Passes the shared search flags and the ad-for type to the area picker, which is expected
        // to update the static selection read by setupFilters.
        area_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResult.this, Areas.class);
                intent.putExtra("from_companies_listing", from_companies_listing);
                intent.putExtra("from_search", from_search);
                intent.putExtra("selected_ad_type_for", selected_ad_type_for);
                Log.d("DEBUGAPI", "selected_ad_type_for  >>> " + selected_ad_type_for);

                startActivity(intent);
            }
        });
        country_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResult.this, SelectCountry.class);
                startActivity(intent);
            }
        });

        // All remaining drawer entries share onClick(View), which branches on the view id.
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


        // When the app is not exempt from battery optimization, the system request screen opens;
        // any exception from the check or the intent is ignored so startup carries on.
        try {
            boolean isWhiteListing = checkAndAskForBatteryOptimization();

            if (!isWhiteListing) {
                openPowerSettings(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Syncs the filter labels and tab with the static selection, and resets ids to -1 where the
     * label shows "All", so the request sends -1 for an unset city or area. Example: empty area
     * name with city id 5 shows the city name and sets the area id to -1.
     */
    private void setupFilters(){
        if(appHelper.isAr(SearchResult.this))
            country_text.setText(selected_country_name_ar);
        else
            country_text.setText(selected_country_name_en);

        if (selected_area_name.equals("") || selected_area_id == -1) {
            if (selected_city_name.equals("") || selected_city_id == -1) {
                area_text.setText(getResources().getString(R.string.all));
                selected_area_id = -1;
                selected_city_id = -1;
            } else {
                area_text.setText(selected_city_name);
                selected_area_id = -1;
            }
        } else {
            // Compares against the localized "All" string, so only an area named exactly that in
            // the current language takes this branch.
            if (selected_area_name.equals(getResources().getString(R.string.all))) {
                if (selected_city_id == -1) {
                    area_text.setText(getResources().getString(R.string.all));
                    selected_area_id = -1;
                    selected_city_id = -1;
                } else {
                    area_text.setText(selected_city_name);
                    selected_area_id = -1;
                }
            } else {
                area_text.setText(selected_area_name);
            }
        }

        // An empty type becomes residential without selecting a tab, as TabLayout starts with its
        // first tab selected. Any value other than the four known types leaves the tab as it is.
        if (selected_ad_type.equals("")) {
            selected_ad_type = "residential";
        } else {
            if (selected_ad_type.equals("residential")) {
                tabLayout.getTabAt(0).select();
            } else if (selected_ad_type.equals("commercial")) {
                tabLayout.getTabAt(1).select();
            } else if (selected_ad_type.equals("industrial")) {
                tabLayout.getTabAt(2).select();
            } else if (selected_ad_type.equals("investment")) {
                tabLayout.getTabAt(3).select();
            }
        }
    }

    /**
     * Current Unix time in whole seconds as a decimal string, so two calls within the same second
     * return the same key.
     */
    private String generateHashMapKey(){
        Long tsLong = System.currentTimeMillis()/1000;
        Log.d("DEBUGAPI","generateHashMapKey  >>> " + tsLong.toString());
        return tsLong.toString();
    }

    /**
     * Volley delivers neither a response nor an error for a canceled request, so no stale page
     * lands in the list after a new search starts.
     */
    private void stopPendingAPIRequest(){
        if (requestAd != null) {
            requestAd.cancel();
        }
    }

    /**
     * Size is taken before clear so the removal notice covers every row that was there; called
     * when page 1 fails, so the placeholders disappear.
     */
    public void resetRecyclerView(){
        int tempSize = advertise_array_search.size();
        advertise_array_search.clear();
        home_adapter.notifyItemRangeRemoved(0, tempSize);
    }

    // Fills the list with empty entries shown while the first page loads.
    private void addPlaceholderSet(int size){
        // One model instance is added size times, so every placeholder row refers to the same
        // object; the response handler replaces rows with set rather than editing them.
        advertise_model modal = new advertise_model();
        modal.id = 0;
        modal.title_en = "";
        modal.title_ar = "";
        modal.ad_type = "";
        modal.advertising_type = "";
        modal.description = "";
        modal.created_at = "";
        modal.city = "";
        modal.price = "";
        modal.is_soldout = "";
        modal.like = false;
        modal.main_image = "";
        modal.area = "";

        // Appends; callers clear the list first, so a fresh search starts with exactly size rows.
        for (int i = 0; i < size; i++) {
            advertise_array_search.add(modal);
        }
    }

    /**
     * Builds a new adapter and layout manager for each search, then scrolls to the position saved
     * for the current type when its tab was last left.
     */
    private void populateRecyclerView(){
        home_adapter = new Home_Adapter(SearchResult.this, advertise_array_search);
        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(SearchResult.this,RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(LayoutManager);
        recyclerView.setAdapter(home_adapter);

        if(selected_ad_type.equalsIgnoreCase("residential")){
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastResidentialViewed, 0);
        }
        else if(selected_ad_type.equalsIgnoreCase("commercial")){
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastCommercialViewed, 0);
        }
        else if(selected_ad_type.equalsIgnoreCase("industrial")){
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastIndustrialViewed, 0);
        }
        else if(selected_ad_type.equalsIgnoreCase("investment")){
            selected_ad_type = "investment";
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastInvestmentViewed, 0);
        }

    }

    /**
     * First fully visible row of each tab, saved in onTabUnselected and restored in
     * populateRecyclerView. They are instance fields, so recreate resets them to 0.
     */
    int lastResidentialViewed = 0;
    int lastCommercialViewed = 0;
    int lastIndustrialViewed = 0;
    int lastInvestmentViewed = 0;

    /**
     * Tab positions 0 to 3 map to residential, commercial, industrial and investment, in the same
     * order setupFilters uses. TabLayout reports the old tab unselected before the new one is
     * selected, so the saved position still comes from the list of the tab being left.
     */
    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("DEBUGAPI","onTabSelected  >>> ");

                if (tab.getPosition() == 0) {
                    selected_ad_type = "residential";
                } else if (tab.getPosition() == 1) {
                    selected_ad_type = "commercial";
                } else if (tab.getPosition() == 2) {
                    selected_ad_type = "industrial";
                } else if (tab.getPosition() == 3) {
                    selected_ad_type = "investment";
                }

                // Any other position keeps the previous type but still reloads.
                setupRecyclerViewDataFlow();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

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

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The second cancel covers a nested run: selecting a tab in setupFilters can fire
     * onTabSelected, which runs this same flow and posts its own request before control returns
     * here.
     */
    private void setupRecyclerViewDataFlow(){
        stopPendingAPIRequest();
        setupFilters();
        stopPendingAPIRequest();
        setupRecyclerView();
    }

    /**
     * Clears rows, hides the no-results text, shows the spinner and resets page to 1, then fills
     * ten placeholders and binds a fresh adapter before the request is sent, so rows from the
     * response have indices to overwrite.
     */
    private void setupRecyclerView(){

        Log.d("DEBUGAPI"," setupRecyclerView >>> ");

        txtnofound.setVisibility(View.GONE);
        advertise_array_search.clear();
        pb_loading.setVisibility(View.VISIBLE);
        new getdata(SearchResult.this);
        page = 1;

        addPlaceholderSet(10);
        populateRecyclerView();

        setRequest();
    }

    /**
     * Builds the search body from the static filter fields; "advertising_type" is always sent
     * empty. A JSONException is only printed, and whatever was put so far is still sent. Later
     * pages reuse this same json object.
     */
    private void setRequest(){
        json = new JSONObject();
        try {
            json.put("ad_type", selected_ad_type_for);
            json.put("type", selected_ad_type);
            json.put("country_id", selected_country_id);
            json.put("city_id", selected_city_id);
            json.put("area_id", selected_area_id);
            json.put("keyword", selected_keyword);
            json.put("min_price", selected_min_price);
            json.put("max_price", selected_max_price);
            json.put("number_of_rooms", selected_number_room);
            json.put("number_of_bathrooms", selected_number_bathroom);
            json.put("advertising_type", "");
            json.put("venue_id", selected_venue_id);
            json.put("venue_type", selected_venue_type);
            json.put("property", selected_amenities);
            json.put("device_token", user_device_token);
            json.put("language", dataHelper.language);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        call_api_searcAdvertisAPI(String.valueOf(page), json, "4");

        // Mirrors the URL built in call_api_searcAdvertisAPI for page 1.
        Log.d("DEBUGAPI","search-advertising API URL  >>> " + base_url + api_version + "/search-advertising?page=" + page + "&device_type=android");
        Log.d("DEBUGAPI","json  >>> " + json);

    }

    /**
     * Battery optimization exemption exists from API 23 (M), so earlier versions count as exempt
     * and return true; on 23 and above PowerManager reports whether this package is already
     * exempt.
     */
    private boolean checkAndAskForBatteryOptimization() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName()))
                return true;
            else
                return false;
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
        }
        return true;
    }

    private void openPowerSettings(Context context) {

        // The package URI makes the system prompt ask about this app specifically.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Back first closes an open drawer. At task root the first press only shows a toast and raises
     * the counter to 2; a later press falls through. Both branches of the final check call super,
     * so outside task root back acts normally.
     */
    @Override
    public void onBackPressed() {
        if (nav.isDrawerOpen(Gravity.START))
            nav.closeDrawer(Gravity.START);
        else {
            if (isTaskRoot()) {
                if (doubleBackToExitPressedOnce < 2) {
                    doubleBackToExitPressedOnce++;
                    Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isTaskRoot() && doubleBackToExitPressedOnce >= 2) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Closing the drawer here means it is shut when the activity is shown again.
     */
    @Override
    protected void onStop() {
        if (nav.isDrawerOpen(Gravity.START))
            nav.closeDrawer(Gravity.START);
        super.onStop();
    }

    /**
     * When the static from_details flag is set, the page chain keeps loading while the details
     * screen is open; otherwise it is canceled. Unless onResume reloads because
     * update_advertise_listing is set, the list then keeps only the pages loaded so far.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d("DEBUGAPI","dataHelper.from_details  >>> " + dataHelper.from_details);

        if(!dataHelper.from_details){
            stopPendingAPIRequest();
        }

        Log.d("DEBUGAPI","onpause  >>> ");
    }

    @Override
    public void onClick(View view) {

        // Toggles the drawer, then opens Home and finishes this activity.
        if (view.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START))
                nav.closeDrawer(Gravity.START);
            else {
                nav.openDrawer(Gravity.START);
            }
            startActivity(new Intent(SearchResult.this, Home.class));
            finish();
        }
        else if (view.getId() == R.id.imglogin) {
            // Logout asks for confirmation in a custom dialog that outside touches cannot dismiss.
            final Dialog alertDialog = new Dialog(SearchResult.this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView tv_logout = alertDialog.findViewById(R.id.textView1alert3);
            Button btn_logout = alertDialog.findViewById(R.id.button2alert);
            Button btn_cancel = alertDialog.findViewById(R.id.button1alert);

            tv_logout.setText(R.string.logout);
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("DEBUGAPI","logout home  >>> ");

                    // The device token is read before the clear so it can be written back and
                    // survive logout.
                    user_device_token = read.getString("user_device_token", dataHelper.user_device_token);

                    // Every key in the private file is cleared and committed first, then the kept
                    // values are written back in a second commit; anything not rewritten,
                    // including login data, is gone. "LANG" lives in the default preferences and
                    // is rewritten there.
                    write.clear();
                    write.commit();
                    preferences.edit().putString("LANG", dataHelper.language).apply();

                    write.putString("language", dataHelper.language);
                    write.putBoolean("select_language", true);
                    write.putInt("selected_city_id", selected_city_id);
                    write.putInt("selected_area_id", selected_area_id);
                    write.putString("selected_city_name", dataHelper.selected_city_name);
                    write.putString("selected_area_name", selected_area_name);
                    write.putString("imagebaselink", base_image_url);
                    write.putString("aboutus_en", aboutus_en);
                    write.putString("aboutus_ar", aboutus_ar);
                    write.putString("user_device_token", user_device_token);
                    write.commit();

                    // Static user fields are reset in memory to match the cleared file, and
                    // recreate rebuilds the activity so setmenu shows the logged-out drawer.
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

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.show();

        }
        else if (view.getId() == R.id.language) {
            // Toggles "ar" to "en" and any other value to "ar", setting the matching layout
            // direction at once before the stored "LANG" is updated.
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
            // The selected city and area names are re-read in the new language by matching ids
            // against city_Array and area_Array, then stored. The loops do not stop at a match, so
            // the last matching entry wins.
            for (int i = 0; i < city_Array.size(); i++) {
                if (city_Array.get(i).id == selected_city_id) {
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
                if (area_Array.get(i).id == selected_area_id) {
                    if (dataHelper.language.equals("en")) {
                        write.putString("selected_area_name", area_Array.get(i).name_en);
                        selected_area_name = area_Array.get(i).name_en;
                    } else {
                        write.putString("selected_area_name", area_Array.get(i).name_ar);
                        selected_area_name = area_Array.get(i).name_ar;
                    }
                    write.commit();
                }
            }

            // recreate only schedules the restart, so the languageAPI call after it still runs in
            // this handler.
            setLocale(dataHelper.language);
            recreate();
            new languageAPI().json();

        }else {
            // All other drawer ids close the drawer, play the shake and go to menu_click with the
            // clicked id.
            nav.closeDrawer(Gravity.START);
            view.startAnimation(shake);
            new menu_click(SearchResult.this, view.getId());
        }
    }

    /**
     * Posts the filter body for one page; on success rows are merged into advertise_array_search
     * and the next page is requested while rows are still missing.
     */
    private void call_api_searcAdvertisAPI(final String page, JSONObject json, final String tag) {
        final String api = dataHelper.base_url + dataHelper.api_version + "/search-advertising?page=" + page + "&device_type=android";

        requestAd = new JsonObjectRequest(Request.Method.POST, api, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    new JSONArray();
                    new JSONArray();
                    new JSONObject();
                    JSONObject jsonObject = new JSONObject(response.toString());

                    Log.d("DEBUGAPI","search-advertising >>> " + response.toString());

                    // Only status 1 carries results; "data" holds the row array and the pagination
                    // numbers, and a missing key throws into the catch below.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        current_page = jsonObject.getJSONObject("data").getInt("current_page");
                        last_page = jsonObject.getJSONObject("data").getInt("last_page");
                        int total_item = jsonObject.getJSONObject("data").getInt("total");

                        int len = jsonArray.length();
                        int old_len = advertise_array_search.size();

                        // drop leftover placeholders when the first page has fewer results
                        if (current_page == 1 && advertise_array_search.size() > len) {
                            // Removing from the end keeps lower indices valid. Example: 10
                            // placeholders and 3 results remove indices 9 down to 3, and rows 0 to
                            // 2 are then overwritten. With 0 results every placeholder is removed.
                            for (int k = old_len - 1; k > len - 1; k--) {
                                advertise_array_search.remove(k);
                            }
                            home_adapter.notifyDataSetChanged();
                        }

                        if (len > 0) {

                            // Each getString throws when its key is missing, which abandons the
                            // rest of the page in the outer catch; rows already placed stay.
                            for (int i = 0; i < len; i++) {
                                advertise_model post = new advertise_model();
                                JSONObject json_object = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));

                                post.id = json_object.getInt("id");
                                post.title_en = json_object.getString("title_en");
                                post.title_ar = json_object.getString("title_ar");
                                post.ad_type = json_object.getString("ad_type");
                                post.is_soldout = json_object.getString("is_soldout");
                                post.advertising_type = json_object.getString("advertising_type");
                                post.description = json_object.getString("description");
                                post.created_at = json_object.getString("created_at");
                                // city holds the raw "city_id" value, not a name.
                                post.city = json_object.getString("city_id");
                                post.price = json_object.getString("price");
                                post.like = false;

                                // A missing main image leaves an empty path instead of failing the
                                // row.
                                try {
                                    post.main_image = json_object.getString("main_image");
                                } catch (Exception e) {
                                    post.main_image = "";
                                }
                                // The gallery lists the main image first, then "other_image1"
                                // through "other_imageN", where N is the key count of the nested
                                // object and empty or "null" entries are skipped. Example:
                                // {"other_image1":"a.jpg","other_image2":""} adds only "a.jpg".
                                // Any failure, such as a key missing from that numbered run,
                                // clears the whole gallery. The shared static other_image list is
                                // also emptied here.
                                try {
                                    post.other_photo.clear();
                                    other_image.clear();
                                    try {
                                        if (!(json_object.getString("main_image").equals("") || json_object.getString("main_image").equals("null"))) {
                                            post.other_photo.add(json_object.getString("main_image"));
                                        }
                                    } catch (Exception e) {

                                    }
                                    JSONObject img = new JSONObject(json_object.getString("other_image"));
                                    if (img.length() > 0) {
                                        for (int j = 1; j <= img.length(); j++) {
                                            if (!(img.getString("other_image" + j).equals("") || img.getString("other_image" + j).equals("null"))) {
                                                post.other_photo.add(img.getString("other_image" + j));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    post.other_photo.clear();
                                }
                                // The area name is taken in the current language only when "area"
                                // is an object; otherwise post.area keeps its default value.
                                if (dataHelper.language.equals("ar")) {
                                    if (json_object.has("area") && json_object.get("area") instanceof JSONObject) {
                                        post.area = json_object.getJSONObject("area").getString("name_ar");
                                    }
                                } else {
                                    if (json_object.has("area") && json_object.get("area") instanceof JSONObject) {
                                        post.area = json_object.getJSONObject("area").getString("name_en");
                                    }
                                }

                                // On page 1 a result replaces the placeholder at the same index,
                                // and the spinner hides once the first real row arrives; past the
                                // list size or on later pages rows are appended. Example: 14
                                // results on page 1 overwrite rows 0 to 9 and append rows 10 to
                                // 13.
                                if (advertise_array_search.size() > i && current_page == 1) {
                                    advertise_array_search.set(i, post);
                                    home_adapter.notifyItemChanged(i);
                                    pb_loading.setVisibility(View.GONE);
                                } else {
                                    advertise_array_search.add(post);
                                    home_adapter.notifyItemInserted(advertise_array_search.size() - 1);
                                }

                            }
                            pDialog.dismiss();

                            txtnofound.setVisibility(View.GONE);
                            callpage = true;

                            // keep loading pages until every result is in the list
                            if (total_item > advertise_array_search.size()) {
                                // Example with 25 results in pages of 10: after page 1 the list
                                // holds 10, so page 2 is requested; after page 2 it holds 20, so
                                // page 3 is requested; after page 3 it holds 25 and the chain
                                // stops.
                                int next_page = current_page + 1;
                                call_api_searcAdvertisAPI(String.valueOf(next_page), json, "4");
                            }
                        } else {
                            // An empty page ends the chain; the no-results text shows only when
                            // page 1 came back empty and the placeholders were all removed above.
                            pb_loading.setVisibility(View.GONE);

                            Log.d("DEBUGAPI","first_else  >>> ");
                            pDialog.dismiss();
                            if (advertise_array_search.size() == 0 && current_page == 1) {
                                txtnofound.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {

                        Log.d("DEBUGAPI","second_else  >>> ");

                        pDialog.dismiss();
                        if (advertise_array_search.size() == 0 && current_page == 1) {
                            txtnofound.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {

                    // Parse failures only close the dialog, leaving any rows and placeholders as
                    // they are.
                    Log.d("DEBUGAPI","first catch  >>> ");

                    pDialog.dismiss();
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Page 1 failures clear the placeholders; failures on later pages keep the rows
                // already loaded, and both show the connection error dialog.
                pb_loading.setVisibility(View.GONE);
                pDialog.dismiss();
                if (page.equals("1")) {
                    resetRecyclerView();
                }
                connection_error();
            }
        });
        requestAd.setTag(tag);
        // 20 s timeout and no retries, so one failed page ends the chain. The error listener
        // hides the loading indicators and shows the connection error dialog.
        requestAd.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide request queue from MySingleton, so the request runs apart from
        // this activity and is stopped only by cancel.
        MySingleton.getInstance(SearchResult.this).addToRequestque(requestAd);

    }

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        // Only the button closes the dialog, as outside touches are disabled; the transparent
        // background is set after show so the custom layout draws without the default frame.
        final Dialog dialog = new Dialog(SearchResult.this);
        dialog.setContentView(R.layout.dialog_view);
        LinearLayout main = dialog.findViewById(R.id.main);
        TextView txt = dialog.findViewById(R.id.txt);
        Button btn = dialog.findViewById(R.id.btn);

        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);

        btn.setOnClickListener(new View.OnClickListener() {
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
     * Fetches booking counts and verification state with a GET whose token and language travel in
     * the query string. doInBackground joins the body lines without separators and returns null on
     * any IO failure; onPostExecute handles the result on the main thread.
     */
    class bookingAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(base_url + api_version + "/user/getCountBooking" + "?api_token=" + user_token + "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStream);
                String inputLine;
                StringBuilder stringBuilder = new StringBuilder();
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                return stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;
            // Response is null when this task's network read failed. A parse failure
            // is logged and leaves the menu unchanged.
            if (Response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(Response.trim());
                    if (Response != null && jsonObject.getInt("status") == 1) {
                        JSONObject data = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));

                        booking_count = data.getInt("bookerCount");
                        booker_count = data.getInt("bookingCount");
                        // Verification flags and the licence path come from the nested "user"
                        // object and are saved to the private file, so they survive restart.
                        user_verified = data.getJSONObject("user").getString("verified");
                        user_verified_office = data.getJSONObject("user").getString("verified_office");
                        user_license_photo = data.getJSONObject("user").getString("licence");

                        write.putInt("booker_count", booker_count);
                        write.putInt("booking_count", booking_count);
                        write.putString("user_verified", user_verified);
                        write.putString("user_verified_office", user_verified_office);
                        write.putString("user_licence", user_license_photo);
                        write.commit();

                        // Same badge rule as setmenu, applied again because this response can
                        // arrive after the drawer was drawn.
                        if (user_type_usage.equals("individual")) {
                            if (user_verified.equals("1")) {
                                imgverify.setVisibility(View.VISIBLE);
                            } else {
                                imgverify.setVisibility(View.GONE);
                            }
                        } else {
                            if (user_verified_office.equals("1")) {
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
     * Fetches the user's balance the same way as bookingAPI; the shown credit feeds the add
     * button's choice between the add form and package purchase.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(base_url + api_version + "/user/getBalance" + "?api_token=" + user_token + "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStream);
                String inputLine;
                StringBuilder stringBuilder = new StringBuilder();
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                return stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;
            if (Response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(Response.trim());
                    if (Response != null && jsonObject.getInt("status") == 1) {
                        JSONObject data = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                        // Credit is the sum of standard and premium availability. Example:
                        // available 3 and available_premium 2 give "5", which is stored and shown
                        // with the ads suffix.
                        user_credit = String.valueOf(data.getInt("available") + data.getInt("available_premium"));
                        write.putString("user_credit", user_credit);
                        write.commit();
                        txtcredit.setText(user_credit + " " + getResources().getString(R.string.ads));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
