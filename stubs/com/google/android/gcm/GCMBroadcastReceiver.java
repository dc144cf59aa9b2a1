/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm, gcm.jar of the old SDK
 * extras), which no registry serves. It hands every GCM broadcast to the intent service named by
 * getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        // Started without the wake lock the GCM library's receiver takes.
        context.startService(service);
    }

    /** The application's service, by default <package>.GCMIntentService. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
