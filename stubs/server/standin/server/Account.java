/*
 * Part of the HTTP stand-in server (see StandinServer): the sign-in server on
 * recorder.car.example/recorder/api, as the login module (LoginServiceImpl, TokenAuthenticator,
 * LoginTrack) and the recorder's TokenInterceptor call it. Answers are {"code","msg","data"}.
 *
 * POST account/car/getQrcode  JSON {cid, type, appKey, ...}
 *   -> data {qrcode: text to show, code: poll key, expiresIn: 300}
 * GET  account/car/loginPolling?code=KEY
 *   -> CD008033 until a test marks the code scanned (StandinServer.scanQr), then once data
 *      {token, refresh_token, expiresIn, expires_in}; CD008034 when unknown, expired or used.
 * GET  account/car/refreshtoken?refreshToken=RT -> data {token, refresh_token, expiresIn,
 *      expires_in}, or CD004028 (log in again) for an unknown refresh token.
 * GET  account/user/queryUserInfo?...  header Authorization: TOKEN -> data {avatarUrl, name}
 * GET  account/car/loginOut?cid=...    header Authorization: TOKEN -> code "0", ends the session
 * GET  account/car/verifycode?email=ADDR -> code "0" and a 6-digit code "mailed" to ADDR (read it
 *      with StandinServer.mailedCode), or CD001004 for an address that is not one.
 * POST account/car/login  JSON {email, verifyCode, ...} -> data as from polling when verifyCode is
 *      the code last mailed to email (it is used up), else CD001014. The user id stays the same
 *      for one address.
 * POST accountStatistics/accountUserStatistics  JSON {zipStr} -> code "0", kept in
 *      data/account/statistics/
 * A missing, bad or expired token gets HTTP 401 with code CD001005.
 *
 * A token is a JWT (HS256, key in data/account/jwt.key) with sub = user id, sid = session, gen =
 * token generation, iat and exp (7200 s). It is good while its session lasts, it has not
 * expired and its generation is current (StandinServer.expireTokens raises the generation).
 */
