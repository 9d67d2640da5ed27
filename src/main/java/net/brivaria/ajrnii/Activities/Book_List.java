/*
 * Shows the user's bookings in two tabs, swapping a My_Booking or Visit_Reservation fragment into
 * the R.id.relative container as tabs are selected. Before the layout is built, attachBaseContext
 * and setLocale apply the stored language to the context and resources. onCreate then reads shared
 * dataHelper state (booking counts, notif_type, login flag and credit) to label the tabs, pick the
 * first fragment and route the add button. Back and the toolbar up arrow both go to Home and close
 * this screen.
 */
package net.brivaria.ajrnii.Activities;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import me.pushy.sdk.Pushy;

import net.brivaria.ajrnii.Custome_View.TextBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.Fragments.My_Booking;
import net.brivaria.ajrnii.Fragments.Visit_Reservation;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

@SuppressWarnings("ALL")
public class Book_List extends AppCompatActivity  {

    private DrawerLayout nav;
    private TextBox area_text;
    private TabLayout tab;
    private RecyclerView recyclerView;
    private TabItem tab_mybooking,tab_visit_reservation;
    /**
     * fragmentTransaction is reassigned before each use because a transaction can be committed
     * only once; fragmentManager is set in define_view.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private RelativeLayout relative;
    /**
     * write and read both point at the private "Ajrnii" preferences file, while preferences is the
     * default file that holds "LANG".
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private SharedPreferences preferences;
    private ImageView imageadd;
    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase,dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    @SuppressWarnings("deprecation")
    public void setLocale(String lang) {
        change_Language.change_font(this,lang);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // The first update uses a fresh Configuration that carries only the locale. The current
        // configuration is then fetched again so the layout direction is set on the full
        // configuration and written back.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Configuration config1 = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config1.setLayoutDirection(myLocale);


        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());

    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout. The
     * transaction begun here is replaced before anything is committed.
     */
    private void define_view() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        imageadd = findViewById(R.id.imageadd);
        nav = findViewById(R.id.dl);
        area_text = findViewById(R.id.area_text);
        tab = findViewById(R.id.searchtab);
        tab_mybooking = findViewById(R.id.tabItembooking);
        tab_visit_reservation = findViewById(R.id.tabItembooker);
        recyclerView = findViewById(R.id.recycler);
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        // A new getdata is built with this activity on every return to the foreground, including
        // the first one right after onCreate. The instance is not kept.
        super.onResume();
        new getdata(this);
        this.setmenu();
    }

    private void setmenu() {
        boolean connection = dataHelper.islogin ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with a transparent status bar lets content draw behind the status bar,
        // and LAYOUT_STABLE keeps the insets fixed as system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Runs before setContentView so the layout inflates with the chosen locale's strings and
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_book_list);

        Pushy.listen(this);
        // Ask for storage read/write permission if it has not been granted yet
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only write permission is checked, but read and write are requested together, with
            // request code 0.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Views are bound only here, after the toolbar setup, and the tab, imageadd and nav
        // lookups below depend on it.
        define_view();

        // Each tab label is the string resource followed by its count in parentheses. With
        // booking_count 3, the first tab shows the my_booking text plus " (3)".
        tab.getTabAt(0).setText(getResources().getString(R.string.my_booking) + " (" + dataHelper.booking_count + ")");
        tab.getTabAt(1).setText(getResources().getString(R.string.my_booker) + " (" + dataHelper.booker_count + ")");


        imageadd.setImageResource(R.drawable.add);

        nav.setScrimColor(getResources().getColor(android.R.color.transparent));

        // The tab is selected before the listener below is attached, so selecting it does not swap
        // fragments, and each branch commits its own fragment. "from_booking_response" opens the
        // second tab with Visit_Reservation, while "from_new_booking" and any other value open the
        // first tab with My_Booking.
        if (dataHelper.notif_type.equals("from_new_booking")) {
            tab.getTabAt(0).select();
            fragmentTransaction = fragmentManager.beginTransaction();
            My_Booking my_booking = new My_Booking();
            fragmentTransaction.replace(R.id.relative, my_booking);
            fragmentTransaction.commit();
        } else if (dataHelper.notif_type.equals("from_booking_response")) {
            tab.getTabAt(1).select();
            fragmentTransaction = fragmentManager.beginTransaction();
            Visit_Reservation visit_reservation = new Visit_Reservation();
            fragmentTransaction.replace(R.id.relative, visit_reservation);
            fragmentTransaction.commit();
        } else {
            tab.getTabAt(0).select();
            fragmentTransaction = fragmentManager.beginTransaction();
            My_Booking my_booking = new My_Booking();
            fragmentTransaction.replace(R.id.relative, my_booking);
            fragmentTransaction.commit();
        }

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // from_edit is cleared on every route. A logged-in user whose credit is neither
                // empty nor exactly "0" goes to Add_New_Advertise. A credit of "0" or empty goes
                // to Buy_Package, and a user who is not logged in goes to Login.
                if (dataHelper.islogin){
                    dataHelper.from_edit=false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Book_List.this,Add_New_Advertise.class));
                    } else {
                        startActivity(new Intent(Book_List.this, Buy_Package.class));
                    }
                }else{
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Book_List.this, Login.class));
                }

            }
        });


        // setOnTabSelectedListener replaces any earlier listener. Positions other than 0 and 1
        // change nothing, and reselecting a tab keeps the current fragment.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    My_Booking my_booking = new My_Booking();
                    fragmentTransaction.replace(R.id.relative, my_booking);
                    fragmentTransaction.commit();
                } else if (tab.getPosition() == 1) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Visit_Reservation visit_reservation = new Visit_Reservation();
                    fragmentTransaction.replace(R.id.relative, visit_reservation);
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
        // The toolbar up arrow takes the same route as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen: it opens Home and finishes this activity,
        // removing it from the back stack.
        startActivity(new Intent(this, Home.class));
        finish();
    }
}
