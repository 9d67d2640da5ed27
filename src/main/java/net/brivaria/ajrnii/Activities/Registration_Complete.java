/*
 * Shows the screen that follows a finished registration and offers pay-as-you-go, long-term
 * subscription, add-advert and back-to-home actions. attachBaseContext wraps the base context with
 * the language stored under "LANG" before any resource loads. onCreate applies that language again
 * through setLocale before the layout is inflated. The sizes of the thanks panel, the logo and the
 * message margin are all derived from dataHelper.width. Each button chooses its destination from
 * shared dataHelper state: the login flag, the credit string and register_type.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

public class Registration_Complete extends AppCompatActivity
{
    private TextView thanks,forregistration,message,subscribe,payGo,back;
    private ImageView imageadd,logo,status_image;
    private Animation shake,left;
    private SharedPreferences preferences;
    private RelativeLayout linear;
    private int width;

    @Override
    protected void attachBaseContext(Context base)
    {
        // This runs before onCreate, so the stored language is read through base rather than
        // through this activity. The current dataHelper.language is the default when nothing is
        // stored.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        // super.attachBaseContext must get the wrapped context so that resources resolve in the
        // chosen language.
        ContextWrapper contextWrapper = change_Language.changeLanguage(base,dataHelper.language);
        change_Language.change_font(base,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Applies lang to the default locale and the resources. dataHelper.language is reloaded from
     * the stored "LANG" (defaulting to lang).
     */
    public void setLocale(String lang)
    {
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        // The locale is built from lang, not from the reloaded stored value, so the two differ
        // when the stored "LANG" disagrees with lang.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        // The second update reads back the live configuration to set the layout direction, which
        // is only set on API 17 and above.
        Configuration configuration = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    private void define_view()
    {
        imageadd = findViewById(R.id.imageadd);
        linear = findViewById(R.id.linearthanks);
        logo = findViewById(R.id.logo);
        status_image = findViewById(R.id.status_image);
        thanks = findViewById(R.id.txtthaks);
        forregistration = findViewById(R.id.txtfor);
        message = findViewById(R.id.txt11);
        payGo = findViewById(R.id.gopay);
        subscribe = findViewById(R.id.subscribe);
        back = findViewById(R.id.back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // A transparent status bar plus these flags lets the layout draw beneath the status bar
        // while its insets stay stable.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The locale must be set before setContentView so that the inflated strings and layout
        // direction use it.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_registration__complete);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        shake = AnimationUtils.loadAnimation(this,R.anim.shake);
        left = AnimationUtils.loadAnimation(this,R.anim.translate_left);
        define_view();
        // Multiplication runs before the integer division. For a width of 1080 this gives
        // 940*169/120 = 1323 for the panel and 940*17/29 = 551 for the logo.
        linear.getLayoutParams().height = (dataHelper.width-140 ) *169/120;
        logo.getLayoutParams().height = (dataHelper.width-140 ) *17/29;
        imageadd.setImageResource(R.drawable.add);

        // Relative layout Params
        RelativeLayout.LayoutParams RParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the logo height from above (551 for a width of 1080), which places
        // the message just below the logo. The side margins are raw pixels.
        RParam.setMargins(24, (dataHelper.width-140 ) *17/29, 24, 0);
        message.setLayoutParams(RParam);
        logo.startAnimation(shake);
        payGo.startAnimation(left);
        subscribe.startAnimation(left);

        imageadd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A logged-in user whose credit is non-empty and not "0" (compared as text,
                // ignoring case) goes to the advert form, so a credit of "00" still passes. A
                // logged-in user without credit goes to package purchase, and a guest goes to
                // login. from_edit is cleared on every path.
                if (dataHelper.islogin)
                {
                    dataHelper.from_edit = false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0"))
                    {
                        startActivity(new Intent(Registration_Complete.this,Add_New_Advertise.class));
                    }
                    else
                    {
                        startActivity(new Intent(Registration_Complete.this,Buy_Package.class));
                    }
                }
                else
                {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Registration_Complete.this,Login.class));
                }
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                logo.startAnimation(shake);
            }
        });
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Registration_Complete.this,Long_Term_Sub.class));
            }
        });
        payGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // register_type is set to 1 or 2 by Registration_Type. Any other value makes this
                // button do nothing.
                if(dataHelper.register_type==1)
                {
                    startActivity(new Intent(Registration_Complete.this,Individual_Sub.class));
                }
                else if(dataHelper.register_type==2)
                {
                    startActivity(new Intent(Registration_Complete.this,Office_Sub.class));
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Finishing after opening Home removes this screen from the back stack.
                startActivity(new Intent(Registration_Complete.this,Home.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity, and a Login screen is then started in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(this,Login.class));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar up arrow follows the same route as the system back button.
        Registration_Complete.this.onBackPressed();
        return true;
    }
}
