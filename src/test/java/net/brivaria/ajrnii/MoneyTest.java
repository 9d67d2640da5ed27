/*
 * Drives the app's money screens against the test server kept by AppTestBase: signing in through
 * Login, buying packages on the three subscription screens, the Balance screen and the payment
 * history. Helpers tap RecyclerView cards with synthetic touches, check the refusal shown when
 * nothing is chosen, and walk the payment-method dialog through to the Payment WebView.
 * lastPayment reads the server's payment list and bought adds to it directly, so assertions
 * compare what the screens sent with what the server recorded. The order of calls matters: an
 * account must exist before signing in, and purchases recorded before a screen opens are what that
 * screen shows.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.brivaria.ajrnii.Activities.Balance;
import net.brivaria.ajrnii.Activities.Buy_Package;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Individual_Sub;
import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Activities.Long_Term_Sub;
import net.brivaria.ajrnii.Activities.Office_Sub;
import net.brivaria.ajrnii.Activities.Payment;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy a package and pay, the balance, the payment history. */
public class MoneyTest extends AppTestBase {

    /** Home also asks the system to spare the app's battery; that request is left unanswered. */
    private static Activity home(Activity home) {
        assertTrue(home instanceof Home);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    private Activity signInAs(String name, String mobile, String typeUsage) throws Exception {
        account(name, mobile, typeUsage);
        // Company accounts get country_id 2 before signing in, so the app receives it with the
        // sign-in; in the first test this is why the third purchase is offered Tap rather than
        // Knet.
        if (typeUsage.equals("company")) server.user(mobile).put("country_id", 2);
        Activity login = launch(Login.class);
        type(login, R.id.edtphone, mobile);
        type(login, R.id.edtpass, "secret1");
        click(login, R.id.btnlogin);
        return home(next(login));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the card at that position, as a finger would. */
    private static void tap(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Waits until the list has laid out a child at that index; without the wait, getChildAt
        // returns null while the list is still loading.
        waitFor(() -> rv.getChildCount() > position);
        View card = rv.getChildAt(position);
        // getLeft and getTop are relative to the RecyclerView, so the centre of the card is
        // computed in the list's own coordinates, which is what dispatchTouchEvent on the list
        // expects.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point read as a tap; sending them to the list
        // rather than the card lets a touch listener on the list see them.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** Continue with nothing (or an amount of 0) chosen: the screen says so. */
    private static void continueRefused(Activity a) {
        click(a, R.id.btn_continue);
        assertEquals(a.getString(R.string.please_select_package), text(dialog().findViewById(R.id.txt)));
        // Closes the refusal so that the screen can be used again and the next dialog() is the
        // next dialog shown.
        dialog().findViewById(R.id.btn).performClick();
    }

    /** Continue, the payment-method dialog offers this method, pay: the WebView loads the payment page. */
    private Payment pay(Activity a, String method) {
        click(a, R.id.btn_continue);
        Dialog d = dialog();
        assertEquals(a.getString(R.string.payment_method), text(d.findViewById(R.id.textView1alert3)));
        // The payment methods are filled in after the dialog opens, so the test waits for the
        // first option, pay1, before reading it.
        waitFor(() -> d.findViewById(R.id.pay1) != null);
        assertEquals(method, text(d.findViewById(R.id.pay1)));
        // The confirm button of the method dialog, which leads on to the Payment screen.
        d.findViewById(R.id.button1alert).performClick();
        Payment payment = (Payment) next(a);
        // The URL is the server base plus "pay/" plus the id of the payment just recorded, which
        // shows that the page opened for this very purchase.
        assertEquals(server.baseUrl() + "pay/" + server.lastPaymentId(), shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        return payment;
    }

    /** The latest payment the server records: type, package, count, price, method, status. */
    private String lastPayment() {
        // The last element of server.payments is the newest; this throws if nothing has been
        // recorded.
        JSONObject p = server.payments.get(server.payments.size() - 1);
        // opt returns null for an absent key, which prints as "null", so a missing field shows up
        // in the compared string instead of throwing.
        return p.opt("type") + " " + p.opt("package_id") + " " + p.opt("count") + " " + p.opt("price") + " " + p.opt("payment_type") + " " + p.opt("status");
    }

    @Test
    public void buyEachKindOfPackageAndLeaveThePaymentPage() throws Exception {
        home(firstLaunch());
        Activity home = signInAs("Ali", "50000001", "individual");
        click(home, R.id.buypackage);
        Activity buy = next(home);
        click(buy, R.id.gopay);
        Individual_Sub individual = (Individual_Sub) next(buy);
        continueRefused(individual);
        tap(individual, R.id.recyler_long, 0);
        continueRefused(individual);
        // An amount of 4 for the first long card is recorded as count 4 of package 11 at price 12,
        // as the assertion below spells out.
        type(individual, R.id.amount, "4");
        Payment payment = pay(individual, "Knet");
        assertEquals("static 11 4 12 Knet unpaid", lastPayment());
        // Leaving the payment page asks exitpay first; button2alert then returns to a fresh Home.
        payment.onBackPressed();
        assertEquals(payment.getString(R.string.exitpay), text(dialog().findViewById(R.id.textView1alert3)));
        dialog().findViewById(R.id.button2alert).performClick();
        home = home(next(payment));

        click(home, R.id.buypackage);
        buy = next(home);
        click(buy, R.id.subscribe);
        Long_Term_Sub longTerm = (Long_Term_Sub) next(buy);
        continueRefused(longTerm);
        tap(longTerm, R.id.recyler_long_term, 0);
        // The first long-term card is package 1, type normal, recorded with count 1 at price 20.
        pay(longTerm, "Knet");
        assertEquals("normal 1 1 20 Knet unpaid", lastPayment());

        // A company in Saudi Arabia, on the same phone: Tap, and one package, not the amount typed above.
        home = signInAs("Dar", "50000002", "company");
        click(home, R.id.buypackage);
        buy = next(home);
        click(buy, R.id.gopay);
        Office_Sub office = (Office_Sub) next(buy);
        continueRefused(office);
        tap(office, R.id.recyler_premium, 0);
        pay(office, "Tap");
        assertEquals("static 14 1 20 Tap unpaid", lastPayment());
    }

    /** A purchase as the app sends it (buyEachKindOfPackageAndLeaveThePaymentPage drives the screens), which the stand-in records unpaid. */
    private int bought(String mobile, String type, int packageId, int count) throws Exception {
        // The body mirrors the app's purchase request; country_id goes as the string "1".
        JSONObject body = new JSONObject().put("api_token", server.user(mobile).getString("api_token")).put("type", type)
                .put("package_id", packageId).put("count", count).put("payment_type", "Knet").put("country_id", "1");
        // Status 1 means the server accepted the purchase; the id returned is the one markPaid
        // takes.
        assertEquals(1, server.call("POST", "api/a2/user/buyPackageOrCredit", body).getInt("status"));
        return server.lastPaymentId();
    }

    @Test
    public void balanceShowsTheCreditOnlyOncePaid() throws Exception {
        home(firstLaunch());
        Activity home = signInAs("Ali", "50000001", "individual");
        click(home, R.id.balance);
        // With no credit, the balance button opens Buy_Package rather than Balance.
        assertTrue("no credit yet: buy a package", next(home) instanceof Buy_Package);
        bought("50000001", "static", 11, 3);
        // Only the second purchase is marked paid; the static one stays unpaid.
        assertTrue(server.markPaid(bought("50000001", "normal", 1, 1)));
        // A new Home reloads the user's credit; the wait for "12" shows the credit the paid
        // purchase gave, without the unpaid one.
        home = home(launch(Home.class));
        waitFor(() -> "12".equals(dataHelper.user_credit));
        click(home, R.id.balance);
        Activity balance = next(home);
        // The balance figures arrive after an asynchronous request, so the test waits until the
        // first one is filled.
        waitFor(() -> !text(balance.findViewById(R.id.textView92normal)).isEmpty());
        assertEquals("10 2 10 2", text(balance.findViewById(R.id.textView92normal)) + " " + text(balance.findViewById(R.id.textView92premium))
                + " " + text(balance.findViewById(R.id.textView92normal3)) + " " + text(balance.findViewById(R.id.textView92premium3)));
        assertEquals(balance.getString(R.string.long_term_package), text(balance.findViewById(R.id.textView3)));
        // The expiry date is shown exactly as the server stores it.
        assertEquals(server.user("50000001").getString("expire_at"), text(balance.findViewById(R.id.textView92date)));
    }

    @Test
    public void balanceWithNoServerShowsConnectionError() throws Exception {
        account("Ali", "50000001", "individual");
        buyCredit("50000001", 1);
        Activity home = home(signIn("50000001"));
        waitFor(() -> "1".equals(dataHelper.user_credit));
        // ServerSocket(0) binds a free port and releases it when the try block ends, so the base
        // URL points at a local port with nothing listening and the balance request fails to
        // connect.
        try (ServerSocket s = new ServerSocket(0)) {
            dataHelper.base_url = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        click(home, R.id.balance);
        Activity balance = next(home);
        assertTrue(balance instanceof Balance);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.txt) != null);
        assertEquals(balance.getString(R.string.connectionError), text(dialog().findViewById(R.id.txt)));
        // Every dialog shown is checked, so a ProgressDialog left open after the failure fails the
        // test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog still blocks the screen", d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void paymentHistoryListsUnpaidAndPaid() throws Exception {
        home(firstLaunch());
        Activity home = signInAs("Ali", "50000001", "individual");
        // A sign-in the server no longer knows: the wait ends with the server's message.
        String token = server.user("50000001").getString("api_token");
        // The server's token is changed while the app keeps the old one, so the history request is
        // refused with the server's "Unauthenticated"; the old token is restored afterwards.
        server.user("50000001").put("api_token", "renewed");
        click(home, R.id.history);
        Activity stale = next(home);
        waitFor(() -> text(stale.findViewById(R.id.textView105)).equals("Unauthenticated"));
        server.user("50000001").put("api_token", token);
        click(home, R.id.history);
        Activity empty = next(home);
        // With no purchases yet, the history shows the no_payment text.
        waitFor(() -> text(empty.findViewById(R.id.textView105)).equals(empty.getString(R.string.no_payment)));
        bought("50000001", "static", 11, 3);
        server.markPaid(bought("50000001", "normal", 1, 1));
        click(home, R.id.history);
        Activity history = next(home);
        ExpandableListView list = history.findViewById(R.id.notiflist);
        waitFor(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // The list shows the newest payment first, so row 0 matches payments[1] and row 1
            // matches payments[0].
            JSONObject p = server.payments.get(1 - i);
            View row = list.getChildAt(i);
            // Each row shows the creation time, the method, the price followed by KWD, and the
            // status.
            assertEquals(p.get("created_at") + " Knet " + p.get("price") + " KWD " + p.get("status"), text(row.findViewById(R.id.textView41))
                    + " " + text(row.findViewById(R.id.textView104)) + " " + text(row.findViewById(R.id.textView45)) + " " + text(row.findViewById(R.id.textView108)));
        }
        assertEquals("paid unpaid", server.payments.get(1).get("status") + " " + server.payments.get(0).get("status"));
    }

    /** Payment history left with two of its three pages shown, then opened again: scrolling to the end loads the third. */
    @Test
    public void reopenedPaymentHistoryLoadsTheRemainingPages() throws Exception {
        account("Ali", "50000001", "individual");
        // 21 purchases are one more than the 20 that the first load returns, as the size check
        // below shows.
        for (int i = 0; i < 21; i++) bought("50000001", "static", 11, 1);
        Activity home = home(signIn("50000001"));
        click(home, R.id.history);
        Activity first = next(home);
        waitFor(() -> ((ExpandableListView) first.findViewById(R.id.notiflist)).getChildCount() > 0 && noRequestLeft());
        assertEquals(20, dataHelper.payment_history_Array.size());
        first.onBackPressed();
        click(home, R.id.history);
        ExpandableListView list = next(home).findViewById(R.id.notiflist);
        // Selecting position 19, the last row of the first load, scrolls the list to its end,
        // which must request the rest.
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19 && noRequestLeft());
        // 21 groups means each purchase appears once: nothing is missing and nothing from the
        // first visit is repeated.
        assertEquals(21, list.getExpandableListAdapter().getGroupCount());
    }
}
