/*
 * Cancel button handler for the permission-denied dialog; it finishes MainActivity, so the game
 * activity is not started.
 */
package com.jalnenia.ninjavillage;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
