/*
 * Lets the user edit their profile, starting from the session values in dataHelper. A photo picked
 * through choose_photo reaches ConvertToSend, which fills the single slot of files that onCreate
 * adds, so that slot must exist before any pick. Update checks name and phone, disables the
 * button, shows the dialog and posts the fields together with the slot. updated then restores the
 * screen, stores the returned user in the "Ajrnii" preferences and lets getdata reload dataHelper,
 * or sends the user to Login on status 401.
 */
package net.brivaria.ajrnii.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.brivaria.ajrnii.ApiFormData;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.Data.getdata;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.Photo_Activity;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's name, e-mail, mobile and photo, sent through ApiFormData to
 * user/updateProfile. Change_Password opens from here.
 */
public class Edit_Profile extends Photo_Activity {


    private EditBox name, email, phone;
    private ImageView imgprofile;
    private TextView txtpassword;
    private Button update;
    private ProgressDialog pDialog;
    /**
     * One slot: ApiFormData sends files.get(0).file as profile_photo when it is not null.
     */
    private ArrayList<dataHelper.images_model> files = new ArrayList<>();
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        // The stored "LANG" is applied before the layout's resources load; when none is stored,
        // the previous dataHelper.language stays.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    private void define_view() {
        name = findViewById(R.id.edtname);
        email = findViewById(R.id.edtemail);
        phone = findViewById(R.id.edtnumber);
        imgprofile = findViewById(R.id.imgprofile);
        txtpassword = findViewById(R.id.txtpassword);
        update = findViewById(R.id.btnupdate);

        name.setTitle(R.string.fullname);
        email.setTitle(R.string.email);
        phone.setTitle(R.string.phone_number);

        name.setType("stext");
        email.setType("stext");
        phone.setType("phone");

        name.setime(1);
        email.setime(1);
        phone.setime(2);

        email.hidestar();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog is not cancelable, so the user cannot close it while the request runs;
        // updated is where it is dismissed.
        pDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        setContentView(R.layout.activity_edit_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        // The fields start from the session values, so an untouched field is sent again as it was.
        name.setText(dataHelper.user_name);
        email.setText(dataHelper.user_mail);
        phone.setText(dataHelper.user_phone);

        // The stored photo path is relative to base_url, as in Home's drawer.
        if (!appHelper.isEmptyString(dataHelper.user_profile_photo)) {
            Glide.with(this).load(dataHelper.base_url + dataHelper.user_profile_photo).into(imgprofile);
        } else {
            Glide.with(this).load(R.drawable.profile_photo).into(imgprofile);
        }

        // The slot is added in onCreate before any listener can run, so ConvertToSend's
        // files.get(0) finds it, and a new pick replaces the file instead of adding a second slot.
        dataHelper.images_model photo = new dataHelper.images_model();
        photo.name = "profile_photo";
        photo.file = null;
        files.add(photo);

        imgprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose_photo comes from Photo_Activity; the picked photo comes back through
                // ConvertToSend.
                choose_photo();
            }
        });

        txtpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is changed on its own screen, and nothing here waits for its
                // result.
                startActivity(new Intent(Edit_Profile.this, Change_Password.class));
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and phone must hold more than spaces; email may be sent empty.
                if (appHelper.check_field(name) && appHelper.check_field(phone)) {
                    // The button stays disabled until updated runs, so a second tap cannot send a
                    // second request.
                    update.setClickable(false);
                    pDialog.show();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("api_token", dataHelper.user_token);
                        json.put("device_token", dataHelper.user_device_token);
                        json.put("language", dataHelper.language);
                        json.put("name", name.getText().trim());
                        json.put("email", email.getText().trim());
                        json.put("mobile", phone.getText().trim());
                        // This value matches the name of the slot in files.
                        json.put("profile_photo", "profile_photo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ApiFormData prefixes base_url only, so the path carries api_version.
                    new ApiFormData(Edit_Profile.this, dataHelper.api_version + "/user/updateProfile", json, files) {
                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            updated(o.toString());
                        }
                    }.execute();
                } else {
                    // The button is not disabled here, so the user can correct the fields and tap
                    // again.
                    alert.show2(Edit_Profile.this, R.string.pleae_enter_values);
                }
            }
        });
    }

    /**
     * Runs after ApiFormData's own handling of the answer. On success the drawer then shows the
     * new name and photo.
     */
    private void updated(String result) {
        // The dialog and button are restored before parsing, so every status and a parse failure
        // leave the screen usable again.
        pDialog.dismiss();
        update.setClickable(true);
        try {
            JSONObject object = new JSONObject(result.trim());
            // Status 1 is success, 401 an expired session and -1 a server message; any other
            // status only restores the screen.
            if (object.getInt("status") == 1) {
                // ApiFormData stores the profile only when the answer carries a photo path, so the
                // user the server returns is stored here too; getdata then reloads dataHelper.
                JSONObject user = object.getJSONObject("data");
                SharedPreferences.Editor write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
                write.putString("user_name", user.getString("name"));
                write.putString("user_email", user.getString("email"));
                write.putString("user_phone", user.getString("mobile"));
                write.putString("user_image_profile", user.getString("image_profile"));
                // commit writes synchronously, so the new values are stored before getdata runs.
                write.commit();
                new getdata(this);
                final Dialog alertDialog = new Dialog(Edit_Profile.this);
                alertDialog.setContentView(R.layout.dialog_success);
                TextView txt = alertDialog.findViewById(R.id.txt);
                Button btn = alertDialog.findViewById(R.id.btn);
                txt.setText(R.string.profile_success);
                btn.setText(R.string.gotit);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Closes this screen after the user confirms the success dialog.
                        onBackPressed();
                    }
                });
                // The dialog closes only through its button, which also leaves the screen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Makes the window behind the layout transparent, so only the layout's own
                // background is drawn.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } else if (object.getInt("status") == 401) {
                // Login replaces this screen, and finish keeps back from returning to a form whose
                // token the server refused.
                startActivity(new Intent(Edit_Profile.this, Login.class));
                finish();
            } else if (object.getInt("status") == -1) {
                // The server's own message is shown, and the form stays as filled.
                alert.show(Edit_Profile.this, object.getString("message"));
            }
        } catch (JSONException e) {
            // ApiFormData hands over the exception text when the request failed.
            alert.show2(this, R.string.connectionError);
            e.printStackTrace();
        }
    }

    /**
     * Shows the picked photo and writes it as a JPEG at quality 50 to the file that ApiFormData
     * sends.
     */
    public void ConvertToSend(Bitmap profile_photo) throws Exception {
        // The file name is fixed, so each pick overwrites the previous file in the cache
        // directory.
        File file = new File(getCacheDir(), "profile_photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        profile_photo.compress(Bitmap.CompressFormat.JPEG, 50, out);
        out.close();
        dataHelper.profile_photo = profile_photo;
        files.get(0).file = file;
        // Glide loads the bitmap itself, so the preview shows the full picture rather than the
        // quality-50 copy.
        Glide.with(this).load(profile_photo).into(imgprofile);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back.
        onBackPressed();
        return true;
    }
}
