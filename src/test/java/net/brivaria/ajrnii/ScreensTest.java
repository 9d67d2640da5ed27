/*
 * Runs several screens end to end against the test server: company registration up to SMS
 * verification, a form rebuilt while its request is in flight, visits booked on an owner's ad,
 * profile editing with a photo, sending a licence photo and the contact screen. Several cases
 * first leave a field empty and check the message dialog, then fill it and check what the server
 * stored. settled and companyForm move through screens with next(). pickPhoto answers the gallery
 * request that the choose_photo dialog starts, so that dialog must be showing before it is called.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.brivaria.ajrnii.Activities.Contact_US;
import net.brivaria.ajrnii.Activities.Edit_Profile;
import net.brivaria.ajrnii.Activities.GetVerify;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Verify_SMS;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company sign-up, the visits booked on my ads, edit profile, the licence photo and contact us, each also with an empty field (Add_Photos: MyAdsTest). */
public class ScreensTest extends AppTestBase {

    /** Home asks for the battery settings each time it opens; that request is dropped. */
    private static Activity settled(Activity home) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above discards every queued start, however many there are, so the next start
        // read belongs to a later click.
        return home;
    }

    /** A verified account signed in on Login: Home. */
    private Activity signedIn(String mobile) throws Exception {
        // The account is created as individual before signing in with the same mobile.
        account("Owner", mobile, "individual");
        return settled(signIn(mobile));
    }

    private static String message() {
        // If no dialog shows, or the dialog has no txt view, the result is an empty string rather
        // than an exception.
        TextView txt = dialog() == null ? null : dialog().findViewById(R.id.txt);
        return txt == null ? "" : txt.getText().toString();
    }

    /** Gallery on the choose_photo dialog that is showing, answered with a small PNG. */
    private static void pickPhoto(Activity a) throws Exception {
        // textView44 on the choose_photo dialog starts an activity for result, which is captured
        // below.
        dialog().findViewById(R.id.textView44).performClick();
        // getNextStartedActivityForResult gives null if nothing was started for result, and
        // reading .intent would then throw.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 bitmap saved as PNG, which is lossless and ignores the quality of 100,
            // gives a real image file for the screen to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick is answered as RESULT_OK with the file's Uri as data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Home, Login, register as a company: the form filled in but for the company name, terms ticked. */
    private static Activity companyForm(Activity home) {
        click(home, R.id.login);
        Activity login = next(home);
        click(login, R.id.txtregister);
        Activity type = next(login);
        // linear3 on the type screen leads to the company form; the sign-up test later checks
        // register_type 2.
        click(type, R.id.linear3);
        Activity form = next(type);
        ((SpinnerBox) form.findViewById(R.id.spinner_country)).spinner.setSelection(1);
        type(form, R.id.edtname, "Rana Ads");
        type(form, R.id.edtnumber, "55501234");
        type(form, R.id.edtpass, "secret1");
        type(form, R.id.edtconfpass, "secret1");
        // Ticks the terms; edtcompany is left empty so each caller decides whether to fill it.
        form.findViewById(R.id.check_terms).performClick();
        return form;
    }

    @Test
    public void companySignUpReachesVerifySms() throws Exception {
        // settled drops Home's pending start so next(form) is the screen that registration opens.
        Activity form = companyForm(settled(firstLaunch()));
        click(form, R.id.btnregister);
        // With only the company name empty, the form still refuses with pleae_enter_values.
        assertEquals(form.getString(R.string.pleae_enter_values), message());
        type(form, R.id.edtcompany, "Rana Real Estate");
        click(form, R.id.btnregister);
        assertTrue(next(form) instanceof Verify_SMS);
        // The server records type_usage company and the company name, and dataHelper.register_type
        // becomes 2.
        assertEquals("company", server.user("55501234").getString("type_usage"));
        assertEquals("Rana Real Estate", server.user("55501234").getString("company_name"));
        assertEquals(2, dataHelper.register_type);
    }

    @Test
    public void companyFormTurnedWhileRegisteringOpensNothing() throws Exception {
        Activity form = companyForm(settled(firstLaunch()));
        type(form, R.id.edtcompany, "Rana Real Estate");
        // Clicks register and, before the reply is handled, rebuilds the activity.
        form.findViewById(R.id.btnregister).performClick();
        form.recreate(); // as turning the phone does, before the reply is handled
        // noRequestLeft holding means the reply has been handled by this point.
        waitFor(AppTestBase::noRequestLeft);
        assertEquals("company", server.user("55501234").getString("type_usage"));
        // The account still exists on the server, yet nothing is started from the form after the
        // rebuild.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void ownerSeesAVisitBookedOnTheAdAndAcceptsIt() throws Exception {
        Activity home = signedIn("55502001");
        // postAd returns an int id; it is sent as a string advertising_id below.
        String ad = String.valueOf(postAd(server.user("55502001"), "title_en", "Sea view flat"));
        click(home, R.id.booklist);
        Activity bookings = next(home);
        TabLayout tabs = bookings.findViewById(R.id.searchtab);
        tabs.getTabAt(1).select();
        // Tab 1 lists visits booked on this owner's ads; at first it is empty and txtnotfound
        // shows.
        waitFor(() -> bookings.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);

        String booker = account("Visitor", "55502002", "individual").getString("api_token");
        // The booking is posted straight to the server with the visitor's token, not through the
        // app.
        server.call("POST", "api/a2/user/setBooking", new JSONObject().put("api_token", booker).put("advertising_id", ad)
                .put("name", "Visitor").put("mobile", "55502002").put("message", "Saturday please").put("email", "")
                .put("date", "2030-01-05").put("time", "10:30"));
        // Switching to tab 0 and back makes tab 1 newly selected, so its list loads again and
        // picks up the new booking.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // dataHelper.visit_reservation_array fills first; the RecyclerView rows are waited for
        // separately.
        waitFor(() -> dataHelper.visit_reservation_array.size() == 1);
        RecyclerView list = ((AppCompatActivity) bookings).getSupportFragmentManager().findFragmentById(R.id.relative).getView().findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Visitor", ((TextView) row.findViewById(R.id.textView61)).getText().toString());
        assertEquals("55502002", ((TextView) row.findViewById(R.id.textView63)).getText().toString());
        // textView43 accepts the visit: the server's booking turns to accept, and then so does the
        // row's status text.
        row.findViewById(R.id.textView43).performClick();
        waitFor(() -> server.bookings.get(0).optString("status").equals("accept"));
        // The row is fetched again on each poll because the list may rebind it after the reply.
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.textView61s)).getText().toString().equals("accept"));
    }

    @Test
    public void editedProfileNameIsStoredAndShown() throws Exception {
        Activity home = signedIn("55504001");
        click(home, R.id.editprofile);
        Activity profile = next(home);
        assertTrue(profile instanceof Edit_Profile);
        // A single space counts as empty, so the update is refused with pleae_enter_values.
        type(profile, R.id.edtname, " ");
        click(profile, R.id.btnupdate);
        assertEquals(profile.getString(R.string.pleae_enter_values), message());
        type(profile, R.id.edtname, "Nora Saleh");
        // Tapping the profile image shows the choose_photo dialog that pickPhoto needs.
        click(profile, R.id.imgprofile);
        pickPhoto(profile);
        click(profile, R.id.btnupdate);
        waitFor(() -> message().equals(profile.getString(R.string.profile_success)));
        assertEquals("Nora Saleh", server.user("55504001").getString("name"));
        // The new name is also stored in the Ajrnii preferences under user_name.
        assertEquals("Nora Saleh", profile.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).getString("user_name", ""));
        // The server's image_profile value is a key in its media map, so the photo was uploaded.
        assertTrue(server.media.containsKey(server.user("55504001").getString("image_profile")));
        // Closes the success dialog with its button before editing again from Home.
        dialog().findViewById(R.id.btn).performClick();
        click(home, R.id.editprofile);
        // The reopened screen shows the saved name.
        assertEquals("Nora Saleh", ((EditBox) next(home).findViewById(R.id.edtname)).getText());
    }

    @Test
    public void licencePhotoIsSent() throws Exception {
        Activity home = signedIn("55505001");
        click(home, R.id.getverify);
        Activity verify = next(home);
        assertTrue(verify instanceof GetVerify);
        TextView state = verify.findViewById(R.id.txtstatus);
        // A new account shows verify_none, and sending without a photo gives the choose_licence
        // message.
        assertEquals(verify.getString(R.string.verify_none), state.getText().toString());
        click(verify, R.id.btnsend);
        assertEquals(verify.getString(R.string.choose_licence), message());
        click(verify, R.id.imglicence);
        pickPhoto(verify);
        click(verify, R.id.btnsend);
        // After the upload the status text becomes verify_pending and the server's verified field
        // reads 2.
        waitFor(() -> state.getText().toString().equals(verify.getString(R.string.verify_pending)));
        assertEquals("2", server.user("55505001").getString("verified"));
        assertTrue(server.media.containsKey(server.user("55505001").getString("licence")));
    }

    @Test
    public void contactUsShowsTheSettingsPhone() throws Exception {
        // Changed before the app starts, so the contact screen receives an empty website.
        server.data.getJSONObject("contact").put("website", "");
        Activity home = settled(firstLaunch());
        click(home, R.id.contact);
        Activity contact = next(home);
        assertTrue(contact instanceof Contact_US);
        // contains allows other text around the number in the phone row.
        assertTrue(((TextView) contact.findViewById(R.id.txtphone)).getText().toString().contains("96550000002"));
        // The settings sent no website: its row is not shown.
        assertEquals(View.GONE, contact.findViewById(R.id.txtwebsite).getVisibility());
        contact.findViewById(R.id.txtphone).performClick();
        // Tapping the phone starts an intent whose data is a tel: Uri of the same number.
        assertEquals("tel:96550000002", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
