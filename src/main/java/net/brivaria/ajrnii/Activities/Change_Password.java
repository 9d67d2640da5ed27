/*
 * Lets a signed-in user change their password by sending the old password and the new one twice to
 * the server, then showing the result. The button handler checks the three fields and builds a
 * JSON body. It stores the serialized body in OutputCode and starts changepasswordAPI. That task
 * POSTs the body on a background thread and leaves the raw reply in the response field.
 * onPostExecute then reads it on the UI thread and branches on its "status" value.
 * attachBaseContext and setLocale apply the language saved under "LANG" before any layout is
 * inflated.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Change_Password extends AppCompatActivity {
    /**
     * Old, new and confirmation password inputs; they are found in define_view, so they are null
     * until it runs.
     */
    EditBox pass, new_pass, confirm_new_pass;

    Button update;
    private ProgressDialog pDialog;
    /**
     * Rebuilt from scratch on each valid click, so no keys carry over from an earlier attempt.
     */
    private JSONObject json = null;
    /**
     * Raw reply text: written by doInBackground and read by onPostExecute; null means no usable
     * reply.
     */
    private String response = null;
    /**
     * Serialized request body, set on the UI thread before the task starts and read by
     * doInBackground.
     */
    private String OutputCode;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the stored "LANG" value (falling back to the
        // current static value) is already in dataHelper.language when onCreate calls setLocale.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * The locale and layout direction come from the argument, and dataHelper.language is reloaded
     * from "LANG" with the argument as the default. setLayoutDirection needs API 17 or higher, hence the
     * version check.
     */
    public void setLocale(String language) {
        change_Language.change_font(this,language);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLayoutDirection(locale);
        getResources().updateConfiguration(conf,
                getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout.
     */
    private void define_view() {
        pass = findViewById(R.id.edtpass);
        new_pass = findViewById(R.id.edtnewpass);
        confirm_new_pass = findViewById(R.id.edtconfnewpass);
        update = findViewById(R.id.btnupdate);

        pass.setType("password");
        new_pass.setType("password");
        confirm_new_pass.setType("password");

        pass.setime(1);
        new_pass.setime(1);
        confirm_new_pass.setime(2);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // A non-cancelable dialog keeps the user from dismissing it while a request is in flight.
        pDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // A transparent status bar plus LAYOUT_FULLSCREEN lets the content draw behind the status
        // bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is applied before setContentView so the layout inflates with that language's
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_change__password);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The up arrow is routed through onSupportNavigateUp, which simply calls onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        pass.setTitle(R.string.old_password);
        new_pass.setTitle(R.string.new_pasword);
        confirm_new_pass.setTitle(R.string.confirm_password);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled and the dialog shown before validation, so each failing
                // branch below re-enables and dismisses them; on success that is left to
                // onPostExecute.
                update.setClickable(false);
                pDialog.show();
                if(appHelper.check_field(pass)&&appHelper.check_field(new_pass)&&
                        appHelper.check_field(confirm_new_pass))
                {
                    json = new JSONObject();
                    // Only this comparison trims; the JSON carries the raw text, so "abc " and
                    // "abc" match here and are both sent exactly as typed.
                    if(new_pass.getText().trim().equals(confirm_new_pass.getText().trim()))
                    {
                        try {
                            json.put("api_token" , dataHelper.user_token);
                            json.put("device_token" , dataHelper.user_device_token);
                            json.put("old_password" , pass.getText());
                            json.put("password" , new_pass.getText());
                            json.put("password_confirmation" , confirm_new_pass.getText());
                            json.put("language" , dataHelper.language);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OutputCode = String.valueOf(json);
                        // A fresh task object is needed on each click, because an AsyncTask
                        // instance can be executed only once.
                        new changepasswordAPI().execute();
                    }else
                    {
                        update.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(Change_Password.this,R.string.pass_not_match);
                    }
                }else
                {
                    update.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Change_Password.this,R.string.pleae_enter_values);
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

    /**
     * Called from onPostExecute when there is no reply or it cannot be parsed.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show2(this,R.string.connectionError);
    }


    /**
     * Raw AsyncTask: its parameters and result are unused, and all data passes through the outer
     * fields.
     */
    class changepasswordAPI extends AsyncTask {
        @Override
       protected Object doInBackground(Object[] objects) {
            // Cleared first so a reply from an earlier run is never read as this run's result.
            response = null;
            try {
                // The three strings are joined as-is, with no separator added between base_url and
                // api_version.
                URL url = new URL(dataHelper.base_url  + dataHelper.api_version+  "/user/changePassword");

                URLConnection conn = url.openConnection();
                // For an http(s) URL, enabling output makes the connection send a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The body is written as UTF-8, matching the charset declared in the content-type
                // header.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    wr.write(OutputCode);
                    wr.flush();
                } finally {
                    wr.close();
                }
                // On an HTTP error status this throws IOException, which is only logged, and
                // response stays null.
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                try {
                    String line = null;
                    // readLine drops line breaks, so the reply is joined into one line, which is
                    // harmless for JSON.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    isr.close();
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
            if (response != null) {
                try {
                    // The reply is trimmed so surrounding whitespace does not break parsing; a
                    // missing "status" makes getInt throw and also ends in connection_error.
                    JSONObject object = new JSONObject(response.trim());
                    if (response != null) {
                        // Status 1 means success: the dialog is closed and a success popup is
                        // shown.
                        if (object.getInt("status") == 1) {
                            pDialog.dismiss();
                            final Dialog alertDialog = new Dialog(Change_Password.this);
                            alertDialog.setContentView(R.layout.dialog_success);
                            LinearLayout layout = alertDialog.findViewById(R.id.main);
                            ImageView image = alertDialog.findViewById(R.id.imageView24);

                            TextView txt = alertDialog.findViewById(R.id.txt);
                            Button btn = alertDialog.findViewById(R.id.btn);

                            txt.setText(R.string.profile_success);
                            btn.setText(R.string.gotit);

                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    // "Got it" closes the popup and leaves the screen through
                                    // onBackPressed.
                                    onBackPressed();
                                }
                            });

                            // Touching outside does not close the popup; only its button does.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } else if (object.getInt("status") == 401) {
                            startActivity(new Intent(Change_Password.this, Login.class));
                            finish();
                        } else if (object.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Change_Password.this, object.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Runs on every path, so the dialog always closes and the button works again after any
            // outcome.
            pDialog.dismiss();
            update.setClickable(true);
        }
    }
}
