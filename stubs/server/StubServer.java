/*
 * The stub server standing in for the product's HTTP APIs: content ("rest", "restv3"), the
 * minute-by-minute widget ("mpm"), comments, accounts and purchases ("auth"), bookmarks, the
 * reading tracker ("tracker" or "beam"), the capping service and the files they name ("files").
 * It runs in-process on 127.0.0.1 on a port it picks, keeps its state in memory, seeded from
 * data.json beside it, and computes every answer from that state and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneOffset.UTC);
    private static final int SAMPLE_RATE = 8000;
    private static final Pattern IMAGE = Pattern.compile("img/[\\w-]+-(\\d+)x(\\d+)\\.png");
    private static final Pattern AUDIO = Pattern.compile("audio/[\\w-]+-(\\d+)s\\.wav");

    private final Path mDir;
    private HttpServer mHttp;
    private ExecutorService mExecutor;
    private String mUrl;
    private String mSite;
    private int mPageSize;
    private long mLoadTime;
    private int mSeq;
    private JsonObject mData;
    private final Map<String, Map<String, JsonObject>> mTerms = new HashMap<>();
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final List<JsonObject> mUsers = new ArrayList<>();
    private final Map<String, JsonObject> mAccessTokens = new HashMap<>();
    private final Map<String, JsonObject> mDeviceTokens = new HashMap<>();
    private final Map<String, JsonObject> mMagicTokens = new HashMap<>();
    private final Map<String, Map<String, long[]>> mCapping = new HashMap<>();
    private final List<JsonObject> mTracker = new ArrayList<>();
    private final List<String> mRequests = new ArrayList<>();
    private final List<String> mMagicLinks = new ArrayList<>();

    /** Reads stubs/server/data.json and stubs/server/files/ relative to the working directory. */
    public StubServer() {
        this(Paths.get("stubs", "server"));
    }

    public StubServer(Path dir) {
        mDir = dir;
    }

    public StubServer start() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mHttp.getAddress().getPort();
        load();
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
        return this;
    }

    /** The server's address, e.g. "http://127.0.0.1:43210", without a trailing slash. */
    public String url() {
        return mUrl;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    // ---------------------------------------------------------------- what tests can read

    /** Every request so far as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public synchronized List<String> cappingRequests() {
        List<String> result = new ArrayList<>();
        for (String request : mRequests) {
            if (request.startsWith("GET /capping/")) result.add(request);
        }
        return result;
    }

    /** Every tracker post as {"path": "track/pageview" or "track/event", "body": the posted JSON}. */
    public synchronized List<JsonObject> trackerEvents() {
        return new ArrayList<>(mTracker);
    }

    /** The user's bookmarks, deleted ones included (status "new" or "deleted"). */
    public synchronized List<JsonObject> bookmarksOf(String email) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement bookmark : byEmail(email).getAsJsonArray("bookmarks")) result.add(bookmark.getAsJsonObject().deepCopy());
        return result;
    }

    /** The topics the user follows, e.g. "author.11" or "tag.22". */
    public synchronized List<String> followsOf(String email) {
        List<String> result = new ArrayList<>();
        for (JsonElement follow : byEmail(email).getAsJsonArray("follows")) result.add(str(follow.getAsJsonObject(), "topic"));
        return result;
    }

    /** The login links mailed so far (registration and magic link), carrying token and email. */
    public synchronized List<String> sentMagicLinks() {
        return new ArrayList<>(mMagicLinks);
    }

    // ---------------------------------------------------------------- state

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(mDir.resolve("data.json")), UTF_8).replace("{server}", mUrl);
        mData = JsonParser.parseString(text).getAsJsonObject();
        mLoadTime = System.currentTimeMillis();
        mSite = str(mData, "site");
        mPageSize = mData.get("page_size").getAsInt();
        for (String type : new String[]{"author", "tag", "category", "live"}) {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement term : mData.getAsJsonArray(type.equals("live") ? "lives" : plural(type))) {
                byId.put(str(term.getAsJsonObject(), "id"), term.getAsJsonObject());
            }
            mTerms.put(type, byId);
        }
        for (JsonElement post : mData.getAsJsonArray("posts")) {
            post.getAsJsonObject().addProperty("at", ago(post.getAsJsonObject()));
            mPosts.add(post.getAsJsonObject());
        }
        mPosts.sort(Comparator.comparingLong((JsonObject post) -> post.get("at").getAsLong()).reversed());
        for (JsonElement element : mData.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonArray follows = new JsonArray();
            for (JsonElement topic : user.getAsJsonArray("follows")) follows.add(follow(topic.getAsString()));
            user.add("follows", follows);
            JsonArray bookmarks = new JsonArray();
            for (JsonElement seed : user.getAsJsonArray("bookmarks")) {
                JsonObject b = seed.getAsJsonObject();
                bookmarks.add(bookmark(str(b, "remote_id"), str(b, "type"), "new", null, "web", ago(b)));
            }
            user.add("bookmarks", bookmarks);
            for (JsonElement read : user.getAsJsonArray("reads")) read.getAsJsonObject().addProperty("at", ago(read.getAsJsonObject()));
            mUsers.add(user);
        }
    }

    private long ago(JsonObject seed) {
        return mLoadTime - seed.get("ago").getAsLong() * 60_000L;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = query(uri.getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(query(new String(body, UTF_8)));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String path = uri.getPath().replaceAll("^/+|/+$", "");
            int slash = path.indexOf('/');
            synchronized (this) {
                mRequests.add(exchange.getRequestMethod() + " " + uri);
                reply = route(exchange.getRequestMethod(), slash < 0 ? path : path.substring(0, slash),
                        slash < 0 ? "" : path.substring(slash + 1), params, token, body);
            }
        } catch (Exception e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String api, String path, Map<String, String> q, String token, byte[] body) throws IOException {
        switch (api) {
            case "rest":
                return rest(path, q, userOf(token));
            case "restv3":
                return path.equals("search") ? ok(search(q, userOf(token))) : notFound();
            case "mpm":
                return path.equals("widget") ? widget() : notFound();
            case "comments":
                return comments(path, q);
            case "auth":
                return auth(path, q, token, body);
            case "bookmarks":
                return path.equals("api/v3/bookmarks") ? bookmarks(method, q, userOf(token), body) : notFound();
            case "tracker":
            case "beam":
                return track(path, body);
            case "capping":
                return capping(path, q);
            case "files":
                return file(path);
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- content

    private Reply rest(String path, Map<String, String> q, JsonObject viewer) {
        switch (path) {
            case "setup":
                return setup();
            case "home": {
                JsonObject home = new JsonObject();
                home.add("posts", postsJson(filter(post -> !isBlog(post)), viewer));
                home.add("meta", obj("url", mSite + "/"));
                return ok(home);
            }
            case "followed": {
                if (viewer == null) return unauthorized();
                List<String> topics = new ArrayList<>();
                for (JsonElement follow : viewer.getAsJsonArray("follows")) topics.add(str(follow.getAsJsonObject(), "topic"));
                List<JsonObject> posts = filter(post -> has(post.getAsJsonArray("authors"), topics, "author.")
                        || has(post.getAsJsonArray("tags"), topics, "tag."));
                return ok(page(posts, q.get("before"), obj("url", mSite + "/sledovane/"), viewer));
            }
            case "posts":
                return posts(q, viewer);
            case "recommend":
                return recommend(post(q.get("id")), viewer);
            case "read":
                return reads(q, viewer);
            default:
                return notFound();
        }
    }

    private Reply setup() {
        JsonObject setup = mData.getAsJsonObject("setup").deepCopy();
        for (JsonElement element : setup.getAsJsonArray("menu")) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("id")) {
                JsonObject term = termJson(str(item, "type"), term(str(item, "type"), str(item, "id")));
                for (String key : new String[]{"name", "slug", "url"}) if (!item.has(key)) item.add(key, term.get(key));
            }
        }
        setup.add("authors", termsJson("author", mTerms.get("author").keySet()));
        setup.add("tags", termsJson("tag", mTerms.get("tag").keySet()));
        setup.add("featured_tags", termsJson("tag", strings(mData.getAsJsonArray("featured_tags"))));
        setup.add("daily_digest_tags", termsJson("tag", strings(mData.getAsJsonArray("daily_digest_tags"))));
        JsonArray newsfilterAuthors = new JsonArray();
        for (String id : strings(mData.getAsJsonArray("newsfilter_authors"))) newsfilterAuthors.add(id);
        setup.add("newsfilter_authors", newsfilterAuthors);
        return ok(setup);
    }

    private Reply posts(Map<String, String> q, JsonObject viewer) {
        if (q.get("id") != null) {
            List<JsonObject> found = new ArrayList<>();
            for (String id : q.get("id").split(",")) if (post(id.trim()) != null) found.add(post(id.trim()));
            if (found.isEmpty()) return error(404, "post_not_found", "No post " + q.get("id"));
            return ok(obj("posts", postsJson(found, viewer), "meta", obj("count", found.size())));
        }
        List<JsonObject> posts = new ArrayList<>(mPosts);
        JsonObject meta = new JsonObject();
        String url = mSite + "/najnovsie/";
        String postType = q.get("post_type");
        if (postType != null) {
            posts.removeIf(post -> !postType.contains(isBlog(post) ? "blog" : "post"));
            if (postType.equals("blog")) url = mSite + "/blog/";
        }
        if ("1".equals(q.get("audio"))) {
            posts.removeIf(post -> !post.has("audio")
                    || !strings(post.getAsJsonObject("audio").getAsJsonArray("settings")).contains(q.get("audio_type")));
            url = mSite + "/audio/";
        }
        if (q.get("trending") != null) {
            long since = System.currentTimeMillis() - Long.parseLong(q.get("trending")) * 86_400_000L;
            posts.removeIf(post -> post.get("at").getAsLong() < since);
            posts.sort(Comparator.comparingInt(this::views).reversed());
            url = mSite + "/najcitanejsie/?dni=" + q.get("trending");
        }
        for (String type : new String[]{"author", "tag", "category"}) {
            if (q.get(type) == null) continue;
            JsonObject term = term(type, q.get(type));
            if (term == null) return error(404, "not_found", "No " + type + " " + q.get(type));
            posts.removeIf(post -> !strings(post.getAsJsonArray(plural(type))).contains(str(term, "id")));
            meta = termJson(type, term);
            url = str(meta, "url");
        }
        meta.addProperty("url", url);
        return ok(page(posts, q.get("before"), meta, viewer));
    }

    private Reply recommend(JsonObject post, JsonObject viewer) {
        if (post == null) return error(404, "post_not_found", "No such post");
        JsonObject result = new JsonObject();
        for (String type : new String[]{"tag", "category"}) {
            JsonArray groups = new JsonArray();
            for (String id : strings(post.getAsJsonArray(plural(type)))) {
                JsonArray related = new JsonArray();
                for (JsonObject other : mPosts) {
                    if (other != post && related.size() < 4 && strings(other.getAsJsonArray(plural(type))).contains(id)) {
                        related.add(postJson(other, viewer));
                    }
                }
                if (related.size() > 0) groups.add(obj(type, termJson(type, term(type, id)), "posts", related));
            }
            result.add(plural(type), groups);
        }
        return ok(result);
    }

    /** The posts the user read (seeded, or a "load" pageview from the tracker) in the time range, last read first. */
    private Reply reads(Map<String, String> q, JsonObject viewer) {
        if (viewer == null) return unauthorized();
        long from = q.get("time_from") == null ? 0 : time(q.get("time_from"));
        long to = q.get("time_to") == null ? Long.MAX_VALUE : time(q.get("time_to"));
        Map<String, Long> lastRead = new HashMap<>();
        for (JsonElement read : viewer.getAsJsonArray("reads")) {
            long at = read.getAsJsonObject().get("at").getAsLong();
            if (at >= from && at <= to) lastRead.merge(str(read.getAsJsonObject(), "post"), at, Math::max);
        }
        List<JsonObject> posts = filter(post -> lastRead.containsKey(str(post, "id")));
        posts.sort(Comparator.comparingLong((JsonObject post) -> lastRead.get(str(post, "id"))).reversed());
        return ok(page(posts, q.get("before"), new JsonObject(), viewer));
    }

    private JsonObject search(Map<String, String> q, JsonObject viewer) {
        String query = fold(q.getOrDefault("query", "").trim());
        List<JsonObject> posts = new ArrayList<>();
        if ("all".equals(q.get("type"))) {
            posts = filter(post -> !query.isEmpty() && fold(str(post, "title") + " " + str(post, "excerpt") + " "
                    + str(post, "content").replaceAll("<[^>]*>", " ")).contains(query));
        }
        JsonObject result = "all".equals(q.get("type"))
                ? page(posts, q.get("before"), obj("url", mSite + "/?s=" + enc(q.getOrDefault("query", ""))), viewer) : new JsonObject();
        for (String type : new String[]{"author", "tag"}) {
            JsonArray found = new JsonArray();
            for (JsonObject term : mTerms.get(type).values()) {
                if (!query.isEmpty() && fold(str(term, "name")).contains(query)) found.add(termJson(type, term));
            }
            result.add(plural(type), found);
        }
        return result;
    }

    private Reply widget() {
        JsonArray lives = new JsonArray();
        for (JsonObject live : mTerms.get("live").values()) lives.add(termJson("live", live));
        return ok(obj("meta", mData.get("mpm"), "lives", lives));
    }

    private Reply comments(String path, Map<String, String> q) throws IOException {
        if (path.equals("diskusie-app")) return file("comments.html");
        if (!path.equals("story/count")) return notFound();
        JsonObject post = post(q.get("id"));
        if (post == null) return error(404, "post_not_found", "No such post");
        JsonObject comments = post.getAsJsonObject("comments");
        return ok(obj("count", comments.get("count"), "open", comments.get("enabled")));
    }

    /** A page of posts after the post "before" (the first page without it), with meta.count the page size. */
    private JsonObject page(List<JsonObject> posts, String before, JsonObject meta, JsonObject viewer) {
        int from = 0;
        if (before != null) {
            from = posts.size();
            for (int i = 0; i < posts.size(); i++) if (str(posts.get(i), "id").equals(before)) from = i + 1;
        }
        meta.addProperty("count", mPageSize);
        return obj("posts", postsJson(posts.subList(from, Math.min(posts.size(), from + mPageSize)), viewer), "meta", meta);
    }

    private JsonArray postsJson(List<JsonObject> posts, JsonObject viewer) {
        JsonArray result = new JsonArray();
        for (JsonObject post : posts) result.add(postJson(post, viewer));
        return result;
    }

    /** A post as the API sends it; a hard-locked one is cut after its first paragraph for readers without mobile access. */
    private JsonObject postJson(JsonObject post, JsonObject viewer) {
        boolean full = !post.has("lock") || hasAccess(viewer, "mobile");
        String content = str(post, "content");
        if (!full) content = content.substring(0, content.indexOf("</p>") + 4);
        String time = TIME.format(Instant.ofEpochMilli(post.get("at").getAsLong()));
        JsonObject json = obj("id", post.get("id"), "url", postUrl(post), "title", str(post, "title"), "tile", str(post, "tile"),
                "excerpt", str(post, "excerpt"), "content", content, "published_at", time, "updated_at", time,
                "settings", post.has("settings") ? post.get("settings") : new JsonArray(), "comments", post.get("comments"),
                "lock", obj("type", full ? "none" : str(post, "lock"), "text", full ? "" : "Tento článok je pre predplatiteľov."));
        for (String type : new String[]{"author", "tag", "category"}) {
            json.add(plural(type), termsJson(type, strings(post.getAsJsonArray(plural(type)))));
        }
        if (post.has("image")) {
            json.add("image", imageJson(str(post, "image"), false));
            if (post.has("image_excerpt")) json.getAsJsonObject("image").addProperty("excerpt", str(post, "image_excerpt"));
        }
        if (post.has("icon")) json.add("icon", imageJson(str(post, "icon"), true));
        JsonArray audioFiles = new JsonArray();
        if (post.has("audio")) {
            JsonObject audio = post.getAsJsonObject("audio").deepCopy();
            int seconds = audio.get("duration").getAsInt();
            audio.addProperty("url", mUrl + "/files/audio/" + str(post, "id") + "-" + seconds + "s.wav");
            audio.addProperty("size", 44 + SAMPLE_RATE * seconds);
            if (hasAccess(viewer, "mobile")) audio.addProperty("lock", 0);
            audioFiles.add(audio);
        }
        json.add("audio_files", audioFiles);
        return json;
    }

    private JsonArray termsJson(String type, Iterable<String> ids) {
        JsonArray result = new JsonArray();
        for (String id : ids) result.add(termJson(type, term(type, id)));
        return result;
    }

    private JsonObject termJson(String type, JsonObject term) {
        JsonObject json = term.deepCopy();
        json.addProperty("type", type);
        String slug = str(term, "slug");
        json.addProperty("url", mSite + (type.equals("author") ? "/autor/" + slug : type.equals("tag") ? "/tema/" + slug
                : type.equals("live") ? "/minuta/live/" + str(term, "id") : "/" + slug) + "/");
        if (term.has("image")) json.add("image", imageJson(str(term, "image"), false));
        if (term.has("icon")) json.add("icon", imageJson(str(term, "icon"), true));
        return json;
    }

    private JsonObject imageJson(String name, boolean icon) {
        JsonArray sizes = new JsonArray();
        for (int[] size : icon ? new int[][]{{100, 100}, {300, 300}} : new int[][]{{200, 134}, {720, 480}, {1600, 1067}}) {
            sizes.add(obj("width", size[0], "height", size[1], "url", imageUrl(name, size[0], size[1])));
        }
        return obj("id", Math.abs(name.hashCode()), "excerpt", "", "sizes", sizes);
    }

    private String imageUrl(String name, int width, int height) {
        return mUrl + "/files/img/" + name + "-" + width + "x" + height + ".png";
    }

    private String postUrl(JsonObject post) {
        return mSite + (isBlog(post) ? "/blog/" : "/") + str(post, "id") + "/" + str(post, "slug") + "/";
    }

    private int views(JsonObject post) {
        int views = post.get("views").getAsInt();
        for (JsonObject event : mTracker) {
            JsonObject body = event.getAsJsonObject("body");
            if ("load".equals(str(body, "action")) && body.has("article") && body.get("article").isJsonObject()
                    && str(post, "id").equals(str(body.getAsJsonObject("article"), "id"))) views++;
        }
        return views;
    }

    // ---------------------------------------------------------------- accounts

    private Reply auth(String path, Map<String, String> q, String token, byte[] body) {
        JsonObject user = userOf(token);
        switch (path) {
            case "api/v1/users/get-device-token": {
                if (empty(q.get("device_id"))) return error(400, "missing_device_id", "device_id is required");
                String deviceToken = "dt-" + UUID.randomUUID();
                mDeviceTokens.put(deviceToken, mAccessTokens.get(q.get("access_token")));
                return ok(obj("device_token", deviceToken));
            }
            case "api/v1/users/login": {
                JsonObject found = byEmail(q.get("email"));
                if (found == null || !found.has("password") || !str(found, "password").equals(q.get("password"))) {
                    return error(401, "auth_failed", "Wrong email or password");
                }
                return login(found, q.get("device_token"));
            }
            case "api/v1/users/google-token-sign-in": {
                JsonObject claims = jwtClaims(q.get("id_token"));
                if (claims == null || !validEmail(str(claims, "email"))) return error(401, "auth_failed", "Invalid Google token");
                JsonObject found = byEmail(str(claims, "email"));
                return login(found != null ? found : newUser(str(claims, "email"), str(claims, "given_name"), str(claims, "family_name")),
                        q.get("device_token"));
            }
            case "api/v1/users/autologin-token-login": {
                JsonObject found = mMagicTokens.remove(q.get("autologin_token"));
                if (found == null) return error(401, "auth_failed", "Unknown or used login link");
                return login(found, q.get("device_token"));
            }
            case "api/v1/users/create": {
                if (!validEmail(q.get("email"))) return error(400, "invalid_email", "Not an email address");
                if (byEmail(q.get("email")) != null) return error(409, "email_taken", "The email is registered already");
                JsonObject created = newUser(q.get("email"), "", "");
                sendMagicLink(created);
                return login(created, q.get("device_token"));
            }
            case "api/v1/users/logout":
                if (token == null || !mDeviceTokens.containsKey(token)) return unauthorized();
                mDeviceTokens.put(token, null);
                return ok(new JsonObject());
            case "api/v1/magic-link/send": {
                if (!validEmail(q.get("email"))) return error(400, "invalid_email", "Not an email address");
                JsonObject found = byEmail(q.get("email"));
                if (found == null) return error(404, "user_not_found", "No account with this email");
                sendMagicLink(found);
                return ok(new JsonObject());
            }
            case "api/v1/user/info":
                return user == null ? unauthorized() : ok(userJson(user));
            case "api/v3/users/subscriptions":
                if (token == null || !mDeviceTokens.containsKey(token) && !mAccessTokens.containsKey(token)) return unauthorized();
                return ok(obj("subscriptions", user == null ? new JsonArray() : user.get("subscriptions")));
            case "api/v1/google-play-billing/verify-purchase":
                return user == null ? unauthorized() : verify(user, JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject());
            case "api/v1/content/share-url": {
                if (user == null) return unauthorized();
                if (!hasAccess(user, "mobile") || !hasAccess(user, "club")) {
                    return error(403, "insufficient_content_access", "Unlocking articles needs a club subscription");
                }
                JsonObject post = null;
                String articlePath = q.getOrDefault("url", "").replaceAll("/$", "");
                for (JsonObject candidate : mPosts) {
                    if (postUrl(candidate).substring(mSite.length()).replaceAll("/$", "").equals(articlePath)) post = candidate;
                }
                if (post == null) return error(404, "post_not_found", "No article at " + q.get("url"));
                return ok(obj("data", obj("url", postUrl(post) + "?unlock=" + UUID.randomUUID().toString().substring(0, 8))));
            }
            case "api/v2/follow/list":
                return user == null ? unauthorized() : ok(obj("follows", user.get("follows")));
            case "api/v2/follow/subscribe":
            case "api/v2/follow/unsubscribe": {
                if (user == null) return unauthorized();
                String[] topic = q.getOrDefault("topic", "").split("\\.", 2);
                if (topic.length != 2 || topic[0].equals("category") || !mTerms.containsKey(topic[0])
                        || !mTerms.get(topic[0]).containsKey(topic[1])) {
                    return error(404, "topic_not_found", "No topic " + q.get("topic"));
                }
                JsonArray follows = user.getAsJsonArray("follows");
                for (int i = follows.size() - 1; i >= 0; i--) {
                    if (q.get("topic").equals(str(follows.get(i).getAsJsonObject(), "topic"))) follows.remove(i);
                }
                if (path.endsWith("/subscribe")) follows.add(follow(q.get("topic")));
                return ok(new JsonObject());
            }
            default:
                return notFound();
        }
    }

    private Reply login(JsonObject user, String deviceToken) {
        String accessToken = "at-" + UUID.randomUUID();
        mAccessTokens.put(accessToken, user);
        if (deviceToken != null && mDeviceTokens.containsKey(deviceToken)) mDeviceTokens.put(deviceToken, user);
        JsonObject json = userJson(user);
        json.add("access", obj("token", accessToken));
        return ok(json);
    }

    private JsonObject userJson(JsonObject user) {
        return obj("user", obj("id", user.get("id"), "uuid", str(user, "uuid"), "first_name", str(user, "first_name"),
                        "last_name", str(user, "last_name"), "email", str(user, "email")),
                "user_meta", obj("ads_disabled", user.has("ads_disabled") && user.get("ads_disabled").getAsBoolean()));
    }

    private JsonObject newUser(String email, String firstName, String lastName) {
        int id = 100;
        for (JsonObject user : mUsers) id = Math.max(id, user.get("id").getAsInt());
        JsonObject user = obj("id", id + 1, "uuid", UUID.randomUUID().toString(), "email", email, "first_name", firstName,
                "last_name", lastName, "subscriptions", new JsonArray(), "follows", new JsonArray(), "bookmarks", new JsonArray(),
                "reads", new JsonArray());
        mUsers.add(user);
        return user;
    }

    private void sendMagicLink(JsonObject user) {
        String token = "ml-" + UUID.randomUUID();
        mMagicTokens.put(token, user);
        mMagicLinks.add(str(mData, "magic_link") + "?token=" + token + "&email=" + enc(str(user, "email")));
    }

    /** Grants the products of receipts whose purchase token the store has as a paid order; any other receipt fails them all. */
    private Reply verify(JsonObject user, JsonObject body) {
        JsonArray receipts = body.getAsJsonArray("receipts");
        if (receipts == null || receipts.size() == 0) return error(400, "invalid_receipt", "No receipt");
        List<JsonObject> grants = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement receipt : receipts) {
            JsonObject purchase = JsonParser.parseString(receipt.getAsString()).getAsJsonObject();
            String token = str(purchase, "purchaseToken");
            String product = purchase.has("productId") ? str(purchase, "productId")
                    : purchase.has("productIds") ? purchase.getAsJsonArray("productIds").get(0).getAsString() : null;
            boolean paid = false;
            for (JsonElement order : mData.getAsJsonArray("store_orders")) {
                JsonObject paidOrder = order.getAsJsonObject();
                paid |= str(paidOrder, "purchaseToken").equals(token) && str(paidOrder, "productId").equals(product);
            }
            JsonObject plan = product == null ? null : mData.getAsJsonObject("store_products").getAsJsonObject(product);
            if (!paid || plan == null) return error(400, "invalid_receipt", "The store has no paid order for this receipt");
            grants.add(obj("id", "gp-" + token, "code", product, "access", plan.get("access"),
                    "start_at", TIME.format(Instant.ofEpochMilli(now)),
                    "end_at", TIME.format(Instant.ofEpochMilli(now + plan.get("days").getAsLong() * 86_400_000L))));
        }
        JsonArray subscriptions = user.getAsJsonArray("subscriptions");
        for (JsonObject grant : grants) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (str(grant, "id").equals(str(subscriptions.get(i).getAsJsonObject(), "id"))) subscriptions.remove(i);
            }
            subscriptions.add(grant);
        }
        return ok(new JsonObject());
    }

    private boolean hasAccess(JsonObject user, String access) {
        if (user == null) return false;
        long now = System.currentTimeMillis();
        for (JsonElement element : user.getAsJsonArray("subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            if (time(str(subscription, "start_at")) <= now && now <= time(str(subscription, "end_at"))
                    && strings(subscription.getAsJsonArray("access")).contains(access)) return true;
        }
        return false;
    }

    private JsonObject userOf(String token) {
        if (token == null) return null;
        return mAccessTokens.containsKey(token) ? mAccessTokens.get(token) : mDeviceTokens.get(token);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : mUsers) if (str(user, "email").equalsIgnoreCase(String.valueOf(email))) return user;
        return null;
    }

    private static JsonObject jwtClaims(String jwt) {
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonObject follow(String topic) {
        return obj("topic", topic, "source", "mobile", "created_at", TIME.format(Instant.now()));
    }

    // ---------------------------------------------------------------- bookmarks

    private Reply bookmarks(String method, Map<String, String> q, JsonObject user, byte[] body) {
        if (user == null) return unauthorized();
        JsonArray bookmarks = user.getAsJsonArray("bookmarks");
        long now = System.currentTimeMillis();
        Reply reply;
        if (method.equals("GET")) {
            JsonArray changed = new JsonArray();
            for (JsonElement element : bookmarks) {
                JsonObject bookmark = element.getAsJsonObject();
                if (q.get("timestamp") == null ? "new".equals(str(bookmark, "status"))
                        : bookmark.get("updated").getAsLong() > Long.parseLong(q.get("timestamp"))) changed.add(bookmark);
            }
            reply = ok(obj("bookmarks", changed));
        } else {
            JsonObject in = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            String type = q.get("type");
            String status = str(in, "status");
            if (!"read_later".equals(type) && !"archive".equals(type)) {
                return error(400, "invalid_type", "type must be read_later or archive");
            }
            if (!"new".equals(status) && !"deleted".equals(status) || str(in, "remote_id") == null) {
                return error(400, "invalid_bookmark", "status new or deleted and remote_id are required");
            }
            JsonObject bookmark = null;
            for (JsonElement element : bookmarks) {
                JsonObject candidate = element.getAsJsonObject();
                if (str(in, "remote_id").equals(str(candidate, "remote_id")) && type.equals(str(candidate, "type"))) bookmark = candidate;
            }
            if (bookmark == null) {
                bookmark = bookmark(str(in, "remote_id"), type, status, str(in, "url"), str(in, "client"), now);
                bookmarks.add(bookmark);
            } else {
                bookmark.addProperty("status", status);
                bookmark.addProperty("updated", now);
            }
            reply = ok(obj("bookmark", bookmark));
        }
        reply.headers.put("timestamp", String.valueOf(now));
        return reply;
    }

    private JsonObject bookmark(String postId, String type, String status, String url, String client, long at) {
        JsonObject post = post(postId);
        String postUrl = post != null ? postUrl(post) : url;
        JsonObject bookmark = obj("bookmark_id", "b" + (++mSeq), "created", at, "updated", at, "status", status, "type", type,
                "source", "zenririx", "client", client, "remote_id", postId, "url", postUrl,
                "url_host_with_path", postUrl == null ? null : postUrl.replaceFirst("^https?://", ""));
        if (post != null) {
            List<String> names = new ArrayList<>();
            for (String id : strings(post.getAsJsonArray("authors"))) names.add(str(term("author", id), "name"));
            bookmark.addProperty("title", str(post, "title"));
            bookmark.addProperty("description", str(post, "excerpt"));
            bookmark.addProperty("author", String.join(", ", names));
            if (post.has("image")) bookmark.addProperty("image", imageUrl(str(post, "image"), 720, 480));
        }
        return bookmark;
    }

    // ---------------------------------------------------------------- tracker and capping

    /** Stores the event; a "load" pageview of a known user counts as that user reading the article. */
    private Reply track(String path, byte[] body) {
        if (!path.equals("track/pageview") && !path.equals("track/event")) return notFound();
        JsonObject event = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        mTracker.add(obj("path", path, "body", event));
        if ("load".equals(str(event, "action")) && event.has("article") && event.get("article").isJsonObject() && event.has("user")) {
            for (JsonObject user : mUsers) {
                if (str(user, "id").equals(str(event.getAsJsonObject("user"), "id"))) {
                    String postId = str(event.getAsJsonObject("article"), "id");
                    user.getAsJsonArray("reads").add(obj("post", postId, "at", System.currentTimeMillis()));
                }
            }
        }
        return new Reply(202, "text/plain", new byte[0]);
    }

    /**
     * The devices of a user that were seen within the window, each with the time it claimed the
     * reading (a new device, or hello with determined=1, claims now). The latest claims win: a
     * device with as many later claims as allowed devices (data's capping_devices + tolerance) is
     * blocked.
     */
    private Reply capping(String op, Map<String, String> q) {
        String userId = q.get("user");
        String device = q.get("device");
        if (empty(userId) || empty(device)) return json(400, obj("success", false));
        long now = System.currentTimeMillis();
        Map<String, long[]> devices = mCapping.computeIfAbsent(userId, key -> new HashMap<>());
        devices.values().removeIf(seen -> seen[1] < now - mData.get("capping_window_s").getAsLong() * 1000);
        long[] seen = devices.get(device);
        switch (op) {
            case "hello":
                if (seen == null || "1".equals(q.get("determined"))) devices.put(device, seen = new long[]{now, now});
                break;
            case "ping":
                if (seen == null) devices.put(device, seen = new long[]{now, now});
                break;
            case "stayTuned":
                if (seen == null) devices.put(device, seen = new long[]{0, now});
                break;
            case "bye":
                devices.remove(device);
                return json(200, obj("success", true, "pause", false, "block", false));
            case "event":
                return json(200, obj("success", true));
            default:
                return notFound();
        }
        seen[1] = now;
        long claim = seen[0];
        long later = devices.values().stream().filter(other -> other[0] > claim).count();
        boolean block = later >= mData.get("capping_devices").getAsInt() + Long.parseLong(q.getOrDefault("tolerance", "0"));
        return json(200, obj("success", true, "pause", block, "block", block));
    }

    // ---------------------------------------------------------------- files

    /** Images and audio are made from their names (size, length); other files come from files/ beside data.json. */
    private Reply file(String name) throws IOException {
        Matcher image = IMAGE.matcher(name);
        if (image.matches()) {
            return new Reply(200, "image/png", png(name, Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2))));
        }
        Matcher audio = AUDIO.matcher(name);
        if (audio.matches()) return new Reply(200, "audio/wav", wav(Integer.parseInt(audio.group(1))));
        Path files = mDir.resolve("files").normalize();
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) return notFound();
        String type = name.endsWith(".css") ? "text/css" : name.endsWith(".js") ? "application/javascript" : "text/html";
        return new Reply(200, type + "; charset=utf-8", Files.readAllBytes(file));
    }

    /** An RGB PNG in a colour taken from the name, darkening towards the bottom. */
    private static byte[] png(String name, int width, int height) throws IOException {
        int rgb = name.hashCode();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                double shade = 1 - 0.5 * y / height;
                for (int x = 0; x < width; x++) {
                    for (int c = 0; c < 3; c++) row[1 + x * 3 + c] = (byte) (((rgb >> (16 - 8 * c)) & 0xff) * shade);
                }
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        png.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(UTF_8)).array());
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An 8 kHz 8-bit mono WAV with a 440 Hz tone of the given length. */
    private static byte[] wav(int seconds) {
        int samples = SAMPLE_RATE * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(UTF_8)).putInt(36 + samples).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(UTF_8)).putInt(samples);
        for (int i = 0; i < samples; i++) wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        return wav.array();
    }

    // ---------------------------------------------------------------- helpers

    private static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    /** The status fields as services/BaseResponse names them. */
    private static Reply ok(JsonObject json) {
        json.addProperty("status", "ok");
        return json(200, json);
    }

    private static Reply error(int code, String error, String message) {
        return json(code, obj("status", "error", "error", error, "code", error, "message", message));
    }

    private static Reply unauthorized() {
        return error(401, "unauthorized", "Missing or invalid token");
    }

    private static Reply notFound() {
        return error(404, "not_found", "No such resource");
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else if (value instanceof Boolean) json.addProperty(key, (Boolean) value);
            else if (value != null) json.addProperty(key, value.toString());
        }
        return json;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        for (JsonElement element : array) result.add(element.getAsString());
        return result;
    }

    private static boolean has(JsonArray ids, List<String> topics, String prefix) {
        for (String id : strings(ids)) if (topics.contains(prefix + id)) return true;
        return false;
    }

    private static boolean isBlog(JsonObject post) {
        return post.has("settings") && strings(post.getAsJsonArray("settings")).contains("blog");
    }

    private static String plural(String type) {
        return type.equals("category") ? "categories" : type + "s";
    }

    private JsonObject post(String id) {
        for (JsonObject post : mPosts) if (str(post, "id").equals(id)) return post;
        return null;
    }

    /** An author, tag, category or live by id or slug. */
    private JsonObject term(String type, String idOrSlug) {
        for (JsonObject term : mTerms.get(type).values()) {
            if (str(term, "id").equals(idOrSlug) || idOrSlug.equals(str(term, "slug"))) return term;
        }
        return null;
    }

    private List<JsonObject> filter(Predicate<JsonObject> predicate) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject post : mPosts) if (predicate.test(post)) result.add(post);
        return result;
    }

    /** Milliseconds of an ISO 8601 time with offset, also "+0100" as java.text writes it. */
    private static long time(String text) {
        return OffsetDateTime.parse(text.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli();
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), UTF_8),
                    URLDecoder.decode(equals < 0 ? "" : pair.substring(equals + 1), UTF_8));
        }
        return params;
    }
}
