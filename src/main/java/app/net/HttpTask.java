package app.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.callback.TextCallback;
import app.exception.RequestException;
import app.json.RequestExecutor;

/**
 * Posts one JSON body in the background and hands the reply text (null when none came) to the
 * callback on the main thread.
 */
public class HttpTask {

    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final JSONObject body;
    private final TextCallback callback;
    private String url;
    private int timeoutMs;

    public HttpTask(JSONObject body, TextCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    public void prepare(String url, int timeoutMs, boolean unused, String requestName) {
        this.url = url;
        this.timeoutMs = timeoutMs;
    }

    public void execute() {
        worker.execute(() -> {
            String text = null;
            try {
                text = RequestExecutor.post(url, body == null ? "{}" : body.toString(), timeoutMs);
            } catch (RequestException e) {
                Log.e("HttpTask", e.getMessage());
            }
            final String reply = text;
            main.post(() -> callback.onText(reply));
        });
    }
}
