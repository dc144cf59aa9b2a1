/*
 * Checks the push path end to end: a message broadcast to MyGCMBroadcast must be forwarded as a
 * start of GCMIntentService. That service, run here by Robolectric, must post a notification whose
 * title and text are the intent's title and message extras and whose channel id is the package
 * name. Its content intent must start MainActivity.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalnenia.ninjavillage.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job I7: a GCM message becomes a notification that opens the launcher. */
public class PushTest extends SdkTest {

    @Test
    public void messagePostsANotificationThatOpensTheLauncher() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Double XP").putExtra("message", "This weekend only");
        new MyGCMBroadCast().onReceive(activity, push);
        // Robolectric records startService calls rather than running the service, so the test
        // takes the recorded intent and runs the service with it below.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the service to post under id 0.
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("Double XP", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("This weekend only", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getPackageName(), shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
