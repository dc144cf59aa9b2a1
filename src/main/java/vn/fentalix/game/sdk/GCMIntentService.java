/*
 * Handles GCM push events. Registration changes and errors are only logged. Each received message
 * is turned into a system notification that opens the app's launcher activity when tapped.
 * Notification building takes one of two paths: before Android O, sound, lights and vibration are
 * set on the notification itself. From O onward they are set on a notification channel named by
 * the app id, which is created before posting.
 */
package vn.fentalix.game.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.Utils;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected String[] getSenderIds(Context context) {
        // The GCM library registers with these sender ids, and messages from them reach onMessage.
        return new String[] { "YOUR_GCM_SENDER_ID" };
    }

    @Override
    protected void onError(Context context, String errorId) {
        Logger.e("onError GCMBaseIntentService; string=" + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.e("onMesage GCMBaseIntentService");
        // The payload keys are "title" and "message"; Bundle.getString gives null for a missing
        // key, so the notification then shows empty text.
        String title = intent.getExtras().getString("title");
        String content = intent.getExtras().getString("message");
        Logger.e("title=" + title + "; message=" + content);

        generateNotification(context, title, content);
    }
    /**
     * Static, so it can post a notification without a running service instance.
     */
    public static void generateNotification(Context context, String title, String message) {
        // Intent for the app's own launcher activity; this is null when the package has no
        // launcher entry, hence the check.
        Intent notify = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (notify != null) {
            notify.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // FLAG_UPDATE_CURRENT with request code 0 means each new notification reuses and refreshes
        // the same pending intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notify, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null);
            notificationBuilder.setSmallIcon(R.drawable.ic_sohagame);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon));
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setContentIntent(intent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // LED pattern: on for 3000 ms, then off for 3000 ms, repeating.
            notificationBuilder.setLights(Color.GREEN, 3000, 3000);
            // The first value is a delay: wait 600 ms, vibrate 800 ms, then pause 1000 ms.
            notificationBuilder.setVibrate(new long[]{600, 800, 1000});
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
        } else {
            // On O and later, a notification is shown only if its channel id matches a created
            // channel, here the app id.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, Utils.getAppId(context));
            notificationBuilder.setSmallIcon(R.drawable.ic_sohagame);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            notificationBuilder.setContentIntent(intent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(Utils.getAppId(context), Intent.ACTION_LOCALE_CHANGED, NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{600, 800, 1000});
                notificationBuilder.setChannelId(Utils.getAppId(context));
                // Creating a channel whose id already exists does not override user-changed lights
                // or vibration, so calling this on every notification is harmless.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // Both branches post with id 0, so each new message replaces the notification left by
            // the previous one.
            mNotificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The registration id is only logged, not stored or sent anywhere by this class.
        Logger.e("onRegistered GCMBaseIntentService; String=" + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.e("onUnregistered GCMBaseIntentService; String=" + registrationId);
    }

}
