package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.CompletionCallback;
import app.callback.ResponseCallback;
import app.exception.RequestException;
import app.config.AppSettings;
import app.model.ApiResponse;
import app.request.ApiRequest;

/**
 * Sends requests one after another on a background thread and answers on the main thread:
 * onSuccess for an accepted reply, onFailure for any other and for a reply that never came
 * (status "error", code 1).
 */
public class RequestSender {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String appUrl = "";

    private final String url;
    private final ResponseCallback callback;

    public RequestSender(String url, ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /** The application URL shared by every sender; kept for requests made without a URL. */
    public static synchronized void setUrl(String url) {
        appUrl = url == null ? "" : url;
    }

    public static synchronized String getUrl() {
        return appUrl;
    }

    /** Runs the step after every request already queued, then answers on the main thread. */
    public static void execute(final CompletionCallback completion) {
        worker.execute(() -> main.post(completion::onComplete));
    }

    public void send(final ApiRequest request) {
        final String target = url == null || url.isEmpty() ? getUrl() : url;
        worker.execute(() -> {
            ApiResponse response;
            try {
                response = request.send(target);
            } catch (RequestException e) {
                response = new ApiResponse(request.getCommand(), 1, e.getMessage());
                response.setRequest(request);
            }
            final ApiResponse answer = response;
            // As the request queue does: an accepted reply of a cacheable request is kept by its name.
            if (answer.getStatus() == 1) {
                AppSettings.getInstance().cacheResponse(request.getRequestName(), answer);
            }
            main.post(() -> {
                if (answer.isSuccess()) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFailure(answer);
                }
            });
        });
    }
}
