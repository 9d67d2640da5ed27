/*
 * Runs the launch screen. It applies the saved language, registers for push notifications, copies
 * the stored user session into the static fields of dataHelper, and loads lookup data from the
 * server before it opens the next screen. Each request is an AsyncTask subclass: doInBackground
 * stores the raw body in an activity field, and onPostExecute parses that body on the main thread
 * into dataHelper lists. On first run the English and Arabic buttons are shown, and picking one
 * stores the choice and starts settingAPI, whose success calls goToNextScreenFlow to choose
 * between SelectCountry and Book_List. Later launches hide the buttons and start settingAPI at
 * once. A missing or unparsable search-options or settings response opens connection_error.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import me.pushy.sdk.Pushy;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.AreasJSONSerializer;
import net.brivaria.ajrnii.SubClass.CitiesJSONSerializer;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds the response bodies and preference handles that its inner AsyncTask classes
 * read and write. Every onPostExecute runs on the main thread, so those callbacks touch views,
 * preferences and dataHelper fields directly, with no extra synchronization.
 */
public class Splash extends AppCompatActivity
{
    /**
     * The editor and the reader both point at the private "Ajrnii" preferences file opened in
     * onCreate. That file holds the user session, the language choice and cached server JSON. It
     * is separate from the default preferences, which keep the "LANG" key.
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    ProgressBar pb_spinner;
    private Button btn_ar, btn_en;
    private ImageView logo;

    /**
     * Default shared preferences, used here only for the "LANG" key that setLocale and onCreate
     * read and that the language buttons write.
     */
    private SharedPreferences preferences;

    /**
     * Built as a non-cancelable dialog in define_view and dismissed in goToNextScreenFlow on the
     * signed-out branch.
     */
    private ProgressDialog pDialog;
    /**
     * Filled once in onCreate from the default display. Its pixel size is copied into
     * dataHelper.width and dataHelper.height before size() runs.
     */
    private DisplayMetrics disp;

    /**
     * Body of the balance request. It is assigned only after the whole stream has been read, so a
     * failed request leaves the field as it was, which is null until the first successful read.
     */
    private String Response;

    /**
     * Raw body of the search-options request, written by doInBackground and parsed by
     * onPostExecute. A failed read leaves the previous value in place.
     */
    private String response_property;

    /**
     * Raw body of the settings request. It keeps its last successful value across retries from the
     * error dialog and across language-button clicks.
     */
    private String response_setting;

    /**
     * Raw body of the cities request, parsed into dataHelper.city_Array and dataHelper.area_Array.
     */
    private String response_cities;

    /**
     * Writes the city list to the local "cities.json" file. It is created in onCreate, before any
     * task that uses it is started.
     */
    private CitiesJSONSerializer citiesSerializer;

    private AreasJSONSerializer areasSerializer;

