/*
 * Shows one ad's details and handles the user's actions on it. onCreate binds the views and starts
 * detailsAPI, which fetches the ad in dataHelper.selected_ad_id, fills the screen, stores it as
 * the only entry of dataHelper.advertise_array and then starts similarAPI for paged similar ads.
 * onResume reloads comments through getCommentsAPI into dataHelper.comment_Array, the list behind
 * comment_Adapter. Like, wish, comment and call clicks put a JSON body in a field and start an
 * AsyncTask that POSTs it; the like, wish and comment tasks re-enable the control the click
 * disabled. onMapReady draws the map from coordinates that detailsAPI sets.
 */
package net.brivaria.ajrnii.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.Adapters.Amenities_Show_Adapter;
import net.brivaria.ajrnii.Adapters.Similar_List_Adapter;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.SubClass.Fullscreen_Video;
import net.brivaria.ajrnii.SubClass.Show_Image;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered through getMapAsync from CheckPermissionAndStartIntent, onRequestPermissionsResult
 * and detailsAPI, so onMapReady may run more than once per screen. The AsyncTask inner classes
 * read this activity's fields on a worker thread in doInBackground and change views and fields on
 * the main thread in onPostExecute.
 */
public class Details extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Loaded in attachBaseContext from the base context and again in setLocale; its LANG key
     * decides dataHelper.language.
     */
    private SharedPreferences preferences;
    private EditBox edt_comment;
    private SpinnerBox area_spinner;
    private ImageView imageadd;
    private ImageView imgLike;
    private ImageView imgWish;
    private ImageView imgeShare;
    private TextView tv_soldout;
    private TextView tv_advertiseFor;
    private TextView tv_whatsapp;
    private Button btnbook, btncall;
    private MapView mapView;
    private GoogleMap mGoogleMap;
    private MediaController mediaController;
    private VideoView videoView;
    private NestedScrollView scroll;
    private CameraPosition me;
    /**
     * Scratch JSON object rebuilt by each click handler before its string form is taken; the tasks
     * read the string fields, so what this object holds afterwards does not matter.
     */
    private JSONObject json;
    private ImageView img_profile, main_image, floorPlan, fullscreen, more_comment ,imgFloorPlan;
    private TextView title, location, unit, price, time, view, like, title_details,  title_desciption ,username,
                     title_video,phone,details,plocation,surface,floor,bedroom,bathroom,userid,txtnofloor,txtnovideo,
                     txtnomap,masterroom,miadroom,furnished,title_floor,image_count,btn_comment;
    private LinearLayout lCall,ll_whatsapp;
    private LinearLayout location_layer,surface_layer,floor_layer,bedroom_layer,bathroom_layer,
                         furnished_layer,masterroom_layer,miadroom_layer,price_layer,ll_like;
    private CardView card_details,card_description,card_video, card_floor;
    /**
     * Holds the main image as a Bitmap once Glide finishes the second load started in detailsAPI;
     * stays null until then, and when the ad has no main image.
     */
    Bitmap bitmap_image;
    /**
     * Created non-cancelable in define_view, so it stays up until some callback calls dismiss. It
     * is shown again by onCreate and by each similar-page request, and dismissed by several task
     * callbacks and by the button in connection_error.
     */
    ProgressDialog pDialog;

    private ProgressBar progressBar;
    private RecyclerView amenities ,similar;
    private RecyclerView recyclerView;
    private Amenities_Show_Adapter amenities_show_adapter;
    private Similar_List_Adapter similar_list_adapter;
    private comment_Adapter comment_adapter;
    private ListView comment_list;

    /**
     * The area coordinates as text; empty until detailsAPI reads them. onMapReady checks only
     * latitude for empty or the text null before parsing both.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * POST body for wishAPI, read on the worker thread when the task runs rather than copied when
     * it is created.
     */
    private String outputCode;
    /**
     * POST body shared by the like and comment handlers. LikeAPI and WriteCommentAPI each copy it
     * into a final field at construction, so a later click cannot change a body already queued.
     */
    private String OutputCode;
    /**
     * 1 when the viewer has liked the ad, else 0. Set from has_like by detailsAPI, flipped at once
     * by the like click, and flipped back by LikeAPI on status -1.
     */
    private int liked = 0;
    /**
     * Set to 1 or 0 from has_archive by detailsAPI.
     */
    private int wish = 0;
    /**
     * Page of comments to request next; reset to 1 on resume and after a posted comment, raised by
     * one on each more_comment click.
     */
    private int comment_page = 1;
    /**
     * last_page from the latest similar-ads reply. It is 0 before the first reply, so the scroll
     * listener's last_page > page test fails and no extra page is asked for.
     */
    private int last_page = 0;
    /**
     * Page of similar ads last requested, starting at 1; detailsAPI's similarAPI call uses
     * whatever value it holds.
     */
    private int page = 1;
    private ImageView verify;
    /**
     * Gate for the similar-list scroll listener so that reaching the end of the list starts at
     * most one request at a time.
     */
    private boolean callpage = true;

    /**
     * Number and text passed to appHelper.shareWhatsApp; both stay empty unless the details reply
     * has a whatsapp_number that is not the text null.
     */
    String whatsapp = "";
    String whatsapp_link_text = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        final ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Applies lang to the default locale and resources, then sets the layout direction from it on
     * API 17 and above. dataHelper.language is meanwhile reloaded from the preference, defaulting
     * to lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration holding only the locale is applied first; the second pass reads
        // the resulting configuration back to add the layout direction, so a right-to-left
        // language mirrors the layout. setLayoutDirection exists from API 17, hence the version
        // check.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        android.content.res.Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. It also creates
     * the MediaController and ProgressDialog used later and shows the dialog, so the rest of the
     * activity relies on it having run first.
     */
    private void define_view(){
        tv_advertiseFor = findViewById(R.id.tv_advertiseFor);
        tv_soldout = findViewById(R.id.tv_soldout);
        imageadd  = findViewById(R.id.imageadd);
        recyclerView = findViewById(R.id.recycler);
        amenities = findViewById(R.id.grid);
        similar = findViewById(R.id.similar_list);
        btncall = findViewById(R.id.btn_call);
        btnbook = findViewById(R.id.btn_book);
        comment_list = findViewById(R.id.comments);
        more_comment  = findViewById(R.id.more_comment);
        btn_comment   = findViewById(R.id.btn_comment);
        edt_comment   = findViewById(R.id.edtcomment);
        scroll   = findViewById(R.id.scroll);
        title_desciption = findViewById(R.id.textView21);
        title_details = findViewById(R.id.textView36);
        title_floor = findViewById(R.id.textView49);
        title_video = findViewById(R.id.textView45);
        card_video = findViewById(R.id.cardvideo);
        card_floor = findViewById(R.id.cardfloor);
        card_details = findViewById(R.id.carddetails);
        card_description = findViewById(R.id.carddescription);
        img_profile = findViewById(R.id.imageView10);
        title = findViewById(R.id.textView10);
        location = findViewById(R.id.textView11);
        unit = findViewById(R.id.textView12);
        // The currency label is set once here from dataHelper's selected country, Arabic or
        // English by appHelper.isAr; detailsAPI does not change it.
        if (appHelper.isAr(getApplicationContext())) {
            unit.setText(dataHelper.selected_country_currency_ar);
        }
        else {
            unit.setText(dataHelper.selected_country_currency_en);
        }
        price_layer= findViewById(R.id.price_layer);
        price = findViewById(R.id.textView13);
        time = findViewById(R.id.textView14);
        image_count = findViewById(R.id.textView8);
        username = findViewById(R.id.textView15);
        userid  =findViewById(R.id.textView17);
        view =findViewById(R.id.textView18);
        like =findViewById(R.id.textView19);
        phone = findViewById(R.id.textView20);
        details = findViewById(R.id.textView22);
        plocation = findViewById(R.id.textView25);
        surface = findViewById(R.id.textView27);
        floor =findViewById(R.id.textView29);
        bedroom = findViewById(R.id.textView31);
        bathroom = findViewById(R.id.textView33);
        masterroom = findViewById(R.id.textView38);
        miadroom = findViewById(R.id.textView41);
        furnished = findViewById(R.id.textView35);
        txtnomap  = findViewById(R.id.textViemap);
        txtnovideo   = findViewById(R.id.txt6);
        txtnofloor   = findViewById(R.id.txt12);
        tv_whatsapp  = findViewById(R.id.tv_whatsapp );
        lCall = findViewById(R.id.lCall );
        ll_whatsapp = findViewById(R.id.ll_whatsapp );
        ll_like = findViewById(R.id.ll_like);
        fullscreen = findViewById(R.id.fullscreen);
        verify = findViewById(R.id.imageView11);
        location_layer = findViewById(R.id.location_layer);
        surface_layer = findViewById(R.id.space_layer);
        floor_layer = findViewById(R.id.floor_layer);
        bathroom_layer = findViewById(R.id.bathroom_layer);
        bedroom_layer = findViewById(R.id.bedroom_layer);
        masterroom_layer = findViewById(R.id.masterroom_layer);
        miadroom_layer = findViewById(R.id.miadroom_layer);
        furnished_layer = findViewById(R.id.furnished_layer);
        main_image = findViewById(R.id.imageView);
        imgFloorPlan =findViewById(R.id.imageView12);
        imgeShare = findViewById(R.id.imageView13);
        imgLike = findViewById(R.id.imageView16);
        imgWish  = findViewById(R.id.imageView14);
        floorPlan = findViewById(R.id.floorplan);
        videoView = findViewById(R.id.VideoView);
        progressBar = findViewById(R.id.progress);
        mapView = findViewById(R.id.mapview);

        // setTitle, setLines and hidestar are EditBox methods; the box is shown or hidden later in
        // onResume according to login state.
        edt_comment.setTitle(R.string.write_your_comment);
        edt_comment.setLines(3);
        edt_comment.hidestar();

        mediaController = new MediaController(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.from_details = false;
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The comment adapter is backed by this list, so it is cleared and the first page of
        // comments loaded again on every resume.
        dataHelper.comment_Array.clear();
        comment_adapter.notifyDataSetChanged();
        comment_page = 1;
        new getCommentsAPI().execute();
        // Login state decides who can comment and book: logged in, both controls are enabled and
        // shown; logged out, the comment box and button are hidden and the book button is greyed
        // and made unclickable. Because this runs on each resume, coming back from Login updates
        // the screen without refetching the ad.
        if (dataHelper.islogin) {
            btn_comment.setText(R.string.submit_comment);
            btn_comment.setBackgroundResource(R.drawable.btn_blue_5);
            btn_comment.setClickable(true);
            btn_comment.setVisibility(View.VISIBLE);
            edt_comment.setVisibility(View.VISIBLE);
            btnbook.setBackgroundResource(R.drawable.btn_blue_stroke);
            btnbook.setClickable(true);
            btnbook.setTextColor(getResources().getColor(R.color.blue_text));
            // The verify badge is blue and visible when either stored verification flag is "1",
            // and grey and invisible otherwise; both flags must be non-null, as equals is called
            // on them.
            if (dataHelper.user_verified_office.equals("1") || dataHelper.user_verified.equals("1")) {
                verify.setImageDrawable(getResources().getDrawable(R.drawable.gurad_blue));
                verify.setVisibility(View.VISIBLE);
            }
            else {
                verify.setImageDrawable(getResources().getDrawable(R.drawable.gurad_gray));
                verify.setVisibility(View.INVISIBLE);
            }
        }
        else {
            btn_comment.setText(R.string.submit_comment);
            btn_comment.setBackgroundResource(R.drawable.btn_gray);
            btn_comment.setClickable(false);
            btn_comment.setVisibility(View.GONE);
            edt_comment.setVisibility(View.GONE);
            btnbook.setBackgroundResource(R.drawable.btn_gray);
            btnbook.setTextColor(getResources().getColor(R.color.white));
            btnbook.setClickable(false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        Window window = getWindow();
        // The status bar is made transparent and the content is laid out beneath it with stable
        // insets.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        pDialog.show();
        imageadd.setImageResource(R.drawable.add);
        // Starts the map load right away when location permission is held, otherwise asks for it;
        // either way the camera is placed only once onMapReady runs.
        CheckPermissionAndStartIntent();
        // MapView needs its lifecycle calls forwarded: onCreate here, onResume, onPause and
        // onDestroy in the matching callbacks.
        mapView.onCreate(savedInstanceState);
        img_profile.setFocusable(false);
        img_profile.requestFocus();

        new detailsAPI().execute();

        amenities_show_adapter = new Amenities_Show_Adapter(this);
        // Amenities show in two columns; the item cache of 20 keeps up to that many off-screen
        // item views without rebinding them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        amenities.setHasFixedSize(true);
        amenities.setItemViewCacheSize(20);
        amenities.setDrawingCacheEnabled(true);
        amenities.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        amenities.setLayoutManager(gridLayoutManager);
        amenities.setAdapter(amenities_show_adapter);

        similar_list_adapter = new Similar_List_Adapter(this);
        // Similar ads scroll horizontally in layout order and load further pages through the
        // scroll listener registered below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        similar.setHasFixedSize(true);
        similar.setItemViewCacheSize(20);
        similar.setDrawingCacheEnabled(true);
        similar.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        similar.setLayoutManager(linearLayoutManager);
        similar.setAdapter(similar_list_adapter);

        // The adapter and dataHelper.comment_Array share one list, so the tasks change that list
        // and call notifyDataSetChanged instead of handing the adapter new data.
        comment_adapter = new comment_Adapter(this, android.R.layout.simple_list_item_1, dataHelper.comment_Array);
        comment_list.setAdapter(comment_adapter);

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users with no credit, meaning an empty string or "0", go to
                // Buy_Package and the rest to Add_New_Advertise; a user_credit of "2" opens
                // Add_New_Advertise. Logged-out users go to Login. from_edit is cleared on both
                // paths.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (appHelper.isEmptyString(dataHelper.user_credit) || dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Details.this, Buy_Package.class));
                    }
                    else {
                        startActivity(new Intent(Details.this, Add_New_Advertise.class));
                    }
                }
                else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Details.this, Login.class));
                }
            }
        });

        main_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 startActivity(new Intent(Details.this, Show_Photos.class));
            }
        });

        btncall.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The phone text is empty until detailsAPI fills it and can hold the text null
                 // from the reply; both cases show a toast. ACTION_DIAL only opens the dialer with
                 // the number filled in, so no call permission is needed.
                 if (!phone.getText().toString().trim().equals("") && !phone.getText().toString().trim().equals("null")) {

                     String url = "tel:" + phone.getText().toString().trim();
                     Intent intent = new Intent(Intent.ACTION_DIAL);
                     intent.setData(Uri.parse(url));
                     startActivity(intent);
                 }
                 else {
                     Toast.makeText(Details.this, "phone not available", Toast.LENGTH_SHORT).show();
                 }
             }
         });

         lCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visit is logged before dialing. OutputCode2 must hold the body before
                // clickCallAPI starts, because the task reads the field on its worker thread; the
                // log is sent even when no phone is available.
                json = new JSONObject();
                try {
                    json.put("user_id", dataHelper.user_id);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("advertising_id", dataHelper.selected_ad_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OutputCode2 = String.valueOf(json);
                new clickCallAPI().execute();

                if (!phone.getText().toString().trim().equals("") && !phone.getText().toString().trim().equals("null")) {

                    String url = "tel:" + phone.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                else {
                    Toast.makeText(Details.this, "phone not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DEBUGAPI", "whatsapp  >>> " + whatsapp);
                // whatsapp and whatsapp_link_text are still empty strings when the details reply
                // gave no number.
                appHelper.shareWhatsApp(Details.this, whatsapp, whatsapp_link_text, null);
            }
        });

        btnbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHelper.from_edit_book = false;
                startActivity(new Intent(Details.this ,Book_Now.class));
            }
        });

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Details.this ,User_Ads.class));
            }
        });

        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like button is disabled until LikeAPI.onPostExecute re-enables it, so a
                // second tap cannot send another toggle first. The count changes at once: an empty
                // count becomes 1 before unliking or 0 before liking, giving 0 or 1, and a count
                // of 5 becomes 6 on like. The text must be empty or an integer for parseInt.
                ll_like.setClickable(false);
                if (liked == 1) {
                    liked = 0;
                    imgLike.setImageResource(R.drawable.liker);
                    if (like.getText().toString().trim().isEmpty()) {
                        like.setText("1");
                    }
                    like.setText(String.valueOf(Integer.parseInt(like.getText().toString()) - 1));
                }
                else {
                    liked = 1;
                    imgLike.setImageResource(R.drawable.liker_blue);
                    if (like.getText().toString().trim().isEmpty()) {
                        like.setText("0");
                    }
                    like.setText(String.valueOf(Integer.parseInt(like.getText().toString()) + 1));
                }
                json = new JSONObject();
                try {
                    json.put("id", dataHelper.selected_ad_id);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("like", liked );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("DEBUGAPI", "json  >>> " + String.valueOf(json));
                // LikeAPI copies OutputCode when it is created. WriteCommentAPI copies the same
                // field for its own body.
                OutputCode = String.valueOf(json);
                new LikeAPI().execute();
            }
        });

        imgWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only once detailsAPI has stored the ad at index 0 of advertise_array;
                // before that, or after a failed details reply, the tap does nothing. The icon and
                // the model's like flag flip at once, and the request carries the ad id from that
                // model.
                if (dataHelper.advertise_array.size() > 0) {
                    imgWish.setClickable(false);
                    if (dataHelper.advertise_array.get(0).like) {
                        imgWish.setImageResource(R.drawable.like_gray);
                        dataHelper.advertise_array.get(0).like = false;
                    }
                    else {
                        imgWish.setImageResource(R.drawable.like_blue);
                        dataHelper.advertise_array.get(0).like = true;
                    }

                    json = new JSONObject();
                    try {
                        json.put("api_token", dataHelper.user_token);
                        json.put("device_token", dataHelper.user_device_token);
                        json.put("advertising_id", dataHelper.advertise_array.get(0).id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    outputCode = String.valueOf(json);
                    new wishAPI().execute();
                    // Clickability comes back as soon as the task is started, not when the reply
                    // arrives; wishAPI.onPostExecute sets it again.
                    imgWish.setClickable(true);
                }
            }
        });

        imgeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text uses title_en, which detailsAPI fills with the Arabic title when
                // the language is not en, then the owner's name and the phone with a +965 prefix.
                // Any exception, such as an empty advertise_array or a user object without a name,
                // is swallowed and nothing is shared.
                try {
                    Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
                    emailIntent1.setType("text/plain");
                    emailIntent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareBody1 = dataHelper.advertise_array.get(0).title_en + "\n\n" +
                                        dataHelper.advertise_array.get(0).user.getString("name") + "\n\n" +
                                        "+965" + dataHelper.advertise_array.get(0).phone_number ;
                    emailIntent1.putExtra(Intent.EXTRA_TEXT,shareBody1 + "\n");
                    startActivity(Intent.createChooser(emailIntent1, "choose one"));
                    }
                catch(Exception e){ }
            }
        });

        imgFloorPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dataHelper.floorPlan holds the text null when the ad has no plan, set by
                // detailsAPI, and may be null before any ad has set it; both cases skip the
                // dialog.
                if(dataHelper.floorPlan!= null && !dataHelper.floorPlan.equals("null")) {
                    Show_Image.InDialog(Details.this, dataHelper.floorPlan);
                }
            }
        });

        floorPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataHelper.floorPlan!= null && !dataHelper.floorPlan.equals("null")) {
                    Show_Image.InDialog(Details.this, dataHelper.floorPlan);
                }
            }
        });

        // A view keeps a single click listener, so this registration replaces the one just set on
        // floorPlan; both do the same thing.
        floorPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataHelper.floorPlan!= null && !dataHelper.floorPlan.equals("null")) {
                    Show_Image.InDialog(Details.this, dataHelper.floorPlan);
                }
            }
        });

        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Details.this ,Fullscreen_Video.class));
            }
        });

        more_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // comment_page is raised before the request, and getCommentsAPI appends that page
                // because only page 1 clears the list. If the page comes back empty the button is
                // hidden and comment_page keeps the raised value until the next resume.
                comment_page  = comment_page + 1;
                new getCommentsAPI().execute();
            }
        });

        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is greyed and disabled until WriteCommentAPI.onPostExecute restores
                // it, on success or failure. The text from edt_comment is sent with comment_id 0,
                // and the body string is captured when the task is constructed.
                btn_comment.setBackgroundResource(R.drawable.btn_gray);
                btn_comment.setClickable(false);
                json = new JSONObject();
                try {
                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("id", dataHelper.selected_ad_id);
                    json.put("comment", edt_comment.getText());
                    json.put("comment_id", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OutputCode = String.valueOf(json);
                new WriteCommentAPI().execute();
            }
        });

        similar.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // callpage is cleared before a request and set back to true only in
                // similarAPI.onPostExecute when a response arrived. Paging stops once page reaches
                // last_page: with last_page = 3, page goes 1, 2, 3 and then no more requests are
                // sent. In a right-to-left layout the list's end is on the left.
                if (!recyclerView.canScrollHorizontally(recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -1 : 1)) {
                    if (callpage) {
                        callpage = false;
                        if (last_page > page) {
                            page  = page + 1;
                            pDialog.show();
                            new similarAPI().execute();
                        }
                    }
                }
            }
        });

        // View.setOnScrollChangeListener exists from API 23, so on older versions the controller
        // is not hidden on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(final View v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                    // The media controller hides when the page moves more than 7 pixels in one
                    // step in either direction: scrollY going from 100 to 110 hides it, 100 to 105
                    // does not.
                    if (scrollY - oldScrollY > 7) {
                        mediaController.hide();
                    }
                    if (oldScrollY - scrollY > 7) {
                        mediaController.hide();
                    }
                }
            });
        }

        // The progress bar stays visible until the video reports its size after preparing.
        progressBar.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Called when the media file is ready for playback.
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the media is prepared so that the first size change
                // fires; that callback hides the bar and pauses, leaving the video stopped near
                // its start until the user plays it through the controller.
                mp.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    // Called to notify the client when the video size of the media in this
                    // MediaPlayer has changed.
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        progressBar.setVisibility(View.GONE);
                        mp.pause();
                    }
                });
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.clear();
        MapsInitializer.initialize(this);
        mGoogleMap = googleMap;
        this.mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings settings = mGoogleMap.getUiSettings();
        settings.setMapToolbarEnabled(true);
        GoogleMapOptions options = new GoogleMapOptions().liteMode(true).mapToolbarEnabled(true);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 777);
            return;
        }
        else {
            // With coordinates, the camera moves without animation to zoom 13 on them and a marker
            // with the direction hint is added with its info window open; Double.parseDouble needs
            // numeric text in both fields. Without them the camera animates to a fixed fallback
            // point at the same zoom.
            if (!latitude.equals("") && !latitude.equals("null")) {
                CameraPosition current = CameraPosition.builder().target(new LatLng (Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(13).bearing(0).tilt(0).build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(current));
                MarkerOptions mapUserMarker = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(getResources().getString(R.string.click_direction));
                Marker marker = mGoogleMap.addMarker(mapUserMarker);
                marker.showInfoWindow();
            }
            else {
                me = CameraPosition.builder().target(new LatLng(29.33638,48.01076)).zoom(13).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(me));
            }
        }
        scroll.scrollTo(0, 0);
    }

    /**
     * Gives a ListView inside the scroll view a fixed height equal to all its rows, so every
     * comment shows without inner scrolling. Each row is built through the adapter and measured
     * unconstrained; with 3 rows of 120 px and a 2 px divider the height is 360 + 2 * 2 = 364.
     * With no rows the sum is 0, so it becomes 100, and the divider term subtracts one divider
     * height.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        View item;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            item = listAdapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        if (totalHeight <= 0) totalHeight = 100;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows a dialog with the connection error text that an outside touch does not close. Its
     * button closes both this dialog and pDialog, which is how the loading dialog goes away after
     * a failed request; the window background is made transparent so the layout's own background
     * shows.
     */
    private void connection_error() {
        final Dialog alert = new Dialog(this);
        alert.setContentView(R.layout.dialog_view);
        LinearLayout main = alert.findViewById(R.id.main);
        TextView tv = alert.findViewById(R.id.txt);
        Button btn = alert.findViewById(R.id.btn);
        tv.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
                alert.dismiss();
            }
        });
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void CheckPermissionAndStartIntent() {
        // The map loads only when fine location is granted and coarse location is not denied;
        // otherwise only fine location is requested, with request code 1, and
        // onRequestPermissionsResult carries on from there.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != (PackageManager.PERMISSION_DENIED)) {
            mapView.getMapAsync(Details.this);
        }
        else {
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 0 and 1 share one branch. On a grant the permissions are checked again: if both
        // pass the map loads, otherwise fine location is asked for again. A denial loads nothing.
        // Any other code, such as 777 from onMapReady, goes to default, and the shared branch also
        // falls through to default, which only breaks.
        switch (requestCode) {
            case 1:
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != (PackageManager.PERMISSION_DENIED)) {
                        mapView.getMapAsync(Details.this);
                    }
                    else {
                        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
                else if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
            }
            default:
                break;
        }
    }

    /**
     * Rows come from dataHelper.comment_Array by position, the same list passed to super, so the
     * count and the rows agree. Each call inflates a fresh row without reusing convertView, which
     * also lets setListViewHeight call it with a null convertView.
     */
    class comment_Adapter extends ArrayAdapter {
        public comment_Adapter(@NonNull Context context, int resource, ArrayList<dataHelper.comment_model> array) {
            super(context, resource, array);
        }

        @NonNull @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.row_comments, null);
            TextView username               = row.findViewById(R.id.textView41);
            TextView time                   = row.findViewById(R.id.textView45);
            TextView comment                = row.findViewById(R.id.textView104);
            username.setText(dataHelper.comment_Array.get(position).name);
            time.setText(dataHelper.comment_Array.get(position).created_at);
            comment.setText(dataHelper.comment_Array.get(position).comment);
            return row;
        }
    }

    /**
     * POSTs outputCode as JSON to the archive endpoint and returns the reply body, or null when
     * the URL or the connection fails; the finally blocks close the writer and disconnect whether
     * reading succeeds or throws.
     */
    class wishAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL object = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/archive");
                URLConnection urlConnection = object.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    streamWriter.write(outputCode);
                    streamWriter.flush();
                    InputStream inputStream = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    try {
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                } finally {
                    streamWriter.close();
                    ((HttpURLConnection) urlConnection).disconnect();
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
            // response_wish is this request's reply, or null when the request failed.
            String response_wish = (String) o;
            if (response_wish != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response_wish.trim());
                    if (response_wish != null) {
                        // Status 1 sets the model's like flag to true and clears
                        // dataHelper.wish_array; status -1 and 401 set it to false and show the
                        // server message or a login prompt; any other status leaves the model as
                        // it was. The imgWish icon is not changed by the reply. A reply that is
                        // not JSON shows the connection error dialog, as a null reply does.
                        if (jsonObject.getInt("status") == 1) {
                            if (dataHelper.advertise_array.size() > 0) {
                                dataHelper.advertise_array.get(0).like = true;
                            }
                            dataHelper.wish_array.clear();
                        }
                        else {
                            if (jsonObject.getInt("status") == -1) {
                                if (dataHelper.advertise_array.size() > 0) {
                                    dataHelper.advertise_array.get(0).like = false;
                                }
                                alert.show(Details.this, jsonObject.getString("message"));
                            }
                            else if (jsonObject.getInt("status") == 401) {
                                if (dataHelper.advertise_array.size() > 0) {
                                    dataHelper.advertise_array.get(0).like = false;
                                }
                                alert.show(Details.this, getResources().getString(R.string.must_login));
                            }
                          }
                    }
                    }
                catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else {
                connection_error();
            }
            imgWish.setClickable(true);
        }
    }

    /**
     * GETs one page of comments for the selected ad; doInBackground returns the body or null on
     * failure, and onPostExecute merges the page into dataHelper.comment_Array.
     */
    class getCommentsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // comment_page and dataHelper.language are read on the worker thread when the task
                // runs; a resume requests page 1, and one more_comment click after it requests
                // page 2.
                URL url = new URL(dataHelper.base_url +dataHelper.api_version + "/listComments/" + dataHelper.selected_ad_id + "?page=" + comment_page + "&language="+dataHelper.language);
                HttpURLConnection   con = (HttpURLConnection) url.openConnection();
                InputStream         is = con.getInputStream();
                InputStreamReader   isr = new InputStreamReader(is);
                BufferedReader      reader = new BufferedReader(isr);
                StringBuilder       builder = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    isr.close();
                }
                return builder.toString();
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
            String response_comment = (String) o;
            if (response_comment != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response_comment.toString());
                    // Only status 1 with a non-empty data.data array changes the list: page 1
                    // replaces it and later pages append. An empty page or any other status hides
                    // more_comment. A comment without a user or name keeps the model's default
                    // name instead of failing the whole page.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray array = new JSONArray(String.valueOf(jsonObject.getJSONObject("data").getJSONArray("data")));
                        if (array.length() > 0) {
                            if (comment_page == 1) {
                                dataHelper.comment_Array.clear();
                            }
                            more_comment.setVisibility(View.VISIBLE);
                            for (int i = 0 ; i < array.length() ;  i++) {
                                dataHelper.comment_model comment_model = new dataHelper.comment_model();
                                comment_model.comment = array.getJSONObject(i).getString("comment");
                                comment_model.created_at = array.getJSONObject(i).getString("created_at");
                                try {
                                    comment_model.name = array.getJSONObject(i).getJSONObject("user").getString("name");
                                } catch (Exception e){
                                }
                                dataHelper.comment_Array.add(comment_model);
                            }
                            comment_adapter.notifyDataSetChanged();
                            setListViewHeight(comment_list);
                        }
                        else {
                            more_comment.setVisibility(View.GONE);
                        }
                    }
                    else {
                        more_comment.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e) {
                    // A parse failure shows a centred toast rather than the dialog; pDialog is
                    // dismissed on both the success and the parse-failure path.
                    pDialog.dismiss();
                    Toast toast = Toast.makeText(Details.this, R.string.connectionError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }
            else {
                connection_error();
            }
        }
    }

    /**
     * POSTs a new comment and, on success, replaces the comment list with the comments the reply
     * returns.
     */
    class WriteCommentAPI extends AsyncTask {
        /**
         * Field initializers run when the task is constructed on the main thread, so body is the
         * OutputCode that btn_comment just set, even if another click changes OutputCode before
         * doInBackground runs.
         */
        private final String body = OutputCode;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL object = new URL(dataHelper.base_url + dataHelper.api_version + "/user/comment");
                URLConnection urlConnection = object.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                // The writer is closed before reading, which completes the request body; an
                // exception anywhere here returns null and onPostExecute shows the connection
                // error.
                streamWriter.write(body);
                streamWriter.flush();
                streamWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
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
            String response_writecomment = (String) o;
            if (response_writecomment != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response_writecomment.trim());
                    if (response_writecomment != null) {
                        // On success the box is emptied and comment_page returns to 1; the reply's
                        // data.data replaces the whole list when non-empty. Every comment here
                        // must carry user.name, otherwise the JSONException leads to the
                        // connection error dialog. Status 401 opens Login and closes this screen;
                        // status -1 shows the server message.
                        if (jsonObject.getInt("status") == 1) {
                            edt_comment.setText("");
                            comment_page = 1;
                            JSONArray array = new JSONArray(String.valueOf(jsonObject.getJSONObject("data").getJSONArray("data")));
                            if (array.length() > 0) {
                                dataHelper.comment_Array.clear();
                                more_comment.setVisibility(View.VISIBLE);
                                for (int i = 0 ; i < array.length() ;  i++) {
                                    dataHelper.comment_model comment_model = new dataHelper.comment_model();
                                    comment_model.comment = array.getJSONObject(i).getString("comment");
                                    comment_model.created_at = array.getJSONObject(i).getString("created_at");
                                    comment_model.name = array.getJSONObject(i).getJSONObject("user").getString("name");
                                    dataHelper.comment_Array.add(comment_model);
                                }
                                comment_adapter.notifyDataSetChanged();
                                setListViewHeight(comment_list);
                            }
                            else {
                                more_comment.setVisibility(View.GONE);
                            }
                        }
                        else {
                            if (jsonObject.getInt("status") == 401 ) {
                                startActivity(new Intent(Details.this, Login.class));
                                finish();
                            }
                            else if (jsonObject.getInt("status") == -1) {
                                pDialog.dismiss();
                                alert.show(Details.this, jsonObject.getString("message"));
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else {
                connection_error();
            }
            // Reached on success, failure and parse error alike, so the comment button is usable
            // again after each reply.
            pDialog.dismiss();
            btn_comment.setBackgroundResource(R.drawable.btn_blue_5);
            btn_comment.setClickable(true);
        }
    }

    /**
     * OutputCode2 is the body for clickCallAPI, set by the lCall click; response2 receives the
     * reply text.
     */
    private String OutputCode2;
    private String response2;
    /**
     * POSTs OutputCode2 to the visit log endpoint; the field is read when doInBackground runs, not
     * copied at construction. onPostExecute adds nothing, so neither the reply nor a failure
     * changes the screen.
     */
    class clickCallAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL object = new URL(dataHelper.base_url + dataHelper.api_version + "/user/logVisitAdvertising");
                URLConnection urlConnection = object.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                streamWriter.write(OutputCode2);
                streamWriter.flush();
                streamWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                response2 = stringBuilder.toString();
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
        }
    }

    /**
     * Sends the like state in OutputCode. The reply is kept in this task's own field.
     */
    class LikeAPI extends AsyncTask {
        private final String body = OutputCode;
        private String reply;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL object = new URL(dataHelper.base_url + dataHelper.api_version + "/likeOrUnLike");
                Log.d("DEBUGAPI", "url  >>> " + dataHelper.base_url + dataHelper.api_version + "/likeOrUnLike");
                URLConnection urlConnection = object.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                streamWriter.write(body);
                streamWriter.flush();
                streamWriter.close();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                // reply is set only when the whole body was read; any failure leaves it null,
                // which onPostExecute treats as a connection error.
                reply = stringBuilder.toString();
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
            if (reply != null) {
                try {
                    JSONObject jsonObject = new JSONObject(reply.trim());
                    Log.d("DEBUGAPI", "response  >>> " + reply);
                    if (reply != null) {
                        // Status 1 keeps the count and icon the click already showed. Status -1
                        // undoes that change: liked = 1 - liked turns 1 back to 0 and 0 to 1, and
                        // the count moves the other way, so a like that raised 5 to 6 brings it
                        // back to 5. Status 401 opens Login and closes this screen.
                        if (jsonObject.getInt("status") == 1) {
                            pDialog.dismiss();
                        }
                        else {
                            if (jsonObject.getInt("status") == 401 ) {
                                startActivity(new Intent(Details.this, Login.class));
                                finish();
                            }
                            else if (jsonObject.getInt("status") == -1) {
                                liked = 1 - liked;
                                imgLike.setImageResource(liked == 1 ? R.drawable.liker_blue : R.drawable.liker);
                                like.setText(String.valueOf(Integer.parseInt(like.getText().toString()) + (liked == 1 ? 1 : -1)));
                                pDialog.dismiss();
                                alert.show(Details.this, jsonObject.getString("message"));
                            }
                        }
                    }
                }catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else {
                connection_error();
            }
            pDialog.dismiss();
            // Re-enables the like button on each path through this method, matching the disable in
            // the click handler.
            ll_like.setClickable(true);
        }
    }

    /**
     * Fetches one page of similar ads, page by page, and appends them to dataHelper.similar_array.
     * detailsAPI clears that list before the first page.
     */
    class similarAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // page, the device token and the language are read on the worker thread; page 1
                // comes from detailsAPI's first call and later pages from the scroll listener
                // after it raises page.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/similarAdvertising/" + dataHelper.selected_ad_id + "?page="+page + "&device_token="+dataHelper.user_device_token+"&language="+dataHelper.language);
                HttpURLConnection   con = (HttpURLConnection) url.openConnection();
                InputStream         is = con.getInputStream();
                InputStreamReader   isr = new InputStreamReader(is);
                BufferedReader      reader = new BufferedReader(isr);
                StringBuilder        builder = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    isr.close();
                }
                return builder.toString();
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
            String response = (String) o;

            if (response != null) {
                try {
                    JSONArray   array = new JSONArray();
                    JSONObject  jsonObject = new JSONObject(response.toString());
                    // last_page is taken from each successful reply, so the scroll listener
                    // compares against the latest value. Each item becomes an advertise_model
                    // appended to dataHelper.similar_array; the list is not cleared here, so pages
                    // build up one after another.
                    if (jsonObject.getInt("status") == 1) {
                        array = jsonObject.getJSONObject("data").getJSONArray("data");
                        last_page = jsonObject.getJSONObject("data").getInt("last_page");

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                                JSONObject object = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                advertise_model.id = object.getInt("id");
                                advertise_model.title_en = object.getString("title_en");
                                advertise_model.title_ar = object.getString("title_ar");
                                advertise_model.advertising_type = object.getString("advertising_type");
                                advertise_model.description = object.getString("description");
                                advertise_model.created_at = object.getString("created_at");
                                advertise_model.city = object.getString("city_id");
                                advertise_model.price = object.getString("price");
                                // like starts false for each similar item, and main_image falls
                                // back to an empty string when the key is missing.
                                advertise_model.like = false;
                                try {
                                    advertise_model.main_image = object.getString("main_image");
                                } catch (Exception e){
                                    advertise_model.main_image = "";
                                }
                                // The area name is Arabic only when the language is exactly ar;
                                // any other language, en included, gets name_en. detailsAPI tests
                                // for en instead, so a third language would show Arabic names
                                // there and English names here.
                                if (dataHelper.language.equals("ar")) {
                                    advertise_model.area = object.getJSONObject("area").getString("name_ar");
                                }
                                else {
                                    advertise_model.area = object.getJSONObject("area").getString("name_en");
                                }
                                dataHelper.similar_array.add(advertise_model);
                            }
                            similar_list_adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        }
                        else {
                            pDialog.dismiss();
                        }
                    }
                    else {
                        pDialog.dismiss();
                        try {
                            // A missing message key is ignored.
                            alert.show(Details.this, jsonObject.getString("message"));
                        }
                        catch (Exception l){
                        }
                    }
                }
                catch (JSONException e) {
                    pDialog.dismiss();
                    Toast toast = Toast.makeText(Details.this, R.string.connectionError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    e.printStackTrace();
                }
                pDialog.dismiss();
                callpage = true;
            }
            else {
                connection_error();
            }
            // On the first page the screen is returned to the top after the list fills, whatever
            // the outcome of the request.
            if (page == 1) {
                scroll.scrollTo(0, 0);
            }
        }
    }

    /**
     * GETs the selected ad and fills the whole screen from it; its onPostExecute then starts
     * similarAPI, so similar ads load after the details, including when the details request
     * failed.
     */
    class detailsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The ad is requested with the viewer's device token, user id and language; the
                // reply's has_like and has_archive then set the like and wish icons.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version +"/advertising/" + dataHelper.selected_ad_id + "?device_token="+dataHelper.user_device_token  +"&user_id="+dataHelper.user_id + "&language="+dataHelper.language);
                Log.d("DEBUGAPI", "detailsAPI URL  >>> " + dataHelper.base_url + dataHelper.api_version + "/advertising/" + dataHelper.selected_ad_id + "?device_token=" + dataHelper.user_device_token + "&user_id=" + dataHelper.user_id + "&language=" + dataHelper.language);
                HttpURLConnection   con = (HttpURLConnection) url.openConnection();
                InputStream         is = con.getInputStream();
                InputStreamReader   isr = new InputStreamReader(is);
                BufferedReader      reader = new BufferedReader(isr);
                StringBuilder        builder = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    isr.close();
                }
                return builder.toString();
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
            String response = (String) o;

            if (response != null) {
                Log.d("DEBUGAPI", "responese  >>> " + response);
                try {
                    JSONArray   array = new JSONArray();
                    // advertise_array is cleared before the status is checked, so a failed or
                    // unparseable reply leaves it empty and the wish and share handlers then do
                    // nothing.
                    dataHelper.advertise_array.clear();
                    JSONObject  jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        dataHelper.advertise_model advertise_model = new dataHelper.advertise_model();
                        // Visible texts and the model use the name_en fields only when the
                        // language is en; any other value gets the _ar fields, and title_en then
                        // holds the Arabic title.
                        if (dataHelper.language.equals("en")) {
                            title.setText(object.getString("title_en"));
                            location.setText(object.getJSONObject("city").getString("name_en"));
                            plocation.setText(object.getJSONObject("area").getString("name_en"));
                            advertise_model.title_en = object.getString("title_en");
                            advertise_model.city = object.getJSONObject("city").getString("name_en");
                            advertise_model.area = object.getJSONObject("area").getString("name_en");
                        }
                        else {
                            title.setText(object.getString("title_ar"));
                            location.setText(object.getJSONObject("city").getString("name_ar"));
                            plocation.setText(object.getJSONObject("area").getString("name_ar"));
                            advertise_model.title_en = object.getString("title_ar");
                            advertise_model.city = object.getJSONObject("city").getString("name_ar");
                            advertise_model.area = object.getJSONObject("area").getString("name_ar");
                        }
                        advertise_model.id = object.getInt("id");
                        advertise_model.ad_type = object.getString("ad_type");
                        advertise_model.is_soldout = object.getString("is_soldout");
                        advertise_model.advertising_type = object.getString("advertising_type");
                        advertise_model.created_at = object.getString("created_at");
                        // A price of the text null is stored as empty; the price row below also
                        // hides for 0.
                        advertise_model.price = object.getString("price").equals("null") ? "" : object.getString("price");

                        if (advertise_model.is_soldout.equals("1")) {
                            tv_soldout.setVisibility(View.VISIBLE);
                        }
                        else if (advertise_model.is_soldout.equals("0")) {
                            tv_soldout.setVisibility(View.GONE);
                        }
                        else {
                            tv_soldout.setVisibility(View.GONE);
                        }

                        // The badge shows for required or rent, compared ignoring case; any other
                        // ad_type hides it.
                        if (advertise_model.ad_type.equalsIgnoreCase("required")) {
                            tv_advertiseFor.setText(getResources().getString(R.string.required));
                            tv_advertiseFor.setBackgroundColor(getResources().getColor(R.color.green));
                            tv_advertiseFor.setVisibility(View.VISIBLE);
                        }
                        else if (advertise_model.ad_type.equalsIgnoreCase("rent")) {
                            tv_advertiseFor.setText(getString(R.string.for_rent));
                            tv_advertiseFor.setBackgroundColor(getResources().getColor(R.color.blue_text_menu));
                            tv_advertiseFor.setVisibility(View.VISIBLE);
                        }
                        else {
                            tv_advertiseFor.setVisibility(View.GONE);
                        }

                        try {
                            // The main image loads twice, once into main_image for display and
                            // once as a Bitmap kept in bitmap_image; main_photo and the model
                            // store the path without base_url. A missing key, or an exception
                            // while starting the loads, falls back to the sample drawable and
                            // empty paths.
                            if (!object.getString("main_image").equals("") && !object.getString("main_image").equals("null")) {
                                dataHelper.main_photo = object.getString("main_image");
                                advertise_model.main_image = object.getString("main_image");

                                Glide.with(Details.this).load(dataHelper.base_url + object.getString("main_image")).into(main_image);
                                Glide.with(Details.this).asBitmap().load(dataHelper.base_url + object.getString("main_image")).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bitmap_image = resource;
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                            }
                            else {
                                Glide.with(Details.this).load(R.drawable.sample).into(main_image);
                                dataHelper.main_photo = "";
                                advertise_model.main_image = "";
                            }
                        } catch (Exception e) {
                            Glide.with(Details.this).load(R.drawable.sample).into(main_image);
                            dataHelper.main_photo = "";
                            advertise_model.main_image = "";
                        }
                        time.setText(object.getString("created_at"));

                        try {
                            // User fields are optional at this point: any failure is swallowed and
                            // leaves name, id and profile image as they were. The phone fallback
                            // below still reads user.mobile, and a missing user object there ends
                            // the parse in the JSONException catch.
                            username.setText(object.getJSONObject("user").getString("name"));
                            userid.setText(object.getJSONObject("user").getString("id"));
                            if (!object.getJSONObject("user").getString("image_profile").equals("") && !object.getJSONObject("user").getString("image_profile").equals("null")) {
                                Glide.with(Details.this).load(dataHelper.base_url + object.getJSONObject("user").getString("image_profile")).into(img_profile);
                            }
                            else {
                                Glide.with(Details.this).load(R.drawable.sample).into(img_profile);
                            }
                        } catch (Exception e) {
                        }

                        if (!object.getString("price").equals("") && !object.getString("price").equals("null") && !object.getString("price").equals("0")) {
                            price_layer.setVisibility(View.VISIBLE);
                            price.setText(object.getString("price"));
                        }
                        else {
                            price_layer.setVisibility(View.GONE);
                        }

                        // Each detail row hides when its value is empty, the text null, 0 or no
                        // select, and otherwise shows the raw text: a surface of 150 shows 150, a
                        // surface of 0 hides the row.
                        if (!object.getString("surface").equals("") && !object.getString("surface").equals("null") && !object.getString("surface").equals("0") && !object.getString("surface").equals("no select")) {
                            surface_layer.setVisibility(View.VISIBLE);
                            surface.setText(object.getString("surface"));
                        }
                        else {
                            surface_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("number_of_floor").equals("") && !object.getString("number_of_floor").equals("null") && !object.getString("number_of_floor").equals("0") && !object.getString("number_of_floor").equals("no select")) {
                            floor_layer.setVisibility(View.VISIBLE);
                            floor.setText(object.getString("number_of_floor"));
                        }
                        else {
                            floor_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("number_of_bathrooms").equals("") && !object.getString("number_of_bathrooms").equals("null") && !object.getString("number_of_bathrooms").equals("0") && !object.getString("number_of_bathrooms").equals("no select")) {
                            bathroom_layer.setVisibility(View.VISIBLE);
                            bathroom.setText(object.getString("number_of_bathrooms"));
                        }
                        else {
                            bathroom_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("furnished").equals("") && !object.getString("furnished").equals("null") && !object.getString("furnished").equals("0") && !object.getString("furnished").equals("no select")) {
                            furnished_layer.setVisibility(View.VISIBLE);
                            furnished.setText(object.getString("furnished"));
                        }
                        else {
                            furnished_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("number_of_rooms").equals("") && !object.getString("number_of_rooms").equals("null") && !object.getString("number_of_rooms").equals("0") && !object.getString("number_of_rooms").equals("no select")) {
                            bedroom_layer.setVisibility(View.VISIBLE);
                            bedroom.setText(object.getString("number_of_rooms"));
                        }
                        else {
                            bedroom_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("number_of_master_rooms").equals("") && !object.getString("number_of_master_rooms").equals("null") && !object.getString("number_of_master_rooms").equals("0") && !object.getString("number_of_master_rooms").equals("no select")) {
                            masterroom_layer.setVisibility(View.VISIBLE);
                            masterroom.setText(object.getString("number_of_master_rooms"));
                        }
                        else {
                            masterroom_layer.setVisibility(View.GONE);
                        }

                        if (!object.getString("number_of_miad_rooms").equals("") && !object.getString("number_of_miad_rooms").equals("null") && !object.getString("number_of_miad_rooms").equals("0") && !object.getString("number_of_miad_rooms").equals("no select")) {
                            miadroom_layer.setVisibility(View.VISIBLE);
                            miadroom.setText(object.getString("number_of_miad_rooms"));
                        }
                        else {
                            miadroom_layer.setVisibility(View.GONE);
                        }

                        // Counts of the text null become empty; the like click treats an empty
                        // count as 0 or 1 before changing it.
                        like.setText(object.getString("count_like").equals("null") ? "" : object.getString("count_like"));
                        view.setText(object.getString("count_view").equals("null") ? "" : object.getString("count_view"));

                        // ll_whatsapp is hidden only when the key exists with the text null; when
                        // the key is absent the layout stays as it is and whatsapp keeps its empty
                        // value. whatsapp_link_text must exist whenever a number does.
                        if (object.has("whatsapp_number")) {
                            if (object.getString("whatsapp_number").equals("null")) {
                                ll_whatsapp.setVisibility(View.GONE);
                            } else {
                                whatsapp = object.getString("whatsapp_number");
                                whatsapp_link_text = object.getString("whatsapp_link_text");
                            }
                        }

                        if (!object.getString("description").equals("") && ! object.getString("description").equals("null") && ! object.getString("description").equals("0")) {
                            advertise_model.description = object.getString("description");
                            details.setText(object.getString("description"));
                        }
                        else {
                            advertise_model.description = "";
                            card_description.setVisibility(View.GONE);
                            title_desciption.setVisibility(View.GONE);
                        }
                        // The ad's own phone wins unless it is empty, the text null or 0, in which
                        // case the owner's mobile is shown and stored.
                        if (!object.getString("phone_number").equals("") && ! object.getString("phone_number").equals("null") && ! object.getString("phone_number").equals("0")) {
                            phone.setText(object.getString("phone_number"));
                            advertise_model.phone_number = object.getString("phone_number");
                        } else {
                            phone.setText(object.getJSONObject("user").getString("mobile"));
                            advertise_model.phone_number = object.getJSONObject("user").getString("mobile");
                        }
                        advertise_model.user = object.getJSONObject("user");
                        advertise_model.user_id = object.getJSONObject("user").getString("id") ;

                        // has_like and has_archive must be integers; liked drives the like toggle,
                        // and has_archive 1 also sets the model's like flag used by the wish
                        // toggle.
                        if (object.getInt("has_like") == 1) {
                            imgLike.setImageResource(R.drawable.liker_blue);
                            liked = 1;
                        }
                        else {
                            imgLike.setImageResource(R.drawable.liker);
                            liked = 0;
                        }
                        if (object.getInt("has_archive") == 1) {
                            imgWish.setImageResource(R.drawable.like_blue);
                            wish = 1;
                            advertise_model.like = true;
                        }
                        else {
                            imgWish.setImageResource(R.drawable.like_gray);
                            wish = 0;
                        }

                        // other_image is rebuilt for this ad with the main photo first, then the
                        // extras. The extras object is read by keys other_image1 to other_imageN,
                        // N being its key count: 3 keys give other_image1, other_image2 and
                        // other_image3. A key outside that pattern throws, and the catch shows 0
                        // even though images added before the throw stay in the list.
                        dataHelper.other_image.clear();
                        try {
                            if (!object.getString("main_image").equals("") && !object.getString("main_image").equals("null")) {
                                dataHelper.other_image.add(dataHelper.main_photo);
                                advertise_model.other_photo.add(object.getString("main_image"));
                            }
                        } catch (Exception e){
                        }

                        try  {
                            JSONObject arr_other_image = new JSONObject(object.getString("other_image"));
                            if (arr_other_image.length() > 0) {
                                for (int i = 1; i <= arr_other_image.length() ;i++) {
                                    if (!arr_other_image.getString("other_image" + i).equals("") && !arr_other_image.getString("other_image" + i).equals("null")) {
                                        dataHelper.other_image.add(arr_other_image.getString("other_image" + i));
                                        advertise_model.other_photo.add(arr_other_image.getString("other_image" + i));
                                    }
                                }
                            }
                            // The count includes the main photo: a main image plus 2 extras shows
                            // 3.
                            image_count.setText("" + dataHelper.other_image.size());
                        }catch (Exception e) {
                            image_count.setText("0");
                        }

                        // Without a floor plan the card and title hide and floorPlan is set to the
                        // text null, which both floor plan click handlers check.
                        if (!object.getString("floor_plan").equals("") && !object.getString("floor_plan").equals("null")) {
                            floorPlan.setVisibility(View.VISIBLE);
                            txtnofloor.setVisibility(View.GONE);
                            Glide.with(Details.this).load(dataHelper.base_url + object.getString("floor_plan")).into(floorPlan);
                            dataHelper.floorPlan = object.getString("floor_plan");
                            imgFloorPlan.setImageResource(R.drawable.floor_blue);
                        }
                        else {
                            card_floor.setVisibility(View.GONE);
                            title_floor.setVisibility(View.GONE);
                            txtnofloor.setVisibility(View.VISIBLE);
                            floorPlan.setVisibility(View.GONE);
                            dataHelper.floorPlan = "null";
                            imgFloorPlan.setImageResource(R.drawable.floor_gray);
                        }

                        // Only latitude is tested; when it is present both coordinates are stored
                        // and getMapAsync runs again, so onMapReady redraws with the marker once
                        // permission is held.
                        if (object.getJSONObject("area").getString("latitude").equals("") || object.getJSONObject("area").getString("latitude").equals("null")) {
                            mapView.setVisibility(View.GONE);
                            txtnomap.setVisibility(View.VISIBLE);
                        }
                        else {
                            latitude = object.getJSONObject("area").getString("latitude");
                            longitude = object.getJSONObject("area").getString("longitude");

                            mapView.setVisibility(View.VISIBLE);
                            if (mapView !=null) {
                                mapView.getMapAsync(Details.this);
                            }
                        }

                        // dataHelper.video keeps the relative path while the player gets base_url
                        // plus that path, with the media controller attached; the prepared
                        // listener from onCreate then starts and pauses it. Any error here is
                        // swallowed and leaves the video views visible.
                        if (!object.getString("video").equals("") && !object.getString("video").equals("null")) {
                            try {
                                dataHelper.video = object.getString("video");
                                videoView.setVisibility(View.VISIBLE);
                                fullscreen.setVisibility(View.VISIBLE);
                                txtnovideo.setVisibility(View.GONE);
                                String videoUrl =  dataHelper.base_url + object.getString("video");
                                VideoView rt = findViewById(R.id.VideoView);
                                mediaController.setAnchorView(rt);
                                Uri vidUri = Uri.parse(videoUrl);
                                rt.setMediaController(mediaController);
                                rt.setVideoURI(vidUri);
                            } catch (Exception e) {
                            }
                        }
                        else {
                            card_video.setVisibility(View.GONE);
                            title_video.setVisibility(View.GONE);
                            txtnovideo.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.GONE);
                            fullscreen.setVisibility(View.GONE);
                        }
                        // amenities must be an array; each entry keeps both titles and a display
                        // name in the current language, en choosing title_en and anything else
                        // title_ar.
                        JSONArray  amenities_array = object.getJSONArray("amenities");
                        dataHelper.amenities_array.clear();
                        for (int i = 0 ; i < amenities_array.length() ; i++) {
                            dataHelper.amenities_model amenities_model = new dataHelper.amenities_model();
                            JSONObject am_object = new JSONObject(String.valueOf(amenities_array.getJSONObject(i)));
                            amenities_model.id = am_object.getString("id");
                            amenities_model.name_en = am_object.getString("title_en");
                            amenities_model.name_ar = am_object.getString("title_ar");
                            if (dataHelper.language.equals("en")) {
                                amenities_model.name = am_object.getString("title_en");
                            }
                            else {
                                amenities_model.name = am_object.getString("title_ar");
                            }
                            dataHelper.amenities_array.add(amenities_model);
                        }
                        // The model is added only after every required field parsed, so any
                        // JSONException above leaves advertise_array empty.
                        dataHelper.advertise_array.add(advertise_model);

                        // With no amenities the details card and its title hide instead of showing
                        // an empty grid.
                        if (dataHelper.amenities_array.size() > 0) {
                            amenities_show_adapter.notifyDataSetChanged();
                        }
                        else {
                            card_details.setVisibility(View.GONE);
                            title_details.setVisibility(View.GONE);
                        }
                        pDialog.dismiss();
                    }
                    else {
                        pDialog.dismiss();
                        // A missing message key throws into the catch below, which only logs.
                        alert.show(Details.this, jsonObject.getString("message"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }
            else {
                connection_error();
            }
            // These run for each outcome, a null reply included: the page scrolls to the top, the
            // similar list is emptied and its request starts with the current value of page.
            scroll.scrollTo(0, 0);
            dataHelper.similar_array.clear();
            new similarAPI().execute();
        }
    }
}
