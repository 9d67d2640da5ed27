/*
 * Exercises the ad Details screen and the lists that lead to it, against the test server from
 * AppTestBase. A @Before step empties Home's static lists and creates an owner with two ads: one
 * with amenities "1,2" and one with none. It also creates a separate viewer account. Each test
 * signs in or stays a guest, finds a list row by its title with rowTitled, opens Details, and
 * checks both the screen and what reaches server.ads, likes, wishes, comments and visits. Helpers
 * read drawables by resource id, dialogs by their text and list rows by one text view, and touch
 * replays a drag on a view.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Reviews;
import net.brivaria.ajrnii.Activities.Show_Photos;
import net.brivaria.ajrnii.Activities.User_Ads;
import net.brivaria.ajrnii.Activities.Wish_List;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.SubClass.Fullscreen_Video;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An ad's details, like, wish list, the advertiser's ads, comments and reviews. */
public class AdDetailsTest extends AppTestBase {
    /**
     * The owner's account as account() returned it. Passing it to postAd makes both ads belong to
     * it.
     */
    private JSONObject owner;
    /**
     * Server ids of the two ads. They are used to find the ads' server rows and to compare against
     * stored wishes and comments.
     */
    private int sea, garden;

    /** Home keeps its list in statics of its own; an owner with two flats in one area, posted on the server. */
    @Before
    public void twoAds() throws Exception {
        // Without clearing these, rows kept from an earlier test in the same process could satisfy
        // rowTitled.
        Home.advertise_array_home.clear();
        Home.hashMap_advertise_array_home.clear();
        owner = account("Owner One", "50000001", "individual");
        sea = ad("Sea flat", "1,2");
        // Empty amenities leave this ad with none, in contrast to "1,2" on the sea flat.
        garden = ad("Garden flat", "");
        account("Viewer Two", "50000002", "individual");
    }

    private int ad(String title, String amenities) throws Exception {
        // Both language titles get the same text, so a row's title matches in either language.
        return postAd(owner, "title_en", title, "title_ar", title, "description", title + " to let",
                "user_phone", "60001234", "amenities", amenities);
    }

