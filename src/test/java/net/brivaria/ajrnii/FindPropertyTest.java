/*
 * Drives the app's browsing screens end to end against the test server. Each test first posts ads
 * through the server's own endpoints, mostly as a fresh individual owner. It then walks from the
 * launcher through Splash and SelectCountry to Home, and checks what the listing screens show. Ads
 * are read back from the view tree: each visible row's title TextView is collected in depth-first
 * order, so a check sees only rows that are laid out and shown. Nearly every check polls through
 * waitFor, which runs the main looper while the app's network work completes.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.tabs.TabLayout;

import net.brivaria.ajrnii.Activities.CompanyAdvertiseListing;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.RequiredForRent;
import net.brivaria.ajrnii.Activities.SearchResult;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick the country, switch the language, browse Home, Areas, Search, required ads, companies. */
public class FindPropertyTest extends AppTestBase {
    /**
     * The individual account made before each test. Every postAd without another owner posts as
     * it, and its mobile is the one signIn is given.
     */
    private JSONObject owner;

    /** The listing screens keep their lists in static caches, which outlive a test as dataHelper's fields do. */
    @Before
    @After
    public void clearListCaches() {
        // Because this method runs as both @Before and @After, the caches are emptied even when a
        // test fails. The next test therefore starts with no listing, page number or total from an
        // earlier one.
        Home.advertise_array_home = new ArrayList<>();
        Home.hashMap_advertise_array_home.clear();
        Home.hashMap_current_page.clear();
        Home.hashMap_current_total.clear();
        RequiredForRent.advertise_array_required_for_rent = new ArrayList<>();
        RequiredForRent.hashMap_advertise_array_required_for_rent.clear();
        RequiredForRent.hashMap_current_page2.clear();
        RequiredForRent.hashMap_current_total2.clear();
        CompanyAdvertiseListing.advertise_array_companyListing = new ArrayList<>();
        CompanyAdvertiseListing.hashMap_advertise_array_companyListing.clear();
        CompanyAdvertiseListing.hashMap_current_page3.clear();
        CompanyAdvertiseListing.hashMap_current_total3.clear();
    }

    @Before
    public void makeOwner() throws Exception {
        // This mobile is the one the language test signs in with, so the drawer's language switch
        // is saved to this account on the server.
        owner = account("Sam", "50000001", "individual");
    }

    @Test
    public void nextNeedsACountryAndThePickedCountryListsItsAds() throws Exception {
        // The two ads sit in different countries. Only the second, with country_id "2", may appear
        // once Saudi Arabia is picked, and the stored selected_country_id must then be "2".
        postAd(owner, "title_en", "Salmiya flat");
        postAd(owner, "title_en", "Olaya flat", "country_id", "2", "area_id", 9);
        Activity country = country();
        assertEquals(List.of("Kuwait", "Saudi Arabia"), texts(country.findViewById(R.id.rv_countryList), R.id.tv_country_name));
        // Next with no row tapped must toast country_required and leave SelectCountry open.
        click(country, R.id.btn_next);
        assertEquals(country.getString(R.string.country_required), ShadowToast.getTextOfLatestToast());
        assertFalse(country.isFinishing());
        Activity home = home(country, "Saudi Arabia");
        waitFor(() -> titles(home).equals(List.of("Olaya flat")));
        assertEquals("2", country.getSharedPreferences("Ajrnii", 0).getString("selected_country_id", ""));
    }

    @Test
    public void languageFromTheDrawerTurnsHomeRightToLeftWithArabicTitles() throws Exception {
        postAd(owner, "title_en", "Sea view flat", "title_ar", "شقة بإطلالة بحرية");
        postAd(owner, "title_en", "Garden villa", "title_ar", "فيلا بحديقة");
        home(country(), "Kuwait");
        // The first Home is left behind. signIn opens its own Login and returns the Home it
        // starts, now signed in, so the language change can reach the server.
        Activity home = signIn("50000001");
        click(home, R.id.imagemenu);
        click(home, R.id.language);
        // The language switch brings up a new Home instance, so it is looked up among the resumed
        // activities rather than reusing home.
        Activity arabic = resumed(Home.class, home);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertEquals("سكني", ((TabLayout) arabic.findViewById(R.id.tablayout)).getTabAt(0).getText().toString());
        // Titles come back in Arabic, newest first: the second ad posted comes first.
        waitFor(() -> titles(arabic).equals(List.of("فيلا بحديقة", "شقة بإطلالة بحرية")));
        // The server-side user is polled until its lang is "ar", because the request is answered
        // after the screen has already changed.
        waitFor(() -> server.user("50000001").optString("lang").equals("ar"));
    }

