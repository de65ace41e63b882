/*
 * Part of the HTTP stand-in server (see StandinServer): the upgrade server on
 * http://upgrade.vendor.example, which the app's com.quamedex.recorder.http.HttpRequest calls.
 *
 * HttpRequest.requestGet(params, cb): GET /upgrade/check?<params as query> (params hold "package":
 *   an app package name, or the camera's firmware version name)
 *   -> {"code":"0","msg":"ok","data":{"versionCode":int,"version":str,"desc":str,
 *       "downloadAddress":str,"fileSize":int (bytes)}}
 *      then cb.onSuccess(versionCode, downloadAddress, desc, version, fileSize). It answers the
 *      package held in data/upgrade/<package>/ (StandinServer.putPackage); with none held,
 *      versionCode 0, version "", desc "", downloadAddress "", fileSize 0: nothing newer.
 *   Without "package": {"code":"CD001004","msg":...} -> cb.onFail(HTTP status, msg).
 * downloadAddress: GET /upgrade/file/<package>/<file name> -> the file's bytes.
 * HttpRequest.getADASCode(params, cb): GET /adas/code?sn=..&customid=..&version=..
 *   -> always {"code":"CD005205","msg":"licence refused","data":null} -> cb.onFail(...): the ADAS
 *      licence server never gives a code.
 * Any "code" other than "0" (or a non-200 status) is a failure for the caller.
 */
package standin.server;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class Upgrade {
    static final String HOST = "upgrade.vendor.example";
    static final String INFO = "package.properties";

    private Upgrade() {
    }

    static boolean handle(StandinServer.Call c) throws Exception {
        if (c.path.equals("/adas/code")) {
            return c.reply(200, StandinServer.result("CD005205", "licence refused", null));
        }
        if (c.path.equals("/upgrade/check")) return check(c);
        String[] p = c.path.split("/");
        if (p.length == 5 && c.path.startsWith("/upgrade/file/")) {
            File f = StandinServer.data("upgrade", StandinServer.safe(p[3]), StandinServer.safe(p[4]));
            if (!f.isFile() || f.getName().equals(INFO)) return false;
            return c.send(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        return false;
    }

    private static boolean check(StandinServer.Call c) throws Exception {
        String pkg = c.query("package");
        if (pkg == null || pkg.isEmpty()) {
            return c.reply(200, StandinServer.result("CD001004", "package is required", null));
        }
        Properties held = StandinServer.load(StandinServer.data("upgrade", StandinServer.safe(pkg), INFO));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", held == null ? 0 : Integer.parseInt(held.getProperty("versionCode")));
        data.put("version", held == null ? "" : held.getProperty("version"));
        data.put("desc", held == null ? "" : held.getProperty("desc"));
        String file = held == null ? null : held.getProperty("file");
        data.put("downloadAddress", file == null ? "" : "http://" + HOST + "/upgrade/file/"
                + encode(pkg) + "/" + encode(file));
        data.put("fileSize", file == null ? 0 : StandinServer.data("upgrade", StandinServer.safe(pkg), file).length());
        return c.reply(200, StandinServer.result("0", "ok", data));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
