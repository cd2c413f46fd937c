/*
 * Hosts a WebView that shows either a given target URL or a URL built from the SDK's application
 * URL template, and switches between the page, a spinner and an offline error view. Every load is
 * staged: loadUrl loads a blank HTML page and stores pendingUrl, and WebPageClient.onPageFinished
 * sees the blank page and then loads the real URL. WebPageClient polls progress during a load,
 * marks a load stalled once it has been loading for a minute, and sends resource, HTTP and SSL
 * errors into one handler that shows the offline view, retries a 403 once, and replaces a WebView
 * whose renderer the system reclaimed. Lifecycle callbacks gate loading through canLoad, and
 * refresh and startLoadPage use loadState to decide whether a new navigation is needed. A static
 * partial wake lock and the keep-screen-on window flag are held from page start until finish or
 * error.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.webkit.WebViewClientCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.DarkThemeChecker;
import app.config.FeatureFlags;
import app.core.AppInfo;
import app.core.PaymentSdk;
import app.security.LocationProvider;
import app.setup.ShopInitializer;
import androidx.webkit.WebViewFeature;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebResourceErrorCompat;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.vilkku.R;

/**
 * The overrides of hasPendingLoad, onRefresh, onHide and onVisibilityChanged are hooks declared by
 * BaseFragment. The rest of the fragment drives the WebView through loadState and the shared flags
 * declared further down.
 */
public class WebPageFragment extends BaseFragment {

    /**
     * Optional callback for owners to observe page load state transitions.
     */
    public interface PageLoadListener {
        /**
         * Called by notifyLoadListener for every state except LOADED, 100 ms after the central
         * error handler calls scheduleLoadRetry.
         */
        void onLoadStateChanged(int loadState);

        /**
         * onPageFinished passes the real URL of the finished page. notifyLoadListener passes null
         * as the URL when the scheduled state is LOADED.
         */
        void onLoadFinished(int loadState, String url);
    }

    /**
     * Cleared in onDestroy, so no callbacks reach an owner after the fragment is destroyed.
     */
    private PageLoadListener pageLoadListener;

    /**
     * Installed by configureWebView and again by every loadUrl, so each staged load starts with
     * fresh polling state and a cleared ignoreNextFinish.
     */
    protected class WebPageClient extends WebViewClientCompat {

        /**
         * Main-looper handler and task that repost checkProgress; startFollowup cancels the
         * previous task before replacing both, so only one poll chain runs.
         */
        private Handler followupHandler = null;
        private Runnable followupTask = null;
        /**
         * Guards checkProgress against running inside itself.
         */
        private boolean followupRunning = false;
        private int lastProgress = 0;
        /**
         * Uptime in ms when startFollowup ran. Only startFollowup sets it, so the one-minute limit
         * counts from the start of the load, not from the last progress change.
         */
        private long progressStartTime = 0;
        /**
         * Set by shouldOverrideUrlLoading. The next onPageFinished then returns after hiding the
         * spinner, without touching loadState.
         */
        private boolean ignoreNextFinish = false;

        /**
         * Does nothing while canLoad is false (fragment paused or stopped). The first check runs
         * 10 ms after the page starts.
         */
        private void startFollowup() {

            if (!canLoad) return;
            progressStartTime = SystemClock.uptimeMillis();
            lastProgress = 0;
            followupRunning = false;

            if (followupHandler != null && followupTask != null) {
                followupHandler.removeCallbacks(followupTask);
            }
            followupHandler = new Handler(Looper.getMainLooper());
            followupTask = createFollowupTask();
            followupHandler.postDelayed(followupTask, 10);
        }

        private Runnable createFollowupTask() {
            return () -> checkProgress();
        }

