/*
 * Drives the account screens end to end against the test server from AppTestBase: registration
 * with SMS verification, login, logout from the drawer, password reset by SMS code, and password
 * change from the profile. The tests type into fields and click buttons. expectAlert checks the
 * message dialog that each rejected step shows before the input is corrected. Results are checked
 * on both sides: the login state saved in the "Ajrnii" preferences and the user record the server
 * holds. registerUnverified creates accounts through the server API instead of the form, so their
 * SMS step is still open when a test signs in with them.
 */
package net.brivaria.ajrnii;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.brivaria.ajrnii.Activities.Change_Forgot_Password;
import net.brivaria.ajrnii.Activities.Change_Password;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Activities.Registration_Complete;
import net.brivaria.ajrnii.Activities.SelectCountry;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Activities.Verify_SMS;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register as an individual, verify by SMS code, log in, log out, forgot password, change it. */
public class AccountTest extends AppTestBase {

    /** Clicks the button and expects the message dialog with that text; closes it with its button. */
    private static void expectAlert(Activity a, int button, String message) {
        // The dialog can appear only after a server reply, so its condition is handed to waitFor
        // instead of being asserted at once.
        click(a, button);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.txt) != null);
        Dialog d = dialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.txt)).getText().toString());
        // Closing through the dialog's own button and then idling the main looper lets any posted
        // follow-up run before the next step types or clicks.
        d.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(Activity a) {
        // The preference file the assertions read the islogin flag, user name and token from.
        return a.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);
    }

    /** The screen reached is signed in as the server's user with this mobile. */
    private void assertSignedIn(Activity a, String mobile) throws Exception {
        // Checks against the server's record: the mobile must be marked verified (sms_verified 1),
        // and the screen must have stored exactly the name and token the server holds.
        JSONObject u = server.user(mobile);
        assertEquals(1, u.getInt("sms_verified"));
        assertTrue(prefs(a).getBoolean("islogin", false));
        assertEquals(u.getString("name"), prefs(a).getString("user_name", ""));
        assertEquals(u.getString("api_token"), prefs(a).getString("user_api_token", ""));
    }

    private void registerUnverified(String name, String mobile) throws Exception {
        // Posts the registration directly with password secret1, skipping the form. A status of 1
        // is the answer these tests require.
        JSONObject form = new JSONObject().put("name", name).put("mobile", mobile).put("password", "secret1")
                .put("type_usage", "individual").put("country_id", "1");
        assertEquals(1, server.call("POST", "api/a2/register", form).getInt("status"));
    }

    @Test
    public void registerAsIndividualAfterAnUnverifiedLogin() throws Exception {
        Activity splash = launch(Splash.class); // loads the countries the form lists
        click(splash, R.id.en);
        assertTrue(next(splash) instanceof SelectCountry);
        // An unverified login earlier in the run must not send the registration to Home.
        registerUnverified("Sami", "55500001");
        // Signing in to the unverified account leads to Verify_SMS, not Home. The registration
        // below must still end on Registration_Complete.
        assertTrue(signIn("55500001") instanceof Verify_SMS);
        Activity login = launch(Login.class);
        click(login, R.id.txtregister);
        Activity type = next(login);
        click(type, R.id.linear1);
        Activity first = next(type); // a form left with the terms ticked: the next one starts unticked
        // The terms box is ticked on this form before leaving it. The pleae_confirm_terms alert
        // further down then shows that the next form did not inherit the tick.
        first.findViewById(R.id.check_terms).performClick();
        first.onBackPressed();
        click(type, R.id.linear1);
        Activity reg = next(type);
        // Validation order as traced here: empty fields give pleae_enter_values. The five-digit
        // number 55512 gives phone_pass_length. Eight digits with a mismatched confirmation give
        // pass_not_match. Matching passwords without the terms give pleae_confirm_terms.
        expectAlert(reg, R.id.btnregister, reg.getString(R.string.pleae_enter_values));
        ((SpinnerBox) reg.findViewById(R.id.spinner_country)).spinner.setSelection(1);
        type(reg, R.id.edtname, "Mona Adel");
        type(reg, R.id.edtnumber, "55512");
        type(reg, R.id.edtpass, "secret1");
        type(reg, R.id.edtconfpass, "secret1");
        expectAlert(reg, R.id.btnregister, reg.getString(R.string.phone_pass_length));
        type(reg, R.id.edtnumber, "55512345");
        type(reg, R.id.edtconfpass, "secret2");
        expectAlert(reg, R.id.btnregister, reg.getString(R.string.pass_not_match));
        type(reg, R.id.edtconfpass, "secret1");
        expectAlert(reg, R.id.btnregister, reg.getString(R.string.pleae_confirm_terms));
        reg.findViewById(R.id.check_terms).performClick();
        click(reg, R.id.btnregister);
        Activity verify = next(reg);
        // The code is taken from what the server recorded as sent, so the test waits until that
        // SMS exists.
        waitFor(() -> server.lastSms("55512345") != null);
        type(verify, R.id.edtcode, server.lastSms("55512345"));
        click(verify, R.id.btnverify);
        Activity done = next(verify);
        assertEquals(Registration_Complete.class, done.getClass());
        assertSignedIn(done, "55512345");
        // The chosen account type and the country at spinner position 1 must reach the server as
        // individual and "1".
        assertEquals("individual", server.user("55512345").getString("type_usage"));
        assertEquals("1", server.user("55512345").getString("country_id"));
    }

    @Test
    public void unverifiedLoginVerifiesWithTheResentSmsCode() throws Exception {
        registerUnverified("Sami", "55500002");
        Activity verify = signIn("55500002");
        assertTrue(verify instanceof Verify_SMS);
        waitFor(() -> server.lastSms("55500002") != null);
        expectAlert(verify, R.id.btnverify, verify.getString(R.string.pleae_enter_values));
        type(verify, R.id.edtcode, "0000");
        // A wrong code is rejected, and the server's text is shown word for word.
        expectAlert(verify, R.id.btnverify, "Wrong code");
        View resend = verify.findViewById(R.id.txtresend);
        // Resend starts disabled. Removing the stored code and advancing the main looper by 121
        // seconds shows that the timer enables it, and that the tap makes the server issue a new
        // code.
        assertFalse(resend.isClickable());
        server.user("55500002").remove("sms_code");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(resend.isClickable());
        click(verify, R.id.txtresend);
        waitFor(() -> server.user("55500002").has("sms_code"));
        // The resent code is typed, so the verification cannot succeed on the earlier SMS.
        type(verify, R.id.edtcode, server.lastSms("55500002"));
        click(verify, R.id.btnverify);
        Activity home = next(verify);
        assertTrue(home instanceof Home);
        assertSignedIn(home, "55500002");
    }

    @Test
    public void logInWithTheRightPasswordOnly() throws Exception {
        account("Huda", "55500003", "individual");
        Activity login = launch(Login.class);
        expectAlert(login, R.id.btnlogin, login.getString(R.string.pleae_enter_values));
        type(login, R.id.edtphone, "5550");
        type(login, R.id.edtpass, "secret1");
        // A four-digit phone number fails the local length check before any request is sent.
        expectAlert(login, R.id.btnlogin, login.getString(R.string.phone_pass_length));
        type(login, R.id.edtphone, "55500003");
        type(login, R.id.edtpass, "secret9");
        expectAlert(login, R.id.btnlogin, "Wrong mobile or password");
        // A wrong password shows the server's message and must leave islogin false.
        assertFalse(prefs(login).getBoolean("islogin", false));
        type(login, R.id.edtpass, "secret1");
        click(login, R.id.btnlogin);
        Activity home = next(login);
        assertTrue(home instanceof Home);
        assertSignedIn(home, "55500003");
    }

    @Test
    public void logOutFromTheDrawerAfterConfirming() throws Exception {
        account("Rami", "55500004", "individual");
        Activity home = signIn("55500004");
        assertSignedIn(home, "55500004");
        click(home, R.id.imagemenu);
        click(home, R.id.imglogin);
        // The first dialog button cancels, so the user stays signed in.
        dialog().findViewById(R.id.button1alert).performClick();
        assertTrue(prefs(home).getBoolean("islogin", false));
        click(home, R.id.imglogin);
        // The second button confirms the logout. After idling, the static dataHelper.islogin flag
        // and the stored token and name must all be gone.
        dialog().findViewById(R.id.button2alert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dataHelper.islogin);
        assertFalse(prefs(home).getBoolean("islogin", false));
        assertFalse(prefs(home).contains("user_api_token"));
        assertFalse(prefs(home).contains("user_name"));
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        account("Nada", "55500005", "individual");
        Activity login = launch(Login.class);
        click(login, R.id.txtforget);
        Activity forget = next(login);
        expectAlert(forget, R.id.btnlogin, forget.getString(R.string.pleae_enter_values));
        type(forget, R.id.edtphone, "5550");
        // On this screen four digits give please_enter_phone, not the phone_pass_length message
        // Login shows.
        expectAlert(forget, R.id.btnlogin, forget.getString(R.string.please_enter_phone));
        type(forget, R.id.edtphone, "55500095");
        expectAlert(forget, R.id.btnlogin, "This mobile is not registered");
        // An unregistered mobile shows the server's text and must not start the next screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
        type(forget, R.id.edtphone, "55500005");
        click(forget, R.id.btnlogin);
        Activity reset = next(forget);
        // On the reset screen the code goes into R.id.edtphone. Leaving it empty gives enter_code.
        expectAlert(reset, R.id.btnlogin, reset.getString(R.string.enter_code));
        type(reset, R.id.edtphone, "0000");
        expectAlert(reset, R.id.btnlogin, "Wrong code");
        type(reset, R.id.edtphone, server.lastSms("55500005"));
        click(reset, R.id.btnlogin);
        Activity change = next(reset);
        assertTrue(change instanceof Change_Forgot_Password);
        expectAlert(change, R.id.btnupdate, change.getString(R.string.pleae_enter_values));
        type(change, R.id.edtnewpass, "newpass1");
        type(change, R.id.edtconfnewpass, "newpass2");
        expectAlert(change, R.id.btnupdate, change.getString(R.string.pass_not_match));
        type(change, R.id.edtnewpass, "newpass1 "); // differs from the confirmation by a trailing space
        type(change, R.id.edtconfnewpass, "newpass1");
        expectAlert(change, R.id.btnupdate, change.getString(R.string.pass_not_match));
        // None of the rejected attempts reached the server, so the stored password is still
        // secret1.
        assertEquals("secret1", server.user("55500005").getString("password"));
        type(change, R.id.edtnewpass, "newpass1");
        // The success dialog is closed by expectAlert. The screen that follows is the login screen
        // used below.
        expectAlert(change, R.id.btnupdate, change.getString(R.string.password_chnage_success));
        login = next(change);
        assertEquals("newpass1", server.user("55500005").getString("password"));
        type(login, R.id.edtphone, "55500005");
        type(login, R.id.edtpass, "newpass1");
        click(login, R.id.btnlogin);
        Activity home = next(login);
        assertTrue(home instanceof Home);
        assertSignedIn(home, "55500005");
    }

    @Test
    public void changePasswordFromEditProfile() throws Exception {
        account("Omar", "55500006", "individual");
        Activity home = signIn("55500006");
        click(home, R.id.imagemenu);
        click(home, R.id.editprofile);
        Activity edit = next(home);
        click(edit, R.id.txtpassword);
        Activity change = next(edit);
        assertTrue(change instanceof Change_Password);
        expectAlert(change, R.id.btnupdate, change.getString(R.string.pleae_enter_values));
        type(change, R.id.edtpass, "secret9");
        type(change, R.id.edtnewpass, "newpass1");
        type(change, R.id.edtconfnewpass, "newpass2");
        // Mismatched new passwords are caught locally first. Only once they match does the server
        // judge the old password, secret9, and reject it.
        expectAlert(change, R.id.btnupdate, change.getString(R.string.pass_not_match));
        type(change, R.id.edtconfnewpass, "newpass1");
        expectAlert(change, R.id.btnupdate, "The old password is wrong");
        type(change, R.id.edtpass, "secret1");
        expectAlert(change, R.id.btnupdate, change.getString(R.string.profile_success));
        // On success the screen finishes and the server holds the new password.
        assertTrue(change.isFinishing());
        assertEquals("newpass1", server.user("55500006").getString("password"));
    }
}
