/*
 * Turns an incoming push broadcast into a high-priority notification that opens the Splash
 * activity. onReceive reads the title, message and notify_type extras, then leaves a mapped type
 * in the shared dataHelper.notif_type field. It creates channel "1" on Android O and later, and
 * replaces known booking titles with fixed text chosen by dataHelper.language. Every notification
 * is posted under id 0, so each new one replaces the previous.
 */
package net.brivaria.ajrnii;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.brivaria.ajrnii.Activities.Splash;
import net.brivaria.ajrnii.Data.dataHelper;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Fetched on first use and kept for later broadcasts handled by this receiver instance.
     */
    private NotificationManager notifManager;
    /**
     * The channel id is given to the builder on every version, but below O there are no channels
     * and the id has no effect.
     */
    private String notificationPanel = "1";

    @Override
    public void onReceive(Context context, Intent intent) {

        // If the message extra is missing, both stay empty and the notification is shown with
        // empty text.
        String title = "",msg="";

        // Only when a message is present are title, msg and notif_type read; otherwise notif_type
        // keeps whatever value dataHelper already holds.
        if (intent.getStringExtra("message") != null) {
            if (dataHelper.language.equals("en")) {
                title = intent.getStringExtra("title");
                msg = intent.getStringExtra("message");
            } else {
                title = intent.getStringExtra("title");
                msg = intent.getStringExtra("message");
            }
            try {
                // getStringExtra returns null for a missing extra instead of throwing, so
                // notif_type can become null; the equals call in the mapping below then throws,
                // and its catch sets from_splash.
                dataHelper.notif_type = intent.getStringExtra("notify_type");
            }catch (Exception e){
                dataHelper.notif_type = "home";
            }
        }

        // Get the notification manager instance
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once. Its vibration and importance are fixed by the
            // system at creation, so later changes here do not reach an existing channel.
            if (notifManager.getNotificationChannel(notificationPanel) == null) {
                NotificationChannel notifyChannel = new NotificationChannel(notificationPanel, "Title", NotificationManager.IMPORTANCE_HIGH);
                notifyChannel.enableVibration(true);
                notifyChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(notifyChannel);
            }
            builder = new NotificationCompat.Builder(context, notificationPanel);
        } else {
            builder = new NotificationCompat.Builder(context, notificationPanel);

        }
        try{
            // Maps new_booking to from_new_booking and booking_response to from_booking_response;
            // any other value, or null, becomes from_splash.
            if(dataHelper.notif_type.equals("new_booking")){
                dataHelper.notif_type = "from_new_booking";
            }else if(dataHelper.notif_type.equals("booking_response")){
                dataHelper.notif_type = "from_booking_response";
            }else{
                dataHelper.notif_type = "from_splash";
            }
        }catch (Exception e){
            dataHelper.notif_type = "from_splash";
        }
        PendingIntent pendingIntent = null;
        // Both branches use request code 0 on the same target, so the system keeps reusing one
        // PendingIntent for all these notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(context, Splash.class);
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent notificationIntent = new Intent(context, Splash.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.logo_details);
            builder.setColor(context.getResources().getColor(R.color.gray_background));
        } else {
            builder.setSmallIcon(R.drawable.logo_details);
        }

        // the shorter booking title is matched as well, on every release
        String bookingTitle = "New Booking Request";
        // Titles are compared ignoring case, so a server title such as "new booking" is replaced
        // with the app name and a fixed message; any other title is shown as sent.
        if (dataHelper.language.equals("en")) {
            if (title.equalsIgnoreCase("New Boocking Request") || title.equalsIgnoreCase(bookingTitle) || title.equalsIgnoreCase("New Booking")) {
                title = "Ajrnii";
                msg = "New Booking Request";
            }
        }else{

            // Any language other than "en" gets the Arabic title and message for the same three
            // booking titles.
            if (title.equalsIgnoreCase("New Boocking Request") || title.equalsIgnoreCase(bookingTitle) || title.equalsIgnoreCase("New Booking")) {
                title = "اجرني";
                msg = "طلب موعد جديد";
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // This small icon replaces the one set above. On O and later, importance and vibration
            // come from the channel, so setPriority is used only in the older branch.
            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentText(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentText(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification myNotification = builder.build();
        // The fixed id 0 means each new push replaces the notification already showing instead of
        // adding another.
        notifManager.notify(0, myNotification);
    }

}
