/*
 * Provides one shared controller that keeps the client credentials and sign-in options in a nested
 * BuilderConfig and drives sign-in against the authentication server. initialized must run first:
 * it checks the credentials, loads the native library and creates the instance that shared() then
 * returns. login builds a signed URL through VietIdAuthentication and opens VietIdAuthenActivity
 * with it. Token checks and user lookups read the stored AccessToken and call
 * VietIdAuthentication, either on the caller's thread or on a new thread that reports through
 * OnVietIdResponse. logout and logoutAsync end the session on the server, and logout also wipes
 * the local session data.
 */
package com.solvevia.vietidsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.ActionType;
import com.solvevia.vietidsdk.entities.ResponseUserInfo;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public class VietIdController {
    private static final String TAG = VietIdController.class.getCanonicalName();
    /**
     * Stays null until initialized succeeds, so shared() returns null before that call.
     */
    private static VietIdController instance;
    /**
     * Every getter and setter below reads or writes this object, so replacing it through setConfig
     * changes all later behaviour, including the context used for resources.
     */
    BuilderConfig config;

    /**
     * Only reached from initialized, which has already rejected an empty clientId or clientSecret;
     * debug mode starts off.
     */
    private VietIdController(Context context, String clientId, String clientSecret) {
        config = new BuilderConfig(this);
        config.setContext(context);
        config.setClientId(clientId);
        config.setClientSecret(clientSecret);
        setDebug(false);
    }

    /**
     * Returns a JSON string with the keys device_id, device_model and os_platform, which login
     * URL-encodes into the sign-in URL; a JSON error is printed and the keys added so far are
     * kept.
     */
    private String buildDeviceInfo() {
        JSONObject deviceObj = new JSONObject();

        String deviceID = getDeviceId(getContext());
        String deviceModel = getBluetoothName(getContext());

        try {
            deviceObj.put("device_id", deviceID);

            // The Bluetooth name is empty when the permission is missing or the lookup failed, and
            // then Build.MODEL stands in as the model.
            if (TextUtils.isEmpty(deviceModel)) {
                deviceModel = Build.MODEL;
            }
            deviceObj.put("device_model", deviceModel);
            deviceObj.put("os_platform", "android");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = deviceObj.toString();

        return result;
    }

    private static String getDeviceId(Context context) {
        String deviceId = null;
        //Get Android_ID
        try {
            // Uses the application context to read ANDROID_ID; any exception yields an empty id
            // rather than null.
            deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    private static String getBluetoothName(Context context) {
        String name = "";

        // Without the permission the adapter is never touched and the name stays empty.
        if (!hasBluetoothPermission(context)) {
            return name;
        }

        try {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth; the exception that
            // follows, like any thrown by getName, is swallowed and leaves the name empty.
            name = myDevice.getName();
        } catch (Exception e) {
        }
        return name;
    }

    private static boolean hasBluetoothPermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH");

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    private void clearCookies(Context context) {

        // From API 22 cookies are removed and flushed through CookieManager alone; older releases
        // need a CookieSyncManager started around the removal and synced afterwards so the wipe
        // reaches storage.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {

            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    /**
     * Rejects an empty clientId or clientSecret with a NullPointerException whose message comes
     * from the string resources, before any instance exists.
     */
    public static VietIdController initialized(Context context, String clientId, String clientSecret) {
        if (TextUtils.isEmpty(clientId)) {
            throw new NullPointerException(context.getString(R.string.str_error_clientid_empty));
        }
        if (TextUtils.isEmpty(clientSecret)) {
            throw new NullPointerException(context.getString(R.string.str_error_clientsecret_empty));
        }
        try {
            // A missing native library propagates to the caller as UnsatisfiedLinkError, so the
            // instance check below is never reached.
            System.loadLibrary("vietid_authen");
        } catch (Exception e) {
            throw e;
        } catch (UnsatisfiedLinkError e) {
            throw e;
        }

        // Only the first successful call constructs; later calls return the existing instance, and
        // their context and credentials are not applied.
        if (instance == null) {
            instance = new VietIdController(context, clientId, clientSecret);
        }

        return instance;
    }

    public static VietIdController shared() {
        return instance;
    }

    /**
     * Checks only local storage, with no network call: true when a stored token exists and its
     * string is non-empty.
     */
    public boolean checkTokenOnLocal() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        String tokenString = null;

        if (accessToken != null) {
            tokenString = accessToken.getAccessToken();
            if (TextUtils.isEmpty(tokenString)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * With no stored token the callback gets 404 and the not-logged-in message; otherwise the
     * asynchronous getUserInfo answers, so onSuccess means the server accepted the token.
     */
    public void checkTokenOnServer(OnVietIdResponse onResponse) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        String tokenString = null;

        if (accessToken != null) {
            tokenString = accessToken.getAccessToken();
        }

        if (TextUtils.isEmpty(tokenString)) {
            if (onResponse != null)
                onResponse.onFailed(new VietIdException(HttpURLConnection.HTTP_NOT_FOUND, getContext().getString(R.string.str_user_not_logged_in)));
        } else {
            //Check Token on server
            getUserInfo(onResponse);
        }

    }

    public BuilderConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return config.getContext();
    }

    /**
     * Runs VietIdAuthentication.getUserInfo on the calling thread. With no stored token, or an
     * empty one, it returns a fresh ResponseUserInfo with default fields.
     */
    public ResponseUserInfo getUserInfo() {
        ResponseUserInfo responseUserInfo = new ResponseUserInfo();
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        String tokenString = null;

        if (accessToken != null) {
            tokenString = accessToken.getAccessToken();
            if (!TextUtils.isEmpty(tokenString)) {
                String result = VietIdAuthentication.getUserInfo(tokenString, config.isDebug());

                responseUserInfo = ResponseUserInfo.convertToObj(result);

                if (responseUserInfo != null) {
                    if (responseUserInfo.getSignal() == 1) {

                        responseUserInfo.setSignal(1);
                        responseUserInfo.setMessage(responseUserInfo.getMessage());
                        responseUserInfo.setUserInfo(responseUserInfo.getUserInfo());

                    }
                } else {
                    // When the reply cannot be parsed, the raw result string becomes the message,
                    // with signal 0 and no user info.
                    responseUserInfo = new ResponseUserInfo();
                    responseUserInfo.setSignal(0);
                    responseUserInfo.setMessage(result);
                    responseUserInfo.setUserInfo(null);
                }
            }
        }

        return responseUserInfo;
    }

    /**
     * Asynchronous form of the user lookup. Token errors are reported at once on the caller's
     * thread with 500 and the token-invalid message; otherwise the request runs on a new thread,
     * and onSuccess and onFailed are called there, not on the main thread.
     */
    public void getUserInfo(OnVietIdResponse onResponse) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken(config.getContext());
        String tokenString = null;
        if (accessToken != null) {
            tokenString = accessToken.getAccessToken();
            if (!TextUtils.isEmpty(tokenString)) {
                final String finalTokenString = tokenString;

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = VietIdAuthentication.getUserInfo(finalTokenString, config.isDebug());

                        ResponseUserInfo responseUserInfo = ResponseUserInfo.convertToObj(result);

                        if (responseUserInfo != null) {
                            // A signal of 1 marks success; any other signal is reported as a
                            // failure.
                            if (responseUserInfo.getSignal() == 1) {
                                if (onResponse != null) {
                                    onResponse.onSuccess(responseUserInfo.getUserInfo());
                                }
                            } else {
                                if (onResponse != null) {
                                    String msg = getContext().getString(R.string.str_getuserinfo_failed);
                                    // Starts from 404 and the generic failure text, so if either
                                    // getter throws, the defaults are used in the callback.
                                    int code = HttpURLConnection.HTTP_NOT_FOUND;

                                    try {
                                        msg = responseUserInfo.getMessage();
                                        code = responseUserInfo.getErrorCode();
                                    } catch (Exception ex) {
                                    }

                                    onResponse.onFailed(new VietIdException(code, msg));
                                }
                            }
                        } else {
                            // An unparsable reply is reported as 404 with the generic failure
                            // text.
                            if (onResponse != null)
                                onResponse.onFailed(new VietIdException(HttpURLConnection.HTTP_NOT_FOUND, getContext().getString(R.string.str_getuserinfo_failed)));
                        }
                    }
                })).start();
            } else {
                if (onResponse != null)
                    onResponse.onFailed(new VietIdException(HttpURLConnection.HTTP_INTERNAL_ERROR, getContext().getString(R.string.str_token_invalid)));
            }
        } else {
            if (onResponse != null)
                onResponse.onFailed(new VietIdException(HttpURLConnection.HTTP_INTERNAL_ERROR, getContext().getString(R.string.str_token_invalid)));
        }

    }

    public boolean isDebug() {
        return config.isDebug();
    }

    public boolean isDisableExitLogin() {
        return config.isDisableExitLogin();
    }

    /**
     * Reports 503 through the login callback when there is no connection; otherwise it opens the
     * sign-in screen and gives no result itself.
     */
    public void login() {

        if (!VietIdUtils.isNetworkAvailable(getContext())) {
            if (config.onVietIdLoginCallback != null) {
                VietIdException ex =
                        new VietIdException(HttpURLConnection.HTTP_UNAVAILABLE, getContext().getString(R.string.str_network_unavaiable));
                config.onVietIdLoginCallback.onFailed(ex);
            }
            return;
        }

        try {

            Intent intent = new Intent(getConfig().getContext(), VietIdAuthenActivity.class);
            // The activity receives the action type by its enum name and the sign-in URL under
            // URI.
            intent.putExtra("ACTION_TYPE", config.getActionType().name());

            //Set device info
            String deviceInfo = buildDeviceInfo();

            // Signature is md5 of "com.solvevia.vietidsdk_<millis>_1.1.0_<secret>". The package name
            // and "1.1.0" must match the literal arguments passed to login() below.
            String signature = "";
            String clientSecret = config.getClientSecret();
            String signatureRaw = "com.solvevia.vietidsdk_"
                    + String.valueOf(System.currentTimeMillis()) + "_1.1.0_" + clientSecret;
            // The signature uses the current time, so each login call produces a different value.
            signature = md5(signatureRaw);

            // The device JSON is URL-encoded as UTF-8 before it goes into the URL.
            String url = VietIdAuthentication.login(config.getClientId(),
                    config.isDisablePhone(),
                    VietIdUtils.getAppName(getContext()),
                    config.isDebug(),
                    instance.getConfig().getLanguage(),
                    URLEncoder.encode(deviceInfo, "UTF-8"),
                    "1.1.0",
                    clientSecret,
                    "com.solvevia.vietidsdk",
                    signature);

            intent.putExtra("URI", url);
            getConfig().getContext().startActivity(intent);
        } catch (Exception ex) {
            // Any failure while building the URL or starting the activity reaches the login
            // callback as 400 with the network error text.
            if (config.onVietIdLoginCallback != null) {
                VietIdException ex2 =
                        new VietIdException(HttpURLConnection.HTTP_BAD_REQUEST, getContext().getString(R.string.str_network_err));
                config.onVietIdLoginCallback.onFailed(ex2);
            }
        }

    }

    /**
     * Runs the server logout on the calling thread, then clears web cookies, the stored token and
     * every key in the SDK preferences file, in that order.
     */
    public void logout() {
        VietIdAuthentication.logout(config.isDebug());
        clearCookies(getContext());
        AccessToken.setAccessToken(config.getContext(), null);
        VietIdUtils.clearPreferences(getContext());
    }

    /**
     * Reports only the server result on a new thread; unlike logout, it leaves cookies, the token
     * and the preferences in place.
     */
    public void logoutAsync(OnVietIdResponse onResponse) {

        (new Thread(new Runnable() {
            @Override
            public void run() {
                String result = VietIdAuthentication.logout(config.isDebug());

                // A non-empty server reply counts as success, and an empty one is reported as 404.
                if (!TextUtils.isEmpty(result)) {
                    if (onResponse != null) {
                        onResponse.onSuccess("Logout successfully.");
                    }
                } else {
                    if (onResponse != null) {
                        onResponse.onFailed(new VietIdException(HttpURLConnection.HTTP_NOT_FOUND, getContext().getString(R.string.str_userlogout_failed)));
                    }
                }

            }
        })).start();

    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as lowercase
     * hex, or an empty string when MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setConfig(BuilderConfig config) {
        this.config = config;
    }

    /**
     * The setters return the controller so calls can be chained after initialized.
     */
    public VietIdController setDebug(boolean debug) {
        config.setDebug(debug);
        return this;
    }

    public VietIdController setDisableAuthViaPhone(boolean disableAuthWithPhone) {
        config.setDisablePhone(disableAuthWithPhone);
        return this;
    }

    public VietIdController setDisableExitLogin(boolean disableExitLogin) {
        config.setDisableExitLogin(disableExitLogin);
        return this;
    }

    /**
     * Stores the language code for login and applies a Locale built from it to the resource
     * configuration of the stored context.
     */
    public VietIdController setLanguageDisplay(String languageDisplay) {
        config.setLanguageDisplay(languageDisplay);

        Locale myLocale = new Locale(languageDisplay);
        Resources res = getContext().getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // setLocale needs API 17; older releases assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getContext().createConfigurationContext(conf);
        } else {
            res.updateConfiguration(conf, dm);
        }

        return this;
    }

    public VietIdController setOnVietIdLoginCallback(OnVietIdLoginCallback onVietIdLoginCallback) {
        config.setOnVietIdLoginCallback(onVietIdLoginCallback);
        return this;
    }

    /**
     * Holds the client credentials, context, callback and display options; the constructor sets
     * the action type to NATIVE and debug to off.
     */
    public static class BuilderConfig {
        public static final String VI = "vi";
        public static final String EN = "en";

        final VietIdController controller;
        String clientId, clientSecret;
        private Context context;
        private ActionType actionType;
        private String redirectUri;
        OnVietIdLoginCallback onVietIdLoginCallback;
        boolean debug = false;
        private boolean disablePhone;
        private String language;
        private boolean disableExitLogin;

        public BuilderConfig(VietIdController controller) {
            this.controller = controller;
            this.actionType = ActionType.NATIVE;
            this.debug = false;
        }

        private void setDebug(boolean debug) {
            this.debug = debug;
        }

        public ActionType getActionType() {
            return actionType;
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public Context getContext() {
            return context;
        }

        public AccessToken getCurrentToken() {
            return AccessToken.getCurrentAccessToken(this.context);
        }

        public String getLanguage() {
            return language;
        }

        public OnVietIdLoginCallback getOnVietIdLoginCallback() {
            return onVietIdLoginCallback;
        }

        /**
         * When no redirect URI has been set, a fixed default is stored and returned, so later
         * calls return that same value.
         */
        public String getRedirectUri() {
            if (TextUtils.isEmpty(redirectUri)) {
                redirectUri = "https://api.vietid.net";
            }
            return redirectUri;
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isDisableExitLogin() {
            return disableExitLogin;
        }

        public boolean isDisablePhone() {
            return disablePhone;
        }

        public BuilderConfig setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public BuilderConfig setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public BuilderConfig setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public BuilderConfig setContext(Context context) {
            this.context = context;
            return this;
        }

        public void setDisableExitLogin(boolean disableExitLogin) {
            this.disableExitLogin = disableExitLogin;
        }

        public BuilderConfig setDisablePhone(boolean disablePhone) {
            this.disablePhone = disablePhone;
            return this;
        }

        public BuilderConfig setLanguageDisplay(String language) {
            this.language = language;
            return this;
        }

        public BuilderConfig setOnVietIdLoginCallback(OnVietIdLoginCallback onVietIdLoginCallback) {
            this.onVietIdLoginCallback = onVietIdLoginCallback;
            return this;
        }
    }
}
