/*
 * Points the GCM broadcast receiver at GCMIntentService by its full class name; a rename must
 * update this string.
 */
package vn.fentalix.game.sdk;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadCast extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "vn.fentalix.game.sdk.GCMIntentService";
    }
}
