// Stand-in for the news portal's servers (JSON-RPC API, sign-in, comments, pages and files), which can't be had here.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 answering what the app's client sends, from data.json and users.json.
 * <ul>
 * <li>POST / and /api/android.php: JSON-RPC 2.0, single or batch; an error answer of a single call also gets an
 * HTTP error status (400 bad request or params, 401 authorization, 404 unknown method or news, 500 other).</li>
 * <li>POST /getToken, GET /getInfo, GET /externaltoken.html: sign-in (users.json).</li>
 * <li>POST /callback.php4 (comment), GET /callback.php4?do=vote: comments forum.</li>
 * <li>GET /config.json (server config), /news/ID.html (page), /images/*.png, /audio/ID.wav, /stats/*.</li>
 * <li>GET /get.php?framesid=&amp;type=&amp;page=: an ad's html for the frame, type and page; empty without a frame.</li>
 * </ul>
 * The app reaches it through its ServerConfig preferences: {@link #settings()}, or the server config at
 * /config.json.
 */
public class NewsServer {

    private static final Pattern NEWS_PAGE = Pattern.compile("/news/(\\d+)\\.html");
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\d+)\\.wav");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w/-]+)\\.png");

    private final File dir;
    private HttpServer server;
    private ExecutorService executor;
    private NewsData data;
    private String baseUrl;

    /**
     * Data from stubs/newsserver under the working directory, or from the folder named by -Dnewsserver.dir.
     */
    public NewsServer() {
        this(new File(System.getProperty("newsserver.dir", "stubs/newsserver")));
    }

    public NewsServer(File dir) {
        this.dir = dir;
    }

    /**
     * Starts on a free port; returns the base URL, e.g. http://127.0.0.1:41234/.
     */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = new NewsData(dir, baseUrl);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "news-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The app's "ServerConfig" preferences (keys of LocalServerConfig) that point it at this server.
     */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("rootUrl", baseUrl);
        settings.put("adsUrl", baseUrl + "get.php");
        settings.put("commentsUrl", baseUrl + "callback.php4");
        settings.put("mainUrl", baseUrl.substring(0, baseUrl.length() - 1));
        settings.put("profilesUrl", baseUrl + "api/android.php");
        settings.put("talksUrl", baseUrl + "chat");
        return settings;
    }

    private JsonObject serverConfig() {
        JsonObject config = new JsonObject();
        Map<String, String> settings = settings();
        config.addProperty("root-url", settings.get("rootUrl"));
        config.addProperty("ads-url", settings.get("adsUrl"));
        config.addProperty("comments-url", settings.get("commentsUrl"));
        config.addProperty("main-url", settings.get("mainUrl"));
        config.addProperty("profiles-url", settings.get("profilesUrl"));
        config.addProperty("talks-url", settings.get("talksUrl"));
        config.addProperty("is-endpoint-auto-change-enabled", false);
        return config;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher;
        if (post && ("/".equals(path) || "/api/android.php".equals(path))) {
            jsonRpc(exchange, cookie);
        } else if (post && "/getToken".equals(path)) {
            Map<String, String> form = form(body(exchange));
            String token = data.issueToken(form.get("grant_type"), form.get("code"));
            JsonObject answer = new JsonObject();
            if (token == null) {
                answer.addProperty("error", "invalid_grant");
            } else {
                answer.addProperty("access_token", token);
                answer.addProperty("token_type", "bearer");
            }
            sendJson(exchange, token == null ? 401 : 200, answer);
        } else if ("/getInfo".equals(path)) {
            JsonObject profile = data.profile(query.get("oauth_token"));
            sendJson(exchange, profile == null ? 401 : 200, profile == null ? error("invalid_token") : profile);
        } else if ("/externaltoken.html".equals(path)) {
            String token = query.containsKey("token") ? query.get("token") : query.get("id_token");
            String session = data.openSession(query.get("login"), token);
            if (session != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
            }
            send(exchange, session == null ? 401 : 200, "text/html; charset=utf-8",
                    ("<html><body>" + (session == null ? "denied" : "ok") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if ("/callback.php4".equals(path) && post) {
            Map<String, String> form = form(body(exchange));
            sendJson(exchange, 200, data.addComment(cookie, form.get("nid"), form.get("Body"), query.get("lang")));
        } else if ("/callback.php4".equals(path) && "vote".equals(query.get("do"))) {
            sendJson(exchange, 200, data.vote(cookie, query.get("pid"), query.get("vote"), query.get("lang")));
        } else if ("/config.json".equals(path)) {
            sendJson(exchange, 200, serverConfig());
        } else if ((matcher = NEWS_PAGE.matcher(path)).matches()) {
            String page = data.page(Integer.parseInt(matcher.group(1)), query.get("lang"));
            send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                    (page == null ? "<html><body>not found</body></html>" : page).getBytes(StandardCharsets.UTF_8));
        } else if ((matcher = IMAGE.matcher(path)).matches()) {
            send(exchange, 200, "image/png", Media.png(matcher.group(1)));
        } else if ((matcher = AUDIO.matcher(path)).matches() && data.hasAudio(Integer.parseInt(matcher.group(1)))) {
            send(exchange, 200, "audio/wav", Media.wav(Integer.parseInt(matcher.group(1))));
        } else if ("/get.php".equals(path)) {
            String frame = query.getOrDefault("framesid", "");
            send(exchange, 200, "text/html; charset=utf-8", (frame.isEmpty() ? "" : "<div class=\"ad\" data-frame=\"" + frame + "\">"
                    + query.get("type") + " ad on " + query.get("page") + "</div>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/stats/")) {
            data.recordStatistics(path.substring("/stats/".length()), exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void jsonRpc(HttpExchange exchange, String cookie) throws IOException {
        String login = data.login(exchange.getRequestHeaders().getFirst("Authorization"), cookie);
        JsonElement request;
        try {
            request = JsonParser.parseString(body(exchange));
        } catch (RuntimeException e) {
            JsonObject answer = answer(null, NewsData.PARSE_ERROR, "Parse error");
            sendJson(exchange, status(NewsData.PARSE_ERROR), answer);
            return;
        }
        if (request.isJsonArray()) {
            JsonArray answers = new JsonArray();
            for (JsonElement call : request.getAsJsonArray()) {
                answers.add(call(call, login));
            }
            sendJson(exchange, 200, answers);
        } else {
            JsonObject answer = call(request, login);
            sendJson(exchange, answer.has("error") ? status(answer.getAsJsonObject("error").get("code").getAsInt()) : 200, answer);
        }
    }

    private JsonObject call(JsonElement call, String login) {
        if (!call.isJsonObject() || !call.getAsJsonObject().has("method")) {
            return answer(null, NewsData.INVALID_REQUEST, "Invalid request");
        }
        JsonObject request = call.getAsJsonObject();
        JsonElement id = request.get("id");
        try {
            JsonObject answer = new JsonObject();
            answer.addProperty("jsonrpc", "2.0");
            answer.add("id", id);
            answer.add("result", data.call(request.get("method").getAsString(), request.get("params"), login));
            return answer;
        } catch (NewsData.RpcException e) {
            return answer(id, e.code, e.getMessage());
        } catch (RuntimeException e) {
            return answer(id, -32603, "Internal error: " + e);
        }
    }

    private static JsonObject answer(JsonElement id, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", id);
        answer.add("error", error);
        return answer;
    }

    private static int status(int code) {
        switch (code) {
            case NewsData.PARSE_ERROR:
            case NewsData.INVALID_REQUEST:
            case NewsData.INVALID_PARAMS:
                return 400;
            case NewsData.UNAUTHORIZED:
                return 401;
            case NewsData.METHOD_NOT_FOUND:
            case NewsData.NOT_FOUND:
                return 404;
            default:
                return 500;
        }
    }

    private static JsonObject error(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        return answer;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The start command: java newsserver.NewsServer [port]; runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        NewsServer server = new NewsServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("News server at " + url + " (server config: " + url + "config.json)");
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            System.out.println("  ServerConfig " + setting.getKey() + " = " + setting.getValue());
        }
    }
}
