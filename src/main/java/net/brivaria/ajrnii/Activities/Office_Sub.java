/*
 * Loads the static packages for the selected country, shows the company ones in two two-column
 * grids, and lets the user pick one, choose a payment method and buy it. onCreate builds the
 * views, shows a blocking progress dialog and starts staticPackageAPI, whose onPostExecute refills
 * the shared package lists in dataHelper, caches the raw data in preferences and refreshes both
 * adapters. A tap in either grid stores its position and the package id in static dataHelper
 * fields and clears the other grid's position, so at most one position is marked. The continue
 * button opens a payment dialog whose button writes the request body to outputCode and runs
 * buyPackageAPI, and its reply decides between the Payment screen, a success dialog, the Login
 * screen or an alert. The UI thread and the two background tasks pass data only through instance
 * fields (outputCode, response, response_staticPackage) and dataHelper statics.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import net.brivaria.ajrnii.Adapters.Payment_Adapter;
import net.brivaria.ajrnii.Adapters.Premium_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Adapters.Regular_Adapter;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Office_Sub extends AppCompatActivity {

    /**
     * Editor for the private "Ajrnii" preferences file; staticPackageAPI uses it to cache the
     * downloaded package data, so it must be assigned before that task's onPostExecute runs.
     */
    private SharedPreferences.Editor write;

    private String payment_type = "0";
    private Regular_Adapter regular_adapter;
    private Premium_Adapter premium_adapter;
    private RecyclerView premium_recycler;
    private RecyclerView regular_recycler;
    private Button btn_continue;
    private SharedPreferences preferences;
    private TextView title;
    /**
     * One progress dialog for the whole screen: shown while packages load and again while a
     * purchase is sent, and dismissed at the end of each task's onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Raw body of the static-packages reply, written on the background thread and read in
     * onPostExecute; it stays null until a request succeeds.
     */
    private String response_staticPackage;
    /**
     * Purchase request built in the payment dialog; outputCode is its string form, which
     * buyPackageAPI posts, and response holds the reply body or null after a network error.
     */
    private JSONObject json;
    private String outputCode;
    private String response;

    @Override
    protected void attachBaseContext (Context newBase){
        // attachBaseContext runs before onCreate, so the saved "LANG" value (with the current
        // dataHelper.language as fallback) decides the locale the base context is wrapped in and
        // the font applied from the start.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    public void setLocale (String lang){
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // dataHelper.language comes from the saved preference with lang only as fallback, while
        // the Locale below is built from the lang argument itself.
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Locale.setDefault(myLocale);
        // A fresh Configuration that carries only the locale is applied first; the second update
        // then sets the layout direction on the current configuration so right-to-left languages
        // mirror the layout, which needs API 17 or later.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        res.updateConfiguration(config, dm);

        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLayoutDirection(myLocale);
        getResources().updateConfiguration(conf, dm);
    }

    private void define_view (){
        // Must run after setContentView, since it looks up the inflated views.
        premium_recycler = findViewById(R.id.recyler_premium);
        regular_recycler = findViewById(R.id.recyler_regular);
        title = findViewById(R.id.title);
        btn_continue = findViewById(R.id.btn_continue);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The progress dialog cannot be cancelled, so the screen stays blocked until
        // staticPackageAPI dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onResume (){
        super.onResume();
        // Each time the screen comes back, for example from the Payment screen, both grid
        // positions are cleared so neither grid shows a marked item.
        dataHelper.selected_regular = -1;
        dataHelper.selected_premium = -1;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // These flags draw the layout behind the transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Runs before setContentView so the layout is inflated with the chosen locale.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_office__sub);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        // The task is started before the adapters exist, but onPostExecute runs on the main thread
        // only after onCreate returns, so the adapters it notifies exist by then.
        new staticPackageAPI().execute();
        regular_adapter = new Regular_Adapter(this);
        premium_adapter = new Premium_Adapter(this);
        // Two columns per grid; each RecyclerView needs its own layout manager, hence the second
        // instance for the premium grid.
        GridLayoutManager lharding = new GridLayoutManager(Office_Sub.this, 2);
        regular_recycler.setHasFixedSize(true);
        regular_recycler.setItemViewCacheSize(20);
        regular_recycler.setDrawingCacheEnabled(true);
        regular_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        regular_recycler.setLayoutManager(lharding);
        regular_recycler.setAdapter(regular_adapter);
        GridLayoutManager lharding2 = new GridLayoutManager(Office_Sub.this, 2);
        premium_recycler.setHasFixedSize(true);
        premium_recycler.setItemViewCacheSize(20);
        premium_recycler.setDrawingCacheEnabled(true);
        premium_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        premium_recycler.setLayoutManager(lharding2);
        premium_recycler.setAdapter(premium_adapter);
        regular_recycler.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick (View view,int position){
                        dataHelper.selected_regular = position;
                        dataHelper.selected_premium = -1;
                        dataHelper.selected_company_paygo = dataHelper.regular_static_package_array.get(position).id;
                        regular_adapter.notifyDataSetChanged();
                        premium_adapter.notifyDataSetChanged();
                    }
                })
        );
        premium_recycler.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick (View view,int position){
                        dataHelper.selected_premium = position;
                        dataHelper.selected_regular = -1;
                        dataHelper.selected_company_paygo = dataHelper.premium_static_package_array.get(position).id;
                        premium_adapter.notifyDataSetChanged();
                        regular_adapter.notifyDataSetChanged();
                    }
                })
        );
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // -1 in selected_company_paygo means no package has been picked yet.
                if (dataHelper.selected_company_paygo != -1) {
                    final Dialog mDialog = new Dialog(Office_Sub.this);
                    mDialog.setContentView(R.layout.dialog_payment);
                    TextView txt1 = mDialog.findViewById(R.id.textView1alert3);
                    ListView list = mDialog.findViewById(R.id.pay);
                    Button btn = mDialog.findViewById(R.id.button1alert);
                    txt1.setText(R.string.payment_method);

                    // The selected country's currency picks the payment list. For "KWD" (any case)
                    // it holds payment_knet, or nothing if that is null; otherwise it holds only
                    // payment_tap. The list is cleared first so opening the dialog again does not
                    // pile up entries.
                    if (dataHelper.account_selected_country_currency_en.equalsIgnoreCase("KWD")) {
                        dataHelper.payment_Array.clear();
                        if (dataHelper.payment_knet != null)
                            dataHelper.payment_Array.add(dataHelper.payment_knet);
                    } else {
                        dataHelper.payment_Array.clear();
                        dataHelper.payment_Array.add(dataHelper.payment_tap);
                    }
                    list.setAdapter(new Payment_Adapter(Office_Sub.this,
                            android.R.layout.simple_list_item_1, dataHelper.payment_Array));


                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                            // Continue stays disabled from here until buyPackageAPI's
                            // onPostExecute enables it again, so a second purchase cannot be sent
                            // while one is pending.
                            btn_continue.setClickable(false);
                            pDialog.show();
                            json = new JSONObject();
                            try {
                                json.put("api_token", dataHelper.user_token);
                                json.put("device_token", dataHelper.user_device_token);
                                json.put("type", "static");
                                json.put("package_id", dataHelper.selected_company_paygo);
                                json.put("count", 1);
                                json.put("device_token", dataHelper.user_device_token);
                                // payment_type is read from dataHelper; this class never sets that
                                // field.
                                json.put("payment_type", dataHelper.payment_type);
                                json.put("country_id", dataHelper.account_selected_country_id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // outputCode must be set before execute, because the background thread
                            // reads it.
                            outputCode = String.valueOf(json);

                            new buyPackageAPI().execute();
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mDialog.getWindow().setLayout(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
                    mDialog.show();
                } else {
                    // With no package picked, the button is enabled again and the progress dialog
                    // closed before the prompt is shown.
                    btn_continue.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Office_Sub.this, R.string.please_select_package);
                }
            }
        });
    }

    @Override
    public void onBackPressed (){
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp (){
        onBackPressed();
        return true;
    }

    private void connection_error (){
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog mDialog = new Dialog(Office_Sub.this);
        mDialog.setContentView(R.layout.dialog_view);
        LinearLayout layout1 = mDialog.findViewById(R.id.main);
        TextView txt1 = mDialog.findViewById(R.id.txt);
        Button btn = mDialog.findViewById(R.id.btn);
        txt1.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                mDialog.dismiss();
                new staticPackageAPI().execute();
            }
        });
        // The user can close the error dialog only with its button, which also starts the retry.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The background is set after show, once the dialog's window has been set up.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Posts outputCode to buyPackageOrCredit and stores the body in response. Network errors are
     * only logged, which leaves response null.
     */
    class buyPackageAPI extends AsyncTask {
        @Override
        protected Object doInBackground (Object[] params){
            // Cleared first so a body left from an earlier purchase is never read as this
            // request's reply.
            response = null;
            try {
                // Set up HTTP post
                URL url = new URL(dataHelper.base_url + "" + dataHelper.api_version + "/user/buyPackageOrCredit");
                URLConnection conn = url.openConnection();
                // setDoOutput makes the request a POST with a body; the writer is closed before
                // getInputStream is called, because the body must be fully sent before the reply
                // can be read.
                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                try {
                    wr.write(outputCode);

                    wr.flush();
                } finally {
                    wr.close();
                }
                // Get Response
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which does not change a JSON body.
                        sb.append(line);
                    }
                } finally {
                    reader.close();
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
        protected void onPostExecute (Object o){
            super.onPostExecute(o);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    if (response != null) {
                        if (jsonObject.getInt("status") == 1) {
                            // data.paymentDetails is itself a JSON string, so it is parsed a
                            // second time. Its own "status" of 200 means a payment page exists,
                            // and its URL is stored in dataHelper.InvoiceURL for the Payment
                            // screen.
                            if (jsonObject.getJSONObject("data").getString("payment_type").equals("Knet")) {
                                JSONObject payment = new JSONObject((jsonObject.getJSONObject("data").getString("paymentDetails")));
                                if (payment.getInt("status") == 200) {
                                    dataHelper.InvoiceURL = String.valueOf(payment.getString("payUrl"));
                                    startActivity(new Intent(Office_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Office_Sub.this, jsonObject.getJSONObject("data").getString("message"));
                                }
                            } else if (jsonObject.getJSONObject("data").getString("payment_type").equals("Tap")) {
                                JSONObject payment = new JSONObject(jsonObject.getJSONObject("data").getString("paymentDetails"));
                                if (payment.getInt("status") == 200) {
                                    // This branch reads the URL under "payurl" in lower case,
                                    // unlike "payUrl" in the branch above.
                                    dataHelper.InvoiceURL = String.valueOf(payment.getString("payurl"));
                                    startActivity(new Intent(Office_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Office_Sub.this, jsonObject.getJSONObject("data").getString("message"));
                                }
                            } else {
                                // Any other payment_type counts as a finished purchase with no
                                // external payment page, so a success dialog is shown whose button
                                // opens Home and finishes this screen.
                                pDialog.dismiss();
                                final Dialog mDialog = new Dialog(Office_Sub.this);
                                mDialog.setContentView(R.layout.dialog_view);
                                LinearLayout layout1 = mDialog.findViewById(R.id.main);
                                TextView txt1 = mDialog.findViewById(R.id.txt);
                                Button btn = mDialog.findViewById(R.id.btn);
                                txt1.setText(R.string.successfull_buy);
                                btn.setText(R.string.gotit);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick (View v){
                                        mDialog.dismiss();
                                        startActivity(new Intent(Office_Sub.this, Home.class));
                                        finish();
                                    }
                                });
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                                mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            }
                        } else if (jsonObject.getInt("status") == 401) {
                            // 401 sends the user to log in again, and this screen is finished so
                            // back does not return to it.
                            startActivity(new Intent(Office_Sub.this, Login.class));
                            finish();
                        } else if (jsonObject.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Office_Sub.this, jsonObject.getString("message"));

                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Runs on every path, including after the Payment screen is started, so the progress
            // dialog never stays open and continue is always enabled again.
            pDialog.dismiss();
            btn_continue.setClickable(true);
        }
    }

    /**
     * Fetches the static packages for dataHelper.account_selected_country_id with a GET request
     * and fills the shared package lists from the reply.
     */
    class staticPackageAPI extends AsyncTask {
        @Override
        protected Object doInBackground (Object[] objects){
            try {
                URL url = new URL(dataHelper.base_url + "" + dataHelper.api_version + "/static-packages?country_id=" + dataHelper.account_selected_country_id);
                Log.d("DEBUGAPI", " staticPackageAPI >>> " + dataHelper.base_url + "" + dataHelper.api_version + "/static-packages?country_id=" + dataHelper.account_selected_country_id);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators; an IOException here, or an HTTP error
                // status on getInputStream, leaves response_staticPackage unchanged.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                isr.close();
                response_staticPackage = sb.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Object o){
            super.onPostExecute(o);
            // A null body means no request has succeeded yet, so the error dialog is shown and its
            // button retries this task.
            if (response_staticPackage != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response_staticPackage.trim());
                    // A status other than 1 leaves the lists and grids unchanged; only the
                    // progress dialog is closed.
                    if (jsonObject.getInt("status") == 1) {
                        try {
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray package_array = object.getJSONArray("packages");
                            // All three lists are cleared before refilling, so a retry or reload
                            // does not duplicate packages.
                            dataHelper.individual_static_package_array.clear();
                            dataHelper.regular_static_package_array.clear();
                            dataHelper.premium_static_package_array.clear();
                            // The whole data object is cached as a string under "static_package";
                            // commit writes it before the loop continues.
                            write.putString("static_package", String.valueOf(object));
                            write.commit();
                            for (int i = 0; i < package_array.length(); i++) {
                                dataHelper.package_model package_model = new dataHelper.package_model();
                                // Each element is rebuilt from its string form before its fields
                                // are read, and any missing key throws JSONException.
                                JSONObject package_json = new JSONObject(package_array.getJSONObject(i) + "");
                                package_model.id = package_json.getInt("id");
                                package_model.title_en = package_json.getString("title_en");
                                package_model.title_ar = package_json.getString("title_ar");
                                package_model.note_en = package_json.getString("note_en");
                                package_model.note_ar = package_json.getString("note_ar");
                                package_model.old_price = package_json.getString("old_price");
                                package_model.price = package_json.getString("price");
                                // The description language is fixed when the list loads: "en"
                                // takes description_en and every other language takes
                                // description_ar.
                                if (dataHelper.language.equals("en")) {
                                    package_model.description = package_json.getString("description_en");
                                } else {
                                    package_model.description = package_json.getString("description_ar");
                                }
                                package_model.user_type = package_json.getString("user_type");
                                package_model.count_day = package_json.getInt("count_day");
                                package_model.count_show_day = package_json.getInt("count_show_day");
                                package_model.count_advertising = package_json.getInt("count_advertising");
                                package_model.count_premium = package_json.getInt("count_premium");
                                package_model.is_enable = package_json.getInt("is_enable");
                                package_model.count_pin_to_top = package_json.getInt("is_premium");
                                package_model.created_at = package_json.getString("created_at");
                                // Company packages are split into premium and regular lists
                                if (package_json.getString("user_type").equals("individual")) {
                                    // Packages whose user_type is neither "individual" nor
                                    // "company" are dropped.
                                    dataHelper.individual_static_package_array.add(package_model);
                                } else if (package_json.getString("user_type").equals("company")) {
                                    if (package_json.getInt("is_premium") == 1) {
                                        dataHelper.premium_static_package_array.add(package_model);
                                    } else {
                                        dataHelper.regular_static_package_array.add(package_model);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error part way through leaves the lists partly filled; the
                            // grids are still refreshed below with whatever was added.
                            e.printStackTrace();
                            connection_error();
                        }
                        premium_adapter.notifyDataSetChanged();
                        regular_adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    connection_error();
                }
            } else {
                connection_error();
            }
            // Closes the progress dialog on every path, including after connection_error has shown
            // its dialog.
            pDialog.dismiss();
        }
    }
}
