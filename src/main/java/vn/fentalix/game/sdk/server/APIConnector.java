/*
 * Reports Facebook invites to the SDK server through API2.post, at an address that can be
 * overridden.
 */
package vn.fentalix.game.sdk.server;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;

public class APIConnector {
	/**
	 * Tells the SDK server which Facebook friends were invited; blocking. On no answer it returns an
	 * empty object, which the caller reads as an error.
	 */
	public static JSONObject inviteFriendFacebookVerify(Activity activity, List<String> fbIds) {
		StringBuilder ids = new StringBuilder();
		for (String id : fbIds) {
			// Joins the ids with commas, e.g. [1, 2] into "1,2", and the whole list is then
			// encoded as one value; an empty list sends an empty fb_ids.
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		JSONObject result = API2.post(activity, API.url("sdk.url.invite.verify", API.SDK_HOST + "/api/post/invite/verify"),
				"fb_ids=" + API.enc(ids.toString()));
		return result == null ? new JSONObject() : result;
	}
}
