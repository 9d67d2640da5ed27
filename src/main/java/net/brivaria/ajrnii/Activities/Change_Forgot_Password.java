/*
 * Lets the user set a new password for the phone number in dataHelper.user_phone and sends it to
 * the reset-password endpoint. The update button validates both fields, serializes a JSON body
 * into OutputCode and runs changepasswordAPI, which posts it off the UI thread and keeps the raw
 * reply in response. onPostExecute branches on the reply's status: 1 shows a success dialog
 * leading to Login, 401 goes to Login, -1 shows the server's message, and a missing or unreadable
 * reply shows a connection error. The progress dialog and the button's clickable state are reset
 * at the end of onPostExecute.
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

public class Change_Forgot_Password extends AppCompatActivity {

    EditBox new_pass,confirm_new_pass;
    private ProgressDialog pDialog;
    Button update;
    /**
     * json, OutputCode and response carry data from the click handler to the background request
     * and on to onPostExecute. Each new request overwrites them.
     */
    private JSONObject json = null;
    private String OutputCode;
    private String response = null;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the stored "LANG" value, falling back to the current
        // dataHelper.language, shapes the base context before any resource lookup.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    @SuppressWarnings("deprecation")
    public void setLocale(String lang) {
        // Applies lang to resources and, on API 17 and later, the layout direction.
        // dataHelper.language is refreshed from "LANG", and lang is used only when that preference
        // is absent.
        change_Language.change_font(this,lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Configuration config1 = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config1.setLayoutDirection(myLocale);


        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());

    }


    private void define_view() {
        new_pass= findViewById(R.id.edtnewpass);
        confirm_new_pass= findViewById(R.id.edtconfnewpass);
        update= findViewById(R.id.btnupdate);
        // Both boxes are switched to the "password" type. The progress dialog is built once here,
        // cannot be cancelled, and is reused by every request.
        new_pass.setType("password");
        confirm_new_pass.setType("password");
        new_pass.setime(1);
        confirm_new_pass.setime(2);
        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_change_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();

        new_pass.setTitle(R.string.new_pasword);
        confirm_new_pass.setTitle(R.string.confirm_password);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and the progress dialog shown before validation, so every
                // early exit below has to undo both.
                update.setClickable(false);
                pDialog.show();
                // If check_field rejects either box, the user is asked to enter values and nothing
                // is sent.
                if (!appHelper.check_field(new_pass) || !appHelper.check_field(confirm_new_pass)){
                    update.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Change_Forgot_Password.this, R.string.pleae_enter_values);

                }else{

                    // The body has three keys: mobile from dataHelper.user_phone, the typed
                    // password and the current language. A failed put is only logged, and the
                    // request still runs with whatever keys were added.
                    json = new JSONObject();
                    // The fields must match exactly, including spaces. The new password is sent
                    // as typed.
                    if (new_pass.getText().equals(confirm_new_pass.getText())){
                        try {
                            json.put("mobile",dataHelper.user_phone);
                            json.put("password",new_pass.getText());
                            json.put("language",dataHelper.language);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The serialized body is kept in OutputCode, which the background task
                        // writes to the connection.
                        OutputCode = String.valueOf(json);
                        new changepasswordAPI().execute();
                    }else {
                        update.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(Change_Forgot_Password.this, R.string.pass_not_match);

                    }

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
     * Runs the network request off the UI thread. Results travel back only through the response
     * field, not through the task's return value, which is always null.
     */
    class changepasswordAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            // response is cleared first so that any failure below leaves it null, which
            // onPostExecute reports as a connection error.
            response = null;
            try {
                URL url_send = new URL(dataHelper.base_url + dataHelper.api_version + "/user/resetPassword");
                URLConnection urlConnection = url_send.openConnection();
                // setDoOutput makes the connection send a body, which turns an HTTP request into a
                // POST.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                try {
                    wr.write(OutputCode);
                    wr.flush();
                } finally {
                    wr.close();
                }
                // The reply is read in the platform's default charset, and its lines are joined
                // without separators.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    isr.close();
                }
                response = sb.toString();

            } catch (MalformedURLException e) {
                // Failures are only logged here, so the user learns of them through the null
                // response.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if(response!=null){
                try {
                    // A body that is not a JSON object, or that lacks an integer "status", lands
                    // in the JSONException branch and shows the connection error.
                    JSONObject json_main = new JSONObject(response.trim());
                    if (response!=null){
                        if (json_main.getInt("status") == 1 ) {
                            pDialog.dismiss();
                            // On status 1, a success dialog replaces the progress dialog, and its
                            // button is the way forward to Login.
                            final Dialog alertDialog = new Dialog(Change_Forgot_Password.this);
                            alertDialog.setContentView(R.layout.dialog_success);
                            LinearLayout relative = alertDialog.findViewById(R.id.main);
                            final ImageView image = alertDialog.findViewById(R.id.imageView24);
                            TextView txt = alertDialog.findViewById(R.id.txt);
                            Button btn = alertDialog.findViewById(R.id.btn);
                            txt.setText(R.string.password_chnage_success);
                            btn.setText(R.string.gotit);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    alertDialog.dismiss();
                                    // Login opens on top without finishing this activity, which
                                    // stays on the back stack.
                                    Change_Forgot_Password.this.startActivity(new Intent(Change_Forgot_Password.this, Login.class));

                                }
                            });

                            // A tap outside does not close the dialog. The window background is
                            // cleared after show so the layout's own shape is visible.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        } else if (json_main.getInt("status") == 401) {
                                // Status 401 sends the user to Login and closes this screen. The
                                // progress dialog is dismissed below.
                                startActivity(new Intent(Change_Forgot_Password.this, Login.class));
                                finish();
                        } else if (json_main.getInt("status") == -1) {
                            // Status -1 shows the server's own message text. Any status other than
                            // 1, 401 or -1 shows nothing beyond the reset below.
                            pDialog.dismiss();
                            alert.show(Change_Forgot_Password.this, json_main.getString("message"));
                        }
                    }

                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }else {
                connection_error();
            }

            // Runs after every branch, so the progress dialog is closed and the button made
            // clickable again whatever the outcome.
            pDialog.dismiss();

            update.setClickable(true);

        }
    }

    /**
     * Shared handler for a missing or unparsable reply: closes the progress dialog and shows the
     * connectionError string.
     */
    public void connection_error(){
        pDialog.dismiss();
        alert.show2(Change_Forgot_Password.this, R.string.connectionError);
    }
}
