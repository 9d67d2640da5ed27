/*
 * Checks a code the user types against the server and, when the server accepts it, opens
 * Change_Forgot_Password. The language stored under "LANG" is applied in attachBaseContext and
 * again in setLocale before the layout is inflated, so text and layout direction follow the stored
 * choice. A tap builds a JSON body from the typed code and values held in dataHelper, keeps it in
 * OutputCode, and runs sendCodeAPI. Its background step posts the body, and its UI step acts on
 * the "status" field. The button stays unclickable and the progress dialog stays up from the tap
 * until that UI step finishes.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class Reset_Password extends AppCompatActivity {
    private Animation shake;
    private ImageView search;
    private EditBox phone;
    private Button btnlogin;
    private JSONObject json;
    private String OutputCode, response;
    private SharedPreferences.Editor write;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private SharedPreferences read;
    private String Response;

    {
        json = null;
        response = null;
        Response = null;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);

    }

    /**
     * Switches the font through change_font, then applies lang in two passes. The first pass sets
     * the default and resource locale. The second reads the configuration back and sets its layout
     * direction, so on API 17 and later a right-to-left language such as "ar" mirrors the layout.
     */
    public void setLocale(String lang) {

        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        // The locale comes from the lang argument, while dataHelper.language is refreshed from
        // "LANG" with lang as the fallback.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }


    private void define_view() {
        phone = findViewById(R.id.edtphone);
        btnlogin = findViewById(R.id.btnlogin);
        phone.setTitle(R.string.code);
        phone.setType("phone");
        phone.setLength(8);
        phone.setime(1);
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        // Both handles point at the private "Ajrnii" file that onResume reads, clears and
        // rewrites.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // Because the dialog cannot be cancelled, it closes only through the dismiss calls in the
        // click handler, connection_error and onPostExecute.
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token must be read before the clear below, or it would be lost. The fallback keeps
        // the in-memory token when the file holds none.
        dataHelper.user_device_token = read.getString("user_device_token", dataHelper.user_device_token);
        // commit writes synchronously, so the file is empty before the puts. Any "Ajrnii" key not
        // written again below is dropped on every resume.
        write.clear();
        write.commit();
        // Saves the current language under "LANG" in the default preferences, the file
        // attachBaseContext reads on the next start.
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
        setmenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_reset__password);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and showing the dialog before validation stops a second tap
                // from starting another request. The else branch undoes both when check_field
                // rejects the input.
                btnlogin.setClickable(false);
                pDialog.show();
                if (appHelper.check_field(phone)) {
                    json = new JSONObject();
                    try {
                        // The mobile number comes from dataHelper.user_phone, not from the
                        // on-screen field, which supplies only the code.
                        json.put("mobile", dataHelper.user_phone);
                        json.put("code", phone.getText().toString());
                        json.put("device_token", dataHelper.user_device_token);
                        json.put("language", dataHelper.language);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Kept in a field because sendCodeAPI reads it on its background thread.
                    OutputCode = String.valueOf(json);
                    new sendCodeAPI().execute();
                } else {
                    btnlogin.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Reset_Password.this, R.string.enter_code);
                }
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
    protected void onStop() {
        super.onStop();
    }

    private void setmenu(){

    }

    /**
     * Only closes the dialog and shows the error; re-enabling the button is left to the caller.
     */
    public void connection_error() {
        pDialog.dismiss();
        alert.show2(this, R.string.connectionError);
    }

    /**
     * doInBackground fills response with the raw body, or leaves it null when any I/O step fails.
     * onPostExecute then acts on it on the UI thread.
     */
    class sendCodeAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared first so that a body left over from an earlier tap is never used when this
            // request fails.
            response = null;
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/verifyUserBySmsCode");
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter outputPost = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                try {
                    outputPost.write(OutputCode);
                    outputPost.flush();
                } finally {
                    outputPost.close();
                }
                // For an http or https URL this is an HttpURLConnection, whose getInputStream
                // throws IOException on error statuses such as 404 or 500. Those responses
                // therefore also end with response left null.
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    // Lines are joined without separators, which does not affect JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    reader.close();
                    inputStreamReader.close();
                }
                response = builder.toString();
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
            // A null response, or a body that is not JSON or lacks "status" (which raises
            // JSONException), leads to connection_error.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    if (response != null) {
                        // Status 1 opens Change_Forgot_Password and -1 shows the server's message.
                        // Any other value, for example 0, only closes the dialog.
                        if (jsonObject.getInt("status") == 1) {
                            startActivity(new Intent(Reset_Password.this, Change_Forgot_Password.class));
                        } else if (jsonObject.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Reset_Password.this, jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }

            // Runs on every path, so whatever the outcome the dialog closes and the button
            // disabled in onClick works again. Dismissing a dialog that is already closed has no
            // effect.
            pDialog.dismiss();
            btnlogin.setClickable(true);
        }
    }


}
