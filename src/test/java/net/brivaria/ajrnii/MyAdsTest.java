/*
 * Drives the ad screens against the test server: the new-ad form with its detail fragments for
 * each category, the photo and video screens, the area picker, My ads with delete, rented and
 * repost, and the map dialog. Assertions check both what the screens show and what server.ads,
 * server.media and the user's credit hold afterwards. Helpers create accounts and server-side ads,
 * wait for list rows to be bound, read the current dialog's message, and answer the media pickers
 * with files written to the cache directory. Many tests open the form through the edit button of
 * My ads, so the server object returned by ad() is the ad that the form edits.
 */
package net.brivaria.ajrnii;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;

import net.brivaria.ajrnii.Activities.Add_New_Advertise;
import net.brivaria.ajrnii.Activities.Add_Photo_Edit;
import net.brivaria.ajrnii.Activities.Add_Photos;
import net.brivaria.ajrnii.Activities.Buy_Package;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Fragments.Commercial_newAd_Detail;
import net.brivaria.ajrnii.Fragments.Industrial_newAd_Details;
import net.brivaria.ajrnii.Fragments.Investment_newAd_Detail;
import net.brivaria.ajrnii.Fragments.Residential_newAd_Details;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** My ads, from Home through the app's own screens against the stand-in server. */
public class MyAdsTest extends AppTestBase {

    /** A verified account; launcher, English, the first country, Next, then Login from the drawer: Home, signed in. */
    private Activity home(String mobile) throws Exception {
        account("Salem", mobile, "individual");
        // Storage and location permissions are granted before the first launch, so the app never
        // stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity guest = firstLaunch();
        click(guest, R.id.login);
        Activity login = next(guest);
        type(login, R.id.edtphone, mobile);
        type(login, R.id.edtpass, "secret1");
        click(login, R.id.btnlogin);
        return next(login);
    }

    /** The user comes back to a screen. */
    private static void back(Activity a) {
        // Pausing and resuming, then running the main looper, lets the screen's onResume work run,
        // for example reloading the credit after another screen changed it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(a.getMainLooper()).idle();
    }

    /** An ad of this account made on the server: a residential apartment of two rooms, 120 m², unless kv says otherwise. */
    private JSONObject ad(String mobile, String title, Object... kv) throws Exception {
        // Uses the id of the first area of the first city in the server's data.
        String area = server.data.getJSONArray("cities").getJSONObject(0).getJSONArray("areas").getJSONObject(0).getString("id");
        Object[] form = {"title_en", title, "area_id", area, "description", "Near the sea", "number_of_rooms", "2", "surface", "120"};
        // Stream.concat keeps the default pairs first and the kv pairs after them.
        postAd(server.user(mobile), java.util.stream.Stream.concat(Arrays.stream(form), Arrays.stream(kv)).toArray());
        // This is the element held in server.ads itself, and later assertions read its fields
        // after the screens have changed the ad.
        return server.ads.get(server.ads.size() - 1);
    }

