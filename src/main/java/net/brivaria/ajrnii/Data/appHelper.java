package net.brivaria.ajrnii.Data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.brivaria.ajrnii.Custome_View.EditBox;

/**
 * Checks of the forms and small jobs the screens share.
 */
public class appHelper {

    /**
     * True for null, blank text and the server's "null". "0" is not empty.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || text.trim().equals("null");
    }

    /**
     * Reads the stored "LANG", so it also holds for the application context, which
     * attachBaseContext does not wrap.
     */
    public static boolean isAr(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("LANG", "en").equals("ar");
    }

    /**
     * True when the field holds more than spaces. It does not mark the field.
     */
    public static boolean check_field(EditBox editBox) {
        return !editBox.getText().trim().isEmpty();
    }

    /**
     * At least 6 characters. The forms use it for passwords and the phone alike.
     */
    public static boolean check_pass(EditBox editBox) {
        return editBox.getText().trim().length() >= 6;
    }

    /**
     * At least 8 digits, an optional leading "+" aside: a Kuwaiti number has 8, others more.
     */
    public static boolean check_phone(EditBox editBox) {
        return editBox.getText().trim().matches("\\+?[0-9]{8,}");
    }

    public static byte[] getFileDataFromBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads every byte behind uri, for example a picked video. null when it cannot be read.
     */
    public static byte[] getFileDataFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void openWebPage(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d("DEBUGAPI", "no app opens >>> " + url);
        }
    }

    /**
     * Opens a WhatsApp chat with phone, text already typed. Without WhatsApp the same link opens
     * in the browser. Every caller passes a null image; the link carries text only.
     */
    public static void shareWhatsApp(Context context, String phone, String text, Uri image) {
        String url = "https://api.whatsapp.com/send?phone=" + phone.replaceAll("[^0-9]", "");
        try {
            url += "&text=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openWebPage(context, url);
        }
    }
}
