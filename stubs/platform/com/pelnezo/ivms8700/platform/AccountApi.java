/*
 * Account routes for a test PlatformServer. register sets defaults for the password level and app
 * version and builds per-server maps for passwords, failed-login counts, captchas, push
 * registrations and tokens. It publishes those maps in s.areas and binds each route to closures
 * over them. Login counts wrong passwords per user. From the third failure on, a login needs a
 * captcha key, which comes with the failing reply or from fetchCaptcha and works only once. A
 * successful login clears the count and opens a session through loginData, whose replies carry the
 * push listener's port from s.listen.
 */
package com.pelnezo.ivms8700.platform;

import com.pelnezo.ivms8700.platform.PlatformServer.Call;
import com.pelnezo.ivms8700.platform.PlatformServer.Reply;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.pelnezo.ivms8700.platform.PlatformServer.json;
import static com.pelnezo.ivms8700.platform.PlatformServer.map;
import static com.pelnezo.ivms8700.platform.PlatformServer.tags;
import static com.pelnezo.ivms8700.platform.PlatformServer.xml;

/**
 * Stand-in of the iVMS-8700 platform: accounts (login with captcha after 3 wrong passwords, forced password change
 * when the password is weaker than platform.passwordLevel, password changes, logout), the update offer and its
 * package, the push server (HPNS register/address/logout and the XMPP port that keeps the push connection), the
 * MAG registration and the platform's EZVIZ account.
 */
final class AccountApi {

