package com.cymelix.lib.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the privacy choice in the app's SharedPreferences; callers store and read a Boolean.
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    public static Object get(Context context, String key, Object defaultValue) {
        return getSharedPreferences(context).getBoolean(key, (Boolean) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        // commit, not apply: declining ends the process right after storing.
        getSharedPreferences(context).edit().putBoolean(key, (Boolean) value).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
