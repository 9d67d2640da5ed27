/*
 * Covers visit bookings from both sides against the test server. A visitor books through Details
 * and Book_Now. The form checks the name, phone, date and a later time. A visitor sees their own
 * bookings with a status, can edit a pending one and swipe one away. An owner accepts or rejects a
 * visit, and a changed server token blocks that answer. ad and book create data directly on the
 * server and are also called from NotificationsTest. bookNow and bookList drive the app to the
 * screen under test. rows waits for a Book_List tab's RecyclerView, then measures and lays it out
 * so its rows exist as children.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.brivaria.ajrnii.Activities.Book_List;
import net.brivaria.ajrnii.Activities.Book_Now;
import net.brivaria.ajrnii.Activities.Details;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book a visit, my bookings (edit, swipe away), the visits booked on my ads. */
public class VisitsTest extends AppTestBase {

    /** An ad of the owner's on the stand-in server. */
    static int ad(AppTestBase t, JSONObject owner) throws Exception {
        // The ad has English and Arabic titles, a description, area 1 and venue type Flat; the id
        // that postAd assigns is returned.
        return t.postAd(owner, "title_en", "Flat in Sharq", "title_ar", "شقة في شرق", "description", "Two rooms", "area_id", "1", "venue_type", "Flat");
    }

    /** A booking the visitor made on the ad, as Book_Now sends it. */
    static void book(AppTestBase t, JSONObject visitor, int adId, String message) throws Exception {
        // advertising_id is put as an int here, while ScreensTest sends it as a string; the date
        // and time are fixed.
        JSONObject b = new JSONObject().put("api_token", visitor.getString("api_token")).put("advertising_id", adId)
                .put("name", visitor.getString("name")).put("mobile", visitor.getString("mobile")).put("email", "")
                .put("message", message).put("date", "2030-01-02").put("time", "10:30");
        // The server's reply must carry status 1; any other value fails the test at once.
        assertEquals(1, t.server.call("POST", "api/a2/user/setBooking", b).getInt("status"));
    }