    private static final String UPDATE_PATH = "/update/ivms8700.apk";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(PlatformServer s) throws IOException {
        s.settings.putIfAbsent("platform.passwordLevel", System.getProperty("platform.passwordLevel", "1"));
        s.settings.putIfAbsent("platform.appVersion", System.getProperty("platform.appVersion", "1.0"));
        Map<String, String> passwords = new ConcurrentHashMap<>();
        for (Data.User u : Data.USERS) {
            passwords.put(u.name, Data.md5(u.password));
        }
        Map<String, Integer> failures = new ConcurrentHashMap<>();
        Map<String, String> captchas = new ConcurrentHashMap<>();
        Map<String, String> pushDevices = new ConcurrentHashMap<>();
        Map<String, String> tokens = new ConcurrentHashMap<>();
        Set<String> magClients = ConcurrentHashMap.newKeySet();
        Map<String, Socket> pushConnections = new ConcurrentHashMap<>();
        java.util.concurrent.atomic.AtomicInteger downloads = new java.util.concurrent.atomic.AtomicInteger();
        // what the app changed, for the tests: user -> MD5 password, user -> push token, device id -> user (push
        // server registrations), device id -> its open XMPP connection (a test may close it), MAG client ids, update
        // packages served
        s.areas.put("account.passwords", passwords);
        s.areas.put("account.tokens", tokens);
        s.areas.put("account.pushDevices", pushDevices);
        s.areas.put("account.pushConnections", pushConnections);
        s.areas.put("account.magClients", magClients);
        s.areas.put("account.downloads", downloads);
        int xmppPort = s.listen(0, socket -> keepPush(socket, pushDevices, pushConnections));
        byte[] updatePackage = updatePackage(s.setting("platform.appVersion"));

        s.route("/msp/login", c -> {
            String name = c.get("username", "");
            if (!passwords.containsKey(name)) {
                return xml(220, "The user does not exist", null);
            }
            int failed = failures.getOrDefault(name, 0);
            if (failed >= 3) {
                String text = captchas.remove(c.get("captchaKey", ""));
                if (text == null || !text.equalsIgnoreCase(c.get("captcha", ""))) {
                    return xml(231, "Wrong verification code", null);
                }
            }
            if (!passwords.get(name).equalsIgnoreCase(c.get("password", ""))) {
                failures.put(name, ++failed);
                return xml(205, "Wrong password", failed >= 3 ? captchaXml(captchas) : null);
            }
            failures.remove(name);
            if (c.getInt("passwordLevel", 2) < Integer.parseInt(s.setting("platform.passwordLevel"))) {
                return xml(203, "The password is weaker than the platform requires: change it", null);
            }
            return xml(200, "ok", loginData(s, name, xmppPort));
        });
        s.route("/msp/fetchCaptcha", c -> {
            String key = UUID.randomUUID().toString();
            String text = captcha();
            captchas.put(key, text);
            return json(200, "ok", map("captcha", text, "captchaKey", key));
        });
        s.route("/msp/fetchPasswordLevel", c -> json(200, "ok",
                map("platformPasswordLevel", Integer.parseInt(s.setting("platform.passwordLevel")))));
        // forced change before login: the old password logs in with the new one
        s.route("/msp/loginModifyPassword", c -> {
            String name = c.get("username", "");
            if (!passwords.containsKey(name)) {
                return xml(220, "The user does not exist", null);
            }
            if (!passwords.get(name).equalsIgnoreCase(c.get("oldPassword", ""))) {
                return xml(205, "Wrong password", null);
            }
            if (c.getInt("passwordLevel", -1) < Integer.parseInt(s.setting("platform.passwordLevel"))) {
                return xml(203, "The new password is weaker than the platform requires", null);
            }
            passwords.put(name, c.get("newPassword", ""));
            failures.remove(name);
            return xml(200, "ok", loginData(s, name, xmppPort));
        });
        s.routeSession("/msp/modifyPassword", c -> {
            if (!passwords.get(c.user()).equalsIgnoreCase(c.get("oldPassword", ""))) {
                return xml(205, "The current password is wrong", null);
            }
            passwords.put(c.user(), c.get("newPassword", ""));
            return xml(200, "ok", null);
        });
        s.routeSession("/msp/logout", c -> {
            s.sessions.remove(c.get("sessionID"));
            return xml(200, "ok", null);
        });
        s.route("/msp/getNewVersionInfo", c -> {
            String offered = s.setting("platform.appVersion");
            boolean newer = compareVersions(offered, c.get("curVersionCode", "0")) > 0;
            return xml(200, "ok", tags("NewVersionExist", newer ? 1 : 0, "VersionName", newer ? "V" + offered : null,
                    "UpdateInfo", newer ? "Version " + offered + ": fixes and improvements." : null,
                    "DownloadUrl", newer ? "http://" + s.host() + ":" + s.port() + UPDATE_PATH : null, "ForceUpdate", 0));
        });
        s.route(UPDATE_PATH, c -> {
            downloads.incrementAndGet();
            return new Reply(200, "application/vnd.android.package-archive", updatePackage);
        });
        s.routeSession("/msp/sendToken", c -> {
            tokens.put(c.user(), c.get("tokenID", ""));
            return xml(200, "ok", null);
        });
        s.routeSession("/msp/getOblatixAccount", c -> xml(200, "ok", "<AccountList><OblatixAccountInfo>"
                + tags("UserName", "ezviz-demo", "Password", "ezviz-demo-pass", "AppKey", "", "BindMobile", "", "PrivateKey", "")
                + "</OblatixAccountInfo></AccountList>"));
        // push server (HPNS): answers "status,value"
        s.route("/hpns/push", c -> {
            String device = c.get("deviceid", "");
            switch (c.get("action", "")) {
                case "register":
                    device = "dev" + Data.md5(c.get("username", "") + c.get("mac", "")).substring(0, 16);
                    pushDevices.put(device, c.get("username", ""));
                    return Reply.text("text/plain", "200," + device);
                case "pushserveraddr":
                    return Reply.text("text/plain", pushDevices.containsKey(device) ? "200," + s.host() + ":" + xmppPort : "404,unknown device");
                case "logout":
                    return Reply.text("text/plain", pushDevices.remove(device) != null ? "200,ok" : "404,unknown device");
                case "osversion":
                    return Reply.text("text/plain", pushDevices.containsKey(device) ? "200,ok" : "404,unknown device");
                default:
                    return Reply.text("text/plain", "400,unknown action");
            }
        });
        s.route("/mag/registerMag", c -> {
            String sid = tag(c.body, "SID");
            if (sid.isEmpty()) {
                return PlatformServer.mag(7, 400, "");
            }
            magClients.add(sid);
            return PlatformServer.mag(7, 200, tags("MagVersion", "V2.6.0", "Ability", "1", "Timeout", 60));
        });
        s.route("/mag/logoutMag", c -> PlatformServer.mag(8, magClients.remove(tag(c.body, "SID")) ? 200 : 404, ""));
    }

