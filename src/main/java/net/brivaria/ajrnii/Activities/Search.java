/*
 * Runs the property search screen. It applies the saved language before the layout is inflated,
 * then shows a tab bar that swaps one of four property fragments into R.id.relative. It also has a
 * rent/required toggle and a location label that opens Areas. Choices are not passed through
 * Intents; they are written to and read from static fields on dataHelper (language, search_type,
 * selected_ad_type_for, and the selected city and area). The order of calls matters:
 * attachBaseContext picks the language, onCreate sets the locale before setContentView,
 * define_view binds the views, and onResume refreshes the location label.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import net.brivaria.ajrnii.Custome_View.TextBox;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Fragments.Commercial_Property;
import net.brivaria.ajrnii.Fragments.Industrial_Property;
import net.brivaria.ajrnii.Fragments.Investment_Property;
import net.brivaria.ajrnii.Fragments.Residential_Property;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

/**
 * Search filter screen whose selections are stored in dataHelper's static fields.
 */
public class Search extends AppCompatActivity implements View.OnClickListener{

    private DrawerLayout nav;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private TabLayout tab;
    private RecyclerView recyclerView;
    private TextBox area_text;
    private RelativeLayout relative;
    private SharedPreferences.Editor write;
    private SharedPreferences read,preferences;
    /**
     * Starts at 1. At the task root, the first back press shows a toast and raises this to 2, and
     * the next back press finishes the activity.
     */
    private int doubleBackToExitPressedOnce = 1;
    TextView tv_rent,tv_required;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the language is read here from the default
        // shared preferences. The "LANG" key falls back to the value dataHelper.language already
        // holds.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language  = preferences.getString("LANG", dataHelper.language);
        // The context returned by change_Language becomes this activity's base, so resource
        // lookups resolve in that language.
        Context context = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(context);
    }

    /**
     * Forces lang onto this activity's Resources at runtime. It reloads dataHelper.language from
     * preferences but builds the locale from the lang argument only.
     */
    public void setLocale(String lang) {
        change_Language.change_font(Search.this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(Search.this);
        dataHelper.language  = preferences.getString("LANG", dataHelper.language);
        Locale myLocale = new Locale(lang);
        // setDefault changes the process-wide default locale, not just this screen's.
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17, so older devices get the new strings without
        // mirrored layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(myLocale);
        }
        // A second update is needed to apply the layout direction set on the configuration fetched
        // above.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated.
     */
    private void define_view()
    {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        nav = findViewById(R.id.dl);
        area_text = findViewById(R.id.area_text);
        area_text.hidestar();
        recyclerView = findViewById(R.id.recycler);
        tab = findViewById(R.id.searchtab);
        // write and read both point at the same private "Ajrnii" preferences file.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        tv_rent=findViewById(R.id.tv_rent);
        tv_required=findViewById(R.id.tv_required);

        // Each new instance of the screen starts with "rent" selected, whatever the previous visit
        // chose.
        dataHelper.selected_ad_type_for="rent";

        // The two labels act as one toggle. The tapped label gets the gradient background and
        // white text, the other gets the white box and black text, and only the static field
        // records the choice.
        tv_rent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.selected_ad_type_for="rent";
                tv_rent.setBackgroundResource(R.drawable.gradient_toolbar);
                tv_required.setBackgroundResource(R.drawable.white_box);
                tv_rent.setTextColor(getResources().getColor(R.color.white));
                tv_required.setTextColor(getResources().getColor(R.color.black));
                Log.d("DEBUGAPI", "dataHelper.selected_ad_type_for  >>> "+dataHelper.selected_ad_type_for);
            }
        });

        tv_required.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.selected_ad_type_for="required";
                tv_required.setBackgroundResource(R.drawable.gradient_toolbar);
                tv_rent.setBackgroundResource(R.drawable.white_box);
                tv_rent.setTextColor(getResources().getColor(R.color.black));
                tv_required.setTextColor(getResources().getColor(R.color.white));
                Log.d("DEBUGAPI", "dataHelper.selected_ad_type_for  >>> "+dataHelper.selected_ad_type_for);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared every time the screen leaves the foreground.
        dataHelper.from_search=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from Areas, so the location label is rebuilt here
        // rather than only in onCreate.
        setmenu();
        area_text.setTitle(R.string.select_location);
        // An empty name or an id of -1 means unset. Precedence is area, then city, then "all". For
        // example, area "" with id 7 and city "X" with id 3 shows "X" and resets the area id to
        // -1.
        if (!dataHelper.selected_area_name.equals("")&& dataHelper.selected_area_id!=-1)
            area_text.setText(dataHelper.selected_area_name);
        else
        {
            if (!dataHelper.selected_city_name.equals("")&& dataHelper.selected_city_id!=-1) {
                area_text.setText(dataHelper.selected_city_name);
                dataHelper.selected_area_id=-1;
            } else {
                // With no usable city either, both ids are reset so a leftover id without a name
                // is not carried forward.
                area_text.setText(getResources().getString(R.string.all));
                dataHelper.selected_area_id=-1;
                dataHelper.selected_city_id=-1;
            }
        }
    }

    private void setmenu() {
        if (dataHelper.islogin)
        {
        }
        else
        {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+getClass().getSimpleName());
        // A transparent status bar combined with LAYOUT_FULLSCREEN lets content draw behind the
        // status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        // Called before setContentView so the inflated layout uses the chosen locale's strings and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
         // define_view must come before anything below that uses nav, fragmentManager or
         // area_text.
         define_view();

        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        // Matches tab 0, whose fragment is committed just below, so search_type and the visible
        // fragment agree on first display.
        dataHelper.search_type="residential";
        // A FragmentTransaction can be committed only once, so each swap begins a fresh one.
        fragmentTransaction = fragmentManager.beginTransaction();
        Residential_Property residential_property_fragment = new Residential_Property();
        fragmentTransaction.replace(R.id.relative, residential_property_fragment);
        fragmentTransaction.commit();

        // Positions 0 to 3 map to residential, commercial, industrial and investment. search_type
        // is set first, then the matching fragment replaces the container. Any other position
        // changes neither.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition()==0)
                {
                    dataHelper.search_type="residential";
                } else if (tab.getPosition()==1)
                {
                    dataHelper.search_type="commercial";
                } else if (tab.getPosition()==2)
                {
                    dataHelper.search_type="industrial";
                } else if (tab.getPosition()==3)
                {
                    dataHelper.search_type="investment";
                }

                // Each selection builds a new fragment instance, and replace discards the previous
                // fragment's state.
                if (tab.getPosition()==0)
                {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Residential_Property residential_property_fragment = new Residential_Property();
                    fragmentTransaction.replace(R.id.relative, residential_property_fragment);
                    fragmentTransaction.commit();
                } else if (tab.getPosition()==1)
                {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Commercial_Property commercial_property_fragment = new Commercial_Property();
                    fragmentTransaction.replace(R.id.relative, commercial_property_fragment);
                    fragmentTransaction.commit();
                } else if (tab.getPosition()==2)
                {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Industrial_Property industrial_property_fragment = new Industrial_Property();
                    fragmentTransaction.replace(R.id.relative, industrial_property_fragment);
                    fragmentTransaction.commit();
                } else if (tab.getPosition()==3)
                {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Investment_Property investment_property_fragment = new Investment_Property();
                    fragmentTransaction.replace(R.id.relative, investment_property_fragment);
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

        area_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen comes back to the foreground, onResume reads the selected area
                // and city from dataHelper.
                startActivity(new Intent(Search.this, Areas.class));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same path as the back key.
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first and consumes the back press.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        else if ((isTaskRoot()
                && doubleBackToExitPressedOnce < 2)) {
            doubleBackToExitPressedOnce++;
            Toast.makeText(this, R.string.doubletab, Toast.LENGTH_SHORT).
                    show();

        } else if ((isTaskRoot() && doubleBackToExitPressedOnce >= 2)) {
            super.onBackPressed();
        } else {
            // When this activity is not the task root, back behaves normally without the
            // double-press check.
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Closes the drawer before stopping so the screen comes back with it shut.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

}
