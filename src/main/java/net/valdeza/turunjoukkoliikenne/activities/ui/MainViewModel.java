/*
 * Keeps the main screen's transaction data, login state and alerts flag up to date through
 * LiveData, and schedules its own refreshes on the main looper. One second after construction it
 * publishes any cached transactions and starts a repeating shop-info refresh. Each transaction
 * response, or cached basket, goes through scheduleNextUpdate, which picks the earliest product
 * time for the next fetch and posts a delayed request. The cacheRequest LiveData records the
 * pending request, and a new request replaces it only if it would fire sooner. stop() and resume()
 * gate scheduling, and onCleared marks the model cleared and drops the queued callbacks.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.common.FormatUtils;
import app.common.HttpRequestTask;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.Basket;
import app.model.BoughtProduct;
import app.security.Clock;
import app.security.EventLogger;
import app.user.LocalPreferences;
import app.user.TrafficItemFilter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.callback.ResponseCallback;
import app.model.ApiError;
import app.config.AppSettings;
import app.net.CacheRegistry;

public class MainViewModel extends ViewModel {
    /**
     * Package-visible so that AlertsParseTask can post its LiveData updates here; it also runs the
     * delayed transaction requests.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to post the one-second initialize task from the constructor.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private boolean autoLogin = false;
    private boolean loggedIn = false;
    private boolean loginPending = false;
    private boolean alertsLoaded = false;
    private boolean stopped = false;
    private MutableLiveData<CacheRequest> cacheRequest;
    private MutableLiveData<ApiResponse> loginResult;
    private MutableLiveData<ApiResponse> transactionResult;
    private MutableLiveData<Boolean> loginError;
    private MutableLiveData<Boolean> alertsAvailable;
    /**
     * True from requestTransactions until a response is handled. While it is true,
     * scheduleNextUpdate returns without scheduling. It is read and written only through the
     * synchronized accessors.
     */
    private boolean refreshing = false;
    /**
     * Set only in onCleared. Once set, it ends the shop-info refresh loop, the null-basket retries
     * and alert parsing.
     */
    private boolean cleared = false;

    public MainViewModel() {
        // Initialization is deferred by one second instead of running inside the constructor.
        delayHandler.postDelayed(makeInitializeTask(), 1000);
    }

    private synchronized boolean isRefreshing() {
        return refreshing;
    }

    private synchronized void setRefreshing(boolean state) {
        refreshing = state;
    }


    private void initialize() {
        publishCachedResult();
        postApiRequests();
    }

    public MutableLiveData<Boolean> getLoginError() {
        if (loginError == null) {
            loginError = new MutableLiveData<>();
        }
        return loginError;
    }

    /**
     * Explicitly set to null, so getValue() returns null, which scheduleTransactionsRequest reads
     * as "no request pending".
     */
    public MutableLiveData<CacheRequest> getCacheRequest() {
        if (cacheRequest == null) {
            cacheRequest = new MutableLiveData<>();
            cacheRequest.setValue(null);
        }
        return cacheRequest;
    }

    public MutableLiveData<Boolean> getAlertsAvailable() {
        if (alertsAvailable == null) {
            alertsAvailable = new MutableLiveData<>();
        }
        return alertsAvailable;
    }

    public MutableLiveData<ApiResponse> getLoginResult() {
        if (loginResult == null) {
            loginResult = new MutableLiveData<>();
        }
        return loginResult;
    }

    public void tryFastLogin() {
        // Queries at most once per model. It needs autoLogin to be set, no earlier success or
        // failure, and no query still in flight.
        if (!autoLogin || loggedIn || loginPending) {
            return;
        }
        loginPending = true;

        String eventReference = EventLogger.createReference("login",  "MainActivity fastLogin");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("reference", eventReference);

        PaymentSdk.getInstance().queryAccount(new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                loggedIn = true;
                loginPending = false;
                getLoginResult().setValue(response);
                return false;
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                // A failure also sets loggedIn, so later calls never retry. Only a success
                // publishes a login result.
                loggedIn = true;
                loginPending = false;
                return false;
            }
        }, parameters, "force_skip_cache", false);
    }

    public MutableLiveData<ApiResponse> getTransactionResult() {
        if (transactionResult == null) {
            transactionResult = new MutableLiveData<>();
        }
        return transactionResult;
    }

    public void requestTransactions(String cacheMode) {
        // Clearing the pending marker first means the reschedule after this response is checked
        // against the default one-hour window, not against the request that is now running.
        // Setting refreshing also blocks scheduleNextUpdate until a response is handled.
        getCacheRequest().setValue(null);
        setRefreshing(true);
        PaymentSdk.getInstance().getApiClient().fetchTransactions(transactionCallback(), EventLogger.createReference("user_update", "Transactions update " + cacheMode), cacheMode);
    }

    private TrafficItemFilter transactionCallback() {
        return this::handleTransactionResponse;
    }

    /**
     * While stopped it only clears refreshing. Otherwise every status clears refreshing and reschedules. Only
     * "accept" yields a basket, so other statuses take the null-basket path: a 15 s force_cache
     * retry unless cleared.
     */
    private boolean handleTransactionResponse(ApiResponse response) {
        if (stopped) {
            setRefreshing(false);
            return false;
        }

        Basket basket = null;

        switch (response.getState()) {
            case "pending":
                break;
            case "accept":
                getTransactionResult().setValue(response);
                // Only "accept" sets a basket. Its data is cast to Basket, and the stored
                // transaction stamps are cleared.
                basket = (Basket) response.getData();
                clearTransactionStamps();
                PaymentSdk.getInstance().getTrackingManagerValue().logEvent("received_transactions", "requestProducts status:" + response.getStatus());
                break;
            case "error":
                // Only error codes 5 and 30 set loginError; any other error code is just logged.
                if (response.getErrorCode() == 5) {
                    Log.e("MainActivityVM", "onComplete. Invalid login");
                    getLoginError().setValue(true);
                } else if (response.getErrorCode() == 30) {
                    Log.e("MainActivityVM", "onComplete. Wrong OTP");
                    getLoginError().setValue(true);
                }
                Log.e("MainActivityVM", "callback reject: " + ApiError.from(response).getMessage());
                break;
            case "reject":
                Log.e("MainActivityVM", "callback reject: " + ApiError.from(response).getMessage());
                break;
            default:
                Log.e("MainActivityVM", "Error, in middle state.. ? ");
                break;
        }

        // Must come before scheduleNextUpdate, which returns without scheduling while refreshing
        // is still true.
        setRefreshing(false);
        
        scheduleNextUpdate(basket);
        return true;
    }

    /**
     * loadCachedResponse already publishes a non-null response, so this sets the same value again.
     * When nothing is cached, it publishes null.
     */
    void publishCachedResult() {
        ApiResponse response = loadCachedResponse();
        getTransactionResult().setValue(response);
    }

    ApiResponse loadCachedResponse() {
        ApiResponse response = CacheRegistry.getResponse("consumertransaction");
        if (response != null) {
            Basket basket = (Basket) response.getData();
            // If the cached data is null, this takes the 15 s force_cache retry path.
            scheduleNextUpdate(basket);
            getTransactionResult().setValue(response);
        }
        return response;
    }

    /**
     * Starts from now plus 5 h with "cache_rules". Any earlier positive product time replaces that
     * target and switches the mode to "force_skip_cache". The candidates are the refresh and
     * expiry times (only for products with a TTL), the prepaid picture expiry, and then either the
     * end time or the grace end. Example: now 10:00, one TTL product whose expiry works out to
     * 11:30; the target becomes 11:30, so the delay is 5,400,000 ms with force_skip_cache.
     */
    private void scheduleNextUpdate(Basket shopTransactions) {
        if (stopped) {
            return;
        }
        
        if (isRefreshing()) {
            return;
        }

        if (shopTransactions == null) {
            if (!cleared) {
                scheduleTransactionsRequest(15000, "force_cache");
            }
            return;
        }

        ArrayList<BoughtProduct> activeProducts = getTransactionsList(shopTransactions);
        long preferredRequestTime = 5 * TimeUnit.HOURS.toMillis(1);
        long transactionTime = shopTransactions.getTimestamp();
        long currentServerTime = Clock.getInstance().now();
        long nextUpdateTime = currentServerTime + preferredRequestTime;
        String requestCacheMode = "cache_rules";

        new StringBuilder().append("transactionTime is ").append(FormatUtils.formatHms(transactionTime));
        new StringBuilder().append("currentServerTime is ").append(FormatUtils.formatHms(currentServerTime));

        BoughtProduct product;

        if (activeProducts != null) {
            long nextVisibility;
            long nextExpiry;
            long nextRefresh;
            long nextPictureExpire;
            long productDuration;

            for (int i = 0; i < activeProducts.size(); i++) {
                product = activeProducts.get(i);

                nextRefresh = product.addExpiryMillis(transactionTime);
                nextExpiry = product.addTtlMillis(transactionTime);
                nextPictureExpire = product.getPrepaidDuration() > 0 ? product.addPrepaidMillis(transactionTime) : 0;
                productDuration = product.getEndTime();
                nextVisibility = product.getGraceEndTime();

                if (product.hasTtl()) {
                    if (nextRefresh > 0 && nextRefresh < nextUpdateTime) {
                        new StringBuilder().append("signatureRefreshTime ").append(productDuration).append(" ").append(FormatUtils.formatDateTimeMedium(nextRefresh));
                        // always update after server sign refresh time.
                        nextUpdateTime = nextRefresh;
                        requestCacheMode = "force_skip_cache";
                    }

                    if (nextExpiry > 0 && nextExpiry < nextUpdateTime) {
                        new StringBuilder().append("signatureValidTime ").append(productDuration).append(" ").append(FormatUtils.formatDateTimeMedium(nextExpiry));
                        // always update after server sign expiry time.
                        nextUpdateTime = nextExpiry;
                        requestCacheMode = "force_skip_cache";
                    }
                }

                if (nextPictureExpire > 0 && nextPictureExpire < nextUpdateTime) {
                    new StringBuilder().append("productPictureValid ").append(productDuration).append(" ").append(FormatUtils.formatDateTimeMedium(nextPictureExpire));
                    nextUpdateTime = nextPictureExpire;
                    requestCacheMode = "force_skip_cache";
                }

                // The end time is used only if no grace end is set or the end has not yet passed;
                // otherwise the grace end is tried. Example: now 12:00, end 11:00, grace end
                // 13:00, target 15:00. The end is rejected as past, so the target becomes 13:00.
                if (productDuration > 0 && productDuration < nextUpdateTime
                        && (nextVisibility <= 0 || productDuration >= currentServerTime)) {
                    new StringBuilder().append("productvalidity ").append(productDuration).append(" ").append(FormatUtils.formatDateTimeMedium(productDuration));
                    nextUpdateTime = productDuration;
                    requestCacheMode = "force_skip_cache";
                } else if (nextVisibility > 0 && nextVisibility < nextUpdateTime) {
                    new StringBuilder().append("productvisibility ").append(nextVisibility).append(" ").append(FormatUtils.formatDateTimeMedium(nextVisibility));
                    nextUpdateTime = nextVisibility;
                    requestCacheMode = "force_skip_cache";
                }
            }
        }
        new StringBuilder().append("next transactions update time is : ").append(nextUpdateTime).append(" ").append(FormatUtils.formatDateTimeMedium(nextUpdateTime));
        new StringBuilder().append("now: ").append(currentServerTime).append(" ").append(FormatUtils.formatDateTimeMedium(currentServerTime));

        // This fallback applies only if nextUpdateTime is not positive. Each candidate above must
        // be positive before it is taken.
        long requestDelay = 18000;

        if (nextUpdateTime > 0) {
            // Example: now 12:00:00 and target 11:59:50 give a delay of -10 s, which is replaced
            // by 3000 ms.
            requestDelay = nextUpdateTime - currentServerTime;
            // negative update time makes no sense.
            if (requestDelay <= 0) {
                new StringBuilder().append("next refresh is negative ").append(requestDelay).append(" ").append(FormatUtils.formatDateTimeMedium(nextUpdateTime));
                requestDelay = 3000; // 3 sec
            }
        }

        new StringBuilder().append("next transactions update is in ").append(FormatUtils.formatHms(requestDelay));
        scheduleTransactionsRequest(requestDelay, requestCacheMode);
    }

    /**
     * getActiveProducts is called only for a non-null basket; a null basket gives an empty list.
     */
    private ArrayList<BoughtProduct> getTransactionsList(Basket shopTransactions) {
        ArrayList<BoughtProduct> activeProducts = new ArrayList<>();
        if (shopTransactions != null) {
            activeProducts = BoughtProduct.getActiveProducts(shopTransactions);
        }
        return activeProducts;
    }

    private void postApiRequests() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Each refresh completes in onRefreshComplete, which calls back here, so shop info
        // refreshes in a loop spaced by computeInitDelay. The loop ends once cleared, because
        // requestRefresh then returns early.
        handler.postDelayed(makeForcedRefreshTask(), computeInitDelay());
        onInitialized();
    }

    /**
     * Returns 500 ms if the SDK is not initialized, the "shopinfo" cache is more than 6 h old, or
     * its update time is not in the past. Otherwise it waits until the cache turns 6 h old.
     * Example: updated 2 h ago gives a delay of 4 h.
     */
    private long computeInitDelay() {
        boolean isInitialized = PaymentSdk.getInstance().isInitialized();
        long shopUpdateTime = CacheRegistry.getUpdateTime("shopinfo");
        long currentTime = Clock.getInstance().now();
        long timeSinceUpdate = currentTime - shopUpdateTime;
        long delay = 500; // request after 500 msec

        if (timeSinceUpdate > TimeUnit.HOURS.toMillis(6) || timeSinceUpdate <= 0 || !isInitialized) {
            delay = 500;
        } else {
            delay = (shopUpdateTime + TimeUnit.HOURS.toMillis(6)) - currentTime;
        }
        return delay;
    }

    private Runnable makeForcedRefreshTask() {
        return this::requestRefresh;
    }

    private Runnable makeInitializeTask() {
        return this::initialize;
    }

    private void requestRefresh() {
        if (cleared) {
            return;
        }
        PaymentSdk.getInstance().fetchServerAndShopInfo(this::onRefreshComplete, "force_skip_cache");
    }

    private void onInitialized() {

    }



    private boolean onRefreshComplete(ApiResponse response) {
        postApiRequests();
        return true;
    }

    private static boolean ignoreResponse(ApiResponse response) {
        return false;
    }

    private static boolean acceptResponse(ApiResponse response) {
        return true;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private Runnable pendingRequest;

    private void requestTransactionsNow(String cacheMode) {
		requestTransactions(cacheMode);
    }

    public void clearTransactionStamps() {
        LocalPreferences sharedPreferences = PaymentSdk.getInstance().getApiClient().getCache();
        Set<String> keyList = sharedPreferences.readStringSet("transaction_stamp_keys");
        // Each key listed under "transaction_stamp_keys" is removed, then the list is written back
        // empty.
        for (String key : keyList) {
            sharedPreferences.remove(key);
        }
        keyList.clear();
        sharedPreferences.writeStringSet("transaction_stamp_keys", keyList);
    }

    private Runnable makeRequestTask(String cacheMode) {
        return () -> requestTransactionsNow(cacheMode);
    }

    /**
     * When stopped, nothing is scheduled. When the session is not renewable, auto login is started
     * instead of a request. When isPendingVerification is false, the call only logs. Otherwise the
     * new request fires at now plus delay and must beat the pending request's requestTime plus
     * delayMillis, or now plus one hour if none is pending.
     */
    private void scheduleTransactionsRequest(long delay, String cacheMode) {
        if (stopped) {
            return;
        }

        if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable()) {
            Log.e("MainActivityVM", "OTP is broken when reloading transactions");
            PaymentSdk.getInstance().getApiClient().autoLogin(MainViewModel::ignoreResponse);
            return;
        }

        if (!PaymentSdk.getInstance().getApiClient().isPendingVerification()) {
            Log.e("MainActivityVM", "No user exists when reloading transactions!");
            return;
        }

        long currentServerTime = Clock.getInstance().now();
        long firstValidUpdateTime = currentServerTime + delay;
        long ongoingRequestValidUntil = currentServerTime + TimeUnit.HOURS.toMillis(1); // next
        // hour

        CacheRequest currentRequest = getCacheRequest().getValue();
        // cache must not be skipped, it was already pending
        if (currentRequest != null) {
            if (currentRequest.key != null) {
                if (currentRequest.key.equals("force_cache")) {
                    cacheMode = "force_cache";
                }
                ongoingRequestValidUntil = currentRequest.requestTime + currentRequest.delayMillis;
            }
        }

        // Example: a request made at 10:00 with a 15 s delay is valid until 10:00:15. A 3 s
        // request made at 10:00:05 fires at 10:00:08 and replaces it, while a 5 h request is
        // dropped.
        if (firstValidUpdateTime < ongoingRequestValidUntil) {
            if (pendingRequest != null) {
                mainHandler.removeCallbacks(pendingRequest);
                // Passing null removes everything queued on mainHandler, including AlertsParseTask
                // updates that have not run yet.
                mainHandler.removeCallbacksAndMessages(null);
            }
            getCacheRequest().setValue(new CacheRequest(delay, currentServerTime, cacheMode));
            pendingRequest = makeRequestTask(cacheMode);
            mainHandler.postDelayed(pendingRequest, delay);
        } else {
        }
    }

    void scheduleQuickRequest(String cacheMode) {
        // A 200 ms request, still subject to the earlier-than-pending rule.
        scheduleTransactionsRequest(200, cacheMode);
    }

    public void resume() {
        stopped = false;
    }

    public void stop() {
        mainHandler.removeCallbacks(null);
        delayHandler.removeCallbacks(null);
        // While stopped, scheduling is skipped and transaction responses only clear refreshing
        // until resume().
        stopped = true;
    }

    @Override
    protected void onCleared() {
        cleared = true;
        stop();
        // A null token removes every queued runnable and message on both handlers.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }

    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setLoginError(boolean loginError) {
        getLoginError().setValue(loginError);
    }

    public void registerAlertListener() {
        PaymentSdk.getInstance().fetchServerInfo(response -> acceptResponse(response));
    }

    void requestAlerts() {
        String shopAddress = PaymentSdk.getInstance().getShopAddress();

        // A missing shop address, or one of three characters or fewer, skips the fetch.
        if (shopAddress == null || shopAddress.length() <= 3) {
            return;
        }

        HttpRequestTask request = new HttpRequestTask(shopAddress, this::parseAlertsAsync);
        request.setLoggingEnabled(false);
        request.start();
    }

    private boolean parseAlertsAsync(String response) {
        // After clearing, responses are dropped. Otherwise parsing and the stored-file read run on
        // a new thread instead of the calling thread.
        if (cleared) {
            return true;
        }
        Thread parseThread = new Thread(new AlertsParseTask(this, response));
        parseThread.start();
        return true;
    }

    final JSONObject getAlertsJson() {
        return AppSettings.getInstance().readJson(alertsFile());
    }

    /**
     * Returns null for null, empty or unparseable input; a parse error is logged, not thrown.
     */
    final JSONObject parseJsonObject(String data) {
        JSONObject obj = null;
        if (data != null && !data.isEmpty()) {
            try {
                obj = new JSONObject(data);
            } catch (Exception e) {
                Log.e("MainActivityVM", "Couldn't parse data as JSON");
            }
        }
        return obj;
    }

    private File alertsFile() {
        return AppSettings.getInstance().getFile("alerts.json");
    }

    /**
     * A scheduled transaction request: it fires at requestTime plus delayMillis, and key holds its
     * cache mode.
     */
    static class CacheRequest implements Serializable {
        final String key;
        final long delayMillis;
        final long requestTime;

        CacheRequest(long delayMillis, long currentServerTime, String key) {
            this.requestTime = currentServerTime;
            this.delayMillis = delayMillis;
            this.key = key;
        }
    }
}
