/*
 * Writes SDK errors to logcat under one tag.
 */
package vn.fentalix.game.sdk.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "MobiSdk";

	public static void e(String msg) {
		// String.valueOf turns a null message into "null".
		Log.e(TAG, String.valueOf(msg));
	}
}
