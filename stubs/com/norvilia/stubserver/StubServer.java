/*
 * Stand-in for the app's own server (which can't be had) and for the Qiniu cloud storage it uploads to:
 * a small working replacement, in-memory, listening on loopback only. It answers the 43 HTTP_REQUEST
 * calls of com.norvilia.loveyou.http (path /api/<constant name in lower case>, GET query or POST form),
 * the Qiniu SDK 7.3.15 form upload (POST /) and chunked upload (mkblk / bput / mkfile), and serves
 * stored files back by key (GET /file/<key>, any query ignored). SMS can't be sent: each issued code
 * is printed. Envelope: {"status":1,"msg":"","data":...}; errors use negative statuses.
 * Start: see README ("Replacement server").
 */
package com.norvilia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int OK = 1, ERR_PARAM = -2, ERR_AUTH = -3, ERR_NOT_FOUND = -4, ERR_VERIFY = -5,
            ERR_MOBILE = -6, ERR_CODE_TAKEN = -24, ERR_NO_GROUP = -25, ERR_GROUP_FULL = -26;
    /** Member statuses as in dblib Group: in [0,90) live, 99 exited. */
    public static final int M_UNCONFIRMED = 0, M_OK = 1, M_HIDE = 2, M_CANCEL = 20, M_EXITED = 99;
    static final int ROLE_ADMIN = 10, ROLE_MEMBER = 1;

    static class User { String uid, mobile = "", nation = "86", pwd, nick = "", realName = "", photo = "", birthday = "", email = "",
            code, token; int sex, loginType = 1; long updated; String lastSync; }
    static class Third { String uid, openId, unionId; int loginType, status = 1; }
    static class Friend { String uid, friendUid, remark = ""; int status = 1; long updated; }
    static class Member { String uid, requestMessage = "", remark = ""; int role = ROLE_MEMBER, status = M_OK,
            commentShow = 1, mobileHide, disturb, screenLock; long enter, refresh, firstEnter; }
    static class Group { String id, name, bg = ""; int status = 1, max = 2; long created, updated;
            Map<String, Member> members = new LinkedHashMap<>(); }
    static class Node { String id, uid, content = "", lat = "", lon = "", address = "", deviceToken = ""; int type, status = 1,
            effectTime, activeNode, fromSource = 1; long publishTs, updated; List<String> photoIds = new ArrayList<>(); }
    static class Photo { String id, nodeId, key = "", videoKey = "", format = "", position = "", deviceToken = "", cameraDate = "";
            int type = 1, width, height, size, status = 1; long updated; }
    static class Comment { String id, nodeId, groupId, uid, recvUid, content, preId; long postDate; int status = 1; }
    static class GroupMsg { String id, groupId, uid, message = ""; int type, status = 1, effectTime, source = 1; long showTs, updated;
            List<String> nodeIds = new ArrayList<>(); Comment comment; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Third> thirds = new ArrayList<>();
    private final List<Friend> friends = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, GroupMsg> groupMsgs = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), verified = new HashMap<>(), devices = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>(), shortUrls = new HashMap<>(), shares = new HashMap<>();
    private final Map<String, String> upTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final JsonArray nations = new JsonArray(), templates = new JsonArray(), expressions = new JsonArray();
    private final Random random = new Random();
    // Ids run on across the servers started in one process, as a real server's do across restarts, so rows a client
    // stored from an earlier server never meet a reused id.
    private static long ids = 10000;
    private long clock, syncedSecond;
    private HttpServer http;
    private String base;

    /** Starts on the loopback interface; port 0 picks a free port. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        InetAddress loopback = http.getAddress().getAddress();
        String host = loopback.getHostAddress();
        base = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":" + getPort();
        seedCatalogues();
        return this;
    }

    public int getPort() { return http.getAddress().getPort(); }
    public String getBaseUrl() { return base; }
    public void stop() { http.stop(0); }

    /** The last SMS code issued to a mobile (what the user would read on the phone). */
    public synchronized String lastCode(String mobile) { return smsCodes.get(mobile); }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("LoveYou replacement server at " + s.getBaseUrl()
                + "  (run the app with -Dloveyou.server=" + s.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                String name = path.substring(5).replaceAll("/+$", "").toUpperCase();
                Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
                String ctype = ex.getRequestHeaders().getFirst("Content-Type");
                if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
                    p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
                JsonElement reply;
                synchronized (this) { base = hostBase(ex); reply = api(name, p); }
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/file/")) {
                byte[] data;
                synchronized (this) { data = files.get(URLDecoder.decode(path.substring(6), "UTF-8")); }
                if (data == null) send(ex, 404, "text/plain", "no such key".getBytes());
                else send(ex, 200, guessType(path), data);
            } else if (path.startsWith("/s/")) {
                String target;
                synchronized (this) { target = shortUrls.get(path.substring(3)); }
                if (target == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                ex.getResponseHeaders().set("Location", target);
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/share/")) {
                String page;
                synchronized (this) { base = hostBase(ex); page = sharePage(path.substring(7)); }
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(page).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/invite/") || path.startsWith("/help/") || path.equals("/qrcode")) {
                String page;
                synchronized (this) { base = hostBase(ex); page = webPage(path, parseQuery(ex.getRequestURI().getRawQuery())); }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod())) {
                JsonObject r;
                int[] code = {200};
                synchronized (this) { r = qiniu(path, ex, body, code); }
                ex.getResponseHeaders().set("X-Reqid", "stub" + (++ids));
                send(ex, code[0], "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** URLs in replies use the address the client called, so they match its setting. */
    private String hostBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? base : "http://" + host;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String guessType(String path) {
        return path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    // ---------------------------------------------------------------- Qiniu upload

    private JsonObject qiniu(String path, HttpExchange ex, byte[] body, int[] code) throws IOException {
        if ("/".equals(path)) {                                   // form upload: token, key, file
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String token = str(parts.get("token")), key = str(parts.get("key"));
            // An upload token passes here only if it is a key of upTokens, which TOKEN_GENERATE
            // fills. Its signature part and the deadline in its policy are never read, so a token
            // stays usable until the server stops. Qiniu instead verifies the token's HMAC-SHA1
            // signature with the access key's secret and refuses a token past its deadline.
            String allowed = upTokens.get(token);
            if (allowed == null || (key != null && !allowed.equals(key)) || parts.get("file") == null) {
                code[0] = 401;
                return err("bad token");
            }
            return storeFile(allowed, parts.get("file"));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Chunked calls carry the token after "UpToken " in the Authorization header. It goes
        // through the same lookup as the form upload, again with no signature or deadline check,
        // unlike Qiniu.
        String allowed = auth == null ? null : upTokens.get(auth.replaceFirst("^UpToken ", ""));
        if (allowed == null) { code[0] = 401; return err("bad token"); }
        String[] seg = path.substring(1).split("/");
        if ("mkblk".equals(seg[0]) || "bput".equals(seg[0])) {
            // Here a ctx is a counter-based name made by mkblk. Each bput appends to that same
            // buffer, hands the same ctx back, and ignores the block size and offset segments of
            // the path, so chunks join in arrival order. Qiniu's bput returns a fresh ctx after
            // every chunk, and the next bput must use that one.
            String ctx = "mkblk".equals(seg[0]) ? "ctx" + (++ids) : seg[1];
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null) blocks.put(ctx, block = new ByteArrayOutputStream());
            block.write(body);
            CRC32 crc = new CRC32();
            crc.update(body);
            JsonObject r = new JsonObject();
            r.addProperty("ctx", ctx);
            // The checksum is always an empty string here, where Qiniu returns a checksum of the
            // block.
            r.addProperty("checksum", "");
            r.addProperty("crc32", crc.getValue());
            r.addProperty("offset", block.size());
            r.addProperty("host", "http://" + ex.getRequestHeaders().getFirst("Host"));
            return r;
        }
        if ("mkfile".equals(seg[0])) {
            String key = allowed;
            for (int i = 2; i + 1 < seg.length; i += 2) {
                // Only the key segment of the mkfile path is read; fsize, mimeType and any x:
                // variables are skipped. A stored file's type is later guessed from its key's
                // suffix by guessType, whereas Qiniu stores the mimeType given in this call.
                if ("key".equals(seg[i])) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            }
            if (!allowed.equals(key)) { code[0] = 401; return err("key mismatch"); }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream b = blocks.remove(ctx.trim());
                if (b == null) { code[0] = 400; return err("unknown ctx"); }
                all.write(b.toByteArray());
            }
            return storeFile(key, all.toByteArray());
        }
        code[0] = 404;
        return err("no such upload call");
    }

    private JsonObject storeFile(String key, byte[] data) {
        files.put(key, data);
        JsonObject r = new JsonObject();
        r.addProperty("key", key);
        // The hash is the MD5 of the bytes in lower-case hex. Qiniu's hash is instead its own
        // etag, computed from SHA-1 digests of 4 MB blocks and encoded in URL-safe Base64.
        r.addProperty("hash", md5Hex(data));
        return r;
    }

    private static JsonObject err(String msg) { JsonObject o = new JsonObject(); o.addProperty("error", msg); return o; }

    private static String str(byte[] b) { return b == null ? null : new String(b, StandardCharsets.UTF_8); }

    private static Map<String, byte[]> multipart(String ctype, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (ctype == null || !ctype.contains("boundary=")) return parts;
        byte[] delim = ("--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                       // skip CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private JsonElement api(String name, Map<String, String> p) {
        switch (name) {   // calls that need no session
            case "WEIXIN_GET_TOKEN": return wxToken(p);
            case "WEIXIN_GET_USERINFO": return wxUserInfo(p);
            case "HTTP_CHANGE": return shorten(p);
            case "USER_LOGIN": return login(p);
            case "THIRD_PARTY_LOGIN": return thirdLogin(p);
            case "MOBILE_VERIFY": return ok(obj("existStatus", byMobile(p.get("mobile")) != null ? 1 : 0));
            case "SECURITY_CODE_GENERATE": return sendCode(p.get("mobile"), p.get("nation_code"));
            case "CODE_VERIFY": return codeVerify(p);
            case "PSW_UPDATE": return passwordUpdate(p);
            case "NATION_RETRIEVE": return ok(withBase(nations));
            case "HOUSE_TEMPLATE_RETRIEVE": return ok(withBase(templates));
            case "EXPRESSION_RETRIEVE": return ok(withBase(expressions));
        }
        User me = users.get(p.get("uid"));
        if (me == null || me.token == null || !me.token.equals(p.get("user_token"))) return fail(ERR_AUTH, "登录已失效，请重新登录");
        switch (name) {
            case "USER_LOGOUT": me.token = null; return ok(null);
            case "USER_UPDATE": return userUpdate(me, p);
            case "PASSWORD_VERIFY": return ok(obj("verifyResult", md5Eq(me.pwd, p.get("password")) ? 1 : 0));
            case "MOBILE_PASSWORD_SETTING_STATUS": return ok(obj("passwordSettingStatus", me.pwd != null ? 1 : 0));
            case "MOBILE_CHANGE": return mobileChange(me, p);
            case "THIRD_PARTY_BIND_MOBILE": return bindMobile(me, p);
            case "BIND_THIRD": return bindThird(me, p);
            case "UNBIND_THIRD": return unbindThird(me, p);
            case "QUERY_THIRDS": return queryThirds(me);
            case "DEVICE_INSTALL": devices.put(me.uid, p.get("notification_token")); return ok(null);
            case "INDEX": return ok(obj("hasUpdate", changeCount(me)));
            case "INCREMENT_UPDATE": return increment(me, p.get("last_date"));
            case "TOKEN_GENERATE": return tokens(me, p);
            case "GROUP_BUILD": return groupBuild(me, p);
            case "GROUP_UPDATE": case "GROUP_HIDE": case "GROUP_REMOVE": case "GROUP_REQUEST_CONFIRM": case "GROUP_JOIN_REJECT":
                return groupChange(name, me, p);
            case "GROUP_JOIN_BY_CODE": return groupJoin(me, p.get("invite_code"), true, null);
            case "GROUP_RETRIEVE": return groupJoin(me, p.get("group_id"), false, p.get("invite_code"));
            case "GROUP_MSG_REMOVE": return groupMsgRemove(me, p);
            case "FRIEND_RETRIEVE": return ok(findUsers(p.get("keyword"), me));
            case "FRIEND_UPDATE": return friendUpdate(me, p);
            case "MIXED_SEARCH": return mixedSearch(me, p.get("keyword"));
            case "NODE_BUILD": return nodeBuild(me, p);
            case "NODE_EDIT": return nodeEdit(me, p);
            case "NODE_SHARE": return nodeShare(me, p);
            case "THIRD_SHARE": return thirdShare(me, p);
            case "COMMENT_INSERT": return commentInsert(me, p);
            case "COMMENT_DEL": return commentDel(me, p);
        }
        return fail(ERR_NOT_FOUND, "unknown call " + name);
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", OK);
        o.addProperty("msg", "");
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject fail(int status, String msg) { return fail(status, msg, null); }

    private static JsonObject fail(int status, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private String newId() { return String.valueOf(++ids); }

    /** Change time of a mutation: later than any second already handed out as a sync date. */
    private long tick() {
        clock = Math.max(Math.max(System.currentTimeMillis(), clock + 1), (syncedSecond + 1) * 1000);
        return clock;
    }

    private static int intOf(String s, int def) {
        try { return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty() || "null".equals(s); }

    private String url(String key) { return empty(key) ? "" : key.startsWith("http") ? key : base + "/file/" + key; }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static boolean md5Eq(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    private User byMobile(String mobile) {
        if (empty(mobile)) return null;
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private User newUser(int loginType) {
        User u = new User();
        u.uid = newId();
        u.code = "me" + u.uid;
        u.loginType = loginType;
        u.updated = tick();
        users.put(u.uid, u);
        return u;
    }

    // ---- account

    private JsonObject userInfo(User u, boolean self) {
        JsonObject o = obj("userId", u.uid, "uid", u.uid, "nickName", u.nick, "realName", u.realName, "photo", url(u.photo),
                "uniqueCode", u.code, "idCode", u.code, "sex", u.sex, "birthday", u.birthday, "nationCode", u.nation);
        if (self) {
            o.addProperty("mobile", u.mobile);
            o.addProperty("email", u.email);
            o.addProperty("userToken", u.token);
            o.addProperty("loginType", u.loginType);
            o.addProperty("userType", 1);
        }
        return o;
    }

    private JsonObject login(Map<String, String> p) {
        User u = byMobile(p.get("mobile"));
        if (u == null) return fail(ERR_MOBILE, "该手机号未注册");
        if (!md5Eq(u.pwd, p.get("password"))) return fail(ERR_VERIFY, "密码错误");
        u.token = "t" + Long.toHexString(random.nextLong());
        return ok(userInfo(u, true));
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String openId = p.get("open_id");
        int type = intOf(p.get("login_type"), 0);
        if (empty(openId) || type < 2) return fail(ERR_PARAM, "缺少第三方账号");
        Third t = findThird(openId, type);
        User u;
        if (t == null) {
            u = newUser(type);
            u.nick = p.getOrDefault("nick_name", "");
            u.photo = p.getOrDefault("photo", "");
            u.sex = intOf(p.get("sex"), 0);
            if (!empty(p.get("nation_code"))) u.nation = p.get("nation_code");
            t = new Third();
            t.uid = u.uid; t.openId = openId; t.loginType = type; t.unionId = p.get("union_id");
            thirds.add(t);
        } else {
            u = users.get(t.uid);
        }
        u.token = "t" + Long.toHexString(random.nextLong());
        return ok(userInfo(u, true));
    }

    private Third findThird(String openId, int type) {
        for (Third t : thirds) if (t.status == 1 && t.loginType == type && openId.equals(t.openId)) return t;
        return null;
    }

    private JsonObject sendCode(String mobile, String nation) {
        if (empty(mobile)) return fail(ERR_PARAM, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS] to +" + (empty(nation) ? "86" : nation) + " " + mobile + ": verify code " + code);
        return ok(null);
    }

    private boolean codeOk(String mobile, String code) { return !empty(code) && code.equals(smsCodes.get(mobile)); }

    private JsonObject codeVerify(Map<String, String> p) {
        boolean good = codeOk(p.get("mobile"), p.get("code"));
        if (good) verified.put(p.get("mobile"), p.get("code"));
        return ok(obj("verifyResult", good ? 1 : 0));
    }

    /** Sets a password: after an SMS code (forgot / register; registers an unknown mobile) or in a live session. */
    private JsonObject passwordUpdate(Map<String, String> p) {
        String mobile = p.get("mobile");
        User u = byMobile(mobile);
        User session = users.get(p.get("uid"));
        boolean inSession = session != null && session.token != null && session.token.equals(p.get("user_token")) && session == u;
        boolean byCode = codeOk(mobile, p.get("code")) || (verified.containsKey(mobile) && verified.get(mobile).equals(smsCodes.get(mobile)));
        if (!inSession && !byCode) return fail(ERR_VERIFY, "验证码错误");
        if (empty(p.get("password"))) return fail(ERR_PARAM, "请输入密码");
        if (u == null) {
            u = newUser(1);
            u.mobile = mobile;
            if (!empty(p.get("nation_code"))) u.nation = p.get("nation_code");
        }
        u.pwd = p.get("password");
        u.updated = tick();
        if (byCode) { smsCodes.remove(mobile); verified.remove(mobile); }
        return ok(null);
    }

    private JsonObject mobileChange(User me, Map<String, String> p) {
        String mobile = p.get("new_mobile");
        if (!codeOk(mobile, p.get("code"))) return fail(ERR_VERIFY, "验证码错误");
        if (byMobile(mobile) != null) return fail(ERR_MOBILE, "该手机号已被注册");
        if (!empty(me.mobile) && !me.mobile.equals(p.get("old_mobile"))) return fail(ERR_PARAM, "原手机号不符");
        me.mobile = mobile;
        if (!empty(p.get("new_nation_code"))) me.nation = p.get("new_nation_code");
        me.updated = tick();
        smsCodes.remove(mobile);
        return ok(null);
    }

    private JsonObject bindMobile(User me, Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!codeOk(mobile, p.get("code"))) return fail(ERR_VERIFY, "验证码错误");
        User other = byMobile(mobile);
        if (other != null && other != me) return fail(ERR_MOBILE, "该手机号已被注册");
        me.mobile = mobile;
        if (!empty(p.get("password"))) me.pwd = p.get("password");
        if (!empty(p.get("nation_code"))) me.nation = p.get("nation_code");
        me.updated = tick();
        smsCodes.remove(mobile);
        return ok(null);
    }

    private JsonObject userUpdate(User me, Map<String, String> p) {
        String code = p.get("unique_code");
        if (!empty(code)) {
            for (User u : users.values()) if (u != me && code.equalsIgnoreCase(u.code)) return fail(ERR_CODE_TAKEN, "该ME号已被占用");
            me.code = code;
        }
        if (p.containsKey("nick_name")) me.nick = p.get("nick_name");
        if (p.containsKey("email")) me.email = p.get("email");
        if (p.containsKey("photo")) me.photo = p.get("photo");
        if (p.containsKey("sex")) me.sex = intOf(p.get("sex"), me.sex);
        if (p.containsKey("birthday")) me.birthday = p.get("birthday");
        me.updated = tick();
        return ok(userInfo(me, true));
    }

    private JsonObject bindThird(User me, Map<String, String> p) {
        int type = intOf(p.get("login_type"), 0);
        Third t = findThird(p.get("open_id"), type);
        if (t != null && !t.uid.equals(me.uid)) return fail(ERR_MOBILE, "该账号已绑定其他用户");
        if (t == null) {
            t = new Third();
            t.uid = me.uid; t.openId = p.get("open_id"); t.loginType = type; t.unionId = p.get("union_id");
            thirds.add(t);
        }
        return ok(null);
    }

    private JsonObject unbindThird(User me, Map<String, String> p) {
        Third t = findThird(p.get("open_id"), intOf(p.get("login_type"), 0));
        if (t == null || !t.uid.equals(me.uid)) return fail(ERR_NOT_FOUND, "未绑定该账号");
        t.status = 99;
        return ok(null);
    }

    private JsonObject queryThirds(User me) {
        JsonArray a = new JsonArray();
        for (Third t : thirds) {
            if (t.status == 1 && t.uid.equals(me.uid)) a.add(obj("loginType", t.loginType, "openId", t.openId, "unionId", t.unionId, "uid", t.uid));
        }
        return ok(a);
    }

    // ---- storage tokens

    private JsonObject tokens(User me, Map<String, String> p) {
        int n = Math.max(1, Math.min(9, intOf(p.get("size"), 1)));
        int type = intOf(p.get("type"), 1);
        JsonArray a = new JsonArray();
        for (int i = 0; i < n; i++) {
            String key = "u" + me.uid + "_" + newId() + (type == 2 ? ".mp4" : type == 3 ? ".mp3" : ".jpg");
            String policy = obj("scope", "loveyou:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            // The middle part of the token is an MD5 of the key plus a random number and is not
            // tied to the policy. In a Qiniu upload token that part is a URL-safe Base64 HMAC-SHA1
            // of the encoded policy under the secret key.
            String token = "stubak:" + md5Hex((key + random.nextLong()).getBytes()) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            upTokens.put(token, key);
            a.add(obj("photo", key, "token", token));
        }
        return ok(a);
    }

    // ---- groups

    private JsonObject groupJson(Group g, User viewer) {
        JsonArray members = new JsonArray();
        for (Member m : g.members.values()) {
            User u = users.get(m.uid);
            Friend f = friend(viewer.uid, m.uid);
            members.add(obj("uid", m.uid, "mobile", m.mobileHide == 0 || m.uid.equals(viewer.uid) ? u.mobile : "",
                    "nickName", u.nick, "realName", u.realName, "photo", url(u.photo), "requestMessage", m.requestMessage,
                    "remark", f != null ? f.remark : "", "role", m.role, "userStatus", m.status, "commentShowStatus", m.commentShow,
                    "mobileHideStatus", m.mobileHide, "installStatus", devices.containsKey(m.uid) ? 1 : 0, "disturbStatus", m.disturb,
                    "screenLockStatus", m.screenLock, "enterGroupTime", m.enter, "refreshEnterTime", m.refresh,
                    "firstEnterGroupTime", m.firstEnter));
        }
        int msgs = 0;
        for (GroupMsg gm : groupMsgs.values()) if (gm.groupId.equals(g.id) && gm.status != 99) msgs++;
        return obj("groupId", g.id, "groupName", g.name, "groupBackground", url(g.bg), "status", g.status,
                "createTime", g.created, "groupMsgSize", msgs, "maxGroupPersonNum", g.max, "users", members);
    }

    private int visibleMembers(Group g) {
        int n = 0;
        for (Member m : g.members.values()) if (m.status == M_OK || m.status == M_HIDE) n++;
        return n;
    }

    private Member addMember(Group g, String uid, int status, String request) {
        long now = tick();
        Member m = g.members.get(uid);
        if (m == null) {
            m = new Member();
            m.uid = uid;
            m.firstEnter = now;
            g.members.put(uid, m);
        }
        m.status = status;
        m.requestMessage = request == null ? "" : request;
        m.enter = m.refresh = now;
        g.updated = now;
        return m;
    }

    private JsonObject groupBuild(User me, Map<String, String> p) {
        Group g = new Group();
        g.id = newId();
        g.name = empty(p.get("group_name")) ? me.nick + "的空间" : p.get("group_name");
        g.bg = p.getOrDefault("group_background", "");
        g.max = intOf(p.get("max_group_person_num"), 2);
        g.created = tick();
        addMember(g, me.uid, M_OK, null).role = ROLE_ADMIN;
        if (!empty(p.get("user_json"))) {
            for (JsonElement e : JsonParser.parseString(p.get("user_json")).getAsJsonArray()) {
                String fid = e.getAsJsonObject().get("friend_uid").getAsString();
                if (users.containsKey(fid) && !fid.equals(me.uid)) addMember(g, fid, M_UNCONFIRMED, p.get("request_message"));
            }
        }
        groups.put(g.id, g);
        return ok(groupJson(g, me));
    }

    private JsonObject groupChange(String name, User me, Map<String, String> p) {
        Group g = groups.get(p.get("group_id"));
        if (g == null || g.status >= 90) return fail(ERR_NO_GROUP, "空间不存在");
        Member m = g.members.get(me.uid);
        if (m == null || m.status >= 90) return fail(ERR_NOT_FOUND, "你不在该空间中");
        long now = tick();
        switch (name) {
            case "GROUP_UPDATE":
                if (m.status != M_OK && m.status != M_HIDE) return fail(ERR_NOT_FOUND, "你不在该空间中");
                if (!empty(p.get("group_name"))) g.name = p.get("group_name");
                if (p.containsKey("group_background")) g.bg = urlToKey(p.get("group_background"));
                m.commentShow = intOf(p.get("comment_show_status"), m.commentShow);
                m.screenLock = intOf(p.get("screen_lock_status"), m.screenLock);
                m.mobileHide = intOf(p.get("mobile_hide"), m.mobileHide);
                m.disturb = intOf(p.get("disturb_status"), m.disturb);
                break;
            case "GROUP_HIDE":
                if (m.status != M_OK && m.status != M_HIDE) return fail(ERR_NOT_FOUND, "你不在该空间中");
                m.status = intOf(p.get("hide_status"), 0) == 1 ? M_HIDE : M_OK;
                break;
            case "GROUP_REMOVE":
                m.status = M_EXITED;
                if (visibleMembers(g) == 0) g.status = 99;
                break;
            case "GROUP_REQUEST_CONFIRM":
                if (m.status == M_OK || m.status == M_HIDE) break; // already in (joined by code): nothing left to confirm
                if (m.status != M_UNCONFIRMED) return fail(ERR_NOT_FOUND, "没有待确认的邀请");
                if (visibleMembers(g) >= g.max) return fail(ERR_GROUP_FULL, "空间人数已满", obj("groupId", g.id, "groupName", g.name));
                m.status = M_OK;
                m.enter = m.refresh = now;
                befriendMembers(g, me.uid);
                break;
            case "GROUP_JOIN_REJECT":
                if (m.status != M_UNCONFIRMED) return fail(ERR_NOT_FOUND, "没有待确认的邀请");
                m.status = M_CANCEL;
                break;
        }
        g.updated = now;
        return ok(groupJson(g, me));
    }

    private String urlToKey(String s) { return s != null && s.startsWith(base + "/file/") ? s.substring(base.length() + 6) : s; }

    /** Join by invite code (= space id), or look a space up from an invite link (which leaves an invitation to confirm). */
    private JsonObject groupJoin(User me, String id, boolean join, String inviteCode) {
        Group g = id == null ? null : groups.get(id);
        if (g == null || g.status >= 90) return fail(ERR_NO_GROUP, "空间不存在", obj("groupId", id, "groupName", ""));
        Member m = g.members.get(me.uid);
        boolean member = m != null && (m.status == M_OK || m.status == M_HIDE);
        if (!member && visibleMembers(g) >= g.max) {
            return fail(ERR_GROUP_FULL, "空间人数已满", obj("groupId", g.id, "groupName", g.name));
        }
        if (join && !member) {
            addMember(g, me.uid, M_OK, null);
            befriendMembers(g, me.uid);
        } else if (!member && m == null && g.id.equals(inviteCode)) {
            addMember(g, me.uid, M_UNCONFIRMED, null);
        }
        return ok(groupJson(g, me));
    }

    private void befriendMembers(Group g, String uid) {
        for (Member o : g.members.values()) {
            if (o.uid.equals(uid) || (o.status != M_OK && o.status != M_HIDE)) continue;
            ensureFriend(uid, o.uid);
            ensureFriend(o.uid, uid);
        }
    }

    private Friend friend(String uid, String friendUid) {
        for (Friend f : friends) if (f.uid.equals(uid) && f.friendUid.equals(friendUid)) return f;
        return null;
    }

    private Friend ensureFriend(String uid, String friendUid) {
        Friend f = friend(uid, friendUid);
        if (f == null) {
            f = new Friend();
            f.uid = uid;
            f.friendUid = friendUid;
            f.updated = tick();
            friends.add(f);
        }
        return f;
    }

    private JsonObject friendUpdate(User me, Map<String, String> p) {
        if (!users.containsKey(p.get("friend_uid"))) return fail(ERR_NOT_FOUND, "用户不存在");
        Friend f = ensureFriend(me.uid, p.get("friend_uid"));
        f.remark = p.getOrDefault("friend_remark", "");
        f.updated = tick();
        return ok(null);
    }

    private JsonArray findUsers(String keyword, User me) {
        JsonArray a = new JsonArray();
        if (empty(keyword)) return a;
        for (User u : users.values()) {
            if (keyword.equalsIgnoreCase(u.code) || keyword.equals(u.mobile)) {
                JsonObject o = userInfo(u, false);
                o.addProperty("mobile", u.mobile);
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject mixedSearch(User me, String keyword) {
        JsonArray a = findUsers(keyword, me);
        Group g = keyword == null ? null : groups.get(keyword);
        if (g != null && g.status < 90) a.add(groupJson(g, me));
        return ok(a);
    }

    // ---- nodes, group messages, comments

    private JsonObject nodeJson(Node n) {
        User u = users.get(n.uid);
        return obj("nodeId", n.id, "publisherUid", n.uid, "publisher", obj("uid", u.uid, "nickName", u.nick, "realName", u.realName,
                        "photo", url(u.photo), "mobile", u.mobile), "content", n.content, "latitude", n.lat, "longitude", n.lon,
                "address", n.address, "deviceToken", n.deviceToken, "publishTimestamp", n.publishTs, "updateTimestamp", n.updated,
                "postDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(n.publishTs)),
                "postTime", new SimpleDateFormat("HH:mm:ss").format(new Date(n.publishTs)),
                "status", n.status, "type", n.type, "effectTime", n.effectTime, "fromSource", n.fromSource, "activeNode", n.activeNode);
    }

    private JsonObject photoJson(Photo ph) {
        String addr = url(ph.key);
        return obj("photoId", ph.id, "nodeId", ph.nodeId, "photoQiNiuKey", ph.key, "address", addr, "photoAddr", addr,
                "smallAddress", addr, "smallAddr", addr, "sourceAddress", addr, "sourceAddr", addr,
                "videoAddr", empty(ph.videoKey) ? "" : url(ph.videoKey), "format", ph.format, "position", ph.position,
                "postTimestamp", ph.updated, "updateTimestamp", ph.updated, "cameraTimestamp", 0, "cameraDate", ph.cameraDate,
                "status", ph.status, "type", ph.type, "weight", ph.width, "height", ph.height, "attachSize", ph.size,
                "size", ph.size, "deviceToken", ph.deviceToken);
    }

    private JsonObject msgJson(GroupMsg gm) {
        User u = users.get(gm.uid);
        JsonObject o = obj("groupMsgId", gm.id, "groupId", gm.groupId, "message", gm.message, "status", gm.status, "type", gm.type,
                "effectTime", gm.effectTime, "source", gm.source, "showTimestamp", gm.showTs,
                "local_read_status", 1, // no read state reaches the server; the app keeps its own (GroupMsgManager.saveMsg)
                "sender", obj("uid", u.uid, "nickName", u.nick, "realName", u.realName, "photo", url(u.photo)));
        JsonArray ids = new JsonArray();
        for (String id : gm.nodeIds) ids.add(id);
        o.add("nodeIds", ids);
        if (gm.comment != null) {
            Comment c = gm.comment;
            JsonArray cs = new JsonArray();
            cs.add(obj("commentId", c.id, "content", c.content, "nodeId", c.nodeId, "preCommentId", c.preId, "postDate", c.postDate,
                    "status", c.status));
            o.add("comments", cs);
        }
        return o;
    }

    private Photo photoFrom(JsonObject j, Node n) {
        Photo ph = new Photo();
        ph.id = newId();
        ph.nodeId = n.id;
        ph.key = urlToKey(s(j, "key"));
        ph.videoKey = urlToKey(s(j, "videoKey"));
        ph.format = s(j, "format");
        ph.position = s(j, "position");
        ph.cameraDate = s(j, "cameraDate");
        ph.deviceToken = s(j, "deviceToken");
        ph.type = j.has("type") ? j.get("type").getAsInt() : 1;
        ph.width = j.has("weight") ? j.get("weight").getAsInt() : 0;
        ph.height = j.has("height") ? j.get("height").getAsInt() : 0;
        ph.size = j.has("size") ? j.get("size").getAsInt() : 0;
        ph.updated = tick();
        photos.put(ph.id, ph);
        return ph;
    }

    private static String s(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : ""; }

    private boolean liveMember(String groupId, String uid) {
        Group g = groups.get(groupId);
        Member m = g == null ? null : g.members.get(uid);
        return g != null && g.status < 90 && m != null && (m.status == M_OK || m.status == M_HIDE);
    }

    private GroupMsg postMsg(User me, String groupId, int type, List<String> nodeIds, int effectTime) {
        GroupMsg gm = new GroupMsg();
        gm.id = newId();
        gm.groupId = groupId;
        gm.uid = me.uid;
        gm.type = type;
        gm.effectTime = effectTime;
        gm.nodeIds.addAll(nodeIds);
        gm.showTs = gm.updated = tick();
        groupMsgs.put(gm.id, gm);
        return gm;
    }

    private JsonObject nodeBuild(User me, Map<String, String> p) {
        if (empty(p.get("json"))) return fail(ERR_PARAM, "缺少节点内容");
        JsonObject j = JsonParser.parseString(p.get("json")).getAsJsonObject();
        Node n = new Node();
        n.id = newId();
        n.uid = me.uid;
        n.content = s(j, "content");
        n.lat = s(j, "lat");
        n.lon = s(j, "lon");
        n.address = s(j, "address");
        n.deviceToken = s(j, "deviceToken");
        n.publishTs = j.has("timestamp") && j.get("timestamp").getAsLong() > 0 ? j.get("timestamp").getAsLong() : System.currentTimeMillis();
        n.type = intOf(p.get("build_type"), 1) == 4 ? 1 : 0;
        n.fromSource = intOf(p.get("from_source"), 1);
        n.activeNode = intOf(p.get("activeNode"), 0);
        n.effectTime = intOf(p.get("live_time"), 0);
        n.updated = tick();
        nodes.put(n.id, n);
        JsonArray photoOut = new JsonArray();
        if (j.has("photos")) {
            for (JsonElement e : j.getAsJsonArray("photos")) {
                Photo ph = photoFrom(e.getAsJsonObject(), n);
                n.photoIds.add(ph.id);
                photoOut.add(photoJson(ph));
            }
        }
        JsonArray msgs = new JsonArray();
        for (String gid : splitIds(p.get("group_list"))) {
            if (liveMember(gid, me.uid)) msgs.add(msgJson(postMsg(me, gid, 1, List.of(n.id), n.effectTime)));
        }
        JsonObject node = nodeJson(n);
        node.add("photos", photoOut);
        JsonArray ns = new JsonArray();
        ns.add(node);
        return ok(obj("nodes", ns, "groupMsgs", msgs));
    }

    private static List<String> splitIds(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String id : s.split("[;,]")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    private JsonObject nodeEdit(User me, Map<String, String> p) {
        if (empty(p.get("json"))) return fail(ERR_PARAM, "缺少节点内容");
        JsonObject j = JsonParser.parseString(p.get("json")).getAsJsonObject();
        Node n = nodes.get(s(j, "nodeId"));
        if (n == null || n.status == 99) return fail(ERR_NOT_FOUND, "节点不存在");
        if (!n.uid.equals(me.uid)) return fail(ERR_AUTH, "只能编辑自己的节点");
        if (j.has("content")) n.content = s(j, "content");
        if (j.has("photos")) {
            for (String id : n.photoIds) { Photo old = photos.get(id); old.status = 99; old.updated = tick(); }
            n.photoIds.clear();
            for (JsonElement e : j.getAsJsonArray("photos")) n.photoIds.add(photoFrom(e.getAsJsonObject(), n).id);
        }
        n.updated = tick();
        JsonArray ps = new JsonArray();
        for (String id : n.photoIds) ps.add(photoJson(photos.get(id)));
        JsonArray out = new JsonArray();
        out.add(obj("uid", n.uid, "nodeId", n.id, "content", n.content, "deviceToken", n.deviceToken, "nodeLon", n.lon, "nodeLat", n.lat,
                "nodeAddr", n.address, "lastModified", n.updated, "timestamp", n.publishTs, "status", n.status, "source", n.fromSource,
                "photos", ps));
        return ok(out);
    }

    private List<String> sharedNodeIds(User me, String nodeJson) {
        List<String> ids = new ArrayList<>();
        if (empty(nodeJson)) return ids;
        for (JsonElement e : JsonParser.parseString(nodeJson).getAsJsonArray()) {
            String id = s(e.getAsJsonObject(), "nodeId");
            Node n = nodes.get(id);
            if (n != null && n.status != 99 && canSee(me, n)) ids.add(id);
        }
        return ids;
    }

    private boolean canSee(User me, Node n) {
        if (n.uid.equals(me.uid)) return true;
        for (GroupMsg gm : groupMsgs.values()) if (gm.nodeIds.contains(n.id) && liveMember(gm.groupId, me.uid)) return true;
        return false;
    }

    private JsonObject nodeShare(User me, Map<String, String> p) {
        List<String> ids = sharedNodeIds(me, p.get("node_json"));
        if (ids.isEmpty()) return fail(ERR_NOT_FOUND, "节点不存在");
        List<String> targets = splitIds(p.get("group_list"));
        if (!empty(p.get("house_id"))) targets.add(p.get("house_id"));
        if (!empty(p.get("user_json"))) {      // a user target goes to the space the two share
            for (JsonElement e : JsonParser.parseString(p.get("user_json")).getAsJsonArray()) {
                String other = s(e.getAsJsonObject(), "share_uid");
                for (Group g : groups.values()) {
                    if (liveMember(g.id, me.uid) && liveMember(g.id, other) && !targets.contains(g.id)) { targets.add(g.id); break; }
                }
            }
        }
        JsonArray msgs = new JsonArray();
        for (String gid : targets) {
            if (liveMember(gid, me.uid)) msgs.add(msgJson(postMsg(me, gid, 1, ids, intOf(p.get("live_time"), 0))));
        }
        return ok(obj("groupMsgs", msgs));
    }

    private JsonObject thirdShare(User me, Map<String, String> p) {
        List<String> ids = sharedNodeIds(me, p.get("node_json"));
        if (ids.isEmpty()) return fail(ERR_NOT_FOUND, "节点不存在");
        String id = newId();
        shares.put(id, String.join(",", ids));
        return ok(base + "/share/" + id);
    }

    private String sharePage(String id) {
        String ids = shares.get(id);
        if (ids == null) return null;
        StringBuilder sb = new StringBuilder("<html><body>");
        for (String nid : ids.split(",")) {
            Node n = nodes.get(nid);
            if (n == null || n.status == 99) continue;
            sb.append("<p>").append(esc(n.content)).append("</p>");
            for (String pid : n.photoIds) if (photos.get(pid).type == 1) sb.append("<img src=\"").append(url(photos.get(pid).key)).append("\"/>");
        }
        return sb.append("</body></html>").toString();
    }

    /** The web pages the app links to (ApiConfig): invite links open the app's scheme, the QR page names its user. */
    private String webPage(String path, Map<String, String> q) {
        String body;
        if (path.startsWith("/invite/")) {
            Group g = groups.get(q.get("group_id"));
            User from = users.get(q.get("uid"));
            body = g == null ? "<p>空间不存在</p>" : "<p>" + (from == null ? "" : esc(from.nick)) + " 邀请你加入「" + esc(g.name) + "」</p>"
                    + "<a href=\"haoyunicm://wakeupApp?invite_code=" + g.id + "&group_id=" + g.id + "\">打开App加入</a>";
        } else if (path.equals("/qrcode")) {
            User u = null;
            for (User x : users.values()) if (x.code.equalsIgnoreCase(String.valueOf(q.get("uniqueCode")))) u = x;
            body = u == null ? "<p>用户不存在</p>" : "<p>" + esc(u.nick) + "（ME号 " + esc(u.code) + "）</p>";
        } else {
            body = "<p>" + (path.endsWith("contact") ? "联系我们：在设置-意见反馈中留言" : "帮助中心：空间、节点、聊天的使用说明") + "</p>";
        }
        return "<html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;"); }

    private JsonObject groupMsgRemove(User me, Map<String, String> p) {
        GroupMsg gm = groupMsgs.get(p.get("group_msg_id"));
        if (gm == null || !gm.groupId.equals(p.get("group_id"))) return fail(ERR_NOT_FOUND, "动态不存在");
        if (!gm.uid.equals(me.uid)) return fail(ERR_AUTH, "只能删除自己的动态");
        gm.status = 99;
        gm.updated = tick();
        return ok(null);
    }

    private JsonObject commentInsert(User me, Map<String, String> p) {
        String content = p.get("comment_content");
        if (empty(content) || content.length() > 100) return fail(ERR_PARAM, "评论内容为空或过长");
        String gid = p.get("group_id");
        if (!liveMember(gid, me.uid)) return fail(ERR_NO_GROUP, "空间不存在");
        Node n = nodes.get(p.get("node_id"));
        if (n == null || n.status == 99) return fail(ERR_NOT_FOUND, "节点不存在");
        Comment c = new Comment();
        c.id = newId();
        c.nodeId = n.id;
        c.groupId = gid;
        c.uid = me.uid;
        c.recvUid = p.get("recv_uid");
        c.content = content;
        c.preId = empty(p.get("pre_comment_id")) ? "-1" : p.get("pre_comment_id");
        c.postDate = System.currentTimeMillis();
        GroupMsg gm = postMsg(me, gid, 2, List.of(n.id), 0);
        gm.comment = c;
        JsonArray msgs = new JsonArray();
        msgs.add(msgJson(gm));
        return ok(obj("commentId", c.id, "preCommentId", c.preId, "groupMsgs", msgs));
    }

    private JsonObject commentDel(User me, Map<String, String> p) {
        for (GroupMsg gm : groupMsgs.values()) {
            Comment c = gm.comment;
            if (c != null && c.id.equals(p.get("comment_id"))) {
                if (!c.uid.equals(me.uid)) return fail(ERR_AUTH, "只能删除自己的评论");
                c.status = 99;
                gm.status = 99;
                gm.updated = tick();
                return ok(null);
            }
        }
        return fail(ERR_NOT_FOUND, "评论不存在");
    }

    // ---- incremental sync

    /** The time (ms) a sync date stands for: the end of its second, or 0 for none. */
    private static long parseDate(String s) {
        if (empty(s)) return 0;
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime() + 999; } catch (Exception e) { return 0; }
    }

    /** Everything the user may see that changed after the given time (ms), keyed by section. */
    private Map<String, List<Object>> changes(User me, long since) {
        Map<String, List<Object>> out = new LinkedHashMap<>();
        for (String k : new String[]{"groups", "groupMsgs", "node", "photos", "friends"}) out.put(k, new ArrayList<>());
        List<String> myGroups = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.members.containsKey(me.uid)) continue;
            myGroups.add(g.id);
            if (g.updated > since) out.get("groups").add(g);
        }
        List<String> seenNodes = new ArrayList<>();
        for (GroupMsg gm : groupMsgs.values()) {
            if (!liveMember(gm.groupId, me.uid) && !(myGroups.contains(gm.groupId) && gm.updated > since)) continue;
            if (gm.updated > since) out.get("groupMsgs").add(gm);
            seenNodes.addAll(gm.nodeIds);
        }
        for (Node n : nodes.values()) {
            if (!n.uid.equals(me.uid) && !seenNodes.contains(n.id)) continue;
            if (n.updated > since) out.get("node").add(n);
            for (Photo ph : photos.values()) if (ph.nodeId.equals(n.id) && ph.updated > since) out.get("photos").add(ph);
        }
        for (Friend f : friends) {
            if (f.uid.equals(me.uid) && (f.updated > since || users.get(f.friendUid).updated > since)) out.get("friends").add(f);
        }
        return out;
    }

    private int changeCount(User me) {
        int n = 0;
        for (List<Object> section : changes(me, parseDate(me.lastSync)).values()) n += section.size();
        return n;
    }

    private JsonObject increment(User me, String lastDate) {
        long since = parseDate(lastDate);
        Map<String, List<Object>> ch = changes(me, since);
        long max = since;
        JsonObject data = new JsonObject();
        for (Map.Entry<String, List<Object>> e : ch.entrySet()) {
            JsonArray a = new JsonArray();
            for (Object o : e.getValue()) {
                if (o instanceof Group) { a.add(groupJson((Group) o, me)); max = Math.max(max, ((Group) o).updated); }
                else if (o instanceof GroupMsg) { a.add(msgJson((GroupMsg) o)); max = Math.max(max, ((GroupMsg) o).updated); }
                else if (o instanceof Node) { a.add(nodeJson((Node) o)); max = Math.max(max, ((Node) o).updated); }
                else if (o instanceof Photo) { a.add(photoJson((Photo) o)); max = Math.max(max, ((Photo) o).updated); }
                else if (o instanceof Friend) {
                    Friend f = (Friend) o;
                    User u = users.get(f.friendUid);
                    a.add(obj("uid", f.uid, "friendUid", u.uid, "mobile", u.mobile, "birthday", u.birthday, "realName", u.realName,
                            "nickName", u.nick, "idCode", u.code, "photo", url(u.photo), "remark", f.remark, "friendType", 1,
                            "installStatus", devices.containsKey(u.uid) ? 1 : 0, "role", 1, "sex", u.sex, "status", f.status));
                    max = Math.max(max, Math.max(f.updated, u.updated));
                }
            }
            data.add(e.getKey(), a);
        }
        if (max == 0) max = System.currentTimeMillis();
        syncedSecond = Math.max(syncedSecond, max / 1000);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(max));
        me.lastSync = date;
        data.addProperty("lastDate", date);
        return ok(data);
    }

    // ---- WeChat OAuth and the URL shortener (raw replies, no envelope, like the real services)

    private JsonObject wxToken(Map<String, String> p) {
        String code = p.get("code");
        // Any non-empty code is exchanged, and the secret and grant_type parameters are not read.
        // The openid comes from appid plus code, so repeating a code yields the same openid again.
        // WeChat lets a code be exchanged only once and requires the secret that matches the
        // appid.
        if (empty(code) || empty(p.get("appid"))) return obj("errcode", 40029, "errmsg", "invalid code");
        String token = "wx" + Long.toHexString(random.nextLong());
        wxTokens.put(token, "o" + md5Hex((p.get("appid") + code).getBytes()).substring(0, 16));
        // The reply says the token expires in 7200 seconds, but it stays in wxTokens for the
        // server's lifetime, unlike WeChat's access tokens, which do expire. No call here accepts
        // the refresh_token.
        return obj("access_token", token, "expires_in", 7200, "refresh_token", "r" + token, "openid", wxTokens.get(token),
                "scope", "snsapi_userinfo");
    }

    private JsonObject wxUserInfo(Map<String, String> p) {
        String openId = wxTokens.get(p.get("access_token"));
        // Only the pairing of access_token and openid is checked. The profile is made up from the
        // openid, with sex 1 and the first cover template as avatar for everyone, where WeChat
        // returns the account's own profile.
        if (openId == null || !openId.equals(p.get("openid"))) return obj("errcode", 40003, "errmsg", "invalid openid");
        return obj("openid", openId, "unionid", "u" + openId, "nickname", "wx" + openId.substring(1, 7), "sex", 1,
                "headimgurl", base + "/file/template_1.png");
    }

    private JsonArray shorten(Map<String, String> p) {
        JsonArray a = new JsonArray();
        String longUrl = p.get("url_long");
        if (empty(longUrl)) return a;
        String code = Long.toString(++ids, 36);
        shortUrls.put(code, longUrl);
        a.add(obj("url_short", base + "/s/" + code, "url_long", longUrl, "type", 0));
        return a;
    }

    // ---- catalogues (flags, covers, sticker packs: images drawn here, kept in the file store)

    private static final String CATALOGUE_FILE = "@base@/file/";

    private JsonElement withBase(JsonArray catalogue) {
        return JsonParser.parseString(catalogue.toString().replace("@base@", base));
    }

    private void seedCatalogues() throws IOException {
        String[][] nat = {{"中国", "86"}, {"香港", "852"}, {"澳门", "853"}, {"台湾", "886"}, {"美国", "1"}, {"日本", "81"},
                {"韩国", "82"}, {"英国", "44"}, {"加拿大", "1"}, {"澳大利亚", "61"}, {"新加坡", "65"}, {"德国", "49"}};
        for (int i = 0; i < nat.length; i++) {
            files.put("flag_" + nat[i][1] + "_" + i + ".png", png(new Color(40 + i * 17, 90, 200 - i * 11)));
            nations.add(obj("nationalName", nat[i][0], "code", nat[i][1], "nationalFlag", CATALOGUE_FILE + ("flag_" + nat[i][1] + "_" + i + ".png")));
        }
        String[] covers = {"海边", "星空", "森林", "城市", "草原", "雪山"};
        for (int i = 0; i < covers.length; i++) {
            String key = "template_" + (i + 1) + ".png";
            files.put(key, png(new Color(255 - i * 30, 120 + i * 20, 90 + i * 25)));
            templates.add(obj("houseTemplateId", String.valueOf(i + 1), "houseTemplateName", covers[i],
                    "houseTemplatePhoto", key, "houseTemplatePhotoAddr", CATALOGUE_FILE + key));
        }
        String[] packs = {"开心", "爱心"};
        for (int i = 0; i < packs.length; i++) {
            String id = String.valueOf(i + 1);
            JsonArray entries = new JsonArray(), previews = new JsonArray();
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                for (int k = 0; k < 4; k++) {
                    String key = "pack" + id + "_" + k;
                    byte[] img = png(new Color(230 - k * 40, 80 + i * 90, 120 + k * 30));
                    files.put(key + ".png", img);
                    previews.add(CATALOGUE_FILE + key + ".png");
                    z.putNextEntry(new ZipEntry(key + ".png"));
                    z.write(img);
                    entries.add(obj("expression", "[" + packs[i] + k + "]", "key", key, "name", key + ".png", "type", 1));
                }
                z.putNextEntry(new ZipEntry("data.json"));
                z.write(obj("emotion_type", id, "name", packs[i], "data", entries).toString().getBytes(StandardCharsets.UTF_8));
            }
            files.put("pack_" + id + ".zip", zip.toByteArray());
            expressions.add(obj("expressionId", id, "expressionName", packs[i], "expressionDownload", CATALOGUE_FILE + "pack_" + id + ".zip",
                    "expressionPreviews", previews, "expressionView", previews.get(0).getAsString(),
                    "expressionIntroduction", packs[i] + "表情，共4个"));
        }
    }

    private static byte[] png(Color c) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
