/*
 * Java half of the VietID native library's stand-in (stubs/native/vietid_authen.c hands each native
 * call here). It builds the authorize URL and talks HTTP to the VietID sign-in stand-in
 * (standin.VietIdServer) or whatever the settings name: vietid.url (release host) and
 * vietid.debug.url (debug host), with the hosts the SDK names as defaults.
 */
package standin;

import org.json.JSONObject;

public final class VietIdNativeBridge {
    /** The redirect URI the library registers for its clients, as the SDK's BuilderConfig defaults it. */
    static final String REDIRECT_URI = "https://api.vietid.net";
    /** The last token handed out or used: logout(debug) takes no token, so the library keeps it. */
    private static volatile String lastToken;

    private VietIdNativeBridge() {
    }

    public static String host(boolean debug) {
        return debug ? System.getProperty("vietid.debug.url", "https://oauth.vietidv2.net")
                : System.getProperty("vietid.url", "https://oauth.vietid.net");
    }

    /** deviceInfo arrives URL-encoded already. */
    public static String login(String clientId, boolean disablePhone, String appName, boolean debug, String language,
            String deviceInfo, String sdkVersion, String clientSecret, String packageName, String signature) {
        return host(debug) + "/oauth/authorize?response_type=code&client_id=" + Http.enc(clientId)
                + "&redirect_uri=" + Http.enc(REDIRECT_URI) + "&disable_phone=" + (disablePhone ? 1 : 0)
                + "&app_name=" + Http.enc(appName) + "&lang=" + Http.enc(language) + "&device=" + deviceInfo
                + "&sdk_version=" + Http.enc(sdkVersion) + "&package=" + Http.enc(packageName)
                + "&sign=" + Http.enc(signature);
    }

    public static String getToken(String clientId, String clientSecret, String redirectUrl, String code, boolean debug) {
        String body = Http.fetch(host(debug) + "/oauth/token", "grant_type=authorization_code&client_id=" + Http.enc(clientId)
                + "&client_secret=" + Http.enc(clientSecret) + "&redirect_uri=" + Http.enc(redirectUrl) + "&code=" + Http.enc(code));
        try {
            lastToken = new JSONObject(body).getString("access_token");
        } catch (Exception ignored) {
        }
        return body;
    }

    public static String getUserInfo(String accessToken, boolean debug) {
        lastToken = accessToken;
        return Http.fetch(host(debug) + "/oauth/userinfo?access_token=" + Http.enc(accessToken), null);
    }

    public static String logout(boolean debug) {
        String token = lastToken;
        if (token == null) return "";
        String body = Http.fetch(host(debug) + "/oauth/logout", "access_token=" + Http.enc(token));
        if (!body.isEmpty()) lastToken = null;
        return body;
    }
}
