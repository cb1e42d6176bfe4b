// Stand-in for Instagram's web and mobile hosts (www.instagram.com, i.instagram.com, ig.me), for tests and runs.
package torrino.instacaption.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the data folder's users.json (profiles with their stories; one with "password" and
 * "session" is an account that can sign in) and posts.json (posts, reels, IGTV, carousels):
 * <ul>
 * <li>GET /p|reel|tv/CODE/, with or without ?__a=1: the post JSON; a "short_link" code answers a
 * 301 to the post (ig.me links);</li>
 * <li>GET /api/v1/users/USERNAME/usernameinfo/: the profile;</li>
 * <li>GET /api/v1/feed/user/PK/story: the user's stories;</li>
 * <li>POST /accounts/login/ajax/ (username, password): sign-in, the session as a sessionid cookie.</li>
 * </ul>
 * A request without a sessionid cookie sees public content only. An unknown sessionid, or one
 * marked "session_expired" that has not signed in again, gets the "Login • Instagram" page on the
 * post paths and {"status":"fail"} on the API paths.
 */
public class InstagramServer extends LocalServer {
    private static final Pattern POST = Pattern.compile("/(p|reel|tv)/([^/]+)/?");
    private static final Pattern PROFILE = Pattern.compile("/api/v1/users/([^/]+)/usernameinfo/?");
    private static final Pattern STORY = Pattern.compile("/api/v1/feed/user/([^/]+)/story/?");
    private static final String LOGIN_PAGE = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\">"
            + "<title>Login • Instagram</title></head><body></body></html>";

    private final JsonArray users;
    private final JsonArray posts;
    private final Set<String> liveSessions = ConcurrentHashMap.newKeySet();
    private volatile String lastSession;

