package com.quamedex.bases.ad;

import com.quamedex.bases.net.request.HttpHeaderParser;
import com.quamedex.bases.utils.DFLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the ad server's answers. An answer is {"code": ..., "body": {"stt": whether the slot is
 * on, "closeDuration": seconds, "fixed": bool, "adverts": [advert, ...], "isUpdate": ...}}.
 */
final class DataHandleUtil {

    private static final String TAG = "DataHandleUtil";

    private DataHandleUtil() {
    }

    /**
     * The answer as JSON, or null when there is none or it is not JSON.
     */
    static JSONObject genResponseJSONObject(byte[] data, Map<String, String> headers) {
        if (data == null) {
            return null;
        }
        try {
            String charset = HttpHeaderParser.parseCharset(headers, "UTF-8");
            return new JSONObject(new String(data, Charset.forName(charset)));
        } catch (Exception e) {
            DFLog.e(TAG, e, "not an ad answer");
            return null;
        }
    }

    /**
     * The current time in epoch milliseconds.
     */
    static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The slot the answer describes, or null without an answer. A slot that is off has no
     * adverts; adverts are split into marketing and default ones, each sorted by weight.
     */
    static AdvertisingSpace parseResponseJSONObject(AdMgr adMgr, String asId, String source, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<Advert> marketing = new ArrayList<>();
        List<Advert> defaults = new ArrayList<>();
        JSONObject body = jsonObject.optJSONObject("body");
        if (body == null || !body.optBoolean("stt")) {
            return new AdvertisingSpace(asId, source, 0, false, marketing, defaults);
        }
        JSONArray list = body.optJSONArray("adverts");
        for (int i = 0; list != null && i < list.length(); i++) {
            Advert advert = Advert.parseFromJson(list.optJSONObject(i));
            if (advert != null) {
                ("marketing".equals(advert.getType()) ? marketing : defaults).add(advert);
            }
        }
        Collections.sort(marketing);
        Collections.sort(defaults);
        return new AdvertisingSpace(asId, source, body.optInt("closeDuration"), body.optBoolean("fixed"),
                marketing, defaults);
    }
}
