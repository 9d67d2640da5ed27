/*
 * Shows the signed-in user's payments as an expandable list, fetched from the server one page at a
 * time. Each group row shows the date, type, price with currency and status. Its single child row
 * shows the reference, type and description. Rows are kept in the shared
 * dataHelper.payment_history_Array, and page and last_page are static, so a reopened screen shows
 * rows already loaded without a new request. paymentAPI fetches the current page and appends its
 * rows to the array. When the adapter draws the last group row, loadMoreData requests the next
 * page. The callpage flag allows only one paging request at a time, and onPostExecute sets it back
 * after each response.
 */
package net.brivaria.ajrnii.Activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment_History extends AppCompatActivity {
    //---Vars------//
    private boolean callpage = true;
    /**
     * Set from each response's "last_page". No more pages are requested once page reaches it.
     * Like page, it lives as long as the shared payment_history_Array, so a reopened screen goes
     * on paging from where the rows it shows end.
     */
    private static int last_page = 1;
    private String Response;
    private JSONObject output;
    private String OutputCode;
    private Toolbar toolbar;
    private TextView txtloading;
    private payment_adapter payment_adapter;
    private ImageView imageadd;
    private SharedPreferences preferences;
    private ExpandableListView list;
    /**
     * Static, like last_page. Reset to 1 only when onCreate finds no stored rows, and increased by
     * one before each follow-up request.
     */
    private static int page = 1;
    private ProgressBar progressBar, pb_loading;
    private ProgressDialog pDialog;

    //------ Apply Language --------//
    public void setLocale(String lang) {

        change_Language.change_font(Payment_History.this, lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(Payment_History.this);
        dataHelper.language = preferences.getString("LANG", lang);

        // Same steps as Payment.setLocale: the locale is always lang, while dataHelper.language is
        // refreshed from the stored "LANG".
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction is only settable from API 17. For example, "ar" gives a right-to-left
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    private void define_view() {
        imageadd = findViewById(R.id.imageadd);
        list = findViewById(R.id.notiflist);
        txtloading = findViewById(R.id.textView105);
        progressBar = findViewById(R.id.progressBar10);
        // Both fields point to the same view, so showing or hiding either one affects the same
        // bar.
        pb_loading = findViewById(R.id.progressBar10);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_payment__history);

        //----- Toolbar -----//
        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //----- Init all views -----//
        define_view();
        imageadd.setImageResource(R.drawable.add);
        // Until rows arrive, the list shows txtloading in their place. Response handling later
        // replaces its text with a "no payments" or error message.
        list.setEmptyView(txtloading);

        progressBar.setVisibility(View.VISIBLE);

        //----- Setting up the adapter -----//
        payment_adapter = new payment_adapter();

        progressBar.setVisibility(View.INVISIBLE);

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with credit goes to Add_New_Advertise. With credit "0" or an
                // empty string, the user goes to Buy_Package. A user who is not logged in goes to
                // Login.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        // Go to add new advertise.
                        startActivity(new Intent(Payment_History.this, Add_New_Advertise.class));
                    } else {
                        // Show buy pack page.
                        startActivity(new Intent(Payment_History.this, Buy_Package.class));
                    }
                } else {
                    // Go to login page.
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Payment_History.this, Login.class));
                }
            }
        });

        new getdata(Payment_History.this);
        // Stored rows are reused without a request. Only an empty list starts over from page 1.
        // Otherwise paging continues from the static page and last_page.
        if (dataHelper.payment_history_Array.size() == 0) {
            // Load and get data from server....
            page = 1;
            pb_loading.setVisibility(View.VISIBLE);

            new paymentAPI().execute();
        } else {
            // Do stuff with data....
            progressBar.setVisibility(View.INVISIBLE);
            list.setAdapter(payment_adapter);
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Here the up arrow just does the default back action, which closes this screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads one page of the user's payment history from the server.
     */
    class paymentAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // If the request throws, Response stays null.
            Response = null;
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;
            try {
                // The query carries the user token, device token, page number and language.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/payments" + "?api_token=" + dataHelper.user_token + "&device_token=" + dataHelper.user_device_token + "&page=" + page + "&language=" + dataHelper.language);
                // The logged address leaves out api_token and device_token.
                Log.d("DEBUGAPI", "paymentAPI url  >>> " + dataHelper.base_url + dataHelper.api_version + "/user/payments" + "?page=" + page + "&language=" + dataHelper.language);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws IOException for an HTTP error status. That case is caught
                // below and leaves Response null.
                InputStream inputStream = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                //-----  Set up Response of the server to original string  -----//
                String line;
                // Lines are joined without separators, which does not affect parsing the JSON
                // body.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                Response = builder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on success and on failure, so the connection is released either way.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Response is null when this request did not succeed.
            if (Response != null) {
                try {
                    JSONArray array = new JSONArray();
                    JSONObject new_object = new JSONObject();
                    dataHelper.payment_history_model model;
                    JSONObject item = new JSONObject();
                    JSONObject response = new JSONObject(Response.toString());
                    // Status 1 carries data.data (the rows) and data.last_page. Status 205 is
                    // handled like an empty page. Any other status shows the server's message.
                    if (response.getInt("status") == 1) {
                        array = response.getJSONObject("data").getJSONArray("data");
                        // Stored before the rows are read. loadMoreData compares it with page to
                        // decide whether to request more.
                        last_page = response.getJSONObject("data").getInt("last_page");
                        if (array.length() > 0) {
                            //--- Get Date to the arraylist ---//
                            for (int i = 0; i < array.length(); i++) {
                                //------ Create new model object ----//
                                model = new dataHelper.payment_history_model();
                                //----- Get the current item -----//
                                item = new JSONObject(String.valueOf(array.getJSONObject(i)));
                                //-----  Fill the model ------//

                                model.package_id = item.optString("package_id");
                                // optString gives "" for a missing key and "null" for a JSON null.
                                // getGroupView checks price for both.
                                model.payment_type = item.optString("payment_type");
                                model.ref_id = item.optString("ref_id");
                                model.pay_id = item.optString("pay_id");
                                model.price = item.optString("price");
                                model.status = item.optString("status");
                                model.description = item.optString("description");
                                model.created = item.optString("created_at");

                                // Rows are appended, never replaced. Page 2's rows follow page 1's
                                // in the shared array.
                                dataHelper.payment_history_Array.add(model);
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            // The first page attaches the adapter. Later pages only tell the
                            // existing adapter that rows were added.
                            if (list.getExpandableListAdapter() == null) {
                                list.setAdapter(payment_adapter);
                            } else {
                                payment_adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page after earlier pages changes nothing on screen. The "no
                            // payments" text shows only when no rows exist at all.
                            if (dataHelper.payment_history_Array.size() == 0) {
                                progressBar.setVisibility(View.INVISIBLE);
                                txtloading.setText(getResources().getString(R.string.no_payment));
                                list.setEmptyView(txtloading);
                            }
                        }
                    } else if (response.getInt("status") == 205) {
                        // Handled like an empty page: the "no payments" text shows only if the
                        // list is still empty.
                        if (dataHelper.payment_history_Array.size() == 0) {
                            txtloading.setText(getResources().getString(R.string.no_payment));
                            list.setEmptyView(txtloading);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        // Any other status ends the wait with the server's message.
                        txtloading.setText(response.getString("message"));
                        list.setEmptyView(txtloading);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    connection_error();
                }
                pb_loading.setVisibility(View.GONE);
            } else {

                // No body was read, so both the list text and the dialog report a connection
                // error.
                pb_loading.setVisibility(View.GONE);
                //----- Set the empty listView ----//
                txtloading.setText(getResources().getString(R.string.connectionError));
                list.setEmptyView(txtloading);
                progressBar.setVisibility(View.INVISIBLE);
                connection_error();
            }
            pDialog.dismiss();

            pb_loading.setVisibility(View.GONE);
            // Reset after every response, successful or not, so reaching the last row can request
            // a page again.
            callpage = true;
        }
    }

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_view);
        LinearLayout main = alertDialog.findViewById(R.id.main);
        TextView txt = alertDialog.findViewById(R.id.txt);
        Button btn = alertDialog.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Retries with the current page. For example, if the request for page 2 failed,
                // "got it" requests page 2 again, because page was already increased.
                new paymentAPI().execute();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // getWindow is used after show, and the background is made transparent so that only the
        // dialog layout's own drawing shows.
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    //----- Adapter for the payment history list -----//
    class payment_adapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // One group per stored payment. This count grows as pages are appended.
            return dataHelper.payment_history_Array.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each payment expands to exactly one detail row, drawn by getChildView.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) Payment_History.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_payment, null);

            final TextView rowdate = convertView.findViewById(R.id.textView41);
            final TextView rowtype = convertView.findViewById(R.id.textView104);
            final TextView rowprice = convertView.findViewById(R.id.textView45);
            final TextView rowstatus = convertView.findViewById(R.id.textView108);

            rowdate.setText(dataHelper.payment_history_Array.get(groupPosition).created);
            rowtype.setText(dataHelper.payment_history_Array.get(groupPosition).payment_type);
            // A price of "null" (a JSON null read by optString) or empty is shown as 0. For
            // example, a null price in Arabic shows "0" plus the Arabic currency text.
            if (dataHelper.payment_history_Array.get(groupPosition).price.equals("null") || dataHelper.payment_history_Array.get(groupPosition).price.equals("")) {
                // The currency suffix follows appHelper.isAr, using the Arabic or English name of
                // the selected country's currency.
                if (appHelper.isAr(parent.getContext()))
                    rowprice.setText("0" + " " + dataHelper.account_selected_country_currency_ar);
                else rowprice.setText("0" + " " + dataHelper.account_selected_country_currency_en);
            } else {
                if (appHelper.isAr(parent.getContext()))
                    rowprice.setText(dataHelper.payment_history_Array.get(groupPosition).price + " " + dataHelper.account_selected_country_currency_ar);
                else rowprice.setText(dataHelper.payment_history_Array.get(groupPosition).price + " " + dataHelper.account_selected_country_currency_en);

            }
            rowstatus.setText(dataHelper.payment_history_Array.get(groupPosition).status);

            // Drawing the last group row asks for the next page. With 20 rows, drawing group 19
            // calls loadMoreData.
            if (reachedEndOfList(groupPosition)) {
                loadMoreData();
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) Payment_History.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_payment_child, null);

            final TextView rowref = convertView.findViewById(R.id.textView41);
            final TextView rowname = convertView.findViewById(R.id.textView104);
            final TextView rowstatus = convertView.findViewById(R.id.textView108);

            // Reuses the group view's view ids, now showing the reference, the payment type and
            // the description.
            rowref.setText(dataHelper.payment_history_Array.get(groupPosition).ref_id);
            rowname.setText(dataHelper.payment_history_Array.get(groupPosition).payment_type);
            rowstatus.setText(dataHelper.payment_history_Array.get(groupPosition).description);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private boolean reachedEndOfList(int position) {
            // True only for the last index. An empty list never matches, because size - 1 is then
            // -1.
            return position == dataHelper.payment_history_Array.size() - 1;
        }

        private void loadMoreData() {
            // callpage is cleared before the page check. When no pages remain, it stays false
            // until a response sets it back.
            if (callpage) {
                callpage = false;
                // Example: with page 1 and last_page 3, page becomes 2 and is requested. When page
                // reaches 3, nothing more is requested.
                if (last_page > page) {
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    new paymentAPI().execute();
                }
            }
        }
    }

}
