/*
 * Part of the HTTP stand-in server (see StandinServer): the recorder API on recorder.vendor.example
 * (Retrofit) and recorder.example (direct uploads): the cloud drive, the activation (licence)
 * endpoint and the app config.
 * Answers are BaseResult {"code","msg","data"}; code "0" is success.
 *
 * Drive calls need header Authorization: TOKEN from the sign-in server (else HTTP 401, CD001005);
 * files are kept by the token's user id under data/drive/<uid>/.
 * GET  recorder/api/drive/info -> data {available, deadline, status, total, used} (MB). The plan
 *      (status, total, deadline) is data/drive/<uid>/plan.properties, else status 1, 1024 MB,
 *      no deadline; used is what the user's business and media folders hold.
 * GET  recorder/api/drive/file/uploaded?business=lock|unlock -> data [names in <uid>/<business>]
 * POST recorder/api/drive/shardingUpload  multipart file + chunkNumber, fileName, business, uid
 *      -> the chunk is kept in <uid>/.chunks/<business>/<fileName>/<chunkNumber>
 * POST recorder/api/drive/mergeFile  multipart cover + name, index (chunk count), business, ...
 *      -> chunks 0..index-1 joined into <uid>/<business>/<name>, cover to <uid>/.covers/
 * POST recorder/api/drive/upload  multipart file + mediaType, fileSize, deviceId, uid, ...
 *      -> kept as <uid>/<mediaType>/<file name>
 * POST recorder/api/info/saveRecorderActionInfo -> always CD005205: a licence server that
 *      never accepts. Each request body is kept in data/activation/.
 * POST recorder/api/plat/base/info/appConfigGet  JSON {varBusiness, ...} -> data {kvData: the
 *      JSON object in data/config/<varBusiness>.json, else {xiaomiqrcode: an image URL,
 *      customerService: ""}}
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Drive {
    static final String PLAN = "plan.properties";
    private static final String API = "/recorder/api/";

    private Drive() {
    }

    static File userDir(String uid) {
        return StandinServer.data("drive", StandinServer.safe(uid));
    }

    static boolean handle(StandinServer.Call c) throws Exception {
        String p = c.path.startsWith(API) ? c.path.substring(API.length()) : "";
        if (p.equals("info/saveRecorderActionInfo")) {
            StandinServer.write(StandinServer.data("activation", StandinServer.seqName(".json")), c.body());
            return c.reply(200, StandinServer.result("CD005205", "activation refused", null));
        }
        if (p.equals("plat/base/info/appConfigGet")) return appConfig(c);
        if (!p.startsWith("drive/")) return false;
        String uid = Account.uid(c);
        if (uid == null) return Account.unauthorized(c);
        File dir = userDir(uid);
        switch (p.substring("drive/".length())) {
            case "info": return info(c, dir);
            case "file/uploaded": return uploaded(c, dir);
            case "shardingUpload": return chunk(c, dir);
            case "mergeFile": return merge(c, dir);
            case "upload": return upload(c, dir);
            default: return false;
        }
    }

    private static boolean info(StandinServer.Call c, File dir) throws Exception {
        Properties plan = StandinServer.load(new File(dir, PLAN));
        int status = plan == null ? 1 : Integer.parseInt(plan.getProperty("status"));
        double total = plan == null ? 1024 : Double.parseDouble(plan.getProperty("total"));
        double used = size(dir) / 1024.0 / 1024.0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("available", (status == 1 || status == 2) && used < total);
        data.put("deadline", plan == null ? "" : plan.getProperty("deadline"));
        data.put("status", status);
        data.put("total", total);
        data.put("used", used);
        return c.reply(200, StandinServer.result("0", "ok", data));
    }

    private static long size(File f) {
        if (f.isFile()) return f.getName().equals(PLAN) ? 0 : f.length();
        long n = 0;
        for (File child : StandinServer.list(f)) n += size(child);
        return n;
    }

    private static boolean uploaded(StandinServer.Call c, File dir) throws Exception {
        List<String> names = new ArrayList<>();
        for (File f : StandinServer.list(new File(dir, business(c.query("business"))))) names.add(f.getName());
        return c.reply(200, StandinServer.result("0", "ok", names));
    }

    private static boolean chunk(StandinServer.Call c, File dir) throws Exception {
        Map<String, StandinServer.Part> form = c.form();
        StandinServer.Part file = form.get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        int n = Integer.parseInt(StandinServer.Call.field(form, "chunkNumber"));
        StandinServer.write(new File(chunkDir(dir, form, "fileName"), String.valueOf(n)), file.data);
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    private static boolean merge(StandinServer.Call c, File dir) throws Exception {
        Map<String, StandinServer.Part> form = c.form();
        File chunks = chunkDir(dir, form, "name");
        int count = Integer.parseInt(StandinServer.Call.field(form, "index"));
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            File part = new File(chunks, String.valueOf(i));
            if (!part.isFile()) return c.reply(200, StandinServer.result("CD000002", "chunk " + i + " missing", null));
            whole.write(Files.readAllBytes(part.toPath()));
        }
        String name = StandinServer.safe(StandinServer.Call.field(form, "name"));
        StandinServer.write(new File(new File(dir, business(StandinServer.Call.field(form, "business"))), name), whole.toByteArray());
        StandinServer.Part cover = form.get("cover");
        if (cover != null) StandinServer.write(new File(new File(dir, ".covers"), name + ".png"), cover.data);
        StandinServer.deleteTree(chunks);
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    private static boolean upload(StandinServer.Call c, File dir) throws Exception {
        Map<String, StandinServer.Part> form = c.form();
        StandinServer.Part file = form.get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        File folder = new File(dir, StandinServer.safe(StandinServer.Call.field(form, "mediaType")));
        StandinServer.write(new File(folder, StandinServer.safe(file.fileName)), file.data);
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    private static File chunkDir(File dir, Map<String, StandinServer.Part> form, String nameField) {
        return new File(new File(new File(dir, ".chunks"), business(StandinServer.Call.field(form, "business"))),
                StandinServer.safe(StandinServer.Call.field(form, nameField)));
    }

    private static String business(String b) {
        if (!"lock".equals(b) && !"unlock".equals(b)) throw new IllegalArgumentException("business must be lock or unlock");
        return b;
    }

    private static boolean appConfig(StandinServer.Call c) throws Exception {
        Object business = c.json().get("varBusiness");
        String held = business == null ? null
                : StandinServer.read(StandinServer.data("config", StandinServer.safe(business.toString()) + ".json"));
        Map<String, Object> kv = held != null ? Json.parseObject(held) : new LinkedHashMap<>();
        if (held == null) {
            kv.put("xiaomiqrcode", "http://" + c.host + "/img/qrcode.png");
            kv.put("customerService", "");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("kvData", kv);
        return c.reply(200, StandinServer.result("0", "ok", data));
    }
}
