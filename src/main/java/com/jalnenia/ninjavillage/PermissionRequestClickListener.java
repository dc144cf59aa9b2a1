/*
 * Accept handler for the startup permission explanation dialog. It requests MainActivity's
 * permissions under code 1985, and MainActivity.onRequestPermissionsResult handles the answer.
 */
package com.jalnenia.ninjavillage;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    final StartupCheckTask owner;

    PermissionRequestClickListener(StartupCheckTask startupCheckTask) {
        this.owner = startupCheckTask;
    }

    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(owner.activity, owner.activity.permissions, 1985);
    }
}
