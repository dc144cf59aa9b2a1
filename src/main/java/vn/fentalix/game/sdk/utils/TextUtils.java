/*
 * Small helpers for strings and the device's Google account.
 */
package vn.fentalix.game.sdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class TextUtils {
	/** Null, blank or the text "null". */
	public static boolean isStringNull(String s) {
		// Trims before comparing, so "  NULL " also counts; e.g. "", " " and "null" all return
		// true.
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	/** The first Google account on the device, or "" (Google Play pays with it). */
	public static String getEmail(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			// Any failure returns "" instead of throwing.
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (Exception e) {
			return "";
		}
	}
}
