// Stand-in for the app's backend (backend.example), for tests and runs.
package torrino.instacaption.servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the data folder's backend.json:
 * <ul>
 * <li>GET /instacaption/ad: its "ad" (model.ad.AdResponse);</li>
 * <li>GET /instacaption/update: its "update" (data.models.update.UdpateResponse);</li>
 * <li>POST /instacaption/international/users/api/getUser (user_id): the user, never purchased;</li>
 * <li>POST /instacaption/international/gcm2/register.php (gcm_token): keeps the token.</li>
 * </ul>
 */
public class BackendServer extends LocalServer {
    private final JsonObject data;
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    private BackendServer(Path dataDir) throws IOException {
        super(dataDir);
        data = read("backend.json").getAsJsonObject();
    }

    public static BackendServer start(Path dataDir) throws IOException {
        return new BackendServer(dataDir);
    }

    /** For tests: from now on, the answer ("ad" or "update") has field set to value. */
    public void set(String answer, String field, Object value) {
        data.getAsJsonObject(answer).add(field, new Gson().toJsonTree(value));
    }

    /** The push tokens registered so far, oldest first. */
    public List<String> tokens() {
        return tokens;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/instacaption/ad")) {
            sendJson(exchange, 200, withMediaUrls(data.get("ad")));
        } else if (path.equals("/instacaption/update")) {
            sendJson(exchange, 200, withMediaUrls(data.get("update")));
        } else if (post && path.equals("/instacaption/international/users/api/getUser")) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", form(exchange).get("user_id"));
            user.addProperty("purchase_flag", 0);
            JsonObject body = new JsonObject();
            body.addProperty("status", "ok");
            body.add("user", user);
            sendJson(exchange, 200, body);
        } else if (post && path.equals("/instacaption/international/gcm2/register.php")) {
            tokens.add(form(exchange).get("gcm_token"));
            JsonObject body = new JsonObject();
            body.addProperty("status", "ok");
            sendJson(exchange, 200, body);
        } else {
            send(exchange, 404, "text/plain", "Not Found");
        }
    }
}
