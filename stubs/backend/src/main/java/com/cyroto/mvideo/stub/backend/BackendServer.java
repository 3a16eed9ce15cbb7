/*
 * Stands for the app's REST backend (BuildConfig.BASE_URL): the endpoints of
 * src/main/java/com/cyroto/mvideo/mode/network/ApiService.kt, served by the JDK's HTTP server on 127.0.0.1
 * from an in-memory store seeded by backend-seed.json (a resource beside this class); what the app writes
 * stays while the server runs. Answers carry the app's mode/ field names and the envelope {code, message}
 * that the app's result transformer reads: code 200 = done, 400 = refused (the message says why; sent with
 * HTTP status 400), 601 = no session (HTTP status 601). The session is the cookie SESSION; activation and
 * verification codes are written to System.out, where a tester reads them.
 * Port: first argument, else -Dbackend.port, else 8080; 0 = any free port. Tests: BackendServer.start(0).
 */
package com.cyroto.mvideo.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String SESSION = "SESSION";

    static final class User {
        long id, createDate;
        int gender;
        String email, password, nickname, avatar, description = "", provinceCode, longToken, thirdKey;
        boolean activated;
        Set<String> pushIds = new LinkedHashSet<>();
    }

    static final class Video {
        long id, classId, userId, createDate;
        String title, description, cover, uri;
        int duration, likeCount, playCount;
        List<Long> tags = new ArrayList<>();
        List<JsonObject> guides = new ArrayList<>();
    }

    static final class Comment {
        long id, videoId, userId, parentId, replyUserId, createDate;
        String content;
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Video> videos = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, String> tags = new LinkedHashMap<>();
    private final Map<String, JsonObject> platforms = new HashMap<>();
    private final List<JsonObject> classes = new ArrayList<>();
    private final Map<String, List<Long>> pages = new HashMap<>();
    private final Map<String, Integer> hotWords = new LinkedHashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<Long, Map<Long, Long>> favorites = new HashMap<>(), history = new HashMap<>(), follows = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private JsonObject appVersion;
    private long nextId = 10000;

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed();
        http.createContext("/", this::handle);
        // a thread per exchange: a client that opens a connection and sends nothing must not stall the others
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        System.out.println("[backend] listening on " + base);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's BASE_URL setting takes, with its trailing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080")));
    }

    // ---- seed ----

    private void seed() throws IOException {
        JsonObject s;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        s = JsonParser.parseString(s.toString().replace("{base}", base)).getAsJsonObject();
        for (User u : GSON.fromJson(s.get("users"), User[].class)) users.put(u.id, u);
        for (JsonElement e : s.getAsJsonArray("classes")) classes.add(e.getAsJsonObject());
        s.getAsJsonObject("tags").entrySet().forEach(e -> tags.put(Long.parseLong(e.getKey()), e.getValue().getAsString()));
        s.getAsJsonObject("platforms").entrySet().forEach(e -> platforms.put(e.getKey(), e.getValue().getAsJsonObject()));
        for (Video v : GSON.fromJson(s.get("videos"), Video[].class)) {
            if (v.cover == null) v.cover = base + "media/cover/" + v.id + ".jpg";
            if (v.uri == null) v.uri = base + "media/video/" + v.id + ".mp4";
            videos.put(v.id, v);
        }
        for (Comment c : GSON.fromJson(s.get("comments"), Comment[].class)) comments.put(c.id, c);
        s.getAsJsonObject("pages").entrySet().forEach(e -> pages.put(e.getKey(),
                GSON.fromJson(e.getValue(), new com.google.gson.reflect.TypeToken<List<Long>>() {}.getType())));
        s.getAsJsonObject("hotWords").entrySet().forEach(e -> hotWords.put(e.getKey(), e.getValue().getAsInt()));
        for (JsonElement e : s.getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            table(follows, f.get("userId").getAsLong()).put(f.get("followUserId").getAsLong(), f.get("createDate").getAsLong());
        }
        appVersion = s.getAsJsonObject("appVersion");
    }

    // ---- HTTP ----

    private final class Call {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        final byte[] raw;
        List<String> args = new ArrayList<>();
        String setCookie;
        JsonObject json;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            raw = ex.getRequestBody().readAllBytes();
        }

        boolean is(String m, String pattern) {
            if (!m.equals(method)) return false;
            String[] p = pattern.split("/"), s = path.split("/");
            if (p.length != s.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) a.add(s[i]);
                else if (!p[i].equals(s[i])) return false;
            }
            args = a;
            return true;
        }

        long arg(int i) {
            return num(args.get(i), "参数错误");
        }

        String q(String name, String def) {
            return query.getOrDefault(name, def);
        }

        int qi(String name, int def) {
            return (int) num(q(name, String.valueOf(def)), "参数错误: " + name);
        }

        long ql(String name) {
            return num(q(name, null), "参数错误: " + name);
        }

        JsonObject body() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求格式错误");
                }
            }
            return json;
        }

        String str(String name) {
            JsonElement e = body().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long bl(String name) {
            return num(str(name), "参数错误: " + name);
        }

        User user() {
            String c = ex.getRequestHeaders().getFirst("Cookie");
            if (c != null) for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION) && sessions.containsKey(kv[1])) return users.get(sessions.get(kv[1]));
            }
            return null;
        }

        User me() {
            User u = user();
            if (u == null) throw new ApiError(601, "601");
            return u;
        }

        void signIn(User u) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, u.id);
            setCookie = SESSION + "=" + token + "; Path=/; Max-Age=2592000; HttpOnly";
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        Call c = null;
        synchronized (this) {
            try {
                c = new Call(ex);
                out = route(c);
            } catch (ApiError e) {
                status = e.code;
                out = map("code", e.code, "message", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = map("code", 500, "message", String.valueOf(e));
            }
        }
        byte[] b;
        String type = "application/json;charset=UTF-8";
        if (out instanceof String) {
            b = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=UTF-8";
        } else b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (c != null && c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", c.setCookie);
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Object route(Call c) {
        // accounts
        if (c.is("POST", "v1/session")) return login(c);
        if (c.is("POST", "v1/session/third")) return loginThird(c);
        if (c.is("GET", "v1/userToken/*")) return byLongToken(c);
        if (c.is("GET", "v1/user/self")) return token(c.me());
        if (c.is("GET", "v1/user/send/*/activationCode")) return sendCode(c.args.get(0), "activation");
        if (c.is("GET", "v1/user/send/*/verifyCode")) return sendCode(c.args.get(0), "verify");
        if (c.is("PUT", "v1/user/activate")) return checkCode(c, "activation");
        if (c.is("PUT", "v1/user/verify")) return checkCode(c, "verify");
        if (c.is("PUT", "v1/user/init")) return userInit(c);
        if (c.is("PUT", "v1/user/password/reset")) {
            c.me().password = password(c.str("password"));
            return ok();
        }
        if (c.is("PUT", "v1/user")) return profile(c);
        if (c.is("POST", "v1/user/push_bindings") || c.is("DELETE", "v1/user/push_bindings")) {
            String id = c.str("clientId");
            if (id == null || id.isEmpty()) throw new ApiError(400, "clientId 为空");
            if (c.method.equals("POST")) c.me().pushIds.add(id);
            else users.values().forEach(u -> u.pushIds.remove(id)); // the app unbinds after logout dropped the session
            return ok();
        }
        if (c.is("GET", "admin/pushBindings/*")) return ok("rows", findUser(c.arg(0)).pushIds);
        if (c.is("GET", "v1/qiniu/upToken/image")) {
            c.me();
            return UUID.randomUUID().toString();
        }
        // follows
        if (c.is("GET", "v1/user/other/*")) return followStatus(c.user(), findUser(c.arg(0)));
        if (c.is("POST", "v1/userFollow")) {
            User me = c.me(), other = findUser(c.bl("userId"));
            if (me == other) throw new ApiError(400, "不能关注自己");
            if (table(follows, me.id).putIfAbsent(other.id, now()) != null) throw new ApiError(400, "已经关注过了");
            return ok();
        }
        if (c.is("DELETE", "v1/userFollow/*")) {
            if (table(follows, c.me().id).remove(c.arg(0)) == null) throw new ApiError(400, "尚未关注");
            return ok();
        }
        if (c.is("GET", "v1/userFollow/*")) {
            long uid = findUser(c.arg(0)).id;
            List<Map<String, Object>> rows = sortedDesc(table(follows, uid)).stream()
                    .filter(e -> users.containsKey(e.getKey()))
                    .map(e -> map("id", e.getKey(), "userId", uid, "followUserId", e.getKey(), "createDate", e.getValue(),
                            "followUser", userInfo(users.get(e.getKey()))))
                    .collect(Collectors.toList());
            return page(c, rows, 10);
        }
        // content
        if (c.is("GET", "v1/videoClass") || c.is("GET", "v1/videoClass/firstClass")) {
            List<JsonObject> rows = new ArrayList<>(classes);
            rows.sort(Comparator.comparingInt(o -> o.get("sort").getAsInt()));
            return page(c, rows, 10);
        }
        if (c.is("GET", "v1/video/list")) {
            User me = c.user();
            String cls = c.q("firstClassId", null), uid = c.q("userId", null);
            return page(c, videoRows(me, v -> (cls == null || String.valueOf(v.classId).equals(cls))
                    && (uid == null || String.valueOf(v.userId).equals(uid))), 10);
        }
        if (c.is("GET", "v1/video/list/tag/*")) {
            long tag = c.arg(0);
            return page(c, videoRows(c.user(), v -> v.tags.contains(tag)), 5);
        }
        if (c.is("GET", "v1/pageFragment/*")) return pageFragment(c, c.args.get(0));
        if (c.is("GET", "v1/search")) return search(c);
        if (c.is("GET", "v1/videoGuide")) {
            List<Map<String, Object>> rows = findVideo(c.ql("videoId")).guides.stream()
                    .map(g -> map("videoId", c.ql("videoId"), "url", g.get("url").getAsString(),
                            "guidePlatform", platforms.get(g.get("platformId").getAsString())))
                    .collect(Collectors.toList());
            return list(rows, rows.size());
        }
        if (c.is("GET", "v1/appVersion")) {
            Map<String, Object> m = ok();
            appVersion.entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
            return m;
        }
        if (c.is("PUT", "admin/appVersion")) {
            appVersion = c.body();
            return ok();
        }
        // actions
        if (c.is("POST", "v1/videoLike")) {
            Video v = findVideo(c.ql("videoId"));
            if (!likes.add(c.me().id + ":" + v.id)) throw new ApiError(400, "已经赞过了");
            v.likeCount++;
            return ok();
        }
        if (c.is("DELETE", "v1/videoLike/*")) {
            Video v = findVideo(c.arg(0));
            if (!likes.remove(c.me().id + ":" + v.id)) throw new ApiError(400, "尚未点赞");
            v.likeCount--;
            return ok();
        }
        if (c.is("POST", "v1/videoFavorite")) {
            Video v = findVideo(c.ql("videoId"));
            if (table(favorites, c.me().id).putIfAbsent(v.id, now()) != null) throw new ApiError(400, "已经收藏过了");
            return ok();
        }
        if (c.is("DELETE", "v1/videoFavorite")) {
            if (table(favorites, c.me().id).remove(c.ql("videoId")) == null) throw new ApiError(400, "尚未收藏");
            return ok();
        }
        if (c.is("GET", "v1/videoFavorite")) return collection(c, favorites);
        if (c.is("GET", "v1/videoHistory")) return collection(c, history);
        if (c.is("GET", "v1/videoPlay/*")) {
            Video v = findVideo(c.arg(0));
            v.playCount++;
            User me = c.user();
            if (me != null) {
                table(history, me.id).remove(v.id);
                table(history, me.id).put(v.id, now());
            }
            return ok();
        }
        if (c.is("GET", "v1/videoComment/list")) {
            long vid = findVideo(c.ql("videoId")).id;
            List<Map<String, Object>> rows = comments.values().stream()
                    .filter(x -> x.videoId == vid && x.parentId == 0)
                    .sorted(Comparator.comparingLong((Comment x) -> x.createDate).reversed())
                    .map(this::comment).collect(Collectors.toList());
            return page(c, rows, 10);
        }
        if (c.is("POST", "v1/videoComment")) return addComment(c);
        if (c.is("DELETE", "v1/videoComment/*")) {
            Comment x = comments.get(c.arg(0));
            if (x == null) throw new ApiError(400, "评论不存在");
            if (x.userId != c.me().id) throw new ApiError(400, "只能删除自己的评论");
            comments.values().removeIf(r -> r == x || r.parentId == x.id);
            return ok();
        }
        if (c.is("POST", "v1/complainInfo")) {
            User me = c.me();
            findVideo(c.bl("videoId"));
            JsonObject r = c.body().deepCopy();
            r.addProperty("id", ++nextId);
            r.addProperty("userId", me.id);
            r.addProperty("createDate", now());
            complaints.add(r);
            System.out.println("[backend] complaint " + r);
            return ok("id", nextId);
        }
        throw new ApiError(404, "没有这个接口: " + c.method + " /" + c.path);
    }

    // ---- accounts ----

    private Object login(Call c) {
        User u = byEmail(c.str("userName"));
        if (u == null) throw new ApiError(400, "账号不存在");
        if (!u.activated) throw new ApiError(400, "账号未激活");
        if (u.password == null || !u.password.equals(password(c.str("password")))) throw new ApiError(400, "账号或密码错误");
        c.signIn(u);
        return token(u);
    }

    private Object loginThird(Call c) {
        String openId = c.str("openId"), type = c.str("accountType");
        if (openId == null || openId.isEmpty()) throw new ApiError(400, "授权失败");
        String key = type + ":" + openId;
        User u = users.values().stream().filter(x -> key.equals(x.thirdKey)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(null);
            u.thirdKey = key;
            u.activated = true;
            u.nickname = "用户" + u.id;
        }
        c.signIn(u);
        return token(u);
    }

    private Object byLongToken(Call c) {
        String t = c.args.get(0);
        User u = users.values().stream().filter(x -> t.equals(x.longToken)).findFirst().orElse(null);
        if (u == null) throw new ApiError(400, "登录已失效,请重新登录");
        c.signIn(u);
        return token(u);
    }

    private Object sendCode(String account, String kind) {
        if (account.isEmpty()) throw new ApiError(400, "账号不能为空");
        User u = byEmail(account);
        if (kind.equals("activation")) {
            if (u != null && u.activated && u.password != null) throw new ApiError(400, "该账号已注册");
            if (u == null) u = newUser(account);
        } else if (u == null || !u.activated) throw new ApiError(400, "账号不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + account, code);
        System.out.println("[backend] " + kind + " code for " + account + ": " + code);
        return ok();
    }

    private Object checkCode(Call c, String kind) {
        String account = c.str("userName");
        User u = byEmail(account);
        if (u == null) throw new ApiError(400, "账号不存在");
        if (c.str("code") == null || !c.str("code").equals(codes.get(kind + ":" + account))) throw new ApiError(400, "验证码错误");
        codes.remove(kind + ":" + account);
        u.activated = true;
        c.signIn(u);
        return token(u);
    }

    private Object userInit(Call c) {
        String name = c.str("userName");
        User me = c.user(), u = name == null || name.isEmpty() ? me : byEmail(name);
        if (u == null || !u.activated) throw new ApiError(400, "账号未激活");
        if (u.password != null && u != me) throw new ApiError(400, "该账号已设置密码");
        u.password = password(c.str("password"));
        if (me == null) c.signIn(u);
        return ok();
    }

    private Object profile(Call c) {
        User me = c.me();
        String id = c.str("id");
        if (id != null && !id.isEmpty() && !id.equals(String.valueOf(me.id))) throw new ApiError(400, "只能修改自己的资料");
        String v;
        if (!(v = nz(c.str("avatar"))).isEmpty()) me.avatar = v;
        if (!(v = nz(c.str("nickname"))).isEmpty()) me.nickname = v;
        if (!(v = nz(c.str("description"))).isEmpty()) me.description = v;
        if (!(v = nz(c.str("provinceCode"))).isEmpty()) me.provinceCode = v;
        if (c.body().has("gender")) me.gender = (int) c.bl("gender");
        return token(me);
    }

    // ---- content ----

    private Object pageFragment(Call c, String key) {
        if (key.equals("search_hot_words")) {
            List<String> rows = hotWords.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .map(Map.Entry::getKey).collect(Collectors.toList());
            return page(c, rows, 5);
        }
        List<Long> ids = pages.get(key);
        if (ids == null) throw new ApiError(400, "页面不存在: " + key);
        if (key.equals("discovery_recommend_user"))
            return page(c, ids.stream().filter(users::containsKey).map(id -> userInfo(users.get(id))).collect(Collectors.toList()), 15);
        User me = c.user();
        return page(c, ids.stream().filter(videos::containsKey).map(id -> videoItem(videos.get(id), me)).collect(Collectors.toList()), 5);
    }

    private Object search(Call c) {
        String k = c.q("keywords", "").trim().toLowerCase();
        if (k.isEmpty()) throw new ApiError(400, "请输入关键词");
        if (c.qi("offset", 0) == 0) hotWords.merge(k, 1, Integer::sum);
        User me = c.user();
        List<Map<String, Object>> us = users.values().stream()
                .filter(u -> u.activated && (has(u.nickname, k) || has(u.description, k)))
                .map(this::userInfo).collect(Collectors.toList());
        List<Map<String, Object>> vs = videoRows(me, v -> has(v.title, k) || has(v.description, k)
                || v.tags.stream().anyMatch(t -> has(tags.get(t), k)));
        String type = c.q("searchType", "0");
        Map<String, Object> m = ok();
        if (!type.equals("1")) m.put("users", page(c, us, 10));
        if (!type.equals("2")) m.put("videos", page(c, vs, 10));
        return m;
    }

    private Object followStatus(User me, User u) {
        Map<String, Object> m = ok();
        m.put("followFlag", me != null && table(follows, me.id).containsKey(u.id) ? 1 : 0);
        m.put("videoCount", videos.values().stream().filter(v -> v.userId == u.id).count());
        m.put("userInfo", userInfo(u));
        return m;
    }

    // ---- actions ----

    private Object addComment(Call c) {
        User me = c.me();
        Video v = findVideo(c.bl("videoId"));
        String text = nz(c.str("content")).trim();
        if (text.isEmpty()) throw new ApiError(400, "评论内容不能为空");
        Comment x = new Comment();
        String to = c.str("replyTo");
        if (to != null && num(to, "参数错误: replyTo") > 0) {
            Comment t = comments.get(num(to, ""));
            if (t == null || t.videoId != v.id) throw new ApiError(400, "评论不存在");
            x.parentId = t.parentId != 0 ? t.parentId : t.id;
            x.replyUserId = t.userId;
        }
        x.id = ++nextId;
        x.videoId = v.id;
        x.userId = me.id;
        x.content = text;
        x.createDate = now();
        comments.put(x.id, x);
        return ok("id", x.id);
    }

    private Object collection(Call c, Map<Long, Map<Long, Long>> t) {
        User me = c.me();
        List<Map<String, Object>> rows = sortedDesc(table(t, me.id)).stream().filter(e -> videos.containsKey(e.getKey()))
                .map(e -> map("id", e.getKey(), "createDate", e.getValue(), "videoInfo", videoItem(videos.get(e.getKey()), me)))
                .collect(Collectors.toList());
        return page(c, rows, 10);
    }

    // ---- rendering (field names = the app's mode/ classes) ----

    private Map<String, Object> token(User u) {
        return ok("id", String.valueOf(u.id), "nickname", u.nickname, "avatar", u.avatar, "description", u.description,
                "provinceCode", u.provinceCode, "gender", u.gender, "longToken", u.longToken);
    }

    private Map<String, Object> userInfo(User u) {
        return map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "description", u.description);
    }

    private Map<String, Object> videoItem(Video v, User me) {
        long comm = comments.values().stream().filter(x -> x.videoId == v.id).count();
        return map("id", v.id, "title", v.title, "description", v.description, "cover", v.cover, "uri", v.uri,
                "duration", v.duration, "createDate", v.createDate, "updateDate", v.createDate, "firstClassId", v.classId,
                "likeFlag", me != null && likes.contains(me.id + ":" + v.id) ? 1 : 0,
                "favoriteFlag", me != null && table(favorites, me.id).containsKey(v.id) ? 1 : 0,
                "guideFlag", v.guides.isEmpty() ? 0 : 1,
                "videoStatistic", map("likeCount", v.likeCount, "commentCount", comm, "playCount", v.playCount),
                "userInfo", users.containsKey(v.userId) ? userInfo(users.get(v.userId)) : null,
                "videoTagList", v.tags.stream().map(t -> map("tagId", t, "tagName", tags.get(t))).collect(Collectors.toList()));
    }

    private Map<String, Object> comment(Comment x) {
        Map<String, Object> m = map("id", x.id, "videoId", x.videoId, "content", x.content, "createDate", x.createDate,
                "updateDate", x.createDate, "userInfo", users.containsKey(x.userId) ? userInfo(users.get(x.userId)) : null);
        if (x.replyUserId != 0 && users.containsKey(x.replyUserId)) m.put("replyUserInfo", userInfo(users.get(x.replyUserId)));
        if (x.parentId == 0) {
            List<Map<String, Object>> r = comments.values().stream().filter(y -> y.parentId == x.id)
                    .sorted(Comparator.comparingLong((Comment y) -> y.createDate).reversed())
                    .map(this::comment).collect(Collectors.toList());
            m.put("replies", list(r, r.size()));
        }
        return m;
    }

    private List<Map<String, Object>> videoRows(User me, java.util.function.Predicate<Video> p) {
        return videos.values().stream().filter(p).sorted(Comparator.comparingLong((Video v) -> v.createDate).reversed())
                .map(v -> videoItem(v, me)).collect(Collectors.toList());
    }

    private Map<String, Object> page(Call c, List<?> all, int defLimit) {
        int off = Math.max(0, c.qi("offset", 0)), lim = Math.max(0, c.qi("limit", defLimit));
        return list(all.subList(Math.min(off, all.size()), Math.min(all.size(), off + lim)), all.size());
    }

    private static Map<String, Object> list(List<?> rows, int total) {
        return ok("total", total, "rows", rows);
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 200, "message", "成功");
        m.putAll(map(kv));
        return m;
    }

    private User newUser(String email) {
        User u = new User();
        u.id = ++nextId;
        u.email = email;
        u.nickname = email == null ? null : email.replaceAll("@.*", "");
        u.longToken = UUID.randomUUID().toString().replace("-", "");
        u.createDate = now();
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        return email == null ? null : users.values().stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private User findUser(long id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(400, "用户不存在");
        return u;
    }

    private Video findVideo(long id) {
        Video v = videos.get(id);
        if (v == null) throw new ApiError(400, "视频不存在");
        return v;
    }

    /** The app sends passwords Base64-encoded. */
    private static String password(String b64) {
        try {
            String p = new String(Base64.getMimeDecoder().decode(nz(b64).trim()), StandardCharsets.UTF_8);
            if (p.isEmpty()) throw new IllegalArgumentException();
            return p;
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "密码格式错误");
        }
    }

    private static <K> Map<Long, Long> table(Map<K, Map<Long, Long>> t, K key) {
        return t.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private static List<Map.Entry<Long, Long>> sortedDesc(Map<Long, Long> m) {
        List<Map.Entry<Long, Long>> l = new ArrayList<>(m.entrySet());
        l.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        return l;
    }

    private static boolean has(String s, String k) {
        return s != null && s.toLowerCase().contains(k);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long num(String s, String err) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, err);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