        /**
         * Acts only while loadState is LOADING; any other state ends the chain because nothing
         * reposts. When progress did not drop, it reposts after 250 ms until 60000 ms have passed
         * since progressStartTime. Example: start at uptime 10000, a check at 70001 with progress
         * 40 ≥ lastProgress 30 marks the load STALLED and stops it. A drop in progress reposts
         * after 500 ms with no time check. Nothing reposts once progress reaches 100.
         */
        private void checkProgress() {
            if (!followupRunning) {
                followupRunning = true;
                if (loadState == LOADING) {
                    if (webView != null) {
                        int progress = webView.getProgress();
                        new StringBuilder().append("Loading from ").append(tagForLog()).append(" @ ").append(progress);
                        if (lastProgress <= progress) {
                            if (SystemClock.uptimeMillis() > progressStartTime + 60000) {
                                Log.e("WebPageFragment", "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
                                // STALLED together with loadStalled makes onPageFinished report
                                // failure and show the offline view, and makes the next loadUrl
                                // start on the offline view.
                                loadState = STALLED;
                                progressStartTime = 0;
                                lastProgress = 0;
                                loadStalled = true;
                                Log.e("WebPageFragment", "Stop loading @ " + progress);
                                webView.stopLoading();
                            } else {
                                lastProgress = progress;
                                if (followupHandler != null && progress < 100) {
                                    followupHandler.postDelayed(followupTask, 250);
                                }
                                loadStalled = false;
                            }
                        } else {
                            lastProgress = progress;
                            if (followupHandler != null && progress < 100) {
                                followupHandler.postDelayed(followupTask, 500);
                            }
                            loadStalled = false;
                        }
                    }
                }
                followupRunning = false;
            }
        }

        /**
         * Runs 1 s after a 403. Setting loginMode to NO_LOGIN makes buildUrl build a fresh login
         * URL instead of reloading the current page. reloadRequested stays true so a further 403
         * does not schedule another retry.
         */
        private void retryAfterBadOtp() {
            loginMode = "NO_LOGIN";
            Log.e("WebPageFragment", "reload bad otp..");
            reloadRequested = true;
            try {
                navigateToMainUrl();
            } catch (Exception e2) {
                Log.e("WebPageFragment", "Exception restarting invalid security load", e2);
            }
        }

        /**
         * Posted 61.5 s after a 403, so a retry that never finishes cannot block later 403 retries
         * for good.
         */
        private void clearReloadRequest() {
            reloadRequested = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceErrorCompat error) {
            releaseWakeLock();
            if (checkResourceErrors) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    // only check errors for requested url
                    if (WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE") &&
                            WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION")) {
                        onReceivedError(view, error.getErrorCode(),
                                error.getDescription().toString(),
                                request.getUrl().toString()
                        );
                    }
                }
            } else {
                if (WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE") &&
                        WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION")) {
                    onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString()
                    );
                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            releaseWakeLock();
            // The blank staging page is recognised by its markup appearing in the URL. If loadUrl
            // left a pendingUrl, it is taken and cleared, so this branch loads the target only
            // once, after clearing history. isOnEmptyPage later detects the blank entry behind the
            // target.
            if (url.contains(emptyPageHtml)) {
                super.onPageFinished(view, url);
                if (pendingUrl != null) {
                    String target = pendingUrl;
                    pendingUrl = null;
                    webView.clearHistory();
                    webView.loadUrl(target);
                }
                return;
            }

            // Stops polling before the ignoreNextFinish check, so a finish after an overridden URL
            // also ends the poll chain.
            hideSpinner();
            reloadRequested = false;
            if (followupHandler != null && followupTask != null) {
                followupHandler.removeCallbacks(followupTask);
            }

            if (ignoreNextFinish) {
                ignoreNextFinish = false;
                return;
            }
            // The first real page to finish becomes the reference for hasPendingLoad's back
            // navigation.
            if (initialUrl == null) {
                initialUrl = url;
            }
            // When the fragment was stopped mid-load, loadState is left alone; onStart then resets
            // it to UNKNOWN so the page loads again.
            if (!stoppedWhileLoading) {
                if (!loadCancelled) {
                    // A load counts as LOADED only if neither the poller nor the error handler
                    // marked it STALLED or FAILED.
                    if (webView != null && loadState != STALLED && loadState != FAILED && !loadStalled) {
                        loadState = LOADED;
                        showWebOrSpinner();
                    } else {
                        loadState = FAILED;
                        Log.e("WebPageFragment", "page load failed. the net missing...");
                        showOfflineView(null);
                    }
                } else {
                    Log.e("WebPageFragment", "page load cancelled.");
                    loadState = FAILED;
                    showOfflineView(null);
                }
            }
            super.onPageFinished(view, url);
            if (pageLoadListener != null) {
                pageLoadListener.onLoadFinished(loadState, url);
            }
            // loginMode is refreshed from the SDK after each real page, so startLoadPage forces a
            // new navigation only after something has set NO_LOGIN again.
            loginMode = PaymentSdk.getInstance().getLoginIdentity();
            rootView.invalidate();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            acquireWakeLock();
            if (url.contains(emptyPageHtml)) {
                super.onPageStarted(view, url, favicon);
                return;
            }
            loadState = LOADING;
            showSpinner();

            if (ignoreNextFinish) {
                ignoreNextFinish = false;
                if (followupHandler != null && followupTask != null) {
                    followupHandler.removeCallbacks(followupTask);
                }
            }

            super.onPageStarted(view, url, favicon);
            startFollowup();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebPageFragment", "onReceivedError " + tag + " load failed. errorCode = " + errorCode + " description " + description);
            releaseWakeLock();

            if (followupHandler != null && followupTask != null) {
                followupHandler.removeCallbacks(followupTask);
            }
            hideSpinner();

            for (Integer ignoredErrorCode : ignoredErrorCodes) {
                if (errorCode == ignoredErrorCode) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    return;
                }
            }
            Log.e("WebPageFragment", "ERROR : " + errorCode + " " + description + " failingUrl " + failingUrl);
            if (errorCode != 403) {
                final String msg = "" + errorCode + " " + description;
                showOfflineView(msg);
            }
            // A stall found by the poller keeps STALLED instead of being turned into FAILED.
            if (!loadCancelled) {
                if (loadState != STALLED) {
                    loadState = FAILED;
                    Log.e("WebPageFragment", "page load failed.");
                } else {
                    Log.e("WebPageFragment", "page load failed. the net missing...");
                }
            }