    private InstagramServer(Path dataDir) throws IOException {
        super(dataDir);
        users = read("users.json").getAsJsonArray();
        posts = read("posts.json").getAsJsonArray();
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            if (u.has("session") && !(u.has("session_expired") && u.get("session_expired").getAsBoolean())) {
                liveSessions.add(u.get("session").getAsString());
            }
        }
    }

    public static InstagramServer start(Path dataDir) throws IOException {
        return new InstagramServer(dataDir);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = sessionCookie(exchange);
        lastSession = session;
        boolean signedIn = session != null && liveSessions.contains(session);
        boolean badSession = session != null && !signedIn;
        Matcher m;
        if (path.matches("/accounts/login/ajax/?") && exchange.getRequestMethod().equals("POST")) {
            login(exchange);
        } else if ((m = POST.matcher(path)).matches()) {
            JsonObject shortLinked = find(posts, "short_link", m.group(2));
            JsonObject post = find(posts, "shortcode", m.group(2));
            if (shortLinked != null) {
                String kind = "clips".equals(string(shortLinked, "product_type")) ? "reel" : "p";
                exchange.getResponseHeaders().set("Location",
                        "https://www.instagram.com/" + kind + "/" + shortLinked.get("shortcode").getAsString() + "/");
                send(exchange, 301, "text/plain", "");
            } else if (badSession) {
                send(exchange, 200, "text/html; charset=utf-8", LOGIN_PAGE);
            } else if (post == null) {
                sendJson(exchange, 404, new JsonObject());
            } else {
                JsonObject owner = find(users, "username", post.get("owner").getAsString());
                if (owner != null && bool(owner, "is_private") && !signedIn) {
                    // What a private post shows without a session: no "graphql"
                    sendJson(exchange, 200, new JsonObject());
                } else {
                    JsonObject graphql = new JsonObject();
                    graphql.add("shortcode_media", media(post, owner));
                    JsonObject body = new JsonObject();
                    body.add("graphql", graphql);
                    sendJson(exchange, 200, body);
                }
            }
        } else if (badSession && path.startsWith("/api/v1/")) {
            JsonObject fail = new JsonObject();
            fail.addProperty("message", "login_required");
            fail.addProperty("status", "fail");
            sendJson(exchange, 200, fail);
        } else if ((m = PROFILE.matcher(path)).matches()) {
            JsonObject user = find(users, "username", m.group(1));
            JsonObject body = new JsonObject();
            if (user == null) {
                body.addProperty("message", "User not found");
                body.addProperty("status", "fail");
                sendJson(exchange, 404, body);
                return;
            }
            body.add("user", profile(user));
            body.addProperty("status", "ok");
            sendJson(exchange, 200, body);
        } else if ((m = STORY.matcher(path)).matches()) {
            JsonObject user = find(users, "pk", m.group(1));
            if (user == null) {
                sendJson(exchange, 404, new JsonObject());
                return;
            }
            JsonObject body = new JsonObject();
            boolean visible = signedIn || !bool(user, "is_private");
            JsonArray stories = user.has("stories") ? user.getAsJsonArray("stories") : new JsonArray();
            body.add("reel", visible && stories.size() > 0 ? reel(user, stories) : JsonNull.INSTANCE);
            body.addProperty("status", "ok");
            sendJson(exchange, 200, body);
        } else {
            send(exchange, 404, "text/plain", "Not Found");
        }
    }

    /** The sessionid cookie of the last request (media aside), or null when it sent none. */
    public String lastSession() {
        return lastSession;
    }

    private void login(HttpExchange exchange) throws IOException {
        // This stub checks no CSRF token or header. Instagram's web sign-in refuses a request that
        // lacks one.
        Map<String, String> fields = form(exchange);
        JsonObject user = find(users, "username", fields.get("username"));
        JsonObject body = new JsonObject();
        if (user != null && user.has("password") && user.get("password").getAsString().equals(fields.get("password"))) {
            String session = user.get("session").getAsString();
            liveSessions.add(session);
            // This cookie has no Domain, Secure or expiry attribute. Instagram sets sessionid for
            // its whole domain as a secure, long-lived cookie.
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
            body.addProperty("authenticated", true);
            body.addProperty("userId", user.get("pk").getAsString());
        } else {
            body.addProperty("authenticated", false);
        }
        body.addProperty("status", "ok");
        sendJson(exchange, 200, body);
    }

    /** shortcode_media: the fields that model.ShortcodeMedia and data.models.tv.ShortcodeMedia read. */
    private JsonObject media(JsonObject post, JsonObject owner) {
        JsonObject media = node(post);
        media.addProperty("product_type", post.has("product_type") ? post.get("product_type").getAsString() : "feed");
        media.addProperty("thumbnail_src", mediaUrl(post.get("image")));
        media.addProperty("taken_at_timestamp", post.has("taken_at") ? post.get("taken_at").getAsLong() : 0);
        if (post.has("video_duration")) {
            media.addProperty("video_duration", post.get("video_duration").getAsDouble());
        }
        JsonArray captionEdges = new JsonArray();
        if (post.has("caption")) {
            JsonObject text = new JsonObject();
            text.addProperty("text", post.get("caption").getAsString());
            captionEdges.add(edge(text));
        }
        media.add("edge_media_to_caption", edges(captionEdges));
        if (post.has("children")) {
            JsonArray childEdges = new JsonArray();
            for (JsonElement child : post.getAsJsonArray("children")) {
                childEdges.add(edge(node(child.getAsJsonObject())));
            }
            media.addProperty("__typename", "GraphSidecar");
            media.add("edge_sidecar_to_children", edges(childEdges));
        }
        JsonObject ownerJson = new JsonObject();
        ownerJson.addProperty("id", owner == null ? "0" : owner.get("pk").getAsString());
        ownerJson.addProperty("username", post.get("owner").getAsString());
        ownerJson.addProperty("full_name", owner == null ? null : string(owner, "full_name"));
        ownerJson.addProperty("profile_pic_url", owner == null ? null : mediaUrl(owner.get("profile_pic")));
        ownerJson.addProperty("is_private", owner != null && bool(owner, "is_private"));
        ownerJson.addProperty("is_verified", owner != null && bool(owner, "is_verified"));
        media.add("owner", ownerJson);
        return media;
    }

    /** A post or carousel child: its image and, for a video, its video. */
    private JsonObject node(JsonObject item) {
        boolean video = item.has("video");
        int width = item.has("width") ? item.get("width").getAsInt() : 640;
        int height = item.has("height") ? item.get("height").getAsInt() : 640;
        JsonObject node = new JsonObject();
        node.addProperty("__typename", video ? "GraphVideo" : "GraphImage");
        node.addProperty("id", item.has("shortcode") ? item.get("shortcode").getAsString() : "0");
        node.addProperty("shortcode", string(item, "shortcode"));
        node.addProperty("is_video", video);
        node.addProperty("display_url", mediaUrl(item.get("image")));
        if (video) {
            node.addProperty("video_url", mediaUrl(item.get("video")));
        }
        JsonObject resource = new JsonObject();
        resource.addProperty("src", mediaUrl(item.get("image")));
        resource.addProperty("config_width", width);
        resource.addProperty("config_height", height);
        JsonArray resources = new JsonArray();
        resources.add(resource);
        node.add("display_resources", resources);
        JsonObject dimensions = new JsonObject();
        dimensions.addProperty("height", height);
        dimensions.addProperty("width", width);
        node.add("dimensions", dimensions);
        return node;
    }

    /** The "user" of the usernameinfo reply. */
    private JsonObject profile(JsonObject user) {
        String pic = mediaUrl(user.get("profile_pic"));
        JsonObject picture = new JsonObject();
        picture.addProperty("url", pic);
        // In this stub every profile picture is reported as 320 by 320, whatever the image.
        // Instagram gives each version's own size.
        picture.addProperty("width", 320);
        picture.addProperty("height", 320);
        JsonArray versions = new JsonArray();
        versions.add(picture);
        // Only these fields are sent. Instagram's usernameinfo user also carries counts such as
        // follower_count and media_count.
        JsonObject json = new JsonObject();
        json.addProperty("pk", Long.parseLong(user.get("pk").getAsString()));
        json.addProperty("username", user.get("username").getAsString());
        json.addProperty("full_name", string(user, "full_name"));
        json.addProperty("biography", string(user, "biography"));
        json.addProperty("external_url", string(user, "external_url"));
        json.addProperty("is_private", bool(user, "is_private"));
        json.addProperty("is_verified", bool(user, "is_verified"));
        json.addProperty("profile_pic_url", pic);
        json.add("hd_profile_pic_versions", versions);
        json.add("hd_profile_pic_url_info", picture);
        return json;
    }

    private JsonObject reel(JsonObject user, JsonArray stories) {
        JsonObject owner = new JsonObject();
        owner.addProperty("pk", user.get("pk").getAsString());
        owner.addProperty("username", user.get("username").getAsString());
        owner.addProperty("full_name", string(user, "full_name"));
        owner.addProperty("profile_pic_url", mediaUrl(user.get("profile_pic")));
        owner.addProperty("is_private", bool(user, "is_private"));
        JsonArray items = new JsonArray();
        for (JsonElement story : stories) {
            JsonObject s = story.getAsJsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("url", mediaUrl(s.get("image")));
            JsonArray candidates = new JsonArray();
            candidates.add(image);
            JsonObject versions = new JsonObject();
            versions.add("candidates", candidates);
            // Story items here carry no taken_at time, which Instagram's story items have.
            JsonObject item = new JsonObject();
            item.addProperty("pk", s.get("pk").getAsString());
            item.addProperty("id", s.get("pk").getAsString() + "_" + user.get("pk").getAsString());
            item.addProperty("media_type", s.has("video") ? 2 : 1);
            item.add("image_versions2", versions);
            if (s.has("video")) {
                JsonObject video = new JsonObject();
                video.addProperty("url", mediaUrl(s.get("video")));
                JsonArray videos = new JsonArray();
                videos.add(video);
                item.add("video_versions", videos);
            }
            items.add(item);
        }
        JsonObject reel = new JsonObject();
        reel.addProperty("id", user.get("pk").getAsString());
        reel.add("user", owner);
        reel.add("items", items);
        return reel;
    }

    private static JsonObject edge(JsonObject node) {
        JsonObject edge = new JsonObject();
        edge.add("node", node);
        return edge;
    }

    private static JsonObject edges(JsonArray list) {
        JsonObject edges = new JsonObject();
        edges.add("edges", list);
        return edges;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String sessionCookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String p = pair.trim();
                if (p.startsWith("sessionid=")) {
                    return p.substring("sessionid=".length());
                }
            }
        }
        return null;
    }
}
