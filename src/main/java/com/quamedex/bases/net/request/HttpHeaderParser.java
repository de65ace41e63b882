/*
 * Finds the charset named in a Content-Type header, for decoding a response body as text.
 */
package com.quamedex.bases.net.request;

import java.util.Map;

public final class HttpHeaderParser {

    private HttpHeaderParser() {
    }

    /**
     * The charset the Content-Type header names, or the default when it names none.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // The name is compared ignoring case, so this works with any map, not only
                // case-insensitive ones.
                if (!"Content-Type".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                    continue;
                }
                for (String param : header.getValue().split(";")) {
                    // The split is limited to two parts. For "text/html; charset=GBK", the second
                    // parameter trims to "charset=GBK", splits into "charset" and "GBK", and "GBK"
                    // is returned.
                    String[] pair = param.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                        return pair[1].trim();
                    }
                }
            }
        }
        return defaultCharset;
    }
}
