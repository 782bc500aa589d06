// Stands in for the ad-config server (ads-config.example) and its CDN (cdn.example), answering from data files.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server for the ad-config endpoints and the game-file CDN. The data files in the
 * data directory are read fresh on every request, so a test may edit a copy of the directory.
 */
public class AdConfigServer {

    public static final String DEFAULT_DATA_DIR = "stubs/server/data";

    private static final Pattern GAME_PATH = Pattern.compile("^/union_sdk/v1\\.1/pro/game/([A-Za-z0-9_-]+)\\.json$");

    private final File dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AdConfigServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on a free port. */
    public void start() {
        start(0);
    }

    private synchronized void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Every request served so far, in order: method, path and form parameters. */
    public List<String> requests() {
        return requests;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> p = "POST".equals(method) ? form(ex) : new HashMap<>();
            requests.add(method + " " + path + (p.isEmpty() ? "" : " " + p));
            if ("POST".equals(method) && path.equals("/common/user_op/is_bl_opi")) {
                JsonObject data = new JsonObject();
                data.addProperty("is_block", isBlocked(p.get("app_name"), p.get("open_id")));
                json(ex, 0, "success", data);
            } else if ("POST".equals(method) && path.equals("/common/w-sdk/ad-sdk-setting")) {
                JsonElement setting = readObject("settings.json").get(String.valueOf(p.get("app_name")));
                json(ex, 0, "success", setting != null && setting.isJsonObject() ? setting : new JsonObject());
            } else if ("POST".equals(method) && path.equals("/common/w-sdk/ad-sdk-setting-units")) {
                JsonElement units = readObject("units.json").get(String.valueOf(p.get("setting_id")));
                if (units != null && units.isJsonObject()) {
                    json(ex, 0, "success", units);
                } else {
                    json(ex, 4000, "setting id expired", JsonNull.INSTANCE);
                }
            } else if ("GET".equals(method) && GAME_PATH.matcher(path).matches()) {
                Matcher m = GAME_PATH.matcher(path);
                m.matches();
                File game = new File(new File(dataDir, "games"), m.group(1) + ".json");
                if (game.isFile()) {
                    send(ex, 200, Files.readAllBytes(game.toPath()));
                } else {
                    send(ex, 404, new byte[0]);
                }
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private boolean isBlocked(String appName, String openId) throws IOException {
        if (appName == null || openId == null) {
            return false;
        }
        JsonElement list = readObject("blocked.json").get(appName);
        if (list == null || !list.isJsonArray()) {
            return false;
        }
        for (JsonElement e : (JsonArray) list) {
            if (e.isJsonPrimitive() && openId.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A missing file reads as an empty object. */
    private JsonObject readObject(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) {
            return new JsonObject();
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void json(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.add("code", new JsonPrimitive(code));
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        String text = new GsonBuilder().serializeNulls().create().toJson(envelope);
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        if (status == 200) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // -1 announces an empty body (Content-Length: 0).
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Serves stubs/server/data (relative to the working directory) on args[0], default 8123, until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        AdConfigServer s = new AdConfigServer(new File(DEFAULT_DATA_DIR));
        s.start(port);
        System.out.println("AdConfigServer serving " + new File(DEFAULT_DATA_DIR).getAbsolutePath() + " at " + s.baseUrl());
    }
}
