/*
 * Exit button handler for the startup OpenGL dialog; it finishes the MainActivity held by its
 * StartupCheckTask, so the game is never launched.
 */
package com.jalnenia.ninjavillage;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final StartupCheckTask owner;

    ExitClickListener(StartupCheckTask startupCheckTask) {
        this.owner = startupCheckTask;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
