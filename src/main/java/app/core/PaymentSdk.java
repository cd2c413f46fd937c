/*
 * A single, lazily created SDK object that holds the shop credentials, the base, app and API URLs,
 * the supported language list and a UserManager carrying the consumer session. Many server calls
 * first hand a ReadyCallback to queryBeforeAction. That method needs a non-empty API URL and a
 * finished initialize(), and it fetches serverinfo and shopinfo when they are not cached yet. The
 * caller then builds an ApiRequest, which a RequestSender posts to the base URL while relaying the
 * reply to the caller's callback. Setup is expected in the order initialize(), setApiUrl(),
 * initShop(), and isReady() additionally needs a cached client. Login and logout paths announce
 * themselves through local login and logout broadcasts.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.ApiCallback;
import app.callback.CompletionCallback;
import app.callback.ResponseCallback;
import app.json.JsonBuilder;
import app.location.Geolocation;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.Basket;
import app.model.PaymentAccount;
import app.model.PaymentOptions;
import app.model.ServerInfo;
import app.model.SupportInfo;
import app.net.Analytics;
import app.net.CacheRegistry;
import app.net.DeviceUtils;
import app.net.PingRequest;
import app.net.RequestSender;
import app.parse.ApiParams;
import app.parse.NullTransactionParser;
import app.parse.PayloadBuilder;
import app.request.ApiRequest;
import app.request.NoPipeRequestQueue;
import app.request.ProductCount;
import app.request.RequestChain;
import app.security.Clock;
import app.security.DeviceIdentityProvider;
import app.security.EventLogger;
import app.security.Fingerprint;
import app.security.Initializer;
import app.security.LocationProvider;
import app.security.TrackingManager;
import app.security.UrlBuilder;
import app.tracking.CardParser;
import app.tracking.EventTracker;
import app.user.SelectionHolder;
import app.user.TrafficItemFilter;
import app.user.UserManager;
import app.user.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All SDK state lives in one instance reached through getInstance(); the static initialized flag
 * sits beside it and, in this class, is set by initialize() and not cleared again.
 */
public final class PaymentSdk {
    /**
     * Created on the first getInstance() call; the constructor is not called anywhere else in this
     * class.
     */
    private static PaymentSdk instance;
    /**
     * Set to true at the end of initialize(); getInstance() logs while it is false, and
     * queryBeforeAction, isReady and getApplicationUrl treat false as not initialized.
     */
    private static Boolean initialized = false;
    /**
     * Consumer session, login and profile store; it is created in the constructor, so it exists
     * before initialize(), which calls initSession on it before the language is resolved.
     */
    private UserManager apiClient;
    /**
     * Destination of the RequestSenders, queues and chains created here; stays empty until
     * initShop() receives a non-empty URL.
     */
    private String baseUrl = "";
    /**
     * Together with shopPassword these are the credentials from initShop(); isReady() treats
     * either one being empty as not ready.
     */
    private String shopId = "";
    private String shopPassword = "";
    /**
     * Checked for emptiness by queryBeforeAction and getConsumerInfo before any server work;
     * written by setApiUrl, not by initialize().
     */
    private String apiUrl = "";
    /**
     * Null until initialize(); getFingerprint, getDeviceId and getDeviceToken dereference it
     * without a check.
     */
    private DeviceIdentityProvider deviceInfo = null;
    /**
     * Taken from the context in initialize() and later handed to trackingManager as its storage
     * directory by initShop().
     */
    private File filesDir;
    private final EventTracker tracker = new EventTracker();
    private final TrackingManager trackingManager = new TrackingManager();
    /**
     * Set from initialize()'s apiUrl argument and passed to trackingManager.init, so initShop()
     * sees a real value only when it runs after initialize().
     */
    private String appUrl = "";
    private String customUrl = null;
    private CardParser metrics = null;

    /**
     * Holds the context from initialize() or setContextValue; getContext() and hasNetwork read it
     * back.
     */
    private final ContextHolder contextHolder = new ContextHolder();
    private Geolocation geolocation = null;
    /**
     * Last value produced by resolveLanguage(); getCurrentLanguage() recomputes it on each call
     * instead of trusting it.
     */
    private String currentLanguage;
    /**
     * Receives permission-rationale responses in requestPermission; a non-null callback passed
     * there replaces it, a null one keeps the previous value.
     */
    private ResponseCallback errorCallback;
    /**
     * Client-side language whitelist; resolveLanguage and getSupportedLanguages intersect it with
     * the languages in the cached SupportInfo.
     */
    private ArrayList<String> supportedLanguages = new ArrayList<>();
    /**
     * Cleared by initialize() through reset().
     */
    private SelectionHolder config;

    /**
     * Protected constructor to prevent instantiation
     */
    protected PaymentSdk() {
        // Runs once through getInstance(); the four default codes stay in force unless
        // initialize() or setSupportedLanguages supplies another list.
        apiClient = new UserManager();
        config = new SelectionHolder();
        // by default, these languages are supported
        supportedLanguages.add("en");
        supportedLanguages.add("fi");
        supportedLanguages.add("sv");
        supportedLanguages.add("ru");

    }

