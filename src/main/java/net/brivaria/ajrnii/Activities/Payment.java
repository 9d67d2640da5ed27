/*
 * Shows a payment web page inside a WebView and keeps every link the user follows inside that
 * view. The page address comes from the "url" intent extra, or from dataHelper.InvoiceURL when
 * there is no extra. attachBaseContext reads the stored "LANG" into the shared dataHelper.language
 * before the activity is created. onCreate then passes that value to setLocale, so resources and
 * layout direction follow it. The WebViewClient shows the progress bar when a navigation starts
 * and hides it when a page finishes. Both the back key and the toolbar up arrow open a
 * confirmation dialog instead of leaving.
 */
package net.brivaria.ajrnii.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONObject;

public class Payment extends AppCompatActivity {
    private WebView webView;
    /**
     * Shown by shouldOverrideUrlLoading and onReceivedLoginRequest, and hidden by onPageFinished.
     */
    private ProgressBar mProgressBar;
    private SharedPreferences preferences;
    private SQLiteDatabase db;
    private String Response = "";
    private JSONObject json, output = null;
    private boolean result;
    private String OutputCode;
    private boolean first = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so dataHelper.language already holds the stored choice when
        // onCreate calls setLocale.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        // If no "LANG" has been stored, the language currently in dataHelper is kept.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);

        // The returned context, not newBase, is handed to super, so the activity's resources
        // resolve in the chosen language.
        Context context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);

        super.attachBaseContext(context);
    }

    /**
     * Applies the font and locale for lang, then refreshes dataHelper.language from the stored
     * "LANG", falling back to lang. The locale applied is always lang, even if the stored value
     * differs.
     */
    public void setLocale(String lang) {

        change_Language.change_font(Payment.this, lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(Payment.this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction is only settable from API 17. For a right-to-left language such as
        // "ar", this flips the layout to right-to-left.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    /**
     * setStatusBarColor needs API 21, which is why onCreate is marked for Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // With the fullscreen and stable layout flags, content is drawn behind the now transparent
        // status bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_payment);

        //--- Toolbar ---//
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //--- Init all Views ----//
        webView = findViewById(R.id.webview);


        // These callbacks use mProgressBar, which is assigned further down. It is assigned before
        // the first loadUrl, so it is set before any callback can run.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
                // Only shows the progress bar. The bar is hidden again by onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the same fixed text for every load error, whatever errorCode and
                // description say.
                Toast.makeText(view.getContext(), "Unknown Error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // Certificate errors are handled by the platform, which cancels the load
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Returning true cancels the WebView's own handling of the link, and loadUrl
                // restarts it in this same view. Without this, links could be handed to an
                // external browser.
                webView.loadUrl(url); // Force Application to handle the url things...
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                PreferenceManager.getDefaultSharedPreferences(Payment.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE keeps the bar's space in the layout, so the page does not shift when
                // the bar hides.
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        //--- Check intent with url------//
        String url = "";
        // A caller can pass any page through the "url" extra. Without it, the invoice address held
        // in dataHelper is used.
        if (getIntent().hasExtra("url"))
            url = getIntent().getStringExtra("url");
        else
            url = dataHelper.InvoiceURL;

        //----- Setting up web view ----//
        webView.setInitialScale(1);
        // Together with the wide viewport, a page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are both turned on so that scripted pages can run inside the
        // view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);

        //----- Setting up progressBar ----//
        mProgressBar = findViewById(R.id.progressBar8);

        // Load main page
        webView.loadUrl(url);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through the same confirmation dialog as the back key.
        onBackPressed();
        return true;
    }

    /**
     * super.onBackPressed is never called, so the back key alone never closes this screen. Only
     * the dialog buttons decide what happens next.
     */
    @Override
    public void onBackPressed() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_logout);

        TextView text = alertDialog.findViewById(R.id.textView1alert3);
        Button btnno = alertDialog.findViewById(R.id.button2alert);
        Button btnyes = alertDialog.findViewById(R.id.button1alert);
        text.setText(R.string.exitpay);

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no" button starts Home on top of this activity. This activity is not
                // finished here.
                Intent home = new Intent(Payment.this, Home.class);
                startActivity(home);
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "yes" button only closes the dialog and leaves the user on the payment page.
                alertDialog.dismiss();
            }
        });

        // Touching outside the dialog does not close it. The dialog is still cancelable with the
        // back key.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The transparent background shows only the layout's own drawing. The window takes its
        // content's width and the full parent height.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.show();

    }

}
