/*
 * Shows a phone-and-password sign-in screen with the app's side drawer, posts the credentials as
 * JSON to the server's login endpoint and, on success, stores the returned account in static
 * dataHelper fields and the "Ajrnii" preferences. The locale is applied twice: in
 * attachBaseContext before the activity exists, and again through setLocale in onCreate before the
 * layout is inflated. Every onResume wipes the stored session, keeps a handful of app-wide values
 * and redraws the drawer in its logged-out state. A login tap starts a chain of background tasks:
 * LoginAPI posts the credentials, then starts citiesAPI to rebuild the account's city and area
 * lists and, for SMS-verified users, balanceAPI, whose completion opens Home and finishes this
 * activity; unverified users go to Verify_SMS instead. The tasks pass results through the
 * activity's fields (OutputCode, response, Response, response_cities, write) rather than through
 * AsyncTask parameters.
 */
package net.brivaria.ajrnii.Activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * The custom input boxes for the credentials; define_view gives them titles, type strings and
     * setime values, and the login button handler reads their text into the request body.
     */
    private EditBox phone, pass;
    private ImageView menu, imgprofile, imglogin, imgverify, search;
    private DrawerLayout nav;
    private LinearLayout balance, home;
    /**
     * Drawer rows whose visibility setmenu switches on dataHelper.islogin; in onClick the login
     * row toggles the drawer and the language row switches language, while rows without a case of
     * their own are passed to menu_click.
     */
    private LinearLayout add, myad, wishlist, buypackage, booklist, editprofile, paymenthistory, notif, review, contact_us, aboutus, login, language;
    private LinearLayout getverify;
    private Button btnlogin;
    private TextView register, txtname, txtcredit, txtcredittitle, txtforget;
    /**
     * write and read both open the "Ajrnii" preferences file, while preferences is the default
     * preferences file that holds only "LANG". One editor is kept in write, so values put into it
     * wait until its next commit; LoginAPI swaps in a fresh editor before saving account data, and
     * balanceAPI then writes through that one.
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read, preferences;
    /**
     * Rebuilt on every login tap that passes validation and serialized into OutputCode, which
     * LoginAPI sends as the request body.
     */
    private JSONObject json = null;
    /**
     * response is filled by LoginAPI, Response by balanceAPI and response_cities by citiesAPI; a
     * null value is what each onPostExecute treats as a failed request.
     */
    private String response = null, Response = null, OutputCode, response_cities;
    /**
     * Non-cancelable loading dialog, shown when the login button is tapped and dismissed on a
     * validation failure, by connection_error, or at the end of LoginAPI.onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Played on a drawer row just before menu_click handles it.
     */
    private Animation shake;

    /**
     * Runs before onCreate, so preferences is first assigned here; "LANG" falls back to whatever
     * dataHelper.language already holds in memory, and the context wrapped by change_Language
     * becomes the base whose resources the activity uses.
     */
    @Override
    protected void attachBaseContext(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(context, dataHelper.language);
        change_Language.change_font(context, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * lang sets the locale and font. dataHelper.language is reloaded from LANG (default lang).
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored LANG wins over the argument for dataHelper.language, while the Locale below
        // is built from lang itself; when called from onClick the two agree because LANG is
        // written just before the call.
        dataHelper.language = preferences.getString("LANG", lang);

        // The default locale and the resources configuration are switched to lang first; the
        // layout direction is then taken from the same locale on API 17 and above, so a
        // right-to-left locale such as Arabic flips the layout.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // updateConfiguration runs twice: once with a fresh Configuration carrying only the
        // locale, then with the now-current configuration after its layout direction has been set.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        android.content.res.Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Binds every view by id and builds the loading dialog; it has to run after setContentView and
     * before any listener is set or setmenu runs, because those dereference the fields assigned
     * here.
     */
    private void define_view() {
        phone = findViewById(R.id.edtphone);
        pass = findViewById(R.id.edtpass);
        btnlogin = findViewById(R.id.btnlogin);
        register = findViewById(R.id.txtregister);
        phone.setTitle(R.string.phone_number);
        pass.setTitle(R.string.password);
        phone.setType("phone");
        pass.setType("password");
        phone.setime(1);
        pass.setime(2);
        pass.setLines(1);
        menu = findViewById(R.id.imagemenu);
        nav = findViewById(R.id.dl);
        imgprofile = findViewById(R.id.profile_image);
        imgverify = findViewById(R.id.verify);
        txtname = findViewById(R.id.textView103);
        txtcredit = findViewById(R.id.textView28);
        txtcredittitle = findViewById(R.id.textView29);
        txtforget = findViewById(R.id.txtforget);
        imglogin = findViewById(R.id.imglogin);
        balance = findViewById(R.id.balance);
        home = findViewById(R.id.home);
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
        // The editor and the reader point at the same "Ajrnii" file; the editor is created once
        // here and reused by onResume, the logout dialog and LoginAPI.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drop any stored session while keeping the app-wide settings.
        dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);
        // clear then commit empties the whole "Ajrnii" file; the device token was read into
        // dataHelper just before so it can be written back afterwards.
        write.clear();
        write.commit();

        // Everything put after the clear goes into the same editor and is saved by the commit
        // below; the values come from static dataHelper fields, so whatever they hold in memory,
        // for example a city chosen earlier in this process, survives the wipe.
        preferences.edit().putString("LANG", dataHelper.language).apply();
        write.putString("language", dataHelper.language);
        write.putBoolean("select_language", true);

        write.putInt("selected_city_id", dataHelper.selected_city_id);
        write.putString("selected_city_name", dataHelper.selected_city_name);

        write.putInt("selected_area_id", dataHelper.selected_area_id);
        write.putString("selected_area_name", dataHelper.selected_area_name);

        write.putString("imagebaselink", dataHelper.base_image_url);
        write.putString("aboutus_en", dataHelper.aboutus_en);
        write.putString("aboutus_ar", dataHelper.aboutus_ar);

        write.putString("user_device_token", dataHelper.user_device_token);

        write.commit();

        Log.d("DEBUGAPI", "dataHelper.user_device_token  >>> " + dataHelper.user_device_token);

        // The in-memory session is reset to match the emptied preferences; from_login, which
        // LoginAPI sets to true on the unverified path, is reset here as well.
        dataHelper.islogin = false;
        dataHelper.user_token = "";
        dataHelper.user_id = 0;
        dataHelper.user_name = "";
        dataHelper.user_phone = "";
        dataHelper.user_mail = "";
        dataHelper.user_credit = "";
        dataHelper.user_profile_photo = "";
        dataHelper.from_login = false;

        // islogin was just set to false, so from here setmenu takes its logged-out branch.
        setmenu();
    }

    /**
     * Switches the drawer between its logged-in layout and its logged-out layout according to
     * dataHelper.islogin.
     */
    private void setmenu() {

        if (dataHelper.islogin) {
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

            // The verified badge follows user_verified for "individual" accounts and
            // user_verified_office for any other type_usage, and shows only for "1"; for example
            // type_usage "office" with verified_office "1" shows the badge even when verified is
            // "0".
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
            // Both the text "null" and an empty string fall back to the bundled profile_photo
            // drawable; any other value is treated as a path appended to dataHelper.base_url.
            if (dataHelper.user_profile_photo.equals("null") || dataHelper.user_profile_photo.equals("")) {
                Glide.with(Login.this).load(R.drawable.profile_photo).into(imgprofile);
            } else {
                Glide.with(Login.this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            }
            txtname.setText(dataHelper.user_name);
            // user_credit is the sum that balanceAPI stores, shown with the localized ads label
            // after it.
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));
        } else {
            // In the logged-out state the credit title stays visible but empty, and imglogin
            // becomes INVISIBLE rather than GONE, so it still takes up its space in the header.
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
            login.setVisibility(View.VISIBLE);
            txtname.setText(R.string.welcome);
            txtcredittitle.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // A transparent status bar together with the fullscreen and stable layout flags lets the
        // content draw underneath the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The locale is set before setContentView so the layout inflates with that language's
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_login);
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        menu.setImageResource(R.drawable.menu);

        // A transparent scrim means the content behind the drawer is not dimmed when it opens.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nav.isDrawerOpen(GravityCompat.START)) {
                    nav.closeDrawer(GravityCompat.START);
                } else {
                    nav.openDrawer(GravityCompat.START);
                }
            }
        });
        // These rows share the activity's onClick, which dispatches on the view id.
        imglogin.setOnClickListener(this);
        balance.setOnClickListener(this);
        home.setOnClickListener(this);
        paymenthistory.setOnClickListener(this);
        buypackage.setOnClickListener(this);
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
        Log.d("DEBUGAPI", "dataHelper.user_device_token  >>> " + dataHelper.user_device_token);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Registration_Type.class));
            }
        });

        txtforget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Forget_Password.class));
            }
        });


        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and the dialog shown before validating, so repeated taps
                // cannot start a second LoginAPI; each branch that does not start the task
                // re-enables the button and dismisses the dialog, and LoginAPI does so when it
                // ends.
                btnlogin.setClickable(false);
                pDialog.show();
                // The first pair of checks failing shows R.string.pleae_enter_values; passing them
                // but failing check_phone or check_pass shows R.string.phone_pass_length.
                if (appHelper.check_field(phone) && appHelper.check_field(pass)) {
                    json = new JSONObject();
                    if (appHelper.check_phone(phone) && appHelper.check_pass(pass)) {
                        try {
                            // Request body keys are mobile, password, device_token and language; a
                            // JSONException here is only logged, and the body is sent with
                            // whatever keys were put.
                            json.put("mobile", phone.getText().toString());
                            json.put("password", pass.getText().toString());
                            json.put("device_token", dataHelper.user_device_token);
                            json.put("language", dataHelper.language);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // OutputCode is the field LoginAPI reads on its background thread, so it
                        // must be set before execute.
                        OutputCode = String.valueOf(json);
                        new LoginAPI().execute();
                    } else {
                        btnlogin.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(Login.this, R.string.phone_pass_length);
                    }
                } else {
                    btnlogin.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Login.this, R.string.pleae_enter_values);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; a further press goes to the default
        // behaviour.
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Closing the drawer as the activity stops means it is shown closed when the user comes
        // back.
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {

        // On this screen the drawer's login row only opens or closes the drawer.
        if (view.getId() == R.id.login) {
            if (nav.isDrawerOpen(GravityCompat.START)) {
                nav.closeDrawer(GravityCompat.START);
            } else {
                nav.openDrawer(GravityCompat.START);
            }
        } else if (view.getId() == R.id.imglogin) {
            // Logout confirmation: button2alert confirms and button1alert only dismisses.
            final Dialog alertDialog = new Dialog(Login.this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView txthead = alertDialog.findViewById(R.id.textView1alert3);
            Button btutton2 = alertDialog.findViewById(R.id.button2alert);
            Button button1 = alertDialog.findViewById(R.id.button1alert);
            txthead.setText(R.string.logout);
            btutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same wipe as in onResume, but this one writes back only language, area,
                    // image base link, about texts and the device token before committing.
                    dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);
                    write.clear();
                    write.commit();

                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("language", dataHelper.language);
                    write.putInt("selected_area_id", dataHelper.selected_area_id);
                    write.putString("selected_area_name", dataHelper.selected_area_name);

                    write.putString("imagebaselink", dataHelper.base_image_url);
                    write.putString("aboutus_en", dataHelper.aboutus_en);
                    write.putString("aboutus_ar", dataHelper.aboutus_ar);

                    write.putString("user_device_token", dataHelper.user_device_token);

                    write.commit();

                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo = "";
                    alertDialog.dismiss();
                    // recreate runs the lifecycle again, so onResume clears the session once more
                    // and setmenu redraws the drawer.
                    recreate();
                }
            });
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by touching outside it; its window background is
            // transparent and it is laid out wrap-content wide and full height.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        } else if (view.getId() == R.id.language) {
            // Toggles between the two languages: "ar" becomes "en" with a left-to-right decor
            // view, and any other value becomes "ar" with right-to-left.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this, "en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this, "ar");
                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            // LANG is written before setLocale, which reads it back into dataHelper.language, and
            // before recreate, so attachBaseContext picks up the new language on the rebuilt
            // activity.
            preferences.edit().putString("LANG", dataHelper.language).apply();
            setLocale(dataHelper.language);
            recreate();
        } else {
            // Every other row shakes and is handed to a new menu_click with its id; the menu_click
            // object is not kept.
            view.startAnimation(shake);
            new menu_click(this, view.getId());
        }

    }

    /**
     * Shared failure path for LoginAPI and citiesAPI: closes the loading dialog and shows the
     * connectionError alert.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(Login.this, R.string.connectionError);
    }

    /**
     * Posts OutputCode to base_url + api_version + "/login" on a background thread; onPostExecute
     * then decides between the verified path, the SMS-verification path and the error paths.
     */
    class LoginAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Reset first so that a failed request leaves null rather than an earlier reply.
            response = null;
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/login");
                Log.d("DEBUGAPI", "LoginAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/login");
                URLConnection connection = url.openConnection();
                // With doOutput set, writing to the output stream sends the JSON as the request
                // body, which for an HTTP URL makes the request a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                try {
                    outputStreamWriter.write(OutputCode);
                    outputStreamWriter.flush();
                } finally {
                    outputStreamWriter.close();
                }
                // For an HTTP error status, getInputStream throws an IOException, which is caught
                // below and leaves response null.
                InputStreamReader inputStream = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStream);
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String line = null;
                    // readLine drops the line breaks, so the reply is joined into one string; that
                    // is harmless for JSON parsing.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    inputStream.close();
                }
                response = stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. Status 1 saves the account's country, starts citiesAPI and then
         * branches on sms_verified; status -1 shows the server's message; a missing key or
         * malformed reply raises JSONException and shows the connection error.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    if (Login.this.response != null) {
                        if (jsonObject.getInt("status") == 1) {

                            JSONObject responseObject = jsonObject.getJSONObject("data");

                            // user is a separate JSONObject parsed from the text of data.user,
                            // while responseObject holds the country names and currencies next to
                            // it.
                            JSONObject user = new JSONObject(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("user")));

                            dataHelper.account_selected_country_id = user.getString("country_id");
                            Log.d("DEBUGAPI", "dataHelper.account_selected_country_id  >>> " + dataHelper.account_selected_country_id);

                            dataHelper.account_selected_country_name_en = responseObject.getString("country_name_en");
                            dataHelper.account_selected_country_name_ar = responseObject.getString("country_name_ar");
                            dataHelper.account_selected_country_currency_en = responseObject.getString("country_currency_en");
                            dataHelper.account_selected_country_currency_ar = responseObject.getString("country_currency_ar");

                            Log.d("DEBUGAPI", "dataHelper.account_selected_country_name_en  >>> " + dataHelper.account_selected_country_name_en);

                            // A fresh editor replaces the field, and every later put in this
                            // activity, including balanceAPI's, goes through it.
                            write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();

                            write.putString("account_selected_country_id", dataHelper.account_selected_country_id);

                            write.putString("account_selected_country_name_en", dataHelper.account_selected_country_name_en);
                            write.putString("account_selected_country_name_ar", dataHelper.account_selected_country_name_ar);
                            write.putString("account_selected_country_currency_en", dataHelper.account_selected_country_currency_en);
                            write.putString("account_selected_country_currency_ar", dataHelper.account_selected_country_currency_ar);
                            write.commit();

                            pDialog.dismiss();

                            // citiesAPI reads account_selected_country_id, so it has to start
                            // after that field is set above; it is started on both the verified
                            // and the unverified path.
                            new citiesAPI().execute();

                            // sms_verified 1 logs the user in locally and fetches the balance; any
                            // other value sends the user to Verify_SMS with islogin stored as
                            // false.
                            if (user.getInt("sms_verified") == 1) {
                                dataHelper.islogin = true;
                                dataHelper.user_id = user.getInt("id");
                                dataHelper.user_name = user.getString("name");
                                dataHelper.user_mail = user.getString("email");
                                dataHelper.user_phone = user.getString("mobile");
                                dataHelper.user_company_name = user.getString("company_name");
                                dataHelper.user_package_id = user.getString("package_id");
                                dataHelper.user_verified = user.getString("verified");
                                dataHelper.user_verified_office = user.getString("verified_office");
                                dataHelper.user_profile_photo = user.getString("image_profile");
                                dataHelper.user_license_photo = user.getString("licence");
                                dataHelper.user_type = user.getString("type");
                                dataHelper.user_type_usage = user.getString("type_usage");
                                dataHelper.user_is_enable = user.getString("is_enable");
                                dataHelper.user_token = user.getString("api_token");
                                dataHelper.user_package_expire_at = user.getString("package_expire_at");

                                // Some preference keys differ from the dataHelper field names, for
                                // example user_mail is stored as user_email, user_profile_photo as
                                // user_image_profile, user_license_photo as user_licence and
                                // user_token as user_api_token.
                                write.putBoolean("islogin", true);
                                write.putInt("user_id", user.getInt("id"));
                                write.putString("user_name", user.getString("name"));
                                write.putString("user_email", user.getString("email"));
                                write.putString("user_phone", user.getString("mobile"));
                                write.putString("user_company_name", user.getString("company_name"));
                                write.putString("user_package_id", user.getString("package_id"));
                                write.putString("user_verified", user.getString("verified"));
                                write.putString("user_verified_office", user.getString("verified_office"));
                                write.putString("user_image_profile", user.getString("image_profile"));
                                write.putString("user_licence", user.getString("licence"));
                                write.putString("user_type", user.getString("type"));
                                write.putString("user_type_usage", user.getString("type_usage"));
                                write.putString("user_is_enable", user.getString("is_enable"));
                                write.putString("user_api_token", user.getString("api_token"));
                                write.putString("user_package_expire_at", user.getString("package_expire_at"));
                                write.commit();

                                // balanceAPI puts user_token into its query string, so it must
                                // start after user_token is set above.
                                new balanceAPI().execute();
                            } else {
                                // On this path the phone number comes from the input box, not from
                                // the server reply.
                                dataHelper.user_phone = phone.getText().toString();
                                dataHelper.from_login = true;
                                dataHelper.islogin = false;
                                write.putBoolean("islogin", false);
                                write.commit();
                                startActivity(new Intent(Login.this, Verify_SMS.class));
                            }
                        } else if (jsonObject.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Login.this, jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Runs for every outcome, including a status that is neither 1 nor -1, so the dialog
            // always closes and the button works again.
            pDialog.dismiss();
            btnlogin.setClickable(true);
        }
    }

    /**
     * Fetches the logged-in user's ad balance with a GET carrying api_token and language as query
     * parameters, stores it, then opens Home; the logged URL leaves the token out.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/getBalance?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                Log.d("DEBUGAPI", "balanceAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/getBalance?language=" + dataHelper.language);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStreamReader inputStream = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStream);
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    inputStream.close();
                }
                Response = stringBuilder.toString();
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
            Log.d("DEBUGAPI", " balanceAPI response  >>> " + Response);

            if (Response != null) {
                try {
                    JSONObject mainJsonObject = new JSONObject(Response.trim());
                    // With any status other than 1, user_credit keeps its earlier value, which
                    // onResume reset to an empty string.
                    if (Response != null && mainJsonObject.getInt("status") == 1) {

                        JSONObject responseObject = new JSONObject(String.valueOf(mainJsonObject.getJSONObject("data")));

                        // Credit is the sum of the two counters, for example available 3 and
                        // available_premium 2 store "5".
                        dataHelper.user_credit = String.valueOf(responseObject.getInt("available") + responseObject.getInt("available_premium"));
                        write.putString("user_credit", dataHelper.user_credit);
                        write.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Log.d("DEBUGAPI", "dataHelper.user_credit  >>> " + dataHelper.user_credit);
            // Home is opened and this activity finished whatever the balance request returned,
            // even when it failed.
            startActivity(new Intent(Login.this, Home.class));
            Login.this.finish();
        }
    }

    /**
     * Posts {"country_id": id} to the cities endpoint and rebuilds dataHelper.account_city_Array
     * and account_area_Array from the reply.
     */
    class citiesAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            HttpURLConnection httpConn = null;
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/cities");
                Log.d("DEBUGAPI", "citiesAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/cities");
                URLConnection connection = url.openConnection();
                // Kept as an HttpURLConnection only so the finally block can disconnect it.
                httpConn = (HttpURLConnection) connection;
                httpConn.setDoOutput(true);
                httpConn.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                JSONObject jsonObject = new JSONObject();
                // The country id is the string LoginAPI stored in account_selected_country_id
                // before starting this task.
                jsonObject.put("country_id", dataHelper.account_selected_country_id);
                String jsonbody = String.valueOf(jsonObject);
                Log.d("DEBUGAPI", "jsonbody  >>> " + jsonbody);
                try {
                    outputStreamWriter.write(jsonbody);
                    outputStreamWriter.flush();
                } finally {
                    outputStreamWriter.close();
                }
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }
                response_cities = stringBuilder.toString();
                Log.d("DEBUGAPI", "jsonbody  >>> " + response_cities);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response_cities != null) {
                try {
                    JSONObject mainJsonObject = new JSONObject(response_cities.trim());
                    if (mainJsonObject.getInt("status") == 1) {
                        try {
                            JSONArray jsonarray = new JSONArray();
                            JSONArray jsonArray = mainJsonObject.getJSONArray("data");

                            // Both lists are cleared before filling, so logging in again does not
                            // append duplicates.
                            dataHelper.account_city_Array.clear();
                            dataHelper.account_area_Array.clear();

                            // The area list always starts with an "All" entry of type 1 with id
                            // and city_id -1.
                            dataHelper.area_model model0 = new dataHelper.area_model();
                            model0.type = 1;
                            model0.id = -1;
                            model0.city_id = -1;
                            model0.name_en = "All";
                            model0.name_ar = "الكل";
                            model0.is_active = 1;
                            model0.created_at = "";
                            model0.updated_at = "";
                            dataHelper.account_area_Array.add(model0);

                            // Each city adds one city_model and, to the area list, a type 0 header
                            // carrying the city's id and names, then one type 1 entry per area;
                            // for example two cities with two areas and one area give two cities
                            // and six area entries, counting "All".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dataHelper.city_model model = new dataHelper.city_model();
                                JSONObject jsonObject = new JSONObject(String.valueOf(jsonArray.getJSONObject(i)));
                                model.id = jsonObject.getInt("id");
                                model.name_en = jsonObject.getString("name_en");
                                model.name_ar = jsonObject.getString("name_ar");
                                model.is_active = jsonObject.getInt("is_active");
                                model.created_at = jsonObject.getString("created_at");
                                model.updated_at = jsonObject.getString("updated_at");
                                dataHelper.account_city_Array.add(model);

                                // areas is read as a string and parsed again, so it must hold a
                                // JSON array or its text.
                                JSONArray areasArray = new JSONArray(jsonObject.getString("areas"));
                                dataHelper.area_model model1 = new dataHelper.area_model();
                                model1.type = 0;
                                model1.id = -1;
                                model1.city_id = jsonObject.getInt("id");
                                model1.name_en = jsonObject.getString("name_en");
                                model1.name_ar = jsonObject.getString("name_ar");
                                dataHelper.account_area_Array.add(model1);

                                for (int j = 0; j < areasArray.length(); j++) {
                                    dataHelper.area_model areamodel = new dataHelper.area_model();
                                    JSONObject areasobject = new JSONObject(String.valueOf(areasArray.getJSONObject(j)));
                                    areamodel.type = 1;
                                    areamodel.id = areasobject.getInt("id");
                                    areamodel.city_id = areasobject.getInt("city_id");
                                    areamodel.name_en = areasobject.getString("name_en");
                                    areamodel.name_ar = areasobject.getString("name_ar");
                                    areamodel.is_active = areasobject.getInt("is_active");
                                    areamodel.created_at = areasobject.getString("created_at");
                                    areamodel.updated_at = areasobject.getString("updated_at");
                                    dataHelper.account_area_Array.add(areamodel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception exception) {

                }
            } else {
                // Only a null reply reports an error, and only while the activity is not
                // finishing; by then balanceAPI may already have finished Login, and a
                // BadTokenException from showing the alert on a window that is gone is ignored.
                if (!isFinishing()) {
                    try {
                        connection_error();
                    } catch (WindowManager.BadTokenException e) {

                    }
                }
            }
        }
    }
}