            if (webView != null) {
                if (errorCode == 403) {
                    // Only the first 403 schedules the retry and the safety reset. Later 403s
                    // while reloadRequested is true fall through to the final superclass call.
                    if (!reloadRequested) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Retry after a second
                        Runnable reloadRunner = this::retryAfterBadOtp;
                        new Handler(Looper.getMainLooper()).postDelayed(reloadRunner, 1000);

                        // in case the load failed or got stuck, reset the flag at some point...
                        Runnable clearFlagRunner = this::clearReloadRequest;
                        new Handler(Looper.getMainLooper()).postDelayed(clearFlagRunner, 61500);
                        // Returns so that the superclass is called only once for this path.
                        return;
                    }
                } else {
                    // On errors, navigate to empty page
                    webView.loadData("<html><head></head><body></body></html>", "text/html", "UTF-8");
                    // Loading the blank page makes its onPageFinished take the blank-page branch,
                    // which loads something only if pendingUrl is set. The owner is then told the
                    // current state 100 ms later through scheduleLoadRetry.
                    reloadRequested = false;
                    webView.clearHistory();
                    webView.clearCache(true);
                    scheduleLoadRetry(loadState);
                }
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            releaseWakeLock();
            if (checkResourceErrors) {
                if (request.getUrl().toString().equals(view.getUrl())) {
                    // only check errors for requested url
                    onReceivedError(view, errorResponse.getStatusCode(),
                            errorResponse.getReasonPhrase(),
                            request.getUrl().toString()
                    );
                }
            } else {
                onReceivedError(view, errorResponse.getStatusCode(),
                        errorResponse.getReasonPhrase(),
                        request.getUrl().toString()
                );
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!detail.didCrash()) {
                    // System process killed,
                    // reload page
                    Log.e("WebPageFragment", "System killed the WebView rendering process to reclaim memory. Recreating...");
                    try {
                        if (rootView != null) {
                            // The field is read again from the layout before the dead view is
                            // removed, so the check below compares against the view currently in
                            // the hierarchy.
                            WebPageFragment.this.webView = rootView.findViewById(R.id.webView);
                            if (WebPageFragment.this.webView.getLayoutParams() != null) {
                                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                int index = rootView.indexOfChild(view);
                                ((ViewGroup) view.getParent()).removeView(view);
                                view.destroy();
                                // Create a new WebView
                                WebPageFragment.this.webView = new CustomWebView(rootView.getContext());
                                WebPageFragment.this.webView.setId(R.id.webView);
                                // Add it to the view hierarchy
                                rootView.addView(WebPageFragment.this.webView, index);
                                WebPageFragment.this.webView.setLayoutParams(layoutParams);
                                configureWebView(webView);
                                loadState = UNKNOWN;
                                startLoadPage();
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("WebPageFragment", "Exception in recreating webview", e1);
                    }
                }
            }
            // A WebView whose renderer is gone and was not replaced is removed and dropped
            if (WebPageFragment.this.webView == view) {
                // When no replacement took place, as after a crash, the dead view is removed and
                // the field is nulled; every method that touches webView checks for null.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.destroy();
                WebPageFragment.this.webView = null;
            }
            Log.e("WebPageFragment", "The WebView rendering process crashed!");
            // Returning true tells WebView the app handled the loss, so the app process is not
            // terminated.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            onReceivedError(view, error.getPrimaryError(), "SSL ERROR", "");
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ignoreNextFinish = true;
            return shouldOverrideUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            if (url.contains(emptyPageHtml)) {
                Log.w("WebPageFragment", "ignore empty page");
                return false;
            }

            ignoreNextFinish = shouldOverrideUrl(url);
            if (!ignoreNextFinish) {
                loadState = LOADING;
            }
            return ignoreNextFinish;
        }
    }

