/*
 * Shows long-term subscription packages for the account's selected country, lets the user pick one
 * and a payment method, then posts a purchase request and sends the user to a payment, success,
 * home or login screen. On create, packageAPI fetches the package list in the background, splits
 * it into the shared individual and company lists in dataHelper, and refreshes the adapter.
 * Tapping a row records the chosen index and package id in dataHelper. The payment dialog's
 * confirm button builds the request body into outputCode before starting buyPackageAPI, which
 * reads it. Both tasks share one progress dialog, which define_view shows first.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.Long_Term_Adapter;
import net.brivaria.ajrnii.Adapters.Payment_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Long_Term_Sub extends AppCompatActivity {
    /**
     * write and read point at the "Ajrnii" preferences file, while preferences points at the
     * default preferences that hold "LANG".
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private SharedPreferences preferences;
    private Long_Term_Adapter long_term_adapter;
    private RecyclerView recyclerView;
    private TextView title;
    private Button btn_continue;
    private JSONObject json;
    /**
     * outputCode is set on the UI thread just before buyPackageAPI starts and is read on its
     * worker thread. response and response_package hold raw response bodies and stay null when a
     * request fails.
     */
    private String outputCode, response, response_package;
    /**
     * A single non-cancelable progress dialog shared by the initial load and the purchase request.
     */
    private ProgressDialog pDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the saved language is read here and the
        // wrapped context resolves resources in that language from the start. If "LANG" is unset,
        // the current dataHelper.language is kept.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * dataHelper.language is reloaded from "LANG", defaulting to lang, while the locale applied
     * below comes from lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Long_Term_Sub.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17, so the guard keeps older devices from
        // calling it. Applying the locale's direction mirrors layouts for right-to-left languages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void define_view() {
        recyclerView=findViewById(R.id.recyler_long_term);
        title=findViewById(R.id.title);
        btn_continue=findViewById(R.id.btn_continue);
        // The dialog is shown before packageAPI starts and stays up until that task's
        // onPostExecute dismisses it.
        pDialog = new ProgressDialog(Long_Term_Sub.this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        // With no stored value, the user type defaults to "individual".
        dataHelper.user_type = read.getString("user_type", "individual");

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Re-reading on every resume picks up a user type changed on another screen when the user
        // returns here.
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        dataHelper.user_type = read.getString("user_type", "individual");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " +  this.getClass().getSimpleName());
        Window w = getWindow();
        // A transparent status bar plus these layout flags lets the content draw beneath the
        // status bar.
        w.setStatusBarColor(Color.TRANSPARENT);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setLocale must run before setContentView so the layout inflates with the chosen locale's
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_long__term__sub);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        long_term_adapter = new Long_Term_Adapter(Long_Term_Sub.this);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(Long_Term_Sub.this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(long_term_adapter);
        // The load starts after the adapter is attached, so notifyDataSetChanged in onPostExecute
        // refreshes a list that is already on screen.
        new packageAPI().execute();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(Long_Term_Sub.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes the list that matches dataHelper.user_type_usage, and any
                // value other than "individual" selects the company list. For example, tapping row
                // 2 with "company" stores company_long_Package_array.get(2).id.
                dataHelper.selected_long = position;
                if (dataHelper.user_type_usage.equals("individual")) {
                    dataHelper.selected_long_id = dataHelper.individual_long_Package_array.get(position).id;
                } else {
                    dataHelper.selected_long_id = dataHelper.company_long_Package_array.get(position).id;
                }
                // Rebinds every row so each one can reflect the new dataHelper.selected_long.
                long_term_adapter.notifyDataSetChanged();

            }
        }));
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected_long_id of -1 is treated as no package chosen and leads to the alert
                // in the else branch.
                if (dataHelper.selected_long_id != -1) {
                    final Dialog dialog1 = new Dialog(Long_Term_Sub.this);
                    dialog1.setContentView(R.layout.dialog_payment);
                    TextView textview_title = dialog1.findViewById(R.id.textView1alert3);
                    ListView lv_payment = dialog1.findViewById(R.id.pay);
                    Button btn = dialog1.findViewById(R.id.button1alert);
                    textview_title.setText(R.string.payment_method);
                    // payment_Array is cleared each time so reopening the dialog never accumulates
                    // entries. KWD accounts are offered only the KNET entry, and only when it is
                    // non-null, so that list can be empty. Every other currency gets only the Tap
                    // entry.
                    if (dataHelper.account_selected_country_currency_en.equalsIgnoreCase("KWD")) {
                        dataHelper.payment_Array.clear();
                        if (dataHelper.payment_knet != null)
                            dataHelper.payment_Array.add(dataHelper.payment_knet);
                    } else {
                        dataHelper.payment_Array.clear();
                        dataHelper.payment_Array.add(dataHelper.payment_tap);
                    }
                    lv_payment.setAdapter(new Payment_Adapter(Long_Term_Sub.this, android.R.layout.simple_list_item_1, dataHelper.payment_Array));

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabling continue blocks a second purchase while one is in flight.
                            // buyPackageAPI's onPostExecute makes it clickable again.
                            btn_continue.setClickable(false);
                            pDialog.show();
                            json = new JSONObject();
                            try {
                                json.put("api_token", dataHelper.user_token);
                                json.put("device_token", dataHelper.user_device_token);
                                // The body always buys one "normal" item. The package, payment
                                // type and country are taken from the shared dataHelper fields at
                                // the moment of the tap.
                                json.put("type", "normal");
                                json.put("package_id", dataHelper.selected_long_id);
                                json.put("count", 1);
                                json.put("device_token", dataHelper.user_device_token);
                                json.put("payment_type", dataHelper.payment_type);
                                json.put("country_id", dataHelper.account_selected_country_id);

                            } catch (JSONException e1) {
                                // If a put throws, the partly filled object is still serialized
                                // and sent.
                                e1.printStackTrace();
                            }
                            // outputCode must be assigned before execute, because doInBackground
                            // reads it from the field.
                            outputCode = String.valueOf(json);
                            new buyPackageAPI().execute();
                            dialog1.dismiss();
                        }
                    });

                    dialog1.setCanceledOnTouchOutside(true);
                    dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog1.show();
                } else {
                    // No package is selected, so the button is re-enabled, the progress dialog is
                    // dismissed and the user is asked to pick one.
                    btn_continue.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Long_Term_Sub.this, R.string.please_select_package);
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
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(Long_Term_Sub.this);
        dialog.setContentView(R.layout.dialog_view);
        LinearLayout main = dialog.findViewById(R.id.main);
        TextView textview_title = dialog.findViewById(R.id.txt);
        Button btn = dialog.findViewById(R.id.btn);
        textview_title.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * doInBackground performs a GET and stores the body in response_package. onPostExecute runs on
     * the UI thread, parses the body, fills the shared lists and dismisses the progress dialog.
     */
    class packageAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            try {
                // The country id is appended as a query parameter. For example, id 3 gives
                // base_url + api_version + "/packages?country_id=3".
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/packages?country_id=" + dataHelper.account_selected_country_id);
                Log.d("DEBUGAPI", "url  >>> " + dataHelper.base_url + dataHelper.api_version + "/packages?country_id=" + dataHelper.account_selected_country_id);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // HttpURLConnection throws an IOException here for error statuses such as 404 or
                // 500, so response_package is not assigned on those.
                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves a JSON body intact.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                isw.close();
                response_package = sb.toString();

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
            if (response_package != null) {
                try {
                    final JSONObject responseMainObject = new JSONObject(response_package.trim());
                    // Any status other than 1 adds no package and shows no message. Only the
                    // progress dialog is dismissed.
                    if (responseMainObject.getInt("status") == 1) {
                        try {
                            JSONArray responseMainDataArray;
                            JSONArray responseMainPackagesDataArray;
                            responseMainDataArray = new JSONArray();
                            JSONObject responseMainDataObject = responseMainObject.getJSONObject("data");
                            responseMainPackagesDataArray = responseMainDataObject.getJSONArray("packages");
                            // Both lists are cleared before refilling so a repeated load does not
                            // duplicate packages.
                            dataHelper.individual_long_Package_array.clear();
                            dataHelper.company_long_Package_array.clear();
                            // The whole data object is cached under "package". commit writes
                            // synchronously on the UI thread.
                            write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
                            write.putString("package", String.valueOf(responseMainDataObject));
                            write.commit();
                            for (int i = 0; i < responseMainPackagesDataArray.length(); i++) {
                                dataHelper.package_model package_model = new dataHelper.package_model();
                                // Rebuilding the object from its string form gives a separate copy
                                // of the array element.
                                JSONObject packageObject = new JSONObject(String.valueOf(responseMainPackagesDataArray.getJSONObject(i)));
                                package_model.id = packageObject.getInt("id");
                                package_model.title_en = packageObject.getString("title_en");
                                package_model.title_ar = packageObject.getString("title_ar");
                                package_model.note_en = packageObject.getString("note_en");
                                package_model.note_ar = packageObject.getString("note_ar");
                                package_model.old_price = packageObject.getString("old_price");
                                package_model.price = packageObject.getString("price");
                                // The description is fixed at parse time: "en" gets the English
                                // text and any other language gets the Arabic text. Titles and
                                // notes keep both languages.
                                if (dataHelper.language.equals("en")) {
                                    package_model.description = packageObject.getString("description_en");
                                } else {
                                    package_model.description = packageObject.getString("description_ar");
                                }
                                package_model.user_type = packageObject.getString("user_type");
                                package_model.count_day = packageObject.getInt("count_day");
                                package_model.count_show_day = packageObject.getInt("count_show_day");
                                package_model.count_pin_to_top = packageObject.getInt("count_pin_to_top");
                                package_model.count_advertising = packageObject.getInt("count_advertising");
                                package_model.count_premium = packageObject.getInt("count_premium");
                                package_model.is_enable = packageObject.getInt("is_enable");
                                package_model.created_at = packageObject.getString("created_at");
                                // A package whose user_type is neither "individual" nor "company"
                                // goes into neither list.
                                if (packageObject.getString("user_type").equals("individual")) {
                                    dataHelper.individual_long_Package_array.add(package_model);
                                } else if (packageObject.getString("user_type").equals("company")) {
                                    dataHelper.company_long_Package_array.add(package_model);
                                }
                            }
                            long_term_adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            connection_error();
                        }
                    }
                } catch (Exception e) {
                    connection_error();
                }
            } else {
                connection_error();
            }
            // Reached on every path, so the loading dialog never stays up after the list request
            // ends.
            pDialog.dismiss();

        }
    }

    /**
     * Posts outputCode to the purchase endpoint and, on the UI thread, branches on the returned
     * status and payment type.
     */
    class buyPackageAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            // Resetting first ensures a failed request is not mistaken for the body of an earlier
            // purchase.
            response = null;
            try {
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/buyPackageOrCredit");
                Log.d("DEBUGAPI", "buyPackageAPI  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/buyPackageOrCredit");
                URLConnection connection = url.openConnection();
                // setDoOutput makes the connection send a request body, which for HTTP turns the
                // request into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                try {
                    out.write(outputCode);
                    out.flush();
                } finally {
                    // Closing in finally releases the writer even when write or flush throws.
                    out.close();
                }
                InputStream in = connection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    isw.close();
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
                    final JSONObject responseMainObject = new JSONObject(response.trim());
                    if (response != null) {
                        if (responseMainObject.getInt("status") == 1) {

                            // On status 1, data.payment_type picks the flow: "Knet" and "Tap" open
                            // a payment page, and any other value counts as a completed purchase.
                            // paymentDetails arrives as a JSON string and is parsed into its own
                            // object.
                            if (responseMainObject.getJSONObject("data").getString("payment_type").equals("Knet")) {

                                JSONObject json_payment_details = new JSONObject(responseMainObject.getJSONObject("data").getString("paymentDetails"));
                                if (json_payment_details.getInt("status") == 200) {
                                    // The payment URL reaches the Payment screen through
                                    // dataHelper.InvoiceURL rather than an intent extra. KNET
                                    // reads the key "payUrl".
                                    dataHelper.InvoiceURL = String.valueOf(json_payment_details.getString("payUrl"));
                                    startActivity(new Intent(Long_Term_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Long_Term_Sub.this, responseMainObject.getJSONObject("data").getString("message"));
                                }
                            } else if (responseMainObject.getJSONObject("data").getString("payment_type").equals("Tap")) {

                                JSONObject json_payment_details = new JSONObject(responseMainObject.getJSONObject("data").getString("paymentDetails"));
                                if (json_payment_details.getInt("status") == 200) {
                                    // Tap reads the lowercase key "payurl".
                                    dataHelper.InvoiceURL = String.valueOf(json_payment_details.getString("payurl"));
                                    startActivity(new Intent(Long_Term_Sub.this, Payment.class));
                                } else {
                                    pDialog.dismiss();
                                    alert.show(Long_Term_Sub.this, responseMainObject.getJSONObject("data").getString("message"));
                                }
                            } else {
                                pDialog.dismiss();
                                final Dialog dialog = new Dialog(Long_Term_Sub.this);
                                dialog.setContentView(R.layout.dialog_view);
                                LinearLayout main = dialog.findViewById(R.id.main);
                                TextView textview_title = dialog.findViewById(R.id.txt);
                                Button btn = dialog.findViewById(R.id.btn);
                                textview_title.setText(R.string.successfull_buy);
                                btn.setText(R.string.gotit);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();
                                        // Opening Home and finishing this activity keeps back from
                                        // returning to the purchase screen.
                                        startActivity(new Intent(Long_Term_Sub.this, Home.class));
                                        finish();
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }

                        } else if (responseMainObject.getInt("status") == 401) {
                            startActivity(new Intent(Long_Term_Sub.this, Login.class));
                            finish();
                        } else if (responseMainObject.getInt("status") == -1) {
                            pDialog.dismiss();
                            // For status -1 the message comes from the top-level "message",
                            // whereas the failed KNET and Tap branches read data.message. Any
                            // other status shows nothing.
                            alert.show(Long_Term_Sub.this, responseMainObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing expected key is reported as a connection
                    // error.
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            pDialog.dismiss();
            // The progress dialog is dismissed and continue is re-enabled after every outcome,
            // including after starting another screen.
            btn_continue.setClickable(true);
        }
    }
}
