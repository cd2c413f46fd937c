/*
 * Submits a coupon code through the payment SDK's API client and reports progress through
 * LiveData. requestCode checks the client state and then schedules submitCoupon on the main thread
 * after 200 ms. Its response reaches handleResponse, which on "accept" schedules a forced
 * transaction refresh whose response reaches handleLegacyResponse. inFlight blocks a second
 * request until a handler clears it. statusCode starts at 2, is 3 while submitting and 4 after a
 * successful refresh, with -1 for login or network errors and -2 for other failures.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.PaymentSdk;

import app.model.ApiError;

import app.model.ApiResponse;

import app.user.TrafficItemFilter;

import app.security.EventLogger;

public class ShareableViewModel extends ViewModel {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean enabled = false;

    /**
     * Only the latest scheduled task is kept here; scheduling again replaces the reference without
     * removing the earlier callback from the handler.
     */
    private Runnable pendingTask;
    private final MutableLiveData<Integer> statusCode = new MutableLiveData<>();
    private MutableLiveData<Boolean> invalidLogin;
    private MutableLiveData<ApiResponse> shareResult;
    private ApiResponse lastResponse = null;
    private boolean inFlight = false;

    /**
     * inFlight is cleared before the switch, so the refresh scheduled on "accept" is not blocked.
     * "accept" leaves statusCode at 3 until handleLegacyResponse sets 4. Because setValue is used,
     * this callback must arrive on the main thread.
     */
    private boolean handleResponse(ApiResponse res) {
        String state = res.getState();
        lastResponse = res;

        getShareResult().setValue(res);
        inFlight = false;

        switch (state) {
            case "accept":
                reloadTransactions();
                break;
            case "reject":
                ApiError err = ApiError.from(res);
                Log.e("ShareableVM", "callback reject: " + err.getCode() + " " + err.getMessage());
                statusCode.setValue(-2);
                break;
            case "pending":
                statusCode.setValue(-2);
                break;
            case "error":
                // Error code 5 also raises invalidLogin; codes 5 and 1 map to -1, and every other
                // code maps to -2.
                if (res.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    getInvalidLogin().setValue(true);
                    statusCode.setValue(-1);
                } else if (res.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                    statusCode.setValue(-1);
                } else {
                    statusCode.setValue(-2);
                }
                ApiError err2 = ApiError.from(res);
                Log.e("ShareableVM", "callback reject: " + err2.getCode() + " " + err2.getMessage());
                break;
            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
        }
        return true;
    }

    /**
     * In the "error" branch, -1 is set first and then overwritten with -2 for codes other than 5
     * and 1. Since setValue notifies active observers at once, they see both values.
     */
    private boolean handleLegacyResponse(ApiResponse res) {
        inFlight = false;

        String state = res.getState();
        lastResponse = res;

        getShareResult().setValue(res);

        switch (state) {
            case "accept":
                statusCode.setValue(4);
                break;
            case "reject":
                statusCode.setValue(-2);
                Log.e("ShareableVM", "callback reject: " + ApiError.from(res).getCode());
                break;
            case "pending":
                statusCode.setValue(-2);
                break;
            case "error":
                statusCode.setValue(-1);
                Log.e("ShareableVM", "onComplete. no net. int err: " + res.getCode());
                Log.e("ShareableVM", "onComplete. no net: err: " + res.getErrorCode());
                if (res.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    getInvalidLogin().setValue(true);
                } else if (res.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                } else {
                    statusCode.setValue(-2);
                }
                Log.e("ShareableVM", "callback reject: " + ApiError.from(res).getCode());
                break;
            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
        }
        return true;
    }

    private void submitCoupon(String confirmationCode) {
        // A call made while a request is outstanding is dropped without any status change.
        if (!inFlight) {
            inFlight = true;
            statusCode.setValue(3);
            PaymentSdk.getInstance().getApiClient().updateField("consumer_str_coupon", confirmationCode, responseHandler());
        }
    }

    private void refreshTransactions() {
        if (!inFlight) {
            inFlight = true;
            PaymentSdk.getInstance().getApiClient().fetchTransactions(legacyResponseHandler(),
                    EventLogger.createReference("user_update", "Transactions update share ticket force_skip_cache"),
                    "force_skip_cache");
        }
    }

    private void postCodeRequest(String code) {
        // Continues only when isGuest and isSessionRenewable both return true; otherwise it logs
        // and returns without scheduling anything or touching statusCode.
        if (!PaymentSdk.getInstance().getApiClient().isGuest()) {
            Log.e("ShareableVM", "OTP is broken when postCodeRequest");
            return;
        }
        if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable()) {
            Log.e("ShareableVM", "No user exists when postCodeRequest!");
            return;
        }

        pendingTask = pendingTaskFor(code);
        // Posting to the main looper makes submitCoupon, and its setValue calls, run on the main
        // thread.
        mainHandler.postDelayed(pendingTask, 200);
    }

    private void reloadTransactions() {
        if (!PaymentSdk.getInstance().getApiClient().isGuest()) {
            Log.e("ShareableVM", "OTP is broken when reloading transactions");
            return;
        }
        if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable()) {
            Log.e("ShareableVM", "No user exists when reloading transactions!");
            return;
        }

        // Uses the same two client checks as postCodeRequest before scheduling the forced refresh.
        pendingTask = pendingReloadTask();
        mainHandler.postDelayed(pendingTask, 200);
    }

    /**
     * Seeds 2 on the first read if nothing has been set. statusCode is created eagerly, while the
     * other two LiveData are created on first access.
     */
    public MutableLiveData<Integer> getStatusCode() {
        if (statusCode.getValue() == null) {
            statusCode.setValue(2);
        }
        return statusCode;
    }

    public MutableLiveData<Boolean> getInvalidLogin() {
        if (invalidLogin == null) {
            invalidLogin = new MutableLiveData<>();
        }
        return invalidLogin;
    }

    public MutableLiveData<ApiResponse> getShareResult() {
        if (shareResult == null) {
            shareResult = new MutableLiveData<>();
        }
        return shareResult;
    }

    private TrafficItemFilter responseHandler() {
        // The returned boolean is whatever the handler returns, which is always true.
        return (res) -> ShareableViewModel.this.handleResponse(res);
    }

    private TrafficItemFilter legacyResponseHandler() {
        return (res) -> ShareableViewModel.this.handleLegacyResponse(res);
    }

    private Runnable pendingTaskFor(String code) {
        return () -> ShareableViewModel.this.submitCoupon(code);
    }

    private Runnable pendingReloadTask() {
        return () -> ShareableViewModel.this.refreshTransactions();
    }

    public ApiResponse getLastResponse() {
        return lastResponse;
    }

    /**
     * Returns at once; the submission runs later on the main thread, or not at all if the client
     * checks fail.
     */
    public void requestCode(String code) {
        postCodeRequest(code);
    }

}
