/*
 * Runs once after MainActivity's delay and takes the first matching outcome. The outcomes, in
 * order, are: an exit dialog when the reported OpenGL ES version is below 2.0; a direct game
 * launch below API 23; a direct launch when the permissions are already granted; or an explanation
 * dialog whose Accept button starts the permission request.
 */
package com.jalnenia.ninjavillage;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Build;

import com.ninja.dna.R;

class StartupCheckTask implements Runnable {
    final MainActivity activity;

    StartupCheckTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void run() {
        FeatureInfo[] features = this.activity.getPackageManager().getSystemAvailableFeatures();
        // Parses the GL ES version string of the last entry in the available-feature list as a
        // float; for example, "3.0" gives 3.0 and passes. An empty array or a non-numeric string
        // throws here.
        if (Float.parseFloat(features[features.length - 1].getGlEsVersion()) < 2.0f) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Graphic Driver Error!");
            builder.setMessage("Sorry! Your device must support at least OpenGL 2.0 graphic library to play this game.").setCancelable(false).setPositiveButton("Exit", new ExitClickListener(this));
            builder.create().show();
        } else if (Build.VERSION.SDK_INT < 23) {
            this.activity.startActivity(new Intent(this.activity, AndroidLauncher.class));
            this.activity.finish();
        } else if (MainActivity.hasPermissions(this.activity, this.activity.permissions)) {
            this.activity.startActivity(new Intent(this.activity, AndroidLauncher.class));
            this.activity.finish();
        } else {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
            builder2.setTitle("Dear user!");
            builder2.setMessage(this.activity.getString(R.string.app_name) + " needs to have permission to read and write data your device to download and extract all data files for game service.\n\nWe only use this permission for game operation. Other data will not be affected. \n\nThank for your cooperation!").setCancelable(false).setPositiveButton("Accept", new PermissionRequestClickListener(this));
            builder2.create().show();
        }
    }
}