    private static void pickDate(Activity a, Calendar day) {
        click(a, R.id.rly1date);
        // Clicking rly1date must show a DatePickerDialog, or the cast throws.
        DatePickerDialog d = (DatePickerDialog) dialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the screen's listener.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickTime(Activity a, int hour, int minute) {
        click(a, R.id.rly1time);
        TimePickerDialog d = (TimePickerDialog) dialog();
        // The hour is in 24-hour form: 17 and 45 reach the server as 17:45.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text of a message dialog ("" for another dialog, such as the loading one). */
    static String text(Dialog d) {
        // A dialog with no txt view, such as the loading one, gives an empty string.
        TextView t = d.findViewById(R.id.txt);
        return t == null ? "" : t.getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows the current Book_List tab shows, once its list has loaded n of them. */
    static RecyclerView rows(Activity list, int n) {
        // A one-element array lets the lambda hand back the view it found, since it can capture
        // only effectively final locals.
        RecyclerView[] found = new RecyclerView[1];
        // The fragment and recycler are looked up again on each poll because tab changes put
        // another fragment in relative.
        waitFor(() -> (found[0] = ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.relative)
                .getView().findViewById(R.id.recycler)).getAdapter().getItemCount() == n);
        RecyclerView rv = found[0];
        // An exact 720 by 1280 measure and layout binds the rows as children, so getChildAt and
        // the swipe coordinates have views to work with.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    private Book_Now bookNow(JSONObject visitor, int adId) {
        signIn(visitor.optString("mobile"));
        // Details is launched with no extras; the ad id is set in dataHelper as a string
        // beforehand.
        dataHelper.selected_ad_id = String.valueOf(adId);
        Details details = launch(Details.class);
        // Waits until the ad is in advertise_array, then drains queued starts so next() returns
        // Book_Now.
        waitFor(() -> dataHelper.advertise_array.size() > 0);
        drain();
        click(details, R.id.btn_book);
        return (Book_Now) next(details);
    }

    @Test
    public void visitorBooksAVisitAndTheOwnerIsAsked() throws Exception {
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        int adId = ad(this, owner);
        Book_Now book = bookNow(visitor, adId);
        assertEquals("Flat in Sharq", ((TextView) book.findViewById(R.id.textView10)).getText().toString());
        type(book, R.id.message, "After work please");
        // Tomorrow keeps 17:45 in the future; the server date is then compared in %tF form,
        // yyyy-MM-dd.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(book, tomorrow);
        pickTime(book, 17, 45);
        click(book, R.id.btn_book);
        waitFor(() -> dialog().isShowing() && text(dialog()).equals(book.getString(R.string.booking_success)));

        JSONObject b = server.bookings.get(0);
        assertEquals("Victor Visitor", b.getString("name"));
        assertEquals("55520002", b.getString("mobile"));
        // %tF formats the same Calendar as the picker date, so the two strings match.
        assertEquals(String.format("%tF", tomorrow), b.getString("date"));
        assertEquals("17:45", b.getString("time"));
        assertEquals("After work please", b.getString("message"));
        assertEquals("pending", b.getString("status"));
        // The booking is stored against the ad owner's id, not the visitor's.
        assertEquals(owner.getInt("id"), b.getInt("user_id"));
        dialog().findViewById(R.id.btn).performClick();
        // Closing the success dialog returns to Home.
        assertTrue(next(book) instanceof Home);
    }

    @Test
    public void bookingNeedsNamePhoneDateAndALaterTime() throws Exception {
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        Book_Now book = bookNow(visitor, ad(this, owner));
        // With an empty name, and again with only the name filled, the form gives
        // pleae_enter_values.
        type(book, R.id.yourfullname, "");
        click(book, R.id.btn_book);
        assertEquals(book.getString(R.string.pleae_enter_values), text(dialog()));
        dialog().dismiss();

        type(book, R.id.yourfullname, "Victor Visitor");
        click(book, R.id.btn_book);
        assertEquals(book.getString(R.string.pleae_enter_values), text(dialog()));
        dialog().dismiss();

        // Today at 00:00 has already passed, so the time field shows invalid and an invalid_time
        // toast appears.
        pickDate(book, Calendar.getInstance());
        pickTime(book, 0, 0);
        assertEquals(book.getString(R.string.invalid), ((TextView) book.findViewById(R.id.time)).getText().toString());
        assertEquals(book.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        // The time was not accepted, so booking is still refused.
        click(book, R.id.btn_book);
        assertEquals(book.getString(R.string.pleae_enter_values), text(dialog()));
        // None of the three attempts reached the server.
        assertTrue(server.bookings.isEmpty());
    }

    /**
     * Drags across the row's vertical middle: DOWN at x 650, then MOVE every 50 px from x 600
     * (time t+100) to x 0 (time t+700), then UP at t+800.
     */
    private static void swipeLeft(RecyclerView rv, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, y, 0));
        for (int x = 600; x >= 0; x -= 50) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 0, y, 0));
        // Idling two seconds runs the work posted after the release, such as animations and
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Passes over what screens started but next() should not open: permission and battery-setting requests. */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Signs in and opens Book_List from Home's drawer. */
    static Activity bookList(String mobile) {
        // Drains first so starts left from earlier screens are not taken by next().
        drain();
        Activity home = signIn(mobile);
        click(home, R.id.booklist);
        Activity list = next(home);
        assertTrue(list instanceof Book_List);
        return list;
    }

    @Test
    public void myBookingsShowStatusEditAPendingOneAndSwipeOneAway() throws Exception {
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        int adId = ad(this, owner);
        book(this, visitor, adId, "Morning");
        // The first booking is set to accept on the server; the second stays pending.
        server.bookings.get(0).put("status", "accept");
        book(this, visitor, adId, "Evening");
        Activity list = bookList("55520002");
        // Two rows: the pending Evening booking first, the accepted one second.
        RecyclerView rv = rows(list, 2);
        View pending = rv.getChildAt(0), accepted = rv.getChildAt(1);
        assertEquals("pending", text(pending, R.id.textView55s));
        assertEquals("Evening", text(pending, R.id.textView5));
        assertEquals("accept", text(accepted, R.id.textView55s));
        // Edit is disabled on an accepted booking.
        assertTrue(!accepted.findViewById(R.id.edit).isEnabled());

        drain();
        pending.findViewById(R.id.edit).performClick();
        // Edit opens Book_Now filled with that booking's message and its 10:30 time.
        Book_Now edit = (Book_Now) next(list);
        assertEquals("Evening", ((EditBox) edit.findViewById(R.id.message)).getText());
        assertEquals("10:30", ((TextView) edit.findViewById(R.id.time)).getText().toString());
        type(edit, R.id.message, "Evening, after six");
        click(edit, R.id.btn_book);
        waitFor(() -> dialog().isShowing() && text(dialog()).equals(edit.getString(R.string.booking_success)));
        // The change lands on the existing second booking instead of adding a third.
        assertEquals("Evening, after six", server.bookings.get(1).getString("message"));
        dialog().findViewById(R.id.btn).performClick();
        assertTrue(edit.isFinishing());

        // Swiping the accepted row removes it from the list and from the server, leaving the
        // edited booking as the first one.
        swipeLeft(rv, accepted);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, server.bookings.size());
        assertEquals("Evening, after six", server.bookings.get(0).getString("message"));
    }

    @Test
    public void ownerRejectsAVisitAndTheBookerSeesIt() throws Exception {
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        book(this, visitor, ad(this, owner), "Can I come?");
        Activity list = bookList("55510001");
        ((TabLayout) list.findViewById(R.id.searchtab)).getTabAt(1).view.performClick();
        // Tab 1 is opened by clicking its tab view; it then holds the single booking on the
        // owner's ad.
        View row = rows(list, 1).getChildAt(0);
        assertEquals("Victor Visitor", text(row, R.id.textView61));
        assertEquals("55520002", text(row, R.id.textView63));
        assertEquals("Can I come?", text(row, R.id.textView5));
        // textView44 rejects the visit: the status turns to reject and accept (textView43) becomes
        // disabled.
        row.findViewById(R.id.textView44).performClick();
        waitFor(() -> text(row, R.id.textView61s).equals("reject"));
        assertEquals("reject", server.bookings.get(0).getString("status"));
        assertTrue(!row.findViewById(R.id.textView43).isEnabled());

        // Signed in as the visitor, the booking shows reject with edit disabled.
        View mine = rows(bookList("55520002"), 1).getChildAt(0);
        assertEquals("reject", text(mine, R.id.textView55s));
        assertTrue(!mine.findViewById(R.id.edit).isEnabled());
    }

    @Test
    public void anEndedSessionCannotAnswerAVisit() throws Exception {
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        book(this, visitor, ad(this, owner), "Can I come?");
        Activity list = bookList("55510001");
        ((TabLayout) list.findViewById(R.id.searchtab)).getTabAt(1).view.performClick();
        View row = rows(list, 1).getChildAt(0);
        // Changing the owner's token on the server makes the app's stored token invalid, so accept
        // gets must_login and the status stays pending.
        server.user("55510001").put("api_token", "ended");
        row.findViewById(R.id.textView43).performClick();
        waitFor(() -> dialog().isShowing() && text(dialog()).equals(list.getString(R.string.must_login)));
        assertEquals("pending", text(row, R.id.textView61s));
        assertEquals("pending", server.bookings.get(0).getString("status"));
    }
}
