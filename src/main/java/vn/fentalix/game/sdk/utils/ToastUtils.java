/*
 * Shows toasts: plain short or long text, and two fixed error messages from the string resources.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import vn.fentalix.game.sdk.R;

public class ToastUtils {
	public static void vToastShort(Context context, String msg) {
		// Like any Toast, this must be called from a thread with a Looper, normally the main
		// thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void vToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void vToastErrorTryAgain(Context context) {
		vToastShort(context, context.getString(R.string.toastErrorTryAgain));
	}

	public static void vToastErrorNetwork(Context context) {
		vToastShort(context, context.getString(R.string.toastErrorNetwork));
	}
}
