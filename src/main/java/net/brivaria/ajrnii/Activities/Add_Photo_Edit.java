package net.brivaria.ajrnii.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.brivaria.ajrnii.Adapters.add_image_Adapter;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;
import net.brivaria.ajrnii.VolleyMultipartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the ten photo boxes and the floor-plan box, and the
 * map-ready callback both for the screen's map and for the map inside the location dialog.
 */
public class Add_Photo_Edit extends AppCompatActivity implements OnClickListener, OnMapReadyCallback {
    /**
     * Static and reassigned: define_view creates a horizontal progress dialog and the upload
     * button replaces it with a spinner-style one; the update and publish callbacks dismiss
     * whichever instance is current when they run.
     */
    public static ProgressDialog pDialog;
    /**
     * Parsed from dataHelper.newAd_latitude and newAd_longitude whenever a map shows the stored
     * location; being static, they keep the last parsed values across instances of this screen.
     */
    public static double lat = 0;
    public static double lng = 0;
    private static LatLng mylocate, mycurrentlocate;
    private static String encodedImage;
    private final static Integer LOCATION = 1;
    Button btn_register_location;
    Dialog alertDialog;
    File mediaFile;
    private File imageFile;
    FileOutputStream fos;
    /**
     * The picture most recently picked for each upload slot. ConvertToSend stores it here before
     * calling request(), and getByteData reads the one that matches the captured slot when Volley
     * builds the body.
     */
    Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6, bitmap7, bitmap8, bitmap9, bitmap10;
    private Bitmap bitmap11, bitmap12;
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    public static final int CAMERA_PIC_REQUEST = 4;
    public static final int GALLERY_PIC_REQUEST = 3;
    public static final int GALLERY_VID_REQUEST = 5;
    public static final int CAMERA_VID_REQUEST = 6;
    private Button btnupload, button2;
    /**
     * The MyLocation instance registered for location updates by the dialog map; kept in a field
     * so the dialog's dismiss listener can unregister the same object.
     */
    private MyLocation listener;
    private LocationListener mylocationlistener;
    private LocationManager lm;
    private Dialog loadingDialog;
    private add_image_Adapter add_image_adapter;
    private TextView phototitle;
    private TextView videotitle;
    private TextView locationtitle;
    private TextView floortitle;
    /**
     * URI of the MediaStore row inserted before a camera capture; the camera writes the photo into
     * it and onActivityResult reads the photo back from it.
     */
    private Uri imageUri;
    private ContentValues values;

    private TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, txtfloor, txtv;

    private ImageView add1, add2, add3, add6, add7, add8, add9, add10, addfloor;

    private ImageView add5, add4, addv;

    private LinearLayout lv, lfloor;
    private LinearLayout l1, l2, l3, l6, l7, l8, l9, l10;

    private LinearLayout l4, l5, mapli;

    private RelativeLayout vl;

    private VideoView videoView;

    private ImageView imgfloor;
    /**
     * Set by onClick to main_image, other_image or floor_plan; onActivityResult uses it to choose
     * which file_array entry receives the picked file. It starts empty, so a result that arrives
     * before any slot click updates no entry.
     */
    private String mode = "";
    /**
     * set turns true once a location was picked in the dialog and lets its confirm button close
     * it; first lets MyLocation centre the map on the first fix only and is cleared when a stored
     * location is shown instead.
     */
    private boolean set = false, first = true;

    private MapView mMapView;

    /**
     * The map inside the location dialog, kept so button17 can read its my-location fix;
     * mGoogleMap is whichever map last passed through onMapReady.
     */
    private GoogleMap googleMap1;

    /**
     * The last device fix delivered to MyLocation. Both stay 0 until the first update arrives, so
     * the my-location and marker handlers store 0 and 0 if used before then.
     */
    private double lat2, long2;
    private GoogleMap mGoogleMap;

    private MapView mapView;

    private MediaController mediaController;

    /**
     * Shared by the upload button and request(); call_api_updateAdvertisementAPI iterates whatever
     * json holds at the moment its background thread runs.
     */
    private JSONObject json;
    /**
     * Multipart boundary used by addParams for each part, by doInBackground for the closing line
     * and in the Content-Type header; all three must use the same value for the server to split
     * the body.
     */
    private String boundary = "*****";

    private String OutputCode;
    private String outputCode;

    /**
     * uploadSlot chooses which part call_api_editPhotos uploads; see getByteData. other_image_id is a
     * file_array index from 3 to 11.
     */
    private int uploadSlot = 0, other_image_id = 1;
    private byte[] buf;

    /**
     * Set by request() when a single-slot upload starts.
     */
    private boolean onprogress = false;
    /**
     * Set once onResume has copied the ad's stored location, so a location chosen on the map
     * survives the resume that follows a photo pick.
     */
    private boolean locationCopied = false;
    /**
     * View id of the last box clicked; ConvertToSend switches on it because the picked image comes
     * back through onActivityResult without any reference to the view.
     */
    private int select;
    /**
     * True while the location dialog is in use; because the activity's onMapReady also runs for
     * the dialog's map, this flag makes it skip drawing the stored location there.
     */
    private boolean from_dialog = false;
    /**
     * Both wrap the same connection stream in call_api_updateAdvertisementAPI; addParams writes
     * part headers through writer and file bytes straight to outputStream, so the order of their
     * flushes decides the byte order on the wire.
     */
    private OutputStream outputStream;
    private PrintWriter writer;
    private String response;
    private String response_property;

    /**
     * File URI of the chosen or recorded video; getByteData adds the video part only when it is
     * set.
     */
    private Uri videoUri;
    private Bitmap bit1, bit2, bit3, bit4, bit5, thumbnail;
    private NestedScrollView scroll;
    private File videoFile;
    private String token;
    private ProgressBar prg1;
    private ProgressBar prgvid;
    private ProgressBar prg2;
    private ProgressBar prgfloor;
    private ProgressBar prg3;
    private ProgressBar prg4;
    private ProgressBar prg5;
    private ProgressBar prg6;
    private ProgressBar prg7;
    private ProgressBar prg8;
    private ProgressBar prg9;
    private ProgressBar prg10;
    private ProgressBar progressBar;
    private SharedPreferences preferences;