    /**
     * Called as the last step of initialize(); keeps the field and RequestSender's static URL in
     * step.
     */
    private void setAppUrl(String s) {
        appUrl = s;
        RequestSender.setUrl(appUrl);
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance
     */
    public synchronized static PaymentSdk getInstance() {
        // Lazy creation inside a class-level lock, so concurrent first calls still end up with one
        // instance.
        if (instance == null) {
            instance = new PaymentSdk();
        }
        // A missing initialize() is logged, not enforced: the instance is returned anyway, and
        // callers must cope with empty URLs and null device data.
        if (!initialized) {
            Log.e("PaymentSdk", "PaymentSdk class initialization is not done.");
        }
        return instance;
    }

    /**
     * Ping is used to inform the application that the app is running in offline mode or online mode.
     *
     * @param pingCallback callback
     * @param realtime     whether to ping the API URL instead of the base URL
     */
    private void pingServer(final ApiCallback pingCallback, boolean realtime) {
        // realtime=true targets the API URL (pingServerWithLocation); false targets the base URL,
        // which pingServerOffline, pingServerOnline and pingServerCached all use the same way.
        String url = this.getBaseUrl();
        if (realtime) {
            url = this.getApiUrlValue();
        }
        // Only null stops the ping; an empty URL passes this check and becomes the path "/ping".
        if (url == null) {
            return;
        }
        // Keeps a single slash: "api/v1/" becomes "api/v1/ping" and "api/v1" also becomes
        // "api/v1/ping".
        if (url.endsWith("/")) {
            url += "ping";
        } else {
            url += "/ping";
        }

        // The filter maps each ping reply onto the ApiCallback and records online_mode or
        // offline_mode with Analytics.
        PingRequest pingRequest = new PingRequest(
                url,
                new TrafficItemFilter() {
                    @Override
                    public boolean matches(ApiResponse apiResponse) {

                        // if the ping does not return anything, then it is an error
                        if (apiResponse == null) {
                            Analytics.getInstance().track("offline_mode");
                            // A fresh response with error code 1 and message "error" is built, so
                            // onError gets the same code as in the network-error branch.
                            ApiResponse r = new ApiResponse();
                            r.setErrorCode(1);
                            r.setMessage("error");
                            pingCallback.onError(r);
                            return true;
                        } else if (apiResponse.isSuccess()) {
                            Analytics.getInstance().track("online_mode");
                            pingCallback.onComplete();
                            return true;
                        } else if (apiResponse.isNetworkError()) { // if network error or not reachable , OFFLINE
                            Analytics.getInstance().track("offline_mode");
                            // The received response is reused, with its error code overwritten to
                            // 1.
                            apiResponse.setErrorCode(1);
                            pingCallback.onError(apiResponse);
                            return true;
                        } else { // ping returning some other message, considered online
                            Analytics.getInstance().track("online_mode");
                            pingCallback.onComplete();
                        }
                        // Reached from the last else branch, which reports onComplete but returns
                        // false, whereas the other three branches return true.
                        return false;
                    }
                }
        );
        pingRequest.send();
    }

    /**
     * Set the base URL.
     *
     * @param url application base URL
     */
    private synchronized void setBaseUrl(String url) {
        // Update only if base url not empty.
        if (!url.isEmpty()) {
            // Synchronized like getBaseUrl, so a reader on another thread sees the assignment.
            this.baseUrl = url;
        }
    }

    /**
     * Get the current application URL used.
     *
     * @return string with application base URL
     */
    public synchronized String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Atomic operation for parsing the current language
     *
     * @return current language.
     */
    private synchronized String resolveLanguage() {
        // Returns the consumer's stored language if the allowed list holds it, otherwise the
        // device language if allowed, otherwise "en". Allowed means supportedLanguages narrowed to
        // the cached SupportInfo languages. Example: supported [en, fi, sv, ru], server [fi, en],
        // stored "sv": the allowed list becomes [en, fi] and "sv" is rejected. The device language
        // is not read because a stored value exists, so the result is "en".
        String language = null;
        String consumerLanguage = null;
        String deviceLanguage = null;
        SupportInfo shopResponse = CacheRegistry.getSupportInfo();
        // Copied so that the removals below leave the field alone.
        ArrayList<String> currentLanguages = new ArrayList<>(supportedLanguages);
        if (apiClient.isLanguageSet()) {
            consumerLanguage = apiClient.getConsumerLanguage();
        }
        // The device locale is consulted only when no consumer language is stored.
        if (consumerLanguage == null) {
            deviceLanguage = getDeviceLanguage();
        }

        if (shopResponse != null) {
            // server language
            ArrayList<String> shopLanguages = shopResponse.getLanguages();
            new StringBuilder().append("support size is ").append(supportedLanguages.size());
            // Loops over the field and removes from the copy, so the list being iterated is never
            // modified inside the loop.
            for (String supportedLang : supportedLanguages) {
                if (!shopLanguages.contains(supportedLang)) {
                    currentLanguages.remove(supportedLang);
                }
            }
        } else {
            // Without SupportInfo the field list itself is used, not a copy.
            currentLanguages = supportedLanguages;
        }

        // An empty allowed list falls back to ["en"], so the lookups below still have a candidate.
        if (currentLanguages.isEmpty()) {
            currentLanguages.add("en");
        }

        if (consumerLanguage != null && currentLanguages.contains(consumerLanguage)) {
            language = consumerLanguage;
        } // if not set, initially detect from device
        if (language == null && deviceLanguage != null) {
            if (currentLanguages.contains(deviceLanguage)) {
                language = deviceLanguage;
            }
        }
        // set to english if still null
        if (language == null) {
            language = "en";
        }
        // UPDATE the consumerLanguage in preferences, if support info is set
        if (shopResponse != null) {
            // save
            if (getInstance().getApiClient().isLanguageSet()) {
                // String.contains is used here, so a stored value that already contains the
                // resolved code is left alone; any other stored value is overwritten.
                if (!getInstance().getApiClient().getConsumerLanguage().contains(language)) {
                    apiClient.setLanguage(language);
                }
            } else {
                // With no stored language yet, the resolved one is saved and becomes the consumer
                // language on the next call.
                apiClient.setLanguage(language);
            }
        }
        return language;
    }

    /**
     * Sends requests to the server to query shop products.
     *
     * @param customParams   request custom params
     * @param idList         id list
     * @param externalShop   external shop, may be null
     * @param identification identification, may be null
     * @param callback       callback
     */
    public synchronized void queryShopProducts(final HashMap<String, Object> customParams, final List<String> idList, final String externalShop, final String identification, final TrafficItemFilter callback) {
        // Built before readiness is known; both outcomes go straight to the caller's filter, and
        // the filter's return value is ignored.
        final RequestSender requestSender = new RequestSender(getBaseUrl(), new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse extra) {
                callback.matches(extra);
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse extra) {
                callback.matches(extra);
                return false;
            }
        });

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                // When not ready, the filter gets the response from queryBeforeAction: either its
                // "APP NOT INITIALIZED!" error or the result of the serverinfo fetch.
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    // Product detail query that skips the cache; custom params are added first,
                    // then the fixed fields below.
                    ApiRequest request2 = new ApiRequest("consumershopproduct", ApiParams.group(), ApiParams.detail(), "force_skip_cache", null);
                    if (customParams != null && !customParams.isEmpty()) {
                        request2.putAll(customParams);
                    }
                    // Optional values are left out rather than sent as null.
                    if (externalShop != null) {
                        request2.put("external_shop", externalShop);
                    }
                    request2.put("login_identity", getApiClient().getLoginIdentity());
                    request2.put("query_id", idList);
                    request2.put("query_payment_display", true);
                    request2.put("query_details", true); // forcing details for all
                    if (identification != null) {
                        request2.put("identification", identification);
                    }
                    requestSender.send(request2);
                }
            }
        };
        // Routed through the shared instance, which is this same object once getInstance() has
        // created it.
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Initializes the global state.
     *
     * @param context            context
     * @param apiUrl             application URL
     * @param supportedLanguages supported languages, or null for the defaults
     */
    public synchronized void initialize(Context context, String apiUrl, ArrayList<String> supportedLanguages) {
        // Order matters here. The context, clock and device data are set up first, and apiClient's
        // session is set up before resolveLanguage() reads its stored language. The initialized
        // flag flips to true before the app URL is applied.
        contextHolder.set(context);
        Clock.getInstance().init(context);
        // Resets ApiRequest's static id seed before any request of this run is built.
        ApiRequest.resetIdSeed();
        filesDir = context.getFilesDir();
        deviceInfo = new DeviceIdentityProvider(context);
        LocationProvider.getInstance().start(context);
        // Must come before resolveLanguage(), which asks apiClient whether a language is stored.
        apiClient.initSession(context);
        config.reset();

        //  set default languages
        if (supportedLanguages != null) {
            // The caller's list is kept by reference, so later changes to it also change the
            // languages the SDK allows.
            this.supportedLanguages = supportedLanguages;
        }

        // Computed once here; getCurrentLanguage() recomputes it each time anyway.
        currentLanguage = resolveLanguage();
        metrics = new CardParser();
        this.geolocation = new Geolocation();

        Initializer.init();
        // Only marks initialize() as done; queryBeforeAction still needs setApiUrl and the cached
        // server and shop info before it reports ready.
        initialized = true;
        // The apiUrl argument becomes appUrl; the apiUrl field that the readiness checks read is
        // set separately by setApiUrl.
        this.setAppUrl(apiUrl);
    }

    /**
     * Sends requests to the server to fetch data on an ID.
     *
     * @param id       product ID.
     * @param callback callback.
     */
    public synchronized void fetchShopProduct(final String id, final TrafficItemFilter callback) {

        // Same pattern as queryShopProducts, except the sender is created only once the SDK is
        // ready and a single id is sent.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    final RequestSender requestSender = new RequestSender(getBaseUrl(), new ResponseCallback() {
                        @Override
                        public boolean onFailure(ApiResponse extra) {
                            callback.matches(extra);
                            return false;
                        }

                        @Override
                        public boolean onSuccess(ApiResponse extra) {
                            callback.matches(extra);
                            return false;
                        }
                    });
                    ApiRequest request = new ApiRequest("consumershopproduct", ApiParams.group(), ApiParams.detail(), "force_skip_cache", null);
                    request.put("login_identity", getApiClient().getLoginIdentity());
                    request.put("query_id", id);
                    requestSender.send(request);
                }
            }
        };

        queryBeforeAction(readyCallback);
    }

    /**
     * Initializes the shop credentials.
     *
     * @param url      base URL
     * @param identity shop id
     * @param pin      shop password
     */
    public void initShop(String url, String identity, String pin) {
        // A second call is logged but still replaces the credentials when its arguments are
        // non-empty.
        if (!getShopIdValue().isEmpty()) {
            Log.e("PaymentSdk", "Re-init of shop");
        }
        // Any empty argument aborts without touching state; null arguments throw from isEmpty.
        if (url.isEmpty() || identity.isEmpty() || pin.isEmpty()) {
            return;
        }
        shopId = identity;
        shopPassword = pin;
        setBaseUrl(url);
        // Uses appUrl from initialize(), so calling initShop first would pass an empty app URL.
        trackingManager.init(url, appUrl);
        if (apiClient != null) {
            // getFilesDir() is null until initialize() has run.
            trackingManager.setStorageDir(getFilesDir());
        }
    }

    /**
     * Send a request to the server to fulfill a purchase.
     *
     * @param callback     callback
     * @param userAccount  user account
     * @param productList  product list
     * @param testMode     only test mode
     * @param customParams request customParams
     */
    public synchronized void requestPayment(final TrafficItemFilter callback, final PaymentAccount userAccount, final List<ProductCount> productList, final String testMode, final HashMap<String, Object> customParams) {


        // Unlike most senders here, both handlers return true; the caller's filter result is
        // ignored.
        final RequestSender requestSender = new RequestSender(getBaseUrl(), new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse extra) {
                callback.matches(extra);
                return true;
            }

            @Override
            public boolean onSuccess(ApiResponse extra) {
                callback.matches(extra);
                return true;
            }
        });

        // Validation runs before the readiness check and reports its own failure to the callback,
        // so returning here sends nothing more.
        boolean shouldBeQueried = isConsumerValid(callback, userAccount);
        if (!shouldBeQueried) {
            return;
        }

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {

                    // Payload order: login identity, the serialized products, the account's own
                    // fields, then customParams.
                    ApiRequest request1 = new ApiRequest("consumerpayment", ApiParams.group(), ApiParams.payment(), testMode, null);
                    request1.put("login_identity", getApiClient().getLoginIdentity());
                    // serialize the product array
                    ProductCount.addToPayload(request1, productList);
                    // The account writes its own fields into the request.
                    userAccount.fillParams(request1);
                    // put custom parameters
                    request1.putAll(customParams);
                    String requestName = (String) request1.get("reference");
                    requestSender.send(request1);
                }
            }
        };

        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Sends a stamp request for a product.
     *
     * @param callback  callback
     * @param productId product Id
     * @param cardType  stamper
     * @param config    action
     * @param testMode  only test mode
     * @param params    custom request params
     */
    public synchronized void stampAsync(final ResponseCallback callback, final String productId, final String cardType, final String config, final String testMode, final HashMap<String, Object> params) {
        // The parameters are captured by the lambda, and all the work is deferred to sendStamp
        // through queryBeforeAction.
        final HashMap<String, Object> customParams = params;
        final String id = productId;
        ReadyCallback readyCallback = (ready, apiResponse) -> sendStamp(callback, testMode, id, cardType, customParams, config, ready, apiResponse);
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Not ready is reported through onSuccess with the error response, not through onFailure, so
     * callers must inspect the response itself.
     */
    private void sendStamp(ResponseCallback callback, String testMode, String productId, String cardType, HashMap<String, Object> params, String config, boolean ready, ApiResponse apiResponse) {
        if (!ready) {
            callback.onSuccess(apiResponse);
        } else {
            RequestSender rs = new RequestSender(getBaseUrl(), callback);
            ApiRequest req = new ApiRequest("consumerstamp", ApiParams.group(), ApiParams.kind(), testMode, null);
            req.put("id", productId);
            if (cardType != null) {
                req.put("stamper", cardType);
            }
            // The id is refreshed first so that the default reference below matches this request.
            ApiRequest.refreshRequestId();
            // A default reference is added only when params is non-null and has no reference key;
            // with null params no reference is set here.
            if (params != null) {
                if (!params.containsKey("reference")) {
                    // take request id as default reference
                    req.put("reference", ApiRequest.getRequestId());
                }
            }
            // action and login_identity are set before params are merged in.
            req.put("action", config);
            req.put("login_identity", getApiClient().getLoginIdentity());
            req.putAll(params);
            rs.send(req);
        }
    }

    /**
     * True only for a cached client whose token is non-empty; a missing client counts as having no
     * token.
     */
    public boolean hasToken() {
        ApiClient client = CacheRegistry.getClient();
        String token = client == null ? null : client.getToken();
        if (token != null && !token.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Verifies the consumer with the given verification id.
     */
    public synchronized void verifyUser(final TrafficItemFilter callback, final String verifyId) {
        // Once ready, the verification id goes out as a consumer update with force_skip_cache; the
        // inner filter's return value is ignored.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("verifyid", verifyId);
                    getApiClient().updateConsumer(new TrafficItemFilter() {
                        @Override
                        public boolean matches(ApiResponse apiResponse) {
                            callback.matches(apiResponse);
                            return false;
                        }
                    }, params, "force_skip_cache");
                }
            }
        };
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Empty until initialize() has run and SupportInfo is cached; after that it is the app URL
     * from the server.
     */
    public String getApplicationUrl() {
        String url = "";
        if (initialized) {
            SupportInfo data = CacheRegistry.getSupportInfo();
            if (data != null) {
                url = data.getAppUrl();
            }
        }
        return url;
    }

    /**
     * Requests the server to get various initialization data for the client.
     * Server info contains info on this application.
     * Shop info contains info on the merchant/shop where the app is used.
     *
     * @param callback traffic filter callback
     */
    public synchronized void fetchServerInfo(final TrafficItemFilter callback) {
        // Passes null as the custom key.
        fetchServerAndShopInfo(callback, null);
    }

    /** The consumer's transactions as last fetched, or null. */
    public Basket getServerAccount() {
        // Reads the cached consumertransaction response; no request is made here, and null means
        // nothing is cached yet.
        ApiResponse cachedInfo = CacheRegistry.getResponse("consumertransaction");
        if (cachedInfo != null) {
            return cachedInfo.getData(Basket.class);
        }
        return null;
    }

    /**
     * Requests the server to get various initialization data for the client.
     *
     * @param customKey custom key
     * @param callback  callback
     */
    public synchronized void fetchServerAndShopInfo(final TrafficItemFilter callback, String customKey) {

        // The queue sends serverinfo, tagged with the current language, and then shopinfo;
        // isInitialized later looks for cached responses under these same two names. customKey
        // fills the constructor slot that other calls use for testMode. Reading the current
        // language may also persist it through resolveLanguage.
        NoPipeRequestQueue queue = new NoPipeRequestQueue(callback, true);

        ApiRequest requestOne = new ApiRequest("serverinfo", ApiParams.group(), ApiParams.serverInfo(), customKey, null);
        requestOne.put("query_language", getCurrentLanguage());
        queue.enqueue(requestOne);
        ApiRequest requestTwo = new ApiRequest("shopinfo", ApiParams.group(), ApiParams.shopInfo(), customKey, null);
        queue.enqueue(requestTwo);
        queue.start(getBaseUrl());

    }

    /**
     * Gets country code based on the locale information.
     *
     * @return Country code of ISO 3166 ALPHA-2
     */
    public synchronized String getCountryCode() {
        // Tries the default locale, then the context's configuration, then "fi", and lower-cases
        // the result. Example: if the default country is "" and no context is set, the resulting
        // exception is logged, the locale stays null and "fi" is returned.
        String twoLetterCode = Locale.getDefault().getCountry();// this is ISO 2 Letter code
        if (twoLetterCode == null || twoLetterCode.length() == 0) {
            Locale locale = null;
            try {
                // getLocales() exists from API 24; older releases expose the single locale field
                // instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    locale = getContext().getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = getContext().getResources().getConfiguration().locale;
                }
            } catch (Exception exp) {
                Log.e("PaymentSdk", "Exception getting configuration", exp);
            }
            if (locale != null) {
                twoLetterCode = locale.getCountry();
            }
        }
        if (twoLetterCode == null) {
            twoLetterCode = "fi";
        } else {
            if (twoLetterCode.isEmpty()) {
                twoLetterCode = "fi";
            }
        }
        return twoLetterCode.toLowerCase();
    }

    /**
     * Gets the current language that the SDK uses for localization.
     *
     * @return Current two letter language code.
     */
    public synchronized String getCurrentLanguage() {
        // Recomputed on every call, and resolveLanguage may write the consumer language back when
        // SupportInfo is cached, so this getter has a side effect.
        currentLanguage = resolveLanguage();
        return currentLanguage;
    }

    /**
     * Returns the selected consumer account.
     */
    public synchronized PaymentAccount getConsumerAccount() {
        return getInstance().getApiClient().getSelectedAccount();
    }

    public String getDeviceLanguage() {
        // Reads the system configuration rather than the app context, so it reflects the device
        // locale and does not depend on initialize().
        Locale loc = null;
        String deviceLanguage = null;
        if (Build.VERSION.SDK_INT >= 24) {
            loc = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            loc = Resources.getSystem().getConfiguration().locale;
        }
        deviceLanguage = loc.getLanguage();

        return deviceLanguage;
    }

    public String getShopUrl() {
        // Returns the cached client's token, or an empty string when there is no client or no
        // token.
        ApiClient apiClient = CacheRegistry.getClient();
        String value = "";
        if (apiClient == null) {
            return value;
        }
        if (apiClient.getToken() != null && !apiClient.getToken().isEmpty()) {
            value = apiClient.getToken();
        }
        return value;
    }

    /**
     * Sends requests to the server to logout the current consumer.
     */
    public synchronized boolean logoutAsync(CompletionCallback completionCompletionCallback) {
        // The completion sends the logout broadcast and then runs the caller's callback; the
        // boolean is whatever apiClient.logout returns.
        return getInstance().apiClient.logout(() -> onLogoutFromSession(completionCompletionCallback));
    }

    /** Logs out, then runs the next step (the start screen) on the main thread. */
    public void logoutWithError(Runnable then) {
        // Wraps the Runnable as a CompletionCallback that runs it and reports true.
        logoutAsync(() -> {
            then.run();
            return true;
        });
    }

    /**
     * Same as logoutWithError.
     */
    public void logoutWithListener(Runnable then) {
        logoutWithError(then);
    }

    private boolean onLogoutFromSession(CompletionCallback c) {
        // LocalBroadcastManager.sendBroadcast queues delivery for the main thread, so receivers
        // may run after c.onComplete() below.
        Intent intent = new Intent("PAYIQ_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        c.onComplete();
        return true;
    }


    public String replaceUrlPlaceholders(String url) {
        // Only en, fi and sv are put into URLs; any other current language, such as ru, becomes
        // en.
        final String[] LANGUAGES = {"en", "fi", "sv"};
        String chosenLang = "en";
        String currentLanguage = getCurrentLanguage();
        for (String item : LANGUAGES) {
            if (item.equals(currentLanguage)) {
                chosenLang = item;
            }
        }
        // apply the language on the URL
        url = url.replace("{lang}", chosenLang);
        // apply the email on the URL
        String email = "";
        // The email comes from the login identity when isEmailVerified() holds and no UserSession
        // is valid. Otherwise it is the stored encrypted email when isPinSet() and
        // apiClient.isInitialized() both hold, else an empty string.
        if (isEmailVerified() && !UserSession.getInstance().isValid()) {
            email = getLoginIdentity();
        } else if (isPinSet() && getApiClient().isInitialized()) {
            email = getApiClient().getEncryptedValue("email");
        }
        if (email == null) {
            email = "";
        }
        // URI-encoded so that characters such as @ or + survive inside a query string.
        email = Uri.encode(email);

        String latitude = "";
        String longitude = "";
        LocationProvider l = LocationProvider.getInstance();
        if (l != null) {
            // If either coordinate is missing both are blanked, so the URL gets a full pair or
            // none.
            HashMap<String, String> m = l.getLocation();
            if (!m.isEmpty()) {
                longitude = m.get("LONGITUDE");
                latitude = m.get("LATITUDE");
                if (longitude == null || latitude == null) {
                    longitude = "";
                    latitude = "";
                }
            }
        }
        // String.replace substitutes every occurrence of each placeholder.
        url = url.replace("{email}", email);
        url = url.replace("{latitude}", latitude);
        url = url.replace("{longitude}", longitude);
        return url;
    }

    public String getShopSupport() {
        // Empty when there is no cached client or no support value.
        ApiClient apiClient = CacheRegistry.getClient();
        String value = "";
        if (apiClient != null && apiClient.getSupport() != null) {
            value = apiClient.getSupport();
        }
        return value;
    }

    /**
     * Logs the consumer in and notifies login listeners.
     *
     * @param callback callback
     * @param zipCode  zip code
     * @param address  address
     * @param nickname nick name
     * @param token    token
     */
    public void getConsumerInfo(final TrafficItemFilter callback, String zipCode, String address, String nickname, HashMap<String, String> token) {
        // Without an API URL the callback gets error 8194 at once and no login is attempted.
        String validUrl = PaymentSdk.getInstance().getApiUrlValue();
        if (validUrl == null || validUrl.length() == 0) {
            ApiResponse response = new ApiResponse("consumerget", 8194, "");
            callback.matches(response);
            return;
        }
        // On completion handleLoginCallback sends the login broadcast and forwards the response.
        getApiClient().loginWithOauth(result -> handleLoginCallback(callback, result), zipCode, address, nickname, token);
    }

    /**
     * sign the url with provided information
     *
     * @param url is the url to sign
     * @return returns the url
     */
    public String signUrl(String url) {
        // Returns an empty string when no client is cached or the URL is empty; otherwise the URL
        // is filled with the client's keys and then signed.
        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient == null) {
            return "";
        }
        ArrayList<String> userKeys = apiClient.getKeys();
        if (url == null || url.length() == 0) {
            return "";
        }
        return UrlBuilder.sign(UrlBuilder.fill(url, userKeys));
    }

    public synchronized void loginConsumer(final TrafficItemFilter c, String identity, String password, boolean rememberMe) {
        // The remember-me preference is stored before the login starts; unlike login(), this path
        // sends no login broadcast itself.
        getApiClient().setRememberMe(rememberMe);
        getApiClient().login(c, identity, password, EventLogger.createReferenceMap("login", "loginConsumer"));
    }

    /**
     * Sends requests to the server to query for info on an id.
     *
     * @param callback callback
     * @param id       Id
     * @param testMode only test mode
     */
    public synchronized void queryConsumer(final TrafficItemFilter callback, final String id, final String testMode) {

        // A "query" request with payment params; its sender's handlers return true, like
        // requestPayment's.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    final RequestSender requestSender = new RequestSender(getBaseUrl(), new ResponseCallback() {
                        @Override
                        public boolean onFailure(ApiResponse extra) {
                            callback.matches(extra);
                            return true;
                        }

                        @Override
                        public boolean onSuccess(ApiResponse extra) {
                            callback.matches(extra);
                            return true;
                        }
                    });
                    ApiRequest request = new ApiRequest("query", ApiParams.group(), ApiParams.payment(), testMode, null);
                    request.put("login_identity", getApiClient().getLoginIdentity());
                    request.put("id", id);
                    requestSender.send(request);
                }
            }
        };

        getInstance().queryBeforeAction(readyCallback);
    }

    public String getFingerprint() {
        // Built from three device properties; needs initialize() first because deviceInfo is null
        // before that.
        Fingerprint f = new Fingerprint();
        String signature = f.create(deviceInfo.getDeviceId(),
                deviceInfo.getManufacturerModel(),
                deviceInfo.getFriendlyName());
        return signature;
    }

    /**
     * Sends requests to logout from shop
     */
    public synchronized void logoutWithCallback(TrafficItemFilter callback, HashMap<String, Object> customParams, String testMode) {
        // Notify logout
        Intent intent = new Intent("PAYIQ_USER_LOGOUT");
        // The logout broadcast goes out before register is called, and the register reply triggers
        // a login broadcast through handleLoginAnswer, so listeners see logout followed by login.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        getApiClient().register(result -> handleLoginAnswer(callback, result), customParams, testMode);
    }

    private boolean handleLoginAnswer(TrafficItemFilter callback, ApiResponse result) {
        // Notify login
        Intent intent = new Intent("PAYIQ_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        callback.matches(result);
        return false;
    }


    /**
     * Requests the given permission, or reports it to the error callback when a rationale should be shown.
     */
    public void requestPermission(Activity c, ResponseCallback extResponse, String featureName) {
        // A null activity is logged and ignored, and errorCallback is not changed.
        if (c == null) {
            Log.e("PaymentSdk", "Do nothing. No activity given");
            return;
        }
        errorCallback = extResponse != null ? extResponse : errorCallback; // keep the external response callback
        // When Android says a rationale should be shown, nothing is requested; the callback
        // instead gets, through onSuccess, a response naming the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(c, featureName)) {
            ApiResponse response = new ApiResponse();
            response.setPermission(featureName);
            if (errorCallback != null) {
                errorCallback.onSuccess(response);
            }
        } else {
            // The request code is looked up in AppInfo.codesByPermission by permission name.
            ActivityCompat.requestPermissions(c,
                    new String[]{featureName},
                    AppInfo.codesByPermission.get(featureName));
        }
    }

    /**
     * Return signed url.
     *
     * @return signed url
     */
    public String getSignedUrl() {

        // The token is preferred over the support value; if both are missing, signUrl("") returns
        // "".
        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient == null) {
            return "";
        }
        String signUrl = "";
        if (apiClient.getToken() != null && !apiClient.getToken().isEmpty()) {
            signUrl = apiClient.getToken();
        } else if (apiClient.getSupport() != null) {
            signUrl = apiClient.getSupport();
        }
        return signUrl(signUrl);
    }

    /**
     * Returns the payment options of the configured shop.
     */
    public synchronized PaymentOptions getMerchant() {
        // Null until isReady(), which also guarantees the cached client used below is non-null.
        if (!isReady()) {
            return null;
        }
        return CacheRegistry.getClient().getOptions();
    }

    public void requestUrl(String url, TrafficItemFilter trafficItemFilter) {
        // Sends a ping-style request to any URL and passes the reply to the filter.
        PingRequest req = new PingRequest(url, trafficItemFilter);
        req.send();
    }


    public String getUserId() {
        return getApiClient().getOtp();
    }

    /**
     * Shopinfo carries the timetables url.
     *
     * @return timetables url with placeholders filled in
     */
    public String getTimetablesUrl() {
        // A missing timetables_url yields "", which replaceUrlPlaceholders returns unchanged.
        ApiClient client = CacheRegistry.getClient();
        if (client == null) {
            return "";
        }
        return replaceUrlPlaceholders(client.getJson().optString("timetables_url", ""));
    }

    /**
     * Serverinfo contains the information about locator urls
     *
     * @return locator url with placeholders filled in
     */
    public String getLocatorUrl() {
        ApiClient client = CacheRegistry.getClient();
        if (client == null) {
            return "";
        }
        // An empty path is returned as is; otherwise the query and placeholders are appended.
        // Example: path "loc/", language fi, and no email or location gives
        // "loc/fi?utm_source=paymentsdk&utm_medium=app&email=&fromCoords=,".
        String locatorUrl = client.getPath();
        if (locatorUrl.equals("")) {
            return locatorUrl;
        } else {
            locatorUrl += "{lang}" + "?utm_source=paymentsdk&utm_medium=app" + "&email={email}" + "&fromCoords={latitude},{longitude}";
            locatorUrl = replaceUrlPlaceholders(locatorUrl);
        }
        return locatorUrl;
    }

    /**
     * Pings the API URL.
     *
     * @param callback callback
     */
    public synchronized void pingServerWithLocation(final ApiCallback callback) {
        pingServer(callback, true);
    }

    /**
     * True only when every gate passes: cached info, a non-empty otp, guest status, a renewable
     * session, cached server and shop info, not busy, a pending payment and marketing consent. If
     * the server info is less than 3 hours old, a successful response with a first name, or an
     * authenticated client, makes the result false.
     */
    public boolean isSessionValid() {
        if (!PaymentSdk.getInstance().isInitialized()) {
            return false;
        }

        // GET USER INFO
        UserManager userManager = getApiClient();
        if (userManager == null) {
            return false;
        }
        // Sampled before the checks below and used by the hasSession gate.
        boolean hasSession = userManager.isSessionRenewable();

        // RUN CHECKS for valid session
        final UserManager manager = getApiClient();
        if (manager == null) {
            return false;
        } else if (getApiClient().getOtp() == null) {
            return false;
        } else if (getApiClient().getOtp().isEmpty()) {
            return false;
        } else if (!getApiClient().isGuest()) {
            return false;
        } else if (!hasSession) {
            return false;
        } else {
            ApiResponse serverInfo = CacheRegistry.getServerInfo();
            ApiResponse shopInfo = CacheRegistry.getShopInfo();
            // MAKE SURE WE HAVE CACHED DATA
            if (serverInfo == null || shopInfo == null) {
                return false;
            }
            boolean hasPendingTransactions = PaymentSdk.getInstance().hasPendingPayment();
            boolean hasMarketingVerification = getApiClient().isMarketingAllowed();

            if (getApiClient().isBusy()) {
                return false;
            } else if (!hasPendingTransactions) {
                return false;
            } else if (!hasMarketingVerification) {
                return false;
            }
            // Example: info cached 2 hours ago gives 7200000 < 10800000, so the first-name and
            // authentication checks apply; after 4 hours they are skipped and true is returned.
            long now = Clock.getInstance().now();
            if ((now - serverInfo.getTimestamp()) < 10800000L) { // still valid
                if (serverInfo.isSuccess()) {
                    ServerInfo info = serverInfo.getData(ServerInfo.class);
                    if (!info.getFirstName().isEmpty()) {
                        return false;
                    }
                }
                if (getApiClient().isAuthenticated()) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Pings the base URL.
     *
     * @param callback callback
     */
    public synchronized void pingServerOffline(final ApiCallback callback) {
        pingServer(callback, false);
    }

    /**
     * There are three outcomes. With no API URL or no initialize(), it reports not ready with
     * error 8345 at once. With initialize() done but no cached info, it fetches that info and
     * reports isInitialized() from the fetch callback. Otherwise it reports ready at once with a
     * null response, so callers must handle both immediate and deferred calls.
     */
    public void queryBeforeAction(final ReadyCallback readyCallback) {
        // VALIDATE THAT ONLINE AND INITIALIZED
        String validUrl = getInstance().getApiUrlValue();
        if (validUrl == null || validUrl.length() == 0) {
            readyCallback.onReady(false, new ApiResponse("serverinfo", 8345, "APP NOT INITIALIZED!"));
        } else {
            if (initialized) {
                if (!isInitialized()) {
                    getInstance().fetchServerInfo(new TrafficItemFilter() {
                        @Override
                        public boolean matches(ApiResponse apiResponse) {
                            // Readiness is re-evaluated after the fetch, so a failed fetch reports
                            // false together with its response.
                            readyCallback.onReady(isInitialized(), apiResponse);
                            return true;
                        }
                    });
                    return;
                }
                // Reached only when initialize() has run and both responses are already cached;
                // otherwise the fetch above reports readiness once it completes.
                readyCallback.onReady(true, null);
                return;
            }
            // The API URL is set but initialize() has not run.
            readyCallback.onReady(false, new ApiResponse("serverinfo", 8345, "APP NOT INITIALIZED!"));
        }
    }

    /**
     * Pings the base URL.
     *
     * @param callback callback
     */
    public synchronized void pingServerOnline(final ApiCallback callback) {
        pingServer(callback, false);
    }

    /**
     * Checks for network connection overall.
     *
     * @return true if network connected.
     */
    public synchronized boolean hasNetwork() {
        // The context is null before initialize() or setContextValue.
        Context context = contextHolder.get();
        return DeviceUtils.isConnected(context);
    }

    /**
     * Pings the base URL.
     *
     * @param callback callback
     */
    public synchronized void pingServerCached(final ApiCallback callback) {
        pingServer(callback, false);
    }

    /**
     * Checks the validity of the consumer AccountType.
     *
     * @param callback callback
     * @param consumer consumer
     * @return true if checks pass.
     */
    public synchronized boolean isConsumerValid(final TrafficItemFilter callback, final PaymentAccount consumer) {
        // The checks run in order and the first failure goes to the callback: a null consumer, no
        // cached client and no merchant each give code 9, a disallowed account type gives 23, and
        // missing cached info gives 1. Success returns true without calling the callback.
        if (consumer == null) {
            ApiResponse response = new ApiResponse("consumerget", 9, "ConsumerAccount must be not null.");
            callback.matches(response);
            return false;
        }

        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient == null) {
            ApiResponse response = new ApiResponse("shopinfo", 9, "Shop must be not null.");
            callback.matches(response);
            return false;
        }

        if (isInitialized()) {
            // Null here means isReady() failed, for example because the shop credentials are
            // missing.
            PaymentOptions merchant = getInstance().getMerchant();
            if (merchant == null) {
                ApiResponse response = new ApiResponse("shopinfo", 9, "Merchant must not be null");
                callback.matches(response);
                return false;
            }

            String accountType = consumer.getAccountType();
            boolean stateMatch = true;
            // Check that the same currency is being used
            if (!merchant.getCurrency().equals(CacheRegistry.getClient().getOptions().getCurrency())) {
                stateMatch = false;
            } else if (!merchant.isAllowed(accountType)) {
                stateMatch = false;
            }

            if (stateMatch) {
                return true;
            } else {
                ApiResponse response = new ApiResponse("consumerget", 23, "");
                callback.matches(response);
            }
        } else {
            ApiResponse response = new ApiResponse("consumerget", 1, "");
            callback.matches(response);
        }
        return false;
    }

    /**
     * Application is initialized only when both, the server and shop info are available.
     *
     * @return true if it's initialized.
     */
    public boolean isInitialized() {
        // Looks only at the cache for both responses; any exception is logged and treated as not
        // initialized.
        boolean ready = false;
        try {
            ApiResponse serverInfo = CacheRegistry.getResponse("serverinfo");
            ApiResponse shopInfo = CacheRegistry.getResponse("shopinfo");
            if (serverInfo != null && shopInfo != null) {
                ready = true;
            }
        } catch (Exception ex) {
            Log.e("PaymentSdk", "ERROR NO INFO", ex);
        }
        return ready;
    }

    /**
     * Gets merchant title.
     *
     * @return String
     */
    public synchronized String getMerchantName() {
        // Null until isReady(); otherwise the buy title from the cached payment options.
        if (!isReady()) {
            return null;
        }
        ApiClient apiClient = CacheRegistry.getClient();
        return apiClient.getOptions().getBuyTitle();
    }

    /**
     * Utility for checking the network status
     *
     * @param context context
     * @return true if online
     */
    public synchronized boolean isOnline(Context context) {
        return DeviceUtils.isOnline(context);
    }

    /**
     * Gets merchant sub title.
     *
     * @return merchant sub title.
     */
    public synchronized String getMerchantPhone() {
        // Null until isReady(); otherwise the buy subtitle from the cached payment options.
        if (!isReady()) {
            return null;
        }
        ApiClient apiClient = CacheRegistry.getClient();
        return apiClient.getOptions().getBuySubtitle();
    }

    /**
     * Sets the API URL.
     *
     * @param url API URL
     */
    public void setApiUrl(String url) {
        // An empty URL is logged and the previous value kept; a null URL throws.
        if (!url.isEmpty()) {
            apiUrl = url;
        } else {
            Log.e("PaymentSdk", "API URL is EMPTY!!!!!");
        }
    }

    /**
     * Shop info contains info on the merchant/shop where the app is used.
     */
    public String getShopAddress() {
        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient == null) {
            return "";
        } else {
            return apiClient.getAddress();
        }
    }

    /**
     * Sends requests to the server to push a category of products.
     */
    public synchronized void getProducts(final TrafficItemFilter finalResult, String testMode) {
        // No readiness check: the chain starts immediately against the base URL and reports to
        // finalResult.
        final RequestChain requestChain = new RequestChain(finalResult, true);
        final ApiRequest shopProductRequest = new ApiRequest("consumershopproduct", ApiParams.group(), ApiParams.kind(), testMode, null);
        shopProductRequest.put("login_identity", getApiClient().getLoginIdentity());
        requestChain.enqueue(shopProductRequest);
        requestChain.start(getBaseUrl());
    }

    /**
     * Adds the given consumer account.
     *
     * @param callback        callback
     * @param consumerAccount account
     * @param testMode        only test mode
     */
    public synchronized void registerConsumer(final TrafficItemFilter callback, final PaymentAccount consumerAccount, final String testMode) {
        // Builds the consumer_account JSON; null account fields are left out, index is "+", and
        // the result is sent as a consumer update.
        HashMap<String, Object> customParams = new HashMap<>();
        JsonBuilder b = new PayloadBuilder();
        // Clears the builder before any field is put.
        b.reset();
        if (consumerAccount.getAccountType() != null) {
            b.put("type", consumerAccount.getAccountType());
        }
        if (consumerAccount.getAccountNumber() != null) {
            b.put("number", consumerAccount.getAccountNumber());
        }
        if (consumerAccount.getProvider() != null) {
            b.put("pin", consumerAccount.getProvider());
        }

        b.put("index", "+");
        customParams.put("consumer_account", b.build());

        getApiClient().updateConsumer(callback, customParams, testMode);

    }

    /**
     * Returns current supported languages, the data is read from support endpoint
     */
    public synchronized ArrayList<String> getSupportedLanguages() {
        // Intersects supportedLanguages with the cached SupportInfo list; without SupportInfo the
        // result is empty, whereas resolveLanguage then uses the full list. Example: supported
        // [en, fi, sv, ru] and server [en, sv] give [en, sv].
        ArrayList<String> supportLines = new ArrayList<>();
        SupportInfo data = CacheRegistry.getSupportInfo();
        if (data != null) {
            supportLines = data.getLanguages();
        }
        // return languages that were both defined in server and SupportInfo
        ArrayList<String> shopLanguages = new ArrayList<>(supportedLanguages);
        for (String item : supportedLanguages) { // enabled languages
            if (!supportLines.contains(item)) {
                shopLanguages.remove(item);
            }
        }

        return shopLanguages;
    }

    public synchronized void moveAccountBack(final TrafficItemFilter callback, PaymentAccount consumerAccount, final String testMode) {

        // Same update as moveAccountForward, except move is the string "-" rather than the integer
        // 0.
        HashMap<String, Object> customParams = new HashMap<>();
        JsonBuilder b = new PayloadBuilder();
        b.reset();
        b.put("index", consumerAccount.getKind());
        b.put("move", "-");
        customParams.put("consumer_account", b.build());
        getApiClient().updateConsumer(callback, customParams, testMode);

    }

    /**
     * Gets support description.
     *
     * @return String
     */
    public String getShopDescription() {
        ApiClient apiClient = CacheRegistry.getClient();
        if (apiClient == null) {
            return "";
        } else {
            // Looks up the translation for the current language, then "en", and otherwise returns
            // ""; reading the current language may also persist it.
            String locale = getCurrentLanguage();
            String description = "";
            JSONObject translations = apiClient.getTranslations();
            if (translations != null && translations.length() > 0) {
                if (translations.has(locale)) {
                    description = translations.optString(locale, "");
                } else if (translations.has("en")) {
                    description = translations.optString("en", "");
                }
            }
            return description;
        }
    }

    public synchronized void moveAccountForward(final TrafficItemFilter callback, PaymentAccount consumerAccount, final String testMode) {

        HashMap<String, Object> customParams = new HashMap<>();
        JsonBuilder b = new PayloadBuilder();
        b.reset();
        b.put("index", consumerAccount.getKind());
        b.put("move", 0);
        customParams.put("consumer_account", b.build());
        getApiClient().updateConsumer(callback, customParams, testMode);

    }

    /**
     * Sends requests to the server to reset the user password.
     *
     * @param emailAddress email address
     * @param callback     callback
     * @param testMode     only test mode
     */
    public synchronized void resetPassword(final ResponseCallback callback, final String emailAddress, final String testMode) {
        // Not ready is delivered through onSuccess; missing merchant values give error 22 through
        // onFailure.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.onSuccess(apiResponse);
                } else {
                    // The credentials come from getMerchantId and getMerchantKey, which read the
                    // cached payment options rather than the shopId and shopPassword fields; both
                    // are null when isReady() is false.
                    String shopIdValue = PaymentSdk.getInstance().getMerchantId();
                    String shopPassword = PaymentSdk.getInstance().getMerchantKey();
                    if (shopIdValue == null || "".equals(shopIdValue) || (shopPassword == null || "".equals(shopPassword))) {
                        ApiResponse errorResponse = new ApiResponse();
                        errorResponse.setErrorCode(22);
                        callback.onFailure(errorResponse);
                    } else {
                        RequestSender rs = new RequestSender(getBaseUrl(), callback);
                        // Create request
                        ApiRequest request = new ApiRequest("consumerlostpassword", ApiParams.group(), new NullTransactionParser(), testMode, null);
                        // These values override the request's shop credentials; login_password
                        // below is a fixed "-".
                        request.setShopId(shopIdValue);
                        request.setShopPassword(shopPassword);
                        request.put("login_identity", emailAddress);
                        request.put("login_password", "-");
                        rs.send(request);
                    }
                }
            }
        };
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Disputes have to be created using this method provides the customer support
     *
     * @param result     result
     * @param id         id
     * @param customtext custom text
     * @param detail     category
     * @param testMode   only test mode
     */
    public synchronized void disputeTransaction(final TrafficItemFilter result, String id, final String customtext, final String detail, String testMode) {
        // No readiness check: the dispute is sent at once, and the id is left out when it is null
        // or empty.
        final RequestSender requestSender = new RequestSender(this.getBaseUrl(), new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse extra) {
                result.matches(extra);
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse extra) {
                result.matches(extra);
                return false;
            }
        });
        ApiRequest request = new ApiRequest("consumerdispute", ApiParams.group(), ApiParams.kind(), testMode, null);
        if (id != null && !id.isEmpty()) {
            request.put("id", id);
        }
        request.put("text", customtext);
        request.put("category", detail);
        request.put("login_identity", getApiClient().getLoginIdentity());
        requestSender.send(request);
    }

    public synchronized void queryAccount(final ResponseCallback callback, HashMap<String, Object> payload, String testMode, boolean hidden) {

        // Passes everything to apiClient.loadConsumer unchanged.
        getInstance().apiClient.loadConsumer(callback, payload, testMode, hidden);
    }


    /**
     * Download file for shop info
     *
     * @param callback callback
     * @param file     file
     * @param testMode only for testing
     */
    public synchronized void downloadFile(final ResponseCallback callback, String file, String testMode) {
        // Example: file "terms" sends id ["terms"] with the request name "consumergetfile_terms".
        final String fileName = file;
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.onSuccess(apiResponse);
                } else {
                    RequestSender rs = new RequestSender(getBaseUrl(), callback);
                    ApiRequest request = new ApiRequest("consumergetfile", ApiParams.group(), ApiParams.file(), testMode, null);
                    ArrayList<String> fileList = new ArrayList<>();
                    fileList.add(fileName);
                    request.put("id", fileList); // put as a list
                    request.setRequestName("consumergetfile_" + fileName);
                    // Without a renewable session, "-" credentials and the current language are
                    // sent instead of the login identity.
                    if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable()) { // no session
                        request.put("login_identity", "-");
                        request.put("login_password", "-");
                        request.put("query_language", getCurrentLanguage());
                    } else {
                        request.put("login_identity", getApiClient().getLoginIdentity());
                    }
                    rs.send(request);
                }
            }
        };
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Download file from the server
     *
     * @param callback callback
     * @param fileList file list
     * @param testmode only for testing
     */
    public synchronized void downloadFiles(final ResponseCallback callback, List<String> fileList, String testmode) {

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.onSuccess(apiResponse);
                } else {
                    RequestSender rs = new RequestSender(getBaseUrl(), callback);
                    ApiRequest request = new ApiRequest("consumergetfile", ApiParams.group(), ApiParams.file(), testmode, null);
                    request.put("id", fileList);
                    if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable()) { // no session
                        request.put("login_identity", "-");
                        request.put("login_password", "-");
                        // Uses the JVM default locale's language rather than getCurrentLanguage(),
                        // and this variant sets no custom request name.
                        request.put("query_language", Locale.getDefault().getLanguage());
                    } else {
                        request.put("login_identity", getApiClient().getLoginIdentity());
                    }
                    rs.send(request);
                }
            }
        };

        getInstance().queryBeforeAction(readyCallback);

    }

    /**
     * Get the product details
     *
     * @param extraParams extra params
     * @param idList      id list
     * @param reference   reference
     * @param callback    callback
     */
    public synchronized void queryShopProductDetails(final HashMap<String, Object> extraParams, final String idList, final String reference, final TrafficItemFilter callback) {
        // Unlike queryShopProducts, query_id is a single string, a reference is sent, and no
        // payment display flag is set.
        final RequestSender requestSender = new RequestSender(getBaseUrl(), new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse extra) {
                callback.matches(extra);
                return false;
            }

            @Override
            public boolean onSuccess(ApiResponse extra) {
                callback.matches(extra);
                return false;
            }
        });

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    ApiRequest request2 = new ApiRequest("consumershopproduct", ApiParams.group(), ApiParams.detail(), "force_skip_cache", null);
                    if (extraParams != null && !extraParams.isEmpty()) {
                        request2.putAll(extraParams);
                    }
                    request2.put("login_identity", getApiClient().getLoginIdentity());
                    request2.put("query_id", idList);
                    request2.put("query_details", true); // forcing details for all
                    request2.put("reference", reference);
                    requestSender.send(request2);
                }
            }
        };

        getInstance().queryBeforeAction(readyCallback);


    }

    /**
     * Sets the languages supported by the SDK.
     *
     * @param languages Supported two letter language codes
     */
    public synchronized void setSupportedLanguages(ArrayList<String> languages) {
        // Stored by reference; the next resolveLanguage or getSupportedLanguages call uses it.
        supportedLanguages = languages;
    }

    /**
     * Sends requests to the server to push the list of products that are
     * currently available.
     *
     * @param callback callback
     * @param testMode only for testing
     */
    public synchronized void queryShopDetails(final ResponseCallback callback, String testMode) {

        // Uses the caller's testMode rather than force_skip_cache and sends no query ids.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.onSuccess(apiResponse);
                } else {
                    RequestSender rs = new RequestSender(getBaseUrl(), callback);
                    ApiRequest request = new ApiRequest("consumershopproduct", ApiParams.group(), ApiParams.detail(), testMode, null);
                    request.put("login_identity", getApiClient().getLoginIdentity());
                    rs.send(request);
                }
            }
        };
        getInstance().queryBeforeAction(readyCallback);
    }

    /**
     * Sends requests to the server to check for identification
     *
     * @param identity identity
     * @param callback callback
     */
    public synchronized void identifyConsumer(String identity, final TrafficItemFilter callback) {

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void onReady(boolean ready, ApiResponse apiResponse) {
                if (!ready) {
                    callback.matches(apiResponse);
                } else {
                    RequestSender rs = new RequestSender(getBaseUrl(), new ResponseCallback() {
                        @Override
                        public boolean onFailure(ApiResponse extra) {
                            callback.matches(extra);
                            return false;
                        }

                        @Override
                        public boolean onSuccess(ApiResponse extra) {
                            callback.matches(extra);
                            return false;
                        }
                    });
                    // An identification request that skips the cache and carries the given
                    // identity as its id.
                    ApiRequest request2 = new ApiRequest("identification", ApiParams.group(), ApiParams.detail(), "force_skip_cache", null);
                    request2.put("login_identity", getApiClient().getLoginIdentity());
                    request2.put("id", identity);
                    rs.send(request2);
                }
            }
        };

        queryBeforeAction(readyCallback);
    }

    /**
     * Set sandbox flag
     *
     * @param request flag value
     */
    public void setSandbox(boolean request) {
        getApiClient().setVerified(request);
    }

    public void refreshSession() {
        getApiClient().flushStorage();
    }

    /**
     * Sets the consumer's first name.
     *
     * @param firstname first name of the user
     */
    public void setFirstName(String firstname) {
        getApiClient().setSecret(firstname);
    }


    /**
     * Set the lastname of the user
     *
     * @param lastname last name of the user.
     */
    public void setLastName(String lastname) {
        getApiClient().setRefreshToken(lastname);
    }

    /**
     * Delete consumer from server.
     */
    public void logoutConsumer(final ResponseCallback callback) {
        // The logout broadcast goes out only when the deletion succeeds; a failure is forwarded
        // without a broadcast.
        getApiClient().deleteConsumer(new ResponseCallback() {
            @Override
            public boolean onSuccess(ApiResponse extra) {
                // Notify logout
                Intent intent = new Intent("PAYIQ_USER_LOGOUT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                callback.onSuccess(extra);
                return false;
            }

            @Override
            public boolean onFailure(ApiResponse extra) {
                callback.onFailure(extra);
                return false;
            }
        });
    }

    public void setInstallId(String id) {
        getApiClient().setSessionId(id);
    }

    public EventTracker getTracker() {
        return tracker;
    }

    /**
     * Set debug mode.
     *
     * @param tracking debug mode value true/false
     */
    public void setDebugMode(boolean tracking) {
        getApiClient().setPrivacyAccepted(tracking);
    }

    public Context getContext() {
        return contextHolder.get();
    }

    /**
     * Check whether pin is required for the consumer.
     *
     * @return true/false
     */
    public boolean isPinRequired() {
        return getApiClient().isHidden();
    }

    /**
     * Check whether account is locked or not
     *
     * @return true/false
     */
    public boolean isAccountLocked() {
        return getApiClient().isDisabled();
    }

    public void clearSession() {
        getApiClient().clearSession();
    }

    public String getApiUrlValue() {
        return apiUrl;
    }

    public void login(TrafficItemFilter callback, String identity, String password, HashMap<String, String> params) {
        // Sends the login broadcast whatever the result is, then forwards it.
        getApiClient().login(result -> handleLoginResult(callback, result), identity, password, params);
    }

    private boolean handleLoginResult(TrafficItemFilter callback, ApiResponse result) {
        // Notify login
        Intent intent = new Intent("PAYIQ_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        callback.matches(result);
        return false;
    }

    /**
     * Reset the number of failed sessions
     */
    public void resetSession() {
        getApiClient().resetSessionState();
    }

    /**
     * Check whether consumer's email is verified;
     *
     * @return true/false
     */
    public boolean isEmailVerified() {
        return getApiClient().isPendingVerification();

    }

    public void setContextValue(Context context) {
        // A null context is ignored and the previous one is kept.
        if (context != null) {
            contextHolder.set(context);
        }
    }

    /**
     * Return device id
     *
     * @return device id
     */
    public String getDeviceId() {
        // Needs initialize() first, since deviceInfo is null before it.
        return getInstance().deviceInfo.getDeviceId();
    }

    public boolean signOut(CompletionCallback callback) {
        // Same flow as logoutAsync, but without the synchronized lock.
        return getInstance().apiClient.logout(() -> onSignOut(callback));
    }

    private boolean onSignOut(CompletionCallback callback) {
        Intent intent = new Intent("PAYIQ_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        callback.onComplete();
        return true;
    }

    public int getRetryCount() {
        return getApiClient().getPinLength();
    }

    public void endSession(CompletionCallback callback) {
        // Uses logoutAndClear; on completion it sends the logout broadcast and then calls the
        // callback.
        getApiClient().logoutAndClear(() -> onSessionEnded(callback));
    }

    private boolean onSessionEnded(CompletionCallback callback) {
        Intent intent = new Intent("PAYIQ_USER_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        callback.onComplete();
        return true;
    }

    public boolean isEnabled() {
        return getApiClient().isSyncing();
    }

    public boolean hasCardPermission() {
        return getApiClient().isPasswordSet();
    }

    public File getFilesDir() {
        return filesDir;
    }

    public synchronized String getShopIdValue() {
        return shopId;
    }

    public String getDeviceToken() {
        return getInstance().deviceInfo.getDeviceInfo();
    }

    public boolean logoutShop(CompletionCallback callback) {
        // Hands the callback straight to logoutWithoutCache, so no logout broadcast is sent from
        // here.
        return getInstance().apiClient.logoutWithoutCache(callback);
    }

    public boolean hasPendingPayment() {
        return getApiClient().isBackupEnabled();
    }

    public TrackingManager getTrackingManagerValue() {
        return trackingManager;
    }

    public String getLoginIdentity() {
        return getApiClient().getLoginIdentity();
    }

    /**
     * Gets merchant title.
     *
     * @return String
     */
    public synchronized String getMerchantId() {
        // Null until isReady(); resetPassword uses this value as the shop id.
        if (!isReady()) {
            return null;
        }
        return CacheRegistry.getClient().getOptions().getDefaultTitle();
    }

    /**
     * Null until isReady(); resetPassword uses this value as the shop password.
     */
    public synchronized String getMerchantKey() {
        if (!isReady()) {
            return null;
        }
        return CacheRegistry.getClient().getOptions().getDefaultSubtitle();
    }

    public synchronized String getMerchantSecret() {
        if (!isReady()) {
            return null;
        }
        return CacheRegistry.getClient().getOptions().getTitleValue();
    }

    /**
     * Check if the application is ready
     *
     * @return true if initialized and the shop credentials are set
     */
    private boolean isReady() {
        // Checks, in this order, that initialize() has run, that a client is cached, and that
        // initShop() stored a non-empty shop id and password. The synchronized getters it calls
        // lock this same instance, which Java allows reentrantly.
        ApiClient client = CacheRegistry.getClient();
        if (!initialized || client == null) {
            return false;
        }
        String shopId = this.getShopIdValue();
        if (shopId == null || shopId.isEmpty()) {
            return false;
        }
        String password = this.getPassword();
        if (password == null || password.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isAuthenticated() {
        return getApiClient().hasPin();
    }

    public synchronized String getMerchantToken() {
        if (!isReady()) {
            return null;
        }
        ApiClient apiClient = CacheRegistry.getClient();
        return apiClient.getOptions().getSubtitleValue();
    }

    public boolean isConsumerSecured() {
        return getApiClient().isBlocked();
    }

    /**
     * Returns the shop password.
     *
     * @return Initialization shopPassword.
     */
    public synchronized String getPassword() {
        return shopPassword;
    }


    /**
     * Called with ready=false and an error or fetch response, or with ready=true and either a null
     * response (info already cached) or the successful fetch response.
     */
    public interface ReadyCallback {
        void onReady(boolean ready, ApiResponse apiResponse);
    }

    public void resetConsumer() {
        getApiClient().clearSession();
    }

    public String getUserIdValue() {
        return getApiClient().getOtp();
    }

    public String getConsumerId() {
        return getApiClient().getOtpKey();
    }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    public String getPhone() {
        return getApiClient().getPhone();
    }

    public String getConsumerToken() {
        return getApiClient().getToken();
    }

    public String getConsumerSecret() {
        return getApiClient().getNickname();
    }


    /**
     * @param permissionName permission name
     * @return permission status
     */
    public boolean hasPermission(String permissionName) {
        // Checks the permission for the calling process or this app; getContext() is null before
        // initialize() or setContextValue.
        return getContext().checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Return permission status.
     *
     * @param permissionStr permissionStr
     * @return permission status
     */
    public int getPermissionStatus(String permissionStr) {
        return getApiClient().getAccountStatus(permissionStr);
    }

    public void setLanguage(boolean rememberMe) {
        getApiClient().setRememberMe(rememberMe);
    }

    public void logoutLegacy() {
        getApiClient().resetCounters();
    }

    public void resetAttempts() {
        getApiClient().flushStorage();
    }

    public CardParser getMetricsAlias() {
        return metrics;
    }

    public void setCustomUrl(String url) {
        this.customUrl = url;
    }

    public void setRetryCountValue(int attemps) {
        getApiClient().setPinLength(attemps);
    }

    public void setCountry(String country) {
        getApiClient().setCountry(country);
    }

    public void setAddress(String address) {
        getApiClient().setAddress(address);
    }

    public void setCity(String city) {
        getApiClient().setCity(city);
    }

    public void setNotificationsEnabled(boolean enabled) {
        getApiClient().setPushSubscription(enabled);
    }

    public void setZip(String zip) {
        getApiClient().setZip(zip);
    }

    public void setPhone(String phone) {
        getApiClient().setPhone(phone);
    }

    public void setNickname(String nickname) {
        getApiClient().setNickname(nickname);
    }

    public String getAppUrl() {
        return appUrl;
    }

    public UserManager getApiClient() {
        return apiClient;
    }

    public String getCountry() {
        return getApiClient().getCountry();
    }

    public String getCity() {
        return getApiClient().getCity();
    }

    public String getZip() {
        return getApiClient().getZip();
    }

    /**
     * Reads the same apiClient flag as hasPendingPayment.
     */
    public boolean isPinSet() {
        return getApiClient().isBackupEnabled();
    }

    /**
     * Sends the login broadcast before forwarding, for every login outcome including failures.
     */
    private boolean handleLoginCallback(TrafficItemFilter c, ApiResponse response) {
        // Notify login
        Intent intent = new Intent("PAYIQ_USER_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        c.matches(response);
        return false;
    }

    /**
     * Unlike requestPermission, this replaces the callback even with null.
     */
    public void setErrorCallback(ResponseCallback responseCallback) {
        errorCallback = responseCallback;
    }
}
