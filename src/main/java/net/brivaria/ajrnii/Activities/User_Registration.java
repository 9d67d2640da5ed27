/*
 * Registration screen with two tabs that swap a Register_Individual or Register_Company fragment
 * into R.id.relativeR. It applies the saved language before inflating the layout. The starting
 * form is chosen from dataHelper.register_type: 2 opens the company form on tab 1, and 1 or any
 * other value opens the individual form on tab 0. Later tab changes go through the listener, which
 * replaces the fragment in the same container.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Fragments.Register_Company;
import net.brivaria.ajrnii.Fragments.Register_Individual;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

public class User_Registration extends AppCompatActivity {

    private TabLayout tab;
    private TabItem tab_company,tab_individual;
    private RelativeLayout relative;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG",dataHelper.language);
        ContextWrapper wrapper = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(wrapper);
    }

    /**
     * The lang argument decides the applied locale, while dataHelper.language is reset from
     * preferences with lang as fallback.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG",lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Mirrors the layout for right-to-left locales such as "ar" on API 17 and above.
        android.content.res.Configuration config11 = getResources().getConfiguration();
        // make sure to use the properties which apply to your current Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config11.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config11, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, since the tab views are looked up in the inflated layout.
     */
    private void define_view() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        tab = findViewById(R.id.registertab);
        tab_company = findViewById(R.id.tabcompany);
        tab_individual = findViewById(R.id.tabindividual);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // log the name of the current class to make tracing the code easier
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        // transparent status bar with the layout drawn behind it
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // apply the saved language to the resources
        setLocale(dataHelper.language);
        // Inflated after setLocale so the tab labels and direction follow the chosen language.
        setContentView(R.layout.activity_user__registration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        // show the form matching the register type
        if(dataHelper.register_type == 1){
            fragmentTransaction = fragmentManager.beginTransaction();
            Register_Individual register_individual = new Register_Individual();
            fragmentTransaction.replace(R.id.relativeR , register_individual);
            fragmentTransaction.commit();
            tab.getTabAt(0).select();
        }else if(dataHelper.register_type == 2){
            fragmentTransaction = fragmentManager.beginTransaction();
            Register_Company register_company = new Register_Company();
            fragmentTransaction.replace(R.id.relativeR , register_company);
            fragmentTransaction.commit();
            tab.getTabAt(1).select();
        }else  {
            fragmentTransaction = fragmentManager.beginTransaction();
            Register_Individual register_individual = new Register_Individual();
            fragmentTransaction.replace(R.id.relativeR , register_individual);
            fragmentTransaction.commit();
            tab_individual.isSelected();
            tab.getTabAt(0).select();
        }

        // Each selection builds a new fragment, and replace removes the one currently in
        // relativeR, so switching tabs shows a fresh form.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Register_Individual fragment = new Register_Individual();
                    fragmentTransaction.replace(R.id.relativeR , fragment);
                    fragmentTransaction.commit();
                }else if(tab.getPosition() == 1){
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Register_Company fragment = new Register_Company();
                    fragmentTransaction.replace(R.id.relativeR , fragment);
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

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
}
