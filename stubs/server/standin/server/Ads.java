/*
 * Part of the HTTP stand-in server (see StandinServer): the ad server on next.adserver.example,
 * ads.example, ad.example and ad-intl.example, as AdMgr calls it.
 *
 * POST /ad/getAdvertisementList, JSON {appid, asId, defaultTime, ..., sig}
 *   -> {"code":"CD000001","msg":"ok","body":{<the body held for asId>, "asId", "stt", "isUpdate"}}
 *   The body held for a slot is data/ads/<asId>.json (seeded by tests: stt, closeDuration, fixed,
 *   adverts, ...); with none held the slot is on (stt true) with no adverts. isUpdate is "true"
 *   when defaultTime (the client's cache time: epoch millis, or yyyyMMddHHmmss) is missing or
 *   older than the held body.
 * POST /ad/uploadDateLogs, JSON {appid, dateLogs, sig} -> {"code":"CD000001","msg":"ok"}
 *   Each post is kept in data/ads/statistics/ with "logList" added when dateLogs reads as JSON,
 *   as Base64 of gzip or zlib data, or as plain JSON.
 * The sig must be present; secrets are not checked.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

final class Ads {
    private Ads() {
    }

    static File slotFile(String asId) {
        return StandinServer.data("ads", StandinServer.safe(asId) + ".json");
    }

    static boolean handle(StandinServer.Call c) throws Exception {
        if (!c.method.equals("POST")) return false;
        if (c.path.equals("/ad/getAdvertisementList")) return list(c);
        if (c.path.equals("/ad/uploadDateLogs")) return statistics(c);
        return false;
    }

    private static boolean list(StandinServer.Call c) throws Exception {
        Map<String, Object> req = c.json();
        if (isEmpty(req.get("sig")) || isEmpty(req.get("asId"))) {
            return c.reply(200, StandinServer.result("CD000002", "asId and sig are required", null));
        }
        String asId = req.get("asId").toString();
        File held = slotFile(asId);
        String text = StandinServer.read(held);
        Map<String, Object> body = text == null ? new LinkedHashMap<>() : Json.parseObject(text);
        body.put("asId", asId);
        body.putIfAbsent("stt", true);
        long since = time(req.get("defaultTime"));
        body.put("isUpdate", String.valueOf(since < 0 || held.lastModified() > since));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "CD000001");
        answer.put("msg", "ok");
        answer.put("body", body);
        return c.reply(200, answer);
    }

    /** The client's cache time in epoch millis, or -1 when it has none or it can't be read. */
    private static long time(Object defaultTime) {
        String t = defaultTime == null ? "" : defaultTime.toString().trim();
        try {
            if (t.matches("\\d{14}")) return new SimpleDateFormat("yyyyMMddHHmmss").parse(t).getTime();
            if (t.matches("\\d{1,13}")) return Long.parseLong(t);
        } catch (java.text.ParseException e) {
            return -1;
        }
        return -1;
    }

    private static boolean statistics(StandinServer.Call c) throws Exception {
        Map<String, Object> req = c.json();
        if (isEmpty(req.get("sig")) || isEmpty(req.get("dateLogs"))) {
            return c.reply(200, StandinServer.result("CD000002", "dateLogs and sig are required", null));
        }
        Object logs = decode(req.get("dateLogs").toString());
        if (logs instanceof Map) req.put("logList", ((Map<?, ?>) logs).get("logList"));
        req.put("host", c.host);
        StandinServer.write(StandinServer.data("ads", "statistics", StandinServer.seqName(".json")),
                Json.write(req).getBytes(StandardCharsets.UTF_8));
        return c.reply(200, StandinServer.result("CD000001", "ok", null));
    }

    private static Object decode(String dateLogs) {
        try {
            return Json.parse(dateLogs);
        } catch (IllegalArgumentException notJson) {
            // compressed
        }
        for (int zip = 0; zip < 2; zip++) {
            try {
                byte[] raw = Base64.getMimeDecoder().decode(dateLogs.replace('-', '+').replace('_', '/'));
                InputStream in = zip == 0 ? new GZIPInputStream(new ByteArrayInputStream(raw))
                        : new InflaterInputStream(new ByteArrayInputStream(raw));
                return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // try the next form
            }
        }
        return null;
    }

    private static boolean isEmpty(Object o) {
        return o == null || o.toString().isEmpty();
    }
}
