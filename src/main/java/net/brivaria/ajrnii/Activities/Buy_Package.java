/*
 * Offers a long-term subscription or pay-as-you-go after applying the stored language. onCreate
 * inflates the layout, binds the views, sizes the container and logo from dataHelper.width, and
 * starts the shake and slide-in animations. The pay-as-you-go button picks the individual or
 * office screen from dataHelper.user_type_usage.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

public class Buy_Package extends AppCompatActivity {

    private int width;
    private ImageView logo;
    private TextView forregistration;
    private TextView thanks;
    private TextView message;
    private TextView payGo;
    private TextView subscribe;
    private ImageView status_image;
    /**
     * shake plays on the logo at start and again on each logo tap, and left slides both buttons in
     * when the screen opens.
     */
    private Animation shake;
    private Animation left;
    private RelativeLayout linear;
    private SharedPreferences preferences;


    /**
     * dataHelper.language is reloaded from the "LANG" preference (default lang), while the locale
     * applied is lang.
     */
    @SuppressWarnings("deprecation")
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The current configuration is fetched after the first update so the layout direction is
        // set on the full configuration, not on the locale-only one.
        Configuration config1 = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config1.setLayoutDirection(myLocale);

        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());

    }

    /**
     * Looks up views in the inflated layout, so it must follow setContentView. Calling it again
     * only repeats the same lookups.
     */
    private void define_view() {
        linear = findViewById(R.id.linearthanks);
        logo = findViewById(R.id.logo);
        status_image = findViewById(R.id.status_image);
        thanks = findViewById(R.id.txtthaks);
        forregistration = findViewById(R.id.txtfor);
        message = findViewById(R.id.txt11);
        payGo = findViewById(R.id.gopay);
        subscribe = findViewById(R.id.subscribe);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new getdata is built with this activity on every return to the foreground. The
        // instance is not kept.
        new getdata(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Runs before setContentView so the layout inflates with the chosen locale's strings and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_buy__package);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        left = AnimationUtils.loadAnimation(this, R.anim.translate_left);

        define_view();
        // Heights come from dataHelper.width minus 140, in integer arithmetic with the multiply
        // done first. With a width of 1080, 940 * 169 / 120 gives 1323 for the container and 940 *
        // 17 / 24 gives 665 for the logo.
        linear.getLayoutParams().height = (dataHelper.width-140) * 169/ 120;
        logo.getLayoutParams().height = (dataHelper.width-140) * 17 / 24;
        // The message's top margin equals the logo height, 665 in that example, so the text starts
        // just below the logo. It has 24 on each side, and all these values are raw pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(24, (dataHelper.width-140) * 17 / 24, 24, 0);
        message.setLayoutParams(params);

        logo.startAnimation(shake);
        payGo.startAnimation(left);
        subscribe.startAnimation(left);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.startAnimation(shake);
            }
        });


        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Buy_Package.this,Long_Term_Sub.class));
            }
        });

        payGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "individual" and "company" lead anywhere, to Individual_Sub and Office_Sub.
                // Any other value makes the tap do nothing.
                if (dataHelper.user_type_usage.equals("individual")){
                    startActivity(new Intent(Buy_Package.this,Individual_Sub.class));
                } else if (dataHelper.user_type_usage.equals("company")){
                    startActivity(new Intent(Buy_Package.this,Office_Sub.class));

                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, which keeps the default back behaviour and
        // returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }
}
