// Stand-in for the outside world: a local HTTP server (127.0.0.1) playing the OneStream portal (auth),
// the online-add endpoint, the app's remote config, the DNS config (app_dns) and the cloud servers
// (favourites / default channel, channel report). It keeps real state (accounts, tokens, config values,
// received forms) and answers from it.
package com.skull.island.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String AUTH = "/play/b2c/v1/auth", ONLINE_ADD = "/online/add", CONFIG = "/config", APP_CONFIG = "/app/config",
            CLOUD = "/cloud/recent_fav", REPORT = "/channel/report", REDIRECT = "/redirect";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // username -> {password, expIso}
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Map<String, String> appConfig = new ConcurrentHashMap<>(); // RemoteConfigModel field -> JSON value
    private volatile List<String[]> dns = List.of();
    private volatile int encLevel = 1;
    private volatile boolean down;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + path; }

    public void addAccount(String username, String password, String expIso) {
        accounts.put(username, new String[]{password, expIso});
    }

    public List<String> tokens() { return tokens; }

    public void setDns(List<String[]> entries) { dns = List.copyOf(entries); }

    public void setEncLevel(int level) { encLevel = level; }

    /** A flag or value of the app config (a RemoteConfigModel field name); strings are sent as JSON strings. */
    public void setConfig(String name, Object value) {
        appConfig.put(name, value instanceof String ? json((String) value) : String.valueOf(value));
    }

    public void setDown(boolean isDown) { down = isDown; }

    /** Forms received on a path, in order (live view). */
    public List<Map<String, String>> received(String path) {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    public List<Map<String, String>> onlinePlaylists() { return received(ONLINE_ADD); }

    public List<Map<String, String>> cloudRequests() { return received(CLOUD); }

    public List<Map<String, String>> reports() { return received(REPORT); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "{\"error\":\"Service unavailable\"}");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = readForm(ex);
            received(path).add(Collections.unmodifiableMap(form));
            switch (path) {
                case AUTH -> send(ex, 200, auth(form.get("username"), form.get("password")));
                case ONLINE_ADD -> send(ex, 200, "{\"error\":false,\"status\":\"added\"}");
                case CONFIG -> send(ex, 200, config());
                case APP_CONFIG -> send(ex, 200, appConfig());
                case CLOUD -> send(ex, 200, "{\"status\":\"ok\"}");
                case REPORT -> send(ex, 200, "{\"status\":\"received\"}");
                case REDIRECT -> {
                    String query = ex.getRequestURI().getRawQuery();
                    String to = query == null ? null : parseUrlEncoded(query).get("to");
                    ex.getResponseHeaders().set("Location", url(to == null ? "/" : to));
                    send(ex, 302, "");
                }
                default -> send(ex, 404, "{\"error\":\"Not found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private String auth(String username, String password) {
        String[] account = username == null ? null : accounts.get(username);
        if (account == null || !account[0].equals(password)) return "{\"error\":\"Invalid credentials\"}";
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.add(token.toString());
        return "{\"auth_token\":" + json(token.toString()) + ",\"exp\":" + json(account[1]) + "}";
    }

    /** The set values, the DNS encode level, and the config's URLs pointing back at this server. */
    private String appConfig() {
        Map<String, String> values = new LinkedHashMap<>(appConfig);
        values.put("enc_level", String.valueOf(encLevel));
        values.put("main_config_url", json(url(CONFIG)));
        values.put("cloud_recent_fav_url", json(url(CLOUD)));
        values.put("online_add_xstream_url", json(url(ONLINE_ADD)));
        values.put("channel_report_url", json(url(REPORT)));
        List<String> fields = new ArrayList<>();
        values.forEach((name, value) -> fields.add(json(name) + ":" + value));
        return "{" + String.join(",", fields) + "}";
    }

    private String config() {
        List<String> entries = new ArrayList<>();
        for (String[] d : dns) {
            entries.add("{\"url\":" + json(d[0]) + ",\"dns_title\":" + json(d[1]) + ",\"dns_id\":" + json(d[2]) + "}");
        }
        String body = "{\"app_dns\":[" + String.join(",", entries) + "]}";
        for (int i = 0; i < encLevel; i++) {
            body = Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
        }
        return body;
    }

    private static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        boolean empty = bytes.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, empty ? -1 : bytes.length);
        if (!empty) ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            return parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        }
        return parseUrlEncoded(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Text fields only; the body is read as ISO-8859-1 so each char is one byte, values are then UTF-8. */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headerEnd < 0) continue;
            Matcher m = NAME.matcher(part.substring(0, headerEnd));
            if (!m.find()) continue;
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) { // name=value pairs of the app config
            String[] pair = args[i].split("=", 2);
            s.setConfig(pair[0], pair.length > 1 ? pair[1] : "");
        }
        s.start();
        System.out.println("Stub server at " + s.url(""));
        for (String p : List.of(AUTH, ONLINE_ADD, APP_CONFIG, CONFIG, CLOUD, REPORT, REDIRECT + "?to=<path>")) {
            System.out.println("  " + s.url(p));
        }
    }
}
