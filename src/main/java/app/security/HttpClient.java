package app.security;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A plain GET for app/common/HttpRequestTask: execute gives ["ok", body] when a body was read, else
 * ["error", the error body or ""]; the status and the error message stay for the caller to read.
 */
public class HttpClient {

    private final BooleanSupplier cancelled;
    private int timeout = 30000;
    private int statusCode = 0;
    private String errorMessage = null;
    private boolean loggingEnabled = true;

    public HttpClient(BooleanSupplier cancelled) {
        this.cancelled = cancelled;
    }

    /** HttpURLConnection needs no set-up from the context. */
    public static void initialize(Context context) {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<String> execute(String url) {
        if (cancelled.getAsBoolean()) {
            errorMessage = "cancelled";
            return Arrays.asList("error", "");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            statusCode = connection.getResponseCode();
            boolean ok = statusCode < 400;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (loggingEnabled) {
                Log.d("HttpClient", statusCode + " " + url);
            }
            if (!ok) {
                errorMessage = "HTTP " + statusCode;
            }
            return Arrays.asList(ok ? "ok" : "error", body);
        } catch (Exception e) {
            errorMessage = String.valueOf(e.getMessage());
            return Arrays.asList("error", "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
