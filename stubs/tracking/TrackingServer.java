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
 * Stand-in for the tracker's tracking server (the SDK's tracking host): an HTTP server on
 * 127.0.0.1 at the port of the setting tracking.port (default 8090), where config.AppConfig
 * points the tracker. POST /api/event_batches takes a gzipped JSON event batch with a bearer
 * token and keeps it in memory; without a token it answers 401. Each failNext() of a test makes
 * one more upload answer 500.
 */
public final class TrackingServer {

    private final HttpServer server;
    private final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger failures = new java.util.concurrent.atomic.AtomicInteger();

    private TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/event_batches", this::eventBatch);
        server.start();
    }

    public static TrackingServer start() throws IOException {
        return new TrackingServer(Integer.getInteger("tracking.port", 8090));
    }

    /** The address to point config.AppConfig at: http://127.0.0.1:port/. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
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
