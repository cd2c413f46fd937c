package app.callback;

import app.model.ApiResponse;

/**
 * Answer of one request: onSuccess for a reply the server accepted, onFailure for any other.
 */
public interface ResponseCallback {
    boolean onSuccess(ApiResponse response);

    boolean onFailure(ApiResponse response);
}
