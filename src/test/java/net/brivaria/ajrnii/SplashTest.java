/*
 * Tests the launch screen: tapping English stores the language and opens SelectCountry, and an
 * unreachable server brings up a connectionError dialog whose button closes it. The last test also
 * checks that the search option lists are loaded after that retry. An unreachable address comes
 * from binding a ServerSocket to a free port, closing it, and pointing dataHelper.base_url there,
 * so connections are refused.
 */
package net.brivaria.ajrnii;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.brivaria.ajrnii.Activities.SelectCountry;
import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Data.dataHelper;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Launch and choose the language. */
public class SplashTest extends AppTestBase {

    /**
     * Launches Splash as the launcher would and requires both language buttons to be visible.
     */
    private Splash launchSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Splash splash = launch(Splash.class, launcher);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.en).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ar).getVisibility());
        return splash;
    }

    @Test
    public void englishIsStoredAndSettingsOpenSelectCountry() {
        Splash splash = launchSplash();
        click(splash, R.id.en);
        // The language code goes to the default preferences under LANG; the select_language flag
        // goes to the Ajrnii preferences.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(splash).getString("LANG", ""));
        assertTrue(splash.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).getBoolean("select_language", false));
        assertTrue(next(splash) instanceof SelectCountry);
    }

    @Test
    public void noServerShowsConnectionErrorWithRetry() throws Exception {
        // Port 0 takes any free port, and closing the socket at the end of the try leaves nothing
        // listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            dataHelper.base_url = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        Splash splash = launchSplash();
        click(splash, R.id.en);
        // Polls until the failed request has shown the dialog.
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog d = dialog();
        assertEquals(splash.getString(R.string.connectionError), ((TextView) d.findViewById(R.id.txt)).getText().toString());
        Button retry = d.findViewById(R.id.btn);
        assertEquals(splash.getString(R.string.gotit), retry.getText().toString());
        // The gotit button closes the dialog.
        retry.performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void retryAfterNoServerLoadsTheSearchOptionsToo() throws Exception {
        // Keeps the working address so it can be restored before the retry.
        String up = dataHelper.base_url;
        try (ServerSocket s = new ServerSocket(0)) {
            dataHelper.base_url = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        Splash splash = launchSplash();
        // No language is tapped here, yet the error still shows, so a request is made while Splash
        // opens.
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog d = dialog();
        assertEquals(splash.getString(R.string.connectionError), ((TextView) d.findViewById(R.id.txt)).getText().toString());
        // The address is restored before the button is pressed, so the retried requests reach the
        // server.
        dataHelper.base_url = up;
        d.findViewById(R.id.btn).performClick();
        click(splash, R.id.en);
        assertTrue(next(splash) instanceof SelectCountry);
        // The retry loads property types and amenities as well as the screen change.
        assertTrue("property types not loaded", !dataHelper.property_type_array.isEmpty());
        assertTrue("amenities not loaded", !dataHelper.amenities_array.isEmpty());
    }
}
