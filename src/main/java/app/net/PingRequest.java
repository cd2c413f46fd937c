package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.exception.RequestException;
import app.json.RequestExecutor;
import app.model.ApiResponse;
import app.user.TrafficItemFilter;

/**
 * A plain GET of a URL (the backend's /ping). A reply of any kind is an accepted answer; no reply
 * is an "error" with code 1.
 */
public class PingRequest {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final TrafficItemFilter callback;

    public PingRequest(String url, TrafficItemFilter callback) {
        this.url = url;
        this.callback = callback;
    }

    public void send() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ApiResponse response;
            try {
                RequestExecutor.post(url, null, 6 * 1000);
                response = new ApiResponse("ping", 0, "");
                response.setState("accept");
            } catch (RequestException e) {
                response = new ApiResponse("ping", 1, e.getMessage());
            }
            final ApiResponse answer = response;
            main.post(() -> callback.matches(answer));
        });
        executor.shutdown();
    }
}
