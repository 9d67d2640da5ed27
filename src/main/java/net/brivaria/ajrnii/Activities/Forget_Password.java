/*
 * Asks for a phone number and requests a password-reset code from the server, opening
 * Reset_Password when the server accepts it. attachBaseContext and setLocale apply the saved
 * language before the layout is inflated. The button handler validates the number and builds a
 * JSON body into OutputCode, and getCodeAPI posts it off the UI thread. The background task hands
 * the reply back through the shared response field, which onPostExecute parses. The button stays
 * disabled and the progress dialog stays up from the click until the request finishes or
 * validation fails.
 */
package net.brivaria.ajrnii.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_Password extends AppCompatActivity {
    private JSONObject json = null;
    private EditBox phone;
    private TextView resend, txttimer;
    private Button btnlogin;
    private String OutputCode;
    private String response, Response = null;
    private ProgressDialog pDialog;
    private CountDownTimer timer;
    private Animation shake;
    private SharedPreferences preferences, read;
    private ImageView search;
    private SharedPreferences.Editor write;
    /**
     * Sets the default Locale and updates the resources twice: first with a fresh Configuration
     * that carries only the locale, then with the merged configuration read back so the layout
     * direction follows the locale, for example right-to-left for Arabic.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Forget_Password.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved language falls back to lang here, while the locale below comes from the lang
        // argument.
        dataHelper.language = preferences.getString("LANG",  lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configs = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configs.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configs, getResources().getDisplayMetrics());


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so a language saved under LANG in the default
        // preferences overrides dataHelper.language, and the wrapped context makes every later
        // resource lookup use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG",  dataHelper.language);
        ContextWrapper localizedContext = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);

        super.attachBaseContext(localizedContext);


    }
    private void define_view() {
        phone = findViewById(R.id.edtphone);
        btnlogin = findViewById(R.id.btnlogin);
        resend = findViewById(R.id.txtresend);
        txttimer = findViewById(R.id.textView24);
        phone.setTitle(R.string.phone_number);
        phone.setType("phone");

        // setLength(8) is applied only when the selected country is KW; other countries keep
        // EditBox's own setting. selected_country_iso must be non-null here.
        if(dataHelper.selected_country_iso.equalsIgnoreCase("KW")){
            phone.setLength(8);
        }

        phone.setime(1);
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        // write and read both use the "Ajrnii" file, which is separate from the default
        // preferences that hold LANG.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        pDialog = new ProgressDialog(Forget_Password.this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device token is read before the clear below, since clear() and commit() wipe every
        // key in "Ajrnii". Only the values put back afterwards survive; any other key is lost.
        dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);
        write.clear();
        write.commit();
        // preferences was already set in attachBaseContext and setLocale, so it is non-null here.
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

        // commit() writes synchronously, so the rebuilt values are on disk before the screen is
        // used.
        write.commit();
        setmenu();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        android.util.Log.d("DEBUGAPI", "Current File  >>> "+getClass().getSimpleName());

        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // The locale must be applied before setContentView so that inflated strings use the chosen
        // language.
        this.setLocale(dataHelper.language);
        setContentView(R.layout.activity_forget__password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the dialog shown before validation, so each failing
                // branch below must re-enable and dismiss them itself. This blocks a second
                // request while one is in flight.
                btnlogin.setClickable(false);
                pDialog.show();
                // check_field and check_phone fail with different messages, empty values first and
                // then an invalid phone number.
                if (appHelper.check_field(phone)) {
                    json = new JSONObject();
                    if (appHelper.check_phone(phone)) {
                        try {
                            json.put("mobile", phone.getText().toString());
                            json.put("device_token", dataHelper.user_device_token);
                            json.put("language", dataHelper.language);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // OutputCode takes a form such as
                        // {"mobile":"12345678","device_token":"...","language":"en"}. If a put
                        // failed, the partly filled object is still sent.
                        OutputCode = String.valueOf(json);
                        new getCodeAPI().execute();
                    } else {
                        btnlogin.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(Forget_Password.this, R.string.please_enter_phone);
                    }
                } else {
                    btnlogin.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Forget_Password.this, R.string.pleae_enter_values);
                }
            }
        });
    }
    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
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
    protected void onStop() {
        super.onStop();
    }
    /**
     * Raw AsyncTask whose result is unused; the reply travels through the response field, and
     * onPostExecute runs on the UI thread after doInBackground.
     */
    class getCodeAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Clearing response first means a failed request cannot reuse the body of an earlier
            // one.
            response = null;
            try {

                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/sendResetPasswordCode");
                URLConnection conn = url.openConnection();

                // setDoOutput(true) makes the HTTP connection send the JSON as a POST body.
                conn.setDoOutput(true);

                conn.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    writer.write(OutputCode);
                    writer.flush();
                } finally {
                    writer.close();
                }

                // For an HTTP connection, an error status makes getInputStream throw IOException,
                // so response stays null and the user sees the connection error.
                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());

                BufferedReader bufferReader = new BufferedReader(inputStreamReader);

                // Initialisieren eines Objekts um die einzelnen Zeilen des BufferReaders zu speichern
                StringBuilder stringBuilder = new StringBuilder();

                // Deklarieren und initialisieren einer String Variable für das lesen der Zeilen
                String line;

                try {
                    // Die einzelnen Zeilen lesen solange bis der Wert null erreicht ist
                    while ((line = bufferReader.readLine()) != null) {

                        // Hinzufügen der aktuellen Zeile zu unserem Zeilenpuffer
                        stringBuilder.append(line);

                    }
                } finally {
                    // Den Buffer schließen
                    bufferReader.close();
                    //Inputstream schließen
                    inputStreamReader.close();
                }

                // Konvertieren des stringBuilder in einen String
                response = stringBuilder.toString();

                // The return value is ignored; only response carries the result.
                return null;

            } catch (MalformedURLException e) {
                // Both catches only log, leaving response null so onPostExecute treats the request
                // as a connection failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);


            // A null response means the request failed or threw; a body was received otherwise.
            if (response != null) {
                try {

                    // A body that is not JSON or lacks "status" throws JSONException and is
                    // reported as a connection error, not as the server's message.
                    JSONObject jsonObject = new JSONObject(response.trim());

                    // Only status 1 means the code was sent. Any other status shows the server's
                    // message, such as an unknown number, and the screen stays.
                    if (jsonObject.getInt("status") == 1) {
                        // The trimmed number is kept in dataHelper.user_phone for Reset_Password,
                        // while the request itself sent the untrimmed text.
                        dataHelper.user_phone = phone.getText().toString().trim();

                        startActivity(new Intent(Forget_Password.this,Reset_Password.class));
                    } else {
                        alert.show(Forget_Password.this, jsonObject.getString("message"));
                    }


                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {

                connection_error();
            }
            // Whatever the outcome, the dialog is dismissed and the button re-enabled, so the user
            // can retry or correct the number.
            pDialog.dismiss();
            btnlogin.setClickable(true);
        }
    }

    private void setmenu() {

    }

    /**
     * Used both when no reply arrives and when the reply cannot be parsed; it dismisses the dialog
     * itself, so callers need not do so.
     */
    public void connection_error(){

        pDialog.dismiss();
        alert.show2(Forget_Password.this, R.string.connectionError);

    }
}
