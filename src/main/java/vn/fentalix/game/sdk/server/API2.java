/*
 * Holds the backend addresses, each resolved once when the class loads, so a system property must
 * be set before first use to take effect. post sends a form and parses the reply as JSON; failures
 * of any kind are logged and turned into null instead of exceptions.
 */
package vn.fentalix.game.sdk.server;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * The SDK backend: its pages (login, payment) and its JSON calls, each address with its setting.
 */
public class API2 {
	public static String payment = API.url("sdk.url.payment", API.SDK_HOST + "/payment");
	public static String login = API.url("sdk.url.login", API.SDK_HOST + "/login");
	public static String session = API.url("sdk.url.session", API.SDK_HOST + "/api/post/session");
	public static String logout = API.url("sdk.url.logout", API.SDK_HOST + "/api/post/logout");
	public static String notice = API.url("sdk.url.notice", API.SDK_HOST + "/api/get/notice");
	public static String dashboard = API.url("sdk.url.dashboard", API.SDK_HOST + "/api/get/dashboard");
	public static String iapVerify = API.url("sdk.url.iapverify", "https://pay.gamepay.example/api/post/pay/iapverify");
	public static String log = API.url("sdk.url.log", API.SDK_HOST + "/api/post/log");
	public static String track = API.url("sdk.url.track", API.SDK_HOST + "/api/post/track");

	/**
	 * Blocking POST of the form plus the default parameters; the JSON answer, or null when there is
	 * no answer or it is not JSON. Keep it off the main thread.
	 */
	public static JSONObject post(Activity activity, String url, String formBody) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s each for connecting and for waiting on data; a slower server ends in the
			// catch and returns null.
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			// The default parameters start with "&", so formBody should be already encoded
			// key=value pairs with no trailing "&"; e.g. "fb_ids=1%2C2" goes out as
			// "fb_ids=1%2C2&access_token=...".
			out.write((formBody + Utils.createDefaultSOAPParams(activity)).getBytes("UTF-8"));
			out.close();
			// Bodies of error statuses (400 and up) are read too, so a JSON error reply from the
			// server reaches the caller.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end. A null stream leaves the body empty, parsing "" then
			// throws, and the result is null.
			for (int n; in != null && (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			// Decoded as UTF-8 only once the body is complete, so multi-byte characters split
			// across reads stay whole.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Logger.e("API2.post " + url + ": " + e);
			return null;
		} finally {
			// Disconnects on both success and failure.
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
