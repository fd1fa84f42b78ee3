/*
 * Stand-in for the SDK's passport, platform API, statistics, pay-page and crash-report servers,
 * which can't be had here. One small JDK server plays all of them, routed by path: https on 443
 * and http on 80, bound to 127.0.0.1 (the hosts file stubs/hosts points every named host there).
 * It keeps its state in memory, checks what it is sent, and computes every answer from that state
 * and the request.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The SDK servers' stand-in. API for tests:
 * <ul>
 * <li>{@link #start()}: starts both servers once per JVM and returns the one instance.</li>
 * <li>{@link #reset()}: forgets users, tokens, orders and records; every setting back to its default.</li>
 * <li>Settings (public fields): {@code gameId}, {@code gameKey}, {@code pfid} (String);
 * {@code notice} ({@link Notice}, null = none); {@code versionInfo} (Map with keys min_ver, version,
 * title, intro, url; null = none); {@code gameCheckFailures} (int: that many game checks fail with
 * code 500); {@code maintenance} (String msg, null = none); {@code payMethods} (list of maps with
 * method, name, intro); {@code apkPath} (String URL path); {@code apkBytes} (byte[], null = 404).</li>
 * <li>{@link #addUser}, {@link #markPaid}, {@link #lastOrderId()}.</li>
 * <li>{@link #requests(String)}: params of every POST to a path; {@link #events(String)}: params of
 * the accepted {@code /belsano/...} events; {@link #reports(String)}: bodies posted to the crash
 * server's {@code /api/report.ashx} and {@code /api/stepnew.ashx}; {@link #headers(String)}: the headers of every
 * request to a path.</li>
 * </ul>
 * A pay page links to {@code https://sdk.example/pf/result/<sdk_order_id>/belsano_e9jGvY8C_fail}
 * while its order is unpaid and {@code .../belsano_e9jGvY8C_success} once {@link #markPaid} was called.
 */
public final class StandinServer {

    /** The notice that /game/check hands out while the setting {@code notice} holds one. */
    public record Notice(int type, String title, String intro, String url) {
    }

    private static final List<String> API_PATHS =
            List.of("/game/check", "/user/login", "/pay/order", "/pf/weixin/order-info");
    private static final String RESULT_LINK = "https://sdk.example/pf/result/%s/belsano_e9jGvY8C_%s";
    private static StandinServer instance;

    public volatile String gameId;
    public volatile String gameKey;
    public volatile String pfid;
    public volatile Notice notice;
    public volatile Map<String, String> versionInfo;
    public volatile int gameCheckFailures;
    public volatile String maintenance;
    public volatile List<Map<String, String>> payMethods;
    public volatile String apkPath;
    public volatile byte[] apkBytes;

    private record Order(String goodsName, int amount) {
    }

    private record Record(String path, Map<String, String> params, boolean accepted) {
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>(); // username -> password
    private final Map<String, String> uids = new HashMap<>(); // username -> passport uid
    private final Map<String, String> tokens = new HashMap<>(); // passport uid -> token
    private final Set<String> platformUids = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<Record> records = new ArrayList<>();
    private final List<String[]> reportBodies = new ArrayList<>();
    private final List<Object[]> requestHeaders = new ArrayList<>(); // path, Headers
    private long nextUid = 10001;
    private long nextOrder = 1;
    private String lastOrderId;

    private StandinServer() {
        reset();
    }

    public static synchronized StandinServer start() {
        if (instance == null) {
            StandinServer server = new StandinServer();
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                for (HttpServer s : List.of(https, http)) {
                    s.createContext("/", server::handle);
                    s.setExecutor(Executors.newCachedThreadPool());
                    s.start();
                }
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server could not start", e);
            }
            instance = server;
        }
        return instance;
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("standin.keystore");
        String password = System.getProperty("standin.password");
        if (path == null || password == null) {
            throw new IllegalStateException("system properties standin.keystore and standin.password are needed");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("bad keystore " + path, e);
        }
    }

    public synchronized void reset() {
        passwords.clear();
        uids.clear();
        tokens.clear();
        platformUids.clear();
        orders.clear();
        paidOrders.clear();
        records.clear();
        reportBodies.clear();
        requestHeaders.clear();
        lastOrderId = null;
        gameId = "10086";
        gameKey = "b7e3c1d9a2f64e58";
        pfid = "1";
        notice = null;
        versionInfo = null;
        gameCheckFailures = 0;
        maintenance = null;
        payMethods = List.of(
                Map.of("method", "alipay", "name", "支付宝", "intro", "推荐支付宝用户使用"),
                Map.of("method", "weixin", "name", "微信支付", "intro", "推荐微信用户使用"));
        apkPath = "/download/game.apk";
        // The served APK is 300 KiB of a repeating generated byte pattern, not an installable
        // package as a real download would be.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        apkBytes = apk;
    }

