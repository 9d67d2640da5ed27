/*
 * Shows the user's own advertisements in two tabs, active ones (My_Ads) and expired ones
 * (My_Expire_Ads), inside a navigation drawer whose rows depend on the login state. Language is
 * applied twice: attachBaseContext wraps the base context using the "LANG" value from the default
 * preferences, and onCreate calls setLocale before inflating the layout. onCreate binds views
 * through define_view, puts My_Ads into R.id.relative and wires the listeners, and onResume
 * rebuilds the drawer from dataHelper's static session fields through setmenu. Drawer clicks reach
 * one onClick. It handles the myad row, logout and the language switch itself and passes every
 * other id to menu_click. Two preference stores are in play: the default one holds "LANG" and the
 * private "Ajrnii" one holds user data.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Fragments.My_Ads;
import net.brivaria.ajrnii.Fragments.My_Expire_Ads;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONObject;

/**
 * A single onClick serves this activity's own listener role for the drawer rows and the logout
 * icon, and it branches on the view id.
 */
public class My_Advertisments extends AppCompatActivity implements View.OnClickListener {
    private TabLayout tab;
    private TabItem tab_mybooking, tab_visit_reservation;
    /**
     * read and write both point at the private "Ajrnii" store. preferences is the default store
     * that holds "LANG", and it is assigned in attachBaseContext before onCreate runs.
     */
    private SharedPreferences read, preferences;
    private SharedPreferences.Editor write;
    private Animation shake;
    private ImageView menu;
    private DrawerLayout nav;

    private JSONObject json;
    private ProgressDialog pDialog;


    private String response;
    private String outputCode;


    private int position;

