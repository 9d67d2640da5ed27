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

import net.brivaria.ajrnii.Activities.Add_Photos;
import net.brivaria.ajrnii.Activities.Contact_US;
import net.brivaria.ajrnii.Activities.Edit_Profile;
import net.brivaria.ajrnii.Activities.GetVerify;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Activities.Verify_SMS;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J22, J23, J24 (photos, publishing), J31, J38 through the screens of issue 6, each also with an empty field. */
public class ScreensTest extends AppTestBase {

    /** Launcher, English, the first country (SelectCountry stores its settings), Next: Home. */
    private Activity home() {
        Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(splash, R.id.en);
        Activity countries = next(splash);
        RecyclerView list = countries.findViewById(R.id.rv_countryList);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.ll_row).performClick();
        waitFor(() -> countries.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).contains("ajernii_phone"));
        click(countries, R.id.btn_next);
        return settled(next(countries));
    }

    /** Home asks for the battery settings each time it opens; that request is dropped. */
    private static Activity settled(Activity home) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    private String country() throws Exception {
        return server.data.getJSONArray("countries").getJSONObject(0).getString("id");
    }

    private JSONObject area() throws Exception {
        return server.data.getJSONArray("cities").getJSONObject(0).getJSONArray("areas").getJSONObject(0);
    }

    /** An ad posted as Add_New_Advertise posts it; returns its id. */
    private String postAd(String token, String title) throws Exception {
        return server.call("POST", "api/a2/user/advertising/create", new JSONObject().put("api_token", token).put("title_en", title)
                .put("type", "residential").put("venue_type", "villa").put("ad_type", "rent").put("advertising_type", "normal")
                .put("area_id", area().getString("id")).put("description", "Four rooms").put("price", "300"))
                .getJSONObject("data").getJSONObject("advertising").getString("id");
    }

    /** A verified account with credit for one ad, signed in on Login: Home. */
    private Activity signedIn(String mobile) throws Exception {
        account("Owner", mobile, "individual");
        server.user(mobile).put("available", 1);
        return settled(signIn(mobile));
    }

    private static String message() {
        TextView txt = dialog() == null ? null : dialog().findViewById(R.id.txt);
        return txt == null ? "" : txt.getText().toString();
    }

    /** Gallery on the choose_photo dialog that is showing, answered with a small PNG. */
    private static void pickPhoto(Activity a) throws Exception {
        dialog().findViewById(R.id.textView44).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void companySignUpReachesVerifySms() throws Exception {
        Activity home = home();
        click(home, R.id.login);
        Activity login = next(home);
        click(login, R.id.txtregister);
        Activity type = next(login);
        click(type, R.id.linear3);
        Activity form = next(type);
        ((SpinnerBox) form.findViewById(R.id.spinner_country)).spinner.setSelection(1);
        type(form, R.id.edtname, "Rana Ads");
        type(form, R.id.edtnumber, "55501234");
        type(form, R.id.edtpass, "secret1");
        type(form, R.id.edtconfpass, "secret1");
        form.findViewById(R.id.check_terms).performClick();
        click(form, R.id.btnregister);
        assertEquals(form.getString(R.string.pleae_enter_values), message());
        type(form, R.id.edtcompany, "Rana Real Estate");
        click(form, R.id.btnregister);
        assertTrue(next(form) instanceof Verify_SMS);
        assertEquals("company", server.user("55501234").getString("type_usage"));
        assertEquals("Rana Real Estate", server.user("55501234").getString("company_name"));
        assertEquals(2, dataHelper.register_type);
    }

    @Test
    public void ownerSeesAVisitBookedOnTheAdAndAcceptsIt() throws Exception {
        Activity home = signedIn("55502001");
        String ad = postAd(dataHelper.user_token, "Sea view flat");
        click(home, R.id.booklist);
        Activity bookings = next(home);
        TabLayout tabs = bookings.findViewById(R.id.searchtab);
        tabs.getTabAt(1).select();
        waitFor(() -> bookings.findViewById(R.id.txtnotfound).getVisibility() == View.VISIBLE);

        String booker = account("Visitor", "55502002", "individual").getString("api_token");
        server.call("POST", "api/a2/user/setBooking", new JSONObject().put("api_token", booker).put("advertising_id", ad)
                .put("name", "Visitor").put("mobile", "55502002").put("message", "Saturday please").put("email", "")
                .put("date", "2030-01-05").put("time", "10:30"));
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        waitFor(() -> dataHelper.visit_reservation_array.size() == 1);
        RecyclerView list = ((AppCompatActivity) bookings).getSupportFragmentManager().findFragmentById(R.id.relative).getView().findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Visitor", ((TextView) row.findViewById(R.id.textView61)).getText().toString());
        assertEquals("55502002", ((TextView) row.findViewById(R.id.textView63)).getText().toString());
        row.findViewById(R.id.textView43).performClick();
        waitFor(() -> server.bookings.get(0).optString("status").equals("accept"));
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.textView61s)).getText().toString().equals("accept"));
    }

    @Test
    public void newAdGetsItsMainPhotoAndIsPublishedAndListed() throws Exception {
        Activity home = signedIn("55503001");
        click(home, R.id.imageadd);
        Activity form = next(home);
        click(form, R.id.button);
        assertEquals(form.getString(R.string.pleae_enter_values), message());

        // What Add_New_Advertise's Next leaves for the next step once its form is filled and the ad created.
        JSONObject area = area();
        dataHelper.newAd_title_en = "Garden villa";
        dataHelper.newAd_description = "Four rooms";
        dataHelper.newAd_price = "300";
        dataHelper.newAd_category = "residential";
        dataHelper.newAd_property_type = "villa";
        dataHelper.newAd_advertise_type = "normal";
        dataHelper.newAd_ad_type = "rent";
        dataHelper.newAd_area_id = area.getInt("id");
        dataHelper.newAd_city_id = area.getInt("city_id");
        dataHelper.newAd_advertise_id = postAd(dataHelper.user_token, "Garden villa");
        Activity photos = launch(Add_Photos.class);
        click(photos, R.id.l1);
        pickPhoto(photos);
        JSONObject ad = server.ads.get(0);
        waitFor(() -> !ad.isNull("main_image") && server.media.containsKey(ad.optString("main_image")));
        settled(photos);
        click(photos, R.id.button);
        assertTrue(next(photos) instanceof Home);
        assertEquals("accepted", ad.getString("status"));
        JSONObject listed = server.call("GET", "api/a2/getListAdvertising?page=1&language=en&type=residential&city_id=-1&area_id=-1&device_type=android&country_id=" + country(), null)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("Garden villa", listed.getString("title_en"));
        assertEquals(ad.getString("main_image"), listed.getString("main_image"));
    }

    @Test
    public void editedProfileNameIsStoredAndShown() throws Exception {
        Activity home = signedIn("55504001");
        click(home, R.id.editprofile);
        Activity profile = next(home);
        assertTrue(profile instanceof Edit_Profile);
        type(profile, R.id.edtname, " ");
        click(profile, R.id.btnupdate);
        assertEquals(profile.getString(R.string.pleae_enter_values), message());
        type(profile, R.id.edtname, "Nora Saleh");
        click(profile, R.id.imgprofile);
        pickPhoto(profile);
        click(profile, R.id.btnupdate);
        waitFor(() -> message().equals(profile.getString(R.string.profile_success)));
        assertEquals("Nora Saleh", server.user("55504001").getString("name"));
        assertEquals("Nora Saleh", profile.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).getString("user_name", ""));
        assertTrue(server.media.containsKey(server.user("55504001").getString("image_profile")));
        dialog().findViewById(R.id.btn).performClick();
        click(home, R.id.editprofile);
        assertEquals("Nora Saleh", ((EditBox) next(home).findViewById(R.id.edtname)).getText());
    }

    @Test
    public void licencePhotoIsSent() throws Exception {
        Activity home = signedIn("55505001");
        click(home, R.id.getverify);
        Activity verify = next(home);
        assertTrue(verify instanceof GetVerify);
        TextView state = verify.findViewById(R.id.txtstatus);
        assertEquals(verify.getString(R.string.verify_none), state.getText().toString());
        click(verify, R.id.btnsend);
        assertEquals(verify.getString(R.string.choose_licence), message());
        click(verify, R.id.imglicence);
        pickPhoto(verify);
        click(verify, R.id.btnsend);
        waitFor(() -> state.getText().toString().equals(verify.getString(R.string.verify_pending)));
        assertEquals("2", server.user("55505001").getString("verified"));
        assertTrue(server.media.containsKey(server.user("55505001").getString("licence")));
    }

    @Test
    public void contactUsShowsTheSettingsPhone() throws Exception {
        server.data.getJSONObject("contact").put("website", "");
        Activity home = home();
        click(home, R.id.contact);
        Activity contact = next(home);
        assertTrue(contact instanceof Contact_US);
        assertTrue(((TextView) contact.findViewById(R.id.txtphone)).getText().toString().contains("96550000002"));
        // The settings sent no website: its row is not shown.
        assertEquals(View.GONE, contact.findViewById(R.id.txtwebsite).getVisibility());
        contact.findViewById(R.id.txtphone).performClick();
        assertEquals("tel:96550000002", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