    protected CustomWebView webView;
    private LinearLayout progressSpinner;
    private View offlineView;

    private TextView errorText;

    private String command, commandParams;

    // load states
    private static final int FAILED = -1;
    private static final int STALLED = 0;
    private static final int UNKNOWN = 1;
    private static final int LOADING = 2;
    private static final int LOADED = 3;
    /**
     * Stops retryLoad from running inside itself.
     */
    private boolean reloadInProgress = false;

    /**
     * Static and public, so it is shared by all instances. loadUrl resets it to false; while it is
     * true, finishes and errors are handled as cancelled loads.
     */
    public static boolean loadCancelled;

    private boolean loadStalled = false;
    /**
     * Holds the SDK login identity after each finished page. "NO_LOGIN" marks that the next load
     * must build a fresh login URL.
     */
    private String loginMode = "";

    private boolean showingOffline = false;
    private int loadState = UNKNOWN;
    /**
     * Set in onCreate so that the first onResume skips refresh, because onStart has just
     * refreshed.
     */
    private boolean firstResume = false;
    /**
     * True between onStart or onResume and onPause or onStop; startLoadPage and startFollowup do
     * nothing while it is false.
     */
    private boolean canLoad = false;
    /**
     * Set by onStop during a load and kept across instance state; onStart turns it into a reload
     * by setting loadState to UNKNOWN.
     */
    private boolean stoppedWhileLoading = false;
    /**
     * Static, so all instances share it. The first onAttach creates it.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * When the "hide_progress" argument is true, showSpinner never shows the spinner.
     */
    private boolean hideProgress = false;

    /**
     * Fragment tag captured in onCreate, used only in error logs.
     */
    private String tag = "";

    /**
     * A null or empty message leaves only the base failure text, which loadUrl, onHide and
     * userDataReceiver use to reset the label.
     */
    private void showConnectionError(final String msg) {
        if (offlineView != null && errorText != null) {
            String txt = getString(R.string.webview_connection_failure_text);
            if (msg != null && !msg.isEmpty()) {
                txt += " (" + msg + ")";
            }
            errorText.setText(txt);
        }
    }

    /**
     * Returns an empty string until the view exists and the fragment has a tag.
     */
    private String tagForLog() {
        String tag = "";
        if (rootView != null && getTag() != null) {
            tag = getTag();
        }
        return tag;
    }

    /**
     * Both toggles are guarded by showingOffline, so repeated calls do nothing; the error text
     * changes only on the switch to offline.
     */
    private void showWebView() {
        if (showingOffline) {

            if (offlineView != null) {
                offlineView.setVisibility(View.GONE);
            }

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            showingOffline = false;
        }
    }

    private void showOfflineView(final String msg) {
        if (!showingOffline) {
            showConnectionError(msg);

            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            if (offlineView != null) {
                offlineView.setVisibility(View.VISIBLE);
            }
            showingOffline = true;
        }
    }

