/*
 * Tests MainActivity's checks before launch: storage permission and the device's OpenGL ES
 * version. start() registers the GL feature, then builds the activity through setup. afterSplash()
 * moves the main looper past the two-second splash, and only then does the activity act. click()
 * presses a dialog button and runs the looper, so the button's effect can be checked. Permission
 * results are also fed straight into onRequestPermissionsResult, with request code 1985.
 */
package com.jalnenia.ninjavillage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job A1: the launch gate of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The feature must be added before setup, because the activity reads the system's GL version
     * as it starts.
     */
    private MainActivity start(int glEsVersion) {
        FeatureInfo gl = new FeatureInfo();
        gl.reqGlEsVersion = glEsVersion;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(gl);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void afterSplash() {
        // Two seconds of looper time is enough for the splash's delayed step to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the looper so whatever the button posted is done before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionStartsTheLauncherAfterTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(0x20000);
        // Nothing may start before the splash ends, even with permission granted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        afterSplash();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionAsksWithTheAppNameAndRequestCode1985() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // 0x30000 (ES 3.0) passes the GL check, so only the missing permission shows.
        MainActivity activity = start(0x30000);
        afterSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Dear user!", shown.getTitle().toString());
        // The message must start with the app's name from resources followed by " needs".
        assertTrue(shown.getMessage().toString().startsWith(activity.getString(com.ninja.dna.R.string.app_name) + " needs"));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1985, request.requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionOffersRetryOrFinish() {
        // Neither granted nor denied beforehand: the result is given directly, with no splash
        // step.
        MainActivity activity = start(0x20000);
        activity.onRequestPermissionsResult(1985, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the required permission!", shadowOf(retry).getMessage().toString());
        // Retry asks again with the same request code.
        click(retry, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1985, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1985, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A second denial is answered with the negative button, which finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedResultStartsTheLauncherAndOtherCodesAreIgnored() {
        MainActivity activity = start(0x20000);
        // A result with any code other than 1985 is ignored, even when granted.
        activity.onRequestPermissionsResult(7, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(1985, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void glesBelowTwoShowsTheExitDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // 0x10001 is ES 1.1, below the 2.0 minimum. The error dialog shows instead of a launch,
        // and its button finishes the activity.
        MainActivity activity = start(0x10001);
        afterSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Graphic Driver Error!", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
