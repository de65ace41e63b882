package cn.mellator.user.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern in the default time zone,
     * e.g. "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFormatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
