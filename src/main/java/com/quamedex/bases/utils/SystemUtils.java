package com.quamedex.bases.utils;

import android.content.Context;

import com.quamedex.bases.system.SystemProperties;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * The system property, or "" when it is not set.
     */
    public static String getString(Context context, String key) {
        return SystemProperties.get(key, "");
    }
}
