/*
 * Builds the SDK's server addresses. url lets a system property override each default, and enc
 * encodes query values so that messages and nested addresses survive inside another URL.
 */
package vn.fentalix.game.sdk.server;

import android.app.Activity;

import java.net.URLEncoder;

import vn.fentalix.game.sdk.utils.Utils;

/**
 * Addresses of the SDK's servers. Each one has a setting (a system property named in the call)
 * that points it elsewhere; the address given here is the default.
 */
public class API {
	static final String SDK_HOST = "https://sdk.gamepay.example";

	public static String url(String setting, String given) {
		// Returns given when the property is unset; e.g. with sdk.url.login unset, the default
		// login address is used.
		return System.getProperty(setting, given);
	}

	/** Facebook's app request dialog; the redirect back carries the chosen friends or an error code. */
	public static String getURLInviteFriendFacebook(Activity activity) {
		// The redirect address is encoded as well, because it sits inside this query string.
		return url("sdk.url.invite.dialog", "https://m.facebook.com/dialog/apprequests")
				+ "?app_id=" + Utils.getAppId(activity) + "&message=" + enc("Join me in the game!")
				+ "&redirect_uri=" + enc(url("sdk.url.invite.redirect", SDK_HOST + "/invite/done"));
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
