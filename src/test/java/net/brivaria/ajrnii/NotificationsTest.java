/*
 * Drives the app under Robolectric through its notification paths: a notifications list that
 * mirrors the entries the server holds, a broadcast delivered to the app's own receiver, and the
 * screen that a tap on the posted notification leads to. push sends the broadcast and idles the
 * main looper so the receiver has run before the posted notification is read back. tap fires that
 * notification's PendingIntent and follows Splash to the screen it opens. Tests that push first
 * create an account and sign it in.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import net.brivaria.ajrnii.Activities.About_us;
import net.brivaria.ajrnii.Activities.Book_List;
import net.brivaria.ajrnii.Activities.SelectCountry;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Fragments.My_Booking;
import net.brivaria.ajrnii.Fragments.Visit_Reservation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, a push and where tapping it leads, about us. */
public class NotificationsTest extends AppTestBase {

    /**
     * Reads the shown text of a view on a screen; the cast throws ClassCastException if the id
     * belongs to another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read for a row an adapter built, which sits in no activity, so the lookup goes through
     * the row view itself.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsListWhatTheServerHolds() throws Exception {
        // The owner receives the booking request and the visitor makes it; only the owner signs
        // in.
        JSONObject owner = account("Olga Owner", "55510001", "individual");
        JSONObject visitor = account("Victor Visitor", "55520002", "individual");
        Activity home = signIn("55510001");
        // Clears queued activity starts, so the screen next() returns is the one the notif click
        // opens.
        VisitsTest.drain();
        click(home, R.id.notif);
        Activity none = next(home);
        // Before any booking the list shows the no_notif text; waitFor polls until that text has
        // been set.
        waitFor(() -> text(none, R.id.textView105).equals(none.getString(R.string.no_notif)));
        assertEquals(0, ((ListView) none.findViewById(R.id.notiflist)).getCount());

        // The booking is made directly on the server as the visitor; the owner's list is then
        // opened a second time.
        VisitsTest.book(this, visitor, VisitsTest.ad(this, owner), "Can I come?");
        VisitsTest.drain();
        click(home, R.id.notif);
        Activity notifs = next(home);
        ListView list = notifs.findViewById(R.id.notiflist);
        // One booking yields two entries here; only row 0 is checked.
        waitFor(() -> list.getCount() == 2);
        // getView with a null convertView makes the adapter inflate a fresh row, so its texts can
        // be read without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New Booking Request", text(row, R.id.textView41));
        assertTrue(text(row, R.id.textView104).startsWith("Victor Visitor asks to visit Flat in Sharq"));
    }

    /** Delivers the broadcast Pushy would, to the receiver the manifest registers; returns what was posted. */
    private static Notification push(String title, String message, String type) {
        // setPackage limits delivery to receivers inside the app's own package.
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("pushy.me").setPackage(app.getPackageName()).putExtra("title", title).putExtra("notify_type", type);
        // A null message is left out of the extras rather than put as null; the no-message test
        // relies on this.
        if (message != null) push.putExtra("message", message);
        app.sendBroadcast(push);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNotification(0) returns what was posted under id 0, or null if nothing was.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** Taps the notification: its PendingIntent opens Splash, which opens the next screen. */
    private static Activity tap(Notification n) throws Exception {
        // From API 31 a PendingIntent must say whether it is mutable (targetSdkVersion is 34).
        assertTrue((shadowOf(n.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        // Empties queued starts so the start read below is the one the PendingIntent caused.
        VisitsTest.drain();
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        // Splash is launched with that same intent, so its extras decide the next screen.
        return next(launch(Splash.class, opened));
    }

    /**
     * new_booking leads to tab 0 with My_Booking, and booking_response leads to tab 1 with
     * Visit_Reservation.
     */
    @Test
    public void aBookingPushOpensBookListOnTheTabOfItsType() throws Exception {
        account("Olga Owner", "55510001", "individual");
        signIn("55510001");
        Notification n = push("New Booking Request", "Victor Visitor asks to visit Flat in Sharq", "new_booking");
        // For new_booking the notification title is the app name and the push title becomes the
        // text; for booking_response below, title and message are kept as sent.
        assertEquals("Ajrnii", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New Booking Request", n.extras.getString(Notification.EXTRA_TEXT));
        Activity list = tap(n);
        assertTrue(list instanceof Book_List);
        assertEquals(0, ((TabLayout) list.findViewById(R.id.searchtab)).getSelectedTabPosition());
        // The tab's fragment is committed later, so the looper is idled before the relative
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.relative) instanceof My_Booking);

        n = push("Booking accepted", "Your visit to Flat in Sharq was accepted", "booking_response");
        assertEquals("Booking accepted", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your visit to Flat in Sharq was accepted", n.extras.getString(Notification.EXTRA_TEXT));
        list = tap(n);
        assertEquals(1, ((TabLayout) list.findViewById(R.id.searchtab)).getSelectedTabPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.relative) instanceof Visit_Reservation);
    }

    /**
     * Without a message both title and text are posted empty, and the tap opens SelectCountry
     * instead of Book_List, even though the type is booking_response.
     */
    @Test
    public void aPushWithoutAMessageIsPostedEmptyAndOpensSelectCountry() throws Exception {
        account("Olga Owner", "55510001", "individual");
        signIn("55510001");
        Notification n = push("Booking accepted", null, "booking_response");
        assertEquals("", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(tap(n) instanceof SelectCountry);
    }

    @Test
    public void aboutUsShowsTheSettingsText() throws Exception {
        // No account is made: About_us is reached straight from the first launch.
        Activity home = firstLaunch();
        VisitsTest.drain();
        click(home, R.id.about);
        Activity about = next(home);
        assertTrue(about instanceof About_us);
        // trim allows whitespace around the settings text.
        assertEquals("A market for renting homes, shops, offices and land, and for asking for them.", text(about, R.id.textView92).trim());
    }
}
