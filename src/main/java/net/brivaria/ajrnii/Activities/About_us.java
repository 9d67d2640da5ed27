/*
 * Shows an about text that is stored as HTML in the "Ajrnii" preferences under a per-language key,
 * after applying the app's locale and font. onCreate sets the locale before inflating the layout,
 * then picks the English text when dataHelper.language is "en" and the Arabic text for any other
 * value.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

public class About_us extends AppCompatActivity {


    private TextView txt;

    private SharedPreferences read;
    private ProgressBar prg;


    private SharedPreferences preferences;
    private String Response;

    /**
     * Applies the font and locale for lang, and fills dataHelper.language from the stored "LANG"
     * preference (default lang).
     */
    public void setLocale(String lang) {
        change_Language.change_font(About_us.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        // The Locale is built from the lang argument, not from the stored LANG value just copied
        // into dataHelper.language, so the screen locale and the text choice in onCreate can
        // differ when the two disagree.
        Locale myLocale = new Locale(lang);//Set Selected Locale
        Locale.setDefault(myLocale);//set new locale as default
        Configuration config = new Configuration();
        config.locale = myLocale;//Update the config
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());//Update the screen with new locale

        // A second update reads the now-updated configuration back and sets its layout direction
        // from the same locale, so "ar" gives right-to-left layout; setLayoutDirection exists only
        // from API 17, hence the version check.
        Configuration conf = getResources().getConfiguration();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLayoutDirection(myLocale);
        }


        //noinspection deprecation
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

    }

    private void define_view() {
        txt = findViewById(R.id.textView92);
        prg = findViewById(R.id.progressBar9);
        // The text is shown and the progress bar hidden at once, because onCreate reads the text
        // synchronously from preferences.
        prg.setVisibility(View.INVISIBLE);
        txt.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        new getdata(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        // let the window extend beyond the screen limits
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Runs before setContentView so the layout is inflated with the updated locale and layout
        // direction; it also refreshes dataHelper.language, which the text choice below reads.
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        define_view();

        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);


        // Html.fromHtml takes a flags argument only from API 24 (N), so older devices use the
        // one-argument form; both branches render the same stored HTML key.
        if (dataHelper.language.equals("en")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt.setText(Html.fromHtml(read.getString("aboutus_en", ""), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt.setText(Html.fromHtml(read.getString("aboutus_en", "")));
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt.setText(Html.fromHtml(read.getString("aboutus_ar", ""), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txt.setText(Html.fromHtml(read.getString("aboutus_ar", "")));
            }
        }


    }


    /**
     * Sends the toolbar's up arrow, enabled in onCreate, through normal back handling; returning
     * true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
