/*
 * Lets the user send a licence or ID photo for verification and see the current state. onCreate
 * applies the stored language, calls show_state, which reads only dataHelper, and shows any
 * licence already on the server. A picked photo reaches ConvertToSend, which keeps JPEG bytes in
 * licence. Send works only once licence is set, and it posts through uploadLicenceAPI on the
 * Volley queue. A status 1 answer writes the new verification fields to dataHelper and to the
 * "Ajrnii" preferences, and then show_state runs again.
 */
package net.brivaria.ajrnii.Activities;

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

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.MySingleton;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.Photo_Activity;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;
import net.brivaria.ajrnii.VolleyMultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a photo of the user's licence or ID to user/uploadLicence and shows the verification
 * state: user_verified for individual accounts, user_verified_office for the others, as Home's
 * badge reads them; a licence sent and not yet verified is pending.
 */
public class GetVerify extends Photo_Activity {


    private ImageView imglicence;
    private TextView txtstatus;
    private Button btnsend;
    private ProgressDialog pDialog;
    /**
     * The picked photo as JPEG bytes; null until one is picked.
     */
    private byte[] licence;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        // This is read before the resources load; when no "LANG" is stored, the previous
        // dataHelper.language stays.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        setContentView(R.layout.activity_get_verify);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imglicence = findViewById(R.id.imglicence);
        txtstatus = findViewById(R.id.txtstatus);
        btnsend = findViewById(R.id.btnsend);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog is not cancelable; both Volley listeners dismiss it.
        pDialog.setCancelable(false);

        // The state text needs no network, because it comes from the session values in dataHelper.
        show_state();
        if (!appHelper.isEmptyString(dataHelper.user_license_photo)) {
            // The stored licence path is relative to base_url; a new pick later replaces this
            // image.
            Glide.with(this).load(dataHelper.base_url + dataHelper.user_license_photo).into(imglicence);
        }

        imglicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_photo();
            }
        });

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // licence stays null until a photo is picked on this screen, so a licence already
                // on the server cannot be sent again from here without picking a photo again.
                if (licence != null) {
                    // The button stays disabled until one of the request listeners runs, so only
                    // one upload is in flight.
                    btnsend.setClickable(false);
                    pDialog.show();
                    uploadLicenceAPI();
                } else {
                    alert.show2(GetVerify.this, R.string.choose_licence);
                }
            }
        });
    }

    private void show_state() {
        // Example: user_type_usage "company" with user_verified_office "1" shows verify_done even
        // when user_verified is "0".
        String verified = dataHelper.user_type_usage.equals("individual") ? dataHelper.user_verified : dataHelper.user_verified_office;
        // Only "1" counts as verified; "0" with a stored licence path shows pending, and "0"
        // without one shows none.
        if (verified.equals("1")) {
            txtstatus.setText(R.string.verify_done);
        } else if (!appHelper.isEmptyString(dataHelper.user_license_photo)) {
            txtstatus.setText(R.string.verify_pending);
        } else {
            txtstatus.setText(R.string.verify_none);
        }
    }

    /**
     * Posts api_token and the photo as the file part "licence". On status 1 the returned user's
     * verification fields are stored as Verify_SMS stores them.
     */
    private void uploadLicenceAPI() {
        // Volley needs the full address, so base_url and api_version are both joined here.
        String url = dataHelper.base_url + dataHelper.api_version + "/user/uploadLicence";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Both listeners restore the dialog and the button first, so every outcome
                        // leaves the screen usable.
                        pDialog.dismiss();
                        btnsend.setClickable(true);
                        Log.d("DEBUGAPI", "uploadLicence >>> " + new String(response.data));
                        try {
                            // response.data is decoded with the platform's default charset.
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            if (jsonObject.getInt("status") == 1) {
                                JSONObject json_user = jsonObject.getJSONObject("data");
                                // dataHelper is updated before show_state runs below, because
                                // show_state reads only these fields.
                                dataHelper.user_verified = json_user.getString("verified");
                                dataHelper.user_verified_office = json_user.getString("verified_office");
                                dataHelper.user_license_photo = json_user.getString("licence");
                                // The same values go to the "Ajrnii" preferences, and commit
                                // writes them before show_state runs.
                                SharedPreferences.Editor write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
                                write.putString("user_verified", dataHelper.user_verified);
                                write.putString("user_verified_office", dataHelper.user_verified_office);
                                write.putString("user_licence", dataHelper.user_license_photo);
                                write.commit();
                                show_state();
                                alert.show(GetVerify.this, jsonObject.getString("message"));
                            } else if (jsonObject.getInt("status") == 401) {
                                startActivity(new Intent(GetVerify.this, Login.class));
                                finish();
                            } else if (jsonObject.getInt("status") == -1) {
                                // The server's message is shown, and the picked photo stays for
                                // another try.
                                alert.show(GetVerify.this, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            alert.show2(GetVerify.this, R.string.connectionError);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                btnsend.setClickable(true);
                alert.show2(GetVerify.this, R.string.connectionError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The token is the only text field; the photo goes as a byte part.
                params.put("api_token", dataHelper.user_token);
                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named "licence", is typed as JPEG and has a fixed file name.
                params.put("licence", new DataPart("licence.jpg", licence, "image/jpeg"));
                return params;
            }
        };
        // Volley keeps no cached copy of the answer, so each send gets a fresh reply.
        multipartRequest.setShouldCache(false);
        // The request joins the shared queue from MySingleton. Volley delivers the listeners on
        // the main thread, so they can touch views.
        MySingleton.getInstance(this).addToRequestque(multipartRequest);
    }

    /**
     * Shows the picked photo and keeps it as a JPEG at quality 50 for the upload.
     */
    public void ConvertToSend(Bitmap license_photo) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Quality 50 keeps the upload small. The bytes stay in memory, unlike Edit_Profile, which
        // writes a cache file.
        license_photo.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
        licence = byteArrayBitmapStream.toByteArray();
        dataHelper.license_photo = license_photo;
        // The preview shows the picked bitmap itself, not the compressed bytes.
        Glide.with(this).load(license_photo).into(imglicence);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back.
        onBackPressed();
        return true;
    }
}
