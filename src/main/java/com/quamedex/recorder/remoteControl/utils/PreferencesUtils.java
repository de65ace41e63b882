package com.quamedex.recorder.remoteControl.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The remote-control settings (such as LOG_ENABLE), kept in the app's default shared preferences,
 * apart from SharedPreferencesUtil's store.
 */
public class PreferencesUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
