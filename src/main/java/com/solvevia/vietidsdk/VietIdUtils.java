/*
 * Static helpers for the SDK: typed reads and writes to one private preferences file, query-string
 * parsing, app-name lookup and a connectivity check.
 */
package com.solvevia.vietidsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class VietIdUtils {
    /**
     * The type of defaultValue picks the typed getter; a null default or one of another type
     * returns null without reading anything.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("234693bd23a83c3ed1a50815cc6542cf", Context.MODE_PRIVATE);

        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    /**
     * Splits the query on & and each pair at its first =, then URL-decodes both sides as UTF-8.
     * For example a=1&b=x%20y gives {a=1, b=x y} in query order. A repeated key keeps its last
     * value. A missing query, or a pair without = (its substring throws), ends parsing and returns
     * the pairs read so far.
     */
    static Map parseQueryParams(URL url) {
        Map<String, String> params = new LinkedHashMap<>();

        try {
            String query = url.getQuery();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        } catch (Exception ex) {

        }
        return params;
    }

    /**
     * Removes every key in the SDK preferences file; apply writes to disk in the background.
     */
    static void clearPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("234693bd23a83c3ed1a50815cc6542cf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was not given as a resource, so the non-localized label
        // is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * A null value returns before anything is written; a value of an unsupported type still calls
     * apply, with no change.
     */
    public static void putPreference(Context context, String key, Object data) {
        SharedPreferences prefs = context.getSharedPreferences("234693bd23a83c3ed1a50815cc6542cf", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        if (data == null) {
            return;
        }

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }
        editor.apply();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
