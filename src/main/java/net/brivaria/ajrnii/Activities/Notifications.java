/*
 * Shows a paged list of notifications fetched from the server and keeps them in the shared list
 * dataHelper.notif_Array. onCreate either shows that list as it is or starts notifAPI for page 1.
 * notifAPI downloads the page on a background thread, then parses it on the main thread, appends
 * its rows and attaches or refreshes notif_adapter. When the adapter draws the last row it calls
 * loadMoreData, which asks for the next page while page is below last_page. callpage is cleared
 * before each scroll-triggered request and set again only after a page arrives, so scrolling
 * starts at most one request at a time. A failed request opens a dialog whose button retries it.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {

    private ListView list;
    private notif_adapter notif_adap;
    /**
     * Response holds the raw body. The background thread writes it and onPostExecute reads it, so
     * it only carries the result of the latest request.
     */
    private String Response, OutputCode;
    private JSONObject output;
    private SharedPreferences preferences;
    /**
     * Gate for scroll-triggered loading. loadMoreData clears it and only a successful page sets it
     * again.
     */
    private boolean callpage = true;
    /**
     * page is the number of the last page requested. last_page is the highest page the server
     * reported, updated with every successful response.
     */
    private int last_page = 1, page = 1;
    private TextView txtloading;
    private ProgressBar progressBar;
    private ProgressDialog pDialog;

    /**
     * dataHelper.language is re-read from the "LANG" preference (default lang).
     */
    public void setLocale(String lang) {
        change_Language.change_font(Notifications.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(Notifications.this);
        dataHelper.language = preferences.getString("LANG", lang);
        // The locale is built from the lang argument, not from the preference just read, so
        // dataHelper.language can differ from the locale the resources use.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The configuration is applied a second time after setLayoutDirection, so right-to-left
        // locales also flip the layout direction on API 17 and later.
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void define_view() {
        list = findViewById(R.id.notiflist);
        txtloading = findViewById(R.id.textView105);
        progressBar = findViewById(R.id.progressBar10);
        // It is not cancelable and is only dismissed at the end of onPostExecute.
        pDialog = new ProgressDialog(Notifications.this);
        pDialog.setMessage(getResources().getString(R.string.loading));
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
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The locale is set before setContentView so the layout inflates with the localized
        // strings and direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_notifications);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        // The adapter wraps the static shared list, so rows from an earlier visit are still there
        // and are shown without a new request.
        notif_adap = new notif_adapter(Notifications.this,
                android.R.layout.simple_list_item_1, dataHelper.notif_Array);
        new getdata(Notifications.this);
        // A request is made only when nothing is cached. Until rows arrive, the empty view shows
        // the loading text.
        if (dataHelper.notif_Array.size() == 0) {
            list.setEmptyView(txtloading);
            progressBar.setVisibility(View.VISIBLE);
            page = 1;
            new notifAPI().execute();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            list.setAdapter(notif_adap);
        }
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

    private void connection_error() {
        // A request that fails after the user has left has no window to show the dialog in.
        if (isFinishing()) {
            return;
        }
        final Dialog alertDialog = new Dialog(Notifications.this);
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
                // The retry reuses the current page value, so the page that failed is requested
                // again.
                new notifAPI().execute();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The default window background is made transparent so only the dialog layout's own
        // background is visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    /*...................................... AsyncTask API_call .........................................*/
    class notifAPI extends AsyncTask {

        /**
         * Fetches the current page into Response. On failure Response stays null.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;
            Response = null;
            try {
                // Query values are concatenated as they are. For example, page 2 with language
                // "en" gives a URL ending in "&page=2&language=en".
                url = new URL(dataHelper.base_url + dataHelper.api_version
                        + "/user/notifications?api_token=" + dataHelper.user_token
                        + "&device_token=" + dataHelper.user_device_token
                        + "&page=" + page + "&language=" + dataHelper.language);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                // HttpURLConnection throws IOException here for error statuses such as 404 or 500,
                // so those responses also leave Response null.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                bufferedReader = new BufferedReader(isw);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line breaks, so the body is the lines joined together, which
                    // is enough for JSON parsing.
                    stringBuilder.append(line);
                }
                Response = stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This cleanup runs on success and failure alike, so the reader and the connection
                // are released either way.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (Response != null) {
                JSONArray notifarray = new JSONArray();
                dataHelper.notif_model notif;
                JSONObject res = new JSONObject();
                JSONObject obj = new JSONObject();
                try {
                    // The expected shape is {"status":n,"data":{"data":[...],"last_page":m}}. A
                    // missing key throws and ends in the catch below.
                    obj = new JSONObject(Response.toString());
                    // Status 1 means a page of notifications was delivered.
                    if (obj.getInt("status") == 1) {
                        notifarray = obj.getJSONObject("data").getJSONArray("data");
                        last_page = obj.getJSONObject("data").getInt("last_page");
                        for (int i = 0; i < notifarray.length(); i++) {
                            notif = new dataHelper.notif_model();
                            // Each element is copied through its string form into a separate
                            // object before its fields are read.
                            res = new JSONObject(String.valueOf(notifarray.getJSONObject(i)));
                            // Any language other than "en" reads the Arabic fields.
                            if (dataHelper.language.equals("en")) {
                                notif.title = res.optString("title_en");
                                notif.comment = res.optString("message_en");
                            } else {
                                notif.title = res.optString("title_ar");
                                notif.comment = res.optString("message_ar");
                            }
                            notif.date = res.optString("created_at");
                            // Rows are appended, so the shared list grows page by page in the
                            // order the pages arrive.
                            dataHelper.notif_Array.add(notif);
                        }
                        // allow the next page to be requested once this one is shown
                        callpage = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        // The first successful page attaches the adapter. Later pages only notify
                        // it, which redraws the rows and can trigger the next load.
                        if (list.getAdapter() == null) {
                            list.setAdapter(notif_adap);
                        } else {
                            notif_adap.notifyDataSetChanged();
                        }
                    } else if (obj.getInt("status") == 205) {
                        if (dataHelper.notif_Array.size() == 0) {
                            txtloading.setText(getResources().getString(R.string.no_notif));
                            list.setEmptyView(txtloading);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    connection_error();
                }
            } else {
                // Reached only when Response is null, that is when the request failed, so the
                // retry dialog is offered.
                connection_error();
                list.setEmptyView(txtloading);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // This runs on every path, whether the page loaded, had no results or failed.
            pDialog.dismiss();
        }
    }


    /*............................................ notif_adapter ....................................................*/
    class notif_adapter extends ArrayAdapter {

        public notif_adapter(@NonNull Context context, int resource, @NonNull ArrayList<dataHelper.notif_model> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row view is inflated on every call, and its values are read straight from
            // the shared list by position.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertView = inflater.inflate(R.layout.row_notif, null);
            TextView title = alertView.findViewById(R.id.textView41);
            TextView comment = alertView.findViewById(R.id.textView104);
            TextView date = alertView.findViewById(R.id.textView45);
            title.setText(dataHelper.notif_Array.get(position).title);
            comment.setText(dataHelper.notif_Array.get(position).comment);
            date.setText(dataHelper.notif_Array.get(position).date);
            int lastInScreen = position;
            // Drawing the last row starts the next load. For example, with 20 rows, drawing
            // position 19 calls loadMoreData.
            if (reachedEndOfList(lastInScreen)) {
                loadMoreData();
            }
            return alertView;
        }

        private boolean reachedEndOfList(int position) {
            // With an empty list this compares against -1, which no position matches.
            return position == dataHelper.notif_Array.size() - 1;
        }

        private void loadMoreData() {
            // Example: page is 1 and last_page is 3. The first time the last row is drawn,
            // callpage is cleared, page becomes 2 and a request starts. Redrawing that row before
            // the response arrives does nothing.
            if (callpage) {
                // The flag is cleared even when page already equals last_page, so once the last
                // page is loaded no request is made.
                callpage = false;
                if (last_page > page) {
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    new notifAPI().execute();
                }
            }
        }
    }

}
