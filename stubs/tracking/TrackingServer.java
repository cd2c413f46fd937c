package tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mobility SDK's servers, its core and tracking hosts (sign-in services): an HTTP
 * server on 127.0.0.1 at the port of the setting tracking.port (default 8090), where the SDK's
 * setting file changers.properties and config.AppConfig point. Routes:
 * - POST /api/oauth/token: a client token; /api/login (uuid) and /api/user (a new uuid): a user
 *   token, with the client token; /api/motion-tag/authenticate: the tracker's token, and
 *   /api/motion-tag/connect, /disconnect, with the user token. Users are kept in memory.
 * - POST /api/event_batches: takes the tracker's gzipped JSON event batch with a bearer token and
 *   keeps it in memory. Each failNext() of a test makes one more upload answer 500.
 * A request without the token it needs answers 401.
 */
public final class TrackingServer {

    private final HttpServer server;
    private final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger failures = new java.util.concurrent.atomic.AtomicInteger();

    private TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/event_batches", this::eventBatch);
        server.createContext("/api/", this::sdk);
        server.start();
    }

    public static TrackingServer start() throws IOException {
        return new TrackingServer(Integer.getInteger("tracking.port", 8090));
    }

    public void stop() {
        server.stop(0);
    }

    /** The batches received, in order. */
    public List<JSONObject> batches() {
        return batches;
    }

    /** One more upload fails with 500, as a server error would. */
    public void failNext() {
        failures.incrementAndGet();
    }

    private final java.util.Set<String> clientTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Map<String, String> userTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** The uuids signed in, by user token. */
    public java.util.Map<String, String> users() {
        return userTokens;
    }

    private void sdk(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        String token = auth.substring(auth.indexOf(' ') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = null;
        try {
            if (path.equals("/api/oauth/token")) {
                String client = "client-" + java.util.UUID.randomUUID();
                clientTokens.add(client);
                reply = new JSONObject().put("token_type", "Bearer").put("expires_in", 3600).put("access_token", client).toString();
            } else if ((path.equals("/api/login") || path.equals("/api/user")) && clientTokens.contains(token)) {
                String uuid = path.equals("/api/user") ? java.util.UUID.randomUUID().toString() : new JSONObject(body).getString("uuid");
                String user = "user-" + java.util.UUID.randomUUID();
                userTokens.put(user, uuid);
                reply = data(new JSONObject().put("token", user).put("uuid", uuid));
            } else if (path.equals("/api/motion-tag/authenticate") && userTokens.containsKey(token)) {
                reply = data(new JSONObject().put("access_token", "tracker-" + userTokens.get(token))
                        .put("motion_tag_user_id", userTokens.get(token)));
            } else if (path.startsWith("/api/motion-tag/") && userTokens.containsKey(token)) {
                reply = data(new JSONObject());
            }
        } catch (JSONException e) {
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String data(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data).put("status", 0).toString();
    }

    private void eventBatch(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Bearer ")) {
            status = 401;
        } else if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            status = 500;
        } else {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                batches.add(new JSONObject(body.toString(StandardCharsets.UTF_8)));
                status = 201;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
