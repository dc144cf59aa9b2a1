/*
 * Holds the id and name from a user_info object, with "" for missing keys.
 */
package com.solvevia.vietidsdk.entities;

import org.json.JSONObject;

/**
 * The signed-in VietID user, as the user info answer describes it.
 */
public class UserInfo {
    private final String userId;
    private final String username;

    /**
     * Package-private, so ResponseUserInfo.convertToObj is what builds these.
     */
    UserInfo(JSONObject o) {
        userId = o.optString("user_id");
        username = o.optString("username");
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
