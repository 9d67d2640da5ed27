/*
 * Runs the SMS verification step for the phone number held in dataHelper: it requests a code when
 * the screen opens and on each resend, then posts the typed code for checking. onCreate builds the
 * send body into OutputCode2 and starts sendSMSAPI together with a two-minute countdown that keeps
 * resend locked. The verify click builds OutputCode and runs verifyAPI. On status 1 that task
 * copies the user and country data into dataHelper and the "Ajrnii" preferences, then starts
 * balanceAPI, which stores the credit and calls open_next_screen. The three tasks share the string
 * fields for request and reply bodies, the write editor and the single progress dialog.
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
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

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

public class Verify_SMS extends AppCompatActivity {

    private DrawerLayout nav;
    private ImageView menu, search;

    private EditBox code;
    private Button btnverify;
    private TextView resend, txttimer;

    private ProgressDialog pDialog;
    /**
     * Editor on the "Ajrnii" preferences file; verifyAPI swaps in fresh editors before its writes,
     * and balanceAPI commits through whichever editor is current at that moment.
     */
    private SharedPreferences.Editor write;
    /**
     * preferences is the default preferences file, where the "LANG" choice lives; read points at
     * the "Ajrnii" file instead.
     */
    private SharedPreferences read, preferences;
    private JSONObject json = null;

    /**
     * OutputCode and OutputCode2 are the verify and send bodies; response, response_code and
     * Response are the verify, send and balance replies. Only verifyAPI and sendSMSAPI null their
     * reply before requesting; Response keeps any earlier value when a balance request fails.
     */
    private String OutputCode, Response, OutputCode2, response, response_code;
    /**
     * Holds the most recently started countdown; startTimer overwrites it on each call.
     */
    private CountDownTimer timer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the stored "LANG" value, falling back to the current
        // dataHelper.language, is in place before any resource of this activity is resolved.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * Applies lang as the default locale and the resource locale. dataHelper.language is reloaded
     * from the stored "LANG" value, defaulting to lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Verify_SMS.this, lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value wins for dataHelper.language, while the Locale below is always built
        // from the lang argument, so the two can differ when the stored value differs.
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);

        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        // A second update sets the layout direction from the locale so right-to-left languages
        // mirror the layout; setLayoutDirection only exists from API 17, hence the guard.
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Uses findViewById, so it must run after setContentView; onCreate calls it only after
     * inflating the layout.
     */
    private void define_view() {
        code = findViewById(R.id.edtcode);
        btnverify = findViewById(R.id.btnverify);
        resend = findViewById(R.id.txtresend);
        txttimer = findViewById(R.id.textView24);

        code.setTitle(R.string.code);
        code.setType("phone");
        code.setLength(8);
        code.setime(1);

        // Both handles point at the same "Ajrnii" file that verifyAPI and balanceAPI write the
        // session into.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the dialog only goes away through the dismiss calls in the tasks and
        // click handlers.
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        Window window = getWindow();
        // A transparent status bar plus the stable fullscreen layout flags lets the content draw
        // behind the status bar.
        window.setStatusBarColor(Color.TRANSPARENT);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Applied before setContentView so the inflated layout and its strings follow the chosen
        // language.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_verify__sms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is set by the setSupportActionBar call above; the toolbar shows only
        // the up arrow, which routes to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        // ------- send sms
        json = new JSONObject();
        try {
            json.put("mobile", dataHelper.user_phone);
            json.put("device_token", dataHelper.user_device_token);
            json.put("language", dataHelper.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send body carries the phone, device token and language currently in dataHelper, as
        // set by earlier screens.
        OutputCode2 = String.valueOf(json);
        // The first code is requested as soon as the screen opens, and the countdown locks resend
        // for the next 120 seconds.
        new sendSMSAPI().execute();
        startTimer();

        // ------- click btn resend
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the countdown first locks resend again on its first tick, so repeated
                // taps cannot fire a stream of send requests.
                startTimer();
                json = new JSONObject();
                try {
                    json.put("mobile", dataHelper.user_phone);
                    json.put("device_token", dataHelper.user_device_token);
                    json.put("language", dataHelper.language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OutputCode2 = String.valueOf(json);
                new sendSMSAPI().execute();

            }
        });

        // ------- click verify btn
        btnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locking the button blocks duplicate verify requests; verifyAPI unlocks it when
                // it ends, and sendSMSAPI reads this flag to decide whether it may dismiss the
                // shared dialog.
                btnverify.setClickable(false);
                pDialog.show();

                // When appHelper.check_field rejects the field, the lock and the dialog are undone
                // at once and an alert asks for input instead of sending a request.
                if (appHelper.check_field(code)) {

                    json = new JSONObject();
                    try {
                        json.put("mobile", dataHelper.user_phone);
                        // The verify body adds the typed code to the same phone, token and
                        // language fields used by the send body.
                        json.put("code", code.getText().toString());
                        json.put("device_token", dataHelper.user_device_token);
                        json.put("language", dataHelper.language);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OutputCode = String.valueOf(json);
                    new verifyAPI().execute();
                } else {
                    btnverify.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Verify_SMS.this, R.string.pleae_enter_values);
                }
            }
        });
    }

    // ------- click back btn
    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press and reports it handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ------- get timer
    private void startTimer() {
        // Counts down 120,000 ms in 1,000 ms steps; onTick keeps resend locked and grey, and only
        // onFinish unlocks it and turns it blue.
        timer = new CountDownTimer(120 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                resend.setClickable(false);
                resend.setTextColor(getResources().getColor(R.color.gray_text));
                // The seconds part is padded to two digits and the minutes get a fixed "0" prefix,
                // which fits because at most 2 minutes remain: 95,000 ms left gives 95 s, minute
                // 1, second 35, shown "01:35"; 7,000 ms shows "00:07".
                long seconds = (millisUntilFinished / 1000) % 60;
                txttimer.setText("0" + ((millisUntilFinished / 1000) / 60) + ":" + (seconds < 10 ? "0" : "") + seconds);
            }

            public void onFinish() {
                resend.setClickable(true);
                resend.setTextColor(getResources().getColor(R.color.blue_text));
                txttimer.setText("00:00");
            }

        }.start();
    }

    // ------- show connection error
    public void connection_error() {
        // Shared by verifyAPI and sendSMSAPI whenever a reply is missing or is not valid JSON.
        pDialog.dismiss();
        alert.show2(Verify_SMS.this, R.string.connectionError);
    }

    // ------- async task for getting balance response | go to Home or Registration_Complete
    class balanceAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // A GET with the api_token in the query string; verifyAPI sets
                // dataHelper.user_token just before starting this task.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/getBalance?api_token=" + dataHelper.user_token + "&language=" + dataHelper.language);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // Lines are joined without separators, which JSON parsing tolerates.
                InputStreamReader ir = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(ir);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = br.readLine()) != null)
                        sb.append(line);
                } finally {
                    br.close();
                    ir.close();
                }

                Response = sb.toString();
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
            // Every branch, whether no reply, a status other than 1 or bad JSON, ends in
            // open_next_screen, so a failed balance lookup never blocks leaving this screen.
            if (Response != null) {
                try {
                    Log.d("DEBUGAPI", "balanceAPI  >>> " + Response);
                    JSONObject jomain = new JSONObject(Response.trim());
                    if (Response != null) {
                        Log.d("DEBUGAPI", "balanceAPI  >>> Response != null");
                        if (jomain.getInt("status") == 1) {
                            Log.d("DEBUGAPI", "balanceAPI  >>> jomain.getInt(\"status\") == 1)");
                            JSONObject data = new JSONObject(String.valueOf(jomain.getJSONObject("data")));
                            // Credit is the sum of both balances, for example available 3 and
                            // available_premium 2 stores "5" under "user_credit" and in
                            // dataHelper.user_credit.
                            int credit_available = data.getInt("available") + data.getInt("available_premium");
                            dataHelper.user_credit = String.valueOf(credit_available);
                            write.putString("user_credit", dataHelper.user_credit);
                            write.commit();
                            pDialog.dismiss();
                            open_next_screen();
                        } else {

                            open_next_screen();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    open_next_screen();
                }
            } else {
                open_next_screen();
            }

        }
    }

    private void open_next_screen() {
        // dataHelper.from_login chooses the target: Home when true, Registration_Complete
        // otherwise; finish drops this screen so back does not return to it.
        Intent intent = new Intent(Verify_SMS.this, dataHelper.from_login ? Home.class : Registration_Complete.class);
        startActivity(intent);
        finish();
    }

    // ------- async task for code response | status = 1 | go to balanceAPI(), status = 401 | go to login, status = -1 | show alert
    class verifyAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared first so a failed request cannot leave an earlier reply to be parsed again.
            response = null;
            try {

                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/verifyUserBySmsCode");
                Log.d("DEBUGAPI", "verifyAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/verifyUserBySmsCode");
                URLConnection connection = url.openConnection();
                // Enabling output turns the HTTP request into a POST whose UTF-8 JSON body is
                // OutputCode.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                try {
                    osw.write(OutputCode);
                    osw.flush();
                } finally {
                    osw.close();
                }

                InputStreamReader ir = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(ir);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = br.readLine()) != null)
                        sb.append(line);
                } finally {
                    br.close();
                    ir.close();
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
            // Replies are routed by "status": 1 stores the session and fetches the balance, 401
            // goes back to Login, -1 shows the server's message, and any other status only
            // restores the dialog and button below.
            if (response != null) {
                try {
                    JSONObject jomain = new JSONObject(response.trim());
                    if (response != null) {

                        if (jomain.getInt("status") == 1) {

                            Log.d("DEBUGAPI", "verifyAPI  >>> jomain.getInt(\"status\") == 1)");

                            JSONObject data = jomain.getJSONObject("data");
                            JSONObject json_user = new JSONObject(String.valueOf(data.getJSONObject("user")));

                            // The country id comes from the user object, while the country names
                            // and currencies come from the outer data object.
                            dataHelper.account_selected_country_id = json_user.getString("country_id");
                            Log.d("DEBUGAPI", "dataHelper.account_selected_country_id  >>> " + dataHelper.account_selected_country_id);
                            dataHelper.account_selected_country_name_en = data.getString("country_name_en");
                            dataHelper.account_selected_country_name_ar = data.getString("country_name_ar");
                            dataHelper.account_selected_country_currency_en = data.getString("country_currency_en");
                            dataHelper.account_selected_country_currency_ar = data.getString("country_currency_ar");
                            Log.d("DEBUGAPI", "dataHelper.account_selected_country_name_en  >>> " + dataHelper.account_selected_country_name_en);

                            write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
                            write.putString("account_selected_country_id", dataHelper.account_selected_country_id);
                            write.putString("account_selected_country_name_en", dataHelper.account_selected_country_name_en);
                            write.putString("account_selected_country_name_ar", dataHelper.account_selected_country_name_ar);
                            write.putString("account_selected_country_currency_en", dataHelper.account_selected_country_currency_en);
                            write.putString("account_selected_country_currency_ar", dataHelper.account_selected_country_currency_ar);
                            write.commit();


                            // A missing or mistyped key in the user object throws JSONException
                            // and lands in connection_error, possibly after some dataHelper fields
                            // were already overwritten.
                            dataHelper.user_id = json_user.getInt("id");
                            dataHelper.user_name = json_user.getString("name");
                            dataHelper.user_mail = json_user.getString("email");
                            dataHelper.user_phone = json_user.getString("mobile");
                            dataHelper.user_company_name = json_user.getString("company_name");
                            dataHelper.user_package_id = json_user.getString("package_id");
                            dataHelper.user_verified = json_user.getString("verified");
                            dataHelper.user_verified_office = json_user.getString("verified_office");
                            dataHelper.user_license_photo = json_user.getString("licence");
                            dataHelper.user_type = json_user.getString("type");
                            dataHelper.user_type_usage = json_user.getString("type_usage");
                            dataHelper.user_is_enable = json_user.getString("is_enable");
                            dataHelper.user_token = json_user.getString("api_token");
                            dataHelper.user_device_token = json_user.getString("device_token");
                            dataHelper.user_package_expire_at = json_user.getString("package_expire_at");
                            dataHelper.islogin = true;

                            // The preference keys differ from some JSON keys ("email" is stored as
                            // "user_email", "api_token" as "user_api_token", "licence" as
                            // "user_licence"); image_profile goes to preferences only.
                            write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
                            write.putInt("user_id", json_user.getInt("id"));
                            write.putString("user_name", json_user.getString("name"));
                            write.putString("user_email", json_user.getString("email"));
                            write.putString("user_phone", json_user.getString("mobile"));
                            write.putString("user_company_name", json_user.getString("company_name"));
                            write.putString("user_package_id", json_user.getString("package_id"));
                            write.putString("user_verified", json_user.getString("verified"));
                            write.putString("user_verified_office", json_user.getString("verified_office"));
                            write.putString("user_image_profile", json_user.getString("image_profile"));
                            write.putString("user_licence", json_user.getString("licence"));
                            write.putString("user_type", json_user.getString("type"));
                            write.putString("user_type_usage", json_user.getString("type_usage"));
                            write.putString("user_is_enable", json_user.getString("is_enable"));
                            write.putString("user_api_token", json_user.getString("api_token"));
                            write.putString("user_device_token", json_user.getString("device_token"));
                            write.putString("user_package_expire_at", json_user.getString("package_expire_at"));
                            write.putBoolean("islogin", true);
                            write.commit();
                            pDialog.dismiss();

                            // balanceAPI carries on to the next screen; the dismiss and unlock at
                            // the end of this method still run while it is in flight.
                            new balanceAPI().execute();

                        } else if (jomain.getInt("status") == 401) {
                            // A 401 from the server sends the user back to the login screen and
                            // closes this one.
                            Intent intent = new Intent(Verify_SMS.this, Login.class);
                            startActivity(intent);
                            finish();
                        } else if (jomain.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Verify_SMS.this, jomain.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }

            } else {
                connection_error();
            }

            // Runs on every path, so each attempt ends with the dialog closed and the verify
            // button usable again.
            pDialog.dismiss();
            btnverify.setClickable(true);
        }
    }

    // ------- async task for sending the sms code
    class sendSMSAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Cleared first so the result check below only sees the reply of this request.
            response_code = null;
            try {

                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/sendSmsCode");
                Log.d("DEBUGAPI", "sendSMSAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/sendSmsCode");
                Log.d("DEBUGAPI", "jsonBody  >>> " + OutputCode2);
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                try {
                    osw.write(OutputCode2);
                    osw.flush();
                } finally {
                    osw.close();
                }

                InputStreamReader ir = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(ir);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = br.readLine()) != null)
                        sb.append(line);
                } finally {
                    br.close();
                    ir.close();
                }

                response_code = sb.toString();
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
            Log.d("DEBUGAPI", "sendSMSAPI response_code  >>> " + response_code);
            if (response_code != null) {
                try {
                    JSONObject jomain = new JSONObject(response_code.trim());
                    // optInt yields 0 when "status" is missing, so only an explicit -1 shows the
                    // server message; any other status passes silently.
                    if (jomain.optInt("status") == -1) {
                        alert.show(Verify_SMS.this, jomain.optString("message"));
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }

            } else {
                connection_error();
            }

            // A send attempt dismisses the shared dialog only while no verify request holds it;
            // a verify request leaves the verify button unclickable until it ends.
            if (btnverify.isClickable()) {
                pDialog.dismiss();
            }
        }
    }

}
