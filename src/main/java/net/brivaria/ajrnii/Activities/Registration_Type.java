/*
 * Lets the user choose between two registration kinds and also hosts the side drawer menu.
 * Choosing a kind stores 1 or 2 in dataHelper.register_type and opens User_Registration. The
 * language is applied in attachBaseContext and again in onCreate before inflation. The drawer
 * entries are rebuilt from dataHelper's login state on every onResume, so changes made on other
 * screens show on return. Drawer taps registered with this class go through onClick(View), which
 * handles login, logout and the language toggle itself and passes other ids to menu_click. Logout
 * and the language change both end in recreate(), so the screen is rebuilt from the new state.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import net.brivaria.ajrnii.Adapters.menu_click;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

/**
 * The activity is its own click listener, so most drawer items share one handler that branches on
 * the view id.
 */
public class Registration_Type extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DrawerLayout nav;
    private ImageView menu, imgprofile,imgverify, imglogin, imageadd;
    private TextView txtname,txtcredit,txtcredittitle;
    /**
     * preferences is the default shared preferences file that holds "LANG". read and write both
     * point at the separate "Ajrnii" file.
     */
    private SharedPreferences preferences,read;
    private SpinnerBox area_spinner;
    private SharedPreferences.Editor write;
    private RelativeLayout rly1,rly2,rly3,rly4;
    private LinearLayout lmain1,lmain2, login, balance, notif, home, myad, add, wishlist, booklist, aboutus, buypackage, getverify, editprofile, review,paymenthistory, contact_us, language;
    private Animation shake;

    @Override
    protected void attachBaseContext(Context base)
    {
        // The stored language is read before onCreate and wraps the base context, with the current
        // dataHelper.language as the fallback.
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(base,dataHelper.language);
        change_Language.change_font(base,dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    public void setLocale(String lang)
    {
        // Fonts are switched first, then the default locale and the resources. dataHelper.language
        // takes the stored "LANG" with lang only as a fallback, while the locale itself always
        // follows lang.
        change_Language.change_font(this,lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        Configuration configuration = getResources().getConfiguration();
        // Layout direction is set on the live configuration only from API 17 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    private void define_view()
    {
        menu = findViewById(R.id.imagemenu);
        imageadd = findViewById(R.id.imageadd);
        nav = findViewById(R.id.dl);
        imgprofile = findViewById(R.id.profile_image);
        imgverify = findViewById(R.id.verify);
        txtname = findViewById(R.id.textView103);
        txtcredit = findViewById(R.id.textView28);
        txtcredittitle = findViewById(R.id.textView29);
        imglogin = findViewById(R.id.imglogin);
        balance = findViewById(R.id.balance);
        add = findViewById(R.id.add);
        myad = findViewById(R.id.myad);
        wishlist = findViewById(R.id.wishlist);
        booklist = findViewById(R.id.booklist);
        login = findViewById(R.id.login);
        home = findViewById(R.id.home);
        buypackage = findViewById(R.id.buypackage);
        paymenthistory = findViewById(R.id.history);
        getverify = findViewById(R.id.getverify);
        editprofile = findViewById(R.id.editprofile);
        notif = findViewById(R.id.notif);
        review = findViewById(R.id.review);
        contact_us = findViewById(R.id.contact);
        aboutus = findViewById(R.id.about);
        language = findViewById(R.id.language);
        // The shake animation is loaded once here and reused by every drawer click that reaches
        // menu_click.
        shake = AnimationUtils.loadAnimation(this, R.anim.menu_shake);
        // Define View for Registration
        lmain1 = findViewById(R.id.linear1);
        lmain2 = findViewById(R.id.linear3);
        rly1 = findViewById(R.id.rly1);
        rly2 = findViewById(R.id.rly2);
        rly3 = findViewById(R.id.rly3);
        rly4 = findViewById(R.id.rly4);

        // The drawables ending in "2" are used only for "en". Every other language value gets the
        // plain ones.
        if(dataHelper.language.equals("en"))
        {
            rly2.setBackgroundResource(R.drawable.registration_divider_blue2);
            rly4.setBackgroundResource(R.drawable.registration_divider_red2);
        }
        else
        {
            rly2.setBackgroundResource(R.drawable.registration_divider_blue);
            rly4.setBackgroundResource(R.drawable.registration_divider_red);
        }
    }

    private void setmenu()
    {
        // This runs from onResume, so it also runs right after onCreate on the first start and
        // again after every recreate.
        if (dataHelper.islogin)
        {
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
            // The verification badge checks user_verified for "individual" usage and
            // user_verified_office for any other usage type. Only the exact string "1" shows the
            // badge.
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
            // A photo value of the literal text "null", or an empty one, falls back to the bundled
            // placeholder. Otherwise the stored path is appended to dataHelper.base_url and loaded
            // by Glide.
            if (dataHelper.user_profile_photo.equals("null") || dataHelper.user_profile_photo.equals("")) {
                Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
            } else {
                Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
            }
            txtname.setText(dataHelper.user_name); // Set User Name
            txtcredit.setText(dataHelper.user_credit + " " + getResources().getString(R.string.ads)); // Set User Credits
        } else {
            // Guests see only the login entry among the account items. imglogin is made INVISIBLE
            // rather than GONE, so it keeps its space in the header.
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
            // The credit title stays visible but is emptied for guests.
            txtcredittitle.setText("");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here shows a login or logout made on another screen as soon as the user
        // returns.
        setmenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());
        // A transparent status bar plus these flags lets the content draw beneath the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The locale must be applied before setContentView so the inflated views pick it up.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_registration__type);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        define_view();
        // Both handles use the same private "Ajrnii" file. write is the editor that the logout
        // handler uses later.
        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);
        imageadd.setImageResource(R.drawable.add);
        menu.setImageResource(R.drawable.menu);
        // A transparent scrim leaves the content behind an open drawer undimmed.
        nav.setScrimColor(getResources().getColor(android.R.color.transparent));
        // Widths derive from dataHelper.width. For a width of 1080, 1080/3.6 = 300 for the two
        // option blocks and 1080/10.4 ≈ 103.8, truncated by the cast to 103, for the dividers.
        rly1.getLayoutParams().width = (int)(dataHelper.width/3.6 );
        rly3.getLayoutParams().width = (int)(dataHelper.width/3.6 );
        rly2.getLayoutParams().width = (int)(dataHelper.width/10.4);
        rly4.getLayoutParams().width = (int)(dataHelper.width/10.4 );
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The menu icon toggles the start drawer open or closed.
                if (nav.isDrawerOpen(Gravity.START))
                {
                    nav.closeDrawer(Gravity.START);
                }
                else
                {
                    nav.openDrawer(Gravity.START);
                }
            }
        });
        // onClick for image + and for each LinearLayout in the Drawer Layout
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credit is compared as a string, so only an empty value or "0" sends a logged-in
                // user to Buy_Package.
                if (dataHelper.islogin) {
                    dataHelper.from_edit = false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) &&
                            !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Registration_Type.this, Add_New_Advertise.class));
                    } else
                        startActivity(new Intent(Registration_Type.this, Buy_Package.class));
                } else {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Registration_Type.this, Login.class));
                }
            }
        });
        // Each of these items goes into onClick(View) below, which picks its action by id.
        imglogin.setOnClickListener(this);
        balance.setOnClickListener(this);
        home.setOnClickListener(this);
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
        // OnClick For User Registration Type
        lmain1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This value is read later, for example by Registration_Complete, which opens
                // Individual_Sub for 1 and Office_Sub for 2.
                dataHelper.register_type = 1;
                Intent intent = new Intent(Registration_Type.this,User_Registration.class);
                startActivity(intent);
            }
        });
        lmain2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHelper.register_type = 2;
                Intent intent = new Intent(Registration_Type.this,User_Registration.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // shut.
        if (nav.isDrawerOpen(Gravity.START)) {
            nav.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onStop()
    {
        // The drawer is closed before the activity stops, so it is shut when the user comes back.
        if (nav.isDrawerOpen(Gravity.START))
        {
            nav.closeDrawer(Gravity.START);
        }
        super.onStop();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            startActivity(new Intent(Registration_Type.this, Login.class));
        } else if (v.getId() == R.id.imglogin) {
            // Logout alert Dialog
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_logout);
            final TextView txtmsg = alertDialog.findViewById(R.id.textView1alert3);
            final Button btnyes = alertDialog.findViewById(R.id.button2alert);
            final Button btnno = alertDialog.findViewById(R.id.button1alert);
            txtmsg.setText(R.string.logout);
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing wipes the whole "Ajrnii" file. commit() writes synchronously, so
                    // the clear lands before the values below are re-saved. Language, selected
                    // area, image base link and the about-us texts are then written back, so they
                    // survive logout.
                    write.clear();
                    write.commit();
                    // Edit preferences
                    preferences.edit().putString("LANG",dataHelper.language).apply();
                    write.putString("language",dataHelper.language);
                    write.putInt("selected_area_id",dataHelper.selected_area_id);
                    write.putString("selected_area_name",dataHelper.selected_area_name);
                    write.putString("imagebaselink",dataHelper.base_image_url);
                    write.putString("aboutus_en",dataHelper.aboutus_en);
                    write.putString("aboutus_ar",dataHelper.aboutus_ar);
                    write.commit();
                    // Edit Data Helper
                    dataHelper.islogin = false;
                    dataHelper.user_token = "";
                    dataHelper.user_id = 0;
                    dataHelper.user_name = "";
                    dataHelper.user_phone = "";
                    dataHelper.user_mail = "";
                    dataHelper.user_credit = "";
                    dataHelper.user_profile_photo = "";
                    alertDialog.dismiss();
                    // recreate() rebuilds the screen, so setmenu runs again with islogin false and
                    // shows the guest drawer.
                    Registration_Type.this.recreate();
                }
            });
            btnno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // The dialog closes only through its buttons or back. The window is given a
            // transparent background, wrapped width and full height.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.show();
        }
        // Change Language Option
        else if (v.getId() == R.id.language) {
            // This toggles between "ar" and "en", and any value other than "ar" switches to
            // Arabic. The decor view's direction flips at once.
            if (dataHelper.language.equals("ar")) {
                change_Language.change_font(this,"en");
                dataHelper.language = "en";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                change_Language.change_font(this,"ar");
                dataHelper.language = "ar";
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            // The new value is saved under "LANG" before recreate, so that attachBaseContext in
            // the new instance reads it.
            preferences.edit().putString("LANG",dataHelper.language).apply();
            setLocale(dataHelper.language);
            recreate();
        } else {
            // Any other id animates the tapped item and passes the id to a new menu_click, and
            // that instance is not kept.
            v.startAnimation(shake);
            new menu_click(Registration_Type.this, v.getId());
        }
    }
}
