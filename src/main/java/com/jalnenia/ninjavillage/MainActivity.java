/*
 * Entry activity that decides whether the game activity may start. Two seconds after creation it
 * runs StartupCheckTask, which checks OpenGL ES support and write-storage permission. That task
 * either starts AndroidLauncher and finishes this activity, or shows a dialog. Permission requests
 * use request code 1985. The result handler here launches the game when every result is granted;
 * otherwise it shows a retry/cancel dialog whose retry button repeats the same request.
 */
package com.jalnenia.ninjavillage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class MainActivity extends Activity {
    /**
     * Alias of this, set in onCreate; RetryPermissionClickListener passes it as the requesting
     * activity.
     */
    Activity activity;
    /**
     * The single permission that is checked and requested, read by StartupCheckTask and by both
     * request listeners.
     */
    String[] permissions= new String[]{WRITE_EXTERNAL_STORAGE};
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen immersive flags are applied again each time the window regains focus.
        if(hasFocus)
            this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array skips the loop and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        // The Handler is created on the main thread, so the check runs there 2000 ms later; it can
        // safely show dialogs and start activities.
        new Handler().postDelayed(new StartupCheckTask(this), 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code used by the two request listeners is handled; results for any other code
        // are ignored.
        if( requestCode==1985){
            boolean isGranted = true;
            // An empty grantResults array leaves isGranted true, which launches the game.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                startActivity(new Intent(this, AndroidLauncher.class));
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                // The dialog is not cancelable, so the user must choose Accept, which requests
                // again, or Cancel, which finishes the activity.
                builder.setMessage("Please allow the required permission!").setCancelable(false).setPositiveButton("Accept", new RetryPermissionClickListener(this)).setNegativeButton("Cancel", new FinishClickListener(this));
                builder.create().show();
            }

        }
    }
}