    @Test
    public void homeTabsListEachCategoryAndTheBarBringsNewAds() throws Exception {
        postAd(owner, "title_en", "Sea view flat");
        postAd(owner, "title_en", "Garden villa");
        postAd(owner, "title_en", "Corner shop", "type", "commercial");
        postAd(owner, "title_en", "Store yard", "type", "industrial");
        Activity home = home(country(), "Kuwait");
        // Only the two residential ads show on tab 0, newest first. The commercial and industrial
        // ones appear on tabs 1 and 2.
        waitFor(() -> titles(home).equals(List.of("Garden villa", "Sea view flat")));
        tab(home, 1);
        waitFor(() -> titles(home).equals(List.of("Corner shop")));
        tab(home, 2);
        waitFor(() -> titles(home).equals(List.of("Store yard")));
        tab(home, 3);
        waitFor(() -> home.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);
        // This ad is posted after tab 0 has loaded. Returning to tab 0 must show the cached list
        // plus the refresh bar, and only clicking the bar brings the new ad to the top.
        postAd(owner, "title_en", "New loft");
        tab(home, 0);
        waitFor(() -> home.findViewById(R.id.ll_refresh).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Garden villa", "Sea view flat"), titles(home));
        click(home, R.id.ll_refresh);
        waitFor(() -> titles(home).equals(List.of("New loft", "Garden villa", "Sea view flat")));
    }

    @Test
    public void areasNarrowTheListingToAnAreaOrACity() throws Exception {
        postAd(owner, "title_en", "Salmiya flat", "area_id", 4);
        postAd(owner, "title_en", "Sharq flat", "area_id", 1);
        postAd(owner, "title_en", "Dasman flat", "area_id", 2);
        Activity home = home(country(), "Kuwait");
        // The check against "" skips the moment when three rows exist but a title is still empty.
        waitFor(() -> titles(home).size() == 3 && !titles(home).contains(""));
        pickArea(home, "Salmiya");
        waitFor(() -> titles(home).equals(List.of("Salmiya flat")));
        assertTrue(text(home.findViewById(R.id.area_text), "Salmiya").isShown());
        // Picking a city name instead of an area lists the ads of all its areas. Here that is the
        // two non-Salmiya ads, newest first.
        pickArea(home, "Capital");
        waitFor(() -> titles(home).equals(List.of("Dasman flat", "Sharq flat")));
        assertTrue(text(home.findViewById(R.id.area_text), "Capital").isShown());
    }

    @Test
    public void searchWithFiltersPagesThroughEveryMatchAndAnEmptyOneSaysNotFound() throws Exception {
        // Twelve ads match every filter chosen below. Each of the next three differs from them in
        // exactly one field (price, amenities or venue_type), so each must be dropped by one
        // filter.
        for (int i = 1; i <= 12; i++) {
            postAd(owner, "title_en", "Villa " + i, "venue_type", "Villa", "number_of_rooms", "3", "price", "400", "amenities", "[2]", "description", "Sea breeze");
        }
        postAd(owner, "title_en", "Dear villa", "venue_type", "Villa", "number_of_rooms", "3", "price", "900", "amenities", "[2]", "description", "Sea breeze");
        postAd(owner, "title_en", "Dry villa", "venue_type", "Villa", "number_of_rooms", "3", "price", "400", "amenities", "[1]", "description", "Sea breeze");
        postAd(owner, "title_en", "Sea flat", "venue_type", "Apartment", "number_of_rooms", "3", "price", "400", "amenities", "[2]", "description", "Sea breeze");
        home(country(), "Kuwait");
        // The app opened again while its process lives, after the server gained a type: each type is listed once.
        server.data.getJSONArray("property_types").put(new JSONObject().put("id", 20).put("title_en", "Duplex").put("title_ar", "دوبلكس").put("type", "Residential"));
        // Splash is launched again in the same process while dataHelper still holds the old
        // property types. The following checks show Duplex is added without any earlier type being
        // listed twice.
        Activity home = home(next(launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))), "Kuwait");
        waitFor(() -> dataHelper.property_type_array.stream().anyMatch(t -> t.name_en.equals("Duplex")));
        click(home, R.id.imagesearch);
        Activity search = next(home);
        // spinner1 must hold exactly 7 entries. A reload that appended the types again would make
        // it larger.
        assertEquals(7, ((SpinnerBox) search.findViewById(R.id.spinner1)).spinner.getAdapter().getCount());
        choose(search, R.id.spinner1, 2);
        choose(search, R.id.spinner2, 3);
        choose(search, R.id.spinner3, 2);
        choose(search, R.id.spinner4, 2);
        type(search, R.id.title, "sea");
        RecyclerView grid = search.findViewById(R.id.grid);
        // The amenities grid reads taps from the touch stream, so tap sends a real down/up pair
        // instead of calling performClick on the row.
        tap(grid, text(grid, "Pool"));
        click(search, R.id.button);
        SearchResult result = (SearchResult) next(search);
        // The wait ends when all twelve entries are present and the last has a non-zero id,
        // meaning the last page has been filled in. The full order is then checked from the model
        // list, not the screen.
        waitFor(() -> result.advertise_array_search.size() == 12 && result.advertise_array_search.get(11).id != 0);
        List<String> all = new ArrayList<>();
        for (dataHelper.advertise_model m : result.advertise_array_search) all.add(m.title_en);
        assertEquals(List.of("Villa 12", "Villa 11", "Villa 10", "Villa 9", "Villa 8", "Villa 7", "Villa 6", "Villa 5",
                "Villa 4", "Villa 3", "Villa 2", "Villa 1"), all);
        // Only the first row is checked on screen, because later rows may lie beyond the laid-out
        // part of the list.
        assertEquals("Villa 12", titles(result).get(0));

