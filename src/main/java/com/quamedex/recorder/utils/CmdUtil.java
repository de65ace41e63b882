package com.quamedex.recorder.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Locale checks. Only the language of the current configuration is tested, so every region of a
 * language matches.
 */
public class CmdUtil {

    private static String language(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static boolean isZh(Context context) {
        return "zh".equals(language(context));
    }

    public static boolean isVN(Context context) {
        return "vi".equals(language(context));
    }

    public static boolean isRu(Context context) {
        return "ru".equals(language(context));
    }

    public static boolean isDe(Context context) {
        return "de".equals(language(context));
    }

    public static boolean isJa(Context context) {
        return "ja".equals(language(context));
    }
}
