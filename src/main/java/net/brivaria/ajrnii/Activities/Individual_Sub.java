/*
 * Shows a two-column grid of individual packages fetched from the server for the selected country,
 * lets the user pick one and a payment method, then posts a purchase and routes on the reply.
 * staticPackageAPI fills the shared dataHelper package lists, which the adapter reads, and saves
 * the raw data under "static_package" in the "Ajrnii" preferences. Selection lives in
 * dataHelper.selected_paygo and dataHelper.selected_paygo_amount. The Continue flow builds the
 * request JSON into the outputCode field, which buyPackageAPI reads on its background thread, so
 * outputCode must be set before that task is executed. One ProgressDialog, pDialog, is shared by
 * both tasks, and each task dismisses it when it finishes.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import net.brivaria.ajrnii.Adapters.Individual_PayGo_Adapter;
import net.brivaria.ajrnii.Adapters.Payment_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Individual_Sub extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Individual_PayGo_Adapter adapter;
    private String response, response_staticPackage;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private TextView title;
    private SharedPreferences.Editor write;
    private Button btn_continue;
    private JSONObject json;
    private String outputCode, payment_type = "0";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preferences and language are ready before any resource is
        // loaded. The "LANG" key in the default preferences wins; if it is unset, the current
        // dataHelper.language is kept.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // The wrapped context carries the chosen locale, so every resource lookup in this activity
        // resolves against that language.
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * The locale applied to the resources comes from lang, and dataHelper.language is reloaded
     * from preferences and falls back to lang when "LANG" is unset.
     */
    public void setLocale(String lang) {

        // The font is switched using the passed lang, not the value reloaded from preferences on
        // the next line.
        change_Language.change_font(Individual_Sub.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(Individual_Sub.this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // A fresh Configuration replaces the locale first. The resources' current configuration is
        // then read back so the layout direction can be set on it, which lets right-to-left
        // languages mirror the views.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection only exists from API 17, so on older devices only the locale changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, or findViewById returns null. The loading dialog is shown
     * here and stays up until staticPackageAPI.onPostExecute dismisses it.
     */
    private void define_view() {
        recyclerView = findViewById(R.id.recyler_long);
        title = findViewById(R.id.title);
        btn_continue = findViewById(R.id.btn_continue);
        pDialog = new ProgressDialog(Individual_Sub.this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this
                .getClass()
                .getSimpleName());
        // A transparent status bar plus the fullscreen-stable flags lets the layout draw behind
        // the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The locale is applied before setContentView so the inflated layout picks up strings and
        // direction for the current language.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_individual_sub);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // This editor writes to the private "Ajrnii" file, which is separate from the default
        // preferences read for "LANG".
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();

        adapter = new Individual_PayGo_Adapter(Individual_Sub.this);
        // The fetch starts before the adapter is attached, but onPostExecute runs later on the
        // main thread, so the adapter is in place by the time notifyDataSetChanged is called.
        new staticPackageAPI().execute();

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a cell records its position and resets the amount to 0. Continue then
                // rejects the choice until selected_paygo_amount becomes non-zero again.
                dataHelper.selected_paygo = position;
                dataHelper.selected_paygo_amount = 0;
                // A full refresh lets the adapter redraw which cell is selected.
                adapter.notifyDataSetChanged();
            }
        }));

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both a non-zero amount and a non-zero package id are required; an id of 0 counts
                // as no package chosen. The amount is tested first, so the list lookup only
                // happens when an amount is set.
                if (dataHelper.selected_paygo_amount != 0 && dataHelper.individual_static_package_array.get(dataHelper.selected_paygo).id != 0) {


                    final Dialog alert = new Dialog(Individual_Sub.this);
                    alert.setContentView(R.layout.dialog_payment);
                    TextView textView1alert = (TextView) alert
                            .findViewById(R.id.textView1alert3);
                    ListView listView = alert.findViewById(R.id.pay);
                    Button button1alert = alert.findViewById(R.id.button1alert);

                    textView1alert.setText(R.string.payment_method);
                    // The payment list is shared and rebuilt on every open. For KWD it holds only
                    // the knet entry, or nothing if that entry is null. For any other currency it
                    // holds only the tap entry.
                    if (dataHelper.account_selected_country_currency_en.equalsIgnoreCase("KWD")) {
                        dataHelper.payment_Array.clear();
                        if (dataHelper.payment_knet != null)
                            dataHelper.payment_Array.add(dataHelper.payment_knet);


                    } else {
                        dataHelper.payment_Array.clear();
                        dataHelper.payment_Array.add(dataHelper.payment_tap);
                    }
                    listView.setAdapter(new Payment_Adapter(Individual_Sub.this, android.R.layout.simple_list_item_1, dataHelper.payment_Array));

                    button1alert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Continue is disabled to stop a second purchase while this one is in
                            // flight. buyPackageAPI.onPostExecute re-enables it.
                            btn_continue.setClickable(false);
                            pDialog.show();
                            json = new JSONObject();
                            try {

                                // The payment_type sent comes from dataHelper.payment_type, not
                                // from this activity's own payment_type field.
                                json.put("api_token", dataHelper.user_token);
                                json.put("type", "static");
                                json.put("package_id", dataHelper.individual_static_package_array.get(dataHelper.selected_paygo).id);
                                json.put("count", dataHelper.selected_paygo_amount);
                                json.put("device_token", dataHelper.user_device_token);
                                json.put("payment_type", dataHelper.payment_type);
                                json.put("country_id", dataHelper.account_selected_country_id);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The string form of the JSON is stored in the field because the
                            // background task reads outputCode rather than receiving it as a
                            // parameter.
                            outputCode = "" + json;
                            new buyPackageAPI().execute();
                            alert.dismiss();
                        }
                    });

                    alert.setCanceledOnTouchOutside(true);
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    alert.show();
                } else {
                    // In this branch, alert names the imported alert helper class, because the
                    // Dialog local above is scoped to the if block.
                    btn_continue.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Individual_Sub.this, R.string.please_select_package);
                }


            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Builds a non-cancelable dialog whose button always retries staticPackageAPI. This happens
     * even when the failure came from buyPackageAPI.
     */
    private void connection_error() {

        final Dialog alert = new Dialog(Individual_Sub.this);
        alert.setContentView(R.layout.dialog_view);
        LinearLayout main = alert.findViewById(R.id.main);
        TextView txt = alert.findViewById(R.id.txt);
        Button btn = alert.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                new staticPackageAPI().execute();
            }
        });

        // Touching outside cannot dismiss it, so the only way out is the retry button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    // Posts the package purchase request built in outputCode
    class buyPackageAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Cleared first, so a failed request leaves null rather than the previous purchase's
            // reply. onPostExecute treats null as a connection error.
            response = null;
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/buyPackageOrCredit");
                Log.d("DEBUGAPI", "buyPackageAPI url  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/buyPackageOrCredit");
                URLConnection connection = url.openConnection();
                // Enabling output makes the HTTP connection send a POST with the JSON body.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter out = new OutputStreamWriter(
                        connection.getOutputStream(), "UTF-8");
                try {
                    out.write(outputCode);
                    out.flush();
                } finally {
                    out.close();
                }
                // For an HTTP error status, getInputStream throws IOException, so response stays
                // null. Lines are joined without separators, which does not matter for JSON.
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String aux = "";
                try {
                    while ((aux = in.readLine()) != null) {
                        builder.append(aux);
                    }
                } finally {
                    in.close();
                    inputStreamReader.close();
                }
                response = builder.toString();
                Log.d("DEBUGAPI", "response  >>> " + response);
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
            // Routing on "status": 1 means success, which is then split by data.payment_type. 401
            // sends the user to Login. -1 shows the server message. Any other status only
            // dismisses the progress dialog.
            if (response != null) {
                try {
                    JSONObject jsonresponse = new JSONObject(response.trim());
                    if (response != null) {
                        if (jsonresponse.getInt("status") == 1) {
                            // data.paymentDetails is itself a JSON string and is parsed a second
                            // time. With an inner status of 200, the pay link goes into
                            // dataHelper.InvoiceURL for the Payment activity. Knet reads the key
                            // "payUrl", while Tap reads "payurl".
                            if (jsonresponse.getJSONObject("data").getString("payment_type").equals("Knet")) {
                                JSONObject Knet_obj = new JSONObject(jsonresponse.getJSONObject("data").getString("paymentDetails"));
                                if (Knet_obj.getInt("status") == 200) {
                                    dataHelper.InvoiceURL = Knet_obj.getString("payUrl") + "";
                                    startActivity(new Intent(Individual_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    // Here alert is the helper class. The Dialog named alert is
                                    // declared only in the final else branch.
                                    alert.show(Individual_Sub.this, jsonresponse.getJSONObject("data").getString("message") + "");

                                }
                            } else if (jsonresponse.getJSONObject("data").getString("payment_type").equals("Tap")) {
                                JSONObject TAP_obj = new JSONObject(jsonresponse.getJSONObject("data").getString("paymentDetails"));
                                if (TAP_obj.getInt("status") == 200) {
                                    dataHelper.InvoiceURL = TAP_obj.getString("payurl") + "";
                                    startActivity(new Intent(Individual_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Individual_Sub.this, jsonresponse.getJSONObject("data").getString("message") + "");

                                }
                            } else {
                                // Any payment_type other than Knet or Tap is treated as an
                                // immediate successful purchase. The dialog's button goes to Home
                                // and finishes this activity.
                                pDialog.dismiss();
                                final Dialog alert = new Dialog(Individual_Sub.this);
                                alert.setContentView(R.layout.dialog_view);
                                LinearLayout main = alert.findViewById(R.id.main);
                                TextView txt = alert.findViewById(R.id.txt);
                                Button btn = alert.findViewById(R.id.btn);
                                txt.setText(R.string.successfull_buy);
                                btn.setText(R.string.gotit);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        startActivity(new Intent(Individual_Sub.this, Home.class));
                                        finish();
                                    }
                                });

                                // Not cancelable by an outside touch, so the only exit is the
                                // button that leads to Home.
                                alert.setCanceledOnTouchOutside(false);
                                alert.show();
                                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            }
                        } else if (jsonresponse.getInt("status") == 401) {
                            startActivity(new Intent(Individual_Sub.this, Login.class));
                            finish();
                        } else if (jsonresponse.getInt("status") == -1) {
                            pDialog.dismiss();
                            alert.show(Individual_Sub.this, jsonresponse.getString("message") + "");
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is reported as a connection error. The retry
                    // it offers reloads the package list.
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Runs on every path, so the spinner is gone and Continue is clickable again, even
            // after Payment or Login has been started.
            pDialog.dismiss();
            btn_continue.setClickable(true);
        }
    }


    /**
     * GETs the static packages for dataHelper.account_selected_country_id. It fills the
     * individual, regular and premium lists that the adapter and other screens read.
     */
    class staticPackageAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/static-packages?country_id="+dataHelper.account_selected_country_id);
                Log.d("DEBUGAPI", "url  >>> " + dataHelper.base_url + dataHelper.api_version + "/static-packages?country_id="+dataHelper.account_selected_country_id);
                // No output is enabled, so the request is a plain GET. The content-type header has
                // no body to describe.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                InputStream stream = connection.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(stream);
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String aux = "";
                // Lines are concatenated without newlines before parsing.
                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                reader.close();
                streamReader.close();
                response_staticPackage = builder.toString();
                Log.d("DEBUGAPI", "response_staticPackage  >>> " + response_staticPackage);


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
            if (response_staticPackage != null) {
                try {
                    JSONObject jsonObject2 = new JSONObject(response_staticPackage.trim());
                    // Only status 1 updates the lists. Any other status leaves them as they were
                    // and just dismisses the dialog.
                    if (jsonObject2.getInt("status") == 1) {
                        try {

                            JSONObject jsonobject = jsonObject2.getJSONObject("data");

                            JSONArray jsonArray = new JSONArray();

                            jsonArray = jsonobject.getJSONArray("packages");

                            // All three lists are cleared before the loop, so a reload replaces
                            // rather than appends.
                            dataHelper.individual_static_package_array.clear();
                            dataHelper.regular_static_package_array.clear();
                            dataHelper.premium_static_package_array.clear();


                            // The whole data object is saved as a string. commit writes
                            // synchronously on the main thread before the loop runs.
                            write.putString("static_package", String.valueOf(jsonobject));
                            write.commit();

                            for (int x = 0; x < jsonArray.length(); x++) {

                                dataHelper.package_model package_model = new dataHelper.package_model();
                                JSONObject obj = new JSONObject(String.valueOf(jsonArray.getJSONObject(x)));

                                package_model.id = obj.getInt("id");
                                package_model.title_en = obj.getString("title_en");
                                package_model.title_ar = obj.getString("title_ar");
                                package_model.note_en = obj.getString("note_en");
                                package_model.note_ar = obj.getString("note_ar");
                                package_model.old_price = obj.getString("old_price");
                                package_model.price = obj.getString("price");
                                // Only the description is localized at parse time, using
                                // dataHelper.language. Titles and notes keep both languages.
                                if (dataHelper.language.equals("en")) {
                                    package_model.description = obj.getString("description_en");
                                } else {
                                    package_model.description = obj.getString("description_ar");
                                }
                                package_model.user_type = obj.getString("user_type");
                                package_model.count_day = obj.getInt("count_day");
                                package_model.count_show_day = obj.getInt("count_show_day");
                                package_model.count_advertising = obj.getInt("count_advertising");
                                package_model.count_premium = obj.getInt("count_premium");
                                package_model.is_enable = obj.getInt("is_enable");
                                // count_pin_to_top is filled from the "is_premium" field.
                                package_model.count_pin_to_top = obj.getInt("is_premium");
                                package_model.created_at = obj.getString("created_at");


                                // Sorts each package by user_type. Example: three entries,
                                // "individual", "company" with is_premium 1, and "company" with
                                // is_premium 0, put one package in each of the individual, premium
                                // and regular lists. Any other user_type is skipped.
                                if (obj.getString("user_type").equals("individual")) {
                                    dataHelper.individual_static_package_array.add(package_model);
                                } else if (obj.getString("user_type").equals("company")) {


                                    if (obj.getInt("is_premium") == 1) {
                                        dataHelper.premium_static_package_array.add(package_model);
                                    } else {
                                        dataHelper.regular_static_package_array.add(package_model);

                                    }
                                }


                            }


                        } catch (JSONException e) {
                            // On a parse failure partway through, the lists keep the packages
                            // added so far. The error dialog is shown, and the refresh below still
                            // runs.
                            e.printStackTrace();
                            connection_error();
                        }

                        // Runs whether or not the inner parse succeeded, so the grid shows
                        // whatever the individual list now holds.
                        adapter.notifyDataSetChanged();


                    }
                } catch (Exception e) {
                    connection_error();
                }

            } else {
                connection_error();
            }
            // Dismisses the loading dialog shown by define_view on every path, including failures.
            pDialog.dismiss();
        }
    }

}
