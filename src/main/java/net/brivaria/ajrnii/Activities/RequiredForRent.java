/*
 * Lists the "required" ads, filtered by a type tab (residential, commercial, industrial,
 * investment) and by the selected country, city and area. Rows are cached in static maps keyed by
 * those filters, so a filter seen before shows its rows at once and resumes paging where it
 * stopped. Each listing reply is written into the shared list and the adapter, and then the next
 * page is requested until the list holds the server's total. A separate request on resume and on
 * each tab change compares the current total with the cached one and shows a refresh bar when it
 * grew. The drawer reflects the login state, and two background tasks refresh the credit, booking
 * and verification fields on every resume.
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
import android.util.Log;
import android.view.Gravity;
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

/**
 * The activity is also the click listener for most drawer entries, which are registered in
 * onCreate; onClick(View) routes them by view id.
 */
public class RequiredForRent extends AppCompatActivity implements View.OnClickListener {

    /**
     * Played on a drawer entry when the default branch of onClick handles it.
     */
    private Animation shake;
    private SharedPreferences preferences;
    /**
     * Starts at 1. On a task root, the first back press raises it to 2 and shows a toast, so only
     * a later press exits. Nothing in this class sets it back to 1.
     */
    private int doubleBackToExitPressedOnce = 1;

    private Home_Adapter home_adapter;
    private ProgressBar pb_loading;
    private LinearLayout ll_refresh;

    private ProgressDialog pDialog;

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    /**
     * The rows the adapter shows. setupFilters points it at the list stored for the current filter
     * key, so it is the same object as that map value, and changes here also change the cache.
     * Being static, it outlives the activity.
     */
    public static ArrayList<dataHelper.advertise_model> advertise_array_required_for_rent = new ArrayList<>();
    /**
     * Last page number received for each filter key. setupRecyclerViewDataFlow resumes from the
     * page after it.
     */
    public static HashMap<String, Integer> hashMap_current_page2 = new HashMap<>();
    /**
     * Server total for each filter key, stored from page-1 replies and by the refresh bar.
     * call_api_isNewAPIDataUpdateAvailable compares fresh totals against it.
     */
    public static HashMap<String, Integer> hashMap_current_total2 = new HashMap<>();
    /**
     * Cached rows for each key built by generateHashMapKey. A value is the same list object that
     * advertise_array_required_for_rent points to while its filters are selected.
     */
    public static HashMap<String, ArrayList<dataHelper.advertise_model>> hashMap_advertise_array_required_for_rent = new HashMap<>();


    private ImageView menu;
    private ImageView imageadd;
    private ImageView search;
    private ImageView imglogin, imgprofile, imgverify;
    private TextView txtname, txtnofound, txtcredit, txtcredittitle;



    /**
     * Drawer entries. setmenu shows or hides them by login state, and most of them route through
     * onClick(View).
     */
    private LinearLayout home, required_for_rent, add, myad, booklist, wishlist, balance, buypackage, login, paymenthistory, getverify, editprofile,
            notif, review, companies, contact_us, aboutus, language;

    private TextBox area_text, country_text;
    private DrawerLayout nav;

    private RequestQueue requestQueue;
    private SharedPreferences read;
    private SharedPreferences.Editor write;
    /**
     * Built by setRequest and passed to call_api_searcAdvertisAPI, whose recursive page calls
     * forward the same object, so every page carries the same filters.
     */
    private JSONObject json;
    /**
     * The page setRequest asks for: 1 for a fresh load, or the last cached page plus one when
     * resuming.
     */
    private int page = 1;
    private String requesttag = "0";
    /**
     * Set from each listing reply's data.current_page. It decides whether rows overwrite slots by
     * index (page 1) or are appended.
     */
    private int current_page;
    private boolean callpage = true;
    private int last_page = 1;
    private String response_setting;

    private String context = "";




