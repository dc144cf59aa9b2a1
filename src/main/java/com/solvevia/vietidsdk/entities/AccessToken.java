/*
 * Wraps the server's token JSON, keeping both the raw text and the parsed access_token value.
 * getCurrentAccessToken reads the raw text back from the SDK preferences and parses it again.
 * setAccessToken writes the raw text, so the stored value is the text as received.
 */
package com.solvevia.vietidsdk.entities;

import android.content.Context;

import com.solvevia.vietidsdk.VietIdUtils;

import org.json.JSONObject;

/**
 * The token answer of the VietID server; the current one is kept as JSON in the SDK preferences.
 */
public class AccessToken {
    private static final String KEY = "access_token";

    /**
     * The raw text is the form that is stored, so nothing is lost by a save and reload.
     */
    private final String json;
    private final String accessToken;

    private AccessToken(String json, String accessToken) {
        this.json = json;
        this.accessToken = accessToken;
    }

    /** Null when the text is not a JSON object; an answer without access_token gives an empty token. */
    public static AccessToken convertToObj(String json) {
        try {
            return new AccessToken(json, new JSONObject(json).optString("access_token"));
        } catch (Exception e) {
            return null;
        }
    }

    public static AccessToken getCurrentAccessToken(Context context) {
        // Returns whatever convertToObj gives for the stored text, so it is null whenever that
        // text is not a JSON object.
        return convertToObj((String) VietIdUtils.getPreference(context, KEY, ""));
    }

    /** Null clears the stored token. */
    public static void setAccessToken(Context context, AccessToken token) {
        VietIdUtils.putPreference(context, KEY, token == null ? "" : token.json);
    }

    public String getAccessToken() {
        return accessToken;
    }
}