    public synchronized List<Map<String, String>> requests(String path) {
        return records.stream().filter(r -> r.path.equals(path))
                .map(r -> (Map<String, String>) new HashMap<>(r.params)).toList();
    }

    public synchronized List<Map<String, String>> events(String path) {
        return records.stream().filter(r -> r.accepted && r.path.equals(path) && path.startsWith("/belsano/"))
                .map(r -> (Map<String, String>) new HashMap<>(r.params)).toList();
    }

    public synchronized List<String> reports(String path) {
        return reportBodies.stream().filter(r -> r[0].equals(path)).map(r -> r[1]).toList();
    }

    public synchronized List<Headers> headers(String path) {
        return requestHeaders.stream().filter(r -> r[0].equals(path)).map(r -> (Headers) r[1]).toList();
    }

    public synchronized void addUser(String username, String password) {
        if (passwords.containsKey(username)) {
            throw new IllegalArgumentException("user exists: " + username);
        }
        passwords.put(username, password);
        uids.put(username, String.valueOf(nextUid++));
    }

    public synchronized void markPaid(String sdkOrderId) {
        if (!orders.containsKey(sdkOrderId)) {
            throw new IllegalArgumentException("no order " + sdkOrderId);
        }
        paidOrders.add(sdkOrderId);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            synchronized (this) {
                requestHeaders.add(new Object[] {path, ex.getRequestHeaders()});
            }
            if (method.equals("POST") && (path.equals("/api/report.ashx") || path.equals("/api/stepnew.ashx"))) {
                String text = new String(body, charsetOf(ex.getRequestHeaders().getFirst("Content-Type")));
                synchronized (this) {
                    reportBodies.add(new String[] {path, text});
                }
                sendJson(ex, 200, 200, "ok");
            } else if (method.equals("POST") && (path.startsWith("/passport/user/") || path.startsWith("/belsano/")
                    || API_PATHS.contains(path))) {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                send(ex, 200, "application/json; charset=utf-8", answer(path, params).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && (path.equals("/pf/alipay-new/") || path.equals("/pf/weixin/page"))) {
                String page = payPage(parseForm(ex.getRequestURI().getRawQuery()).get("sdk_order_id"));
                if (page == null) {
                    sendJson(ex, 404, 404, "订单不存在");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("GET") && path.equals(apkPath) && apkBytes != null) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes);
            } else {
                sendJson(ex, 404, 404, "not found");
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, int code, String msg) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                result(code, msg, new LinkedHashMap<>()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The charset a Content-Type names (a plain string entity is sent as ISO-8859-1), else UTF-8. */
    private static Charset charsetOf(String contentType) {
        Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(contentType == null ? "" : contentType);
        return m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- the signed POST API ----

    private synchronized String answer(String path, Map<String, String> p) {
        String refusal = !gameId.equals(p.get("game_id")) ? "游戏ID错误"
                : !sign(p, gameKey).equals(p.get("sign")) ? "签名错误" : null;
        records.add(new Record(path, new HashMap<>(p), refusal == null));
        if (refusal != null) {
            return result(403, refusal, new LinkedHashMap<>());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "/passport/user/register": {
                String name = p.getOrDefault("username", "");
                String password = p.getOrDefault("password", "");
                String error = name.isEmpty() ? "用户名不能为空" : password.isEmpty() ? "密码不能为空"
                        : !password.equals(p.get("password_repeat")) ? "两次输入的密码不一致"
                        : passwords.containsKey(name) ? "用户名已存在" : null;
                return error != null ? result(400, error, data) : registered(name, password);
            }
            case "/passport/user/register-quick": {
                String name;
                do {
                    name = "u" + (100000 + random.nextInt(900000));
                } while (passwords.containsKey(name));
                return registered(name, hex(4));
            }
            case "/passport/user/login": {
                String name = p.getOrDefault("username", "");
                if (name.isEmpty()) {
                    return result(400, "用户名不能为空", data);
                }
                if (!passwordMatches(name, p.get("password"))) {
                    return result(406, "用户名或密码错误", data);
                }
                return result(200, "登录成功", fields("uid", uids.get(name), "token", newToken(uids.get(name))));
            }
            case "/passport/user/edit-password": {
                String name = p.getOrDefault("username", "");
                if (!passwordMatches(name, p.get("password_old"))) {
                    return result(406, "用户名或密码错误", data);
                }
                String password = p.getOrDefault("password", "");
                if (password.isEmpty()) {
                    return result(400, "密码不能为空", data);
                }
                if (!password.equals(p.get("password_repeat"))) {
                    return result(400, "两次输入的密码不一致", data);
                }
                passwords.put(name, password);
                return result(200, "密码修改成功", data);
            }
            case "/game/check": {
                // Here a test sets how many checks fail: each failing check counts
                // gameCheckFailures down by one, so a value of 2 answers 500 twice and then 200.
                if (gameCheckFailures > 0) {
                    gameCheckFailures--;
                    return result(500, "服务器繁忙", data);
                }
                data.put("pfid", pfid);
                Notice n = notice;
                if (n != null) {
                    data.put("notice", fields("type", n.type(), "title", n.title(), "intro", n.intro(),
                            "url", n.url()));
                }
                if (versionInfo != null) {
                    data.put("version_info", new LinkedHashMap<>(versionInfo));
                }
                return result(200, "ok", data);
            }
            case "/user/login": {
                String uid = p.getOrDefault("uid", "");
                String token = tokens.get(uid);
                if (token == null || !token.equals(p.get("token"))) {
                    return result(401, "登录已失效", data);
                }
                String down = maintenance;
                if (down == null) {
                    platformUids.add("pf" + uid);
                }
                return result(200, "ok", fields("uid", "pf" + uid, "token", hex(16), "server", down == null ? 0 : 1,
                        "msg", down == null ? "" : down, "extra", ""));
            }
            case "/pay/order": {
                if (!platformUids.contains(p.get("pf_uid"))) {
                    return result(401, "登录已失效", data);
                }
                String amountText = p.getOrDefault("order_amount", "");
                int amount = amountText.matches("[0-9]{1,9}") ? Integer.parseInt(amountText) : 0;
                if (amount <= 0) {
                    return result(400, "订单金额错误", data);
                }
                String id = "SO" + nextOrder++;
                orders.put(id, new Order(p.getOrDefault("goods_name", ""), amount));
                lastOrderId = id;
                List<Map<String, String>> pay = payMethods;
                return result(200, "ok", fields("sdk_order_id", id, "sdk_order_amount", amount,
                        "pf_goods_id", p.getOrDefault("goods_id", ""), "pay", pay == null ? List.of() : pay));
            }
            case "/pf/weixin/order-info": {
                String id = p.getOrDefault("sdk_order_id", "");
                if (!orders.containsKey(id)) {
                    return result(404, "订单不存在", data);
                }
                String url = "https://sdk.example/pf/weixin/page?sdk_order_id="
                        + URLEncoder.encode(id, StandardCharsets.UTF_8);
                return result(200, "ok", fields("pay_url", url));
            }
            default:
                // the /belsano/ events: recorded above
                return result(200, "ok", data);
        }
    }

    private boolean passwordMatches(String name, String password) {
        return passwords.containsKey(name) && passwords.get(name).equals(password);
    }

    private String registered(String name, String password) {
        addUser(name, password);
        String uid = uids.get(name);
        return result(200, "注册成功",
                fields("username", name, "password", password, "uid", uid, "token", newToken(uid)));
    }

    private String newToken(String uid) {
        String token = hex(16);
        tokens.put(uid, token);
        return token;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** The client's sign: HMAC-MD5, keyed with the game key, of the sorted, URL-encoded params without sign. */
    static String sign(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        String text = sorted.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)
                + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pay pages ----

    private synchronized String payPage(String sdkOrderId) {
        Order order = sdkOrderId == null ? null : orders.get(sdkOrderId);
        if (order == null) {
            return null;
        }
        boolean paid = paidOrders.contains(sdkOrderId);
        String link = String.format(RESULT_LINK, URLEncoder.encode(sdkOrderId, StandardCharsets.UTF_8),
                paid ? "success" : "fail");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>\n"
                + "<p>订单 " + html(sdkOrderId) + "</p>\n"
                + "<p>商品：" + html(order.goodsName()) + "</p>\n"
                + "<p>金额：" + String.format(Locale.ROOT, "%.2f", order.amount() / 100.0) + " 元</p>\n"
                + "<p>" + (paid ? "已支付" : "未支付") + "</p>\n"
                + "<a href=\"" + html(link) + "\">" + (paid ? "完成" : "返回") + "</a>\n"
                + "</body></html>\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON output ----

    private static String result(int code, String msg, Object data) {
        return json(fields("code", code, "msg", msg, "data", data));
    }

    /** An ordered JSON object from key, value, key, value, ... (values may be null). */
    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        if (o instanceof Map<?, ?> map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey())))
                        .append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : list) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