    /**
     * Runs before onCreate, so the saved "LANG" preference is loaded into dataHelper.language
     * before any resources are read. The wrapper returned by change_Language is what super
     * receives as this activity's base context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Fonts and locale use `lang`, while `dataHelper.language` is reloaded from preferences with
     * `lang` as the default. The configuration is applied twice: first the locale, then the layout
     * direction derived from it, for example right-to-left for "ar".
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
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists from API 17 on, so older devices get only the locale from the
        // first update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Binds every view field. It must run after setContentView and before setmenu, setupFilters
     * and the listeners, which all dereference these fields.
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

        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        pb_loading = findViewById(R.id.pb_loading);
        ll_refresh = findViewById(R.id.ll_refresh);




        // Non-cancelable, so the user can't dismiss it by hand; each outcome of the listing
        // request dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * Runs after onCreate on the first start and again on each return. The reload happens only
     * when dataHelper.update_advertise_listing is set, and the flag is cleared first, so one
     * setting causes one reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // read is assigned in onCreate, which always runs before the first onResume.
        Log.d("DEBUGAPI", "login on resume device_token  >>> " + read.getString("user_device_token", ""));
        if (dataHelper.update_advertise_listing) {
            dataHelper.update_advertise_listing = false;
            setupRecyclerViewDataFlow();

        }
        // Checks whether the total for the current filters grew since it was cached; if so, the
        // refresh bar appears.
        call_api_isNewAPIDataUpdateAvailable();
        setmenu();
        // Both tasks run on every resume, whether or not a user is logged in. They change the
        // drawer only when their reply has status 1.
        new balanceAPI().execute();
        new bookingAPI().execute();
    }

    /**
     * Makes the drawer match dataHelper.islogin and fills the header with the user's name, photo,
     * credit and verification badge.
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

            // Individuals use user_verified, and every other usage type uses user_verified_office.
            // Only the value "1" shows the badge.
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

            // The photo value is a relative path joined to dataHelper.base_url. Both the literal
            // text "null" and an empty string fall back to the bundled profile drawable.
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
            // INVISIBLE rather than GONE keeps the icon's space in the header while it can't be
            // tapped.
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

        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // A transparent status bar together with the layout-fullscreen and stable flags lets the
        // content draw behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Applied before setContentView so the inflated layout uses the chosen locale and layout
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_home);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            context = b.getString("context");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // write and read both point at the "Ajrnii" preferences file. They must exist before
        // onResume, which reads the device token through read.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        define_view();

        menu.setImageResource(R.drawable.menu);
        imageadd.setImageResource(R.drawable.add);

        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));

        country_text.setTitle(R.string.select_country);
        country_text.hidestar();
        area_text.setTitle(R.string.select_location);
        area_text.hidestar();

        txtnofound.setVisibility(View.GONE);


        // The list loads before the tab listener is attached. When setupFilters selects a tab
        // during this first call, no listener exists yet, so that selection starts no second load.
        setupRecyclerViewDataFlow();
        setupTabListener();



        // Refresh bar: cancels the running page chain, hides the bar, clears the rows and reloads
        // from page 1.
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPendingAPIRequest();
                ll_refresh.setVisibility(View.GONE);
                // Storing new_total as the cached total means the next check sees no growth for
                // the same count, so the bar doesn't come back.
                hashMap_current_total2.put(generateHashMapKey(), new_total);
                resetRecyclerView();
                setupRecyclerView();
            }
        });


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

        // The credit is a string: when it is empty or "0", a logged-in user goes to Buy_Package
        // instead of Add_New_Advertise. A guest goes to Login.
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (appHelper.isEmptyString(dataHelper.user_credit) || dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(RequiredForRent.this, Buy_Package.class));
                    } else {
                        startActivity(new Intent(RequiredForRent.this, Add_New_Advertise.class));
                    }
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(RequiredForRent.this, Login.class));
                }
            }
        });

        companies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RequiredForRent.this, Companies.class));
                // finish() removes this screen from the back stack, so Companies replaces it
                // rather than sitting on top of it.
                finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because from_search is set, onPause leaves the page chain running while Search
                // is open.
                dataHelper.from_search = true;
                startActivity(new Intent(RequiredForRent.this, Search.class));
            }
        });

        area_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Areas receives the current values of the three dataHelper flags as extras.
                Intent i = new Intent(RequiredForRent.this, Areas.class);
                i.putExtra("from_companies_listing", dataHelper.from_companies_listing);
                i.putExtra("from_search", dataHelper.from_search);
                i.putExtra("selected_ad_type_for", dataHelper.selected_ad_type_for);
                Log.d("DEBUGAPI", "selected_ad_type_for  >>> " + dataHelper.selected_ad_type_for);
                startActivity(i);
            }
        });

        country_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RequiredForRent.this, SelectCountry.class);
                startActivity(i);
            }
        });


        // These entries share onClick(View) below. Ids it doesn't match go to menu_click together
        // with the view id.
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

        // When the package isn't exempt from battery optimization, the system request screen opens
        // on each onCreate. Any exception, such as no activity being able to handle the intent, is
        // swallowed so start-up continues.
        try {
            if (!checkAndAskForBatteryOptimization()) {
                openPowerSettings(this);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the selected country and location in the filter boxes, sets the area and city ids to
     * -1 when they mean "all", and selects the tab for the stored type. It then points
     * advertise_array_required_for_rent at the cached list for the resulting key, creating an
     * empty list on first use.
     */
    private void setupFilters() {
        if (appHelper.isAr(this)) {
            country_text.setText(dataHelper.selected_country_name_ar);
        } else {
            country_text.setText(dataHelper.selected_country_name_en);
        }
        // An empty area name or an area id of -1 falls back to the city. If the city is unset too,
        // both ids become -1 and the box shows the localized "all".
        if (dataHelper.selected_area_name.equals("") || dataHelper.selected_area_id == -1) {
            if (dataHelper.selected_city_name.equals("") || dataHelper.selected_city_id == -1) {
                area_text.setText(getResources().getString(R.string.all));
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
            } else {
                area_text.setText(dataHelper.selected_city_name);
                dataHelper.selected_area_id = -1;
            }
        } else if (dataHelper.selected_area_name.equals(getResources().getString(R.string.all))) {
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
        // An empty type becomes residential and no tab is selected here.
        if (dataHelper.selected_ad_type.equals("")) {
            dataHelper.selected_ad_type = "residential";
        } else {
            if (dataHelper.selected_ad_type.equals("residential")) {
                // getTabAt(0..3) relies on the layout's four tabs. Once the listener is attached,
                // selecting a different tab runs onTabSelected, which starts a load of its own.
                tabLayout.getTabAt(0).select();
            } else if (dataHelper.selected_ad_type.equals("commercial")) {
                tabLayout.getTabAt(1).select();
            } else if (dataHelper.selected_ad_type.equals("industrial")) {
                tabLayout.getTabAt(2).select();
            } else if (dataHelper.selected_ad_type.equals("investment")) {
                tabLayout.getTabAt(3).select();
            }
        }
        // The key is computed after the ids are set to -1 above, so every "all" choice yields the
        // same key parts.
        String hashMapKey = generateHashMapKey();
        boolean contains = hashMap_advertise_array_required_for_rent.containsKey(hashMapKey);
        // For a new key, an empty list is stored and shared with the field, so rows added later
        // land in the cache without another put.
        if (!contains) {
            advertise_array_required_for_rent = new ArrayList<>();
            hashMap_advertise_array_required_for_rent.put(hashMapKey, advertise_array_required_for_rent);
        } else {
            advertise_array_required_for_rent = hashMap_advertise_array_required_for_rent.get(hashMapKey);
        }
    }

    /**
     * Joins the type and the three ids with no separator. For example, "residential" with country
     * 1 and city and area -1 gives "residential1-1-1".
     */
    private String generateHashMapKey() {
        return dataHelper.selected_ad_type + dataHelper.selected_country_id + dataHelper.selected_city_id + dataHelper.selected_area_id;
    }

    /**
     * Cancels only the request held in requestAd. Each page reply starts the next request and
     * replaces requestAd, so cancelling it ends the chain. Volley doesn't deliver a response to a
     * cancelled request's listener.
     */
    private void stopPendingAPIRequest() {
        if (requestAd != null) {
            requestAd.cancel();
        }
    }

    /**
     * The size is read before clear so the adapter is told the exact removed range. Clearing also
     * empties the cached list for this key, because both are the same object.
     */
    public void resetRecyclerView() {
        int size = advertise_array_required_for_rent.size();
        advertise_array_required_for_rent.clear();
        home_adapter.notifyItemRangeRemoved(0, size);

    }

    /**
     * Appends count references to one shared blank model whose id is 0. Page-1 rows overwrite
     * these slots by index, surplus slots are trimmed, and the error handler removes every row
     * whose id is 0.
     */
    private void addPlaceholderSet(int count) {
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

        for (int i = 0; i < count; i++) {
            advertise_array_required_for_rent.add(advertise_model);
        }
    }

    /**
     * Builds a new adapter over the shared list and restores the scroll position that
     * onTabUnselected saved for the selected type.
     */
    private void populateRecyclerView() {
        // This only hides the empty-state text; the listing reply is what shows it.
        if (advertise_array_required_for_rent.size() > 0) {
            txtnofound.setVisibility(View.GONE);
        }
        // A new adapter is made on every call, and later notify calls in the reply go to whichever
        // adapter was made last.
        home_adapter = new Home_Adapter(RequiredForRent.this, advertise_array_required_for_rent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RequiredForRent.this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(home_adapter);

        // A type matching none of the four leaves the scroll position as the new layout manager
        // sets it.
        if (dataHelper.selected_ad_type.equalsIgnoreCase("residential")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastResidentialViewed, 0);

        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("commercial")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastCommercialViewed, 0);

        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("industrial")) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastIndustrialViewed, 0);

        } else if (dataHelper.selected_ad_type.equalsIgnoreCase("investment")) {
            // This sets the value to lowercase, for example "Investment" becomes "investment"; the
            // other branches keep the value as it was.
            dataHelper.selected_ad_type = "investment";
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastInvestmentViewed, 0);
        }    }

    /**
     * Tab positions 0 to 3 map to residential, commercial, industrial and investment, the same
     * order setupFilters uses when it selects a tab.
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
                // Clears the venue filter and hides any refresh bar left from the old type before
                // the check and load for the new type.
                dataHelper.selected_venue_type = "";
                ll_refresh.setVisibility(View.GONE);
                call_api_isNewAPIDataUpdateAvailable();
                setupRecyclerViewDataFlow();
            }

            // TabLayout calls this for the old tab before onTabSelected for the new one, so the
            // position is saved while the old type's rows are still in the recycler.
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // row is fully visible.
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
     * Cancels any running page chain, applies the filters, then picks a path. With no cached rows,
     * it loads from page 1 with placeholders. With cached rows, it shows them at once and
     * continues from the page after the last one stored. If the key has no stored page, only
     * placeholders are cached, and page 1 is asked for again.
     */
    private void setupRecyclerViewDataFlow() {
        stopPendingAPIRequest();
        setupFilters();
        // A tab selected inside setupFilters has already loaded once; that request is cancelled
        // so only the load below runs.
        stopPendingAPIRequest();
        if (advertise_array_required_for_rent.size() == 0) {
            setupRecyclerView();
        } else {
            populateRecyclerView();
            if (hashMap_current_page2.containsKey(generateHashMapKey())) {
                // For example, when page 3 is stored for this key, page 4 is requested next.
                page = hashMap_current_page2.get(generateHashMapKey());
                page = page + 1;
            } else {
                // Only placeholders are cached when the first page never came: it is asked for again.
                page = 1;
            }
            setRequest();
        }

    }


    /**
     * Fresh load: shows the spinner, adds 10 placeholders so rows appear at once, binds them and
     * asks for page 1.
     */
    private void setupRecyclerView() {
        Log.d("DEBUGAPI", " setupRecyclerView >>> ");
        pb_loading.setVisibility(View.VISIBLE);
        getdata getdata = new getdata(RequiredForRent.this);
        page = 1;
        addPlaceholderSet(10);
        populateRecyclerView();
        setRequest();
    }


    /**
     * Builds the filter body from dataHelper and sends the page held in the field. Every listing
     * request from this screen sends ad_type "required".
     */
    private void setRequest() {
        json = new JSONObject();
        try {
            json.put("ad_type", "required");
            json.put("type", dataHelper.selected_ad_type);
            json.put("city_id", dataHelper.selected_city_id);
            json.put("area_id", dataHelper.selected_area_id);
            json.put("country_id", dataHelper.selected_country_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is sent as text in the query string, and "2" becomes the request's Volley tag.
        call_api_searcAdvertisAPI(String.valueOf(page), json, "2");
        Log.d("DEBUGAPI", "search-advertising API URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/search-advertising?page=" + page + "&device_type=" + "android");
        Log.d("DEBUGAPI", "json  >>> " + json);
    }

    /**
     * Returns true when nothing needs to be asked. Battery optimizations arrived in API 23 (M), so
     * older devices return true, and from 23 on it reports whether this package is exempt.
     */
    private boolean checkAndAskForBatteryOptimization() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                return true;
            } else {
                return false;
            }
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        return true;
    }

    /**
     * The intent opens the system request to exempt the package named in the "package:" URI. The
     * activity starts it itself.
     */
    private void openPowerSettings(Context context) {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);

    }

    /**
     * An open drawer takes the press. On the task root, the first press only shows the toast and
     * the second calls super. When this screen isn't the root, back goes through at once.
     */
    @Override
    public void onBackPressed() {
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        } else {
            if (isTaskRoot() && doubleBackToExitPressedOnce < 2) {
                doubleBackToExitPressedOnce = doubleBackToExitPressedOnce + 1;
                Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).show();


            } else if (isTaskRoot() && doubleBackToExitPressedOnce >= 2) {

                super.onBackPressed();
            } else {
                super.onBackPressed();


            }
        }
    }

    @Override
    protected void onStop() {
        // Closing the drawer here means it is shut when the user comes back.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }

    /**
     * Cancels the page chain unless dataHelper.from_details or from_search is set. Under those
     * flags the chain keeps filling the cache while the other screen is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DEBUGAPI", "dataHelper.from_details  >>> " + dataHelper.from_details);
        if (!dataHelper.from_details && !dataHelper.from_search) {
            stopPendingAPIRequest();
        }
        Log.d("DEBUGAPI", "onpause  >>> ");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home) {
            if (nav.isDrawerOpen(Gravity.START)) {
                nav.closeDrawer(Gravity.START);
            } else {

                nav.openDrawer(Gravity.START);
            }
            // Opens Home and finishes this screen, so it leaves the back stack.
            startActivity(new Intent(this, Home.class));
            finish();

        } else if (view.getId() == R.id.imglogin) {

            // A confirmation dialog. In this layout, the button held in cancel (button2alert) logs
            // out and the one held in okay (button1alert) only dismisses.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            final TextView title = alertDialog.findViewById(R.id.textView1alert3);
            Button cancel = alertDialog.findViewById(R.id.button2alert);
            Button okay = alertDialog.findViewById(R.id.button1alert);
            title.setText(R.string.logout);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DEBUGAPI", "logout home  >>> ");
                    // The device token is read before the preferences are cleared so it can be
                    // written back afterwards.
                    dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);

                    // clear plus commit wipes the "Ajrnii" file. The puts that follow restore the
                    // language, location, image base link, about texts and device token, so only
                    // the session data is dropped.
                    write.clear();
                    write.commit();
                    // LANG lives in the default preferences, not in "Ajrnii", so clear() does not
                    // touch it.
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
                    // The in-memory session is reset after the file is written. recreate() then
                    // rebuilds the screen, and setmenu in onResume shows the logged-out drawer.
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
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.show();


        } else if (view.getId() == R.id.language) {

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

            // Entries are matched by id so the stored names follow the new language. If no entry
            // matches, the old names are kept.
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

            // setLocale updates the resources and recreate rebuilds the activity.
            // attachBaseContext then reads the LANG saved above.
            setLocale(dataHelper.language);
            recreate();
            languageAPI languageAPI = new languageAPI();
            languageAPI.json();

        } else {
            // Any other drawer entry: the drawer closes, the entry shakes, and menu_click receives
            // the view id.
            nav.closeDrawer(Gravity.START);
            view.startAnimation(shake);
            new menu_click(this, view.getId());
        }
    }

    /**
     * The newest listing request. Each page call replaces it, so stopPendingAPIRequest cancels the
     * latest link of the chain.
     */
    private JsonObjectRequest requestAd = null;

    /**
     * Posts the filter body for one page. On success it writes the rows into the shared list and
     * the adapter, then calls itself for the next page until the list holds the server total.
     */
    private void call_api_searcAdvertisAPI(String page, final JSONObject json, String tag) {
        // The filters this page is for. The page chain goes on while the user is in search;
        // a reply that comes after the filters changed there is dropped, so it is never
        // cached under the new filters.
        final String key = generateHashMapKey();
        // The page goes in the query string and the filters in the JSON body.
        String url = dataHelper.base_url + dataHelper.api_version + "/" + "search-advertising?" + "page=" + page + "&device_type=" + "android";
        requestAd = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!key.equals(generateHashMapKey())) {
                    return;
                }
                try {
                    JSONArray data = new JSONArray();
                    JSONArray image = new JSONArray();
                    JSONObject res = new JSONObject();
                    JSONObject rr = new JSONObject(response.toString());

                    Log.d("DEBUGAPI", "search-advertising >>> " + response.toString());

                    // Only status 1 carries data. Any other status ends the chain and may show the
                    // empty-state text.
                    int status = rr.getInt("status");
                    if (status == 1) {
                        data = rr.getJSONObject("data").getJSONArray("data");
                        current_page = rr.getJSONObject("data").getInt("current_page");
                        last_page = rr.getJSONObject("data").getInt("last_page");
                        int total = rr.getJSONObject("data").getInt("total");
                        // Page 1 stores the total for this key. Later pages don't change it, and
                        // the update check compares against it.
                        if (current_page == 1) {
                            hashMap_current_total2.put(generateHashMapKey(), total);
                        }

                        int len = data.length();
                        int initCount = advertise_array_required_for_rent.size();
                        // Trims surplus placeholders when page 1 has fewer rows than the list. For
                        // example, with 10 placeholders and 4 rows, f runs from 9 down to 4 and
                        // removes six, leaving four slots. Removing from the end keeps the lower
                        // indexes valid.
                        if (current_page == 1) {
                            if (advertise_array_required_for_rent.size() > len) {
                                for (int f = initCount - 1; f > len - 1; f--) {
                                    Log.d("DEBUGAPI", "f  >>> " + f);
                                    advertise_array_required_for_rent.remove(f);

                                }
                                home_adapter.notifyDataSetChanged();

                                Log.d("DEBUGAPI", "len  >>> " + len);
                                Log.d("DEBUGAPI", "initCount  >>> " + initCount);
                            }
                        }

                        // An empty page leaves the list as it is. The no-results text appears only
                        // when the list is empty and this was page 1.
                        if (len > 0) {
                            pb_loading.setVisibility(View.GONE);
                            for (int i = 0; i < len; i++) {
                                dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                                JSONObject jsonObject = new JSONObject(data.getJSONObject(i).toString());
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
                                advertise_model.like = false;
                                // main_image may be missing, and then it is stored as blank.
                                try {
                                    advertise_model.main_image = jsonObject.getString("main_image");
                                } catch (Exception e) {
                                    advertise_model.main_image = "";
                                }
                                // other_photo gets the main image first, then other_image1,
                                // other_image2 and so on. Any parse failure empties it.
                                try {
                                    advertise_model.other_photo.clear();
                                    dataHelper.other_image.clear();

                                    //=============== add main photo to array ===============
                                    try {
                                        if (!jsonObject.getString("main_image").equals("") && !jsonObject.getString("main_image").equals("null")) {
                                            advertise_model.other_photo.add(jsonObject.getString("main_image"));
                                        }
                                    } catch (Exception ignored) {

                                    }

                                    //=============== add other photo to array ===============
                                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("other_image"));
                                    if (jsonObject1.length() > 0) {
                                        // other_image arrives as a JSON string that is parsed
                                        // again. Keys are read from 1 up to the object's key
                                        // count, so 3 keys read other_image1 to other_image3, and
                                        // blanks and the text "null" are skipped.
                                        for (int o = 1; o <= jsonObject1.length(); o++) {
                                            if (!jsonObject1.getString("other_image" + o).equals("") && !jsonObject1.getString("other_image" + o).equals("null")) {
                                                advertise_model.other_photo.add(jsonObject1.getString("other_image" + o));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    advertise_model.other_photo.clear();
                                }

                                // The area name is taken once, in the language active now. When
                                // area is missing or isn't an object, the model's area is not set
                                // here.
                                if (dataHelper.language.equals("ar")) {
                                    if (jsonObject.has("area")) {
                                        if (jsonObject.get("area") instanceof JSONObject) {
                                            advertise_model.area = jsonObject.getJSONObject("area").getString("name_ar");
                                        }
                                    }
                                } else {
                                    if (jsonObject.has("area")) {
                                        if (jsonObject.get("area") instanceof JSONObject) {
                                            advertise_model.area = jsonObject.getJSONObject("area").getString("name_en");
                                        }
                                    }
                                }

                                // On page 1 each row replaces the slot at the same index, whether
                                // a placeholder or a cached row, and only that item is redrawn.
                                // Later pages, and page-1 rows past the end, are appended. For
                                // example, with 10 slots, a full page 1 replaces all ten and page
                                // 2 appends from index 10.
                                if (advertise_array_required_for_rent.size() > i && current_page == 1) {
                                    advertise_array_required_for_rent.set(i, advertise_model);
                                    home_adapter.notifyItemChanged(i);

                                } else {
                                    advertise_array_required_for_rent.add(advertise_model);
                                    home_adapter.notifyItemInserted(advertise_array_required_for_rent.size() - 1);
                                }
                                // Keeps the map entry for the current key pointing at the list
                                // being filled.
                                hashMap_advertise_array_required_for_rent.put(generateHashMapKey(), advertise_array_required_for_rent);
                            }
                            // Recorded only when the page had rows, so an empty page doesn't move
                            // the resume point forward.
                            hashMap_current_page2.put(generateHashMapKey(), current_page);
                            pDialog.dismiss();
                            txtnofound.setVisibility(View.GONE);
                            callpage = true;
                            // keep fetching the next page until all results are loaded
                            if (total > advertise_array_required_for_rent.size()) {
                                // The next page number comes from the reply's current_page, not
                                // the field page, so the chain moves forward while page keeps its
                                // starting value. For example, if pages hold 10 rows and the total
                                // is 25, the list reaches 25 after page 3 and no further call is
                                // made.
                                call_api_searcAdvertisAPI(String.valueOf(current_page + 1), json, "2");
                            }
                        } else {
                            pb_loading.setVisibility(View.GONE);
                            Log.d("DEBUGAPI", "first_else  >>> ");
                            pDialog.dismiss();
                            if (advertise_array_required_for_rent.size() == 0) {
                                if (current_page == 1) {
                                    txtnofound.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        Log.d("DEBUGAPI", "second_else  >>> ");
                        pDialog.dismiss();
                        if (advertise_array_required_for_rent.size() == 0) {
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

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, placeholders (id 0) are removed walking backward so the indexes
                // still to visit stay valid. Real cached rows stay, and the connection error
                // dialog opens.
                pb_loading.setVisibility(View.GONE);
                pDialog.dismiss();
                for (int i = advertise_array_required_for_rent.size() - 1; i >= 0; i--) {
                    if (advertise_array_required_for_rent.get(i).id == 0) {
                        advertise_array_required_for_rent.remove(i);
                    }
                }
                home_adapter.notifyDataSetChanged();
                connection_error();
            }
        });
        requestAd.setTag(tag);
        // A 20-second timeout with zero retries, so a slow page fails once instead of being sent
        // again.
        requestAd.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestque(requestAd);
    }

    /**
     * Shows a one-button dialog with the connection error text.
     */
    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_view);
        final LinearLayout _layout = alertDialog.findViewById(R.id.main);
        final TextView _txt = alertDialog.findViewById(R.id.txt);
        final Button _btn = alertDialog.findViewById(R.id.btn);
        _txt.setText(R.string.connectionError);
        _btn.setText(R.string.gotit);
        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    /**
     * Sends the same filters as the listing, for the page now in the field, and reads only the
     * total. For example, with 20 cached and 23 returned, the bar shows and new_total becomes 23.
     * With no cached total, last_total equals total and the bar stays hidden.
     */
    private void call_api_isNewAPIDataUpdateAvailable() {
        String url = dataHelper.base_url + dataHelper.api_version + "/" + "search-advertising?" + "page=" + page + "&device_type=" + "android";
        final JSONObject isNewAPIDataUpdateAvailable_json = new JSONObject();
        try {
            isNewAPIDataUpdateAvailable_json.put("ad_type", "required");
            isNewAPIDataUpdateAvailable_json.put("type", dataHelper.selected_ad_type);
            isNewAPIDataUpdateAvailable_json.put("city_id", dataHelper.selected_city_id);
            isNewAPIDataUpdateAvailable_json.put("area_id", dataHelper.selected_area_id);
            isNewAPIDataUpdateAvailable_json.put("country_id", dataHelper.selected_country_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, isNewAPIDataUpdateAvailable_json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("DEBUGAPI", "isNewAPIDataUpdateAvailable response  >>> " + response.toString());
                    JSONObject rr = new JSONObject(response.toString());
                    int status = rr.getInt("status");
                    if (status == 1) {
                        int total = rr.getJSONObject("data").getInt("total");

                        Log.d("DEBUGAPI", "total  >>> " + total);
                        int last_total = total;
                        if (hashMap_current_total2.containsKey(generateHashMapKey())) {
                            last_total = hashMap_current_total2.get(generateHashMapKey());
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
        // Without caching, Volley can't answer from a stored response, so the total is current.
        // This request is not held in requestAd, so stopPendingAPIRequest leaves it alone.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestque(jsonObjectRequest);
    }

    /**
     * The larger total found by the update check. The refresh bar's click handler writes it into
     * hashMap_current_total2.
     */
    int new_total = 0;
    /**
     * First fully visible row for each tab, saved in onTabUnselected and restored in
     * populateRecyclerView. They are instance fields, so they start at 0 in each new activity.
     */
    int lastResidentialViewed = 0;
    int lastCommercialViewed = 0;
    int lastIndustrialViewed = 0;
    int lastInvestmentViewed = 0;


    /**
     * Fetches the user's ad credit. The body is handed to this task's own onPostExecute, or null
     * when the read failed.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object... objects) {

            try {
                // A GET with the token and language in the query string. A malformed URL or an I/O
                // failure, including an HTTP error status that makes getInputStream throw, makes
                // doInBackground return null.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/" + "user/getBalance?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                try {
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                    InputStream inputStream = urlConnection.getInputStream();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    try {
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line; JSON parsing doesn't need them.
                        while ((line = bufferedReader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                    return builder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * onPostExecute runs on the main thread, so it can update txtcredit directly.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String Response = (String) o;

            if (Response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                            // The credit is the regular plus the premium count; for example,
                            // available 3 and available_premium 2 give "5". It is saved as text
                            // and shown in the drawer.
                            dataHelper.user_credit = String.valueOf(jsonObject1.getInt("available") + jsonObject1.getInt("available_premium"));
                            write.putString("user_credit", dataHelper.user_credit);
                            write.commit();
                            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Same request pattern as balanceAPI, against user/getCountBooking. The reply updates the
     * booking counts, the verification fields and the badge.
     */
    class bookingAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object... objects) {

            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/" + "user/getCountBooking?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                try {
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                    InputStream inputStream = urlConnection.getInputStream();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    try {
                        while ((line = bufferedReader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                    return builder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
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
                    if (Response != null) {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));
                            dataHelper.booking_count = jsonObject1.getInt("bookerCount");
                            dataHelper.booker_count = jsonObject1.getInt("bookingCount");
                            // The nested user object supplies verified, verified_office and
                            // licence, and each is saved to the "Ajrnii" file below.
                            dataHelper.user_verified = jsonObject1.getJSONObject("user").getString("verified");
                            dataHelper.user_verified_office = jsonObject1.getJSONObject("user").getString("verified_office");
                            dataHelper.user_license_photo = jsonObject1.getJSONObject("user").getString("licence");

                            write.putInt("booker_count", dataHelper.booker_count);
                            write.putInt("booking_count", dataHelper.booking_count);
                            write.putString("user_verified", dataHelper.user_verified);
                            write.putString("user_verified_office", dataHelper.user_verified_office);
                            write.putString("user_licence", dataHelper.user_license_photo);
                            write.commit();

                            // Same badge rule as in setmenu, run again so the badge follows the
                            // fresh values without waiting for the next resume.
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
}
