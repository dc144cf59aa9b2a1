/*
 * Accept handler for the permission-denied dialog. It requests the same permissions again under
 * code 1985, so a second refusal leads back to the same dialog in
 * MainActivity.onRequestPermissionsResult.
 */
package com.jalnenia.ninjavillage;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class RetryPermissionClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RetryPermissionClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.activity.activity, this.activity.permissions, 1985);
    }
}