    /**
     * The transaction field is reassigned with beginTransaction before every replace, because a
     * committed FragmentTransaction cannot be committed again.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    private ImageView imageadd;
    private ImageView imgprofile;
    private ImageView imgverify;
    private ImageView imglogin;
    private TextView txtname;
    private TextView txtcredittitle;
    private TextView txtcredit;

    private boolean doubleBackToExitPressedOnce;

    /**
     * setmenu toggles most of these rows. home, balance, companies, required_for_rent, notif,
     * contact_us, aboutus and language are not touched there, so they keep their layout
     * visibility.
     */
    private LinearLayout add, myad, wishlist, balance, home, login, companies, booklist, paymenthistory, getverify, notif,
            editprofile, buypackage, required_for_rent, review, contact_us, aboutus,language;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate. The saved "LANG" replaces the in-memory language, and the
        // current value is the fallback when nothing is saved. The wrapped context becomes the
        // activity's base, so resources resolve in that language.
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * Applies lang to the Resources, including layout direction, so layouts inflated afterwards
     * use it. dataHelper.language is reloaded from "LANG", defaulting to lang.
     */
    public void setLocale(String lang) {
        change_Language.change_font(My_Advertisments.this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(My_Advertisments.this);
        // The saved value wins for dataHelper.language, but the Locale below is built from lang.
        // So with "LANG" = "en" and lang = "ar", resources switch to Arabic while
        // dataHelper.language stays "en".
        dataHelper.language = preferences.getString("LANG", lang);

        Locale locale = new Locale(lang);
        // Locale.setDefault changes the process-wide default, which affects formatting outside
        // this activity as well.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        // The first update applied only the locale on a blank Configuration. This step re-reads
        // the live configuration and, on API 17+, sets its layout direction so that "ar" yields
        // right-to-left layouts. The second update then applies that direction.
        Configuration configuration = this.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it.
     */
    private void define_view() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        tab = findViewById(R.id.searchtab);
        tab_mybooking = findViewById(R.id.tabItembooking);
        tab_visit_reservation = findViewById(R.id.tabItembooker);
        menu = findViewById(R.id.imagemenu);
        nav = findViewById(R.id.dl);
        imageadd = findViewById(R.id.imageadd);
        imgprofile = findViewById(R.id.profile_image);
        imgverify = findViewById(R.id.verify);
        txtname = findViewById(R.id.textView103);
        txtcredit = findViewById(R.id.textView28);
        txtcredittitle = findViewById(R.id.textView29);
        imglogin = findViewById(R.id.imglogin);

        balance = findViewById(R.id.balance);
        home = findViewById(R.id.home);
        add = findViewById(R.id.add);
        myad = findViewById(R.id.myad);
        wishlist = findViewById(R.id.wishlist);
        companies = findViewById(R.id.companies);
        required_for_rent = findViewById(R.id.required_for_rent);
        booklist = findViewById(R.id.booklist);
        login = findViewById(R.id.login);

        buypackage = findViewById(R.id.buypackage);
        paymenthistory = findViewById(R.id.history);
        getverify = findViewById(R.id.getverify);
        editprofile = findViewById(R.id.editprofile);
        notif = findViewById(R.id.notif);
        review = findViewById(R.id.review);
        contact_us = findViewById(R.id.contact);
        aboutus = findViewById(R.id.about);
        language = findViewById(R.id.language);

        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);

        // Not cancelable, so the back key cannot dismiss it while it is showing.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * Reads only static dataHelper fields. Because it is called from onResume, returning from
     * login, or the recreate after logout, redraws the drawer.
     */
    private void setmenu() {
        if (dataHelper.islogin) {
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredittitle.setText(R.string.label_credit_c);
            txtcredit.setVisibility(View.VISIBLE);
            imglogin.setVisibility(View.VISIBLE);
            imglogin.setImageResource(R.drawable.power);
            imglogin.setClickable(true);
            add.setVisibility(View.VISIBLE);
            myad.setVisibility(View.VISIBLE);
            wishlist.setVisibility(View.VISIBLE);
            booklist.setVisibility(View.VISIBLE);
            buypackage.setVisibility(View.VISIBLE);
            editprofile.setVisibility(View.VISIBLE);
            review.setVisibility(View.VISIBLE);
            paymenthistory.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            getverify.setVisibility(View.VISIBLE);

            // The badge source depends on account type: "individual" checks user_verified, and any
            // other type checks user_verified_office. Only the exact string "1" shows the badge.
            if (dataHelper.user_type_usage.equals("individual")) {
                if (dataHelper.user_verified.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }
            } else {
                if (dataHelper.user_verified_office.equals("1")) {
                    imgverify.setVisibility(View.VISIBLE);
                } else {
                    imgverify.setVisibility(View.GONE);
                }
            }
            // The literal text "null" and the empty string both fall back to the bundled
            // placeholder. Any other value is treated as a path appended to base_url.
            if (dataHelper.user_profile_photo.equals("null") || dataHelper.user_profile_photo.equals("")) {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            }
            txtname.setText(dataHelper.user_name);
            // Renders the count followed by the ads label, for example "5" becomes "5 " plus the
            // localized ads string.
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));
        } else {
            // When logged out, the credit title stays visible but its text is cleared below. The
            // logout icon is INVISIBLE rather than GONE, so it keeps its space in the header.
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredit.setVisibility(View.GONE);
            imgverify.setVisibility(View.GONE);
            imglogin.setVisibility(View.INVISIBLE);
            add.setVisibility(View.GONE);
            myad.setVisibility(View.GONE);
            wishlist.setVisibility(View.GONE);
            booklist.setVisibility(View.GONE);
            editprofile.setVisibility(View.GONE);
            buypackage.setVisibility(View.GONE);
            paymenthistory.setVisibility(View.GONE);
            getverify.setVisibility(View.GONE);
            review.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            txtname.setText(R.string.welcome);
            txtcredittitle.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setmenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());
        // Combined with the two layout flags, a transparent status bar lets content draw behind
        // it.
        getWindow().setStatusBarColor(Color.parseColor("#00000000"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Called before setContentView so the layout inflates with the chosen locale and layout
        // direction.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_my__advertisments);

        setSupportActionBar(findViewById(R.id.toolbar));
        // Safe to dereference here, because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        menu.setImageResource(R.drawable.menu);
        // A transparent scrim leaves the content behind an open drawer undimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));

        imageadd.setImageResource(R.drawable.add);
        // The initial content matches tab 0. The transaction created in define_view is replaced
        // here, not committed.
        fragmentTransaction = fragmentManager.beginTransaction();
        My_Ads my_ads = new My_Ads();
        fragmentTransaction.replace(R.id.relative, my_ads);
        fragmentTransaction.commit();

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, an empty credit or exactly "0" leads to Buy_Package and any
                // other value leads to Add_New_Advertise. For example "0" goes to Buy_Package
                // while "3" or "00" goes to Add_New_Advertise. from_edit is cleared in every
                // branch before starting the next screen.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (appHelper.isEmptyString(dataHelper.user_credit) || dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(My_Advertisments.this, Buy_Package.class));
                    } else {
                        startActivity(new Intent(My_Advertisments.this, Add_New_Advertise.class));
                    }
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(My_Advertisments.this, Login.class));
                }
            }
        });

        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a fresh fragment instance, position 0 for active ads and 1
                // for expired ones. Any other position is ignored.
                if (tab.getPosition() == 0) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    My_Ads my_ads = new My_Ads();
                    fragmentTransaction.replace(R.id.relative, my_ads);
                    fragmentTransaction.commit();
                } else if (tab.getPosition() == 1) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    My_Expire_Ads my_expire_ads = new My_Expire_Ads();
                    fragmentTransaction.replace(R.id.relative, my_expire_ads);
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

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar menu icon toggles the drawer from the start edge.
                if (nav.isDrawerOpen(GravityCompat.START)) {
                    nav.closeDrawer(GravityCompat.START);
                } else {
                    nav.openDrawer(GravityCompat.START);
                }
            }
        });

        // Every row registered here goes to this class's onClick, which decides by id.
        imglogin.setOnClickListener(this);
        balance.setOnClickListener(this);
        home.setOnClickListener(this);
        paymenthistory.setOnClickListener(this);
        buypackage.setOnClickListener(this);
        paymenthistory.setOnClickListener(this);
        getverify.setOnClickListener(this);
        editprofile.setOnClickListener(this);
        login.setOnClickListener(this);
        add.setOnClickListener(this);
        myad.setOnClickListener(this);
        wishlist.setOnClickListener(this);
        companies.setOnClickListener(this);
        required_for_rent.setOnClickListener(this);
        booklist.setOnClickListener(this);
        notif.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        review.setOnClickListener(this);
        language.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Closing the drawer on stop means the activity shows its content, not the drawer, when it
        // returns.
        if (nav.isDrawerOpen(GravityCompat.START)) {
            nav.closeDrawer(GravityCompat.START);
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // The myad row toggles the drawer instead of going to menu_click, so choosing it here does
        // not navigate away.
        if (view.getId() == R.id.myad) {
            if (nav.isDrawerOpen(GravityCompat.START)) {
                nav.closeDrawer(GravityCompat.START);
            } else {
                nav.openDrawer(GravityCompat.START);
            }
        } else if (view.getId() == R.id.imglogin) {
            // In the logout dialog, btn1 (button2alert) confirms logout and btn2 (button1alert)
            // only dismisses.
            final Dialog alertDialog;
            final Button btn2, btn1;
            final TextView txtalert;
            alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            txtalert = alertDialog.findViewById(R.id.textView1alert3);
            btn1 = alertDialog.findViewById(R.id.button2alert);
            btn2 = alertDialog.findViewById(R.id.button1alert);
            txtalert.setText(R.string.logout);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This wipes the whole "Ajrnii" store first. The settings below are then
                    // written back from memory, so they must come after the clear and its commit
                    // or they would be erased too.
                    write.clear();
                    write.commit();

                    // "LANG" is in the default store, not in "Ajrnii", so the clear above does not
                    // remove it. This rewrites the current value.
                    preferences.edit().putString("LANG", dataHelper.language).apply();

                    // keep app-wide settings after clearing the user's stored data
                    write.putString("language", dataHelper.language);
                    write.putInt("selected_area_id", dataHelper.selected_area_id);
                    write.putString("selected_area_name", dataHelper.selected_area_name);
                    write.putString("imagebaselink",dataHelper.base_image_url);
                    write.putString("aboutus_en",dataHelper.aboutus_en);
                    write.putString("aboutus_ar",dataHelper.aboutus_ar);
                    write.commit();

                    // The in-memory session is reset, so the setmenu run after recreate shows the
                    // logged-out drawer.
                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo = "";

                    alertDialog.dismiss();
                    // recreate runs attachBaseContext, onCreate and onResume again on a new
                    // instance.
                    recreate();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Touches outside the dialog do not close it. The transparent window background lets
            // the layout's own shape show, and the size is wrap-content wide and full height.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        }else if (view.getId() == R.id.language) {

            // Acts as a toggle: "ar" becomes "en", and any other value becomes "ar". For example
            // "en" switches to "ar" with a right-to-left decor view.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this, "en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this, "ar");
                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            // Saved before recreate so the new instance's attachBaseContext reads it. setLocale
            // then reads back the same value, so the locale and dataHelper.language agree.
            preferences.edit().putString("LANG", dataHelper.language).apply();
            setLocale(dataHelper.language);
            recreate();
        } else {
            // For every other id, the row shakes and the id is handed to a new menu_click built
            // with this activity.
            view.startAnimation(shake);
            new menu_click(this, view.getId());
        }
    }
}
