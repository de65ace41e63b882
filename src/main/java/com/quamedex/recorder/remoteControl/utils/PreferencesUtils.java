package com.quamedex.recorder.remoteControl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the remote-control preferences file (the activated firmware version, ...).
 */
public class PreferencesUtils {
    private static final String NAME = "remote_control";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
