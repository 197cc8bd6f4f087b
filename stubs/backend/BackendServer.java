// Stand-in for the app's backend (normally https://backend.example): serves the Retrofit
// endpoints from stubs/mods.json on 127.0.0.1, plus the download files and the /merm
// location redirect.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    private static final String ORIGIN = "https://backend.example";
    private static final int PAGE_SIZE = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> mods = new ArrayList<>();
    private volatile String location = "https://play.google.com/store/apps/details?id=com.solrovex.addons.all.pe.glgl";
    private HttpServer server;
    private String base;

    public BackendServer(File data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement mod : gson.fromJson(reader, JsonArray.class)) {
                mods.add(mod.getAsJsonObject());
            }
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (method.equals("GET") && path.equals("/modsMermaid")) {
                int page = intParam(query, "page", 1);
                sendJson(exchange, withoutLists(slice(sorted(mods, query.get("sort")), (page - 1) * PAGE_SIZE, PAGE_SIZE)));
            } else if (method.equals("POST") && path.equals("/pageMermaid")) {
                JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                JsonElement url = body == null ? null : body.get("url");
                JsonObject found = url == null || url.isJsonNull() ? null : findByUrl(url.getAsString());
                if (found == null) {
                    send(exchange, 404, new byte[0]);
                } else {
                    sendJson(exchange, found);
                }
            } else if (method.equals("GET") && path.equals("/modsMermaidTop")) {
                List<JsonObject> others = new ArrayList<>();
                for (JsonObject mod : mods) {
                    if (!mod.get("title").getAsString().equals(query.get("title"))) {
                        others.add(mod);
                    }
                }
                sendJson(exchange, withoutLists(slice(sorted(others, "views"), 0, 5)));
            } else if (method.equals("GET") && path.equals("/search")) {
                String text = query.getOrDefault("s", "").toLowerCase(Locale.ROOT);
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject mod : mods) {
                    if (mod.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                        hits.add(mod);
                    }
                }
                int skip = (intParam(query, "page", 1) - 1) * PAGE_SIZE + intParam(query, "offset", 0);
                sendJson(exchange, withoutLists(slice(hits, skip, PAGE_SIZE)));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
            } else if (method.equals("GET") && path.equals("/merm")) {
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                }
                exchange.sendResponseHeaders(302, -1);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> copy = new ArrayList<>(list);
        if ("views".equals(sort) || "rates".equals(sort)) {
            copy.sort(Comparator.comparingDouble((JsonObject mod) -> mod.get(sort).getAsDouble()).reversed());
        }
        return copy;
    }

    private static List<JsonObject> slice(List<JsonObject> list, int from, int count) {
        if (from < 0 || from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private static JsonArray withoutLists(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject mod : list) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : mod.entrySet()) {
                if (!entry.getKey().equals("downloads") && !entry.getKey().equals("images")) {
                    copy.add(entry.getKey(), entry.getValue());
                }
            }
            array.add(copy);
        }
        return array;
    }

    private JsonObject findByUrl(String url) {
        for (JsonObject mod : mods) {
            if (mod.get("url").getAsString().equals(url)) {
                return mod;
            }
        }
        return null;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        for (JsonObject mod : mods) {
            for (JsonElement download : mod.getAsJsonArray("downloads")) {
                JsonObject file = download.getAsJsonObject();
                if (file.get("fileName").getAsString().equals(name)) {
                    byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
                    byte[] content = new byte[file.get("size").getAsInt()];
                    for (int i = 0; i < content.length; i++) {
                        content[i] = pattern[i % pattern.length];
                    }
                    send(exchange, 200, content);
                    return;
                }
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, gson.toJson(json).replace(ORIGIN, base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
