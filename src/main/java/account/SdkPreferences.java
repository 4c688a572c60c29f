/*
 * Static accessors over one private SharedPreferences file named quatetia_sdk, belonging to the
 * application held by ApplicationHolder and fetched again on each call.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: the server's config, the saved user and login state, in one
 * SharedPreferences file.
 */
public class SdkPreferences {
    private static SharedPreferences prefs() {
        return ApplicationHolder.getApplication().getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // Null when the key is absent.
        return prefs().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the next read in this process already sees the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }
}
