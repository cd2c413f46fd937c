package app.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.exception.RequestException;
import app.model.ApiResponse;
import app.request.ApiRequest;
import app.security.Clock;

/**
 * Posts a request's signed body to the backend and reads the reply. Each kind of reply has its
 * own executor, whose parseData makes the reply's data object; this one keeps the JSON itself.
 */
public class RequestExecutor {

    private static final int TIMEOUT_MS = 15 * 1000;

    public ApiResponse execute(ApiRequest request, String url, String shopPassword) throws RequestException {
        return parse(request.getCommand(), post(url, request.build(), TIMEOUT_MS));
    }

    /** Reads a reply body and syncs the clock from it. */
    public ApiResponse parse(String command, String text) throws RequestException {
        try {
            JSONObject json = new JSONObject(text);
            Clock.getInstance().sync(json);
            return new ApiResponse(command, json, parseData(json));
        } catch (JSONException e) {
            throw new RequestException("Unreadable reply to " + command, e);
        }
    }

    protected Object parseData(JSONObject json) {
        return json;
    }

    /** POSTs a JSON body (or GETs when body is null) and returns the reply text. */
    public static String post(String url, String body, int timeoutMs) throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return text.toString("UTF-8");
        } catch (IOException e) {
            throw new RequestException("No reply from " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
