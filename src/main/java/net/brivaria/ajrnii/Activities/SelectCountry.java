/*
 * Lets the user pick a country before reaching the home screen, then loads that country's cities,
 * areas and app settings. onCreate applies the stored language, may show an update dialog, and
 * wires up a country list. The list's click handler copies the chosen country into dataHelper's
 * static fields and the "Ajrnii" preferences, then starts two background requests. citiesAPI
 * rebuilds dataHelper.city_Array and a flattened area_Array, while settingAPI fills contact, about
 * and terms text; both save through the shared editor write. The next button moves on to Home only
 * once a country id is set, and failed or unreadable responses show a connection error dialog.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.SelectCountryAdapter;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.AreasJSONSerializer;
import net.brivaria.ajrnii.SubClass.CitiesJSONSerializer;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountry extends AppCompatActivity {

    private ImageView logo;
    private Button btn_ar,btn_en;
    private DisplayMetrics disp;
    private ProgressDialog pDialog;
    /**
     * Request body for citiesAPI, built on the task's background thread and turned into OutputCode
     * just before it is written to the connection.
     */
    private JSONObject json = null;
    private String OutputCode,Response,response_property;
    /**
     * Editor for the "Ajrnii" preferences file, shared by the click handler and both request
     * tasks. Every put stays pending until the next commit on this same editor, so a commit in one
     * place also saves values put elsewhere and not yet committed.
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private CitiesJSONSerializer citiesSerializer;
    private AreasJSONSerializer areasSerializer;

    /**
     * Default preferences, used here only to read the "LANG" language code; every other saved
     * value goes to the separate "Ajrnii" file through write.
     */
    private SharedPreferences preferences;

    /**
     * Switches fonts, the process default locale and this activity's resources to lang, including
     * the layout direction that locale implies. It must run before setContentView so the inflated
     * layout picks up the matching strings and direction.
     */
    public void setLocale(String lang) {

        //To use font change
        change_Language.change_font(this,lang);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // dataHelper.language comes from the stored "LANG" value, or lang when none is stored, so
        // the two differ if this is called with any other value.
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration carries only the locale here; the second update below reads back
        // the resources' merged configuration so the layout direction can be added to it.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;

        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        Configuration conf = getResources().getConfiguration();

        // setLayoutDirection exists only from API 17 on; older devices still get the locale but
        // keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Binds the country list and the next button; it is called from onCreate after setContentView,
     * because both views are looked up in the inflated layout.
     */
    private void define_view() {

        Button btn_next = findViewById(R.id.btn_next);



        setupRecyclerView();

        /**
         * when user click in next button, user is redirected to Home screen
         */
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selected_country_id is a static field, so a value set earlier in the same
                // process also lets the user through; only an empty id shows the toast.
                if(appHelper.isEmptyString(dataHelper.selected_country_id)){

                    Toast.makeText(SelectCountry.this, getResources().getString(R.string.country_required), Toast.LENGTH_SHORT).show();

                }else {
                    // finish() takes this screen off the back stack, so pressing back in Home does
                    // not return to it; startActivity still runs afterwards in the same callback.
                    finish();
                    startActivity(new Intent(SelectCountry.this, Home.class));
                }
            }
        });
    }

    /**
     * Shows countries in a vertical list; the adapter supplies the rows and reports taps through
     * the listener, whose handler stores the pick and starts both loading requests.
     */
    private void setupRecyclerView() {

        RecyclerView rv_countryList = findViewById(R.id.rv_countryList);
        rv_countryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        SelectCountryAdapter adapter = new SelectCountryAdapter(this, new SelectCountryAdapter.OnCountryItemClickListener() {
            @Override
            public void onItemClick(View view, int position, dataHelper.country_model item) {

                // Static fields in dataHelper hold the selection for the rest of the process; iso
                // and phonecode are kept only there and are not written to preferences below.
                dataHelper.selected_country_id=item.id;
                dataHelper.selected_country_name_en=item.name_en;
                dataHelper.selected_country_name_ar=item.name_ar;
                dataHelper.selected_country_currency_en=item.currency_en;
                dataHelper.selected_country_currency_ar=item.currency;
                dataHelper.selected_country_iso=item.iso;
                dataHelper.selected_country_phonecode=item.phonecode;

                // Any earlier area and city choice belonged to the previous country; -1 matches
                // the id and city_id of the "All" entry that citiesAPI puts first in area_Array.
                dataHelper.selected_area_id=-1;
                dataHelper.selected_city_id=-1;

                write.putString("selected_country_id", item.id);
                write.putString("selected_country_name_en", item.name_en);
                write.putString("selected_country_name_ar", item.name_ar);
                write.putString("selected_country_currency_en", item.currency_en);
                write.putString("selected_country_currency_ar", item.currency);
                // commit() writes synchronously on the main thread and also saves any puts left
                // pending on the shared editor.
                write.commit();

                // execute() queues both tasks on AsyncTask's default serial executor, so the
                // cities request finishes before the settings request starts, and each result is
                // handled on the main thread in onPostExecute. Tapping another country before they
                // finish queues another pair.
                new citiesAPI().execute();

                new settingAPI().execute();
            }
        });
        rv_countryList.setItemAnimator(new DefaultItemAnimator());
        rv_countryList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        //to ensure displaying layout full screen
        getWindow().setStatusBarColor(0);
        // A transparent status bar together with LAYOUT_FULLSCREEN lets the content draw
        // underneath it; LAYOUT_STABLE keeps the insets steady when the system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Falls back to "en" when no language has been saved; setLocale then reads the same key
        // again.
        dataHelper.language = preferences.getString("LANG", "en");

        setLocale(dataHelper.language);
        setContentView(R.layout.select_country_screen);
        // The update check runs only when dataHelper.new_version is non-empty. Both strings are
        // parsed as decimal numbers after dropping any sign, so new_version "2.5" against version
        // "2.4" gives 2.5 > 2.4 and the dialog opens.
        if (!appHelper.isEmptyString(dataHelper.new_version)) {
            if (Math.abs(Double.parseDouble(dataHelper.new_version)) > Math.abs(Double.parseDouble(dataHelper.version))) {
                showAppUpdateWindow();
            }
        }
        define_view();

        //initial shared preferences
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);


    }
    /**
     * Shows a one-button error dialog unless the activity is finishing. BadTokenException, thrown
     * by show() when the window token is no longer valid, is caught and dropped so a late network
     * result does not raise it further.
     */
    private void connection_error() {
        if(!isFinishing()) {
            try{
                final Dialog alertDialog = new Dialog(SelectCountry.this);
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
                    }
                });

                // Touching outside does not dismiss the dialog; the button does.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Made transparent after show() so only the dialog_view layout is drawn, without
                // the default window background around it.
                alertDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
            }catch (WindowManager.BadTokenException e) {

            }
        }
    }
    private void showAppUpdateWindow() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_update);
        // Full screen width, with the height wrapping the content; set on the dialog's window
        // before it is shown.
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Views of the update dialog.
        TextView txt_version = alertDialog.findViewById(R.id.textView1alert3);
        Button btn_new_version = alertDialog.findViewById(R.id.button2alert);
        Button btn_cancel = alertDialog.findViewById(R.id.button1alert);

        Button btn_googleplay = alertDialog.findViewById(R.id.btn_googleplay);
        Button btn_huawei = alertDialog.findViewById(R.id.btn_huawei);
        LinearLayout ll_stores = alertDialog.findViewById(R.id.ll_stores);

        txt_version.setText(R.string.new_app_version);

        btn_new_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the two store buttons instead of opening a store directly, so the user
                // picks which store to use.
                ll_stores.setVisibility(View.VISIBLE);
            }
        });
        btn_googleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens this app's store listing through appHelper.openWebPage; the dialog stays
                // open behind it.
                appHelper.openWebPage(SelectCountry.this, "https://play.google.com/store/apps/details?id=net.brivaria.ajrnii");

            }
        });
        btn_huawei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                appHelper.openWebPage(SelectCountry.this, "https://appgallery.huawei.com/app/C102925001");
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Only the cancel button closes the dialog; touching outside does not.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
    }

    /**
     * Posts the selected country id to the cities endpoint and returns the raw response text, or
     * null on any network or JSON-building error. onPostExecute turns that text into
     * dataHelper.city_Array and area_Array and saves the raw city array under "cities".
     */
    class citiesAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(dataHelper.base_url+dataHelper.api_version+"/cities");

                Log.d("DEBUGAPI","citiesAPI  >>> "+dataHelper.base_url+dataHelper.api_version+"/cities");


                urlConnection = (HttpURLConnection)url.openConnection();
                // setDoOutput(true) makes HttpURLConnection send the request as a POST carrying
                // the JSON body written below.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(),"UTF-8");

                //Build JSON object
                json = new JSONObject();
                // The id is read when the task runs on the background thread, so the newest
                // selection at that moment is what gets sent.
                json.put("country_id", dataHelper.selected_country_id);



                OutputCode=String.valueOf(json);
                Log.d("DEBUGAPI","jsonbody  >>> "+OutputCode);
                // For a country id "5" the body is {"country_id":"5"}, since the id is stored as a
                // string.
                wr.write(OutputCode);

                wr.flush();
                wr.close();

                // getInputStream throws IOException when the server answers with an error status,
                // so such responses become null just like a dropped connection.
                InputStream inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine = "";


                // readLine drops line breaks; the JSON stays parseable because breaks between
                // tokens are only whitespace.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }

                bufferedReader.close();
                inputStreamReader.close();

                String response_cities = stringBuilder.toString();

                Log.d("DEBUGAPI","jsonbody  >>> "+response_cities);
                return response_cities;


            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reached only after a caught exception; the null result makes onPostExecute show the
            // connection error.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String response_cities = (String) o;


            // process message

            if (response_cities != null) {

                try {



                    // Text that is not JSON or has no "status" throws and falls to the outer
                    // catch, which shows the connection error. A status other than 1 is ignored
                    // with no message and leaves the lists untouched.
                    JSONObject mainObject = new JSONObject(response_cities.trim());
                    int mainStatus = mainObject.getInt("status");

                    if (mainStatus == 1) {
                        try {

                            JSONArray jsonArray = new JSONArray();


                            jsonArray = mainObject.getJSONArray("data");

                            // Both lists are cleared only after "data" has been read, so a
                            // response without it leaves the old lists in place. A JSONException
                            // later in the loop leaves them partly filled, because the inner catch
                            // only prints the trace.
                            dataHelper.city_Array.clear();
                            dataHelper.area_Array.clear();

                            // Saves the raw city array, areas included, as a single string under
                            // "cities".
                            write.putString("cities", String.valueOf(jsonArray));
                            write.commit();


//                            Saving Areas
                            dataHelper.area_model all_area_item = new dataHelper.area_model();

                            // area_Array is one flat list: first an "All" entry (type 1, id -1,
                            // city_id -1), then for each city a header entry (type 0, id -1, that
                            // city's id and names) followed by its areas as type 1 entries. For
                            // example, one city with id 3 and two areas gives four entries: All,
                            // the header for 3, and the two areas.
                            all_area_item.type = 1;
                            all_area_item.id = -1;
                            all_area_item.city_id = -1;
                            all_area_item.name_en = "All";
                            all_area_item.name_ar = "الكل";
                            all_area_item.is_active = 1;
                            all_area_item.created_at = "";
                            all_area_item.updated_at = "";

                            dataHelper.area_Array.add(all_area_item);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                dataHelper.city_model city_item = new dataHelper.city_model();

                                // Re-parsing the element's string form gives a separate
                                // JSONObject. getInt and getString throw if a field is missing,
                                // which stops the loop for this city and every later one.
                                JSONObject object = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                city_item.id = object.getInt("id");
                                city_item.name_en = object.getString("name_en");
                                city_item.name_ar = object.getString("name_ar");
                                city_item.is_active = object.getInt("is_active");
                                city_item.created_at = object.getString("created_at");
                                city_item.updated_at = object.getString("updated_at");

                                dataHelper.city_Array.add(city_item);

                                // "areas" is read as a string and parsed again, so this works
                                // whether the server sends a nested array or the array encoded as
                                // text.
                                JSONArray areas_json = new JSONArray(object.getString("areas"));

                                dataHelper.area_model area_item = new dataHelper.area_model();

                                // Header entries carry id -1 and keep the model's default
                                // is_active and timestamps, which are not set here.
                                area_item.type = 0;
                                area_item.id = -1;
                                area_item.city_id = object.getInt("id");
                                area_item.name_en = object.getString("name_en");
                                area_item.name_ar = object.getString("name_ar");

                                dataHelper.area_Array.add(area_item);

                                for (int j = 0; j < areas_json.length(); j++) {

                                    dataHelper.area_model area_one_item = new dataHelper.area_model();

                                    JSONObject area_object = new JSONObject(String.valueOf(areas_json.getJSONObject(j)));
                                    // to set value into the area object
                                    area_one_item.type = 1;
                                    area_one_item.id = area_object.getInt("id");
                                    area_one_item.city_id = area_object.getInt("city_id");
                                    area_one_item.name_en = area_object.getString("name_en");
                                    area_one_item.name_ar = area_object.getString("name_ar");
                                    area_one_item.is_active = area_object.getInt("is_active");
                                    area_one_item.created_at = area_object.getString("created_at");
                                    area_one_item.updated_at = area_object.getString("updated_at");

                                    dataHelper.area_Array.add(area_one_item);
                                }

                            }

                        } catch (JSONException e) {


                            e.printStackTrace();


                        }


                    }


                } catch (Exception e) {

                    connection_error();

                }


            }
            else{

                // A null result means the request failed; the dialog is shown unless the activity
                // is finishing.
                if(!isFinishing()) {
                    try{

                        connection_error();
                    }catch (WindowManager.BadTokenException e) {

                    }
                }



            }



        }
    }

    /**
     * Fetches settings for the selected country with a plain GET, passing the country id in the
     * query string, and returns the body or null on failure. onPostExecute copies about, contact
     * and terms text into dataHelper and the "Ajrnii" preferences. Every failure after a non-null
     * response shows the connection error, except a status other than 1, which is ignored.
     */
    class settingAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            HttpURLConnection urlConnection = null;
            try {

                // The id is appended to the query string as it reads when the task runs.
                URL url = new URL(dataHelper.base_url+dataHelper.api_version+"/settings?country_id="+dataHelper.selected_country_id);

                Log.d("DEBUGAPI","settingAPI  >>> "+dataHelper.base_url+dataHelper.api_version+"/settings?country_id="+dataHelper.selected_country_id);

                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");

                InputStream inputStream = urlConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine = "";


                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }

                bufferedReader.close();
                inputStreamReader.close();

                String response_setting = stringBuilder.toString();

                Log.d("DEBUGAPI","response_setting  >>> "+response_setting);
                return response_setting;


            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String response_setting = (String) o;


            // process message

            if (response_setting != null) {

                try {



                    JSONObject mainObject = new JSONObject(response_setting.trim());
                    int mainStatus = mainObject.getInt("status");

                    if (mainStatus == 1) {
                        try {

                            JSONObject data_object = new JSONObject();

                            // getJSONObject and getJSONArray throw JSONException when a key is
                            // missing or has the wrong type; that skips the rest of this block and
                            // shows the connection error.
                            data_object = mainObject.getJSONObject("data");

                            JSONArray venueTypes = new JSONArray();

                            venueTypes = data_object.getJSONArray("venueTypes");


                            JSONObject settings = new JSONObject();

                            settings = data_object.getJSONObject("settings");


                            JSONArray paymentTypes = new JSONArray();

                            paymentTypes = data_object.getJSONArray("paymentTypes");


                            // Both aboutus values are put before the contact and terms lookups. If
                            // a later lookup throws, these puts stay pending on the shared editor
                            // and are saved by the next commit made through write.
                            write.putString("aboutus_en", data_object.getJSONObject("aboutus").getString("aboutus_en"));
                            dataHelper.aboutus_en = (data_object.getJSONObject("aboutus").getString("aboutus_en"));

                            write.putString("aboutus_ar", data_object.getJSONObject("aboutus").getString("aboutus_ar"));
                            dataHelper.aboutus_ar = (data_object.getJSONObject("aboutus").getString("aboutus_ar"));

                            // Each contact and terms value is kept in a static dataHelper field
                            // for this process and saved below under a matching key; tech_support
                            // maps to ajernii_phone, administrator to ajernii_administration_phone
                            // and address_en to ajernii_address.
                            dataHelper.ajernii_whatsapp = (data_object.getJSONObject("contact").getString("whatsapp"));
                            dataHelper.ajernii_instagram = (data_object.getJSONObject("contact").getString("instagram"));
                            dataHelper.ajernii_email = (data_object.getJSONObject("contact").getString("email"));
                            dataHelper.ajernii_website = (data_object.getJSONObject("contact").getString("website"));
                            dataHelper.ajernii_phone = (data_object.getJSONObject("contact").getString("tech_support"));
                            dataHelper.ajernii_administration_phone = (data_object.getJSONObject("contact").getString("administrator"));
                            dataHelper.ajernii_address = (data_object.getJSONObject("contact").getString("address_en"));
                            dataHelper.ajernii_address_ar = (data_object.getJSONObject("contact").getString("address_ar"));
                            dataHelper.ajernii_condition_en = (data_object.getJSONObject("terms").getString("terms_en"));
                            dataHelper.ajernii_condition_ar = (data_object.getJSONObject("terms").getString("terms_ar"));
                            dataHelper.ajernii_youtube = (data_object.getJSONObject("contact").getString("youtube"));
                            dataHelper.ajernii_twitter = (data_object.getJSONObject("contact").getString("twitter"));
                            dataHelper.ajernii_snapchat = (data_object.getJSONObject("contact").getString("snapchat"));
                            dataHelper.ajernii_facebook = (data_object.getJSONObject("contact").getString("facebook"));

                            write.putString("ajernii_whatsapp", dataHelper.ajernii_whatsapp);
                            write.putString("ajernii_instagram", dataHelper.ajernii_instagram);
                            write.putString("ajernii_email", dataHelper.ajernii_email);
                            write.putString("ajernii_website", dataHelper.ajernii_website);
                            write.putString("ajernii_phone", dataHelper.ajernii_phone);
                            write.putString("ajernii_administration_phone", dataHelper.ajernii_administration_phone);
                            write.putString("ajernii_address", dataHelper.ajernii_address);
                            write.putString("ajernii_address_ar", dataHelper.ajernii_address_ar);
                            write.putString("ajernii_condition_en", dataHelper.ajernii_condition_en);
                            write.putString("ajernii_condition_ar", dataHelper.ajernii_condition_ar);
                            write.putString("ajernii_youtube", dataHelper.ajernii_youtube);
                            write.putString("ajernii_twitter", dataHelper.ajernii_twitter);
                            write.putString("ajernii_snapchat", dataHelper.ajernii_snapchat);
                            write.putString("ajernii_facebook", dataHelper.ajernii_facebook);
                            // One commit saves every value put above, including both aboutus
                            // strings.
                            write.commit();

                        } catch (JSONException e) {


                            e.printStackTrace();


                            // Unlike the matching catch in citiesAPI, this one also shows the
                            // error dialog.
                            if(!isFinishing()) {
                                try{
                                    connection_error();
                                }catch (WindowManager.BadTokenException e2) {

                                }
                            }


                        }


                    }


                } catch (Exception e) {


                                  // Catches failures to parse the response itself, such as text
                                  // that is not JSON or a missing status.
                                  if(!isFinishing()) {
                                      try{
                                          connection_error();
                                      }catch (WindowManager.BadTokenException e2) {

                                      }
                                  }


                }


            }
            else{

                // A null result from doInBackground means the request failed.
                if(!isFinishing()) {
                    try{
                        connection_error();
                    }catch (WindowManager.BadTokenException e2) {

                    }
                }


            }



        }
    }
}
