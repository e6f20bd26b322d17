/*
 * Reads and writes the app's settings in one private shared-preferences file named "alwayshome".
 * Each key comes from a string resource id, resolved through the given context. Writes go through
 * apply, so they return before the data reaches disk. An unset key reads as null for strings and
 * false for booleans.
 */
package com.mellelia.eng.alwayshome.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, each under the key that a string resource holds.
 */
public class PreferencesUtils {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("alwayshome", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, int keyId, String value) {
        getPreferences(context).edit().putString(context.getString(keyId), value).apply();
    }

    public static String getString(Context context, int keyId) {
        return getPreferences(context).getString(context.getString(keyId), null);
    }

    public static void putBoolean(Context context, int keyId, boolean value) {
        getPreferences(context).edit().putBoolean(context.getString(keyId), value).apply();
    }

    public static boolean getBoolean(Context context, int keyId) {
        return getPreferences(context).getBoolean(context.getString(keyId), false);
    }
}
