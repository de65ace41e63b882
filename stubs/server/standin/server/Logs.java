/*
 * Part of the HTTP stand-in server (see StandinServer): the log upload server
 * https://logs.upload.example/, as LogUploadImpl calls it: POST multipart with fields key
 * ("recorder-log/<name>.zip") and file, header Authorization: Client-ID <id>. The file is kept
 * as data/logs/<key>; the answer is 200 {"code":"0"} (401 without a Client-ID).
 */
package standin.server;

import java.io.File;
import java.util.Map;

final class Logs {
    private Logs() {
    }

    static boolean handle(StandinServer.Call c) throws Exception {
        if (!c.method.equals("POST") || !c.path.equals("/")) return false;
        String auth = c.header("Authorization");
        if (auth == null || !auth.startsWith("Client-ID ")) {
            return c.reply(401, StandinServer.result("401", "Client-ID required", null));
        }
        Map<String, StandinServer.Part> form = c.form();
        StandinServer.Part file = form.get("file");
        if (file == null) throw new IllegalArgumentException("file part missing");
        File target = StandinServer.data("logs");
        for (String part : StandinServer.Call.field(form, "key").split("/")) {
            target = new File(target, StandinServer.safe(part));
        }
        StandinServer.write(target, file.data);
        return c.reply(200, StandinServer.result("0", "ok", null));
    }
}
