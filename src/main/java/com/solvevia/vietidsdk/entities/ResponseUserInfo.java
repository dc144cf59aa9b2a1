/*
 * Parses the user info answer into signal, message, error code and an optional user. convertToObj
 * is the only parser, and parse failures give null instead of an exception.
 */
package com.solvevia.vietidsdk.entities;

import org.json.JSONObject;

/**
 * The user info answer: signal 1 means success, otherwise message and error_code tell why.
 */
public class ResponseUserInfo {
    private int signal;
    private String message;
    private int errorCode;
    private UserInfo userInfo;

    /** Null when the text is not a JSON object. */
    public static ResponseUserInfo convertToObj(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ResponseUserInfo r = new ResponseUserInfo();
            // Missing keys take the optInt and optString defaults of 0 and "", so an answer
            // without signal reads as 0, not as success.
            r.signal = o.optInt("signal");
            r.message = o.optString("message");
            r.errorCode = o.optInt("error_code");
            JSONObject user = o.optJSONObject("user_info");
            // When user_info is absent or is not an object, userInfo stays null, so callers check
            // it even on success.
            r.userInfo = user == null ? null : new UserInfo(user);
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
