package app.security;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A plain GET of a URL for HttpRequestTask: execute gives ["ok", body] or ["error", message], and
 * keeps the HTTP status and the error message.
 */
public class HttpClient {

    private final BooleanSupplier stopped;
    private int timeout = 15000;
    private int statusCode;
    private String errorMessage;
    private boolean loggingEnabled = true;

    public HttpClient(BooleanSupplier stopped) {
        this.stopped = stopped;
    }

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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            statusCode = connection.getResponseCode();
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && !stopped.getAsBoolean() && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return Arrays.asList("ok", body.toString("UTF-8"));
        } catch (IOException e) {
            errorMessage = String.valueOf(e.getMessage());
            if (loggingEnabled) {
                Log.e("HttpClient", "GET " + url + ": " + errorMessage);
            }
            return Arrays.asList("error", errorMessage);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