    /** The rows of a list once it shows n of them. */
    private static RecyclerView rows(Activity a, int n) {
        // A one-element array, because the lambda can capture only effectively final locals; it
        // keeps the list found on the last try.
        RecyclerView[] list = new RecyclerView[1];
        // The adapter must be set, report n items, have n children laid out and, unless n is 0, a
        // filled first title, so the rows are bound and not just created.
        waitFor(() -> (list[0] = a.findViewById(R.id.recycler)).getAdapter() != null && list[0].getAdapter().getItemCount() == n
                && list[0].getChildCount() == n && (n == 0 || !title(list[0], 0).isEmpty()));
        return list[0];
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView4)).getText().toString();
    }

    private static String message() {
        // Returns "" when no dialog is showing or it has no txt view, so waitFor can poll before
        // the dialog appears.
        TextView txt = dialog() == null || !dialog().isShowing() ? null : dialog().findViewById(R.id.txt);
        return txt == null ? "" : txt.getText().toString();
    }

    /** Whether a form box shows the red frame of a missing value. */
    private static boolean red(Activity a, int box) {
        TextView title = a.findViewById(box).findViewById(R.id.textView);
        // The box counts as marked when its title text is drawn in R.color.red.
        return title.getCurrentTextColor() == a.getColor(R.color.red);
    }

    private static File file(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40×30 PNG for images; any other name gets twelve bytes, the length the edit test
            // later finds on the server.
            if (name.endsWith(".png")) Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return f;
    }

    /** Taps a media slot, then the gallery on the choose_photo dialog, and answers the picker with that file; returns what was asked. */
    private static Intent pick(Activity a, int slot, File f) {
        click(a, slot);
        // textView44 is the gallery option of the choose_photo dialog; the intent it starts is
        // answered with RESULT_OK and the file's URI, and idling the looper lets the result
        // handling run.
        dialog().findViewById(R.id.textView44).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(a.getMainLooper()).idle();
        return asked;
    }

    /** Taps a row of a RecyclerView with a finger, as RecyclerItemClickListener sees it. */
    private static void tap(RecyclerView list, int row) {
        View v = list.getChildAt(row);
        // The touch lands 5 px inside the row's top-left corner, which is still within the row.
        float x = v.getLeft() + 5, y = v.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    private static void choose(Activity a, int spinnerBox, int position) {
        ((SpinnerBox) a.findViewById(spinnerBox)).spinner.setSelection(position);
        shadowOf(a.getMainLooper()).idle();
    }

    private static Object details(Activity a) {
        // The fragment in details_rly; its class tells which detail form is shown.
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.details_rly);
    }

    private boolean stored(JSONObject ad, String slot) {
        // True only when the slot is set and its value is a key of server.media, meaning the
        // upload reached the server.
        return !ad.isNull(slot) && server.media.containsKey(ad.optString(slot));
    }

    /** Drawer, My ads: the screen once it lists n ads. */
    private static Activity myAds(Activity home, int n) {
        click(home, R.id.myad);
        Activity mine = next(home);
        rows(mine, n);
        return mine;
    }

    /** My ads, the first ad's edit: Add_New_Advertise showing that ad. */
    private static Activity edit(Activity home) {
        Activity mine = myAds(home, 1);
        // The edit button of the first row opens Add_New_Advertise for that ad.
        rows(mine, 1).getChildAt(0).findViewById(R.id.edit).performClick();
        Activity form = next(mine);
        // The title is filled once the ad has loaded into the form.
        waitFor(() -> !((EditBox) form.findViewById(R.id.edttitleen)).getText().isEmpty());
        return form;
    }

    @Test
    public void newAdOfEachCategoryGetsItsDetailsAndMediaAndSpendsTheCredit() throws Exception {
        Activity home = home("55590001");
        click(home, R.id.imageadd);
        // With no credit, the add button opens Buy_Package.
        assertTrue(next(home) instanceof Buy_Package);
        buyCredit("55590001", 1);
        // After credit is bought, coming back to Home reloads it; the wait confirms "1".
        back(home);
        waitFor(() -> "1".equals(dataHelper.user_credit));
        click(home, R.id.imageadd);
        Activity form = next(home);
        assertTrue(form instanceof Add_New_Advertise);
        // txtnormal starts with the number of credits left.
        waitFor(() -> ((TextView) form.findViewById(R.id.txtnormal)).getText().toString().startsWith("1 "));

        // Each category with its own kind of floor (investment has a basement): its own details.
        int[][] floors = {{0, 1}, {2, 3}, {3, 3}, {1, 3}};
        Class<?>[] shown = {Residential_newAd_Details.class, Industrial_newAd_Details.class, Investment_newAd_Detail.class, Commercial_newAd_Detail.class};
        // Each pair picks a type position and a kind position; the last pair is the one left
        // selected.
        for (int i = 0; i < 4; i++) {
            choose(form, R.id.spinnertype, floors[i][0]);
            choose(form, R.id.spinnerkind, floors[i][1]);
            assertEquals(shown[i], details(form).getClass());
        }
        assertEquals("Floor", dataHelper.newAd_property_type);
        type(form, R.id.edtfloors, "2");
        type(form, R.id.edtaream2, "250");
        // Room position 4 is stored as number_of_rooms "3" (checked below); in the edit test,
        // position 5 gives "4".
        choose(form, R.id.edtroom, 4);
        RecyclerView amenities = form.findViewById(R.id.grid);
        // Tapping rows 0 and 2 leads to amenities "1,3" on the server.
        tap(amenities, 0);
        tap(amenities, 2);

        click(form, R.id.spinnerarea);
        Activity areas = next(form);
        ListView places = areas.findViewById(R.id.listsearch);
        waitFor(() -> places.getChildCount() > 2);
        // The second area row is chosen and imagemap confirms it; coming back to the form must
        // show the same place.
        places.getChildAt(1).findViewById(R.id.textarea).performClick();
        String place = ((TextView) places.getChildAt(1).findViewById(R.id.textarea)).getText().toString();
        click(areas, R.id.imagemap);
        back(form);
        assertEquals(place, ((TextView) form.findViewById(R.id.spinnerarea).findViewById(R.id.textView2)).getText().toString());

        type(form, R.id.edttitleen, "Office floor");
        type(form, R.id.edtdes, "Open plan, sea view");
        type(form, R.id.edtprice, "900");
        form.findViewById(R.id.rb_rent).performClick();
        // Posts the ad and opens Add_Photos; by then the new ad is server.ads.get(0).
        click(form, R.id.button);
        Activity photos = next(form);
        assertTrue(photos instanceof Add_Photos);
        JSONObject ad = server.ads.get(0);
        // Slots l1, l2, l11 and l12 fill main_image, other_image1, video and floor_plan, as the
        // wait below checks.
        pick(photos, R.id.l1, file(photos, "front.png"));
        pick(photos, R.id.l2, file(photos, "hall.png"));
        pick(photos, R.id.l11, file(photos, "tour.mp4"));
        pick(photos, R.id.l12, file(photos, "plan.png"));
        waitFor(() -> stored(ad, "main_image") && stored(ad, "other_image1") && stored(ad, "video") && stored(ad, "floor_plan"));
        click(photos, R.id.button);
        Activity after = next(photos);
        assertTrue(after instanceof Home);

        // The server accepted the ad as commercial and the single credit was spent, so available
        // is 0.
        assertEquals("accepted", ad.getString("status"));
        assertEquals("commercial", ad.getString("type"));
        assertEquals("2", ad.getString("number_of_floor"));
        assertEquals("250", ad.getString("surface"));
        assertEquals("3", ad.getString("number_of_rooms"));
        assertEquals("1,3", ad.getString("amenities"));
        assertEquals(0, server.user("55590001").getInt("available"));
        ((TabLayout) after.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertEquals("Office floor", title(rows(after, 1), 0));
        click(after, R.id.myad);
        assertEquals("Office floor", title(rows(next(after), 1), 0));
        waitFor(() -> "0".equals(dataHelper.user_credit));
        // With the credit at 0, adding opens Buy_Package again.
        click(after, R.id.imageadd);
        assertTrue(next(after) instanceof Buy_Package);

        // The next new ad starts with no amenity ticked.
        buyCredit("55590001", 1);
        back(after);
        waitFor(() -> "1".equals(dataHelper.user_credit));
        click(after, R.id.imageadd);
        RecyclerView grid = next(after).findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() > 2);
        // An INVISIBLE img on every amenity means that no tick was carried over from the previous
        // ad.
        for (int i = 0; i < grid.getChildCount(); i++) assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.img).getVisibility());
    }

    @Test
    public void newAdWithoutTitlePhoneAreaOrTypeShowsWhatIsMissing() throws Exception {
        account("Salem", "55590002", "individual");
        buyCredit("55590002", 1);
        Activity home = signIn("55590002");
        waitFor(() -> "1".equals(dataHelper.user_credit));
        click(home, R.id.imageadd);
        Activity form = next(home);
        // Property types come from Splash, which this sign-in skips: none can be chosen.
        type(form, R.id.edtphone, "");
        click(form, R.id.button);
        assertEquals(form.getString(R.string.pleae_enter_values), message());
        // Each of the five boxes left empty is marked red; the full name and the type, which
        // cannot be chosen, are not.
        for (int box : new int[]{R.id.edtphone, R.id.edttitleen, R.id.edtdes, R.id.spinnerarea, R.id.spinnerkind}) assertTrue(red(form, box));
        assertFalse(red(form, R.id.edtfullname));
        assertFalse(red(form, R.id.spinnertype));
        assertTrue(server.ads.isEmpty());
    }

    @Test
    public void editedAdKeepsItsNewTextsDetailsAndMediaButNotAVideoTooLarge() throws Exception {
        Activity home = home("55590003");
        buyCredit("55590003", 1);
        // The server ad starts as industrial, venue Floor, with amenity 3.
        JSONObject ad = ad("55590003", "Sea flat", "type", "industrial", "venue_type", "Floor", "amenities", "3");
        Activity form = edit(home);
        assertEquals("Near the sea", ((EditBox) form.findViewById(R.id.edtdes)).getText());
        type(form, R.id.edttitleen, "Sea flat, renovated");
        type(form, R.id.edtaream2, "140");
        choose(form, R.id.edtroom, 5);
        // Tapping row 1 adds to the existing 3, giving "2,3" at the end.
        tap(form.findViewById(R.id.grid), 1);
        click(form, R.id.button);
        Activity photos = next(form);
        assertTrue(photos instanceof Add_Photo_Edit);
        // The gallery request asks for the images collection URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick(photos, R.id.l1, file(photos, "front.png")).getData());
        pick(photos, R.id.l2, file(photos, "hall.png"));
        waitFor(() -> stored(ad, "other_image1"));
        // After this tap the server's other_image1 ends up null, which the wait below checks.
        click(photos, R.id.txt2);
        File big = file(photos, "long.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 60,000,000-byte file without writing data; picking it shows
            // video_size_error.
            f.setLength(60_000_000);
        }
        pick(photos, R.id.l11, big);
        assertEquals(photos.getString(R.string.video_size_error), message());
        dialog().dismiss();
        pick(photos, R.id.l11, file(photos, "tour.mp4"));
        pick(photos, R.id.l12, file(photos, "plan.png"));
        waitFor(() -> stored(ad, "main_image") && stored(ad, "video") && stored(ad, "floor_plan") && ad.isNull("other_image1"));
        // The stored video is the twelve-byte file, not the large one.
        assertEquals(12, server.media.get(ad.getString("video")).length);
        // A clip recorded instead: the camera app writes the file it was given and returns no data.
        click(photos, R.id.l11);
        // textView43 asks for the camera; the permission request is answered as granted by calling
        // the callback directly.
        dialog().findViewById(R.id.textView43).performClick();
        ShadowActivity.PermissionsRequest camera = shadowOf(photos).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera.requestedPermissions);
        photos.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent record = shadowOf(photos).getNextStartedActivityForResult().intent;
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 1, 2};
        // The app names its output file in EXTRA_OUTPUT; the test creates the parent folders,
        // writes the clip there, and returns RESULT_OK with no data.
        File out = new File(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), clip);
        shadowOf(photos).receiveResult(record, Activity.RESULT_OK, null);
        // The server's video must be exactly the clip's bytes.
        waitFor(() -> Arrays.equals(clip, server.media.get(ad.optString("video"))));
        click(photos, R.id.button);
        assertTrue(next(photos) instanceof Home);
        assertEquals("Sea flat, renovated", ad.getString("title_en"));
        assertEquals("140", ad.getString("surface"));
        assertEquals("4", ad.getString("number_of_rooms"));
        assertEquals("Floor", ad.getString("venue_type"));
        assertEquals("2,3", ad.getString("amenities"));
        assertEquals("accepted", ad.getString("status"));
    }

    @Test
    public void editedRoomCountSurvivesLeavingTheAppAndComingBack() throws Exception {
        Activity home = home("55590008");
        JSONObject ad = ad("55590008", "Harbour flat");
        Activity form = edit(home);
        choose(form, R.id.edtroom, 5);
        // The user switches to another app and back: the screen is paused and resumed, its details too.
        ActivityReflector screen = reflector(ActivityReflector.class, form);
        // ActivityReflector runs the activity's own pause and resume, which include its fragments,
        // rather than only the instrumentation callbacks.
        screen.performPause();
        screen.performResume(false, "back");
        assertEquals(5, ((SpinnerBox) form.findViewById(R.id.edtroom)).spinner.getSelectedItemPosition());
        click(form, R.id.button);
        Activity photos = next(form);
        click(photos, R.id.button);
        assertTrue(next(photos) instanceof Home);
        // The kept position 5 is stored as "4", as in the edit test.
        assertEquals("4", ad.getString("number_of_rooms"));
    }

    @Test
    public void editedTitleSurvivesPickingAnArea() throws Exception {
        Activity home = home("55590009");
        JSONObject ad = ad("55590009", "Harbour flat");
        Activity form = edit(home);
        type(form, R.id.edttitleen, "Harbour flat, new");
        click(form, R.id.spinnerarea);
        Activity areas = next(form);
        ListView places = areas.findViewById(R.id.listsearch);
        waitFor(() -> places.getChildCount() > 3);
        // Picking an area leaves the form and comes back; the typed title must not be replaced by
        // the loaded one.
        places.getChildAt(3).findViewById(R.id.textarea).performClick();
        String place = ((TextView) places.getChildAt(3).findViewById(R.id.textarea)).getText().toString();
        click(areas, R.id.imagemap);
        back(form);
        assertEquals(place, ((TextView) form.findViewById(R.id.spinnerarea).findViewById(R.id.textView2)).getText().toString());
        click(form, R.id.button);
        Activity photos = next(form);
        click(photos, R.id.button);
        assertTrue(next(photos) instanceof Home);
        assertEquals("Harbour flat, new", ad.getString("title_en"));
    }

    @Test
    public void myActiveAdsAreListedAndOneIsDeleted() throws Exception {
        account("Salem", "55590004", "individual");
        JSONObject garden = ad("55590004", "Garden flat");
        ad("55590004", "Roof flat");
        Activity mine = myAds(signIn("55590004"), 2);
        RecyclerView list = rows(mine, 2);
        // The list shows the later ad first.
        assertEquals("Roof flat", title(list, 0));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("Garden flat", title(rows(mine, 1), 0));
        assertEquals(1, server.ads.size());
        // Deleted meanwhile on another device: the server's answer is shown.
        server.call("POST", "api/a2/user/advertising/delete", new JSONObject()
                .put("api_token", server.user("55590004").getString("api_token")).put("advertising_id", garden.get("id")));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> message().equals("Ad not found"));
        // Ticking it rented gets the same answer, and the box is unticked again.
        dialog().dismiss();
        // A failed rented call leaves the box unticked and the listed ad's is_soldout at "0".
        rows(mine, 1).getChildAt(0).findViewById(R.id.cb_rented).performClick();
        waitFor(() -> message().equals("Ad not found"));
        assertFalse(((CheckBox) rows(mine, 1).getChildAt(0).findViewById(R.id.cb_rented)).isChecked());
        assertEquals("0", dataHelper.my_ads_array.get(0).is_soldout);
    }

    @Test
    public void adIsMarkedRentedAndAvailableAgain() throws Exception {
        account("Salem", "55590005", "individual");
        JSONObject ad = ad("55590005", "Corner flat");
        Activity home = signIn("55590005");
        // This checkbox belongs to the first My ads screen; the same box is clicked again below to
        // undo.
        CheckBox rented = rows(myAds(home, 1), 1).getChildAt(0).findViewById(R.id.cb_rented);
        rented.performClick();
        waitFor(() -> message().equals("Marked as rented"));
        assertEquals("1", ad.getString("is_soldout"));
        dialog().dismiss();
        // A newly opened My ads shows the ad ticked as rented.
        assertTrue(((CheckBox) rows(myAds(home, 1), 1).getChildAt(0).findViewById(R.id.cb_rented)).isChecked());
        rented.performClick();
        waitFor(() -> message().equals("Marked as available"));
        assertEquals("0", ad.getString("is_soldout"));
    }

    @Test
    public void expiredAdIsRepostedOnceForACredit() throws Exception {
        account("Salem", "55590006", "individual");
        buyCredit("55590006", 1);
        JSONObject ad = ad("55590006", "Old flat");
        // An expiry date in the past moves this ad off the active list, which then shows only the
        // other ad.
        ad.put("expire_at", "2020-01-01 00:00");
        ad("55590006", "New flat");
        Activity home = signIn("55590006");
        Activity mine = myAds(home, 1);
        ((TabLayout) mine.findViewById(R.id.searchtab)).getTabAt(1).select();
        Button repost = rows(mine, 1).getChildAt(0).findViewById(R.id.btn_action);
        assertEquals(mine.getString(R.string.repost), repost.getText().toString());
        repost.performClick();
        waitFor(() -> message().equals("Ad posted again for 30 days"));
        assertEquals(mine.getString(R.string.posted), repost.getText().toString());
        assertFalse(repost.isEnabled());
        // The dates are compared as strings, which orders them correctly because both begin with
        // year, month and day.
        assertTrue(ad.getString("expire_at").compareTo(LocalDate.now().plusDays(29).toString()) > 0);
        assertEquals(0, server.user("55590006").getInt("available"));
        // Once reposted, both ads are active again.
        rows(myAds(home, 2), 2);
    }

    @Test
    public void mapDialogAsksForGpsAndWantsAPointButKeepsTheStoredLocation() throws Exception {
        Activity home = home("55590007");
        buyCredit("55590007", 1);
        JSONObject ad = ad("55590007", "Bay flat");
        // A location stored on the server, which the map dialog must not overwrite.
        ad.put("location_lat", "29.3").put("location_long", "48.05");
        Activity form = edit(home);
        click(form, R.id.button);
        Activity photos = next(form);
        ShadowLocationManager gps = shadowOf(photos.getSystemService(LocationManager.class));
        // With GPS off, the location button shows locationoff; button1alert closes that dialog.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(photos, R.id.btn_register_location);
        assertEquals(photos.getString(R.string.locationoff), ((TextView) dialog().findViewById(R.id.textView1alert3)).getText().toString());
        dialog().findViewById(R.id.button1alert).performClick();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(photos, R.id.btn_register_location);
        Dialog map = dialog();
        assertTrue(map.findViewById(R.id.map2) instanceof MapView);
        // Confirming with no point chosen shows the nolocation toast and keeps the map open.
        map.findViewById(R.id.button1alert).performClick();
        assertEquals(photos.getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isShowing());
        // With no fix (MapView never reports ready here) "my location" sets nothing, and confirming closes.
        map.findViewById(R.id.button17).performClick();
        map.findViewById(R.id.button1alert).performClick();
        assertFalse(map.isShowing());
        click(photos, R.id.button);
        assertTrue(next(photos) instanceof Home);
        // The stored coordinates are unchanged.
        assertEquals("29.3", ad.getString("location_lat"));
        assertEquals("48.05", ad.getString("location_long"));
    }
}