    /** The login answer's Params (LoginData) for the user: a new session, the MAG and push server (this server). */
    private static String loginData(PlatformServer s, String name, int xmppPort) {
        String session = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(session, name);
        double version = s.version();
        String host = s.host();
        int port = s.port();
        List<Object> models = modules(s);
        List<Object> versions = new ArrayList<>();
        versions.add(map("subSystemCode", 0, "subSystemVersion", "V" + s.setting("platform.version") + ".0"));
        for (Object m : models) {
            versions.add(map("subSystemCode", ((Map<?, ?>) m).get("subSystemCode"), "subSystemVersion", "V" + s.setting("platform.version") + ".0"));
        }
        return tags("UserID", Data.first(Data.USERS, u -> u.name.equals(name)).id, "LifeTime", 1800, "SessionID", session,
                "UserAuthority", 1, "IsInternet", 0, "AppNetID", 0, "IsTokenVerify", 0)
                + "<MAGServer>" + tags("MAGAddr", host, "MAGStreamSerAddr", host, "MAGStreamSerPort", port, "MAGHttpSerAddr", host,
                "MAGHttpSerPort", port, "MAGNotifyAddr", host, "MAGNotifyPort", xmppPort, "MAGTalkAddr", host,
                "MAGTalkSerPort", s.setting("platform.talkPort")) + "</MAGServer>"
                // platforms up to 2.1 know no platform id nor module list
                + (version > 2.1 ? tags("PlatformId", s.setting("platform.id"), "Model", PlatformServer.toJson(map("model", models))) : "")
                + tags("Version", PlatformServer.toJson(map("version", versions)), "PlatformPasswordLevel", s.setting("platform.passwordLevel"),
                "PushServerAddr", host, "PushServerPort", port);
    }

    /** platform.modules "code:functions;..." (e.g. "1:1,2;2:1;10:2"), or all modules the version and platform allow. */
    private static List<Object> modules(PlatformServer s) {
        String setting = s.setting("platform.modules");
        double v = s.version();
        if (setting.isEmpty()) {
            setting = "1:1,2;2:1;3:1;6:1;10:2" + (v >= 2.4 ? ";7:1" : "") + ("8720".equals(s.setting("platform.id")) && v < 2.5 ? ";5:1,2,3" : "");
        }
        List<Object> list = new ArrayList<>();
        for (String part : setting.split(";")) {
            String[] kv = part.split(":");
            list.add(map("subSystemCode", Integer.parseInt(kv[0].trim()), "functionCode", kv.length > 1 ? kv[1].trim() : "1"));
        }
        return list;
    }

    private static String captcha() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static String captchaXml(Map<String, String> captchas) {
        String key = UUID.randomUUID().toString();
        String text = captcha();
        captchas.put(key, text);
        return tags("Captcha", text, "CaptchaKey", key);
    }

    /** The text of the first element of the name in the XML ("" if none). */
    static String tag(String xml, String name) {
        int i = xml.indexOf("<" + name + ">");
        int j = i < 0 ? -1 : xml.indexOf("</" + name + ">", i);
        return j < 0 ? "" : xml.substring(i + name.length() + 2, j).trim();
    }

    /** Compares dotted versions ("1.10" > "1.9"); a leading V and non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The offered package: a small zip that is no installable APK (the app's signature check refuses it). */
    private static byte[] updatePackage(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("iVMS-8700 platform stand-in: update package " + version + " (not an installable app)\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The XMPP push connection: the first line is the device id registered at the push server; kept until closed. */
    private static void keepPush(Socket socket, Map<String, String> pushDevices, Map<String, Socket> connections) {
        String device = null;
        try (Socket sk = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sk.getInputStream(), StandardCharsets.UTF_8));
            // The push listener takes one plain text line with the device id and then only waits
            // for the close, unlike an XMPP server, which opens with an XML stream exchange. A
            // first line naming an unregistered device closes the socket at once.
            device = in.readLine();
            if (device == null || !pushDevices.containsKey(device.trim())) {
                return;
            }
            connections.put(device.trim(), sk);
            while (in.readLine() != null) {
                // the client sends nothing more; the connection stays open until either side closes it
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            if (device != null) {
                connections.remove(device.trim(), socket);
            }
        }
    }
}
