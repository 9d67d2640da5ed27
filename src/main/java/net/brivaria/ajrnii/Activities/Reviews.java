/*
 * Fetches comments, with the commenter's name and the related advertisement's title and main
 * image, and shows them in a RecyclerView through Reviews_Adapter. A button on the screen leads to
 * posting an advertisement, buying a package or logging in. Parsed entries are stored in the
 * static dataHelper.review_Array, so they outlive this activity: onCreate fetches only while that
 * list is empty and otherwise shows what is already there. reviewsAPI downloads page 1 in the
 * background, then on the UI thread appends the complete entries, updates the placeholder text and
 * progress bar, and notifies the adapter. A failed download opens a dialog whose button retries
 * it.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.brivaria.ajrnii.Adapters.Reviews_Adapter;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reviews extends AppCompatActivity {
    private ImageView imageadd;
    private RecyclerView list;
    private TextView txtnotfound;
    private ProgressBar progressBar;
    private Reviews_Adapter reviews_adapter;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private JSONObject output;
    private String OutputCode, review_response;
    private String Response;

    {
        output = null;
        review_response = null;
        Response = null;
    }

    /**
     * Switches the font through change_font, then applies lang as the default and resource locale.
     * It reads the configuration back to set the layout direction, so on API 17 and later a
     * right-to-left language such as "ar" mirrors the layout.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // dataHelper.language is reloaded from "LANG" with lang as the fallback.
        dataHelper.language = preferences.getString("LANG", lang);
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


    /**
     * pDialog cannot be cancelled by the user; the dismiss calls in reviewsAPI's onPostExecute are
     * what close it.
     */
    private void define_view() {
        imageadd = findViewById(R.id.imageadd);
        list = findViewById(R.id.reviewlist);
        txtnotfound = findViewById(R.id.txtnotfound);
        progressBar = findViewById(R.id.progressBar10);
        pDialog = new ProgressDialog(this);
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
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_reviews);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        progressBar.setVisibility(View.VISIBLE);
        imageadd.setImageResource(R.drawable.add);
        reviews_adapter = new Reviews_Adapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size, so it can skip relayout of the list itself. setItemViewCacheSize keeps up to 20
        // off-screen rows ready before they are recycled.
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(20);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(reviews_adapter);
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user whose credit is non-empty and not "0" goes to
                // Add_New_Advertise. A logged-in user with credit "0" or empty goes to
                // Buy_Package, and anyone not logged in goes to Login. from_edit is set to false
                // on every path before leaving.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Reviews.this, Add_New_Advertise.class));
                    } else {
                        startActivity(new Intent(Reviews.this, Buy_Package.class));
                    }
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Reviews.this, Login.class));
                }
            }
        });
        new getdata(this);
        // review_Array is static, so on a later visit it can still hold earlier entries, and then
        // no request is made. Only an empty list triggers the fetch, with the waiting text and
        // spinner shown meanwhile.
        if (dataHelper.review_Array.size() == 0) {
            txtnotfound.setText(getResources().getString(R.string.waiting));
            progressBar.setVisibility(View.VISIBLE);
            new reviewsAPI().execute();
        } else {
            txtnotfound.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            list.setAdapter(reviews_adapter);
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
        // The dialog is built from dialog_view. Its button both closes it and starts a new
        // reviewsAPI, so the user can retry any number of times, and touches outside it do not
        // close it.
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_view);
        final LinearLayout main = alertDialog.findViewById(R.id.main);
        final TextView txt = alertDialog.findViewById(R.id.txt);
        final Button btn = alertDialog.findViewById(R.id.btn);
        txt.setText(R.string.connectionError);
        btn.setText(R.string.gotit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new reviewsAPI().execute();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Clears the window's default background so only the layout from dialog_view is drawn.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * doInBackground stores the raw body in review_response. onPostExecute parses it on the UI
     * thread, appends to review_Array and updates the views.
     */
    class reviewsAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url;
                // Only page 1 is requested. The user's api_token and the current language travel
                // in the query string.
                url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/relatedComments?api_token=" + dataHelper.user_token + "&page=" + 1 + "&language=" + dataHelper.language);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws IOException on HTTP error statuses such as 401 or 500.
                // That lands in the catches below and leaves review_response as it was, which is
                // null on the first run.
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                inputStreamReader.close();
                review_response = builder.toString();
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
            // A null body sends the flow to the retry dialog instead of the parser.
            if (review_response != null) {
                Log.d("DEBUGAPI", "review_response  >>> " + review_response);
                try {
                    JSONObject jsonObject = new JSONObject(review_response.toString());
                    if (jsonObject.getInt("status") == 1) {
                        // Entries are read from the "data" array nested inside the top-level
                        // "data" object.
                        JSONArray array = new JSONArray(String.valueOf(jsonObject.getJSONObject("data").getJSONArray("data")));
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                dataHelper.comment_model model = new dataHelper.comment_model();
                                // getString returns the text "null" for a JSON null, so an entry
                                // whose user or advertising is null or an empty string is skipped.
                                // Without this check, getJSONObject below would throw and abort
                                // parsing of every remaining entry.
                                if (!array.getJSONObject(i).getString("user").equals("null") && !array.getJSONObject(i).getString("user").equals("") &&
                                        !array.getJSONObject(i).getString("advertising").equals("null") && !array.getJSONObject(i).getString("advertising").equals("")) {
                                    model.comment = array.getJSONObject(i).getString("comment");
                                    model.created_at = array.getJSONObject(i).getString("created_at");
                                    model.name = array.getJSONObject(i).getJSONObject("user").getString("name");
                                    // Only "en" selects title_en; any other language, for example
                                    // "ar", selects title_ar.
                                    if (dataHelper.language.equals("en")) {
                                        model.title = array.getJSONObject(i).getJSONObject("advertising").getString("title_en");
                                    } else {
                                        model.title = array.getJSONObject(i).getJSONObject("advertising").getString("title_ar");
                                    }

                                    model.ad_image = array.getJSONObject(i).getJSONObject("advertising").getString("main_image");
                                    // Entries are appended, so anything review_Array already holds
                                    // is kept ahead of them.
                                    dataHelper.review_Array.add(model);
                                }
                            }
                            list.setAdapter(reviews_adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            txtnotfound.setVisibility(View.GONE);
                        } else if (dataHelper.review_Array.size() == 0) {
                            progressBar.setVisibility(View.INVISIBLE);
                            txtnotfound.setVisibility(View.VISIBLE);
                            txtnotfound.setText(getResources().getString(R.string.zero_result));
                        }
                    } else {
                        // Any other status ends the wait with the server's message.
                        progressBar.setVisibility(View.INVISIBLE);
                        txtnotfound.setVisibility(View.VISIBLE);
                        txtnotfound.setText(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks an expected key, makes the
                    // placeholder text visible again when the list is still empty. Entries added
                    // before the exception stay in review_Array.
                    pDialog.dismiss();
                    if (dataHelper.review_Array.size() == 0) {
                        txtnotfound.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
                pDialog.dismiss();
            } else {
                Log.d("DEBUGAPI", "no review_response  >>> " + review_response);
                connection_error();
            }
            // Runs on every path, including the failure path, so the adapter refreshes after any
            // change made above.
            reviews_adapter.notifyDataSetChanged();
        }
    }
}
