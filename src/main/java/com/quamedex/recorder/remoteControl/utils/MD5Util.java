package com.quamedex.recorder.remoteControl.utils;

import java.util.Map;

/**
 * Request signing: the MD5 hash of cn.mellator.user.util.MD5Util, and the string a signature is
 * made from.
 */
public class MD5Util extends cn.mellator.user.util.MD5Util {

    /**
     * The parameters as "key=value" pairs joined by "&", in the map's order (callers pass a
     * TreeMap, so the keys come sorted).
     */
    public static String getSig(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
