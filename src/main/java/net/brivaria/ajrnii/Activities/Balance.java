/*
 * Shows the signed-in user's ad balance. A background task reads dataHelper.base_url plus the API
 * version and "/user/getBalance", passing the user token and the language, and onPostExecute fills
 * the normal and premium counts, the package title and the expiry date. onCreate must call
 * define_view before starting the task, because the task's completion uses the views define_view
 * finds and dismisses the progress dialog it shows. Response is written on the background thread
 * and read on the UI thread after the task finishes. A reply status of 401 sends the user to Login
 * and closes this screen, and the payment button opens Payment_History.
 */
package net.brivaria.ajrnii.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends AppCompatActivity {
    private TextView title;
    private CardView date_card, premium_card, normal_card;
    private TextView date_title,normal_title, premium_title, date,normal,premium,tnormal,tpremium;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private ProgressBar prg;
    private Button payment;
    /**
     * Stays null until a request reads a body; onPostExecute treats null as a connection failure.
     */
    private String Response;
    private Animation right;

    /**
     * Applies lang to the Locale and reloads dataHelper.language from "LANG" with lang as the
     * default. From API 17 on, the layout direction follows the locale.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language  = preferences.getString("LANG",lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);}
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void define_view() {
        right = AnimationUtils.loadAnimation(this, R.anim.translate_right);
        title = findViewById(R.id.textView3);
        date_card = findViewById(R.id.date);
        premium_card = findViewById(R.id.premium);
        normal_card = findViewById(R.id.normal);
        date_title = findViewById(R.id.textView22date);
        normal_title = findViewById(R.id.textView22normal);
        premium_title = findViewById(R.id.textView22premium);
        date = findViewById(R.id.textView92date);
        normal = findViewById(R.id.textView92normal);
        tnormal = findViewById(R.id.textView92normal3);
        premium = findViewById(R.id.textView92premium);
        tpremium = findViewById(R.id.textView92premium3);
        prg = findViewById(R.id.progressBar9);
        payment = findViewById(R.id.payment);
        // The bar starts hidden and is hidden again when a reply arrives, so the modal dialog is
        // the visible progress indicator.
        prg.setVisibility(View.GONE);
        // Shown here and dismissed in onPostExecute.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // Cannot be cancelled, so the screen stays blocked until onPostExecute dismisses it, and
        // that happens even after a failed request.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new getdata(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        // From API 19 on, the window may extend beyond the screen decor, so the layout can draw
        // under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Called before setContentView so that the layout inflates with the chosen locale.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_balance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Balance.this,Payment_History.class));
            }
        });
        // Started after define_view so that the views and the dialog exist when onPostExecute
        // runs.
        new balanceAPI().execute();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Raw AsyncTask: doInBackground fetches on a worker thread and returns null, and the body
     * reaches the UI thread through the Response field, not the return value.
     */
    class balanceAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The token and the language are appended to the query string as they are.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version+"/user/getBalance?" +
                        "api_token=" + dataHelper.user_token +
                        "&language=" + dataHelper.language);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // getInputStream performs the request; a network or HTTP failure throws
                // IOException, which is logged and leaves Response unchanged.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    // Lines are joined without separators, which does no harm to a JSON body.
                    while ((line = buffer.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    // Closing in finally releases the readers even when a read fails.
                    buffer.close();
                    reader.close();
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
            // A body that is not JSON throws JSONException, which is only logged and leaves the
            // texts as they were.
            if (Response != null) {
                prg.setVisibility(View.GONE);
                try {
                    JSONObject output = new JSONObject(Response.trim());
                    if (Response != null) {
                        if (output.getInt("status") == 1){
                            // data is turned back into a string and parsed again. Values are read
                            // with getString, so a missing key throws and skips the rest; for
                            // example {"status":1,"data":{"available":5,...}} sets normal to "5".
                            JSONObject jsbalance = new JSONObject(output.getJSONObject("data") + "");
                            normal.setText(jsbalance.getString("available")+"");
                            premium.setText(jsbalance.getString("available_premium")+"");
                            tnormal.setText(jsbalance.getString("count_advertising"));
                            tpremium.setText(jsbalance.getString("count_premium"));
                            if (dataHelper.language.equals("en")){
                                // A "normal" type is a long-term package and shows its expiry
                                // date; any other type hides the date and shows pay-as-you-go with
                                // a lifetime label. Each language branch applies the same rule.
                                if (jsbalance.getString("type").equals("normal")){
                                    title.setText(R.string.long_term_package);
                                    date.setText(jsbalance.getString("expire_at"));
                                }
                                else{
                                    date.setVisibility(View.GONE);
                                    title.setText(R.string.pay_as_you_go);
                                    date.setText(R.string.lifetime);
                                }
                            } else {
                                if (jsbalance.getString("type").equals("normal")){
                                    title.setText(R.string.long_term_package);
                                    date.setText(jsbalance.getString("expire_at"));
                                }
                                else{
                                    date.setVisibility(View.GONE);
                                    title.setText(R.string.pay_as_you_go);
                                    date.setText(R.string.lifetime);
                                }
                            }
                        } else if (output.getInt("status") == 401){
                            startActivity(new Intent(Balance.this,Login.class));
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                alert.show2(Balance.this, R.string.connectionError);
            }
            // Runs on every path, so the dialog closes after success, failure or a parse error.
            pDialog.dismiss();
        }
    }
}
