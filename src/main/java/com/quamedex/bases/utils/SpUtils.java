/*
 * Reads and writes longs and strings in the private "bases_sp" preferences file. The file is
 * fetched through the given context on each call, and writes are committed with apply.
 */
package com.quamedex.bases.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one SharedPreferences file of the app.
 */
public final class SpUtils {

    private static final String NAME = "bases_sp";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply updates the in-memory value at once and writes to disk later, so a getLong right
        // after already sees the new value.
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