    /**
     * An empty URL is ignored; buildUrl returns one after it has reloaded the page itself. Fresh
     * clients are installed, the blank page loads first, and the target is left in pendingUrl for
     * onPageFinished to load. Geolocation is granted only to the app's own origins and is not
     * remembered.
     */
    private void loadUrl(final String urlToLoad) {
        if (webView != null) {
            if (urlToLoad.length() > 0) {
                if (loadStalled) {
                    showOfflineView(null);
                } else {
                    showWebView();
                }
                loadCancelled = false;
                webView.setBackgroundColor(Color.TRANSPARENT);

                showConnectionError(null);
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        callback.invoke(origin, isAppOrigin(origin), false);
                    }
                });
                webView.setWebViewClient(new WebPageClient());

                webView.loadData("<html><head></head><body></body></html>", "text/html", "UTF-8");
                showSpinner();
                pendingUrl = urlToLoad;
            }
        }
    }


    /**
     * Fills the SDK URL template. Only the first occurrence of each of {command}, {latitude},
     * {longitude}, {shop} and {login} is replaced. Example: template "{command}/{login}" with
     * command "tickets", login "L" and user "7" gives "tickets/login/L/7"; with setUserLogin false
     * it gives "tickets/". commandParams such as "?a=1" are then appended to the end.
     */
    public String buildUrl(final String command) {
        StringBuilder webUrl = new StringBuilder(PaymentSdk.getInstance().getApplicationUrl());

        replacePlaceholder(webUrl, "{command}", command);
        // Coordinates stay "0.0" when location is skipped, no provider exists or the map is empty.
        // A null value from the map removes the placeholder instead.
        String longitude = "0.0", latitude = "0.0";
        if (!skipLocation) {
            LocationProvider locationProvider = LocationProvider.getInstance();
            if (locationProvider != null) {
                HashMap<String, String> location;
                if (!(location = locationProvider.getLocation()).isEmpty()) {
                    longitude = location.get("LONGITUDE");
                    latitude = location.get("LATITUDE");
                }
            }
        }
        replacePlaceholder(webUrl, "{latitude}", latitude);
        replacePlaceholder(webUrl, "{longitude}", longitude);

        String shopId;
        // A missing shop id runs the initializer once and reads the value again, which needs an
        // attached activity.
        if ((shopId = PaymentSdk.getInstance().getShopIdValue()).isEmpty()) {
            if (getActivity() != null) {
                Log.e("WebPageFragment", "init Tickora. ShopId missing");
                ShopInitializer.initialize(getActivity());
                shopId = PaymentSdk.getInstance().getShopIdValue();
            } else {
                Log.e("WebPageFragment", "Activity missing cannot do init Tickora. ShopId missing");
            }
        }
        replacePlaceholder(webUrl, "{shop}", shopId);

        final String loginName = PaymentSdk.getInstance().getLoginIdentity(), userId = PaymentSdk.getInstance().getUserId();

        if (setUserLogin) {
            // When the page already shows a real URL and no fresh login is required, the current
            // page is reloaded and "" is returned, so navigateTo does not start a new staged load.
            if (webView != null && webView.getUrl() != null && !loginMode.equals("NO_LOGIN")) {
                if (!webView.getUrl().isEmpty() && !webView.getUrl().contains(emptyPageHtml)) {
                    // continue after reload
                    webView.reload();
                    return "";
                }
                replacePlaceholder(webUrl, "{login}", "login/" + loginName + "/" + userId);
            } else {
                replacePlaceholder(webUrl, "{login}", "login/" + loginName + "/" + userId);
            }
        } else {
            // no login wanted.
            replacePlaceholder(webUrl, "{login}", null);
        }

        if (commandParams != null) {
            webUrl.append(commandParams);
        }
        return webUrl.toString();
    }

    /**
     * A null origin is never granted.
     */
    private boolean isAppOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        return sameOrigin(requested, PaymentSdk.getInstance().getApplicationUrl())
                || sameOrigin(requested, targetUrl);
    }

    /**
     * Scheme and host are compared ignoring case and the port exactly. Uri.getPort returns -1 when
     * the port is absent, so an origin with ":443" does not match a base URL without a port.
     */
    private static boolean sameOrigin(Uri requested, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri base = Uri.parse(url);
        return requested.getScheme() != null && requested.getScheme().equalsIgnoreCase(base.getScheme())
                && requested.getHost() != null && requested.getHost().equalsIgnoreCase(base.getHost())
                && requested.getPort() == base.getPort();
    }

    /**
     * A placeholder that is not present leaves the buffer unchanged; a null replacement deletes
     * the placeholder.
     */
    private static void replacePlaceholder(StringBuilder buffer, String placeHolder, String replacement) {
        int pos = buffer.indexOf(placeHolder);
        if (pos >= 0) {
            if (replacement != null) {
                buffer.replace(pos, pos + placeHolder.length(), replacement);
            } else {
                buffer.delete(pos, pos + placeHolder.length());
            }
        }
    }

    /**
     * Removes all cookies without a completion callback, then flushes the cookie store to
     * persistent storage.
     */
    public void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /**
     * The static wake lock is created once, from whichever instance attaches first, and every
     * instance then shares it.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tickora::WebPageWakelockTag");
        }
    }

    /**
     * Wake locks are reference-counted by default, so releasing a held lock before acquiring keeps
     * the count at one, and the single release in releaseWakeLock frees it. The window is also
     * kept on.
     */
    private void acquireWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock.acquire(300000000L);
        }
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Because the lock is shared, a release by any instance frees it for all.
     */
    private void releaseWakeLock() {
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
        }
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getTag();

        checkResourceErrors = true;
        firstResume = true;

        Bundle args = getArguments();
        if (args != null) {
            command = getArguments().getString("command");
            commandParams = getArguments().getString("command_params");
            targetUrl = getArguments().getString("target_url");
            if (getArguments().containsKey("skip_location")) {
                skipLocation = getArguments().getBoolean("skip_location");
            }
            if (getArguments().containsKey("set_user_login")) {
                setUserLogin = getArguments().getBoolean("set_user_login");
            }
            if (getArguments().containsKey("hide_progress")) {
                hideProgress = getArguments().getBoolean("hide_progress");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.destroy();
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_shop, container, false);

        progressSpinner = rootView.findViewById(R.id.progressSpinner);
        offlineView = rootView.findViewById(R.id.offlineView);
        errorText = rootView.findViewById(R.id.offlineViewErrorTxt);

        webView = rootView.findViewById(R.id.webView);

        Button retryButton = rootView.findViewById(R.id.noNetworkRetryButton);

        retryButton.setOnClickListener(view1 -> onRetryClicked(view1));

        configureWebView(webView);

        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).registerReceiver(reloadReceiver,
                new IntentFilter("RELOAD_USER"));

        View v = rootView.findViewById(R.id.webShopFragment);
        FragmentActivity activity = getActivity();

        // A feature flag picks a background image; otherwise usesWebBackground picks the app
        // colour or white.
        if (activity != null) {
            if (FeatureFlags.getInstance().isEnabled("USE_WEB_BG_IMAGE")) {
                v.setBackground(ContextCompat.getDrawable(activity, R.drawable.common_app_background));
            } else {
                if (usesWebBackground()) {
                    v.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_back_color));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();

        pageLoadListener = null;
        if (webView != null) {
            webView.setOnScrollChangedCallback(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        webView = null;
        rootView = null;
        progressSpinner = null;
        offlineView = null;

        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).unregisterReceiver(userDataReceiver);
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).unregisterReceiver(reloadReceiver);

        super.onDestroy();
    }

    /**
     * Markup of the staging page; its presence in a URL marks the blank page everywhere in this
     * class.
     */
    private final String emptyPageHtml = "<html><head></head><body></body></html>";

    @Override
    public void onPause() {
        canLoad = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        canLoad = true;
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        if (webView != null) {
            if (firstResume) {
                // ignore first
                firstResume = false;
            } else {
                refresh();
            }
        }
    }

    /**
     * Subclasses return false to get a white background and no forced dark mode.
     */
    protected boolean usesWebBackground() { return true; }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mLoadState", loadState);
        outState.putBoolean("mOnStopAndLoading", stoppedWhileLoading);

        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        canLoad = true;
        if (stoppedWhileLoading) {
            loadState = UNKNOWN;
            stoppedWhileLoading = false;
        }
        super.onStart();
        refresh();
    }

    @Override
    public void onStop() {
        canLoad = false;
        if (loadState == LOADING) {
            stoppedWhileLoading = true;
        }

        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }

        if (savedInstanceState != null) {
            loadState = savedInstanceState.getInt("mLoadState");
            stoppedWhileLoading = savedInstanceState.getBoolean("mOnStopAndLoading");
        }
    }

    /**
     * Subclass hook; returning true keeps a URL from loading in the WebView. The default lets
     * every URL load.
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    /**
     * First real URL that finished loading; hasPendingLoad treats it as the start of the back
     * stack.
     */
    private String initialUrl;
    protected boolean setUserLogin = true;
    private boolean skipLocation = false;
    /**
     * When set, it is loaded directly instead of a URL built from the command, and it also counts
     * as an app origin for geolocation.
     */
    protected String targetUrl = null;
    private ViewGroup rootView = null;

    /**
     * Error codes in this list skip all handling in the central error handler.
     */
    private final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();
    private boolean checkResourceErrors = true;
    /**
     * True while a 403 retry is pending. Page finish, refresh, the error blank-page load, onHide
     * and the delayed reset all clear it.
     */
    private boolean reloadRequested = false;
    /**
     * Target held while the blank staging page loads; onPageFinished clears it and loads it.
     */
    private String pendingUrl = null;

    /**
     * A page that is loaded and not blank is kept; otherwise startLoadPage decides whether to
     * navigate.
     */
    public void refresh() {
        if (webView != null) {
            if (loadState == LOADED && !webView.getUrl().contains(emptyPageHtml)) {
                new StringBuilder().append("/").append(command).append("refresh - IGNORE REFRESH: ").append(webView.getUrl());
            } else {
                reloadRequested = false;
                new StringBuilder().append("/").append(command).append(" refresh: ").append(webView.getUrl());
                startLoadPage();
            }
        }
    }

    /**
     * Reloads only a page that never reached LOADED.
     */
    public void reloadPage() {
        if (webView != null && loadState != LOADED) webView.reload();
    }

    @Override
    public synchronized void onRefresh() {
        navigateToMainUrl();
    }

    protected void setCommandParams(String params) {
        commandParams = params;
    }

    /**
     * Allows owners to observe page load state transitions.
     */
    public void setPageLoadListener(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    /**
     * True when the history entry just before the current one is the blank staging page, so going
     * back would show a blank page.
     */
    private boolean isOnEmptyPage() {
        if (webView != null) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() > 0) {
                return webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl().contains(emptyPageHtml);
            }
        }
        return false;
    }

    @Override
    public boolean hasPendingLoad() {
        boolean hasHistoryToNavigate = false;
        if (webView != null && initialUrl != null) {
            if (!initialUrl.equals(webView.getUrl()) && !isOnEmptyPage() && webView.canGoBack()) {
                hasHistoryToNavigate = true;
            }
            if (hasHistoryToNavigate) {
                webView.goBack();
            }
        }
        return hasHistoryToNavigate;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void onHide() {
        if (webView != null) {
            loadState = UNKNOWN;
            loginMode = "NO_LOGIN";
            canLoad = true;
            reloadRequested = false;
            showConnectionError(null);

        } else {
            Log.e("WebPageFragment", "cannot reload as webview is null");
        }
    }

    /**
     * Clears history, cookies and cache, then loads from UNKNOWN, which always navigates when a
     * WebView exists and canLoad holds. The guard is cleared after startLoadPage returns.
     */
    public void retryLoad() {
        if (reloadInProgress) {
            return;
        }
        reloadInProgress = true;
        canLoad = true;

        loadState = UNKNOWN;
        loginMode = "NO_LOGIN";
        clearHistory();
        clearCookies(getActivity());
        if (webView != null) {
            webView.clearCache(true);
        }

        startLoadPage();
        reloadInProgress = false;
    }

    public void hideSpinner() {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(View.GONE);
        }
    }

    public void showSpinner() {
        if (!hideProgress && progressSpinner != null) {
            progressSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LOADED shows the WebView and any other state shows the offline view, with showingOffline
     * kept in step.
     */
    private void showWebOrSpinner() {

        if (loadState == LOADED) {
            if (offlineView != null && webView != null) {
                offlineView.setVisibility(View.GONE);
                showingOffline = false;
                webView.setVisibility(View.VISIBLE);
            }
        } else {
            if (offlineView != null && webView != null) {
                webView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                showingOffline = true;
            }
        }
    }

    /**
     * LOADED goes to onLoadFinished with a null URL; every other state goes to onLoadStateChanged.
     */
    private void notifyLoadListener(int loadState) {
        if (loadState == LOADED) {
            if (pageLoadListener != null) {
                pageLoadListener.onLoadFinished(loadState, null);
            }
        } else {
            if (pageLoadListener != null) {
                pageLoadListener.onLoadStateChanged(loadState);
            }
        }
    }

    /**
     * The state is captured when this is called, so the listener gets the value from that moment,
     * 100 ms later.
     */
    protected void scheduleLoadRetry(int loadState) {
        // Notify the listener after a short delay
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> notifyLoadListener(loadState), 100);
    }

    /**
     * Resets the error label to the base text.
     */
    private final BroadcastReceiver userDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConnectionError(null);
        }
    };

    /**
     * A "RELOAD_USER" broadcast resets the load and login state.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebPageFragment.this.onHide();
        }
    };

    private static String getAppVersion() {
        return "3.4.0";
    }

    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
    private void configureWebView(CustomWebView webView) {
        final String userAgent = String.format("%s/%s (Android/%s)", "Tickora-Transit",
                getAppVersion(),
                AppInfo.osVersion);

        new StringBuilder().append("User agent of webView: ").append(webView.getSettings().getUserAgentString());

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(userAgent);

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Enable localStorage
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Disable zoom
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(false);

        // Focus
        webView.clearFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        if (usesWebBackground() && DarkThemeChecker.isDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")){
                WebSettingsCompat.setForceDark(this.webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            this.webView.setAlwaysDrawnWithCacheEnabled(true);
            // Up to API 24 the geolocation database is placed in the activity's files directory.
            this.webView.getSettings().setGeolocationDatabasePath(requireActivity().getFilesDir().getPath());
        }

        // Support cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setAcceptCookie(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, isAppOrigin(origin), false);
            }
        });
        webView.setWebViewClient(new WebPageClient());
        if (Build.MODEL.toLowerCase().contains("nexus")) {
            // Software rendering on Nexus devices
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * An empty URL means buildUrl already reloaded the current page, so no staged load starts.
     */
    private void navigateTo(String command) {
        String url = buildUrl(command);
        if (!url.isEmpty()) {
            loadUrl(url);
        }
    }

    /**
     * targetUrl takes priority over command; with neither set, nothing loads.
     */
    private void navigateToMainUrl() {
        if (rootView != null) {
            rootView.invalidate();
        }
        if (targetUrl != null) {
            loadUrl(targetUrl);
        } else if (command != null) {
            navigateTo(command);
        }
    }

    /**
     * Returns early without a WebView or while loading is blocked. The state becomes UNKNOWN when
     * a fresh login is pending and no load is running, when progress is below 100 (even during
     * LOADING), or when the current page is blank. Example: LOADED at progress 100 on a real page
     * with a login identity does nothing, but the same page after onHide navigates again.
     */
    private synchronized void startLoadPage() {
        if (webView == null) {
            Log.e("WebPageFragment", "Cannot load page. WebView missing...");
            return;
        }
        if (!canLoad) {
            Log.e("WebPageFragment", "Not allowed to load page...");
            return;
        }
        if (loadState != LOADING && loadState != STALLED && setUserLogin && loginMode.equals("NO_LOGIN")) {
            // reload page if we have set user data
            loadState = UNKNOWN;
        }
        // page not fully loaded yet
        if (webView.getProgress() < 100) {
            loadState = UNKNOWN;
        }
        if (webView.getUrl() != null && webView.getUrl().contains(emptyPageHtml)) {
            // it is blank, reload anyway
            loadState = UNKNOWN;
        }
        if (loadState == UNKNOWN || loadState == FAILED) {
            navigateToMainUrl();
        }
    }

    /**
     * The offline view's retry button runs the full retryLoad reset.
     */
    private void onRetryClicked(View view) {
        retryLoad();
    }

}
