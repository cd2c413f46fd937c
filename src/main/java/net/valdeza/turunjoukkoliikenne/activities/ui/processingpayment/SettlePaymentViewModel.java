/*
 * Drives one purchase through a payment SDK and exposes its progress as LiveData for a UI to
 * observe. The first read of getPurchaseStarted sends the payment request, and each SDK reply goes
 * through createCallback into onPaymentComplete. From there the code polls the payment every
 * second on the main-thread Handler, hands a billing or redirect URL to the UI once, or, for
 * OPERATOR accounts, loads that URL itself. Once the payment is no longer pending, it fetches the
 * consumer's transactions and posts a PurchaseResult. The stage LiveData moves from 0 (created) to
 * 1 (requested) and 2 (pending), then to 3 on success or 4 on failure, while the cancelled flag
 * stops further polling.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.net.Analytics;
import app.user.TrafficItemFilter;
import app.core.PaymentSdk;
import app.model.ApiError;
import app.security.EventLogger;
import app.model.ApiResponse;
import app.model.BarcodeOptions;
import app.model.Basket;
import app.model.PaymentAccount;
import app.model.Product;
import app.request.ProductCount;

public class SettlePaymentViewModel extends ViewModel {

    private static final String TAG = "SettlePaymentViewModel";
    /**
     * Delay in milliseconds before each scheduled status check or retry is posted after the
     * previous reply.
     */
    private static final long POLL_DELAY_MS = 1000;
    /**
     * This cap only limits rescheduling when keepPolling is true, because queryPendingPayment
     * otherwise resets retryCount to 0 before each query.
     */
    private static final int MAX_POLL_ATTEMPTS = 20;

    private final PaymentAccount order;
    private final Product purchase;
    private final String returnScheme;
    private final String identification;
    private MutableLiveData<JSONObject> billingPayload;
    private MutableLiveData<JSONObject> redirectPayload;
    private MutableLiveData<String> reference;
    private MutableLiveData<Integer> stage;
    private MutableLiveData<Boolean> purchaseStarted;
    private MutableLiveData<Boolean> loadingState;
    /**
     * Set the first time a URL is handed to the UI, so billingPayload or redirectPayload is
     * emitted at most once even though handleQueryResult runs again on each later pending reply.
     */
    private boolean payloadSent = false;
    /**
     * Empty until handleQueryResult copies it from the first pending response; continueQuerying
     * refuses to poll while it is empty.
     */
    private String queryId = "";
    /**
     * True from scheduleStatusCheck until onPaymentComplete handles the reply, so continueQuerying
     * does not post a second poll alongside the first.
     */
    private boolean queryPending = false;
    private MutableLiveData<PurchaseResult> resultData;
    /**
     * One instance is reused: postResult overwrites its fields and emits the same object again.
     */
    private final PurchaseResult pendingResult = new PurchaseResult();
    /**
     * Shared by the billing and redirect payloads; payloadSent keeps it from being emitted twice.
     */
    private final JSONObject requestParams = new JSONObject();
    /**
     * Once true, scheduleRetry, scheduleStatusCheck, continueQuerying and handleQueryResult stop
     * posting or handling polls; nothing sets it back to false.
     */
    private boolean cancelled = false;
    private int retryCount = 0;
    /**
     * When true, retryCount accumulates across retries and scheduleRetry stops at
     * MAX_POLL_ATTEMPTS; when false, retries go on without a cap.
     */
    private boolean keepPolling = false;

    public SettlePaymentViewModel(PaymentAccount order, Product purchase, String returnScheme, String identification) {
        this.order = order;
        this.purchase = purchase;
        this.returnScheme = returnScheme;
        this.identification = identification;
        // postResult later writes the stage field directly, relying on it having been created
        // here.
        getStage().setValue(0);
    }

    private void scheduleRetry(final String queryId) {
        if (!cancelled) {
            // With keepPolling false this is always true. With keepPolling true, each retry
            // increments retryCount in queryPendingPayment, so after the twentieth retry
            // retryCount is 20 and no further query is posted.
            if ((retryCount < MAX_POLL_ATTEMPTS || !keepPolling)) {
                Runnable reQuery = () -> queryPendingPayment(queryId);
                new Handler(Looper.getMainLooper()).postDelayed(reQuery, POLL_DELAY_MS);
            }
        }
    }

    /**
     * Runs once, from the first getPurchaseStarted. It resets the UI to stage 1 with loading off
     * and no billing payload, then asks the SDK for the payment, whose reply reaches
     * onPaymentComplete with error retries disabled.
     */
    private void startPurchase() {
        List<ProductCount> productCounts = new ArrayList<>();
        getStage().setValue(1);
        getLoadingState().setValue(Boolean.FALSE);
        getBillingPayload().setValue(null);
        String newReference = purchase.getRequestId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("reference", newReference);
        getReference().setValue(newReference);
        // The whole purchase is sent as one ProductCount whose count is the number of items; a
        // product with three items gives a count of 3.
        int groupCount = purchase.getItems().size();
        productCounts.add(new ProductCount(purchase, groupCount));
        String accountType;
        // FREE_PRODUCT is rewritten to IQ_BONUS both for the return URL and on the order itself,
        // so handleQueryResult later sees IQ_BONUS.
        if (order.getAccountType().equals("FREE_PRODUCT")) {
            accountType = "IQ_BONUS";
            order.setAccountType("IQ_BONUS");
        } else {
            accountType = order.getAccountType();
        }
        params.put("payment_return_url", this.returnScheme + "://" +
                accountType);
        if (identification != null) {
            params.put("identification", identification);
        }
        PaymentSdk.getInstance().requestPayment(createCallback(false), order,
                productCounts, "force_skip_cache", params);
    }

    /**
     * Used only for OPERATOR accounts: the SDK loads the URL, and its reply goes to
     * onPaymentCallback instead of onPaymentComplete.
     */
    private void httpGet(String url, String queryCode) {
        PaymentSdk.getInstance().requestUrl(url, response -> onPaymentCallback(queryCode, response));
    }

    private boolean onPaymentCallback(String queryId, ApiResponse response) {
        // Any non-zero status is treated as progress, and the payment is queried again after
        // POLL_DELAY_MS through queryPayment.
        if (response.getStatus() != 0) {
            scheduleStatusCheck(queryId);
            return false;
        }
        ApiError error = ApiError.from(response);

        Log.e(TAG, "paymentCallback error: " +
                error.getCode());
        // Only error code 1 is retried, and only below MAX_POLL_ATTEMPTS; any other code, or
        // reaching the cap, posts a failure at once.
        if (retryCount < MAX_POLL_ATTEMPTS) {
            if (error.getCode() == 1) {
                scheduleRetry(queryId);
                return true;
            }
        }
        postResult(false, response, error);
        return false;
    }

    /**
     * Stores the freshly fetched consumer data when the profile call returned status 1, then posts
     * success only if the payment status passed in was accept. The result is posted whether or not
     * the profile fetch succeeded.
     */
    private boolean finishAfterPurchase(final String status, final ApiResponse response,
                                        final ApiError error, ApiResponse profileResponse) {
        if (profileResponse.getStatus() == 1) {
            JSONObject data = profileResponse.getJson();
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(data);
        }
        postResult(status.equals("accept"), response,
                error);
        return true;
    }

    /**
     * Checks the consumer's transactions for the given reference and posts
     * the final purchase result.
     */
    private boolean checkPurchaseStatus(final String status, final ApiResponse response,
                                        String reference, final ApiError error, ApiResponse transactionResponse) {
        String by = transactionResponse.getState();
        String currentStatus = status;
        if (by.equals("accept")) {
            PaymentSdk.getInstance().getTrackingManagerValue()
                    .logEvent("received_transactions", "after purchase, status:" + response.getState());
            // our transactions were OK
            Basket payload = transactionResponse.getData(Basket.class);
            if (payload != null) {
                BarcodeOptions barcodeOptions = payload.findGroupById(reference);
                if (barcodeOptions != null && barcodeOptions.isValid()) {
                    currentStatus = "accept";
                }
            }
        }
        // currentStatus becomes accept when the transactions hold a valid group for this
        // reference, but it only picks the branch: the callback still passes the original status
        // on. An error status with a valid group therefore refreshes the consumer and then posts
        // failure.
        if (currentStatus.equals("accept") ||
                currentStatus.equals("reject")) {
            String logger = EventLogger.createReference(
                    "purchase", "Consumer after purchase : " + reference +
                            " transactions status was :" + by);
            PaymentSdk.getInstance().getApiClient().fetchConsumer(
                    profileResponse -> finishAfterPurchase(status, response, error, profileResponse),
                    "force_skip_cache", logger, false);
        } else {
            postResult(false, response, error);
        }
        return true;
    }


    /**
     * Common handler for every SDK reply about the payment. accept, reject, unretried errors and
     * unknown states go to the transactions check, and pending goes to handleQueryResult.
     */
    private boolean onPaymentComplete(boolean retryOnErrorCode, ApiResponse response) {
        // Any reply ends the outstanding status check, so continueQuerying may schedule a new one.
        queryPending = false;
        ApiError error = null;
        String status = response.getState();
        switch (status) {
            case "accept":
                retryCount = 0;
                JSONObject data = response.getJson();
                String sum = data.optString("id");

                double price = Double.valueOf(data.optString("account_amount", ""));
                String currency = data.optString("account_currency", "");
                String reference = data.optString("reference", "");
                Analytics.getInstance().track("Purchase " + sum + " " + price + " " + currency);
                break;
            case "reject":
                error = ApiError.from(response);
                break;
            case "error":
                error = ApiError.from(response);
                // Retries happen only for replies to the status queries (retryOnErrorCode true)
                // and below the cap. Codes 1 and 6 are queried again after POLL_DELAY_MS, and
                // returning true skips the transactions check.
                if (retryOnErrorCode && retryCount < MAX_POLL_ATTEMPTS) {
                    Log.e(TAG, "paymentCallback error: " + error.getCode());
                    int errorCode = error.getCode();
                    if (errorCode == 1 || errorCode == 6) {
                        scheduleRetry(queryId);
                    }
                    return true;
                }
                break;
            case "pending":
                // Resetting here makes the cap count only retries since the last pending or accept
                // reply.
                retryCount = 0;
                if (cancelled) {
                    return false;
                }
                return handleQueryResult(response);
            default:
                Log.e(TAG, "Error, payment in middle state.. ? ");
        }
        // Transactions are fetched bypassing the cache, and checkPurchaseStatus matches them
        // against the reference set in startPurchase.
        String newReference = getReference().getValue();
        final ApiError finalError = error;
        String logger = EventLogger.createReference(
                "purchase", "Transactions for purchase : " + newReference);
        PaymentSdk.getInstance().getApiClient().fetchTransactions(
                transactionResponse -> checkPurchaseStatus(status, response, newReference, finalError, transactionResponse),
                logger, "force_skip_cache");
        return true;
    }

    /**
     * Status check used by scheduleStatusCheck; unlike queryPendingPayment it does not add to
     * retryCount.
     */
    private void queryPayment(String queryId) {
        TrafficItemFilter callback = createCallback(true);
        PaymentSdk.getInstance().queryConsumer(callback, queryId, null);
    }

    private void queryPendingPayment(String queryId) {
        // Without keepPolling the count is reset first, so retryCount is 1 after every call; with
        // it, three retries in a row leave retryCount at 3.
        if (!keepPolling) {
            retryCount = 0;
        }
        TrafficItemFilter callback = createCallback(true);
        retryCount++;
        PaymentSdk.getInstance().queryConsumer(callback, queryId, null);
    }

    /**
     * stage and resultData are read as fields, not through their getters, so getResult must have
     * been called before any result is posted.
     */
    private void postResult(boolean success, ApiResponse response, ApiError error) {
        pendingResult.error = error;
        pendingResult.succeeded = success;
        if (success) {
            stage.setValue(3);
        } else {
            stage.setValue(4);
        }
        pendingResult.response = response;
        resultData.setValue(pendingResult);
    }

    /**
     * The Handler runs the query on the main thread, where the LiveData setValue calls that follow
     * are made.
     */
    private void scheduleStatusCheck(String queryId) {
        if (!cancelled) {
            queryPending = true;
            Runnable reQuery = () -> queryPayment(queryId);
            new Handler(Looper.getMainLooper()).postDelayed(reQuery, POLL_DELAY_MS);
        }
    }

    /**
     * Only the first read starts the purchase; later reads return the same LiveData and send
     * nothing. No value is ever set on it here.
     */
    public MutableLiveData<Boolean> getPurchaseStarted() {
        if (purchaseStarted == null) {
            purchaseStarted = new MutableLiveData<>();
            startPurchase();
        }
        return purchaseStarted;
    }

    public MutableLiveData<JSONObject> getRedirectPayload() {
        if (redirectPayload == null) {
            redirectPayload = new MutableLiveData<>();
        }
        return redirectPayload;
    }

    /**
     * Feeds a query code from outside into the same completion path as SDK replies. Because
     * cancelled is set first, the pending branch and every polling helper then do nothing. The
     * synthetic response is delivered 50 ms later on the main thread with error retries off.
     */
    public void startQuery(String queryCode) {
        cancelled = true;
        ApiResponse response = new ApiResponse("query", 8194, queryCode);
        response.setReference(queryCode);
        Runnable queryUntilDone = () -> deliverQueryResult(response);
        new Handler(Looper.getMainLooper()).postDelayed(queryUntilDone, 50);
    }

    /**
     * Resumes polling unless cancelled, already polling, or still without a query id.
     */
    void continueQuerying() {
        if (!cancelled) {
            if (!queryPending) {
                if (queryId == null || queryId.isEmpty()) {
                    Log.e(TAG, "Cannot continue querying, ID is missing.");
                    return;
                }
                scheduleStatusCheck(queryId);
            }
        }
    }

    public MutableLiveData<String> getReference() {
        if (reference == null) {
            reference = new MutableLiveData<>();
        }
        return reference;
    }

    /**
     * Returns true only after posting a failure for a missing order or account type; every other
     * path returns false.
     */
    public boolean handleQueryResult(ApiResponse response) {
        if (cancelled) {
            return false;
        }
        stage.setValue(2);
        PaymentAccount order = this.order;
        if (queryId.isEmpty()) {
            queryId = response.getQueryCode();
        }
        if (order == null) {
            postResult(false, response, null);
            return true;
        }
        String accountType = order.getAccountType();
        if (accountType == null) {
            postResult(false, response, null);
            return true;
        }
        // Without a URL this only schedules the next status check.
        if (response.getUrl() != null && !response.getUrl().isEmpty()) {
            // IQ_BILLING sends the code and URL to billingPayload, and other non-OPERATOR types
            // send them to redirectPayload. Once payloadSent is set neither branch runs again, so
            // later pending replies only keep polling.
            if ("IQ_BILLING".equals(accountType) && !payloadSent) {
                payloadSent = true;
                getLoadingState().setValue(true);
                try {
                    requestParams.put("queryCode", response.getQueryCode());
                    requestParams.put("url", response.getUrl());
                    getBillingPayload().setValue(requestParams);
                } catch (Exception exception) {
                    Log.e(TAG, " " + exception);
                }
            } else if ("OPERATOR".equals(this.order.getAccountType())) {
                httpGet(response.getUrl(), response.getQueryCode());
                return false;
            } else if (!payloadSent) {
                payloadSent = true;
                getLoadingState().setValue(true);
                try {
                    requestParams.put("queryCode", response.getQueryCode());
                    requestParams.put("url", response.getUrl());
                    getRedirectPayload().setValue(requestParams);
                } catch (Exception exception) {
                    Log.e(TAG, " ", exception);
                }
            }
        }
        // Polling continues until a reply other than pending arrives or the model is cancelled.
        scheduleStatusCheck(queryId);
        return false;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Stops polls and retries from rescheduling once the ViewModel is gone; a query already
        // posted still runs once.
        cancelled = true;
        super.onCleared();
    }

    public MutableLiveData<Integer> getStage() {
        if (stage == null) {
            stage = new MutableLiveData<>();
        }
        return stage;
    }

    public MutableLiveData<PurchaseResult> getResult() {
        if (resultData == null) {
            resultData = new MutableLiveData<>();
        }
        return resultData;
    }

    public MutableLiveData<JSONObject> getBillingPayload() {
        if (billingPayload == null) {
            billingPayload = new MutableLiveData<>();
        }
        return billingPayload;
    }

    /**
     * Runs the synthetic response from startQuery through a callback with error retries disabled.
     */
    private void deliverQueryResult(ApiResponse response) {
        TrafficItemFilter callback = createCallback(false);
        callback.matches(response);
    }

    /**
     * retryOnErrorCode is true only for queryPayment and queryPendingPayment, so the initial
     * request and startQuery never retry on error codes.
     */
    private TrafficItemFilter createCallback(boolean retryOnErrorCode) {
        return response -> onPaymentComplete(retryOnErrorCode, response);
    }

    /**
     * Read on every retry, so a change applies from the next scheduled retry on.
     */
    public void setKeepPolling(boolean keepGoing) {
        keepPolling = keepGoing;
    }
}
