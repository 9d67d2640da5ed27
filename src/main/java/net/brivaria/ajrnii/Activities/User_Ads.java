/*
 * Shows the signed-in user's saved advertisements, fetched from the server's getSavedAdvertising
 * endpoint, in a vertical list, and offers an add button. On create, the activity applies the
 * saved language, inflates the layout, shows a blocking progress dialog, attaches Wish_Adapter and
 * starts userAdsAPI. That task reads the response body into the shared response field on a worker
 * thread. Back on the main thread, it parses the body into dataHelper.wish_array and refreshes the
 * adapter. Tapping a row stores that ad's id in dataHelper.selected_ad_id before opening Details,
 * and the add button routes by login state and remaining credit.
 */
package net.brivaria.ajrnii.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Adapters.Wish_Adapter;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Ads extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Wish_Adapter wish_adapter;
    /**
     * Shown by define_view and not cancelable, so the screen stays blocked until onPostExecute or
     * connection_error dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Written by userAdsAPI.doInBackground on the worker thread and read in onPostExecute; it
     * stays null when the request throws, which sends the task to connection_error.
     */
    private String response;
    private JSONObject json;
    private TextView txtnotfound;
    private ImageView imageadd;
    private ImageView search;
    private int position;
    private String outputCode;
    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    private Animation shake;
    private SharedPreferences read;

    @Override
    protected void attachBaseContext(Context base) {
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * The lang argument decides the locale applied here. dataHelper.language is reset from
     * preferences, with lang when nothing is saved.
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

        // Setting the layout direction from the locale makes a right-to-left language such as "ar"
        // mirror the layout; the second updateConfiguration pushes that change into the resources.
        android.content.res.Configuration config11 = getResources().getConfiguration();
        // make sure to use the properties which apply to your current Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config11.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config11, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, because every findViewById here returns null before the
     * layout is inflated.
     */
    private void define_view() {
        imageadd = findViewById(R.id.imageadd);
        txtnotfound = findViewById(R.id.txtnotfound);
        recyclerView = findViewById(R.id.recycler);
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);

        pDialog = new ProgressDialog(User_Ads.this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();

        // The empty-list message stays hidden until onPostExecute knows whether any ads came back.
        txtnotfound.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // log the name of the current class to make tracing the code easier
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        // transparent status bar with the layout drawn behind it
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // apply the saved language to the resources
        setLocale(dataHelper.language);
        // Inflated after setLocale, so strings and layout direction come from the updated
        // configuration.
        setContentView(R.layout.activity_user__ads);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null only after setSupportActionBar, so these calls must
        // follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // app-wide shared preferences
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        imageadd = findViewById(R.id.imageadd);
        if (imageadd != null) {
            imageadd.setImageResource(R.drawable.add);
        }

        wish_adapter = new Wish_Adapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wish_adapter);
        // The list loads once per onCreate; onResume does not reload it, so returning from Details
        // or Add_New_Advertise shows the earlier list.
        new userAdsAPI().execute();

        if (imageadd != null) {
            imageadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user with credit, for example user_credit "3", goes to
                    // Add_New_Advertise. An empty credit or "0" goes to Buy_Package, and a user
                    // who is not logged in goes to Login. from_edit is cleared on every path, so
                    // the next screen treats this as a new ad rather than an edit.
                    if (dataHelper.islogin) {
                        dataHelper.from_edit = false;
                        if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                            startActivity(new Intent(User_Ads.this, Add_New_Advertise.class));
                        } else {
                            startActivity(new Intent(User_Ads.this, Buy_Package.class));
                        }
                    } else {
                        dataHelper.from_edit = false;
                        startActivity(new Intent(User_Ads.this, Login.class));
                    }
                }
            });
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Relies on the row position matching the index in dataHelper.wish_array, which
                // onPostExecute fills in response order.
                dataHelper.selected_ad_id = String.valueOf(dataHelper.wish_array.get(position).id);
                startActivity(new Intent(User_Ads.this, Details.class));
            }
        }));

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

    private boolean doubleBackToExitPressedOnce;

    /**
     * Used when no response body was read; the dialog is dismissed first so the alert is not
     * hidden behind it.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(this, R.string.connectionError);
    }

    /**
     * doInBackground runs the network call off the main thread and returns nothing, handing its
     * result through the response field. onPostExecute runs on the main thread, where views and
     * the adapter may be touched.
     */
    class userAdsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The api_token is sent as a query parameter; the log line below prints the URL
                // without it.
                String urlstr = dataHelper.base_url + dataHelper.api_version + "/user/getSavedAdvertising?api_token=" + dataHelper.user_token;
                Log.d("DEBUGAPI", " userAdsAPI url >>> " + dataHelper.base_url + dataHelper.api_version + "/user/getSavedAdvertising");
                URL url = new URL(urlstr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream inputStream = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        String Line;
                        while ((Line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(Line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                    // Lines are joined without separators, which keeps the JSON valid because line
                    // breaks are only whitespace there.
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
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

            // A null response means doInBackground threw before assigning it.
            if (response != null) {
                try {
                    JSONArray jsonArrayIDs = new JSONArray();
                    JSONArray jsonArrayNames = new JSONArray();
                    // The list is cleared before parsing, so a JSONException part way through
                    // leaves only the entries already added, and the adapter is not notified in
                    // that case.
                    dataHelper.wish_array.clear();
                    JSONObject json = new JSONObject(response.toString());
                    // Only status 1 counts as success; any other status, or an empty data.data
                    // array, shows the not-found message instead of a list.
                    if (json.getInt("status") == 1) {
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.advertise_model dataHelper_advertise_model = new dataHelper.advertise_model();
                                // Each array element is copied into a fresh JSONObject before its
                                // fields are read.
                                JSONObject jsonobject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                dataHelper_advertise_model.id = jsonobject.getInt("id");
                                dataHelper_advertise_model.title_en = jsonobject.getString("title_en");
                                dataHelper_advertise_model.title_ar = jsonobject.getString("title_ar");
                                dataHelper_advertise_model.description = jsonobject.getString("description");
                                dataHelper_advertise_model.created_at = jsonobject.getString("created_at");
                                dataHelper_advertise_model.city = jsonobject.getString("city_id");
                                dataHelper_advertise_model.price = jsonobject.getString("price");
                                // A missing main_image is stored as "" instead of aborting the
                                // whole list.
                                try {
                                    dataHelper_advertise_model.main_image = jsonobject.getString("main_image");
                                } catch (Exception e) {
                                    dataHelper_advertise_model.main_image = "";
                                }

                                //select other photo
                                try {
                                    // other_photo starts with the main image unless that image is
                                    // "" or the text "null", followed by the extra images.
                                    // dataHelper.other_image is also cleared for every ad.
                                    dataHelper_advertise_model.other_photo.clear();
                                    dataHelper.other_image.clear();
                                    try {
                                        if (!jsonobject.getString("main_image").equals("")) {
                                            if (!jsonobject.getString("main_image").equals("null")) {
                                                dataHelper_advertise_model.other_photo.add(jsonobject.getString("main_image"));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // other_image arrives as a string holding a JSON object whose
                                    // keys are numbered from 1.
                                    JSONObject imagejsonObject = new JSONObject(jsonobject.getString("other_image"));
                                    if (imagejsonObject.length() > 0) {
                                        // The loop reads keys other_image1 up to other_imageN,
                                        // where N is the object's key count. For example, 3 keys
                                        // read other_image1, other_image2 and other_image3,
                                        // skipping values that are "" or "null".
                                        for (int p = 1; p <= imagejsonObject.length(); p++) {
                                            if (!imagejsonObject.getString("other_image" + p).equals("")) {
                                                if (!imagejsonObject.getString("other_image" + p).equals("null")) {
                                                    dataHelper_advertise_model.other_photo.add(imagejsonObject.getString("other_image" + p));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure in this block, such as a key whose number lies
                                    // outside 1..N, empties other_photo entirely, including the
                                    // main image added above.
                                    dataHelper_advertise_model.other_photo.clear();
                                }

                                // The area name is stored in the current language only, so
                                // changing the language later needs a reload to show the other
                                // name.
                                if (dataHelper.language.equals("ar")) {
                                    dataHelper_advertise_model.area = jsonobject.getJSONObject("area").getString("name_ar");
                                } else {
                                    dataHelper_advertise_model.area = jsonobject.getJSONObject("area").getString("name_en");
                                }
                                dataHelper.wish_array.add(dataHelper_advertise_model);
                            }
                            // The adapter is notified only after the whole array has been parsed,
                            // so the list updates once.
                            wish_adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                            txtnotfound.setVisibility(View.GONE);
                        } else {
                            pDialog.dismiss();
                            txtnotfound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pDialog.dismiss();
                        txtnotfound.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast toast = Toast.makeText(User_Ads.this, R.string.connectionError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    e.printStackTrace();
                }
                pDialog.dismiss();
            } else {
                connection_error();
            }
        }
    }
}
