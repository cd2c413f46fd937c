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
 *   /api/motion-tag/connect, /disconnect (the listed activities' source becomes motion tag, 11, or
 *   manual, 1), with the user token. Users are kept in memory, each with a number.
 * - With the user token: GET /api/user/me: the user's number and Pusher user; GET
 *   /api/beams/token/{number}?user_id={number}: a Beams token for that user only; POST
 *   /api/user-referral/add-referee: keeps the user's referee; GET /api/tracking-source/list/: the
 *   source of each of the user's activities; GET /api/statistics/sdk: the CO2 a car would have
 *   emitted over the distance between the user's uploaded waypoints (120 g/km), one coin per 5000 g.
 *   With the client token, GET /api/endios/config: those 5000 g a coin and the coin's name.
 * - POST /api/event_batches: takes the tracker's gzipped JSON event batch with a bearer token and
 *   keeps it in memory, with its user's. Each failNext() of a test makes one more upload answer 500.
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
    private final java.util.Map<String, Integer> userNumbers = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, String> trackerTokens = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, String> referees = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.Map<Integer, Integer>> sources = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, List<JSONObject>> userBatches = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int CO2_GRAMS_PER_KM = 120;
    private static final int CO2_GRAMS_PER_COIN = 5000;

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
                userNumbers.computeIfAbsent(uuid, u -> userNumbers.size() + 1);
                reply = data(new JSONObject().put("token", user).put("uuid", uuid));
            } else if (path.equals("/api/motion-tag/authenticate") && userTokens.containsKey(token)) {
                trackerTokens.put("tracker-" + userTokens.get(token), userTokens.get(token));
                reply = data(new JSONObject().put("access_token", "tracker-" + userTokens.get(token))
                        .put("motion_tag_user_id", userTokens.get(token)));
            } else if (path.startsWith("/api/motion-tag/") && userTokens.containsKey(token)) {
                org.json.JSONArray list = new JSONObject(body).getJSONObject("data").getJSONArray("list");
                java.util.Map<Integer, Integer> own = sources.computeIfAbsent(userTokens.get(token), u -> new java.util.concurrent.ConcurrentHashMap<>());
                for (int i = 0; i < list.length(); i++) own.put(list.getInt(i), path.endsWith("/connect") ? 11 : 1);
                reply = data(new JSONObject());
            } else if (path.equals("/api/user/me") && userTokens.containsKey(token)) {
                String uuid = userTokens.get(token);
                reply = data(new JSONObject().put("user", new JSONObject().put("id", userNumbers.get(uuid)).put("pusher_user_id", uuid)));
            } else if (path.startsWith("/api/beams/token/") && userTokens.containsKey(token)
                    && path.equals("/api/beams/token/" + userNumbers.get(userTokens.get(token)))
                    && ("user_id=" + userNumbers.get(userTokens.get(token))).equals(exchange.getRequestURI().getQuery())) {
                reply = new JSONObject().put("token", "beams-" + java.util.UUID.randomUUID()).toString();
            } else if (path.equals("/api/user-referral/add-referee") && userTokens.containsKey(token)) {
                referees.put(userTokens.get(token), new JSONObject(body).get("referee_id").toString());
                reply = data(new JSONObject());
            } else if (path.equals("/api/tracking-source/list/") && userTokens.containsKey(token)) {
                org.json.JSONArray list = new org.json.JSONArray();
                for (java.util.Map.Entry<Integer, Integer> own : sources.getOrDefault(userTokens.get(token), java.util.Collections.emptyMap()).entrySet()) {
                    list.put(new JSONObject().put("source_id", own.getValue()).put("activity_id", own.getKey()));
                }
                reply = new JSONObject().put("data", list).put("status", 0).toString();
            } else if (path.equals("/api/statistics/sdk") && userTokens.containsKey(token)) {
                double grams = kilometres(userBatches.getOrDefault(userTokens.get(token), java.util.Collections.emptyList())) * CO2_GRAMS_PER_KM;
                reply = new JSONObject().put("user", new JSONObject().put("co2_avoided", grams).put("co2_per_recoin", CO2_GRAMS_PER_COIN)
                        .put("recoins", Math.floor(grams / CO2_GRAMS_PER_COIN))
                        .put("co2_for_next_recoin", CO2_GRAMS_PER_COIN - grams % CO2_GRAMS_PER_COIN)).toString();
            } else if (path.equals("/api/endios/config") && clientTokens.contains(token)) {
                reply = new JSONObject().put("co2_needed_to_coin", CO2_GRAMS_PER_COIN).put("coin_images", new JSONObject())
                        .put("coin_name", new JSONObject().put("singular", "coin").put("plural", "coins")).toString();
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

    /** The distance between the batches' waypoints, in order. */
    private static double kilometres(List<JSONObject> batches) throws JSONException {
        double metres = 0;
        JSONObject last = null;
        for (JSONObject batch : batches) {
            org.json.JSONArray events = batch.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (!"Waypoint".equals(event.optString("type"))) continue;
                if (last != null) {
                    float[] between = new float[1];
                    android.location.Location.distanceBetween(last.getDouble("latitude"), last.getDouble("longitude"),
                            event.getDouble("latitude"), event.getDouble("longitude"), between);
                    metres += between[0];
                }
                last = event;
            }
        }
        return metres / 1000;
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
                JSONObject batch = new JSONObject(body.toString(StandardCharsets.UTF_8));
                batches.add(batch);
                String user = trackerTokens.get(auth.substring("Bearer ".length()));
                if (user != null) userBatches.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(batch);
                status = 201;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
