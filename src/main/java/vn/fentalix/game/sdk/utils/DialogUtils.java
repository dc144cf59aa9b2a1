/*
 * Keeps a single static progress dialog so that any screen can show or close the loading spinner.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import vn.fentalix.game.sdk.R;

/**
 * One shared loading dialog: showing a new one dismisses the one before.
 */
public class DialogUtils {
	private static ProgressDialog loading;

	public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
		// Dismissed first so that an earlier dialog is not left on screen with no reference to it.
		vDialogLoadingDismiss();
		loading = new ProgressDialog(activity);
		loading.setMessage(activity.getString(R.string.textviewLoading));
		loading.setCancelable(cancelable);
		loading.show();
	}

	public static void vDialogLoadingDismiss() {
		// dismiss can throw when the dialog's window is already gone; that is ignored, and the
		// reference is dropped either way.
		try {
			if (loading != null) {
				loading.dismiss();
			}
		} catch (Exception ignored) {
		}
		loading = null;
	}
}