    private JSONObject row(int id) throws Exception {
        // The object returned is the one held in server.ads, so puts on it edit that entry in
        // place. The result is null once the id has been removed.
        for (JSONObject a : server.ads) if (a.getInt("id") == id) return a;
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of a list now shown, by the text of the view with textId in each. */
    private static List<View> rows(Activity a, int listId, int textId, List<String> texts) {
        RecyclerView list = a.findViewById(listId);
        List<View> rows = new ArrayList<>();
        texts.clear();
        // Only the children currently attached to the RecyclerView are read, so rows scrolled out
        // of view are missing. texts is refilled in step with the returned views, index for index.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Waits until the list shows a row titled title (row_homelist_premium / row_wishlist: textView4). */
    private static View rowTitled(Activity a, int listId, String title) {
        List<String> texts = new ArrayList<>();
        View[] found = new View[1];
        // found is a one-element array because the lambda cannot assign a local variable. indexOf
        // makes the first row with that title the one returned.
        waitFor(() -> {
            List<View> rows = rows(a, listId, R.id.textView4, texts);
            return texts.contains(title) && (found[0] = rows.get(texts.indexOf(title))) != null;
        });
        return found[0];
    }

    private static Details details(Activity from, String title) {
        Details d = (Details) next(from);
        // Details counts as loaded once its title matches and textView19, which the like tests
        // read as the count, has text.
        waitFor(() -> text(d, R.id.textView10).equals(title) && !text(d, R.id.textView19).isEmpty());
        return d;
    }

    /** Home as the viewer, then a tap on the image of the row titled title. */
    private Details fromHome(Activity home, String title) {
        rowTitled(home, R.id.recycler, title).findViewById(R.id.imageView).performClick();
        return details(home, title);
    }

    /** The text of the message dialog now showing, or null. */
    private static String message() {
        // Null covers three cases: no dialog, a hidden dialog, and a dialog without R.id.txt such
        // as the image popup.
        return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.txt) != null
                ? ((TextView) dialog().findViewById(R.id.txt)).getText().toString() : null;
    }

    private static int drawable(ImageView v) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The drawable a button's background was made from, with no theme tint over it. */
    private static int background(View v) {
        // A tint would recolour the background whatever drawable it came from, so none is allowed
        // before the ids are compared.
        assertNull(v.getBackgroundTintList());
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** A finger moving over the view from (x0,y0) to (x1,y1) relative to it, in steps. */
    private static void touch(View v, float x0, float y0, float x1, float y1) {
        // All events share the down time t. Ten moves 10 ms apart step linearly: from x0=80 to
        // x1=1 the third move is at 80+(1-80)*3/10 = 56.3. The up event comes at t+110. The
        // one-second idle afterwards lets posted callbacks and animations finish.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void detailsShowGalleryVideoFloorPlanAmenitiesSimilarAdsAndContacts() throws Exception {
        // Gives the sea flat three images, a floor plan, a video and chat details on the server
        // before Home loads it.
        row(sea).put("main_image", "uploads/ads/1/m.jpg").put("other_image1", "uploads/ads/1/o1.jpg").put("other_image2", "uploads/ads/1/o2.jpg")
                .put("floor_plan", "uploads/ads/1/f.jpg").put("video", "uploads/ads/1/v.mp4")
                .put("whatsapp_number", "+965 6000 1234").put("whatsapp_link_text", "About Sea flat");
        Activity home = signIn("50000002");
        Details d = fromHome(home, "Sea flat");
        // A signed-in viewer gets the blue-stroked booking button, with no tint.
        assertEquals(R.drawable.btn_blue_stroke, background(d.findViewById(R.id.btn_book)));
        assertEquals("Owner One", text(d, R.id.textView15));
        assertEquals("60001234", text(d, R.id.textView20));
        assertEquals("3", text(d, R.id.textView8));
        // Two grid entries for the ad posted with amenities "1,2".
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.grid)).getAdapter().getItemCount());
        // Similar ads arrive later than the details, so the count of one, the garden flat, is
        // waited for.
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.similar_list)).getAdapter().getItemCount() == 1);

        click(d, R.id.imageView);
        Show_Photos photos = (Show_Photos) next(d);
        // The pager has three pages: the main image and the two others.
        assertEquals(3, ((ViewPager) photos.findViewById(R.id.pager)).getAdapter().getCount());
        click(d, R.id.fullscreen);
        Fullscreen_Video video = (Fullscreen_Video) next(d);
        // The stored video path is resolved against the server's base URL.
        assertEquals(server.baseUrl() + "uploads/ads/1/v.mp4", shadowOf((VideoView) video.findViewById(R.id.VideoView)).getVideoURIString());
        click(d, R.id.imageView12);
        // Tapping imageView12 opens a dialog holding an image view. message() treats that dialog
        // as no message.
        assertTrue(dialog().isShowing() && dialog().findViewById(R.id.image) != null);

        click(d, R.id.lCall);
        // Calling opens the dialer instead of placing the call. The server then records one visit.
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:60001234", dial.getDataString());
        waitFor(() -> server.visits.size() == 1);
        click(d, R.id.ll_whatsapp);
        Intent whatsapp = shadowOf(d).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The stored "+965 6000 1234" reaches the chat link with its spaces and plus removed, as
        // 96560001234.
        assertTrue(whatsapp.getDataString().contains("phone=96560001234"));
        click(d, R.id.imageView13);
        // The share goes through a chooser, so its text sits in the wrapped intent. The text is
        // the title, the owner's name and the number with a plus, separated by blank lines.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sea flat\n\nOwner One\n\n+96560001234\n", share.getStringExtra(Intent.EXTRA_TEXT));

        // The next ad opened lists its own similar ads only.
        Details garden = fromHome(home, "Garden flat");
        List<String> similar = new ArrayList<>();
        // Rows are re-read on every poll until the list is exactly the sea flat, so entries left
        // over from the first ad fail the check.
        waitFor(() -> {
            rows(garden, R.id.similar_list, R.id.textView46, similar);
            return similar.equals(List.of("Sea flat"));
        });

        // Details leaves its ad's amenities in the shared list; Search, opened next, still names their tiles.
        click(home, R.id.imagesearch);
        RecyclerView tiles = next(home).findViewById(R.id.grid);
        waitFor(() -> tiles.getChildCount() > 0);
        // The first tile in Search must be labelled Gym.
        assertEquals("Gym", ((TextView) tiles.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void likeThenUnlike() {
        // The garden flat starts unliked, so the count must go 0, 1, 0.
        Details d = fromHome(signIn("50000002"), "Garden flat");
        assertEquals("0", text(d, R.id.textView19));
        click(d, R.id.ll_like);
        // The like view is not clickable while its request runs. Waiting until it is clickable
        // again means the screen has the server's answer.
        waitFor(() -> server.likes.size() == 1 && d.findViewById(R.id.ll_like).isClickable());
        assertEquals("1", text(d, R.id.textView19));
        // A liked ad shows the blue icon.
        assertEquals(R.drawable.liker_blue, drawable(d.findViewById(R.id.imageView16)));
        click(d, R.id.ll_like);
        waitFor(() -> server.likes.isEmpty() && d.findViewById(R.id.ll_like).isClickable());
        assertEquals("0", text(d, R.id.textView19));
    }

    /** An ad taken down after the list loaded: Details and the like button show the server's message. */
    @Test
    public void goneAdShowsTheServersMessage() throws Exception {
        Activity home = signIn("50000002");
        View tile = rowTitled(home, R.id.recycler, "Sea flat");
        // Removing the ad after its row is shown makes both the detail load and the later like
        // request fail with the server's text.
        server.ads.remove(row(sea));
        tile.findViewById(R.id.imageView).performClick();
        Details d = (Details) next(home);
        waitFor(() -> "This ad is no longer available".equals(message()));
        dialog().dismiss();
        click(d, R.id.ll_like);
        waitFor(() -> "This ad is no longer available".equals(message()) && d.findViewById(R.id.ll_like).isClickable());
        // No like was stored for the removed ad.
        assertTrue(server.likes.isEmpty());
    }

    @Test
    public void wishListFromRowsDetailsAndSwipe() throws Exception {
        Activity home = signIn("50000002");
        // The heart on a Home row (imageView5) adds a wish without opening Details.
        rowTitled(home, R.id.recycler, "Sea flat").findViewById(R.id.imageView5).performClick();
        waitFor(() -> server.wishes.size() == 1);
        rowTitled(home, R.id.recycler, "Garden flat").findViewById(R.id.imageView5).performClick();
        // The row's answer clears the kept wish list; it must be in before Wish_List fills that list.
        waitFor(() -> server.wishes.size() == 2 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        click(home, R.id.wishlist);
        rowTitled(next(home), R.id.recycler, "Sea flat");

        Details d = fromHome(home, "Sea flat");
        ImageView heart = d.findViewById(R.id.imageView14);
        // Details shows the filled heart for an ad that is already wished.
        assertEquals(R.drawable.like_blue, drawable(heart));
        click(d, R.id.imageView14);
        // Once Details has its answer, the wish list kept for the process is dropped, so Wish_List loads afresh.
        waitFor(() -> server.wishes.size() == 1 && heart.isClickable() && dataHelper.wish_array.isEmpty());
        // After unwishing, the heart turns gray.
        assertEquals(R.drawable.like_gray, drawable(heart));
        d.finish();
        click(home, R.id.wishlist);
        Wish_List left = (Wish_List) next(home);
        rowTitled(left, R.id.recycler, "Garden flat");
        // Only the garden flat remains in the list.
        waitFor(() -> ((RecyclerView) left.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        Details again = fromHome(home, "Sea flat");
        assertEquals(R.drawable.like_gray, drawable(again.findViewById(R.id.imageView14)));
        click(again, R.id.imageView14);
        waitFor(() -> server.wishes.size() == 2 && dataHelper.wish_array.isEmpty());
        // Wishing again brings back two wishes and the blue heart, and the kept list is dropped
        // once more.
        assertEquals(R.drawable.like_blue, drawable(again.findViewById(R.id.imageView14)));

        click(home, R.id.wishlist);
        Wish_List wishes = (Wish_List) next(home);
        View first = rowTitled(wishes, R.id.recycler, "Garden flat");
        rowTitled(wishes, R.id.recycler, "Sea flat");
        // Drags across the garden row's vertical centre from 80% of its width to x=1. This
        // leftward swipe removes that wish and leaves only the sea flat on the server.
        touch(wishes.findViewById(R.id.recycler), first.getWidth() * 0.8f, first.getTop() + first.getHeight() / 2f, 1, first.getTop() + first.getHeight() / 2f);
        waitFor(() -> server.wishes.size() == 1 && ((RecyclerView) wishes.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertEquals(sea, server.wishes.get(0).getInt("advertising_id"));
    }

    @Test
    public void advertisersAdsListAndRowTap() throws Exception {
        for (int id : new int[]{sea, garden})
            server.call("POST", "api/a2/user/advertising/archive", new JSONObject().put("api_token", server.user("50000002").getString("api_token"))
                    .put("advertising_id", id).put("language", "en"));
        Details d = fromHome(signIn("50000002"), "Sea flat");
        click(d, R.id.textView15);
        User_Ads ads = (User_Ads) next(d);
        View row = rowTitled(ads, R.id.recycler, "Garden flat");
        rowTitled(ads, R.id.recycler, "Sea flat");
        // A tap, not a swipe: down, moves and up all fall 5 px from the row's right edge at its
        // vertical centre. It must open Details for the garden flat.
        float x = row.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
        touch(ads.findViewById(R.id.recycler), x, y, x, y);
        details(ads, "Garden flat");
    }

    /** A guest: the wish hearts ask to log in, the advertiser's ads are none, and there is no comment box or booking. */
    @Test
    public void guestIsAskedToLogIn() {
        // Launched without signIn, Home runs as a guest.
        Activity home = launch(Home.class);
        rowTitled(home, R.id.recycler, "Sea flat").findViewById(R.id.imageView5).performClick();
        waitFor(() -> home.getString(R.string.must_login).equals(message()));
        dialog().dismiss();
        // After the must_login dialog, the row's heart must stay or return to gray.
        waitFor(() -> drawable(rowTitled(home, R.id.recycler, "Sea flat").findViewById(R.id.imageView5)) == R.drawable.like_gray);
        Details d = fromHome(home, "Sea flat");
        // A guest's booking button uses the gray background.
        assertEquals(R.drawable.btn_gray, background(d.findViewById(R.id.btn_book)));
        assertEquals(View.GONE, d.findViewById(R.id.edtcomment).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_comment).getVisibility());
        click(d, R.id.imageView14);
        waitFor(() -> d.getString(R.string.must_login).equals(message()));
        // Tapping the heart in Details as a guest stores no wish.
        assertTrue(server.wishes.isEmpty());
        click(d, R.id.textView15);
        User_Ads ads = (User_Ads) next(d);
        // For a guest, the advertiser's list shows its not-found view.
        waitFor(() -> ads.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void readAndWriteComments() throws Exception {
        // The owner comments through the API first, so Details must list a comment it did not post
        // itself.
        server.call("POST", "api/a2/user/comment", new JSONObject().put("api_token", owner.getString("api_token")).put("id", garden).put("comment", "Ask me anything"));
        Details d = fromHome(signIn("50000002"), "Garden flat");
        List<String> shown = new ArrayList<>();
        waitFor(() -> comments(d, shown).contains("Ask me anything"));
        // Back from the gallery: the comments are listed again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        waitFor(() -> comments(d, shown).contains("Ask me anything"));
        type(d, R.id.edtcomment, "Is parking included?");
        click(d, R.id.btn_comment);
        // Posting adds the row without reopening the screen. The server keeps comments in the
        // order they came, so the new one is at index 1.
        waitFor(() -> comments(d, shown).size() == 2);
        assertTrue(shown.contains("Is parking included?"));
        assertEquals("Is parking included?", server.comments.get(1).getString("comment"));

        // After posting, the box is empty, so a second tap gives the prompt and sends nothing. The
        // like count stays 0.
        click(d, R.id.btn_comment);
        waitFor(() -> "Write a comment first".equals(message()));
        assertEquals(2, server.comments.size());
        assertEquals("0", text(d, R.id.textView19));
    }

    /** The comments Details lists, as their rows show them. */
    private static List<String> comments(Details d, List<String> out) {
        ListView list = d.findViewById(R.id.comments);
        out.clear();
        // Each row is built from the adapter instead of read from the visible children, so rows
        // outside the ListView's drawn area are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView104)).getText().toString());
        return out;
    }

    @Test
    public void reviewsListCommentsOthersLeftOnMyAds() throws Exception {
        Activity home = signIn("50000002");
        // Lets Home's start-up requests finish before the token changes, so none of them fail
        // because of it.
        waitFor(AppTestBase::noRequestLeft);
        // A sign-in the server no longer knows: the wait ends with the server's message.
        String viewer = server.user("50000002").getString("api_token");
        // Replacing the stored token makes the viewer's current token unknown to the server.
        server.user("50000002").put("api_token", "renewed");
        click(home, R.id.review);
        Reviews stale = (Reviews) next(home);
        waitFor(AppTestBase::noRequestLeft);
        // Reviews shows the server's "Unauthenticated" text in its not-found view, and the
        // progress bar is hidden.
        assertEquals("Unauthenticated", text(stale, R.id.txtnotfound));
        assertEquals(View.INVISIBLE, stale.findViewById(R.id.progressBar10).getVisibility());
        server.user("50000002").put("api_token", viewer);
        click(home, R.id.review);
        Reviews none = (Reviews) next(home);
        // With the token restored and no comments yet, the empty result shows zero_result.
        waitFor(() -> none.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE
                && text(none, R.id.txtnotfound).equals(none.getString(R.string.zero_result)));
        for (int id : new int[]{sea, garden})
            server.call("POST", "api/a2/user/comment", new JSONObject().put("api_token", viewer).put("id", id).put("comment", "Seen " + id));
        while (shadowOf(none).getNextStartedActivity() != null) ; // what Home started besides
        home = signIn("50000001");
        click(home, R.id.review);
        Reviews mine = (Reviews) next(home);
        List<String> titles = new ArrayList<>(), said = new ArrayList<>();
        // The owner sees both of the viewer's comments. Garden comes before sea, the reverse of
        // the order they were posted, each beside its ad's title.
        waitFor(() -> rows(mine, R.id.reviewlist, R.id.textView106, titles).size() == 2);
        rows(mine, R.id.reviewlist, R.id.textView104, said);
        assertEquals(List.of("Garden flat", "Sea flat"), titles);
        assertEquals(List.of("Seen " + garden, "Seen " + sea), said);
    }

    /** Reviews left while its request waits on a server that then goes away: no connection dialog is shown. */
    @Test
    public void reviewsLeftBeforeTheServerFailsShowNoDialog() throws Exception {
        // A socket that is bound but never accepts leaves the request waiting. Closing it at the
        // end of the try makes the request fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            // dataHelper.base_url is static, so Reviews uses this address when it launches.
            dataHelper.base_url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            Reviews reviews = launch(Reviews.class);
            // Reviews is finished while its request is still pending.
            reviews.onBackPressed();
            assertTrue(reviews.isFinishing());
        }
        waitFor(AppTestBase::noRequestLeft);
        // After the failed request has returned, no message dialog exists.
        assertNull(message());
    }
}