package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Account {
    static final String API = "/recorder/api/";
    static final long QR_SECONDS = 300;
    static final long TOKEN_SECONDS = 7200;
    private static final String PENDING = "CD008033";
    private static final String QR_INVALID = "CD008034";

    private Account() {
    }

    static boolean handle(StandinServer.Call c) throws Exception {
        switch (c.path.startsWith(API) ? c.path.substring(API.length()) : "") {
            case "account/car/getQrcode": return qrCode(c);
            case "account/car/loginPolling": return poll(c);
            case "account/car/refreshtoken": return refresh(c);
            case "account/user/queryUserInfo": return userInfo(c);
            case "account/car/loginOut": return logout(c);
            case "account/car/verifycode": return verifyCode(c);
            case "account/car/login": return emailLogin(c);
            case "accountStatistics/accountUserStatistics": return statistics(c);
            default: return false;
        }
    }

    private static boolean qrCode(StandinServer.Call c) throws Exception {
        Map<String, Object> req = c.json();
        String key = StandinServer.randomHex(16);
        Properties qr = new Properties();
        qr.setProperty("expires", String.valueOf(StandinServer.now() + QR_SECONDS * 1000));
        qr.setProperty("cid", String.valueOf(req.get("cid")));
        StandinServer.store(qrFile(key), qr);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qrcode", "recorder-login:" + key);
        data.put("code", key);
        data.put("expiresIn", QR_SECONDS);
        return c.reply(200, StandinServer.result("0", "ok", data));
    }

    private static boolean poll(StandinServer.Call c) throws Exception {
        String key = c.query("code");
        File f = key == null || key.isEmpty() ? null : qrFile(key);
        synchronized (Account.class) {
            Properties qr = f == null ? null : StandinServer.load(f);
            if (qr == null || qr.getProperty("used") != null
                    || Long.parseLong(qr.getProperty("expires")) < StandinServer.now()) {
                return c.reply(200, StandinServer.result(QR_INVALID, "QR code expired or used", null));
            }
            String uid = qr.getProperty("uid");
            if (uid == null) return c.reply(200, StandinServer.result(PENDING, "waiting for scan", null));
            qr.setProperty("used", "true");
            StandinServer.store(f, qr);
            return c.reply(200, StandinServer.result("0", "ok", newSession(uid)));
        }
    }

    private static Map<String, Object> newSession(String uid) {
        Properties session = new Properties();
        session.setProperty("uid", uid);
        session.setProperty("refresh", StandinServer.randomHex(16));
        String sid = StandinServer.randomHex(8);
        StandinServer.store(sessionFile(sid), session);
        return tokenData(sid, session);
    }

    private static boolean verifyCode(StandinServer.Call c) throws Exception {
        String email = c.query("email");
        if (email == null || !email.matches("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+")) {
            return c.reply(200, StandinServer.result("CD001004", "not an e-mail address", null));
        }
        synchronized (Account.class) {
            Properties mail = mailbox(email);
            mail.setProperty("code", String.format("%06d", Integer.parseInt(StandinServer.randomHex(3), 16) % 1000000));
            StandinServer.store(mailFile(email), mail);
        }
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    private static boolean emailLogin(StandinServer.Call c) throws Exception {
        Map<String, Object> req = c.json();
        String email = String.valueOf(req.get("email"));
        synchronized (Account.class) {
            Properties mail = mailbox(email);
            String code = mail.getProperty("code");
            if (code == null || !code.equals(String.valueOf(req.get("verifyCode")))) {
                return c.reply(200, StandinServer.result("CD001014", "wrong verification code", null));
            }
            mail.remove("code");
            if (mail.getProperty("uid") == null) mail.setProperty("uid", "mail-" + StandinServer.randomHex(6));
            StandinServer.store(mailFile(email), mail);
            return c.reply(200, StandinServer.result("0", "ok", newSession(mail.getProperty("uid"))));
        }
    }

    /** The code last mailed to the address and not used yet, or null. */
    static synchronized String mailedCode(String email) {
        return mailbox(email).getProperty("code");
    }

    private static Properties mailbox(String email) {
        Properties mail = StandinServer.load(mailFile(email));
        return mail == null ? new Properties() : mail;
    }

    private static File mailFile(String email) {
        return StandinServer.data("account", "mail", StandinServer.safe(email) + ".properties");
    }

    private static boolean refresh(StandinServer.Call c) throws Exception {
        String rt = c.query("refreshToken");
        if (rt != null) {
            for (File f : StandinServer.list(StandinServer.data("account", "sessions"))) {
                Properties s = StandinServer.load(f);
                if (s != null && rt.equals(s.getProperty("refresh"))) {
                    String sid = f.getName().replace(".properties", "");
                    return c.reply(200, StandinServer.result("0", "ok", tokenData(sid, s)));
                }
            }
        }
        return c.reply(200, StandinServer.result("CD004028", "log in again", null));
    }

    private static boolean userInfo(StandinServer.Call c) throws Exception {
        String uid = uid(c);
        if (uid == null) return unauthorized(c);
        Properties user = StandinServer.load(StandinServer.data("account", "users", StandinServer.safe(uid) + ".properties"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("avatarUrl", user != null && user.getProperty("avatarUrl") != null
                ? user.getProperty("avatarUrl") : "http://recorder.car.example/img/avatar.png");
        data.put("name", user != null && user.getProperty("name") != null ? user.getProperty("name") : uid);
        return c.reply(200, StandinServer.result("0", "ok", data));
    }

    private static boolean logout(StandinServer.Call c) throws Exception {
        Map<String, Object> claims = claims(c);
        if (claims == null) return unauthorized(c);
        sessionFile(String.valueOf(claims.get("sid"))).delete();
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    private static boolean statistics(StandinServer.Call c) throws Exception {
        StandinServer.write(StandinServer.data("account", "statistics", StandinServer.seqName(".json")), c.body());
        return c.reply(200, StandinServer.result("0", "ok", null));
    }

    static boolean unauthorized(StandinServer.Call c) throws Exception {
        return c.reply(401, StandinServer.result("CD001005", "token invalid or expired", null));
    }

    /** The user id of the request's token, or null when the token is missing, bad or expired. */
    static String uid(StandinServer.Call c) {
        Map<String, Object> claims = claims(c);
        return claims == null || !sessionFile(String.valueOf(claims.get("sid"))).isFile()
                ? null : String.valueOf(claims.get("sub"));
    }

    private static Map<String, Object> claims(StandinServer.Call c) {
        String token = c.header("Authorization");
        if (token == null) return null;
        String[] part = token.replaceFirst("^Bearer ", "").trim().split("\\.");
        try {
            if (part.length != 3 || !MessageDigest.isEqual(sign(part[0] + "." + part[1]).getBytes(StandardCharsets.UTF_8),
                    part[2].getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            Map<String, Object> claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(part[1]), StandardCharsets.UTF_8));
            boolean live = ((Number) claims.get("exp")).longValue() * 1000 > StandinServer.now()
                    && ((Number) claims.get("gen")).longValue() >= generation();
            return live ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> tokenData(String sid, Properties session) {
        long iat = StandinServer.now() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", session.getProperty("uid"));
        claims.put("sid", sid);
        claims.put("gen", generation());
        claims.put("iat", iat);
        claims.put("exp", iat + TOKEN_SECONDS);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", unsigned + "." + sign(unsigned));
        data.put("refresh_token", session.getProperty("refresh"));
        data.put("expiresIn", TOKEN_SECONDS);
        data.put("expires_in", TOKEN_SECONDS);
        return data;
    }

    private static synchronized String sign(String unsigned) {
        File keyFile = StandinServer.data("account", "jwt.key");
        String key = StandinServer.read(keyFile);
        if (key == null) {
            key = StandinServer.randomHex(32);
            StandinServer.write(keyFile, key.getBytes(StandardCharsets.UTF_8));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long generation() {
        String g = StandinServer.read(StandinServer.data("account", "generation"));
        return g == null ? 0 : Long.parseLong(g.trim());
    }

    static synchronized void expireTokens() {
        StandinServer.write(StandinServer.data("account", "generation"),
                String.valueOf(generation() + 1).getBytes(StandardCharsets.UTF_8));
    }

    /** Marks the newest pending QR code scanned by uid; returns its key, or null if none. */
    static synchronized String scan(String uid) {
        File newest = null;
        Properties chosen = null;
        for (File f : StandinServer.list(StandinServer.data("account", "qr"))) {
            Properties qr = StandinServer.load(f);
            if (qr != null && qr.getProperty("uid") == null && qr.getProperty("used") == null
                    && Long.parseLong(qr.getProperty("expires")) >= StandinServer.now()
                    && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
                chosen = qr;
            }
        }
        if (newest == null) return null;
        chosen.setProperty("uid", uid);
        StandinServer.store(newest, chosen);
        return newest.getName().replace(".properties", "");
    }

    private static File qrFile(String key) {
        return StandinServer.data("account", "qr", StandinServer.safe(key) + ".properties");
    }

    private static File sessionFile(String sid) {
        return StandinServer.data("account", "sessions", StandinServer.safe(sid) + ".properties");
    }
}
