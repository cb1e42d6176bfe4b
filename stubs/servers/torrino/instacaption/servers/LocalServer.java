// Stand-in base for the test servers (Instagram, the app's backend): an HttpServer on 127.0.0.1 with a free port.
package torrino.instacaption.servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the data folder's media/ files with their Content-Length, and hands every other request
 * to handle. In the data files a string "media/NAME" names such a file; it goes out as a URL to
 * this server, so no port is written anywhere.
 */
abstract class LocalServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Path dataDir;
    private final HttpServer server;

    LocalServer(Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().startsWith("/media/")) {
                    sendMedia(exchange);
                } else {
                    handle(exchange);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    abstract void handle(HttpExchange exchange) throws IOException;

    /** The base URL to point the app's setting at: "http://127.0.0.1:" and the port. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    JsonElement read(String fileName) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve(fileName), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** The data's "media/..." path as a URL to this server; null stays null. */
    String mediaUrl(JsonElement path) {
        return path == null || path.isJsonNull() ? null : url() + "/" + path.getAsString();
    }

    /** A copy of the element with every "media/..." string turned into a URL to this server. */
    JsonElement withMediaUrls(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            element.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), withMediaUrls(e.getValue())));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(e -> copy.add(withMediaUrls(e)));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("media/")) {
            return new JsonPrimitive(mediaUrl(element));
        }
        return element;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendMedia(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(dataDir.resolve("media").normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }
}
