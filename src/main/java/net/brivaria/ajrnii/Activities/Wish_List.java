/*
 * Shows the signed-in user's saved advertisements in a list with a side navigation drawer, and
 * lets a swipe remove an ad from the saved set on the server. The rows live in the static list
 * dataHelper.wish_array, and Wish_Adapter is notified after each change to it. When that list
 * starts empty, three placeholder rows are shown and the first page is requested with Volley; each
 * response overwrites placeholders or appends rows, and the next page is requested while the
 * server's total is larger than the list. A swipe builds a JSON body on the main thread and hands
 * it to the deleteAPI task, which writes it to the server and drops the row only when the reply
 * has status 1. Language, login state and the drawer's visible entries come from and go back to
 * SharedPreferences and dataHelper's static fields.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Adapters.Wish_Adapter;
import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.SwipeToDeleteCallback;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the drawer entries, and onClick dispatches on the
 * clicked view's id.
 */
public class Wish_List extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds the page number reported by the last successful list response. It decides whether rows
     * replace existing slots (page 1) or are appended, and which page is requested next. It stays
     * 0 until a response arrives.
     */
    public int current_page ;
    private Wish_Adapter wish_adapter;
    /**
     * Used only for the first request, so the list always starts from page 1. Later pages come
     * from current_page + 1.
     */
    private int page =1;
    private boolean callpage = true;
    private ProgressBar pb_loading;
    /**
     * Overwritten with the server's last_page on each successful list response.
     */
    private int last_page = 2;
    /**
     * The default shared preferences hold "LANG". They are separate from the "Ajrnii" file behind
     * write and read, so clearing that file on logout does not touch this value.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private ImageView imageadd,imgprofile,menu,imgverify,search,imglogin;
    private TextView txtcredit,txtcredittitle,txtname,txtnofound;
    private RecyclerView recyclerView;
    private Animation shake;
    private ProgressDialog pDialog;
    private DrawerLayout nav;

    private LinearLayout home,required_for_rent,companies,add,myad
            ,wishlist,booklist,buypackage,paymenthistory
            ,getverify,editprofile,login,notif,review,
            contact_us,aboutus,language,balance;

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so the saved "LANG" value must be read from the base context
        // here, with the current dataHelper.language as the fallback. The wrapped context from
        // change_Language becomes the activity's base, so its resources resolve in that language.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * The locale and layout direction come from lang. dataHelper.language is refreshed from the
     * saved "LANG" value instead, defaulting to lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The first update applies the locale. The layout direction is then set on the resulting
        // configuration and applied by a second update, only on API 17 and up, where
        // setLayoutDirection exists.
        android.content.res.Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. Every
     * later method assumes these fields are set.
     */
    private void define_view(){
        menu = findViewById(R.id.imagemenu);
        imageadd = findViewById(R.id.imageadd);
        txtnofound = findViewById(R.id.txtnofound);

        nav = findViewById(R.id.dl);
        recyclerView = findViewById(R.id.recycler);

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

        // The list callbacks and connection_error all dismiss this dialog, whatever the outcome of
        // a request.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pb_loading = findViewById(R.id.pb_loading);
        // The no-results text stays hidden until a response shows that the list is empty.
        txtnofound.setVisibility(View.GONE);
    }

    /**
     * Switches the drawer between the signed-in and guest layouts based on dataHelper.islogin.
     * Account entries are hidden for guests, and the login entry is shown only to them.
     */
    private void setmenu(){
        if(dataHelper.islogin){
            txtcredittitle.setVisibility(View.VISIBLE);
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
            paymenthistory.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            getverify.setVisibility(View.VISIBLE);

            // Individual accounts are checked with user_verified and all other types with
            // user_verified_office. Only the string "1" shows the badge.
            if(dataHelper.user_type_usage.equals("individual")){
                if(dataHelper.user_verified.equals("1")){
                    imgverify.setVisibility(View.VISIBLE);
                }else{
                    imgverify.setVisibility(View.GONE);
                }
            }else{
                if(dataHelper.user_verified_office.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                }else{
                    imgverify.setVisibility(View.GONE);
                }
            }
            // The server may send the literal text "null". That, or an empty path, falls back to
            // the bundled photo; any other path is appended to base_url.
            if(!dataHelper.user_profile_photo.equals("null") && !dataHelper.user_profile_photo.equals("")){
                Glide.with(this).load(dataHelper.base_url+dataHelper.user_profile_photo).into(imgprofile);
            }else{
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            }

            txtname.setText(dataHelper.user_name);
            // For example, a credit of "3" shows as "3 " followed by the localized R.string.ads
            // text.
            txtcredit.setText(dataHelper.user_credit+" "+getResources().getString(R.string.ads));

        }else{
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
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or another screen refreshes the drawer to
        // the current login state.
        setmenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> "+getClass().getSimpleName());

        // A transparent status bar plus the layout-stable and fullscreen flags let the content
        // draw behind the status bar.
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is applied before setContentView, so the layout inflates with the chosen
        // language's resources and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_wish__list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        define_view();
        // Both handles point at the same private "Ajrnii" preferences file; the logout dialog uses
        // write to reset it.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        imageadd.setImageResource(R.drawable.add);
        menu.setImageResource(R.drawable.menu);

        //************************ make drawer background transparent
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        //**** [ recyclerView ] **************************
        setupRecyclerViewDataFlow();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // The tapped position indexes the shared list directly, so tapping a
                    // placeholder row passes id 0 to Details.
                    dataHelper.selected_ad_id = String.valueOf(dataHelper.wish_array.get(position).id);
                    startActivity(new Intent(Wish_List.this, Details.class));
                }
            })
        );
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users whose credit is empty or "0" are sent to buy a package first;
                // others with credit go to the new-ad screen. Guests go to login, and from_edit is
                // cleared on both paths.
                if(dataHelper.islogin){
                    dataHelper.from_edit = false;
                    if(appHelper.isEmptyString(dataHelper.user_credit) || dataHelper.user_credit.equalsIgnoreCase("0")){
                        startActivity(new Intent(Wish_List.this, Buy_Package.class));
                    }else{
                        startActivity(new Intent(Wish_List.this, Add_New_Advertise.class));
                    }
                }else{
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Wish_List.this, Login.class));
                }

            }
        });

        //******** open -close side menu
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon toggles the drawer: it closes the drawer when open and opens it
                // when closed.
                if (nav.isDrawerOpen(Gravity.START)) {
                    nav.closeDrawer(Gravity.START);
                } else {
                    nav.openDrawer(Gravity.START);
                }
            }
        });


        //***************   Set OnClickListener on menu items
        imglogin.setOnClickListener(this);
        balance.setOnClickListener(this);
        home.setOnClickListener(this);
        companies.setOnClickListener(this);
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
        booklist.setOnClickListener(this);
        notif.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        review.setOnClickListener(this);
        language.setOnClickListener(this);

        //*************** swipe to delete item from recycler views ************
        enableSwipeToDeleteAndUndo();
    }

    private void setupRecyclerViewDataFlow(){
        // A non-empty static list means rows are already in memory, so they are shown as they are
        // with no network call. Only an empty list triggers placeholders and the first page fetch.
        if(dataHelper.wish_array.size()>0){
            populateRecyclerView();
        }else {
            setupRecyclerView();
        }
    }
    private void populateRecyclerView(){
        // wish_adapter is created here and is notified of every later change to
        // dataHelper.wish_array, so this must run before any response or swipe arrives.
        wish_adapter = new Wish_Adapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wish_adapter);
    }
    private void setupRecyclerView(){
        // The spinner and three placeholder rows appear before the request, giving page 1 rows to
        // overwrite in place. The request is tagged "5".
        pb_loading.setVisibility(View.VISIBLE);
        addPlaceholderSet(3);
        populateRecyclerView();
        //—————— Call Network API
        call_api_wishListAPI(String.valueOf(page),null,"5");
    }
    private void addPlaceholderSet(int number){
        // One model instance is added number times, so every placeholder slot refers to the same
        // object. Its id of 0 is how connection_error finds the placeholders and removes them.
        final dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
        advertise_model.id = 0;
        advertise_model.title_en ="";
        advertise_model.title_ar = "";
        advertise_model.ad_type ="";
        advertise_model.advertising_type = "";
        advertise_model.description ="";
        advertise_model.created_at ="";
        advertise_model.city ="";
        advertise_model.price ="";
        advertise_model.is_soldout ="";
        advertise_model.like = false;
        advertise_model.main_image ="";
        advertise_model.area ="";
        for(int i= 0; i<number; i++){
            dataHelper.wish_array.add(advertise_model);
        }
    }

    private int position;
    /**
     * A swipe sends the delete request; the row is removed only after the server answers with
     * status 1. The swiped position is kept in a field, from which the new deleteAPI takes its row.
     */
    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The index is stored in the field position, where the deleteAPI created below
                // reads it to take the same row.
                position = viewHolder.getAdapterPosition();
                json = new JSONObject();
                try{
                    json.put("api_token",dataHelper.user_token);
                    json.put("device_token",dataHelper.user_device_token);
                    // The tokens identify the user and advertising_id names the swiped ad. A
                    // JSONException is only printed, so the body may be partial.
                    json.put("advertising_id",dataHelper.wish_array.get(position).id);
                    json.put("language",dataHelper.language);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The body is built on the main thread and stored in outputCode, which deleteAPI
                // copies when it is created.
                outputCode = String.valueOf(json);
                new deleteAPI().execute();
            }

        };

        // Attaching the helper to the list is what routes swipes to onSwiped.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }else{
            super.onBackPressed();
        }
    }
    @Override
    protected void onStop() {
        // Closing the drawer when the activity stops means it is closed when the user comes back.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // This screen is already the wish list, so its own drawer entry only toggles the drawer.
        if(v.getId() == R.id.wishlist){
            if (nav.isDrawerOpen(Gravity.START)) {
                nav.closeDrawer(Gravity.START);
            } else {
                nav.openDrawer(Gravity.START);
            }
        }
        else if(v.getId() == R.id.imglogin){
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            final TextView textview = alertDialog.findViewById(R.id.textView1alert3);
            Button b_ok = alertDialog.findViewById(R.id.button2alert);
            Button b_cancel = alertDialog.findViewById(R.id.button1alert);

            textview.setText(R.string.logout);

            b_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole "Ajrnii" file is cleared and committed first. Then the language,
                    // selected area, image base link and about texts are written back, so only
                    // those keys survive logout. "LANG" in the default preferences is rewritten
                    // too.
                    write.clear();
                    write.commit();
                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("language",dataHelper.language);
                    write.putInt("selected_area_id",dataHelper.selected_area_id);
                    write.putString("selected_area_name",dataHelper.selected_area_name);
                    write.putString("imagebaselink",dataHelper.base_image_url);
                    write.putString("aboutus_en",dataHelper.aboutus_en);
                    write.putString("aboutus_ar",dataHelper.aboutus_ar);
                    write.commit();

                    // The static session fields are reset in memory as well. recreate then
                    // rebuilds the screen, so setmenu shows the guest drawer.
                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo ="";
                    alertDialog.dismiss();
                    recreate();
                }
            });
            b_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog window gets a transparent background, content width and full height.
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        }
        else if(v.getId() == R.id.language) {
            // Toggles between exactly two languages: "ar" becomes "en", and anything else becomes
            // "ar". "LANG" is saved before recreate because attachBaseContext reads it back when
            // the activity is rebuilt.
            if(dataHelper.language.equals("ar")){
                change_Language.change_font(this,"en");
                dataHelper.language= "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }else{
                change_Language.change_font(this,"ar");
                dataHelper.language= "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            preferences.edit().putString("LANG", dataHelper.language).apply();
            setLocale(dataHelper.language);
            recreate();
        }
        else {
            // Every other entry plays the shake animation and its view id is passed to menu_click.
            v.startAnimation(shake);
            new menu_click(this, v.getId());
        }
    }

    //***************** get wish list API ***********************
    private void call_api_wishListAPI(String page_number, JSONObject jsonObject,String tag){
        // The api_token goes in the query string; page_number is already a string, and language
        // selects the response language.
        String urlEndPoint = dataHelper.base_url+dataHelper.api_version+"/user/getSavedAdvertising?api_token="+dataHelper.user_token+"&page="+page_number+"&language="+dataHelper.language;
        // The logged URL leaves out the api_token.
        Log.d("DEBUGAPI", "wishListAPI  >>> "+dataHelper.base_url+dataHelper.api_version+"/user/getSavedAdvertising?page="+page_number+"&language="+dataHelper.language);

        // A GET request with jsonObject as its optional body; both calls in this class pass null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, urlEndPoint,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    Log.d("DEBUGAPI", "wishList API response  >>> "+response.toString());

                    JSONObject json = new JSONObject(response.toString());
                    // Only status 1 carries data. The rows sit at data.data, and the paging values
                    // last_page, current_page and total sit at data.
                    if(json.getInt("status") == 1){
                        jsonArray = json.getJSONObject("data").getJSONArray("data");
                        last_page = json.getJSONObject("data").getInt("last_page");
                        current_page = json.getJSONObject("data").getInt("current_page");
                        int total = json.getJSONObject("data").getInt("total");
                        int array_size = jsonArray.length();

//==================================================================================================
                        int total_array_size = dataHelper.wish_array.size();
                        // On page 1, surplus rows at the tail are cut so the list is no longer
                        // than the response, removing placeholders it will not fill. Example: 3
                        // placeholders and 2 items give nResults 1, startPos 2, endPos 2, so index
                        // 2 is removed. With 0 items, indexes 2, 1 and 0 are removed, leaving an
                        // empty list. Removing from the end keeps lower indexes valid during the
                        // loop.
                        if(current_page ==1 && dataHelper.wish_array.size()>array_size){
                            int nResults = total_array_size - array_size;
                            int startPos = total_array_size - 1;
                            int endPos = total_array_size - nResults;
                            for(int x = startPos; x >= endPos; x--) {
                                dataHelper.wish_array.remove(x);
                            }
                            wish_adapter.notifyDataSetChanged();
                        }
//==================================================================================================

                        if(array_size > 0){
                            pb_loading.setVisibility(View.GONE);
                            for(int i= 0; i< array_size; i++){

                                dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                                // Each element is copied and mapped field by field. A missing
                                // required field throws a JSONException, which ends the loop in
                                // the outer catch, and rows already placed stay.
                                JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));

                                advertise_model.id = jsonObject1.getInt("id");
                                advertise_model.title_en = jsonObject1.getString("title_en");
                                advertise_model.title_ar = jsonObject1.getString("title_ar");
                                advertise_model.ad_type = jsonObject1.getString("ad_type");
                                advertise_model.advertising_type = jsonObject1.getString("advertising_type");
                                advertise_model.description = jsonObject1.getString("description");
                                advertise_model.created_at = jsonObject1.getString("created_at");
                                // city stores the raw city_id value.
                                advertise_model.city = jsonObject1.getString("city_id");
                                advertise_model.price = jsonObject1.getString("price");
                                advertise_model.is_soldout = jsonObject1.getString("is_soldout");
                                advertise_model.like = false;
                                try{
                                    // A missing main_image gives an empty string instead of
                                    // failing the row.
                                    advertise_model.main_image =  jsonObject1.getString("main_image");
                                }catch (Exception e){
                                    advertise_model.main_image = "";
                                }
                                try{
                                    // other_photo is filled with the main image first, then the
                                    // extra images. dataHelper.other_image is emptied for each
                                    // item.
                                    advertise_model.other_photo.clear();
                                    dataHelper.other_image.clear();
                                    try{
                                        if(!jsonObject1.getString("main_image").equals("") && !jsonObject1.getString("main_image").equals("null")){
                                            advertise_model.other_photo.add(jsonObject1.getString("main_image"));
                                        }
                                    }catch (Exception e){

                                    }
                                    // other_image arrives as JSON text holding an object with keys
                                    // other_image1, other_image2, and so on. The loop reads keys 1
                                    // to length, so an object of 3 keys gives other_image1 to
                                    // other_image3, skipping empty or "null" values. Any failure
                                    // here, such as a missing key, clears other_photo entirely,
                                    // including the main image added above.
                                    JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("other_image"));
                                    if(jsonObject2.length() > 0){
                                        for (int g=1; g<=jsonObject2.length();g++){
                                            if(!jsonObject2.getString("other_image"+g).equals("") && !jsonObject2.getString("other_image"+g).equals("null")){
                                                advertise_model.other_photo.add(jsonObject2.getString("other_image"+g));

                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    advertise_model.other_photo.clear();
                                }

                                // The area name is taken in the current language, and only when
                                // "area" is a JSON object. Otherwise area keeps the new model's
                                // default.
                                if(dataHelper.language.equals("ar")){
                                    if(jsonObject1.has("area") && (jsonObject1.get("area") instanceof JSONObject)){
                                        advertise_model.area = jsonObject1.getJSONObject("area").getString("name_ar");
                                    }
                                }else{
                                    if(jsonObject1.has("area") && (jsonObject1.get("area") instanceof JSONObject)){
                                        advertise_model.area = jsonObject1.getJSONObject("area").getString("name_en");
                                    }
                                }

//==================================================================================================
                                    if(dataHelper.wish_array.size() > i && current_page ==1) {
                                        Log.d("DEBUGAPI", "i  >>> "+i);
                                        dataHelper.wish_array.set(i, advertise_model);
                                        wish_adapter.notifyItemChanged(i);
                                    }
                                    else {
                                        dataHelper.wish_array.add(advertise_model);
                                        wish_adapter.notifyItemInserted(dataHelper.wish_array.size() - 1);
                                    }

                            }
                            pDialog.dismiss();
                            txtnofound.setVisibility(View.GONE);
                            // Pages keep loading one after another while the server total exceeds
                            // the rows held, with follow-up requests tagged "2". Example: a total
                            // of 12 with 5 rows per page loads page 2 after page 1 (5 rows), then
                            // page 3 (10 rows), then stops at 12.
                            if(total > dataHelper.wish_array.size()){
                                call_api_wishListAPI(String.valueOf(current_page+1),null,"2");
                            }
                        }else{
                            pb_loading.setVisibility(View.GONE);
                            Log.d("DEBUGAPI", "first_else  >>> " );
                            pDialog.dismiss();
                            // The no-results text appears only when the list ended up empty and
                            // the response was page 1.
                            if(dataHelper.wish_array.size() == 0 && current_page == 1){
                                txtnofound.setVisibility(View.VISIBLE);
                            }                    }
                    }else{
                        Log.d("DEBUGAPI", "second_else  >>> " );
                        pDialog.dismiss();
                        // A status other than 1 leaves the list as it is. current_page still holds
                        // the value from the last successful response.
                        if(dataHelper.wish_array.size() == 0 && current_page == 1){
                            txtnofound.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("DEBUGAPI", "first catch  >>> " );
                    pDialog.dismiss();
                    e.printStackTrace();
                }
                // The dialog is dismissed again after every outcome, including a caught JSON
                // error, and callpage is set back to true.
                pDialog.dismiss();

                callpage = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("DEBUGAPI", "onErrorResponse  >>> ");
                // Any Volley failure, including a timeout, goes through connection_error, which
                // also drops the placeholders.
                connection_error();
                callpage = true;
            }
        });
        jsonObjectRequest.setTag(tag);
        // A 20-second timeout with zero retries, so a slow or failed call reaches the error
        // listener after one attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The request joins the queue held by MySingleton. Volley delivers the response and error
        // callbacks on the main thread, so they can touch views directly.
        MySingleton.getInstance(this).addToRequestque(jsonObjectRequest);
    }


    //************************************** DeleteAPI remove advertise from the wish list
    private String outputCode,response;
    /**
     * json holds the last swipe's request body and outputCode its text. Both are overwritten on
     * every swipe.
     */
    private JSONObject json;

    /**
     * A raw AsyncTask: doInBackground does the network I/O off the main thread and keeps the reply
     * text, and onPostExecute handles that reply on the main thread.
     */
    class deleteAPI extends AsyncTask {
        // Taken when the task is created, so a later swipe does not change what this task uses.
        private final dataHelper.advertise_model item = dataHelper.wish_array.get(position);
        private final String outputCode = Wish_List.this.outputCode;
        private String response;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // setDoOutput(true) gives the request a body, so for an HTTP URL it goes out as a
                // POST carrying the JSON from onSwiped as UTF-8 text.
                URL url = new URL(dataHelper.base_url+dataHelper.api_version+"/user/advertising/detachArchive");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                try {
                    writer.write(outputCode);
                    writer.flush();
                } finally {
                    writer.close();
                }

                // The whole reply is read line by line and joined without line breaks. Any
                // IOException, including an HTTP error status raised by getInputStream, leaves
                // response null.
                InputStreamReader tempReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(tempReader);
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    reader.close();
                    tempReader.close();
                }
                response = sb.toString();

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

            // A null response means the request failed, and it is handled as a connection error.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response.trim());
                    if (response != null) {
                        // The row is looked up again with indexOf because rows may have shifted
                        // while the request ran. A result of -1 means the item is gone, and
                        // nothing is removed.
                        int position = dataHelper.wish_array.indexOf(item);
                        if (json.getInt("status") == 1 && position >= 0) {
                            dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                            advertise_model.id = dataHelper.wish_array.get(position).id;
                            advertise_model.area =dataHelper.wish_array.get(position).area;
                            advertise_model.description =dataHelper.wish_array.get(position).description;
                            advertise_model.price =dataHelper.wish_array.get(position).price;
                            dataHelper.wish_array.remove(position);
                            wish_adapter.notifyDataSetChanged();
                        }else if (json.getInt("status") == 401) {
                            startActivity(new Intent(Wish_List.this, Login.class));
                            finish();
                        }
                        else if (json.getInt("status") == -1) {
                            // Status -1 shows the server's message and redraws the list, which
                            // brings back the swiped row because it was never removed.
                            alert.show(Wish_List.this,json.getString("message"));
                            wish_adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is treated like a network failure.
                    connection_error();
                    e.printStackTrace();
                }
            }else{
                connection_error();
            }
        }
    }

    /**
     * Also dismisses the progress dialog and the spinner, drops the placeholder rows (id 0) and
     * redraws the list, which puts a swiped row back, so none of them stays after a failure.
     */
    public void connection_error(){
        pDialog.dismiss();
        pb_loading.setVisibility(View.GONE);
        // Walking backwards keeps the indexes of rows not yet visited valid while rows are
        // removed.
        for (int x = dataHelper.wish_array.size() - 1; x >= 0; x--) {
            if (dataHelper.wish_array.get(x).id == 0) {
                dataHelper.wish_array.remove(x);
            }
        }
        wish_adapter.notifyDataSetChanged();
        alert.show2(this,R.string.connectionError);
    }

}
