/*
 * Declares JNI entry points whose bodies are native, each returning a raw String. The activity
 * parses getToken's result with AccessToken.convertToObj to exchange an authorization code.
 */
package com.solvevia.vietidsdk;

class VietIdAuthentication {

    static native String login(String clientId, boolean isAutoLogin, String phone, boolean isSendOTP, String plugIn, String plugInID, String deviceModel, String deviceUUID, String country, String location);

    static native String logout(boolean isDebug);

    static native String getToken(String clientId, String clientSecret, String redirectUrl, String code, boolean isDebug);

    static native String getUserInfo(String accessToken, boolean isDebug);
}
