package app.callback;

import app.model.ApiResponse;

/**
 * Outcome of a ping or another call without a reply body: onComplete, or onError with the error.
 */
public interface ApiCallback {
    void onComplete();

    void onError(ApiResponse error);
}