    /**
     * Looks up every view, sets the section titles and the initial visibility, and sizes the boxes
     * from dataHelper.width. It runs in onCreate before any listener is attached, since those
     * listeners and onResume read the fields assigned here.
     */
    private void define_view() {

        phototitle = findViewById(R.id.textView);
        videotitle = findViewById(R.id.textView2);
        locationtitle = findViewById(R.id.textView3);
        floortitle = findViewById(R.id.textView9);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        txt5 = findViewById(R.id.txt5);
        txt6 = findViewById(R.id.txt6);
        txt7 = findViewById(R.id.txt7);
        txt8 = findViewById(R.id.txt8);
        txt9 = findViewById(R.id.txt9);
        txt10 = findViewById(R.id.txt10);
        txtv = findViewById(R.id.txt11);
        txtfloor = findViewById(R.id.txt12);

        add1 = findViewById(R.id.img1);// main
        add2 = findViewById(R.id.img2);
        add3 = findViewById(R.id.img3);
        add4 = findViewById(R.id.img4);
        add5 = findViewById(R.id.img5);
        add6 = findViewById(R.id.img6);
        add7 = findViewById(R.id.img7);
        add8 = findViewById(R.id.img8);
        add9 = findViewById(R.id.img9);
        add10 = findViewById(R.id.img10);
        addv = findViewById(R.id.img11);
        addfloor = findViewById(R.id.img12);

        l1 = findViewById(R.id.l1);
        l2 = findViewById(R.id.l2);
        l3 = findViewById(R.id.l3);
        l4 = findViewById(R.id.l4);
        l5 = findViewById(R.id.l5);
        l6 = findViewById(R.id.l6);
        l7 = findViewById(R.id.l7);
        l8 = findViewById(R.id.l8);
        l9 = findViewById(R.id.l9);
        l10 = findViewById(R.id.l10);
        lv = findViewById(R.id.l11);
        lfloor = findViewById(R.id.l12);

        prg1 = findViewById(R.id.prg1);
        prg2 = findViewById(R.id.prg2);
        prg3 = findViewById(R.id.prg3);
        prg4 = findViewById(R.id.prg4);
        prg5 = findViewById(R.id.prg5);
        prg6 = findViewById(R.id.prg6);
        prg7 = findViewById(R.id.prg7);
        prg8 = findViewById(R.id.prg8);
        prg9 = findViewById(R.id.prg9);
        prg10 = findViewById(R.id.prg10);
        prgvid = findViewById(R.id.prgvid);
        prgfloor = findViewById(R.id.prgfloor);

        vl = findViewById(R.id.vl);

        videoView = findViewById(R.id.VideoView);

        mapli = findViewById(R.id.mapli);
        mapView = findViewById(R.id.mapview);

        btnupload = findViewById(R.id.button);

        button2 = findViewById(R.id.button2);
        imgfloor = findViewById(R.id.imgfloorplan);

        scroll = findViewById(R.id.scroll);


        phototitle.setText(R.string.upload_photo);
        videotitle.setText(R.string.upload_video);
        locationtitle.setText(R.string.location);
        floortitle.setText(R.string.upload_floor);

        progressBar = findViewById(R.id.progress);

        // The video player, its frame and the floor-plan image stay hidden until onResume or a new
        // pick has something to show; the add icons are shown in their place.
        button2.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        vl.setVisibility(View.GONE);

        imgfloor.setVisibility(View.GONE);
        // Remove labels only become clickable once their box holds a picture, so tapping the label
        // of an empty box does nothing.
        txt2.setClickable(false);
        txt3.setClickable(false);
        txt4.setClickable(false);
        txt5.setClickable(false);
        txt6.setClickable(false);
        txt7.setClickable(false);
        txt8.setClickable(false);
        txt9.setClickable(false);
        txt10.setClickable(false);
        txtv.setClickable(false);

        // Example: with dataHelper.width 1080 the main box is (int)(1080 / 2.5) = 432 px wide and
        // every photo box (int)(1080 / 5.5) = 196 px high.
        l1.getLayoutParams().width = (int) (dataHelper.width / 2.5);

        add1.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add2.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add3.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add4.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add5.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add6.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add7.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add8.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add9.getLayoutParams().height = (int) (dataHelper.width / 5.5);
        add10.getLayoutParams().height = (int) (dataHelper.width / 5.5);

        // The general spinner stays visible until onResume finds no stored video, or until a
        // stored video reports its first size change.
        progressBar.setVisibility(View.VISIBLE);
        // A 0 to 100 horizontal dialog that back presses and outside taps cannot close; its Cancel
        // button only dismisses it and shows a toast, without stopping any request.
        pDialog = new ProgressDialog(Add_Photo_Edit.this);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setProgress(0);
        pDialog.setMax(100);
        pDialog.setMessage("Loading...");
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pDialog.dismiss();
                Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.sending_cancel), Toast.LENGTH_LONG).show();
            }
        });

        // One controller is shared by the stored and the newly picked video; the scroll listeners
        // hide it whenever the page scrolls.
        mediaController = new MediaController(this);

    }


    /**
     * Applies lang to the default locale, the resources and, from API 17, the layout direction,
     * which makes the layout right-to-left for such languages. dataHelper.language is reloaded
     * from the LANG preference, defaulting to lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // The locale is applied in two passes: first a fresh Configuration carrying only the
        // locale, then the resulting configuration is read back and its layout direction set
        // before being applied again.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Configuration configuration1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration1.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration1, getResources().getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before onCreate, so the saved LANG preference is read here, and without one the
        // current dataHelper.language is kept. The wrapped context handed to super is the one the
        // activity's resources are built from, which is why the swap must happen before
        // super.attachBaseContext.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper context1 = change_Language.changeLanguage(context, dataHelper.language);
        change_Language.change_font(context, dataHelper.language);
        super.attachBaseContext(context1);
    }

    @Override
    protected void onResume() {
        // Posted to a main-thread Handler, so the map view is resumed one second after this
        // onResume rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    mapView.onResume();
                }
            }
        }, 1000);
        super.onResume();

        // View.setOnScrollChangeListener exists only from API 23; older devices rely on the
        // ViewTreeObserver listener added in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Hides the controller when one scroll step moves more than 7 px down or up;
                    // smaller steps leave it showing. Example: scrollY 120 after 110 is a 10 px
                    // move and hides it, 115 after 110 does not.
                    if (scrollY - oldScrollY > 7) {
                        mediaController.hide();
                    }
                    if (oldScrollY - scrollY > 7) {
                        mediaController.hide();
                    }
                }
            });
        }

        // show the attachments already stored for the advertisement
        try {
            // A name equal to the sentinel (main_image here, other_image or floor_image below)
            // marks a local file picked on this screen, and false or empty marks no file; only the
            // remaining names are server paths, loaded from base_url. Each box has its own try, so
            // a short list or a failed load in one leaves the others shown.
            if (!dataHelper.file_array.get(0).name.equals("main_image") && !dataHelper.file_array.get(0).name.equals("false") && !dataHelper.file_array.get(0).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(0).name).into(add1);
                txt1.setText(R.string.remove);
                txt1.setClickable(true);
                l1.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            // file_array indices 3 to 11 map to the boxes add2 to add10; index 12, other_image10,
            // has no box on this screen.
            if (!dataHelper.file_array.get(3).name.equals("other_image") && !dataHelper.file_array.get(3).name.equals("false") && !dataHelper.file_array.get(3).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(3).name).into(add2);
                txt2.setText(R.string.remove);
                txt2.setClickable(true);
                l2.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(4).name.equals("other_image") && !dataHelper.file_array.get(4).name.equals("false") && !dataHelper.file_array.get(4).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(4).name).into(add3);
                txt3.setText(R.string.remove);
                txt3.setClickable(true);
                l3.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(5).name.equals("other_image") && !dataHelper.file_array.get(5).name.equals("false") && !dataHelper.file_array.get(5).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(5).name).into(add4);
                txt4.setText(R.string.remove);
                txt4.setClickable(true);
                l4.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(6).name.equals("other_image") && !dataHelper.file_array.get(6).name.equals("false") && !dataHelper.file_array.get(6).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(6).name).into(add5);
                txt5.setText(R.string.remove);
                txt5.setClickable(true);
                l5.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(7).name.equals("other_image") && !dataHelper.file_array.get(7).name.equals("false") && !dataHelper.file_array.get(7).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(7).name).into(add6);
                txt6.setText(R.string.remove);
                txt6.setClickable(true);
                l6.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(8).name.equals("other_image") && !dataHelper.file_array.get(8).name.equals("false") && !dataHelper.file_array.get(8).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(8).name).into(add7);
                txt7.setText(R.string.remove);
                txt7.setClickable(true);
                l7.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(9).name.equals("other_image") && !dataHelper.file_array.get(9).name.equals("false") && !dataHelper.file_array.get(9).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(9).name).into(add8);
                txt8.setText(R.string.remove);
                txt8.setClickable(true);
                l8.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(10).name.equals("other_image") && !dataHelper.file_array.get(10).name.equals("false") && !dataHelper.file_array.get(10).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(10).name).into(add9);
                txt9.setText(R.string.remove);
                txt9.setClickable(true);
                l9.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            if (!dataHelper.file_array.get(11).name.equals("other_image") && !dataHelper.file_array.get(11).name.equals("false") && !dataHelper.file_array.get(11).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(11).name).into(add10);
                txt10.setText(R.string.remove);
                txt10.setClickable(true);
                l10.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            // Index 2 is the floor plan; a stored one replaces the add icon with imgfloor and
            // turns its label into remove.
            if (!dataHelper.file_array.get(2).name.equals("floor_image") && !dataHelper.file_array.get(2).name.equals("false") && !dataHelper.file_array.get(2).name.equals("")) {
                Glide.with(this).load(dataHelper.base_url + dataHelper.file_array.get(2).name).into(imgfloor);
                addfloor.setVisibility(View.GONE);
                imgfloor.setVisibility(View.VISIBLE);
                txtfloor.setText(R.string.remove);
                txtfloor.setClickable(true);
                lfloor.setClickable(false);
            }
        } catch (Exception e) {
        }
        try {
            // The test reads file_array index 1, while the URL is built from the advertisement's
            // video field; onCreate copies that field into index 1, so both name the same file
            // unless a pick or a removal changed the slot. With a stored video the spinner stays
            // up until onVideoSizeChanged hides it.
            if (!dataHelper.file_array.get(1).name.equals("video") && !dataHelper.file_array.get(1).name.equals("")
                    && !dataHelper.file_array.get(1).name.equals("null") && !dataHelper.file_array.get(1).name.equals("false")) {
                videoView.setVisibility(View.VISIBLE);
                vl.setVisibility(View.VISIBLE);
                String videoUrl = dataHelper.base_url + dataHelper.my_ads_array.get(dataHelper.edit_position).video;
                VideoView video = findViewById(R.id.VideoView);
                Uri uri = Uri.parse(videoUrl);
                video.setMediaController(mediaController);
                video.setVideoURI(uri);
                txtv.setVisibility(View.VISIBLE);
                txtv.setText(R.string.remove);
                txtv.setClickable(true);
                lv.setClickable(false);
                addv.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        try {
            // The stored coordinates are copied once per screen, and only when neither is the
            // string "null". An empty string is copied as is, and the map code treats it as no
            // location.
            if (!locationCopied && !dataHelper.my_ads_array.get(dataHelper.edit_position).location_lat.equals("null")
                    && !dataHelper.my_ads_array.get(dataHelper.edit_position).location_long.equals("null")) {
                dataHelper.newAd_latitude = dataHelper.my_ads_array.get(dataHelper.edit_position).location_lat;
                dataHelper.newAd_longitude = dataHelper.my_ads_array.get(dataHelper.edit_position).location_long;
                locationCopied = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // MapView needs the host's lifecycle calls forwarded to it; onResume, onDestroy,
        // onLowMemory and onSaveInstanceState do the same.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }


    /**
     * Set to 1 in onCreate and cleared by the first my-location change that centres the map, so
     * that centring happens once per screen and only when no location is stored.
     */
    int init_map = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the locale is set before setContentView so the layout inflates in
        // the chosen language, and define_view runs before the file_array rebuild and the
        // listeners that use its fields.
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // The layout is drawn under a transparent status bar; LAYOUT_STABLE keeps the insets
        // steady as the system bars change.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_add_photos);
        init_map = 1;
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // Asks for location permission at start-up; the answer arrives in
        // onRequestPermissionsResult under code 900.
        CheckPermissionAndStartIntent();

        // file_array is rebuilt from scratch for the advertisement at edit_position in a fixed
        // order every other method relies on: 0 main image, 1 video, 2 floor plan, 3 to 12 other
        // photos. Each entry starts as uploaded, not removed and with no local file, and a missing
        // value is stored as the name false, which onResume treats as empty.
        dataHelper.file_array.clear();
        dataHelper.images_model file = new dataHelper.images_model();
        // Both the string null and the empty string count as no main image; the video and floor
        // plan below use the same test.
        if (dataHelper.my_ads_array.get(dataHelper.edit_position).main_image.equals("null") || dataHelper.my_ads_array.get(dataHelper.edit_position).main_image.equals("")) {
            file.name = "false";
        } else {
            file.name = dataHelper.my_ads_array.get(dataHelper.edit_position).main_image;
        }
        file.uploaded = true;
        file.remove = false;
        file.type = "image";
        file.file = null;
        dataHelper.file_array.add(file);

        dataHelper.images_model file1 = new dataHelper.images_model();
        if (dataHelper.my_ads_array.get(dataHelper.edit_position).video.equals("null") || dataHelper.my_ads_array.get(dataHelper.edit_position).video.equals("")) {
            file1.name = "false";
        } else {
            file1.name = dataHelper.my_ads_array.get(dataHelper.edit_position).video;
        }

        file1.uploaded = true;
        file1.remove = false;
        file1.type = "video";
        file1.file = null;
        dataHelper.file_array.add(file1);


        dataHelper.images_model file2 = new dataHelper.images_model();

        if (dataHelper.my_ads_array.get(dataHelper.edit_position).floor_plan.equals("null") || dataHelper.my_ads_array.get(dataHelper.edit_position).floor_plan.equals("")) {
            file2.name = "false";
        } else {
            file2.name = dataHelper.my_ads_array.get(dataHelper.edit_position).floor_plan;
        }

        file2.uploaded = true;
        file2.remove = false;
        file2.type = "floor_image";
        file2.file = null;

        dataHelper.file_array.add(file2);


        // Ten other-photo slots: i runs from 3 to 12 and reads other_photo index i - 3. A shorter
        // list throws on get and the catch stores false; for example with two stored photos,
        // indices 3 and 4 get names and 5 to 12 get false.
        for (int i = 3; i < 13; i++) {
            dataHelper.images_model file3 = new dataHelper.images_model();

            try {
                if (dataHelper.my_ads_array.get(dataHelper.edit_position).other_photo.get(i - 3).equals("null") || dataHelper.my_ads_array.get(dataHelper.edit_position).other_photo.get(i - 3).equals("")) {
                    file3.name = "false";
                } else {
                    file3.name = dataHelper.my_ads_array.get(dataHelper.edit_position).other_photo.get(i - 3);
                }
            } catch (Exception e) {
                file3.name = "false";

            }

            file3.uploaded = true;
            file3.remove = false;
            file3.type = "image";
            file3.file = null;
            dataHelper.file_array.add(file3);
        }


        // The ten photo boxes and the floor-plan box go to this activity's onClick; the video box
        // lv gets its own listener further down.
        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);
        l4.setOnClickListener(this);
        l5.setOnClickListener(this);
        l6.setOnClickListener(this);
        l7.setOnClickListener(this);
        l8.setOnClickListener(this);
        l9.setOnClickListener(this);
        l10.setOnClickListener(this);
        lfloor.setOnClickListener(this);

        // mapView receives onCreate before getMapAsync; onMapReady then draws the stored location
        // on it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Clearing a box: the icon returns to the add image, the label stops acting as remove and
        // the box accepts a new pick. The entry becomes name false with no file, so onResume
        // leaves it empty and the update upload sends nothing for it, and the server is asked to
        // drop the main_image attachment.
        txt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add1.setImageResource(R.drawable.add);
                txt1.setText(R.string.main_photo);
                txt1.setClickable(false);
                l1.setClickable(true);

                dataHelper.file_array.get(0).file = null;
                dataHelper.file_array.get(0).name = "false";

                uploadSlot = 0;
                try {
                    call_api_removeAdvertisementAttachment("main_image");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Same steps for the first other photo, file_array index 3; the removal type other_image1
        // is the same key the uploads use for that slot.
        txt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add2.setImageResource(R.drawable.add);
                txt2.setText(R.string.photo1);
                txt2.setClickable(false);
                l2.setClickable(true);
                dataHelper.file_array.get(3).file = null;
                dataHelper.file_array.get(3).name = "false";
                uploadSlot = 3;
                try {
                    call_api_removeAdvertisementAttachment("other_image1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        txt3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add3.setImageResource(R.drawable.add);
                txt3.setText(R.string.photo2);
                txt3.setClickable(false);
                l3.setClickable(true);

                dataHelper.file_array.get(4).file = null;
                dataHelper.file_array.get(4).name = "false";
                uploadSlot = 4;
                try {
                    call_api_removeAdvertisementAttachment("other_image2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        txt4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add4.setImageResource(R.drawable.add);
                txt4.setText(R.string.photo3);
                txt4.setClickable(false);
                l4.setClickable(true);
                dataHelper.file_array.get(5).file = null;
                dataHelper.file_array.get(5).name = "false";
                uploadSlot = 5;
                try {
                    call_api_removeAdvertisementAttachment("other_image3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        txt5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add5.setImageResource(R.drawable.add);
                txt5.setText(R.string.photo4);
                txt5.setClickable(false);
                l5.setClickable(true);

                dataHelper.file_array.get(6).file = null;
                dataHelper.file_array.get(6).name = "false";

                uploadSlot = 6;
                try {
                    call_api_removeAdvertisementAttachment("other_image4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        txt6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add6.setImageResource(R.drawable.add);
                txt6.setText(R.string.photo5);
                txt6.setClickable(false);
                l6.setClickable(true);
                dataHelper.file_array.get(7).file = null;
                dataHelper.file_array.get(7).name = "false";

                uploadSlot = 7;
                try {
                    call_api_removeAdvertisementAttachment("other_image5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        txt7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add7.setImageResource(R.drawable.add);
                txt7.setText(R.string.photo6);
                txt7.setClickable(false);
                l7.setClickable(true);
                dataHelper.file_array.get(8).file = null;
                dataHelper.file_array.get(8).name = "false";
                uploadSlot = 8;
                try {
                    call_api_removeAdvertisementAttachment("other_image6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        txt8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add8.setImageResource(R.drawable.add);
                txt8.setText(R.string.photo7);
                txt8.setClickable(false);
                l8.setClickable(true);
                dataHelper.file_array.get(9).file = null;
                dataHelper.file_array.get(9).name = "false";
                uploadSlot = 9;
                try {
                    call_api_removeAdvertisementAttachment("other_image7");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        txt9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add9.setImageResource(R.drawable.add);
                txt9.setText(R.string.photo8);
                txt9.setClickable(false);
                l9.setClickable(true);
                dataHelper.file_array.get(10).file = null;
                dataHelper.file_array.get(10).name = "false";
                uploadSlot = 10;
                try {
                    call_api_removeAdvertisementAttachment("other_image8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Last removable photo box, file_array index 11, removed as other_image9.
        txt10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                add10.setImageResource(R.drawable.add);
                txt10.setText(R.string.photo9);
                txt10.setClickable(false);
                l10.setClickable(true);
                dataHelper.file_array.get(11).file = null;
                dataHelper.file_array.get(11).name = "false";
                uploadSlot = 11;
                try {
                    call_api_removeAdvertisementAttachment("other_image9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Removing the video also hides the player and its frame and shows the add icon again;
        // index 1 becomes false and the server is asked to drop the video.
        txtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                addv.setImageResource(R.drawable.add);
                txtv.setText(R.string.add_video);
                txtv.setClickable(false);
                lv.setClickable(true);

                addv.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                vl.setVisibility(View.GONE);

                dataHelper.file_array.get(1).file = null;
                dataHelper.file_array.get(1).name = "false";
                uploadSlot = 1;

                try {
                    call_api_removeAdvertisementAttachment("video");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Removing the floor plan hides imgfloor, shows the add icon again and clears index 2
        // before asking the server to drop floor_plan.
        txtfloor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                addfloor.setImageResource(R.drawable.add);
                txtfloor.setText(R.string.add_floor);
                txtfloor.setClickable(false);
                lfloor.setClickable(true);
                addfloor.setVisibility(View.VISIBLE);
                imgfloor.setVisibility(View.GONE);

                dataHelper.file_array.get(2).file = null;
                dataHelper.file_array.get(2).name = "false";
                uploadSlot = 2;

                try {
                    call_api_removeAdvertisementAttachment("floor_plan");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The video box opens the same chooser layout as the photos, with the gallery option made
        // visible. Recording needs the CAMERA permission, requested with code 200 on API 23 and
        // up, so there recordVideo runs from onRequestPermissionsResult, and on older versions it
        // runs directly.
        lv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog x = new Dialog(Add_Photo_Edit.this);

                x.setContentView(R.layout.choose_photo);

                TextView textView43 = x.findViewById(R.id.textView43);
                TextView textView44 = x.findViewById(R.id.textView44);
                TextView textView45 = x.findViewById(R.id.textView45);


                textView44.setVisibility(View.VISIBLE);

                textView43.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        x.dismiss();

                        // An empty VM policy replaces the current one, so no StrictMode VM checks
                        // stay active, among them the one that rejects file URIs passed to other
                        // apps, which recordVideo passes to the camera app.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        String[] mPermission = {Manifest.permission.CAMERA};

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(mPermission, 200);
                        } else {
                            recordVideo();


                        }


                    }
                });

                textView44.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        x.dismiss();
                        // Gallery pick of a video; the result comes back under GALLERY_VID_REQUEST
                        // and is size-checked in onActivityResult.
                        Intent pickVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickVideo, GALLERY_VID_REQUEST);


                    }
                });

                textView45.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        x.dismiss();

                    }
                });

                x.show();


            }
        });


        // This listener opens the location flow; once onMapReady runs it is replaced by one that
        // also sets from_dialog before calling gps().
        btn_register_location = findViewById(R.id.btn_register_location);

        btn_register_location.setClickable(true);

        btn_register_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("DEBUGAPI", "clicked  >>> ");
                gps();


            }
        });

        // Sends the whole advertisement: shows a cancellable spinner, prepares the success dialog,
        // builds json with every advertisement field and the thirteen attachment keys, then runs
        // call_api_updateAdvertisementAPI, which streams json as multipart form data.
        btnupload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                pDialog = new ProgressDialog(Add_Photo_Edit.this);
                pDialog.setMessage(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.show();

                // The success dialog's button opens Home and finishes this screen; outside taps do
                // not close it.
                alertDialog = new Dialog(Add_Photo_Edit.this);
                alertDialog.setContentView(R.layout.dialog_view);
                LinearLayout m = alertDialog.findViewById(R.id.main);
                TextView txt = alertDialog.findViewById(R.id.txt);
                Button btn = alertDialog.findViewById(R.id.btn);
                txt.setText(R.string.newad_success);
                btn.setText(R.string.gotit);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        Intent i = new Intent(Add_Photo_Edit.this, Home.class);
                        startActivity(i);
                        finish();

                    }
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                // file_array_dummy holds one model per attachment in file_array order, each named
                // after its JSON key and with no file; those names become the attachment values in
                // json.
                json = new JSONObject();
                dataHelper.file_array_dummy.clear();

                dataHelper.images_model file5 = new dataHelper.images_model();
                file5.name = "main_image";

                file5.file = null;

                dataHelper.file_array_dummy.add(file5);


                dataHelper.images_model file6 = new dataHelper.images_model();
                file6.name = "video";

                file6.file = null;

                dataHelper.file_array_dummy.add(file6);


                dataHelper.images_model file7 = new dataHelper.images_model();
                file7.name = "floor_plan";

                file7.file = null;

                dataHelper.file_array_dummy.add(file7);

                // i from 3 to 12 gives other_image1 to other_image10 through i - 2; for example i
                // = 3 names other_image1 and i = 12 names other_image10.
                for (int i = 3; i < 13; i++) {
                    dataHelper.images_model file8 = new dataHelper.images_model();

                    file8.name = String.valueOf("other_image" + (i - 2));

                    file8.file = null;

                    dataHelper.file_array_dummy.add(file8);

                }

                try {
                    Log.d("DEBUGAPI", "type  >>> " + dataHelper.newAd_category);
                    Log.d("DEBUGAPI", "venue_type  >>> " + dataHelper.newAd_property_type);
                    Log.d("DEBUGAPI", "advertising_type  >>> " + dataHelper.newAd_advertise_type);

                    // Every value comes from shared dataHelper state filled earlier in the flow;
                    // the coordinates are the ones the map dialog or onResume last stored.
                    json.put("api_token", dataHelper.user_token);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("latitude", dataHelper.newAd_latitude);
                    json.put("longitude", dataHelper.newAd_longitude);
                    json.put("title_en", dataHelper.newAd_title_en);
                    json.put("title_ar", dataHelper.newAd_title_ar);
                    json.put("type", dataHelper.newAd_category);
                    json.put("venue_type", dataHelper.newAd_property_type);
                    json.put("advertising_type", dataHelper.newAd_advertise_type);
                    json.put("ad_type", dataHelper.newAd_ad_type);
                    json.put("country_id", dataHelper.account_selected_country_id);
                    json.put("city_id", dataHelper.newAd_city_id);
                    json.put("area_id", dataHelper.newAd_area_id);

                    // gym, furnished and pool are always sent as 0, and areas and surface both
                    // carry newAd_aream2.
                    json.put("gym", 0);
                    json.put("furnished", 0);
                    json.put("pool", 0);
                    json.put("description", dataHelper.newAd_description);
                    json.put("price", dataHelper.newAd_price);
                    json.put("user_phone", dataHelper.newAd_phone);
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
                    // Attachment values are the key names themselves; doInBackground does not send
                    // these strings but the matching file_array file, or nothing when that file is
                    // null.
                    json.put("main_image", dataHelper.file_array_dummy.get(0).name);
                    json.put("video", dataHelper.file_array_dummy.get(1).name);
                    json.put("floor_plan", dataHelper.file_array_dummy.get(2).name);
                    json.put("other_image1", dataHelper.file_array_dummy.get(3).name);
                    json.put("other_image2", dataHelper.file_array_dummy.get(4).name);
                    json.put("other_image3", dataHelper.file_array_dummy.get(5).name);
                    json.put("other_image4", dataHelper.file_array_dummy.get(6).name);
                    json.put("other_image5", dataHelper.file_array_dummy.get(7).name);
                    json.put("other_image6", dataHelper.file_array_dummy.get(8).name);
                    json.put("other_image7", dataHelper.file_array_dummy.get(9).name);
                    json.put("other_image8", dataHelper.file_array_dummy.get(10).name);
                    json.put("other_image9", dataHelper.file_array_dummy.get(11).name);
                    json.put("other_image10", dataHelper.file_array_dummy.get(12).name);

                    // id tells the update endpoint which advertisement to change; onPostExecute
                    // later overwrites newAd_advertise_id with the id the server returns.
                    json.put("id", dataHelper.newAd_advertise_id);


                } catch (JSONException e) {

                    e.printStackTrace();
                }
                Log.d("DEBUGAPI", "updateAdvertisementAPI json keys  >>> " + json.names());
                OutputCode = String.valueOf(json);
                // AsyncTask runs the upload on a background thread, and its onPostExecute
                // continues on the main thread with publishing.
                new call_api_updateAdvertisementAPI().execute();


            }
        });
        if (mapView != null) {
            mapView.onResume();
            mapView.getMapAsync(this);
        }

        // Playback starts once the video is prepared and pauses at the first size change, which is
        // also when the general spinner is hidden; the media controller can then resume it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setOnVideoSizeChangedListener (new MediaPlayer.OnVideoSizeChangedListener (){
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        progressBar.setVisibility(View.GONE);
                        mp.pause();

                    }
                });

            }
        });

        // Works on every API level, unlike the listener in onResume, and hides the controller on
        // any scroll change, however small.
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){

            @Override
            public void onScrollChanged() {
                mediaController.hide();

            }

        });

    }


    /**
     * Dismisses the current pDialog and shows the shared connection-error alert.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(Add_Photo_Edit.this, R.string.connectionError);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }


    /**
     * Asks a camera app to record into a file named after the advertisement's English title at the
     * external storage root, for example Sea view.mp4; mediaFile is kept so the CAMERA_VID_REQUEST
     * branch can find the clip when no data comes back.
     */
    private void recordVideo() {

        mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dataHelper.newAd_title_en + ".mp4");
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        // EXTRA_DURATION_LIMIT is in seconds and EXTRA_SIZE_LIMIT in bytes, so the limits are 10 s
        // and 60,000,000 bytes. Quality 0 asks for the low-quality setting.
        i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 60000000L);
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(i, CAMERA_VID_REQUEST);

    }


    @Override
    public void onClick(View arg0) {

        select = arg0.getId();

        switch (select) {
            case R.id.l1:
                mode = "main_image";
                break;
            case R.id.l10:
                mode = "other_image";
                other_image_id = 11;
                break;
            case R.id.l2:
                mode = "other_image";
                other_image_id = 3;
                break;
            case R.id.l3:
                mode = "other_image";
                other_image_id = 4;
                break;

            case R.id.l4:
                mode = "other_image";
                other_image_id = 5;
                break;

            case R.id.l5:
                mode = "other_image";
                other_image_id = 6;
                break;

            case R.id.l6:
                mode = "other_image";
                other_image_id = 7;
                break;

            case R.id.l7:
                mode = "other_image";
                other_image_id = 8;
                break;

            // The floor-plan box uses file_array index 2 directly, so other_image_id keeps
            // whatever value it had.
            case R.id.l12:
                mode = "floor_plan";
                break;

            case R.id.l8:
                mode = "other_image";
                other_image_id = 9;
                break;

            case R.id.l9:
                mode = "other_image";
                other_image_id = 10;
                break;
        }


        final Dialog d = new Dialog(Add_Photo_Edit.this);

        d.setContentView(R.layout.choose_photo);

        TextView textView43 = d.findViewById(R.id.textView43);
        TextView textView44 = d.findViewById(R.id.textView44);
        TextView textView45 = d.findViewById(R.id.textView45);


        textView43.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                // On API 23 and up the capture starts from onRequestPermissionsResult under code
                // 100; before that it starts right here.
                String[] mPermission = {Manifest.permission.CAMERA};
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(mPermission, 100);
                } else {

                    // An empty MediaStore image row is inserted first and its URI passed as
                    // EXTRA_OUTPUT, so the camera writes the full picture there and
                    // onActivityResult reads it back through imageUri.
                    values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


                    startActivityForResult(intent, CAMERA_PIC_REQUEST);


                }


            }
        });

        textView44.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Gallery pick of an image; the result comes back under GALLERY_PIC_REQUEST.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, GALLERY_PIC_REQUEST);
            }
        });

        textView45.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

            }
        });

        d.show();

    }


    private void CheckPermissionAndStartIntent() {
        // Asks whenever fine location is not granted or coarse location is denied; only fine
        // location is requested, under code 900.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 900);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the code used when asking: 200 starts video recording, 900 is the start-up
        // location request and 100 starts photo capture. The camera cases check the current
        // permission again instead of reading grantResults, so a denial simply does nothing.
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        switch (permsRequestCode) {
            case 200:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
                    recordVideo();
                }
                break;

            case 900:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With location granted, asking for the map again lets onMapReady pass its
                    // permission check and turn on the my-location layer; if coarse location is
                    // still denied, fine location is asked for again under code 1.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED) {
                        mapView.getMapAsync(this);

                    } else {
                        ActivityCompat.requestPermissions(Add_Photo_Edit.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                }
                break;
            case 100:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {

                    // Same capture setup as the pre-API-23 branch in onClick.
                    values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


                    startActivityForResult(intent, CAMERA_PIC_REQUEST);


                }

                break;
        }


    }


    /**
     * Takes the picked image and stores it in dataHelper as a JPEG at quality 50, Base64-encoded.
     * It then shows the image in the slot recorded in select and starts the single-slot upload.
     * uploadSlot and the matching bitmap field must be set before request(), because getByteData
     * picks the part from them: uploadSlot = 1 is the main image, 2 to 10 are other_image1 to
     * other_image9, and 12 is the floor plan.
     */
    public void ConvertToSend(Bitmap license_photo) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Example: a JPEG of 30,000 bytes becomes a Base64 string of 40,000 characters, since
        // Base64 turns every 3 bytes into 4 characters and NO_WRAP adds no line breaks.
        license_photo.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        buf = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(buf, Base64.NO_WRAP);
        dataHelper.license_photo = license_photo;
        dataHelper.user_license_photo_base64 = encodedImage;

        // Each case shows the box's progress bar, displays the bitmap, stores it in the slot's
        // bitmap field, starts the upload and then turns the label into remove. The progress bar
        // is hidden again by getByteData when the request body is built, not when the server
        // answers.
        switch (select) {
            case R.id.l1:
                prg1.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add1);
                uploadSlot = 1;
                bitmap1 = license_photo;
                request();

                txt1.setText(R.string.remove);
                txt1.setClickable(true);
                l1.setClickable(false);

                break;
            case R.id.l10:
                prg10.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add10);
                uploadSlot = 10;
                bitmap10 = license_photo;
                request();

                txt10.setText(R.string.remove);
                txt10.setClickable(true);
                l10.setClickable(false);

                break;
            case R.id.l12:
                prgfloor.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(imgfloor);
                uploadSlot = 12;
                bitmap12 = license_photo;
                request();

                imgfloor.setVisibility(View.VISIBLE);
                addfloor.setVisibility(View.GONE);
                txtfloor.setText(R.string.remove);
                txtfloor.setClickable(true);
                lfloor.setClickable(false);

                break;
            case R.id.l2:
                prg2.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add2);
                uploadSlot = 2;
                bitmap2 = license_photo;
                request();

                txt2.setText(R.string.remove);
                txt2.setClickable(true);
                l2.setClickable(false);

                break;
            case R.id.l3:
                prg3.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add3);
                uploadSlot = 3;
                bitmap3 = license_photo;
                request();

                txt3.setText(R.string.remove);
                txt3.setClickable(true);
                l3.setClickable(false);

                break;
            case R.id.l4:
                prg4.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add4);
                uploadSlot = 4;
                bitmap4 = license_photo;
                request();

                txt4.setText(R.string.remove);
                txt4.setClickable(true);
                l4.setClickable(false);

                break;
            case R.id.l5:
                prg5.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add5);
                uploadSlot = 5;
                bitmap5 = license_photo;
                request();

                txt5.setText(R.string.remove);
                txt5.setClickable(true);
                l5.setClickable(false);

                break;
            case R.id.l6:
                prg6.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add6);
                uploadSlot = 6;
                bitmap6 = license_photo;
                request();

                txt6.setText(R.string.remove);
                txt6.setClickable(true);
                l6.setClickable(false);

                break;
            case R.id.l7:
                prg7.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add7);
                uploadSlot = 7;
                bitmap7 = license_photo;
                request();

                txt7.setText(R.string.remove);
                txt7.setClickable(true);
                l7.setClickable(false);

                break;
            case R.id.l8:
                prg8.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add8);
                uploadSlot = 8;
                bitmap8 = license_photo;
                request();
                txt8.setText(R.string.remove);
                txt8.setClickable(true);
                l8.setClickable(false);

                break;
            case R.id.l9:
                prg9.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(add9);
                uploadSlot = 9;
                bitmap9 = license_photo;
                request();
                txt9.setText(R.string.remove);
                txt9.setClickable(true);
                l9.setClickable(false);

                break;
            case R.id.l11:
                prgvid.setVisibility(View.VISIBLE);
                Glide.with(this).load(license_photo).into(addv);
                uploadSlot = 11;
                bitmap11 = license_photo;
                request();
                txtv.setText(R.string.remove);
                txtv.setClickable(true);
                lv.setClickable(false);


                break;
        }


    }

    /**
     * Marks an upload in progress, rebuilds json with the advertisement id and the current name of
     * every file_array slot, keeps it as outputCode and queues the single-slot upload. Because
     * json is shared, this replaces whatever the upload button put there.
     */
    private void request() {
        onprogress = true;
        json = new JSONObject();
        JSONArray j = new JSONArray();
        try {
            json.put("api_token", dataHelper.user_token);
            json.put("device_token", dataHelper.user_device_token);
            json.put("advertising_id", dataHelper.my_ads_array.get(dataHelper.edit_position).id);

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
        outputCode = String.valueOf(json);
        call_api_editPhotos();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four request codes, each only on RESULT_OK: camera photo, gallery photo, gallery
        // video and camera video. Cancelled results change nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {

            try {

                // imageUri comes from the MediaStore row made before the capture; when it is null,
                // the file photo.jpg at the external storage root is used instead.
                if (imageUri != null) {


                    try {
                        // compressImage writes a resized JPEG and returns its plain path; a path
                        // with no scheme has no content provider, so the resolver gives no cursor
                        // and getRealPathFromURI hands the path back, making imageFile the
                        // compressed copy. The inner catch repeats the same steps once before
                        // showing a toast.
                        String path = compressImage(String.valueOf(imageUri));
                        imageFile = new File(getRealPathFromURI(path));
                    } catch (Exception z) {
                        try {
                            String path = compressImage(String.valueOf(imageUri));
                            imageFile = new File(getRealPathFromURI(path));
                        } catch (Exception zz) {

                            Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.connectionError), Toast.LENGTH_SHORT).show();

                        }
                    }


                } else {

                    try {

                        Uri chosenImageUri = Uri
                                .fromFile(new File(Environment
                                        .getExternalStorageDirectory()
                                        .getPath(), "photo.jpg"));
                        String path = compressImage(String.valueOf(chosenImageUri));
                        imageFile = new File(getRealPathFromURI(path));
                    } catch (Exception z) {
                        try {

                            Uri chosenImageUri = Uri
                                    .fromFile(new File(Environment
                                            .getExternalStorageDirectory()
                                            .getPath(), "photo.jpg"));
                            // This last attempt uses the uncompressed photo.jpg directly.
                            imageFile = new File(getRealPathFromURI(String.valueOf(chosenImageUri)));
                        } catch (Exception zz) {
                            Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.connectionError), Toast.LENGTH_SHORT).show();

                        }
                    }
                }


                dataHelper.images_model file = new dataHelper.images_model();

                // The slot named by mode gets the new file and a sentinel name, main_image,
                // floor_image or other_image, which onResume skips so its server-path loader
                // leaves this local pick on screen.
                if (mode.equals("main_image")) {
                    dataHelper.file_array.get(0).file = imageFile;
                    dataHelper.file_array.get(0).name = "main_image";
                } else if (mode.equals("floor_plan")) {
                    dataHelper.file_array.get(2).file = imageFile;
                    dataHelper.file_array.get(2).name = "floor_image";
                } else if (mode.equals("other_image")) {
                    dataHelper.file_array.get(other_image_id).file = imageFile;
                    dataHelper.file_array.get(other_image_id).name = "other_image";
                }


            } catch (Exception x) {
                x.printStackTrace();
                return;
            }


            try {
                // The bitmap passed on for display and upload is read from imageUri, the full
                // capture, not from the compressed file.
                thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                ConvertToSend(thumbnail);
            } catch (Exception e) {
            }


        } else if (requestCode == GALLERY_PIC_REQUEST && resultCode == Activity.RESULT_OK) {

            Uri chosenImageUri;

            // data carries the picked content URI; if compressing it fails, the uncompressed file
            // behind the URI is tried.
            if (data != null) {

                chosenImageUri = data.getData();

                try {

                    String path = compressImage(String.valueOf(chosenImageUri));
                    imageFile = new File(getRealPathFromURI(path));
                } catch (Exception z) {
                    try {

                        imageFile = new File(getRealPathFromURI(String.valueOf(chosenImageUri)));
                    } catch (Exception zz) {
                        Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.connectionError), Toast.LENGTH_SHORT).show();

                    }
                }


            } else {

                // With no data, the same photo.jpg fallback as in the camera branch is used.
                chosenImageUri = Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory()
                                .getPath(), "photo.jpg"));
                try {

                    String path = compressImage(String.valueOf(chosenImageUri));
                    imageFile = new File(getRealPathFromURI(path));
                } catch (Exception z) {
                    try {

                        String path = compressImage(String.valueOf(chosenImageUri));
                        imageFile = new File(getRealPathFromURI(path));
                    } catch (Exception zz) {
                        Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.connectionError), Toast.LENGTH_SHORT).show();

                    }
                }

            }

            // Same slot update as in the camera branch.
            if (mode.equals("main_image")) {
                dataHelper.file_array.get(0).file = imageFile;
                dataHelper.file_array.get(0).name = "main_image";
            } else if (mode.equals("floor_plan")) {
                dataHelper.file_array.get(2).file = imageFile;
                dataHelper.file_array.get(2).name = "floor_image";
            } else if (mode.equals("other_image")) {
                dataHelper.file_array.get(other_image_id).file = imageFile;
                dataHelper.file_array.get(other_image_id).name = "other_image";
            }

            try {
                // The displayed and uploaded bitmap is decoded from the picked URI itself; a
                // missing file or read error is only logged.
                Bitmap license_photo = MediaStore.Images.Media.getBitmap(getContentResolver(), chosenImageUri);
                ConvertToSend(license_photo);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == GALLERY_VID_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // The video path is resolved through the media store. The size test uses integer
                // division: 59,999,999 bytes gives 59999 and passes, 60,000,000 bytes gives 60000
                // and shows the size alert.
                Uri selectedMediaUri = data.getData();
                mediaFile = new File(getRealPathFromURI(String.valueOf(selectedMediaUri)));
                Uri uri = Uri.fromFile(mediaFile);
                if (mediaFile.length() / 1000 < 60000) { // about 60 MB max
                    dataHelper.file_array.get(1).file = mediaFile;
                    dataHelper.file_array.get(1).name = "video";
                    // Videos use upload slot 11, and videoUri must be set before request() because
                    // getByteData reads it when the body is built.
                    uploadSlot = 11;
                    videoUri = uri;

                    prgvid.setVisibility(View.VISIBLE);
                    request();

                    addv.setVisibility(View.GONE);
                    txtv.setText(R.string.remove);
                    videoView.setVisibility(View.VISIBLE);
                    vl.setVisibility(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(uri);


                } else {

                    alert.show2(this, R.string.video_size_error);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        else if (requestCode == CAMERA_VID_REQUEST && resultCode == Activity.RESULT_OK) {
            // A camera app that wrote the clip to the EXTRA_OUTPUT file may return no data; the
            // clip is then read from mediaFile, the file recordVideo asked for.
            try {

                Uri selectedMediaUri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(mediaFile);

                // The size is measured on the returned clip, while playback and upload use
                // mediaFile; the limit here is below 30,000 kB, so 29,999,999 bytes passes and
                // 30,000,000 bytes does not.
                imageFile = new File(getRealPathFromURI(String.valueOf(selectedMediaUri)));
                Uri uri = Uri.fromFile(mediaFile);
                if (imageFile.length() / 1000 < 30000) {
                    dataHelper.file_array.get(1).file = mediaFile;
                    dataHelper.file_array.get(1).name = "video";
                    uploadSlot = 11;
                    videoUri = uri;

                    prgvid.setVisibility(View.VISIBLE);
                    request();

                    addv.setVisibility(View.GONE);
                    txtv.setText(R.string.remove);
                    videoView.setVisibility(View.VISIBLE);
                    vl.setVisibility(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(uri);


                } else {

                    alert.show2(this, R.string.video_size_error);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the DATA column of the first row for a content URI, or null when the resolver gives
     * no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Opens the location dialog only when the GPS provider is on; otherwise it shows a dialog
     * whose one button opens the system location settings and whose other button just closes it.
     * Each provider check is wrapped, so a failure counts as disabled.
     */
    private void gps() {

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        mylocate = new LatLng(29.296458, 48.0513863);


        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {

            gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {

            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!gps_enabled) {


            final Dialog alertDialog = new Dialog(Add_Photo_Edit.this);
            alertDialog.setContentView(R.layout.dialog_active_location_for_map);
            TextView txtnotActive = alertDialog.findViewById(R.id.textView1alert3);
            Button button11 = alertDialog.findViewById(R.id.button2alert);
            Button button112 = alertDialog.findViewById(R.id.button1alert);
            txtnotActive.setText(R.string.locationoff);
            button11.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent intentgps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intentgps);
                    alertDialog.dismiss();

                }
            });
            button112.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.show();


        } else {


            Dialog_Map();


        }


    }


    /**
     * Full-screen dialog with its own MapView where the user picks the advertisement's location by
     * tapping the map, by using the device fix, or by keeping the stored point. Every choice goes
     * straight into dataHelper.newAd_latitude and newAd_longitude; confirm requires set, and both
     * buttons ask for the screen's map again so onMapReady redraws it.
     */
    private void Dialog_Map() {

        final Dialog alertDialog = new Dialog(Add_Photo_Edit.this);
        alertDialog.setContentView(R.layout.dialog_set_location);
        Button button111 = alertDialog.findViewById(R.id.button1alert);
        Button button112 = alertDialog.findViewById(R.id.button2alert);
        Button button17 = alertDialog.findViewById(R.id.button17);

        MapView Gmap = alertDialog.findViewById(R.id.map2);
        if (Gmap != null) {
            // The dialog's MapView gets the lifecycle calls a MapView needs, with the dialog's
            // saved state as its bundle. Registering the activity as a callback makes onMapReady
            // also run for this map and point mGoogleMap at it, which the callback below then
            // moves and marks.
            Gmap.onCreate(alertDialog.onSaveInstanceState());

            Gmap.onResume();
            Gmap.getMapAsync(this);
        }


        Gmap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // from_dialog makes the activity's onMapReady skip the stored location while the
                // dialog is open.
                from_dialog=true;
                googleMap1 = googleMap;
                googleMap.clear();

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


                // Without either location permission both are requested under code 777, and the
                // dialog map stays without the my-location layer, listeners or marker.
                if (ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Add_Photo_Edit.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 777);
                    return;
                }
                googleMap1.setMyLocationEnabled(true);
                googleMap1.getUiSettings().setMyLocationButtonEnabled(true);

                LocationManager locationManager2 = (LocationManager) getSystemService(LOCATION_SERVICE);

                listener = new MyLocation();

                if (ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }


                // A stored location centres the map at zoom 13 with a marker, and first = false
                // stops MyLocation from moving the camera later. With none, updates are requested
                // at most every 1000 ms or 3 m from both providers, and the first fix centres the
                // map.
                if (!dataHelper.newAd_latitude.equals("") && !dataHelper.newAd_longitude.equals("")) {
                    lat = Double.parseDouble(dataHelper.newAd_latitude);
                    lng = Double.parseDouble(dataHelper.newAd_longitude);

                    CameraPosition cameraPosition = CameraPosition.builder()
                            .target(new LatLng(lat, lng))
                            .zoom(13)
                            .tilt(0)
                            .bearing(0).build();
                    mGoogleMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));

                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(lat, lng));
                    mGoogleMap.addMarker(options);


                    first = false;
                } else {
                    // no stored location yet: wait for a fix from the device
                    locationManager2.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 3, listener);
                    locationManager2.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 3, listener);
                }


                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {

                        // A tap replaces all markers with one titled marker at the point and
                        // stores its coordinates as strings; set then lets the confirm button
                        // close the dialog.
                        googleMap.clear();

                        googleMap.addMarker(new MarkerOptions()
                                .position(point).title(getResources().getString(R.string.thislocation)))
                                .showInfoWindow();
                        dataHelper.newAd_latitude = String.valueOf(point.latitude);
                        dataHelper.newAd_longitude = String.valueOf(point.longitude);

                        set = true;


                    }
                });

                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {

                    }
                });


                mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {

                        // After moving the camera to lat2 and long2 at zoom 16, clearing the map
                        // and storing those coordinates, returning false lets the map's default
                        // action of moving to the device location run as well.
                        CameraPosition cameraPosition = CameraPosition.builder()
                                .target(new LatLng(lat2, long2))
                                .zoom(16)
                                .bearing(0)
                                .tilt(0).build();

                        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        mGoogleMap.clear();

                        dataHelper.newAd_latitude = String.valueOf(lat2);
                        dataHelper.newAd_longitude = String.valueOf(long2);

                        return false;
                    }


                });

                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        // Tapping a marker stores lat2 and long2, the last device fix; returning
                        // false lets the default marker behaviour run.
                        dataHelper.newAd_latitude = String.valueOf(lat2);
                        dataHelper.newAd_longitude = String.valueOf(long2);

                        return false;
                    }
                });


            }
        });


        button17.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Uses the dialog map's own my-location fix when it has one; set becomes true even
                // without a fix, which leaves the coordinates stored before in place.
                if (googleMap1 != null && googleMap1.getMyLocation() != null) {
                    set_location(googleMap1, googleMap1.getMyLocation().getLatitude(), googleMap1.getMyLocation().getLongitude(), "");
                }

                set = true;

            }
        });


        button111.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Closes only after a location was chosen; from_dialog is reset first so the
                // screen's onMapReady draws the new point.
                if (set) {
                    from_dialog=false;
                    alertDialog.dismiss();
                    if (mapView != null) {
                        mapView.onResume();
                        mapView.getMapAsync(Add_Photo_Edit.this);
                    }
                } else {
                    Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.nolocation), Toast.LENGTH_SHORT).show();
                }
            }
        });
        button112.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Closes without checking set; coordinates already stored by taps or buttons
                // remain and are drawn on the screen's map.
                from_dialog=false;
                alertDialog.dismiss();
                if (mapView != null) {
                    mapView.onResume();
                    mapView.getMapAsync(Add_Photo_Edit.this);
                }
            }
        });
        // The location updates that onMapReady asks for serve this dialog only.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
                }
            }
        });
        // The screen behind the dialog is not dimmed, and the window fills the whole screen.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        alertDialog.show();


    }

    /**
     * Moves the given map to the point at zoom 15 with a single marker and stores the point as the
     * advertisement's location; it does nothing when the screen's mapView is null.
     */
    public void set_location(GoogleMap Gmap, double lat, double lng, String title) {
        if (mapView != null) {
            Gmap.clear();
            Gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
            Gmap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title));

            dataHelper.newAd_latitude = String.valueOf(lat);
            dataHelper.newAd_longitude = String.valueOf(lng);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs for the screen's map and for the dialog's map. It makes googleMap the current
        // mGoogleMap, turns on the my-location layer when a location permission is granted, and
        // draws the stored location unless the dialog is in use.
        googleMap.clear();
        MapsInitializer.initialize(this);

        mGoogleMap = googleMap;


        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        // Without any location permission it asks for fine location under code 777 and returns
        // before the marker and listeners are set, so the location button keeps the listener from
        // onCreate.
        if (ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Add_Photo_Edit.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Add_Photo_Edit.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 777);
            return;
        }
        // Turn on the My Location layer and the related control on the map.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // While no location is stored, the first location change centres the map on the device at
        // zoom 15 and clears init_map; later changes leave the camera alone.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location arg0) {
                if (init_map==1) {
                    if(dataHelper.newAd_latitude.equals("") && dataHelper.newAd_longitude.equals("")) {
                        init_map=0;
                        centreMapOnLocation(arg0.getLatitude(), arg0.getLongitude(), "");
                    }
                }
            }
        });

        CameraPosition cameraPosition = null;

        // The string coordinates are parsed each time; both must be non-empty, and zoom 13 shows
        // the area around the single marker.
        if (!from_dialog && !dataHelper.newAd_latitude.equals("") &&!dataHelper.newAd_longitude.equals("")) {
            lat = Double.parseDouble(dataHelper.newAd_latitude);
            lng = Double.parseDouble(dataHelper.newAd_longitude);

            cameraPosition = CameraPosition.builder()
                    .target(new LatLng(lat, lng))
                    .zoom(13)
                    .tilt(0)
                    .bearing(0).build();
            mGoogleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(lat, lng));
            mGoogleMap.addMarker(options);

        }


        final Button btn_register_location = findViewById(R.id.btn_register_location);

        btn_register_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // from_dialog is set before gps() so the activity's onMapReady, which will also
                // run for the dialog's map, skips the stored marker there.
                from_dialog=true;
                gps();


            }
        });


        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // open the tapped point in a maps application
                String strUri = String.format(Locale.ENGLISH, "geo:%f,%f", latLng.latitude, latLng.longitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        Toast.makeText(Add_Photo_Edit.this, getResources().getString(R.string.install_maps_application), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }


    /**
     * Acts on mGoogleMap, which may be the dialog's map if onMapReady last ran for it: it clears
     * every marker, adds one with the given title and zooms to 15.
     */
    public void centreMapOnLocation(double lat, double lng, String title) {
        LatLng location = new LatLng(lat, lng);

        // Clear all markers
        mGoogleMap.clear();

        // Setting the position of the marker
        mGoogleMap.addMarker(new MarkerOptions().position(location).title(title));

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }


    /**
     * Writes one multipart part to the open connection. With files, the part is named paramsKey
     * and carries the name of the file at index idd, a content type guessed from that name and the
     * file's raw bytes, and paramsValue is not written; without files it writes a plain field
     * holding paramsValue. Each part starts with a boundary line, and its headers end at an empty
     * CRLF line.
     */
    public void addParams(String paramsKey, String paramsValue, ArrayList<dataHelper.images_model> files, int idd) throws IOException {
        if (files != null) {

            String fieldName = files.get(idd).file.getName();

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + paramsKey
                    + "\"; filename=\"" + fieldName + "\"")
                    .append("\r\n");


            writer.append(
                    "Content-Type: "
                            + URLConnection
                            .guessContentTypeFromName(fieldName))
                    .append("\r\n");

            writer.append("Content-Transfer-Encoding: binary").append("\r\n");

            writer.append("\r\n");

            // The writer buffers, so it is flushed before raw bytes go to outputStream; without
            // this the headers could reach the stream after the file data.
            writer.flush();

            FileInputStream inputStream = new FileInputStream(files.get(idd).file);
            try {
                // Copies the file in 8 KB chunks; read returns -1 at end of file, and the finally
                // closes the input even when a write fails.
                byte[] buffer = new byte[8192];
                int byteRead;

                while ((byteRead = inputStream.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, byteRead);
                }

                outputStream.flush();
            } finally {
                inputStream.close();
            }
            // The CRLF after the data ends this part before the next boundary line.
            writer.append("\r\n");


        } else {
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + paramsKey
                    + "\"").append("\r\n");
            writer.append("\r\n");
            writer.append(paramsValue).append("\r\n");
            writer.flush();
        }

    }


    /**
     * Resizes the image behind imageUri to fit 612 x 816 with its aspect kept, applies the EXIF
     * rotation and writes it as a JPEG at quality 80 to a new file from getFilename, returning
     * that path. The first decode only reads the dimensions, and when they come back as 0 a size
     * of 1080 x 1920 is assumed.
     */
    public String compressImage(String imageUri) {

        String filePath = getRealPathFromURI(imageUri);
        getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        if (actualHeight == 0) {
            actualHeight = 1920;
        }
        if (actualWidth == 0) {
            actualWidth = 1080;
        }

        float output_actualAspect = Float.parseFloat(String.valueOf(actualWidth)) / Float.parseFloat(String.valueOf(actualHeight));//aspect ratio of the original image
        float output_aspectRatio = Float.parseFloat(String.valueOf(612)) / Float.parseFloat(String.valueOf(816)); //aspect ratio for image after resizing

        //width and height values are set maintaining the aspect ratio of the image

        float output_maxHeight = 816.0f;
        float output_maxWidth = 612.0f;

        // Example: 4000 wide by 3000 high has aspect 1.33, above 0.75, so it becomes 612 wide and
        // (int)(612 / 4000 * 3000) = 459 high. A 1080 x 1920 portrait has aspect 0.5625 and
        // becomes 816 high and (int)(816 / 1920 * 1080) = 459 wide. An image already inside 612 x
        // 816 keeps its size.
        if (actualHeight > output_maxHeight || actualWidth > output_maxWidth) {
            if (output_actualAspect < output_aspectRatio) {
                actualWidth = (int) (output_maxHeight / Float.parseFloat(String.valueOf(actualHeight)) * actualWidth);
                actualHeight = (int) output_maxHeight;
            } else if (output_actualAspect > output_aspectRatio) {
                actualHeight = (int) (output_maxWidth / Float.parseFloat(String.valueOf(actualWidth)) * actualHeight);
                actualWidth = (int) output_maxWidth;
            } else {
                actualHeight = (int) output_maxHeight;
                actualWidth = (int) output_maxWidth;

            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        try {
            // The target bitmap has exactly the computed size; an OutOfMemoryError here is logged
            // and reported to Crashlytics.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);

        }

        // The ratios compare the target size with the sampled bitmap's size, and the matrix scales
        // about the centre, so drawing the bitmap centred makes it fill the target exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Orientation 6, 3 and 8 are the EXIF codes for a picture stored turned by 90, 180 and
            // 270 degrees; the matching rotation is applied when the bitmap is copied, and any
            // other value leaves it as is. A 90 or 270 rotation swaps the output's width and
            // height.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        // The JPEG is written at quality 80 to a new file whose name comes from getFilename.
        FileOutputStream out = null;
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return filename;

    }

    /**
     * Builds a path under MyFolder/Images in external storage, creating the folders on first use;
     * the file name is the current time in milliseconds followed by .jpg.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriSting;

    }

    /**
     * For a content URI, returns the DATA column of the first row; for a plain path or a file URI
     * there is no provider, the query gives no cursor and the URI's path is returned.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Same lookup using the MediaColumns DATA column, closing the cursor after reading.
     */
    private String getRealPathFromURI2(Uri contentUri) {
        String path = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            path = cursor.getString(column_index);
            cursor.close();
        }

        return path;
    }

    /**
     * Example: a 4000 x 3000 original with a 612 x 459 target gives ratios that both round to 7,
     * so the sample size starts at 7; 12,000,000 / 49 is about 244,898 pixels, below the cap of
     * 612 * 459 * 2 = 561,816, so 7 is returned. The loop only raises the size while the sampled
     * pixel count stays above twice the target's.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            //Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            //Choose the smallest ration as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to the requested height and width
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state goes into its own bundle under MAP_VIEW_BUNDLE_KEY, created on the
        // first save.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Sends json to the update endpoint as multipart form data over HttpURLConnection and returns
     * the server's JSON, with the HTTP message and code added, as a string; onPostExecute then
     * decides between publishing and showing an error.
     */
    class call_api_updateAdvertisementAPI extends AsyncTask<Object, String, Object> {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/advertising/update");
                Log.d("DEBUGAPI", "url  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/advertising/update");
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) gives the request a body, which HttpURLConnection sends as
                // POST by default.
                urlconnection.setDoOutput(true);
                urlconnection.setDoInput(true);

                urlconnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlconnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
                // The Authorization header carries the raw user token.
                urlconnection.addRequestProperty("Authorization", dataHelper.user_token);


                outputStream = urlconnection
                        .getOutputStream();
                writer = new PrintWriter(outputStream);

                // in counts the attachment keys met so far. Android's JSONObject keeps keys in
                // insertion order, so with the upload button's json the attachment keys come as
                // main_image, video, floor_plan, other_image1 to other_image10, and the n-th one
                // matches file_array index n.
                Iterator keys = json.keys();

                int len = json.length();

                // percent uses integer division. With the 43 keys btnupload puts, 100 / 43 gives
                // 2, so progress ends at 86, not 100. A put with a null value removes that key,
                // which lowers len. gym, furnished, pool and the thirteen attachment names are
                // always present, so len is never 0.
                int percent = 100 / len;
                int in = 0, progress = 0;
                while (keys.hasNext()) {
                    String currentKey = (String) keys.next();

                    // Each key adds percent and publishes the running total; onProgressUpdate does
                    // nothing with it.
                    progress = progress + percent;

                    publishProgress(progress + "");

                    // attachment fields are sent as files, in the order of file_array
                    if (currentKey.equals("other_image1") || currentKey.equals("other_image2") || currentKey.equals("other_image3") || currentKey.equals("other_image4")
                            || currentKey.equals("other_image5") || currentKey.equals("other_image6")
                            || currentKey.equals("other_image7") || currentKey.equals("other_image8") ||
                            currentKey.equals("other_image9") || currentKey.equals("other_image10")

                            || currentKey.equals("video") || currentKey.equals("main_image")
                            || currentKey.equals("floor_plan")) {
                        // An attachment key whose slot has no local file is left out of the body,
                        // but in still advances so the later keys keep their index.
                        if (dataHelper.file_array.get(in).file != null)
                            addParams(currentKey, json.getString(currentKey), dataHelper.file_array, in);

                        in++;
                    } else {

                        // Every other key becomes a plain text field holding its string value.
                        addParams(currentKey, json.getString(currentKey), null, 0);
                    }
                    System.out.println(currentKey);

                }

                // The closing boundary ends the body; closing the PrintWriter also closes the
                // connection's output stream.
                writer.append("--" + boundary + "--").append("\r\n");

                writer.close();


                // getResponseCode sends the request and waits for the answer; codes below 400 are
                // read from the input stream and others from the error stream, and the body must
                // parse as a JSON object or the catch below returns the exception text.
                urlconnection.getResponseCode();
                urlconnection.getResponseMessage();

                String s1;
                if (urlconnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    s1 = getRespons(urlconnection.getInputStream());
                } else {
                    s1 = getRespons(urlconnection.getErrorStream());
                }
                JSONObject jsonObject = new JSONObject(s1);
                jsonObject.put("resMsg", urlconnection.getResponseMessage());
                jsonObject.put("response", urlconnection.getResponseCode());
                Log.d("DEBUGAPI", "updateAdvertisementAPI API Response  >>> " + jsonObject.toString());
                return jsonObject.toString();

            } catch (Exception e) {
                // The exception text reaches onPostExecute as a non-JSON string. Parsing it there
                // fails, theStatus stays 0, publish is not called and the connection error shows.
                return e.toString();
            }

        }


        /**
         * Reads the stream to its end one byte at a time and returns the bytes as a string in the
         * platform's default charset.
         */
        String getRespons(InputStream inputStream) throws IOException {

            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    inputStream);

            int s;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            while ((s = bufferedInputStream.read()) != -1) {
                buf.write(s);
            }
            return buf.toString();

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Object status) {
            super.onPostExecute(status);
            Log.i("testxt", status.toString());
            JSONObject jsonObject = null;

            int theStatus = 0;
            try {
                if (!status.toString().trim().equals("null")) {
                    jsonObject = new JSONObject(status.toString().trim());
                    if (jsonObject.getInt("status") == 1) {
                        theStatus = jsonObject.getInt("status");
                        dataHelper.newAd_advertise_id = jsonObject.getJSONObject("data").getJSONObject("advertising").getString("id");
                    } else if (jsonObject.getInt("status") == -1) {
                        pDialog.dismiss();
                        alert.show(Add_Photo_Edit.this, jsonObject.getString("message"));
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
            if (theStatus == 1) {

                try {
                    call_api_publish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }
    }

    /**
     * Posts the JSON body with id and status accepted to change_status, with a Bearer token and an
     * X-Localization header. On status 1 it shows the success alert, clears my_ads_array, opens
     * Home and finishes this screen; other answers and errors only dismiss pDialog.
     */
    private void call_api_publish() throws JSONException {
        final String url = dataHelper.base_url + dataHelper.api_version + "/user/advertising/change_status";

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", dataHelper.newAd_advertise_id);
        jsonBody.put("status", "accepted");
        final String requestBody = jsonBody.toString();


        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "change_status publish ad API >>> " + response);
                pDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        alert.show(Add_Photo_Edit.this, getResources().getString(R.string.editad_success));
                        dataHelper.my_ads_array.clear();
                        Intent intent = new Intent(Add_Photo_Edit.this, Home.class);

                        startActivity(intent, null);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pDialog.dismiss();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject errObj = null;
                    try {
                        errObj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        Log.d("DEBUGAPI", "status code:" + error.networkResponse.statusCode);
                        Object message = errObj.get("data");
                        if (message != null && message instanceof String) {
                            final String v = (String) message;
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + dataHelper.user_token);
                // The language header is chosen from the display name of the current locale: ar
                // when it contains either listed name, en otherwise.
                String device = getResources().getConfiguration().locale.getDisplayName();
                if (device.contains("Arabic") || device.contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Volley's response cache is off for this request, which goes through the queue that
        // MySingleton returns.
        strRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(strRequest);

    }

    /**
     * Uploads the single attachment picked by uploadSlot to /user/advertising/attachFileToAdvertising for
     * the advertisement in newAd_advertise_id. The response is only logged; the slot's UI was
     * already updated by ConvertToSend.
     */
    private void call_api_editPhotos() {
        // Volley builds the body on its own thread, after a later pick may have moved uploadSlot
        // on, so the slot is taken here.
        final int slot = uploadSlot;

        String url = dataHelper.base_url + dataHelper.api_version + "/user/advertising/attachFileToAdvertising";

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String result = new String(response.data);

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            Object message = jsonObject.get("data");
                            if (message != null && message instanceof String) {
                                final String v = (String) message;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                        Log.d("DEBUGAPI", "response >>>" + result);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // With no network response, a timeout and a failed connection are told apart by
                // the error's class; with a response, the status code picks a message, and 400
                // also shows a short toast. Every outcome is only logged, and the box keeps the
                // picture already shown.
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                JSONObject errObj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            Toast.makeText(Add_Photo_Edit.this, "", Toast.LENGTH_SHORT).show();
                            errorMessage = " Check your inputs";

                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = " Something is getting wrong";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();


            }
        }) {
            // These text fields are sent beside the one file part of each single-slot upload.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("api_token", dataHelper.user_token);
                params.put("device_token", dataHelper.user_device_token);
                params.put("advertising_id", dataHelper.newAd_advertise_id);

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // At most one part is sent per request, chosen by slot: 1 main, 2 to 10 other_image1
                // to other_image9, 11 video, 12 floor plan. The matching progress bar is hidden on
                // the main thread as the part is built.
                Map<String, DataPart> params = new HashMap<>();


                // Slot 1 always adds a main_image part, with null data when bitmap1 is null; the
                // other image slots add a part only when their bitmap is set.
                if (slot == 1) {  // main
                    hideOnMainThread(prg1);
                    if (bitmap1 != null)
                        params.put("main_image", new DataPart("main_image.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap1), "image/png"));
                    else
                        params.put("main_image", new DataPart("main_image.jpg", null, "image/png"));

                }

                if (slot == 2) {  // other 1
                    hideOnMainThread(prg2);
                    if (bitmap2 != null)
                        params.put("other_image1", new DataPart("other_image1.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap2), "image/png"));
                }

                if (slot == 3) {  // other 2
                    hideOnMainThread(prg3);
                    if (bitmap3 != null)
                        params.put("other_image2", new DataPart("other_image2.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap3), "image/png"));
                }


                if (slot == 4) {  // other 3
                    hideOnMainThread(prg4);
                    if (bitmap4 != null)
                        params.put("other_image3", new DataPart("other_image3.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap4), "image/png"));
                }
                if (slot == 5) {  // other 4
                    hideOnMainThread(prg5);
                    if (bitmap5 != null)
                        params.put("other_image4", new DataPart("other_image4.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap5), "image/png"));
                }

                if (slot == 6) {  // other 5
                    hideOnMainThread(prg6);
                    if (bitmap6 != null)
                        params.put("other_image5", new DataPart("other_image5.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap6), "image/png"));
                }
                if (slot == 7) {  // other 6
                    hideOnMainThread(prg7);
                    if (bitmap7 != null)
                        params.put("other_image6", new DataPart("other_image6.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap7), "image/png"));
                }
                if (slot == 8) {  // other 7
                    hideOnMainThread(prg8);
                    if (bitmap8 != null)
                        params.put("other_image7", new DataPart("other_image7.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap8), "image/png"));

                }

                if (slot == 9) {  // other 8
                    hideOnMainThread(prg9);
                    if (bitmap9 != null)
                        params.put("other_image8", new DataPart("other_image8.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap9), "image/png"));
                }

                if (slot == 10) {  // other 9
                    hideOnMainThread(prg10);
                    if (bitmap10 != null)
                        params.put("other_image9", new DataPart("other_image9.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap10), "image/png"));
                }


                // The video part is added only when videoUri is set as well as slot being 11.
                if (videoUri != null && slot == 11) {  // video
                    hideOnMainThread(prgvid);
                    // The video bytes are read from videoUri by appHelper at the moment the body
                    // is built.
                    params.put("video", new VolleyMultipartRequest.DataPart("video.mp4", appHelper.getFileDataFromUri(Add_Photo_Edit.this, videoUri)));

                }


                if (slot == 12) {  // floor plan
                    hideOnMainThread(prgfloor);
                    if (bitmap12 != null)
                        params.put("floor_plan", new DataPart("floor_plan.jpg", appHelper.getFileDataFromBitmap(Add_Photo_Edit.this, bitmap12), "image/png"));

                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + dataHelper.user_token);
                String device = getResources().getConfiguration().locale.getDisplayName();
                if (device.contains("Arabic") || device.contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }
                return params;
            }
        };

        // 20-second timeout and no retries, so an upload that times out is not sent again.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(multipartRequest);
    }


    /**
     * getByteData runs on Volley's thread, which may not touch views.
     */
    private void hideOnMainThread(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tells the server to drop one attachment, named by type with the same keys as the uploads,
     * from the advertisement in newAd_advertise_id, sending user_id as well. The caller has
     * already cleared the box and its file_array entry, and the response and any error are only
     * parsed, so local state stays cleared whatever the server answers.
     */
    private void call_api_removeAdvertisementAttachment(String type) throws JSONException {
        String url = dataHelper.base_url + dataHelper.api_version + "/user/removeAdvertisementAttachment";
        Log.d("DEBUGAPI", "removeAdvertisementAttachment >> " + url);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", dataHelper.newAd_advertise_id);
        jsonBody.put("type", type);
        jsonBody.put("user_id", dataHelper.user_id);
        Log.d("DEBUGAPI", "jsonBody >>" + jsonBody);

        final String requestBody = jsonBody.toString();
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "removeAdvertisementAttachment API >>" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Object realData = null;
                    realData = jsonObject.get("data");
                    if (realData instanceof String) {
                        String message = (String) jsonObject.get("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject errObj = null;
                    try {
                        errObj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + dataHelper.user_token);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same 20-second timeout with no retries as the single-slot upload.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(strRequest);


    }





    /**
     * Receives device fixes for the location dialog: every fix updates lat2 and long2, which the
     * my-location button and marker handlers store, and only the first fix, while first is true,
     * centres mGoogleMap at zoom 15.
     */
    public class MyLocation implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            lat2 = location.getLatitude();
            long2 = location.getLongitude();



            if (first) {
                first = false;

                centreMapOnLocation(location.getLatitude(), location.getLongitude(), "");
            }

        }

        /**
         * Provider and status changes are ignored; only new fixes matter here.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
