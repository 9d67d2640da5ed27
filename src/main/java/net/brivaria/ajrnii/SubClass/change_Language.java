package net.brivaria.ajrnii.SubClass;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Language of the screens. Activities wrap their base context in attachBaseContext with
 * changeLanguage, so everything inflated later resolves in that language and direction.
 */
public class change_Language {

    /**
     * Returns base wrapped in a configuration with Locale(lang) and its layout direction, so "ar"
     * lays views out right to left.
     */
    public static ContextWrapper changeLanguage(Context base, String lang) {
        Locale locale = new Locale(lang);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return new ContextWrapper(base.createConfigurationContext(configuration));
    }

    /**
     * The app ships no font of its own, so both languages keep the system font.
     */
    public static void change_font(Context context, String lang) {
    }
}
