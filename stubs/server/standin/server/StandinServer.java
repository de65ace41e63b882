/*
 * Stand-in for the servers the app talks to: sign-in (Account), ads (Ads), the cloud drive,
 * activation and app config (Drive) and app/firmware upgrade (Upgrade). One small HTTP program
 * on 127.0.0.1, port 80 and port 443 (TLS with the key the build makes, property
 * standin.server.keystore). The JVM maps the code's host names to 127.0.0.1 through
 * stubs/hosts (-Djdk.net.hosts.file) and trusts the key through -Djavax.net.ssl.trustStore, so the
 * code's URLs stay as they are. All state is kept in the data folder (property
 * standin.server.data), so code in any class loader sees the same data.
 *
 * Tests call start() (once per JVM, whatever the class loader) and the static helpers below to
 * seed and read the data. Run alone: java -cp target/classes standin.server.StandinServer
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinServer {
    /** System property naming the data folder. */
    public static final String DATA_PROPERTY = "standin.server.data";
    /** System property naming the PKCS12 key store of the https port (password "standin"). */
    public static final String KEYSTORE_PROPERTY = "standin.server.keystore";
    /** Set while the server runs in this JVM. */
    public static final String RUNNING_PROPERTY = "standin.server.running";

    interface Handler {
        boolean handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> HOSTS = new HashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        for (String h : new String[]{"next.adserver.example", "ads.example", "ad.example", "ad-intl.example"}) {
            HOSTS.put(h, Ads::handle);
        }
        HOSTS.put("recorder.car.example", Account::handle);
        for (String h : new String[]{"recorder.vendor.example", "recorder.example"}) {
            HOSTS.put(h, Drive::handle);
        }
        HOSTS.put(Upgrade.HOST, Upgrade::handle);
    }

    private StandinServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("standin server on 127.0.0.1:80 and :443, data in " + dataDir());
        Thread.currentThread().join();
    }

    /**
     * Starts the server unless it already runs in this JVM. The server runs from the system class
     * loader, so it outlives any test sandbox loader and a second loader's call finds it running.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING_PROPERTY) != null) return;
            try {
                Class<?> shared = Class.forName(StandinServer.class.getName(), true, ClassLoader.getSystemClassLoader());
                if (shared != StandinServer.class) {
                    shared.getMethod("start").invoke(null);
                    return;
                }
            } catch (ClassNotFoundException e) {
                // not on the system class path: run from this loader
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
            Thread[] binder = {null};
            Exception[] failure = {null};
            // Bound from a daemon thread, so the server threads are daemons and never hold the JVM.
            binder[0] = new Thread(() -> {
                try {
                    bind();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "standin-server-start");
            binder[0].setDaemon(true);
            binder[0].start();
            try {
                binder[0].join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) throw new IllegalStateException("standin server: " + failure[0], failure[0]);
            System.setProperty(RUNNING_PROPERTY, "127.0.0.1:80,443");
        }
    }

    private static void bind() throws Exception {
        dataDir().mkdirs();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        SSLContext ssl = tls();
        try {
            // Loads the JDK's TLS tables now, while its own providers answer: a test sandbox
            // later puts Conscrypt first, which cannot make the JDK's F2m curve parameters, and
            // the tables would then fail to load at the first handshake.
            ssl.createSSLEngine();
        } catch (Error e) {
            System.out.println("standin-server: https unavailable in this JVM: " + e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StandinServer::dispatch);
            s.setExecutor(pool);
            s.start();
        }
    }

    private static SSLContext tls() throws Exception {
        File file = new File(System.getProperty(KEYSTORE_PROPERTY, "target/standin-server.p12"));
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void dispatch(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            try {
                Handler h = HOSTS.get(c.host);
                boolean done = c.path.startsWith("/img/") && c.path.endsWith(".png")
                        ? c.send(200, "image/png", png(c.path)) : h != null && h.handle(c);
                if (!done) c.reply(404, result("404", "no such endpoint", null));
            } catch (IllegalArgumentException e) {
                c.reply(400, result("400", String.valueOf(e.getMessage()), null));
            }
            System.out.println("standin-server: " + c.method + " " + c.host + c.path + " -> " + ex.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** A plain image for any /img/NAME.png: one solid square whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the server's own API for tests: data folder, seeding, reading back ----

    /** The data folder: property standin.server.data, else standin-server in java.io.tmpdir. */
    public static File dataDir() {
        return new File(System.getProperty(DATA_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "standin-server").getPath()));
    }

    /** Drops everything the server holds. */
    public static void reset() {
        deleteTree(dataDir());
        dataDir().mkdirs();
    }

    /** Holds the ad slot's body (JSON object: stt, closeDuration, adverts, ...) for asId. */
    public static void putAds(String asId, String bodyJson) {
        Json.parseObject(bodyJson);
        write(Ads.slotFile(asId), bodyJson.getBytes(StandardCharsets.UTF_8));
    }

    /** The ad statistics posts received, oldest first, each as JSON with "logList" when readable. */
    public static List<String> adStatistics() {
        return readAll(data("ads", "statistics"));
    }

    /** The activation requests received (all refused), oldest first, as their JSON bodies. */
    public static List<String> activationRequests() {
        return readAll(data("activation"));
    }

    /** Marks the newest pending login QR code scanned by uid; returns its code, or null if none. */
    public static String scanQr(String uid) {
        return Account.scan(uid);
    }

    /** The verification code last mailed to the address (e-mail login) and not used yet, or null. */
    public static String mailedCode(String email) {
        return Account.mailedCode(email);
    }

    /** Makes every token issued so far expired (refresh tokens stay good). */
    public static void expireTokens() {
        Account.expireTokens();
    }

    /** The user's drive folder: one sub-folder per business (lock, unlock) or media type. */
    public static File driveDir(String uid) {
        return Drive.userDir(uid);
    }

    /** Sets the user's drive plan: status (1 or 2 = usable), total in MB, deadline text. */
    public static void setDrivePlan(String uid, int status, double totalMb, String deadline) {
        Properties p = new Properties();
        p.setProperty("status", String.valueOf(status));
        p.setProperty("total", String.valueOf(totalMb));
        p.setProperty("deadline", deadline);
        store(new File(Drive.userDir(uid), Drive.PLAN), p);
    }

    /** Holds file as the newest package for pkg (an app package name or a firmware version name). */
    public static void putPackage(String pkg, int versionCode, String version, String desc, File file) throws IOException {
        File dir = data("upgrade", safe(pkg));
        deleteTree(dir);
        write(new File(dir, safe(file.getName())), Files.readAllBytes(file.toPath()));
        Properties p = new Properties();
        p.setProperty("versionCode", String.valueOf(versionCode));
        p.setProperty("version", version);
        p.setProperty("desc", desc);
        p.setProperty("file", safe(file.getName()));
        store(new File(dir, Upgrade.INFO), p);
    }

    // ---- helpers shared by the handlers ----

    static File data(String... parts) {
        File f = dataDir();
        for (String p : parts) f = new File(f, p);
        return f;
    }

    /** A single path element taken from a request; never a folder climb. */
    static String safe(String name) {
        String n = name == null ? "" : new File(name.replace('\\', '/')).getName();
        if (n.isEmpty() || n.equals(".") || n.equals("..")) throw new IllegalArgumentException("bad name: " + name);
        return n;
    }

    /** Wall-clock time; not System.currentTimeMillis, which a test sandbox may replace. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    /** A file name that sorts in arrival order. */
    static String seqName(String ext) {
        return String.format("%013d-%06d%s", now(), SEQ.incrementAndGet(), ext);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static Map<String, Object> result(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder's entries by name, less hidden ones (such as files being written). */
    static File[] list(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static List<String> readAll(File dir) {
        List<String> out = new ArrayList<>();
        for (File f : list(dir)) out.add(read(f));
        return out;
    }

    /** Writes through a temporary file, so a reader in another thread sees the old or new whole. */
    static void write(File f, byte[] data) {
        f.getParentFile().mkdirs();
        try {
            File tmp = File.createTempFile(".part", null, f.getParentFile());
            Files.write(tmp.toPath(), data);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Properties load(File f) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    static void store(File f, Properties p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        write(f, out.toByteArray());
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** One request: host, path, query, headers and body, and the ways to answer it. */
    static final class Call {
        final HttpExchange ex;
        final String host;
        final String path;
        final String method;
        private byte[] body;

        Call(HttpExchange ex) {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            this.path = ex.getRequestURI().getPath();
            this.method = ex.getRequestMethod();
        }

        String query(String name) {
            String q = ex.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) body = ex.getRequestBody().readAllBytes();
            return body;
        }

        Map<String, Object> json() throws IOException {
            return Json.parseObject(new String(body(), StandardCharsets.UTF_8));
        }

        /** The parts of a multipart/form-data body by field name. */
        Map<String, Part> form() throws IOException {
            String type = header("Content-Type");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (!m.find()) throw new IllegalArgumentException("not multipart/form-data");
            byte[] b = body();
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new LinkedHashMap<>();
            int at = indexOf(b, delim, 0);
            while (at >= 0 && at + delim.length + 2 <= b.length && b[at + delim.length] != '-') {
                int head = at + delim.length + 2;
                int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd);
                if (next < 0) break;
                String headers = new String(b, head, headEnd - head, StandardCharsets.UTF_8);
                parts.put(attribute(headers, "name"), new Part(attribute(headers, "filename"),
                        Arrays.copyOfRange(b, headEnd + 4, next - 2)));
                at = next;
            }
            return parts;
        }

        /** A form field's text, or "" when the field is absent. */
        static String field(Map<String, Part> form, String name) {
            Part p = form.get(name);
            return p == null ? "" : new String(p.data, StandardCharsets.UTF_8);
        }

        private static String attribute(String headers, String name) {
            Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] what, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }

        boolean reply(int status, Object json) throws IOException {
            return send(status, "application/json;charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
        }

        boolean send(int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
            return true;
        }
    }

    /** One multipart field: its file name (null for plain fields) and bytes. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
