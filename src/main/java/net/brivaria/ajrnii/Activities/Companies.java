/*
 * Hosts the companies listing fragment inside a screen with a navigation drawer whose items depend
 * on whether a user is logged in. onCreate applies the language, inflates the layout, places
 * CompaniesListingFragment in R.id.relative and wires the drawer items to this activity's onClick.
 * setmenu rebuilds the drawer from the static session values in dataHelper on every onResume.
 * onClick handles My Ads, logout and the language toggle itself and passes every other item id to
 * menu_click. Both logout and the language toggle save their state to preferences and call
 * recreate, so attachBaseContext and onCreate run again with the new values.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import net.brivaria.ajrnii.Fragments.CompaniesListingFragment;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONObject;

public class Companies extends AppCompatActivity implements View.OnClickListener {
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private boolean doubleBackToExitPressedOnce;
    private int position;
    private ProgressDialog pDialog;
    private Animation shake;
    /**
     * Default shared preferences, which hold "LANG"; write and read below instead point at a
     * separate named file opened in onCreate.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor write;
    private SharedPreferences read;

    private ImageView imageadd, menu, imgprofile, imgverify, imglogin;
    private LinearLayout add, myad, wishlist, balance, notif, review, buypackage, paymenthistory, booklist, getverify, home,
            contact_us, aboutus, editprofile, login, language;

    private DrawerLayout nav;

    private TextView txtname, txtcredit, txtcredittitle;
    private TabLayout tab;
    private TabItem tab_mybooking, tab_visit_reservation;
    private JSONObject json;
    private String response, outputCode;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved "LANG" value is already in dataHelper.language when
        // setLocale and the layout use it.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * The locale and layout direction come from the argument, while dataHelper.language is
     * reloaded from "LANG" with the argument as the default. Layout direction needs API 17 or higher.
     */
    public void setLocale(String language) {
        change_Language.change_font(this,language);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLayoutDirection(locale);
        getResources().updateConfiguration(conf,
                getResources().getDisplayMetrics());
    }

    /**
     * Must follow setContentView; the transaction begun here is replaced by a fresh one in
     * onCreate before the fragment is added.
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
        // Played on drawer items that fall through to the default branch of onClick.
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * A logged-in user sees the account items, the power icon and the credit count, with the login
     * row hidden; a guest sees the reverse and a welcome greeting.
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
            // The verified badge uses user_verified for "individual" accounts and
            // user_verified_office for any other type; only the value "1" shows it.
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

            // A photo path equal to "null" or empty gets the bundled placeholder; any other value
            // is appended to base_url as a relative path.
            if (dataHelper.user_profile_photo.equals("null") || dataHelper.user_profile_photo.equals("")) {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            }

            txtname.setText(dataHelper.user_name);
            // For example, a credit of "5" shows as "5 " followed by the localized ads label.
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads));

        } else {
            txtcredittitle.setVisibility(View.VISIBLE);
            txtcredit.setVisibility(View.GONE);
            imgverify.setVisibility(View.GONE);
            // INVISIBLE still reserves the icon's space in the header, unlike GONE.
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
            // The credit title stays visible but is emptied.
            txtcredittitle.setText("");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so login changes made in other activities appear in
        // the drawer.
        setmenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Applied before setContentView so the layout inflates in the chosen language and
        // direction.
        setLocale(dataHelper.language);

        setContentView(R.layout.activity_companies);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The up button is off; the menu icon opens the drawer instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();
        // write and read target the same named file: edits go through write, lookups through read.
        write = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
        menu.setImageResource(R.drawable.menu);
        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        imageadd.setImageResource(R.drawable.add);

        fragmentTransaction = fragmentManager.beginTransaction();
        CompaniesListingFragment fragment = new CompaniesListingFragment();
        // replace leaves only this fragment in the container.
        fragmentTransaction.replace(R.id.relative, fragment);
        fragmentTransaction.commit();

        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    // The add button needs a non-empty credit other than "0": for example "3"
                    // opens Add_New_Advertise, while "0" or "" opens Buy_Package, and guests go to
                    // Login. from_edit is cleared on every path.
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Companies.this, Add_New_Advertise.class));
                    } else {
                        startActivity(new Intent(Companies.this, Buy_Package.class));
                    }
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Companies.this, Login.class));
                }
            }

        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu icon toggles the drawer open or closed.
                if (nav.isDrawerOpen(Gravity.START)) {
                    nav.closeDrawer(Gravity.START);
                } else {
                    nav.openDrawer(Gravity.START);
                }
            }
        });
        // Every drawer item below is dispatched by this activity's onClick.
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
        booklist.setOnClickListener(this);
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
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        // Closing the drawer when the screen stops means it is shut when the user comes back.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.myad) {
            // The drawer is toggled before My_Advertisments starts.
            if (nav.isDrawerOpen(Gravity.START)) {
                nav.closeDrawer(Gravity.START);
            } else {
                nav.openDrawer(Gravity.START);
            }
            startActivity(new Intent(this, My_Advertisments.class));
        } else if (view.getId() == R.id.imglogin) {
            // The power icon asks for confirmation before logging out.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            TextView txt = alertDialog.findViewById(R.id.textView1alert3);
            Button ok = alertDialog.findViewById(R.id.button2alert);
            Button cancel = alertDialog.findViewById(R.id.button1alert);

            txt.setText(R.string.logout);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The named file is wiped and committed first, then only the listed keys are
                    // written back, so everything else, including session data, is gone. "LANG"
                    // lives in the default preferences, which the clear does not touch.
                    write.clear();
                    write.commit();
                    preferences.edit().putString("LANG", dataHelper.language).apply();
                    write.putString("language", dataHelper.language);
                    write.putInt("selected_area_id", dataHelper.selected_area_id);
                    write.putString("selected_area_name", dataHelper.selected_area_name);
                    write.putString("imagebaselink", dataHelper.base_image_url);
                    write.putString("aboutus_en", dataHelper.aboutus_en);
                    write.putString("aboutus_ar", dataHelper.aboutus_ar);
                    write.commit();
                    // The in-memory session is reset too; recreate then rebuilds the screen, and
                    // setmenu shows the guest drawer.
                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo = "";
                    alertDialog.dismiss();
                    recreate();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The logout dialog wraps its content in width and fills the window's height.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            alertDialog.show();
        } else if (view.getId() == R.id.language) {
            // The toggle only knows two values: "ar" becomes "en" and anything else becomes "ar".
            // The decor direction is switched at once to match.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this,"en");
                dataHelper.language = "en";

                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this,"ar");
                dataHelper.language = "ar";

                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            // Saved under "LANG" before recreate, so the rebuilt activity's attachBaseContext
            // loads the new language.
            preferences.edit().putString("LANG", dataHelper.language).apply();
            setLocale(dataHelper.language);
            recreate();
        } else {
            // Every other item shakes, and its id is passed to menu_click.
            view.startAnimation(shake);
            new menu_click(this, view.getId());
        }
    }
}