        click(result, R.id.imagesearch);
        Activity again = next(result);
        // A second search from the result screen, with a title nothing matches, must show
        // txtnotfound and no rows.
        type(again, R.id.title, "castle");
        click(again, R.id.button);
        Activity none = next(again);
        waitFor(() -> none.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);
        assertTrue(titles(none).isEmpty());
    }

    @Test
    public void requiredForRentListsTheWantedAdsOfEachCategory() throws Exception {
        postAd(owner, "title_en", "Wanted flat", "ad_type", "required");
        postAd(owner, "title_en", "Flat to let");
        postAd(owner, "title_en", "Wanted villa", "ad_type", "required");
        postAd(owner, "title_en", "Wanted shop", "ad_type", "required", "type", "commercial");
        Activity required = requiredForRent(home(country(), "Kuwait"));
        // Only ads with ad_type "required" are listed. The plain rent ad "Flat to let" must not
        // appear, and the two residential wanted ads show newest first.
        waitFor(() -> titles(required).equals(List.of("Wanted villa", "Wanted flat")));
        tab(required, 1);
        waitFor(() -> titles(required).equals(List.of("Wanted shop")));
        tab(required, 2);
        // Tab 2 has no wanted ad, so it shows the not-found text instead of rows.
        waitFor(() -> required.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTabLeftBeforeItsFirstPageCameListsItsAdsWhenPickedAgain() throws Exception {
        postAd(owner, "title_en", "Wanted flat", "ad_type", "required");
        postAd(owner, "title_en", "Wanted shop", "ad_type", "required", "type", "commercial");
        Activity required = requiredForRent(home(country(), "Kuwait"));
        waitFor(() -> titles(required).equals(List.of("Wanted flat")));
        // Tabs are switched 1, 0, 1 without waiting, so tab 1 is left before its first page
        // arrives. Once loading ends, it must still list its own ad.
        tab(required, 1);
        tab(required, 0);
        tab(required, 1);
        waitFor(() -> required.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        assertEquals(List.of("Wanted shop"), titles(required));
    }

    @Test
    public void anAreaPickedInSearchWhileTheListStillLoadsListsOnlyThatAreasAds() throws Exception {
        postAd(owner, "title_en", "Sharq want", "ad_type", "required", "area_id", 1);
        // The 150 Salmiya ads make the all-areas load span many pages, so the area pick below
        // lands while that load is still running.
        for (int i = 1; i <= 150; i++) postAd(owner, "title_en", "Salmiya want " + i, "ad_type", "required");
        Activity required = requiredForRent(home(country(), "Kuwait"));
        click(required, R.id.imagesearch);
        // pickArea resumes the search screen. The required screen is then resumed by hand, as on a
        // Back press.
        pickArea(next(required), "Sharq");
        // Back from search while the 15 pages of all areas are still coming in.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(required);
        waitFor(() -> !titles(required).isEmpty() && !titles(required).contains(""));
        // Only Sharq's ad may remain. Pages of the earlier all-areas load that arrive later must
        // not be mixed in.
        assertEquals(List.of("Sharq want"), titles(required));
    }

    @Test
    public void companiesListTheirCardsAndACardListsThatCompanysAds() throws Exception {
        JSONObject gulf = account("Gulf Homes", "50000002", "company"), bay = account("Bay Realty", "50000003", "company");
        postAd(gulf, "title_en", "Gulf flat");
        postAd(owner, "title_en", "Private flat");
        postAd(gulf, "title_en", "Gulf villa");
        postAd(bay, "title_en", "Bay flat");
        Activity home = home(country(), "Kuwait");
        click(home, R.id.imagemenu);
        click(home, R.id.companies);
        Activity companies = next(home);
        // Only the two company accounts are listed, not the individual owner, in the order they
        // were registered.
        waitFor(() -> texts(companies.findViewById(R.id.recycler), R.id.tv_title).equals(List.of("Gulf Homes", "Bay Realty")));
        ((View) text(companies.findViewById(R.id.recycler), "Gulf Homes").getParent()).performClick();
        Activity listing = next(companies);
        // The card lists only Gulf Homes' two ads, newest first. The owner's and Bay Realty's ads
        // are left out.
        waitFor(() -> titles(listing).equals(List.of("Gulf villa", "Gulf flat")));
    }

    // ------------------------------------------------------------------ helpers


    /** Launcher -> Splash (English) -> SelectCountry. */
    private static Activity country() {
        Activity splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(splash, R.id.en);
        return next(splash);
    }

    /** Taps the country's row on SelectCountry, then Next: returns Home (past its battery-settings request). */
    private static Activity home(Activity country, String name) {
        ((View) text(country.findViewById(R.id.rv_countryList), name).getParent()).performClick();
        // Waiting until area_Array holds more than one entry makes sure the country's cities and
        // areas are stored before Next is pressed.
        waitFor(() -> dataHelper.area_Array.size() > 1);
        click(country, R.id.btn_next);
        Activity home = next(country);
        // next skipped Home's battery-optimization request on its way to Home. Reading Home's
        // first started intent checks that request and takes it off Home's queue.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(home).getNextStartedActivity().getAction());
        return home;
    }

    /** Drawer -> Required for rent. */
    private static Activity requiredForRent(Activity home) {
        click(home, R.id.imagemenu);
        click(home, R.id.required_for_rent);
        return next(home);
    }

    /** Location box -> Areas, tap the row, close (X); the listing screen then resumes. */
    private static void pickArea(Activity listing, String name) {
        // The areas screen is reached from the listing's location box.
        click(listing, R.id.area_text);
        Activity areas = next(listing);
        text(areas.findViewById(R.id.listsearch), name).performClick();
        click(areas, R.id.imagemap);
        // Closing with X finishes Areas but does not resume the listing here. onResume is
        // therefore called by hand, as it would run on return.
        assertTrue(areas.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(listing);
    }

    private static void tab(Activity a, int position) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(position).view.performClick();
    }

    private static void choose(Activity a, int spinnerBox, int position) {
        ((SpinnerBox) a.findViewById(spinnerBox)).spinner.setSelection(position);
    }

    /** A finger tap on a row of a list that reads its taps from the touch stream. */
    private static void tap(RecyclerView list, View inRow) {
        View row = list.findContainingItemView(inRow);
        // The touch point is the row's centre in the list's own coordinates. A down and an up 50
        // ms apart at the same point read as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The resumed activity of that class other than `old`: the one a recreate made. */
    private static Activity resumed(Class<? extends Activity> c, Activity old) {
        Activity[] found = new Activity[1];
        waitFor(() -> {
            // Each pass rescans the resumed activities and keeps the last matching one that is not
            // old, so the recreated instance is found once it resumes.
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                if (c.isInstance(a) && a != old) found[0] = a;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The titles of the ad rows on screen. */
    private static List<String> titles(Activity a) {
        // Every listing screen keeps its ads in R.id.recycler, and each row's title is the
        // TextView with id textView4.
        return texts(a.findViewById(R.id.recycler), R.id.textView4);
    }

    private static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        // isShown is false if the view or any ancestor is hidden, so hidden views are skipped. The
        // depth-first walk keeps the rows in the order their views sit in the tree.
        if (v.getId() == id && v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** The shown TextView under v with this text, once there is one. */
    private static View text(View v, String s) {
        View[] found = new View[1];
        // find is retried on each looper pass until a match appears, or waitFor times out after 10
        // s.
        waitFor(() -> (found[0] = find(v, s)) != null);
        return found[0];
    }

    private static View find(View v, String s) {
        // The text must match exactly. The first shown match in depth-first order is returned, so
        // among rows with the same text the earliest in the tree wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(s)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), s);
                if (found != null) return found;
            }
        }
        return null;
    }
}
