/*
 * Photo gallery: a ViewPager shows one ScreenSlidePageFragment per entry in
 * dataHelper.other_image, above a horizontal RecyclerView strip backed by Photos_Adapter. Tapping
 * a strip item moves the pager to the same position. The language is read from the "LANG"
 * preference in attachBaseContext and applied again by setLocale in onCreate. The toolbar's up
 * arrow acts as back.
 */
package net.brivaria.ajrnii.Activities;

import android.app.ProgressDialog;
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
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import net.brivaria.ajrnii.Adapters.Photos_Adapter;
import net.brivaria.ajrnii.Adapters.RecyclerItemClickListener;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.ScreenSlidePageFragment;
import net.brivaria.ajrnii.SubClass.change_Language;

public class Show_Photos extends AppCompatActivity {

    private static final int NUM_PAGES = 5;
    private ViewPager mPager;
    private PagerAdapter pagerAdapter;
    private RecyclerView photos;
    private Photos_Adapter photos_adapter;
    ProgressDialog pDialog;
    private SharedPreferences preferences;

    /**
     * Runs before onCreate, so preferences must be read from the base context. The stored "LANG"
     * falls back to the current dataHelper.language, and the wrapped context carries that language
     * into the activity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        preferences = PreferenceManager.getDefaultSharedPreferences(base);
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(base, dataHelper.language);
        change_Language.change_font(base, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    /**
     * The locale comes from lang, and dataHelper.language is reloaded from "LANG" (default lang).
     * Layout direction is set on the second update, on API 17 and up.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        final Configuration config1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config1.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    /**
     * Must run after setContentView, since the pager and strip are looked up from the layout.
     * notifyDataSetChanged makes the pager read getCount from other_image again right after the
     * adapter is attached.
     */
    private void define_view() {
        mPager = findViewById(R.id.pager);
        photos = findViewById(R.id.photos);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Progress Loading
        pDialog = new ProgressDialog(this);
        // Loading dialog with the localized "loading" text; setCancelable(false) keeps it from
        // being dismissed by back or an outside tap.
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> " + getClass().getSimpleName());

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // dataHelper.language was already loaded from "LANG" in attachBaseContext, so lang here
        // normally matches the stored value.
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_show__photos);
        setSupportActionBar(findViewById(R.id.toolbar));

        // getSupportActionBar is non-null only because the layout's toolbar was installed just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        photos_adapter = new Photos_Adapter(Show_Photos.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // Fixed size lets the strip skip re-measuring when items change, and up to 20 off-screen
        // item views stay cached.
        photos.setHasFixedSize(true);
        photos.setItemViewCacheSize(20);
        photos.setDrawingCacheEnabled(true);
        photos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        photos.setLayoutManager(linearLayoutManager);
        photos.setAdapter(photos_adapter);
        // The strip's own params object is changed in place before the first layout pass, e.g.
        // 1920/3.5 = 548.57, truncated to 548.
        ViewGroup.LayoutParams lp = photos.getLayoutParams();
        lp.height = (int) (dataHelper.height / 3.5);


        // The tapped strip position is used as the page index directly, so strip item i shows page
        // i.
        photos.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mPager.setCurrentItem(position);
            }
        }));
    }

    /**
     * The up arrow takes the same path as back; returning true marks the navigation handled.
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

    /**
     * FragmentPagerAdapter keeps created page fragments in the fragment manager, so getItem runs
     * only for a position with no fragment yet.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every branch, cases 0 to 10 and the default alike, returns a page for
         * other_image.get(position).
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(0));
                case 1:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(1));
                case 2:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(2));
                case 3:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(3));
                case 4:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(4));
                case 5:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(5));
                case 6:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(6));
                case 7:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(7));
                case 8:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(8));
                case 9:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(9));
                case 10:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(10));
                default:
                    return ScreenSlidePageFragment.newInstance(dataHelper.other_image.get(position));
            }
        }

        /**
         * The page count is read from other_image each time, so a change to that list needs
         * notifyDataSetChanged before the pager sees it.
         */
        @Override
        public int getCount() {
            return dataHelper.other_image.size();
        }
    }


}
