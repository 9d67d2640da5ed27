/*
 * Shows eleven contact rows on a screen that opens in the stored language: attachBaseContext
 * applies "LANG" before any view exists, then onCreate hands each row's view, title, preference
 * key and link scheme to row. row reads the value from the "Ajrnii" preferences, hides the row
 * when the value is empty, and otherwise binds a tap that opens the value through an Intent or the
 * WhatsApp helper. The language read first also decides which address key is used.
 */
package net.brivaria.ajrnii.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

/**
 * The contact data that SelectCountry stores from the settings under the "ajernii_*" keys of the
 * "Ajrnii" preferences, read from there as About_us reads its text. A tap dials, writes a mail,
 * opens WhatsApp or the web page; an empty value hides its row.
 */
public class Contact_US extends AppCompatActivity {

    private SharedPreferences read;
    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        // When "LANG" was never stored, dataHelper.language keeps its previous value; onCreate
        // later reads it to pick the address key.
        dataHelper.language = preferences.getString("LANG", dataHelper.language);
        ContextWrapper contextWrapper = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(contextWrapper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI", "Current File  >>> " + getClass().getSimpleName());

        setContentView(R.layout.activity_contact_us);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The contact values live in the "Ajrnii" file, not in the default preferences that hold
        // "LANG".
        read = getSharedPreferences("Ajrnii", Context.MODE_PRIVATE);

        row(R.id.txtphone, R.string.tech_support, "ajernii_phone", "tel:");
        row(R.id.txtadmin, R.string.administration, "ajernii_administration_phone", "tel:");
        row(R.id.txtwhatsapp, R.string.label_whatsapp, "ajernii_whatsapp", null);
        row(R.id.txtemail, R.string.email, "ajernii_email", "mailto:");
        // An empty scheme makes the value the whole link, so the row opens only if the stored text
        // is a full URI such as an https page.
        row(R.id.txtwebsite, R.string.website, "ajernii_website", "");
        row(R.id.txtinstagram, R.string.instagram, "ajernii_instagram", "");
        row(R.id.txtfacebook, R.string.facebook, "ajernii_facebook", "");
        row(R.id.txttwitter, R.string.twitter, "ajernii_twitter", "");
        row(R.id.txtyoutube, R.string.youtube, "ajernii_youtube", "");
        row(R.id.txtsnapchat, R.string.snapchat, "ajernii_snapchat", "");
        // Only "en" reads ajernii_address; every other language reads ajernii_address_ar.
        row(R.id.txtaddress, R.string.address, dataHelper.language.equals("en") ? "ajernii_address" : "ajernii_address_ar", "geo:0,0?q=");
    }

    /**
     * Shows the stored value under its title. A tap opens scheme + value (the value alone for web
     * pages, the address in a maps app); a null scheme opens the WhatsApp chat with the number.
     */
    private void row(int id, int title, String key, final String scheme) {
        TextView txt = findViewById(id);
        final String value = read.getString(key, "");
        if (appHelper.isEmptyString(value)) {
            txt.setVisibility(View.GONE);
            return;
        }
        txt.setText(getResources().getString(title) + "\n" + value);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scheme == null) {
                    appHelper.shareWhatsApp(Contact_US.this, value, "", null);
                    return;
                }
                // Example: "tel:" with " 12345678 " gives "tel:12345678". The geo query is encoded
                // instead of trimmed, so spaces and commas in an address stay inside q.
                String target = scheme.startsWith("geo") ? scheme + Uri.encode(value) : scheme + value.trim();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                } catch (ActivityNotFoundException e) {
                    Log.d("DEBUGAPI", "no app opens >>> " + target);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back and returns to whichever screen opened this one.
        onBackPressed();
        return true;
    }
}
