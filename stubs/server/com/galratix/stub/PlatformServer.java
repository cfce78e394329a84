package com.galratix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * スタンドイン: プラットフォームのサーバー群 (ゲームポータルの API・サンドボックスのログイン・アプリポータルの
 * バージョン/ストア API・SOCIAL REST API・PV ログ・AIAD トラッカー) の代わりに、この機械の 127.0.0.1:443 (HTTPS) と
 * 127.0.0.1:80 (HTTP) で答えます。ホスト名は stubs/hosts でこの機械へ向き、証明書は stubs/server.p12 です。
 * データはメモリ上に持ち、{@link #reset()} で初期状態に戻ります。受け取った要求はすべて {@link #received()} に残ります。
 */
public final class PlatformServer {

    /** 動いているサーバーを JVM 全体で共有するためのシステムプロパティのキー (別のクラスローダーから起動された分も見える) */
    private static final String RUNNING = PlatformServer.class.getName() + ".running";

    /** 画像の要求に返す 1x1 の PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private static final String PORTAL = "https://www.game-portal.example";
    private static final String SOCIAL_HOST = "osapi.game-portal.example";
    private static final String SOCIAL_ENDPOINT = "/social/rest";
    private static final String STORE_APP_ID = "com.galratix.app.store";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static HttpServer[] servers;

    /** User.St で新しく出した st (ユーザーID → st) */
    private static final Map<String, String> ST = new java.util.concurrent.ConcurrentHashMap<>();

    /** プラットフォームのアカウント (グレード 1: ゲスト、2: 会員)。各IDはユーザーIDから決まります。 */
    public record Account(String loginId, String password, String grade, String userId, String nickname,
            List<String> friends, List<String> ignores) {
        public String uniqueId() {
            return "uniq" + userId;
        }

        public String secureId() {
            return "sec" + userId;
        }

        public String token() {
            return "token" + userId;
        }

        public String tokenSecret() {
            return "secret" + userId;
        }

        public String st() {
            return ST.getOrDefault(userId, "st" + userId);
        }
    }

    /** 受け取った要求 (query と body は受け取ったままの文字列) */
    public record Received(String method, String host, String path, String query, String body) {
        /** クエリ文字列のパラメータ */
        public String param(String name) {
            return form(query).get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** トラッカーへの AIAD の投稿 (type は boot、multi_boot、sign_up、input、charge、spend) */
    public record TrackerPost(String type, String uuid, List<Long> eventIds, String memberId, Double amount) {
    }

    private record Reply(int status, String type, byte[] body) {
    }

    // ---- データ ----
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** コンシューマキー → アプリID (設定 XML から) */
    private static final Map<String, String> CONSUMERS = new LinkedHashMap<>();
    /** コンシューマキー → コンシューマシークレット (設定 XML から) */
    private static final Map<String, String> SECRETS = new LinkedHashMap<>();
    /** アプリポータル API のアプリID → ハッシュキー */
    private static final Map<String, String> APP_KEYS = new LinkedHashMap<>();
    /** ホーム情報のおすすめアプリ */
    private static final List<Map<String, Object>> APPS = new ArrayList<>();
    private static final Map<String, Boolean> ADULT_APPS = new LinkedHashMap<>();
    private static final Map<String, Object> STORE_APP = new LinkedHashMap<>();
    private static final Map<String, String> WEBVIEW = new LinkedHashMap<>();
    private static final Map<String, String> TITLES = new LinkedHashMap<>();
    private static final Map<String, String> PORTAL_APP = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> USER_TEXTS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> PAYMENTS = new LinkedHashMap<>();
    private static final Map<String, String> PAYMENT_OWNERS = new LinkedHashMap<>();
    private static final Map<String, Object[]> FAIL_NEXT = new LinkedHashMap<>();
    private static final List<String> TRACKER_SYNCED = new ArrayList<>();
    private static final List<TrackerPost> TRACKER_POSTS = new ArrayList<>();
    private static final List<Received> RECEIVED = new ArrayList<>();
    private static boolean maintenance;
    private static String maintenanceMessage;
    private static boolean adult;
    private static int sequence;

    static {
        reset();
    }

    private PlatformServer() {
    }

    /**
     * サーバーを起動します。この JVM で既に動いていれば何もしません
     * (別のクラスローダーのこのクラスが起動したものなら、止めてこちらが引き継ぎます)。
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING);
        if (running != null && running == servers) {
            return;
        }
        if (running instanceof HttpServer[]) {
            for (HttpServer server : (HttpServer[]) running) {
                server.stop(0);
            }
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers = new HttpServer[] {http, https};
            for (HttpServer server : servers) {
                server.createContext("/", PlatformServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "platform-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.getProperties().put(RUNNING, servers);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** データを初期状態に戻し、受け取った要求の記録を消します。 */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        ST.clear();
        account("member@example.com", "member-pass", "2", "1001", "たろう", List.of("1002"), List.of("1003"));
        account("friend@example.com", "friend-pass", "2", "1002", "はなこ", List.of("1001"), List.of());
        account("guest@example.com", "guest-pass", "1", "1003", "ゲスト", List.of(), List.of());

        CONSUMERS.clear();
        SECRETS.clear();
        APP_KEYS.clear();
        APP_KEYS.put("YOUR_APP_ID", "YOUR_AUTH_KEY");
        readSettings();

        APPS.clear();
        ADULT_APPS.clear();
        for (String appId : new LinkedHashSet<>(CONSUMERS.values())) {
            app(appId, "このゲーム", "0", "0", false);
        }
        app("puzzle_quest", "パズルクエスト", "1", "0", false);
        app("card_battle", "カードバトル", "0", "0", false);
        app("browser_rpg", "ブラウザRPG", "1", "1", false);
        app("night_story", "ナイトストーリー", "1", "0", true);

        setStoreAppVersion(1, "ストアアプリの新しいバージョンがあります。", "http://www.appstore-general.example/app/-/appstore/download/");
        WEBVIEW.clear();
        TITLES.clear();
        page("profile", "プロフィール");
        page("setting", "設定");
        page("invite", "友達招待");
        page("inquiry", "お問い合わせ");
        page("support", "サポート");
        page("point", "ポイント購入");
        TITLES.put("rule", "利用規約");
        TITLES.put("mygame", "マイゲーム");
        TITLES.put("notification", "お知らせ");
        TITLES.put("community", "コミュニティ");
        PORTAL_APP.clear();
        PORTAL_APP.put("rule", PORTAL + "/sp/rule/");
        PORTAL_APP.put("community", PORTAL + "/sp/community/");

        USER_TEXTS.clear();
        PAYMENTS.clear();
        PAYMENT_OWNERS.clear();
        FAIL_NEXT.clear();
        TRACKER_SYNCED.clear();
        TRACKER_POSTS.clear();
        RECEIVED.clear();
        maintenance = false;
        maintenanceMessage = "";
        adult = false;
        sequence = 0;
    }

    // ---- 試験向けの操作 ----

    /** ログインIDのアカウント (member@example.com、friend@example.com、guest@example.com) */
    public static synchronized Account account(String loginId) {
        return ACCOUNTS.get(loginId);
    }

    /** メンテナンスの入り/切りとそのメッセージ */
    public static synchronized void setMaintenance(boolean on, String message) {
        maintenance = on;
        maintenanceMessage = message;
    }

    /**
     * 次の一回のコマンド (Config.Get、User.Check、User.St) をエラー番号とメッセージで失敗させます。
     * アプリポータルのメッセージ (Smartphone_Api_AppStore.GetHomeInfo など) ならイベント失敗とそのエラー番号で答えます。
     */
    public static synchronized void failNext(String command, int errorNo, String message) {
        FAIL_NEXT.put(command, new Object[] {errorNo, message});
    }

    /** ストアアプリの最新バージョン (バージョンコード、案内のメッセージ、遷移先URL) */
    public static synchronized void setStoreAppVersion(int version, String message, String redirectUrl) {
        STORE_APP.put("version", version);
        STORE_APP.put("message", message);
        STORE_APP.put("redirect_url", redirectUrl);
        STORE_APP.put("current_version", String.valueOf(version));
    }

    /** Config.Get の portalapp が答えるコミュニティの URL (null なら答えません) */
    public static synchronized void setCommunityUrl(String url) {
        if (url == null) {
            PORTAL_APP.remove("community");
        } else {
            PORTAL_APP.put("community", url);
        }
    }

    /** サイトをアダルトにするか (Config.Get の site) */
    public static synchronized void setSiteAdult(boolean on) {
        adult = on;
    }

    /** 決済を決済済みにします。 */
    public static synchronized void markPaid(String paymentId) {
        PAYMENTS.get(paymentId).put("status", 1);
    }

    /** 決済の状態 (0: 未決済、1: 決済済み、2: キャンセル)、無い決済は null */
    public static synchronized Integer paymentStatus(String paymentId) {
        Map<String, Object> payment = PAYMENTS.get(paymentId);
        return payment == null ? null : (Integer) payment.get("status");
    }

    /** 受け取った要求のすべて */
    public static synchronized List<Received> received() {
        return new ArrayList<>(RECEIVED);
    }

    /** あるホームのあるパスから始まる要求 */
    public static List<Received> received(String host, String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received()) {
            if (r.host.equals(host) && r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    /** トラッカーが受け取った AIAD の投稿 */
    public static synchronized List<TrackerPost> trackerPosts() {
        return new ArrayList<>(TRACKER_POSTS);
    }

    // ---- 受け付けと振り分け ----

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            Received r = new Received(exchange.getRequestMethod(), host, exchange.getRequestURI().getRawPath(),
                    query == null ? "" : query, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (PlatformServer.class) {
                RECEIVED.add(r);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (host.equals(SOCIAL_HOST) && !signed(r, auth, exchange instanceof HttpsExchange ? "https" : "http")) {
                reply = json(401, map("error", "invalid oauth_signature"));
            } else if (host.equals(SOCIAL_HOST) && r.path.equals(SOCIAL_ENDPOINT + "/makeRequest")) {
                reply = makeRequest(r, auth);
            } else {
                synchronized (PlatformServer.class) {
                    reply = route(r, auth, type);
                }
            }
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(Received r, String auth, String contentType) {
        boolean post = r.method.equals("POST");
        switch (r.host) {
            case "sandbox-api.game-portal.example":
            case "www.game-portal.example":
                if (post && (r.path.equals("/sp/api/android/") || r.path.startsWith("/service/freegame/-/app/=/env="))) {
                    return command(r.body, auth);
                }
                if (r.path.equals("/stub/echo")) {
                    return new Reply(200, contentType == null ? "text/plain" : contentType,
                            (post ? r.body : r.query).getBytes(StandardCharsets.UTF_8));
                }
                if (r.path.startsWith("/img/")) {
                    return new Reply(200, "image/png", PNG);
                }
                return page("https://" + r.host + r.path);
            case "sandbox-api.example":
                if (post && r.path.equals("/sp/api/android/")) {
                    return login(form(r.body));
                }
                break;
            case "www.app-portal.example":
                if (post && r.path.equals("/service/-/json/=/method=AndroidApp")) {
                    return appPortal(form(r.body));
                }
                break;
            case SOCIAL_HOST:
                if (r.path.startsWith(SOCIAL_ENDPOINT + "/")) {
                    return social(r, auth);
                }
                break;
            case "log.pvlog.example":
                if (r.path.equals("/freegame_app_access.php") && r.param("user_id") != null && r.param("app_id") != null) {
                    return text(200, "OK");
                }
                break;
            case "tracker.example":
                return tracker(r);
            default:
                break;
        }
        return text(404, "not found: " + r);
    }

    // ---- ゲームポータルの JSON コマンド (Config.Get、User.Check、User.St) ----

    @SuppressWarnings("unchecked")
    private static Reply command(String body, String auth) {
        if (!CONSUMERS.containsKey(oauth(auth).get("oauth_consumer_key"))) {
            return json(401, commandError(401, "invalid consumer key"));
        }
        Map<String, Object> request = GSON.fromJson(body, Map.class);
        String command = (String) request.get("command");
        Map<String, Object> params = (Map<String, Object>) request.get("params");
        Object[] failure = FAIL_NEXT.remove(command);
        if (failure != null) {
            return json(200, commandError((Integer) failure[0], (String) failure[1]));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if ("Config.Get".equals(command)) {
            result.put("mente", map("flag", maintenance ? 1 : 0, "message", maintenanceMessage));
            result.put("webview", WEBVIEW);
            result.put("title", TITLES);
            result.put("social_api", map("endpoint", SOCIAL_ENDPOINT, "host", SOCIAL_HOST));
            result.put("portalapp", PORTAL_APP);
            result.put("site", adult ? "adult" : "general");
        } else if ("User.Check".equals(command) || "User.St".equals(command)) {
            Account account = find(Account::uniqueId, (String) params.get("exploit_id"));
            if (account == null) {
                return json(200, commandError(300, "exploit_id is invalid"));
            }
            if (command.equals("User.Check")) {
                result.put("user_id", account.userId);
                result.put("oauth_token", account.token());
                result.put("oauth_token_secret", account.tokenSecret());
            } else {
                ST.put(account.userId, "st" + account.userId + "-" + System.nanoTime());
            }
            result.put("st", account.st());
        } else {
            return json(200, commandError(100, "unknown command: " + command));
        }
        return json(200, map("code", "ok", "result", result));
    }

    private static Map<String, Object> commandError(int errorNo, String message) {
        return map("code", "err", "error_no", errorNo, "error_message", message);
    }

    // ---- サンドボックスのログイン (Auth.LoginSmartPhone) ----

    @SuppressWarnings("unchecked")
    private static Reply login(Map<String, String> form) {
        if (!"Auth.LoginSmartPhone".equals(form.get("message")) || form.get("params") == null) {
            return apiError(101);
        }
        Map<String, String> params = GSON.fromJson(form.get("params"), Map.class);
        String loginId = params.get("loginId");
        String password = params.get("password");
        if (loginId == null || loginId.isEmpty() || password == null || password.isEmpty()) {
            return apiError(101);
        }
        Account account = ACCOUNTS.get(loginId);
        if (account == null || !account.password.equals(password)) {
            return apiError(201);
        }
        return json(200, map("event", true, "data", map("unique_id", account.uniqueId(), "secure_id", account.secureId(),
                "grade", account.grade, "url", "")));
    }

    /** イベント失敗の答え (ログインでは data.url を読むので、空の url を付けます) */
    private static Reply apiError(int error) {
        return json(200, map("event", false, "error", error, "data", map("url", "")));
    }

    // ---- アプリポータル (Smartphone_Api_Version.GetVersion、Smartphone_Api_AppStore.GetHomeInfo) ----

    @SuppressWarnings("unchecked")
    private static Reply appPortal(Map<String, String> form) {
        String key = APP_KEYS.get(form.get("appid"));
        String params = form.get("params");
        if (key == null || params == null || !hmac(params, key).equals(form.get("authkey"))) {
            return apiError(100);
        }
        Map<String, String> p = GSON.fromJson(params, Map.class);
        Object[] failure = FAIL_NEXT.remove(form.get("message"));
        if (failure != null) {
            return apiError((Integer) failure[0]);
        }
        if ("Smartphone_Api_Version.GetVersion".equals(form.get("message"))) {
            if (maintenance) {
                return apiError(210);
            }
            if (!STORE_APP_ID.equals(p.get("app_id"))) {
                return apiError(101);
            }
            return json(200, map("event", true, "data", STORE_APP));
        }
        if ("Smartphone_Api_AppStore.GetHomeInfo".equals(form.get("message"))) {
            String isAdult = p.get("is_adult");
            if (isAdult == null || isAdult.isEmpty()) {
                return apiError(101);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> app : APPS) {
                if (ADULT_APPS.get(app.get("app_id")) == "1".equals(isAdult)) {
                    list.add(app);
                }
            }
            Map<String, Object> free = map("list", list, "key_visual_url", PORTAL + "/img/key_visual.png",
                    "key_app", list.isEmpty() ? null : list.get(0));
            return json(200, map("event", true, "data", map("recommended_free", free)));
        }
        return apiError(101);
    }

    // ---- SOCIAL REST API ----

    @SuppressWarnings("unchecked")
    private static Reply social(Received r, String auth) {
        Map<String, String> oauth = oauth(auth);
        String appId = CONSUMERS.get(oauth.get("oauth_consumer_key"));
        if (appId == null) {
            return json(401, map("error", "invalid consumer key"));
        }
        Account me = null;
        if (oauth.containsKey("oauth_token")) {
            me = find(Account::token, oauth.get("oauth_token"));
            if (me == null) {
                return json(401, map("error", "invalid oauth_token"));
            }
        } else if (oauth.containsKey("xoauth_requestor_id")) {
            me = find(Account::userId, oauth.get("xoauth_requestor_id"));
        }
        String[] seg = r.path.substring(SOCIAL_ENDPOINT.length() + 1).split("/");
        for (int i = 0; i < seg.length; i++) {
            seg[i] = decode(seg[i]);
        }
        String api = seg[0];
        if (me != null && "1".equals(me.grade) && r.method.equals("POST") && (api.equals("payment") || api.equals("messages"))) {
            return json(405, map("error", "guest users have to upgrade before using this API"));
        }
        Map<String, Object> body = r.body.isEmpty() ? new LinkedHashMap<>() : GSON.fromJson(r.body, Map.class);
        Account who = null;
        if (seg.length > 1 && (api.equals("people") || api.equals("ignorelist") || api.equals("payment")
                || api.equals("activities"))) {
            who = seg[1].equals("@me") ? me : find(Account::userId, seg[1]);
            if (who == null) {
                return json(seg[1].equals("@me") ? 401 : 404, map("error", "unknown user: " + seg[1]));
            }
        }
        switch (api + " " + r.method) {
            case "people GET": {
                if (seg[2].equals("@self")) {
                    return json(200, collection(person(who), 1));
                }
                List<Object> friends = new ArrayList<>();
                for (String id : who.friends) {
                    if (seg.length < 4 || seg[3].equals(id)) {
                        friends.add(person(find(Account::userId, id)));
                    }
                }
                if (seg.length > 3) {
                    return friends.isEmpty() ? json(404, map("error", "not a friend: " + seg[3])) : json(200, collection(friends.get(0), 1));
                }
                return json(200, collection(friends, friends.size()));
            }
            case "activities POST": {
                Map<String, Object> activity = new LinkedHashMap<>(body);
                activity.put("userId", who.userId);
                activity.put("appId", appId);
                return json(200, map("entry", activity));
            }
            case "messages POST": {
                Map<String, Object> message = new LinkedHashMap<>(body);
                message.put("id", "msg" + (++sequence));
                message.put("senderId", me == null ? null : me.userId);
                return json(201, map("entry", message));
            }
            case "payment POST": {
                Map<String, Object> payment = new LinkedHashMap<>(body);
                payment.put("id", "pay" + (++sequence));
                payment.put("status", 0);
                PAYMENTS.put((String) payment.get("id"), payment);
                PAYMENT_OWNERS.put((String) payment.get("id"), who.userId);
                return json(201, map("entry", payment));
            }
            case "payment GET": {
                Map<String, Object> payment = seg.length > 4 ? PAYMENTS.get(seg[4]) : null;
                if (payment == null || !who.userId.equals(PAYMENT_OWNERS.get(seg[4]))) {
                    return json(404, map("error", "no payment"));
                }
                return json(200, collection(payment, 1));
            }
            case "ignorelist GET": {
                List<Object> entries = new ArrayList<>();
                for (String id : who.ignores) {
                    if (seg.length < 4 || seg[3].equals(id)) {
                        entries.add(map("id", who.userId, "ignorelistId", id));
                    }
                }
                int total = entries.size();
                int start = Math.min(parseInt(r.param("startIndex"), 0), total);
                int count = parseInt(r.param("count"), 0);
                List<Object> page = entries.subList(start, count > 0 ? Math.min(start + count, total) : total);
                // 相手 1 人を確かめて無視していれば entry はオブジェクト 1 つ
                return json(200, map("startIndex", start, "itemsPerPage", page.size(), "totalResults", total,
                        "entry", seg.length > 3 && page.size() == 1 ? page.get(0) : page));
            }
            case "inspection GET":
            case "inspection POST":
            case "inspection PUT":
            case "inspection DELETE":
                return inspection(r.method, seg, body, me, appId);
            case "thumbnail GET": {
                String size = r.param("size") == null ? "normal" : r.param("size");
                String vga = "on".equals(r.param("adjustVga")) ? "_vga" : "";
                List<Object> entries = new ArrayList<>();
                for (String id : seg.length > 2 ? seg[2].split(",") : new String[0]) {
                    if (find(Account::userId, id) != null) {
                        entries.add(map("id", id, "url", thumbnail(id, size, vga)));
                    }
                }
                return json(200, map("entry", entries));
            }
            default:
                return json(404, map("error", "unknown api: " + r.method + " " + r.path));
        }
    }

    /** 投稿文章 (inspection): GET は読み出し、POST は登録、PUT は更新、DELETE は削除 */
    private static Reply inspection(String method, String[] seg, Map<String, Object> body, Account me, String appId) {
        List<Object> entries = new ArrayList<>();
        if (method.equals("POST")) {
            if (me == null) {
                return json(401, map("error", "no user"));
            }
            String now = now();
            Map<String, Object> text = map("textId", "text" + (++sequence), "appId", appId, "authorId", me.userId,
                    "ownerId", me.userId, "data", body.get("data"), "status", 0, "ctime", now, "mtime", now);
            USER_TEXTS.put((String) text.get("textId"), text);
            entries.add(text);
            return json(201, map("entry", entries));
        }
        for (String id : seg.length > 2 ? seg[2].split(",") : new String[0]) {
            Map<String, Object> text = USER_TEXTS.get(id);
            if (text == null) {
                return json(404, map("error", "no text: " + id));
            }
            if (!method.equals("GET") && (me == null || !me.userId.equals(text.get("authorId")))) {
                return json(403, map("error", "not the author: " + id));
            }
            if (method.equals("PUT")) {
                text.put("data", body.get("data"));
                text.put("status", 0);
                text.put("mtime", now());
            } else if (method.equals("DELETE")) {
                USER_TEXTS.remove(id);
                text.put("status", 2);
                text.put("mtime", now());
            }
            entries.add(text);
        }
        // 1 件を id で読むと entry はオブジェクト 1 つ
        return json(200, map("entry", method.equals("GET") && entries.size() == 1 && !seg[2].contains(",") ? entries.get(0) : entries));
    }

    /** makeRequest: post data を callbackUrl へ POST し、その答えをそのまま返します (ロックの外で動きます)。 */
    @SuppressWarnings("unchecked")
    private static Reply makeRequest(Received r, String auth) throws IOException {
        Map<String, Object> body;
        Account me;
        synchronized (PlatformServer.class) {
            Map<String, String> oauth = oauth(auth);
            me = find(Account::token, oauth.get("oauth_token"));
            if (!CONSUMERS.containsKey(oauth.get("oauth_consumer_key")) || me == null) {
                return json(401, map("error", "invalid consumer key or oauth_token"));
            }
            body = GSON.fromJson(r.body, Map.class);
            if (!me.st().equals(body.get("st"))) {
                return json(401, map("error", "invalid st"));
            }
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) body.getOrDefault("postData", Map.of())).entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL((String) body.get("url")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.getOutputStream().write(data.toString().getBytes(StandardCharsets.UTF_8));
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Reply(status, String.valueOf(connection.getContentType()), in == null ? new byte[0] : in.readAllBytes());
        } finally {
            connection.disconnect();
        }
    }

    // ---- AIAD トラッカー ----

    @SuppressWarnings("unchecked")
    private static Reply tracker(Received r) {
        if (r.method.equals("GET") && r.path.equals("/api/app/sync") && r.param("uuid") != null) {
            TRACKER_SYNCED.add(r.param("uuid"));
            return text(200, "synced");
        }
        if (!r.method.equals("POST") || !r.path.startsWith("/api/app/ev/")) {
            return text(404, "not found: " + r);
        }
        Map<String, Object> json = GSON.fromJson(r.body, Map.class);
        List<Long> eventIds = new ArrayList<>();
        Object ids = json.get("eventId");
        for (Object id : ids instanceof List ? (List<?>) ids : List.of(ids)) {
            eventIds.add(((Number) id).longValue());
        }
        Number amount = (Number) json.get("amount");
        TrackerPost post = new TrackerPost(r.path.substring("/api/app/ev/".length()), (String) json.get("uuid"), eventIds,
                (String) json.get("memberId"), amount == null ? null : amount.doubleValue());
        TRACKER_POSTS.add(post);
        boolean doSync = post.type.endsWith("boot") && !TRACKER_SYNCED.contains(post.uuid);
        return json(200, map("id", json.get("id"), "doSync", doSync));
    }

    // ---- 部品 ----

    private static void account(String loginId, String password, String grade, String userId, String nickname,
            List<String> friends, List<String> ignores) {
        ACCOUNTS.put(loginId, new Account(loginId, password, grade, userId, nickname, friends, ignores));
    }

    /** 項目 (ユーザーID、ユニークID、トークン) の値でアカウントを探します。 */
    private static Account find(Function<Account, String> field, String value) {
        for (Account a : ACCOUNTS.values()) {
            if (field.apply(a).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> person(Account a) {
        Map<String, Object> person = map("id", a.userId, "nickname", a.nickname, "displayName", a.nickname,
                "aboutMe", a.nickname + "です。", "gender", "male", "age", "20", "bloodType", "A", "birthday", "2000-04-01",
                "hasApp", true, "userType", "normal", "grade", a.grade, "addresses", List.of(map("formatted", "東京都")));
        for (String size : new String[] {"", "Small", "Large", "Huge"}) {
            person.put("thumbnailUrl" + size, thumbnail(a.userId, size.isEmpty() ? "normal" : size.toLowerCase(), ""));
        }
        return person;
    }

    private static String thumbnail(String userId, String size, String suffix) {
        return PORTAL + "/img/profile/" + userId + "_" + size + suffix + ".png";
    }

    private static Map<String, Object> collection(Object entry, int total) {
        return map("startIndex", 0, "itemsPerPage", total, "totalResults", total, "entry", entry);
    }

    private static void app(String appId, String title, String isNew, String appType, boolean adultApp) {
        APPS.add(map("app_id", appId, "title", title, "image_url", PORTAL + "/img/app/" + appId + ".png",
                "is_new", isNew, "app_type", appType));
        ADULT_APPS.put(appId, adultApp);
    }

    private static void page(String name, String title) {
        WEBVIEW.put(name, PORTAL + "/sp/" + name + "/");
        TITLES.put(name, title);
    }

    /** ウェブビューとポータルのページ: データにある URL なら、その題の小さな HTML */
    private static Reply page(String url) {
        for (Map<String, String> urls : List.of(WEBVIEW, PORTAL_APP)) {
            for (Map.Entry<String, String> e : urls.entrySet()) {
                if (e.getValue().equals(url)) {
                    return new Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + TITLES.get(e.getKey())
                            + "</title></head><body><h1>" + TITLES.get(e.getKey()) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return text(404, "not found: " + url);
    }

    /** 設定 XML (src/main/res/xml、src/test/res/xml) のコンシューマキーとアプリID、raw/application_key のアプリID とハッシュキー */
    @SuppressWarnings("unchecked")
    private static void readSettings() {
        List<File> files = new ArrayList<>();
        for (String dir : new String[] {"src/main/res/xml", "src/test/res/xml"}) {
            File[] list = new File(dir).listFiles((d, name) -> name.endsWith(".xml"));
            if (list != null) {
                Collections.addAll(files, list);
            }
        }
        try {
            for (File file : files) {
                String xml = Files.readString(file.toPath());
                for (String suffix : new String[] {"", "Sandbox"}) {
                    String key = element(xml, "consumerKey" + suffix);
                    if (key != null) {
                        CONSUMERS.put(key, element(xml, "appId" + suffix));
                        SECRETS.put(key, element(xml, "consumerSecret" + suffix));
                    }
                }
            }
            File keyFile = new File("src/main/res/raw/application_key");
            if (keyFile.exists()) {
                Map<String, String> key = GSON.fromJson(Files.readString(keyFile.toPath()), Map.class);
                APP_KEYS.put(key.get("applicationId"), key.get("hashKey"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** Authorization: OAuth ... の各パラメータ */
    private static Map<String, String> oauth(String header) {
        Map<String, String> params = new LinkedHashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("([\\w.-]+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                params.put(decode(m.group(1)), decode(m.group(2)));
            }
        }
        return params;
    }

    /** OAuth 1.0 の HMAC-SHA1 署名 (クエリと oauth_ パラメータ、コンシューマと利用者のシークレット) が合うか。知らないキーは各 API が断ります。 */
    private static synchronized boolean signed(Received r, String auth, String scheme) throws Exception {
        Map<String, String> params = oauth(auth);
        String secret = SECRETS.get(params.get("oauth_consumer_key"));
        if (secret == null) {
            return true;
        }
        Account me = find(Account::token, String.valueOf(params.get("oauth_token")));
        // Apart from the signature itself, nothing here checks oauth_signature_method,
        // oauth_timestamp or oauth_nonce. Every request is verified as HMAC-SHA1, and the same
        // signed request is accepted again, whereas an OAuth 1.0 server checks the method and
        // refuses a nonce and timestamp it has already seen.
        String signature = params.remove("oauth_signature");
        params.remove("realm");
        // Only query parameters join the oauth_ parameters in the base string, and a repeated
        // query name keeps only its last value. OAuth 1.0 signs every occurrence and also signs
        // the parameters of an application/x-www-form-urlencoded body, so such requests match here
        // only when they have no repeats and no body parameters.
        params.putAll(form(r.query));
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(percent(e.getKey()) + "=" + percent(e.getValue()));
        }
        // Sorting whole name=value strings differs from OAuth 1.0's sort by name then value when
        // one name is a prefix of another. Here a1=x sorts before a=y, since '1' comes before '=',
        // while OAuth 1.0 puts a before a1.
        Collections.sort(pairs);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((percent(secret) + "&" + (me == null ? "" : percent(me.tokenSecret())))
                .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String base = r.method + "&" + percent(scheme + "://" + r.host + r.path) + "&" + percent(String.join("&", pairs));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature);
    }

    private static String percent(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int parseInt(String s, int defaultValue) {
        return s == null || s.isEmpty() ? defaultValue : Integer.parseInt(s);
    }

    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return java.time.OffsetDateTime.now().withNano(0).toString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * server.p12 の鍵で既定のプロバイダーの TLS を用意します (Robolectric の中では Conscrypt が先頭に入り、
     * そこでは SunJSSE の TLS が初期化できないため、プロバイダーは名指ししません)。
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
