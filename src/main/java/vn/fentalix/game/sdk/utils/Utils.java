/*
 * Keeps the SDK's state in one private SharedPreferences file and builds from it the default
 * parameters that every request and page carries. Missing strings read as "", so the getters never
 * return null, and the language defaults to LANG_VI. Writes use apply, so they return before
 * reaching disk, but later reads in the same process already see them.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.net.URLEncoder;

/**
 * The SDK's stored state: language, the signed-in user and session, and the game's user config.
 */
public class Utils {
	private static final String PREFS = "mobi_sdk";
	public static final String LANG_VI = "vi-VN";
	public static final String LANG_EN = "en-US";

	/**
	 * Looked up on every call; Android returns the same instance for the same name.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		// Missing keys read as "", and a null written with putString removes the key, so it also
		// reads back as "".
		return prefs(context).getString(key, "");
	}

	public static String getSelectedLang(Context context) {
		return prefs(context).getString("lang", LANG_VI);
	}

	public static void setSelectedLang(Context context, String lang) {
		prefs(context).edit().putString("lang", lang).apply();
	}

	/** The language VietID shows: "vi" or "en". */
	public static String getLangVietId(Context context) {
		// Any stored language other than LANG_VI, including one the SDK does not know, maps to
		// "en".
		return LANG_VI.equals(getSelectedLang(context)) ? "vi" : "en";
	}

	public static boolean isFullScreen(Activity activity) {
		// Reads only the window's FLAG_FULLSCREEN bit.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** The signed-in user, as the login page handed it over; "" values clear it. */
	public static void saveUser(Context context, String userId, String userName, String email, String avatar) {
		prefs(context).edit().putString("user_id", userId).putString("user_name", userName)
				.putString("user_email", email).putString("user_avatar", avatar).apply();
	}

	public static String getUserId(Context context) {
		return get(context, "user_id");
	}

	public static String getUserName(Context context) {
		return get(context, "user_name");
	}

	public static String getUserEmail(Context context) {
		return get(context, "user_email");
	}

	public static String getUserAvatar(Context context) {
		return get(context, "user_avatar");
	}

	public static void saveSoapAccessToken(Context context, String token) {
		prefs(context).edit().putString("access_token", token).apply();
	}

	public static String getSoapAccessToken(Context context) {
		return get(context, "access_token");
	}

	/** The game's user config (MobiSdkInter.setUserConfig); its app id is the SDK's from then on. */
	public static void saveUserConfig(Context context, String userId, String sessionId, String appId, String orderId) {
		// The app id is stored under the same key that getAppId reads, so it overrides the
		// package-name fallback.
		prefs(context).edit().putString("config_user_id", userId).putString("config_session_id", sessionId)
				.putString("app_id", appId).putString("config_order_id", orderId).apply();
	}

	/** The app id the game configured, else the package name. */
	public static String getAppId(Context context) {
		String appId = get(context, "app_id");
		// E.g. when nothing is configured this gives the package name; stored text "null" also
		// counts as unset.
		return TextUtils.isStringNull(appId) ? context.getPackageName() : appId;
	}

	public static Drawable getIconGame(Activity activity) {
		return activity.getApplicationInfo().loadIcon(activity.getPackageManager());
	}

	/** Set on logout, so the next web page starts without the old account's cache; reading clears it. */
	public static void setClearCache(Context context, boolean clear) {
		prefs(context).edit().putBoolean("clear_cache", clear).apply();
	}

	public static boolean isClearCache(Context context) {
		// For two reads in a row, the first gets true and the second false.
		boolean clear = prefs(context).getBoolean("clear_cache", false);
		if (clear) {
			setClearCache(context, false);
		}
		return clear;
	}

	/** The parameters every SDK request and page carries; starts with "&". */
	public static String createDefaultSOAPParams(Context context) {
		// enc maps a null device id to an empty value.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Each value is URL-encoded; e.g. no token, lang vi-VN and no config give
		// &access_token=&lang=vi-VN&device_id=...&os=android&user_id=&session_id=&order_id=.
		return "&access_token=" + enc(getSoapAccessToken(context)) + "&lang=" + enc(getSelectedLang(context))
				+ "&device_id=" + enc(deviceId) + "&os=android" + "&user_id=" + enc(get(context, "config_user_id"))
				+ "&session_id=" + enc(get(context, "config_session_id")) + "&order_id=" + enc(get(context, "config_order_id"));
	}

	private static String enc(String s) {
		try {
			// null becomes "", so a missing value still produces its key.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** True when external storage is mounted and the folder under it exists or could be made. */
	public static boolean isSDCardOK(String subPath) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), subPath);
		// mkdirs also creates missing parent folders, and it returns false when the folder could
		// not be made.
		return folder.isDirectory() || folder.mkdirs();
	}
}
