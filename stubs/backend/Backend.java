package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, for tests and the start command (test class
 * net.payiq.vilkku.Launcher): an HTTP server on 127.0.0.1 at the port of the setting backend.port
 * (default 8089), with the data file of the setting backend.data (default
 * stubs/backend/data.json). Routes:
 * - POST /api: the signed commands (Commands); GET /api/ping and /ping;
 * - GET /alerts.json: the service alerts of the data file; /images/{name}.png: an alert's picture,
 *   drawn here (a plain square);
 * - GET /app/{shop}/{command}/..., /shop/...: the shop (n-buy and other n- links), help and
 *   licence pages; /map, /locator, /timetables, /feedback: plain pages;
 * - GET /pay/{id}: billing's stand-in, a page that answers unpaid; /identify/{id}: the
 *   identification service's stand-in. Only a test's own markPaid sets a payment paid.
 * Run alone: mvn -B test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=backend.Backend -Dexec.classpathScope=test
 */
public final class Backend {

    private final HttpServer server;
    private final Commands commands;
    private final String base;

    private Backend(int port) throws IOException, JSONException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        commands = new Commands(data, base);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts at the port of the setting backend.port, default 8089. */
    public static Backend start() throws IOException {
        try {
            return new Backend(Integer.getInteger("backend.port", 8089));
        } catch (JSONException e) {
            throw new IOException("backend data file: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in at " + start().url());
    }

    /** The address the region settings point at: http://127.0.0.1:port. */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The disputes the consumers sent, oldest first: id, consumer, transaction, category and text. */
    public JSONArray disputes() {
        return commands.disputes;
    }

    /** A consumer's stored fields (pending number, its _code, ...), for tests; null when none has that login. */
    public JSONObject consumer(String login) {
        return commands.consumers.get(login);
    }

    /** A payment's stored fields with its tickets ("ticket": id, start, duration, stamp), for tests; null when none has that id. */
    public JSONObject payment(String id) {
        return commands.payments.get(id);
    }

    /** Sets a payment paid, as billing would: for tests only, no route reaches it. */
    public void markPaid(String id) {
        try {
            commands.markPaid(id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ping") || path.equals("/api/ping")) {
                send(exchange, 200, "application/json", Commands.reply("accept", 0, "").put("command", "ping").toString());
            } else if (path.startsWith("/api") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", commands.answer(body).toString());
            } else if (path.equals("/alerts.json")) {
                send(exchange, 200, "application/json", commands.alerts().toString());
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
            } else {
                String html = page(path.split("/"));
                send(exchange, html == null ? 404 : 200, "text/html", html == null ? page("Not found", esc(path)) : html);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.getMessage());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page of a path split at '/', or null. The app's WebViews catch the /shop/n-... links. */
    private String page(String[] parts) throws JSONException {
        String first = parts.length > 1 ? parts[1] : "";
        String second = parts.length > 2 ? parts[2] : "";
        switch (first) {
            case "app":
                String command = parts.length > 3 ? parts[3] : "";
                if (command.equals("product")) {
                    return shopPage();
                }
                String rest = String.join("/", Arrays.copyOfRange(parts, Math.min(4, parts.length), parts.length));
                if (command.equals("help")) {
                    return page("Help", "Help on " + esc(rest) + ".");
                }
                return command.equals("license") ? page("Licence", "Terms of use of the demo shop.") : null;
            case "shop":
                return shopPage();
            case "locator":
                return page("Locator", "Nearby: <a href=\"/shop/n-buy/" + commands.products().iterator().next()
                        .getString("id") + "\">a ticket for here</a>");
            case "map":
                return page("Map", "Map of the demo area.");
            case "timetables":
                return page("Timetables", "Timetables of the demo lines.");
            case "feedback":
                return page("Feedback", "Feedback goes to the demo shop.");
            case "pay":
                return page("Payment", "Payment " + esc(second) + " is unpaid: billing is not available here.");
            case "identify":
                return page("Identification", "Identification " + esc(second) + " is not done: no identification service here.");
            default:
                return null;
        }
    }

    private String shopPage() throws JSONException {
        StringBuilder body = new StringBuilder("<ul>");
        for (JSONObject p : commands.products()) {
            body.append("<li><a href=\"/shop/n-buy/").append(p.getString("id")).append("\">").append(p.getString("name"))
                    .append("</a></li>");
        }
        body.append("</ul><p>");
        for (String link : new String[] {"n-travelcard", "n-phonenumber", "n-sharecode", "n-goto-userselect", "n-logout"}) {
            body.append("<a href=\"/shop/").append(link).append("\">").append(link).append("</a> ");
        }
        return page(commands.shop().getString("name"), body.append("</p>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