    /**
     * Switches app resources to the given language code. The font is changed first. Then the
     * default locale and the resource configuration are updated, and finally the layout direction
     * is set from the same locale, so "ar" lays out right to left on API 17 and above.
     * dataHelper.language is reloaded from the stored "LANG" key (default "en"), while the locale
     * itself always comes from the argument.
     */
    public void setLocale(String lang)
    {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration carries only the new locale into the first update.
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        // The second update reuses the resources' current configuration, which already holds the
        // new locale, and adds the layout direction to it.
        Configuration configuration = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * Looks up the views and starts the logo fade-in. It must run after setContentView, because
     * findViewById only finds views in the inflated layout, and before size(), which uses logo.
     */
    private void define_view() {
        pb_spinner = findViewById(R.id.pb_spinner);

        btn_en = findViewById(R.id.en);
        btn_ar = findViewById(R.id.ar);
        logo = findViewById(R.id.imageView);
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        logo.startAnimation(startAnimation);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

    }

    /**
     * Places the logo one tenth of the screen height below the top. For example, a height of 2400
     * px gives a 240 px top margin. It needs dataHelper.height set and logo found, so onCreate
     * calls it after reading the display metrics and after define_view.
     */
    private void size() {

        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Integer division truncates: a height of 2405 px still gives 240 px.
        int top = (dataHelper.height / 10);
        parms.setMargins(0, top, 0, 0);
        logo.setLayoutParams(parms);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The order of steps matters. The locale is applied before setContentView so the layout
     * inflates in the chosen language and direction. The duplicate-launch check comes before
     * inflation so a finished instance inflates nothing. The views are looked up before size() and
     * before the listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        // transparent status bar, layout drawn behind it
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_STABLE keeps the insets reported to the layout the same when system bars show or
        // hide, while LAYOUT_FULLSCREEN lets content extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // language
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored "LANG" code, default "en", sets the language for this launch until a button
        // click stores a different one.
        dataHelper.language = preferences.getString("LANG", "en");
        setLocale(dataHelper.language);

        // close duplication
        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            //  so just quietly finish and go away, dropping the user back into the activity
            //  at the top of the stack (ie: the last state of this task)
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            // Only a launcher start, meaning the MAIN action with the LAUNCHER category, is
            // dropped. Any other intent that arrives while the task already exists goes on through
            // the full splash flow.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        // Each serializer is bound to a file name and this context. The save tasks below call them
        // from background threads.
        areasSerializer = new AreasJSONSerializer("areas.json", this);
        citiesSerializer = new CitiesJSONSerializer("cities.json", this);

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Start the Pushy push notification service
        Pushy.toggleFCM(true, getApplicationContext());
        // Firebase is initialized before Pushy turns on FCM delivery and starts listening. The
        // registration task enables FCM again before it asks for a token.
        Pushy.listen(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        disp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(disp);
        dataHelper.width = disp.widthPixels;
        // Raw pixel size of the default display, stored in dataHelper for size() to read.
        dataHelper.height = disp.heightPixels;

        define_view();

        size();

        // save shared preference
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        try {
            // The installed versionName goes to dataHelper.version, and settingAPI later puts the
            // server's app_version into dataHelper.new_version. If the package is not found, the
            // exception is only logged and version keeps its earlier value.
            dataHelper.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.d("DEBUGAPI", "dataHelper.version  >>> " + dataHelper.version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The setOnClickListener calls below make each button clickable again, because View does
        // this when a listener is attached to a non-clickable view. This state therefore lasts
        // only until the listeners are set at the end of onCreate.
        btn_en.setClickable(false);
        btn_ar.setClickable(false);

        // Selection state is reset on each launch. A value of -1 or an empty name means no city or
        // area is chosen, and goToNextScreenFlow tests selected_city_id == -1.
        dataHelper.selected_city_id = -1;
        dataHelper.selected_city_name = "";
        dataHelper.selected_area_id = -1;
        dataHelper.selected_area_name = "";

        // Emptied here and refilled by settingAPI, so the country list never carries over from an
        // earlier activity instance.
        dataHelper.country_Array.clear();

        // shared
        dataHelper.user_id = read.getInt("user_id", 0);
        dataHelper.user_name = read.getString("user_name", "");
        dataHelper.user_phone = read.getString("user_phone", "");
        dataHelper.user_mail = read.getString("user_email", "");
        dataHelper.user_credit = read.getString("user_credit", "");
        dataHelper.user_company_name = read.getString("user_company_name", "");
        dataHelper.user_package_id = read.getString("user_package_id", "");
        dataHelper.user_verified = read.getString("user_verified", "");
        dataHelper.user_verified_office = read.getString("user_verified_office", "");
        dataHelper.user_profile_photo = read.getString("user_image_profile", "");
        dataHelper.user_license_photo = read.getString("user_licence", "");
        dataHelper.user_type = read.getString("user_type", "");
        dataHelper.user_type_usage = read.getString("user_type_usage", "");
        dataHelper.user_is_enable = read.getString("user_is_enable", "");
        dataHelper.user_token = read.getString("user_api_token", "");
        dataHelper.user_device_token = read.getString("user_device_token", "");
        dataHelper.user_package_expire_at = read.getString("user_package_expire_at", "");
        dataHelper.islogin = read.getBoolean("islogin", false);

        // Search filters start empty on every launch, with no amenities selected and both
        // from_search and from_details cleared.
        dataHelper.selected_venue_type = "";
        dataHelper.selected_min_price = "";
        dataHelper.selected_max_price = "";
        dataHelper.selected_number_room = "";

        dataHelper.selected_amenities.clear();
        dataHelper.from_search = false;
        dataHelper.from_details = false;

        // These defaults apply only when nothing was saved. The country id is empty, and the
        // English and Arabic name and currency of one default country are filled in.
        dataHelper.account_selected_country_id = read.getString("account_selected_country_id", "");
        dataHelper.account_selected_country_name_en = read.getString("account_selected_country_name_en", "Kuwait");
        dataHelper.account_selected_country_name_ar = read.getString("account_selected_country_name_ar", "الكويت");
        dataHelper.account_selected_country_currency_en = read.getString("account_selected_country_currency_en", "KWD");
        dataHelper.account_selected_country_currency_ar = read.getString("account_selected_country_currency_ar", "د.ك");

        // What runs depends on the stored token. If it is empty, registration runs, with
        // Pushy.unregister called first when Pushy already reports a registration. If it is the
        // text "null", the inner check matches and the same steps run. For any other token,
        // nothing runs. Registration always goes through a background task because Pushy.register
        // blocks.
        if (!dataHelper.user_device_token.equals("")) {
            // Make sure we have a valid push notification token
            if (dataHelper.user_device_token.equals("") || dataHelper.user_device_token.equals("null")) {
                // Register for push notifications in background
                if (!Pushy.isRegistered(this)) {
                    new RegisterForPushNotificationsAsync().execute();
                } else {
                    if (dataHelper.user_device_token.equals("") || dataHelper.user_device_token.equals("null")) {
                        Pushy.unregister(getApplicationContext());
                        new RegisterForPushNotificationsAsync().execute();
                    }
                }
            }
        } else {
            // Register for push notifications in background
            if (!Pushy.isRegistered(this)) {
                new RegisterForPushNotificationsAsync().execute();
            } else {
                if (dataHelper.user_device_token.equals("") || dataHelper.user_device_token.equals("null")) {
                    Pushy.unregister(getApplicationContext());
                    new RegisterForPushNotificationsAsync().execute();
                }
            }
        }

        // Search options load on every launch. AsyncTask.execute uses a single serial executor by
        // default, so this request waits behind any registration task started above and runs ahead
        // of any settings request started below.
        new call_api_SearchPropertyAPI().execute();

        // When a language has already been chosen, the buttons are hidden. INVISIBLE keeps the
        // space they take in the layout.
        if (read.getBoolean("select_language", false)) {
            btn_ar.setVisibility(View.INVISIBLE);
            btn_en.setVisibility(View.INVISIBLE);

            new settingAPI().execute();
        } else {
            btn_ar.setVisibility(View.VISIBLE);
            btn_en.setVisibility(View.VISIBLE);

            // On first run, English slides in with translate_left and Arabic with translate_right.
            // Settings load only after the user picks one.
            Animation ltr = AnimationUtils.loadAnimation(this, R.anim.translate_left);
            Animation rtl = AnimationUtils.loadAnimation(this, R.anim.translate_right);

            btn_en.startAnimation(ltr);
            btn_ar.startAnimation(rtl);
        }


        // Choosing Arabic stores "ar" both as "language" in the "Ajrnii" file and as "LANG" in the
        // default preferences, then loads settings. The select_language flag is written before the
        // request starts, so that request's onPostExecute finds it true and calls
        // goToNextScreenFlow. The click does not call setLocale, so "LANG" takes effect as the
        // locale on the next onCreate.
        btn_ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE removes both buttons from the layout, and views that are GONE receive no
                // touches, so a second choice cannot start another request.
                btn_ar.setVisibility(View.GONE);
                btn_en.setVisibility(View.GONE);

                dataHelper.language = "ar";

                write.putString("language", "ar");
                write.putBoolean("select_language", true);
                // commit writes to disk synchronously on the main thread. The values are already
                // in memory for read as soon as they are put, before the commit.
                write.commit();

                preferences.edit().putString("LANG", dataHelper.language).apply();

                new settingAPI().execute();

                //GO to next screen
                pb_spinner.setVisibility(View.VISIBLE);
            }
        });

        // Same steps as the Arabic button, storing "en" instead.
        btn_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_en.setVisibility(View.GONE);
                btn_ar.setVisibility(View.GONE);

                dataHelper.language = "en";

                write.putString("language", "en");
                write.putBoolean("select_language", true);
                write.commit();

                preferences.edit().putString("LANG", dataHelper.language).apply();

                new settingAPI().execute();

                //GO to next screen
                pb_spinner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A signed-in user gets a balance refresh and a signed-out user gets the settings request.
     * Only the settings path leads to goToNextScreenFlow, while balanceAPI only updates the stored
     * credit.
     */
    void loadBalanceOrSettings() {
        if (dataHelper.islogin) {
            new balanceAPI().execute();
        } else {
            new settingAPI().execute();
        }
    }

    /**
     * Shows the connection error dialog unless the activity is finishing. Its button always
     * retries the search options and settingAPI, whichever request failed. BadTokenException is
     * swallowed for the case where the window is already gone.
     */
    private void connection_error() {

        if (!isFinishing()) {
            try {
                final Dialog alertDialog = new Dialog(Splash.this);
                alertDialog.setContentView(R.layout.dialog_view);

                LinearLayout main = alertDialog.findViewById(R.id.main);
                TextView txt = alertDialog.findViewById(R.id.txt);
                Button btn = alertDialog.findViewById(R.id.btn);

                txt.setText(R.string.connectionError);

                btn.setText(R.string.gotit);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Both requests are sent again, and each retry that fails opens its own
                        // dialog.
                        new call_api_SearchPropertyAPI().execute();
                        new settingAPI().execute();
                    }
                });

                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // The window background is cleared after show, so only the dialog_view layout is
                // drawn.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * Chooses the next screen once settings have loaded. A signed-in user (non-empty user_name)
     * goes to Book_List when notif_type is "from_new_booking" or "from_booking_response", and to
     * SelectCountry otherwise. A signed-out user with a saved language goes to SelectCountry when
     * no city is selected, and otherwise gets the same notification test. A signed-out user with
     * no saved language sees the buttons again. Each branch that starts an activity also calls
     * finish, so Back does not return to the splash.
     */
    private void goToNextScreenFlow() {
        if (dataHelper.user_name.equals("")) {
            pDialog.dismiss();

            if (read.getBoolean("select_language", false)) {
                btn_ar.setVisibility(View.INVISIBLE);
                btn_en.setVisibility(View.INVISIBLE);

                // Refreshes dataHelper.language from the "Ajrnii" file, with "en" as the default.
                dataHelper.language = read.getString("language", "en");

                if (dataHelper.selected_city_id == -1) {
                    startActivity(new Intent(Splash.this, SelectCountry.class));
                    // This transition runs only for the SelectCountry starts on the signed-out
                    // branch. Book_List and the signed-in SelectCountry start use the default
                    // animation.
                    overridePendingTransition(R.anim.translate_right, R.anim.fadeout);
                    finish();
                } else {
                    if (dataHelper.notif_type.equals("from_new_booking") || dataHelper.notif_type.equals("from_booking_response")) {
                        startActivity(new Intent(Splash.this, Book_List.class));
                        finish();
                    }
                    else {
                        startActivity(new Intent(Splash.this, SelectCountry.class));
                        overridePendingTransition(R.anim.translate_right, R.anim.fadeout);
                        finish();
                    }
                }
            } else {
                // Reached when no language choice is saved. The buttons are shown and made
                // clickable, so a choice can start settingAPI again.
                btn_ar.setVisibility(View.VISIBLE);
                btn_en.setVisibility(View.VISIBLE);
                btn_en.setClickable(true);
                btn_ar.setClickable(true);
            }
        } else {
            if (dataHelper.notif_type.equals("from_new_booking") || dataHelper.notif_type.equals("from_booking_response")) {
                startActivity(new Intent(Splash.this, Book_List.class));
                finish();
            }
            else {
                startActivity(new Intent(Splash.this, SelectCountry.class));
                finish();
            }
        }
    }


    /**
     * Fetches property types and amenities for dataHelper.selected_country_id. doInBackground only
     * stores the body, and all parsing and list updates happen in onPostExecute on the main
     * thread.
     */
    class call_api_SearchPropertyAPI extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... strings) {

            URL url = null;
            try {
                url = new URL(dataHelper.base_url + dataHelper.api_version +"/get-search-property?country_id=" + dataHelper.selected_country_id);
                Log.d("DEBUGAPI" , "SearchPropertyAPI  >>> " +
                        dataHelper.base_url + dataHelper.api_version +"/get-search-property?country_id=" + dataHelper.selected_country_id);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                // For HTTP statuses of 400 and above, getInputStream throws an IOException. The
                // catch below logs it and leaves response_property unchanged.
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder myResponse = new StringBuilder();
                String inputLine;

                // readLine drops line breaks, so a multi-line body is joined into one string. JSON
                // parsing is not affected, because line breaks in JSON are only whitespace.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    myResponse.append(inputLine);
                }
                bufferedReader.close();
                inputStreamReader.close();

                response_property = myResponse.toString();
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

            // A null body means no request has succeeded yet, and it opens the error dialog. A
            // status other than 1 changes nothing and shows no dialog.
            if (response_property != null) {
                Log.d("DEBUGAPI" , "SearchPropertyAPI  >>> " + response_property.trim());

                try {
                    JSONObject jsonObject = new JSONObject(response_property.trim());

                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            // The expected shape is
                            // {"status":1,"data":{"type":[...],"amenities":[...]}}. Both arrays
                            // are read before any list is cleared, so a missing key throws before
                            // the old data is touched.
                            JSONObject Jobject = jsonObject.getJSONObject("data");

                            JSONArray jsonArray = Jobject.getJSONArray("type");

                            JSONArray jsonAmenitiesArray = Jobject.getJSONArray("amenities");

                            // All six lists are cleared before refilling. If a JSONException is
                            // thrown inside the loops, they are left partly filled and the error
                            // dialog opens.
                            dataHelper.amenities_array.clear();
                            dataHelper.property_type_array.clear();
                            dataHelper.residential_property_type_array.clear();
                            dataHelper.commercial_property_type_array.clear();
                            dataHelper.industrial_property_type_array.clear();
                            dataHelper.investment_property_type_array.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.type_model type_model = new dataHelper.type_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                type_model.id = jobject.getString("id");
                                type_model.name_en = jobject.getString("title_en");
                                type_model.name_ar = jobject.getString("title_ar");
                                // name holds the title in the language that is current at parse
                                // time, for example title_ar when language is "ar". name_en and
                                // name_ar always keep both titles.
                                if (dataHelper.language.equals("en")) {
                                    type_model.name = jobject.getString("title_en");
                                } else {
                                    type_model.name = jobject.getString("title_ar");
                                }
                                type_model.cat = jobject.getString("type");

                                dataHelper.property_type_array.add(type_model);

                                // Category matching is exact and case-sensitive. An item with type
                                // "Commercial" goes into both property_type_array and
                                // commercial_property_type_array. A type such as "commercial" or
                                // "Land" is kept only in property_type_array.
                                if (type_model.cat.equals("Residential")) {
                                    dataHelper.residential_property_type_array.add(type_model);
                                } else if (type_model.cat.equals("Commercial")) {
                                    dataHelper.commercial_property_type_array.add(type_model);
                                } else if (type_model.cat.equals("Industrial")) {
                                    dataHelper.industrial_property_type_array.add(type_model);
                                } else if (type_model.cat.equals("Investment")) {
                                    dataHelper.investment_property_type_array.add(type_model);
                                }
                            }

                            for (int i = 0; i < jsonAmenitiesArray.length(); i++) {
                                dataHelper.amenities_model amenities_model = new dataHelper.amenities_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jsonAmenitiesArray.getJSONObject(i)));
                                amenities_model.id = jobject.getString("id");
                                amenities_model.name_en = jobject.getString("title_en");
                                amenities_model.name_ar = jobject.getString("title_ar");

                                if (dataHelper.language.equals("en")) {
                                    amenities_model.name = jobject.getString("title_en");
                                } else {
                                    amenities_model.name = jobject.getString("title_ar");
                                }

                                dataHelper.amenities_array.add(amenities_model);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (!isFinishing()) {
                                try {
                                    connection_error();
                                } catch (WindowManager.BadTokenException ee) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached for a body that is not JSON or has no integer "status".
                    if (!isFinishing()) {
                        try {
                            connection_error();
                        } catch (WindowManager.BadTokenException ee) {
                        }
                    }
                }
            } else {
                if (!isFinishing()) {
                    try {
                        connection_error();
                    } catch (WindowManager.BadTokenException ee) {
                    }
                }
            }
        }
    }

    // Saves the cities list to the local JSON file in the background
    private class saveCitiesToLocalJSON extends AsyncTask<ArrayList<dataHelper.city_model>, Void, Void> {
        @Override
        protected Void doInBackground(ArrayList<dataHelper.city_model>... citiesArray) {

            // Only the first argument is saved. That list is the same object as
            // dataHelper.city_Array, handed over by citiesAPI, not a copy.
            ArrayList<dataHelper.city_model> city_array = citiesArray[0];

            try {
                // Any failure from the serializer is only logged and is not passed back to the
                // caller.
                citiesSerializer.save(city_array);
            } catch (Exception e) {
                Log.e("Error Saving Cities", "", e);
            }
            return null;
        }

    }

    /**
     * Background writer for the area list, mirroring saveCitiesToLocalJSON but using
     * areasSerializer, which is bound to "areas.json".
     */
    private class saveAreasToLocalJSON extends AsyncTask<ArrayList<dataHelper.area_model>, Void, Void> {
        @Override
        protected Void doInBackground(ArrayList<dataHelper.area_model>... areasArray) {

            ArrayList<dataHelper.area_model> area_array = areasArray[0];

            try {
                areasSerializer.save(area_array);
            } catch (Exception e) {
                Log.e("Error Saving Areas", "", e);
            }
            return null;
        }

    }

    /**
     * Fetches cities with their areas for the selected country. It caches the raw array under
     * "cities" in the "Ajrnii" file, rebuilds city_Array and area_Array, and then writes both
     * lists to local JSON files in the background.
     */
    class citiesAPI extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... strings) {

            URL url = null;
            try {
                url = new URL(dataHelper.base_url + dataHelper.api_version + "/cities?country_id=" + dataHelper.selected_country_id);

                Log.d("DEBUGAPI", "citiesAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/cities");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder myResponse = new StringBuilder();
                String inputLine;

                while ((inputLine = bufferedReader.readLine()) != null) {
                    myResponse.append(inputLine);
                }

                bufferedReader.close();
                inputStreamReader.close();

                // The raw body is kept, and logged, only when the whole stream was read without an
                // IOException.
                response_cities = myResponse.toString();
                Log.d("DEBUGAPI", "response_cities  >>> " + response_cities);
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

            // Only a null body opens the error dialog here. A status other than 1, or a parse
            // failure, is ignored or logged without a dialog.
            if (response_cities != null) {

                try {
                    JSONObject jsonObject = new JSONObject(response_cities.trim());

                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            dataHelper.city_Array.clear();
                            dataHelper.area_Array.clear();

                            write.putString("cities", String.valueOf(jsonArray));
                            write.commit();

                            // area_Array starts with an "All" entry (type 1, id -1, city_id -1).
                            // Then, for each city, comes a header entry (type 0, id -1, that
                            // city's id and names) followed by that city's areas (type 1). For
                            // example, city 5 with areas 11 and 12 and city 6 with none give All,
                            // header 5, 11, 12, header 6: five entries.
                            dataHelper.area_model special_area_model = new dataHelper.area_model();
                            special_area_model.type = 1;
                            special_area_model.id = -1;
                            special_area_model.city_id = -1;
                            special_area_model.name_en = "All";
                            special_area_model.name_ar = "الكل";
                            special_area_model.is_active = 1;
                            special_area_model.created_at = "";
                            special_area_model.updated_at = "";
                            dataHelper.area_Array.add(special_area_model);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.city_model city_model = new dataHelper.city_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));

                                city_model.id = jobject.getInt("id");
                                city_model.name_en = jobject.getString("name_en");
                                city_model.name_ar = jobject.getString("name_ar");
                                city_model.is_active = jobject.getInt("is_active");
                                city_model.created_at = jobject.getString("created_at");
                                city_model.updated_at = jobject.getString("updated_at");
                                dataHelper.city_Array.add(city_model);

                                // The areas list of each city is read as text and parsed again as
                                // its own JSONArray.
                                JSONArray jsonAreasArray = new JSONArray(jobject.getString("areas"));

                                dataHelper.area_model area_model0 = new dataHelper.area_model();
                                area_model0.type = 0;
                                area_model0.id = -1;
                                area_model0.city_id = jobject.getInt("id");
                                area_model0.name_en = jobject.getString("name_en");
                                area_model0.name_ar = jobject.getString("name_ar");

                                dataHelper.area_Array.add(area_model0);

                                for (int j = 0; j < jsonAreasArray.length(); j++) {
                                    dataHelper.area_model area_model = new dataHelper.area_model();

                                    JSONObject jobject_report = new JSONObject(String.valueOf(jsonAreasArray.getJSONObject(j)));

                                    area_model.type = 1;
                                    area_model.id = jobject_report.getInt("id");
                                    area_model.city_id = jobject_report.getInt("city_id");
                                    area_model.name_en = jobject_report.getString("name_en");
                                    area_model.name_ar = jobject_report.getString("name_ar");
                                    area_model.is_active = jobject_report.getInt("is_active");
                                    area_model.created_at = jobject_report.getString("created_at");
                                    area_model.updated_at = jobject_report.getString("updated_at");

                                    dataHelper.area_Array.add(area_model);
                                }
                            }

                            // The save tasks join the same serial executor queue as the network
                            // tasks. They receive the shared dataHelper lists themselves, not
                            // copies.
                            new saveAreasToLocalJSON().execute(dataHelper.area_Array);
                            new saveCitiesToLocalJSON().execute(dataHelper.city_Array);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                if (!isFinishing()) {
                    try {
                        connection_error();
                    } catch (WindowManager.BadTokenException ee) {
                    }
                }
            }
        }
    }


    /**
     * Loads the settings for the selected country: venue types, countries, payment types and the
     * current app version. If it succeeds and a language choice is saved, it moves on through
     * goToNextScreenFlow. Otherwise it only fills the data, and a language-button click drives the
     * next step.
     */
    class settingAPI extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... strings) {

            URL url = null;
            try {
                url = new URL(dataHelper.base_url + dataHelper.api_version +"/settings?country_id=" + dataHelper.selected_country_id);
                Log.d("DEBUGAPI", "settingAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/settings?country_id=" + dataHelper.selected_country_id);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder myResponse = new StringBuilder();
                String inputLine;

                while ((inputLine = bufferedReader.readLine()) != null) {
                    myResponse.append(inputLine);
                }
                bufferedReader.close();
                inputStreamReader.close();

                response_setting = myResponse.toString();
                Log.d("DEBUGAPI", "response_setting  >>> " + response_setting);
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

            if (response_setting != null) {

                try {
                    JSONObject jsonObject = new JSONObject(response_setting.trim());

                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            // Expected keys under data are venueTypes, countries,
                            // settings.app_version.setting_value and paymentTypes. All of them are
                            // read before any list is cleared, so a missing one throws first and
                            // leaves the old lists in place.
                            JSONObject Jobject = jsonObject.getJSONObject("data");

                            JSONArray jsonArray = Jobject.getJSONArray("venueTypes");

                            JSONArray jacountries;
                            jacountries = Jobject.getJSONArray("countries");

                            JSONObject jsetting;
                            jsetting = Jobject.getJSONObject("settings");

                            JSONArray jsonPakageArray = Jobject.getJSONArray("paymentTypes");

                            // The raw payment types and venue types are cached as JSON text in the
                            // "Ajrnii" file, alongside the parsed lists built below.
                            write.putString("paymentTypes", String.valueOf(jsonPakageArray));
                            write.commit();

                            //check new version
                            JSONObject joMobile_versions = jsetting.getJSONObject("app_version");
                            String setting_value_app_version = joMobile_versions.getString("setting_value");
                            dataHelper.new_version = setting_value_app_version;
                            Log.d("DEBUGAPI", "dataHelper.new_version  >>> " + dataHelper.new_version);

                            dataHelper.venue_Array.clear();
                            dataHelper.payment_Array.clear();

                            dataHelper.country_Array.clear();
                            dataHelper.arr_countriesList_ar.clear();
                            dataHelper.arr_countriesList_en.clear();

                            write.putString("venueTypes", String.valueOf(jsonArray));
                            write.commit();

                            // Index 0 of both name lists is the prompt placeholder, so name index
                            // i + 1 matches country_Array index i. For example, with two countries
                            // each name list ends up with three entries.
                            dataHelper.arr_countriesList_ar.add("اختر البلد");
                            dataHelper.arr_countriesList_en.add("Select Country");

                            for (int i = 0; i < jacountries.length(); i++) {
                                Log.d("DEBUGAPI", "settingAPI  >>> jacountries.length() " + jacountries.length());
                                dataHelper.country_model country_model = new dataHelper.country_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jacountries.getJSONObject(i)));
                                country_model.id = jobject.getString("id");
                                country_model.iso = jobject.getString("iso");
                                country_model.name_ar = jobject.getString("name_ar");
                                country_model.name_en = jobject.getString("name_en");
                                country_model.iso3 = jobject.getString("iso3");
                                country_model.numcode = jobject.getString("numcode");
                                country_model.phonecode = jobject.getString("phonecode");
                                country_model.currency = jobject.getString("currency");
                                country_model.currency_en = jobject.getString("currency_en");
                                country_model.image = jobject.getString("image");

                                dataHelper.arr_countriesList_en.add(country_model.name_en);
                                dataHelper.arr_countriesList_ar.add(country_model.name_ar);

                                dataHelper.country_Array.add(country_model);
                            }

                            // The venue id is read as an int, while country and payment ids are
                            // read as strings.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.venue_model venue_model = new dataHelper.venue_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));

                                venue_model.id = jobject.getInt("id");
                                venue_model.name_en = jobject.getString("title_en");
                                venue_model.name_ar = jobject.getString("title_ar");
                                venue_model.type = jobject.getString("type");

                                dataHelper.venue_Array.add(venue_model);
                            }

                            for (int i = 0; i < jsonPakageArray.length(); i++) {
                                dataHelper.payment_model payment_model = new dataHelper.payment_model();

                                JSONObject jobject = new JSONObject(String.valueOf(jsonPakageArray.getJSONObject(i)));

                                payment_model.id = jobject.getString("id");
                                payment_model.package_name_en = jobject.getString("title_en");
                                payment_model.package_name_ar = jobject.getString("title_ar");
                                payment_model.status = jobject.getString("is_enable");

                                // Every payment type starts unselected.
                                payment_model.select = false;

                                dataHelper.payment_Array.add(payment_model);
                            }

                            // go to home screen
                            if (read.getBoolean("select_language", false)) {
                                // When no choice is saved, this run only refreshes the data. The
                                // click handlers store the choice and then start settingAPI again,
                                // and that later run is the one that navigates.
                                Log.d("DEBUGAPI", "settingAPI  >>> goToNextScreenFlow ");
                                goToNextScreenFlow();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (!isFinishing()) {
                                try {
                                    connection_error();
                                } catch (WindowManager.BadTokenException ee) {
                                }
                            }
                        }
                    } else {
                        // A status other than 1 also opens the error dialog. connection_error
                        // checks isFinishing itself.
                        connection_error();
                    }
                } catch (Exception e) {
                    if (!isFinishing()) {
                        try {
                            connection_error();
                        } catch (WindowManager.BadTokenException ee) {
                        }
                    }
                }
            } else {
                if (!isFinishing()) {
                    try {
                        connection_error();
                    } catch (WindowManager.BadTokenException ee) {
                    }
                }
            }
        }
    }


    /**
     * Refreshes the signed-in user's credit from the balance endpoint, sending the stored api
     * token and the current language code in the query string.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {

            URL url = null;
            try {
                url = new URL(dataHelper.base_url + dataHelper.api_version +"/user/getBalance?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStream respond = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(respond);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder myResponse = new StringBuilder();
                String inputLine;

                while ((inputLine = bufferedReader.readLine()) != null) {
                    myResponse.append(inputLine);
                }
                bufferedReader.close();
                inputStreamReader.close();

                Response = myResponse.toString();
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

            if (Response != null) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(Response.trim());
                    if (Response != null) {
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject jobject = new JSONObject(String.valueOf(jsonObject.getJSONObject("data")));

                            int available = jobject.getInt("available");
                            int available_premium = jobject.getInt("available_premium");

                            // Credit is the sum of the regular and premium balances, stored as
                            // text: available 3 and available_premium 2 give "5". Any status other
                            // than 1 leaves the stored credit unchanged.
                            dataHelper.user_credit = String.valueOf(available + available_premium);

                            write.putString("user_credit", dataHelper.user_credit);
                            write.commit();
                        } else if (status == 0) {
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks one of the keys, is only logged. This
                    // request never opens the error dialog.
                    e.printStackTrace();
                }
            }
        }
    }

    // Registers this device with Pushy in the background and stores its token
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                // Assign a unique token to this device
                Pushy.toggleFCM(true, getApplicationContext());
                // Pushy.register blocks until a token is issued, so it must run here off the main
                // thread. The token goes to dataHelper and the "Ajrnii" file, so the next launch
                // finds a non-empty token and, unless that token is "null", skips registration.
                dataHelper.user_device_token = Pushy.register(getApplicationContext());
                write.putString("user_device_token", dataHelper.user_device_token);
                write.commit();

            } catch (Exception exc) {
                // Return exc to onPostExecute
                return exc;
            }
            // We're good, return null
            return null;
        }

        /**
         * Receives the caught exception or null and takes no action with either. After a failed
         * registration, the stored token stays as it was.
         */
        @Override
        protected void onPostExecute(Exception exc) {
        }
    }
}
