/*
 * On start, loads the stored push device token from the "Ajrnii" preferences into dataHelper. The
 * nested task registers this device with Pushy in the background and saves the token under the
 * same key, so the next start picks it up.
 */
package net.brivaria.ajrnii;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import me.pushy.sdk.Pushy;

import net.brivaria.ajrnii.Data.dataHelper;

public class Application extends android.app.Application {
    private boolean send_pushy=false;

    private SharedPreferences read;
    private SharedPreferences.Editor write;

    @Override
    public void onCreate() {
        super.onCreate();


        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();

        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        // An empty string is used when no token has been stored yet.
        dataHelper.user_device_token = read.getString("user_device_token", "");
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns a registration failure instead of throwing it; onPostExecute does nothing with the
     * result.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Exception> {
        protected Exception doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                dataHelper.user_device_token = Pushy.register(getApplicationContext());
                write.putString("user_device_token",dataHelper.user_device_token);
                write.commit();
            } catch (Exception exc) {
                return exc;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception exc) {
        }
    }
}
