package com.quamedex.bases.utils;

import java.util.Random;

public final class StringUtil {

    private static final String DIGITS = "0123456789";
    private static final String LETTERS_AND_DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private StringUtil() {
    }

    /**
     * A random string of the given length, built in the given buffer: digits only for mode 2,
     * letters and digits for any other mode.
     */
    public static String randomString(StringBuilder sb, Random random, int length, int mode) {
        String chars = mode == 2 ? DIGITS : LETTERS_AND_DIGITS;
        sb.setLength(0);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
