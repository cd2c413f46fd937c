/*
 * Hosts a WebView that shows the payment application's web pages, built from a url template with
 * login, shop, location and command placeholders, or from a plain target url. A nested
 * WebViewClient tracks each load through the shared loadState field, starts a progress watchdog
 * and swaps the WebView for the offline view with an error text when a load fails or stalls. Loads
 * are only triggered while the fragment is active, between onStart and onStop, or after reload and
 * onHide mark the page for reloading. A local "RELOAD_USER" broadcast marks the page for
 * reloading, and the fragment tagged "ExtHtmlTicket" also checks the device clock against a
 * reference clock.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.binding.WebShopFragmentBinding;

import app.common.DarkThemeChecker;

import app.core.AppInfo;
import app.core.PaymentSdk;

import app.dialog.TimeSyncDialog;

import app.security.Clock;
import app.security.LocationProvider;

import app.config.FeatureFlags;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.setup.ShopInitializer;
import androidx.webkit.WebViewFeature;
import androidx.webkit.WebSettingsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.payiq.vilkku.R;

/**
 * Fragment for loading html into a webview.
 */
public class WebExternalPageFragment extends BaseFragment {

    private static final String TAG = "WebExternalPageFragment";

    /**
     * Static, so one cancel flag is shared by every instance; loadUrl clears it at the start of
     * each load and onPageFinished treats a set flag as a failed load.
     */
    public static boolean loadCancelled = false;

    /**
     * The url this web page was created for if any.
     */
    protected String targetUrl = null;

    private WebShopFragmentBinding binding;
    /**
     * Error codes listed here are passed to the base handler without showing the offline view or
     * changing loadState.
     */
    private final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();

    // If true, errors are only handled for the url currently shown in the webview.
    private boolean strictErrorCheck = true;

    /**
     * Guards reload against reentrant calls while it runs.
     */
    private boolean reloading = false;

    /**
     * Set by the progress watchdog when it stops a load; a set flag makes onPageFinished report
     * failure and the next loadUrl start with the offline view shown.
     */
    private boolean loadStalled = false;
    /**
     * Url of the first page that finished loading; hasPendingLoad goes back only while the current
     * url differs from it.
     */
    private String firstUrl;
    /**
     * Command and extra query text from the fragment arguments; when command is set, every main
     * load builds its url through buildUrl.
     */
    private String command;
    private String commandParams;

    /**
     * "NO_LOGIN" forces buildUrl to build a fresh login url; after each finished page it holds the
     * current login identity, which lets buildUrl reload the shown page instead.
     */
    private String loginState = "";


    /**
     * Is showing the offline view.
     */
    private boolean showingLoading = false;
    /**
     * Page load state
     */
    private int loadState = 1;
    /**
     * Is this active page.
     * When false no new loads should be triggered.
     */
    private boolean active = false;
    /**
     * Hide the progress spinner.
     */
    private boolean hideProgress = false;

    // Fragment tag; the ticket page uses "ExtHtmlTicket", which enables the time sync check.
    private String tagName = "";

    protected boolean setUserLogin = true;
    private boolean skipLocation = false;
    /**
     * Allowed clock drift in seconds for the ticket page; 0 turns the check off.
     */
    private int timeSyncLimit = 0;

    public CustomWebView getWebView() {
        return binding.webView;
    }

    public void clearHistory() {
        if (null != binding.webView) {
            binding.webView.clearHistory();
        }
    }

    /**
     * Hook for subclasses: receives the navigation url split on "/" and returns true to stop the
     * WebView from loading it.
     */
    protected boolean shouldInterceptUrl(String[] parts) {
        return false;
    }

    public void callJavaScript(String call) {
        // The call runs through a javascript: url inside try/catch, so a thrown script error is
        // logged to the page console rather than left uncaught; the call text is inserted
        // unchanged.
        String preparedJsCall = "javascript:try{"+ call + "}catch(error){console.error(error.message);}";
        Log.i(TAG, "callJavaScript: call="+preparedJsCall);
        binding.webView.loadUrl(preparedJsCall);
    }

    private String getTagName() {
        // Returns the fragment tag, or an empty string when the fragment has none.
        if (getTag() != null) {
            return getTag();
        } else {
            return "";
        }
    }

        /**
         * Told of each finished page load with the resulting loadState and of each onResume;
         * cleared in onDestroy.
         */
        private LoadStateListener loadListener;

    /**
     * onLoadStateChanged gets the final state of a load, 3 on success or -1 on failure.
     */
    public interface LoadStateListener {
        void onLoadStateChanged(int state);
        void onResumed();
    }

    /**
     * Only resets the offline error text to its plain form.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setConnectionFailureText(null);
        }
    };

    /**
     * Marks the page for reloading with a fresh login on the next activation, via onHide.
     */
    private final BroadcastReceiver reloadUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHide();
        }
    };

    private void checkTicketExpiry(){

        // Runs only for the ticket page with a positive limit and shows the dialog when the
        // absolute gap between Clock.now() and System.currentTimeMillis() exceeds the limit.
        if(tagName.equals("ExtHtmlTicket") && timeSyncLimit>0) {
            long ticketExpiry = Clock.getInstance().now();
            long current = System.currentTimeMillis();

            if(ticketExpiry>current) {
                // For example a limit of 30 gives 30000 ms, so a reference clock 45 s ahead of the
                // device gives a gap of 45000 and shows the dialog, while a 20 s gap does nothing.
                if((ticketExpiry - current) > (timeSyncLimit * 1000)) { // If more than limit show popup.
                    showTicketExpiredDialog();

                }
            }else {
                if((current - ticketExpiry)> (timeSyncLimit * 1000)) { // If more than limit show popup.
                    showTicketExpiredDialog();

            }
            }
        }
    }

    private void hideLoadingView() {
        // Restores the WebView only when the offline view was shown; showingLoading tracks that
        // state.
        if (showingLoading) {
            if (binding.offlineView != null) binding.offlineView.setVisibility(View.GONE);

            if (binding.webView != null) binding.webView.setVisibility(View.VISIBLE);

            showingLoading = false;
        }
    }

    private void onDateSettingsDialogClick(final Fragment fragment, DialogInterface dialog, int which) {
        // The positive button opens the system date settings; any other button removes the ticket
        // fragment, dismisses the dialog and finishes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The fragment is capped at STARTED before removal, so it is not resumed again while
            // the transaction runs.
            fm.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).remove(fragment).commit();
            dialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * Load html data to the web page.
     *
     * @param htmlData html string data
     */
    public void loadHtmlData(String htmlData) {
        // Loads the html with "localhost" as base url, so relative links in the data resolve
        // against it.
        binding.webView.loadDataWithBaseURL("localhost", htmlData, "text/html", "UTF-8", null);
    }

    /**
     * Load url to the web page.
     *
     * @param url http url string address
     */
    private void loadUrl(String url) {

        // An empty url or a missing WebView does nothing.
        if (binding.webView != null && url.length() > 0) {
            // After a stalled load the offline view stays up until the new page finishes;
            // otherwise any offline view is hidden before loading.
            if (loadStalled) {
                showConnectionFailure(null);
            } else {
                hideLoadingView();
            }
            Map<String, String> extraHeaders = new HashMap<>();

            // loadState values: 1 needs a load, 2 loading, 3 loaded, 0 stopped by the progress
            // watchdog, -1 failed or blank; startLoadPage loads only on 1 or -1.
            loadState = 2;
            showLoadingView();

            // Cleared here so that a cancel of an earlier load does not fail this one in
            // onPageFinished.
            loadCancelled = false;
            binding.webView.setBackgroundColor(0); //set the background of the webview to transparent
            setConnectionFailureText(null);
            // Grant geolocation permission to the app's own web content.
            binding.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    boolean allowed = isAppOrigin(origin);
                    callback.invoke(origin, allowed, allowed);
                }
            });
            // A new client per load starts with ignoreLoad false and no watchdog of its own.
            binding.webView.setWebViewClient(new PageWebViewClient());

            // The header map is empty, so the url loads with the WebView's default headers.
            binding.webView.loadUrl(url, extraHeaders);
        }
    }



    private void navigateToCommand(String command) {
        // An empty url means buildUrl reloaded the shown page itself, so targetUrl keeps its last
        // value and nothing more loads.
        String commandUrl = buildUrl(command);
        if (!commandUrl.isEmpty()) {
            targetUrl = commandUrl;
            loadUrl(commandUrl);
        }
    }

    private void navigateToMainUrl() {
        // A command's url is built again for every load; the last one built stays in targetUrl
        // for the host checks.
        if (command != null) {
            navigateToCommand(command);
        } else if (targetUrl != null) {
            loadUrl(targetUrl);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private boolean isAppOrigin(String origin) {
        // True only when the origin matches targetUrl or the application url by scheme, host and
        // port.
        return origin != null
                && (hasOrigin(targetUrl, origin) || hasOrigin(PaymentSdk.getInstance().getApplicationUrl(), origin));
    }

    private static boolean hasOrigin(String url, String origin) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri urlUri = Uri.parse(url);
        return originUri.getScheme() != null && originUri.getScheme().equalsIgnoreCase(urlUri.getScheme())
                && originUri.getHost() != null && originUri.getHost().equalsIgnoreCase(urlUri.getHost())
                && originUri.getPort() == urlUri.getPort();
    }

    /**
     * Replace placeholder in url.
     *
     * @param placeholder placeholder to replace in url
     * @param replacement replace text
     */
    private static void replacePlaceholder(StringBuilder builder, String placeholder, String replacement) {
        // Only the first occurrence is replaced; a null replacement deletes the placeholder, so
        // "a{login}b" becomes "ab".
        int idx = builder.indexOf(placeholder);
        if (idx >= 0) {
            if (replacement != null) {
                builder.replace(idx, idx + placeholder.length(), replacement);
            } else {
                builder.delete(idx, idx + placeholder.length());
            }
        }
    }

    /**
     * Assemble app url with placeholders.
     *
     * @return assembled url, or an empty string when the current page was reloaded instead
     */
    public String buildUrl(String command) {

        // Placeholders fill in order command, latitude, longitude, shop and login, and
        // commandParams is appended last.
        StringBuilder url = new StringBuilder(PaymentSdk.getInstance().getApplicationUrl());
        replacePlaceholder(url, "{command}", command);
        String longitude = "0.0";
        String latitude = "0.0";

        if (!skipLocation) {
            LocationProvider locationProvider = LocationProvider.getInstance();

            if(locationProvider != null) {
                HashMap<String, String> map = locationProvider.getLocation();
                // Coordinates stay "0.0" when location is skipped or unavailable; a map without
                // these keys yields null, which deletes the placeholder.
                if (!map.isEmpty()) {
                    longitude = map.get("LONGITUDE");
                    latitude = map.get("LATITUDE");
                }
            }
        }

        replacePlaceholder(url, "{latitude}", latitude);
        replacePlaceholder(url, "{longitude}", longitude);

        String shopId = PaymentSdk.getInstance().getShopIdValue();
        // With no shop id, the shop setup runs once when an activity is attached and the id is
        // read again; it may still be empty.
        if (shopId.isEmpty()){
            if(getActivity() != null) {
                Log.e(TAG, "init Fareway. ShopId missing");
                ShopInitializer.initialize(getActivity());
                shopId = PaymentSdk.getInstance().getShopIdValue();
            }
            else {
                Log.e(TAG, "Activity missing cannot do init Fareway. ShopId missing");
            }
        }

        replacePlaceholder(url, "{shop}", shopId);
        String headerValue = PaymentSdk.getInstance().getLoginIdentity();
        String userId = PaymentSdk.getInstance().getUserId();

        if (setUserLogin) {
            // With login enabled and a login already seen, a shown non-blank page is reloaded and
            // "" returned; a blank page or "NO_LOGIN" builds the "login/<identity>/<user>" path.
            if (binding.webView.getUrl() != null && !loginState.equals("NO_LOGIN")) {
                // A page is already loaded: reload it instead of building a new url.
                if (!binding.webView.getUrl().isEmpty() && !binding.webView.getUrl().equals("about:blank")) {
                    binding.webView.reload();
                    return "";
                }else{
                    replacePlaceholder(url, "{login}", "login/" + headerValue + "/" + userId);
                }
            }else{
                replacePlaceholder(url, "{login}", "login/" + headerValue + "/" + userId);
            }
        }else{
            // With login disabled the placeholder is removed.
            replacePlaceholder(url, "{login}", null);
        }

        if (commandParams != null) {
            // commandParams is appended as given, after all placeholders are filled.
            url.append(commandParams);
        }

        return url.toString();
    }

    /**
     * Load the main url unless a load is ongoing or already finished.
     */
    private synchronized void startLoadPage() {
        // Synchronized with setTargetUrl and onRefresh so these do not start loads concurrently.
        if (binding.webView == null) {
            Log.e(TAG, "Cannot load page. WebView missing...");
            return;
        }
        if (!active) {
            Log.e(TAG, "Not allowed to load page...");
            return;
        }

        // if load is not ongoing
        if (loadState != 2 && loadState !=0 && setUserLogin && loginState.equals("NO_LOGIN")) {
            // A page marked "NO_LOGIN" (by reload or onHide) is treated as blank, unless a load is
            // running or the watchdog stopped it.
            loadState = 1;
        }


        // if webview is blank
        if (loadState == 1 || loadState == -1) {
            // Loaded (3), loading (2) and stopped (0) pages are left as they are.
            navigateToMainUrl();
        }
    }

    private void showConnectionFailure(String mErrorMsg) {

        // Do nothing when the offline view is already shown.
        if(showingLoading){
            return;
        }
        setConnectionFailureText(mErrorMsg);
        if (binding.webView != null) {
            binding.webView.setVisibility(View.GONE);
        }
        if (binding.offlineView != null) {
            binding.offlineView.setVisibility(View.VISIBLE);
        }
        showingLoading = true;
    }

    private void setConnectionFailureText(String mErrorMsg) {

        if (binding.offlineView != null && binding.offlineViewErrorText != null) {
            // The error text is the base string followed by " (message)" when a non-empty message
            // is given, e.g. " (404 Not Found)".
            String connectionFailureText = getString(R.string.webview_connection_failure_text);
            if (mErrorMsg != null && !mErrorMsg.isEmpty()) {
                connectionFailureText += " (" + mErrorMsg + ")";
            }
            binding.offlineViewErrorText.setText(connectionFailureText);
        }
    }


    /**
     * Show loading screen.
     */
    public void showLoadingView() {
        // The hide_progress argument keeps the spinner hidden for every load.
        if (!hideProgress && binding.progressSpinner != null) {
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update offline screen visibility
     */
    private void updateViewVisibility() {
        // State 3 shows the WebView; any other state shows the offline view.
        if (loadState == 3) {
            if (binding.offlineView != null && binding.webView != null) {
                binding.offlineView.setVisibility(View.GONE);
                showingLoading = false;
                binding.webView.setVisibility(View.VISIBLE);
            }
        } else if (binding.offlineView != null && binding.webView != null) {
            binding.webView.setVisibility(View.GONE);
            binding.offlineView.setVisibility(View.VISIBLE);
            showingLoading = true;
        }
    }

    /**
     * Drives loadState from WebView callbacks and runs a watchdog on the main looper that stops a
     * load which does not finish in time.
     */
    protected class PageWebViewClient extends WebViewClient {
        /**
         * The pending watchdog tick; it is removed on page finish, on error and before a new
         * watchdog starts.
         */
        private Handler handler = null;
        private Runnable mCurrentRunnable = null;
        private boolean mProcessingRunnable = false;
        private int progressPrev = 0;

        private long timeStart = 0;
        /**
         * Set by each shouldOverrideUrlLoading call; onPageStarted clears it, and if
         * onPageFinished still sees it, that finish skips all state handling.
         */
        private boolean ignoreLoad = false;

        private void followupPageLoadingProgress() {
            if (!active) {
                return;
            }

            // timeStart is set only here, so the 80 s limit counts from the page start, not from
            // the last progress change.
            timeStart = SystemClock.uptimeMillis();
            progressPrev = 0;
            mProcessingRunnable = false;

            if (handler != null && mCurrentRunnable != null) {
                handler.removeCallbacks(mCurrentRunnable);
            }
            // Any earlier tick is removed first so only one watchdog chain runs per client.
            handler = new Handler(Looper.getMainLooper());
            mCurrentRunnable = createRunnable();
            // The first tick runs after 10 ms; later ticks repost themselves while progress is
            // below 100.
            handler.postDelayed(mCurrentRunnable, 10);
        }

        private void doRunnable() {
            // Ensure only one can run the runnable at a time
            if (!mProcessingRunnable) {
                // Blocks a nested run while one tick is in progress.
                mProcessingRunnable = true;

                if (loadState == 2 && binding.webView != null) {
                    int progress = binding.webView.getProgress();
                    new StringBuilder().append("Loading from ").append(getTagName()).append(" @ ").append(progress);
                    // A drop in progress, as when a new page replaces the old, records the new
                    // value and checks again after 500 ms.
                    if (progressPrev > progress) {
                            progressPrev = progress;
                            if (handler != null && progress < 100) {
                                handler.postDelayed(mCurrentRunnable, 500);
                            }
                            loadStalled = false;
                    } else if (SystemClock.uptimeMillis() > timeStart + 80 * 1000) {
                            Log.e(TAG, "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
                            loadState = 0;
                            timeStart = 0;
                            progressPrev = 0;
                            loadStalled = true;
                            Log.e(TAG, "Stop loading @ " + progress);
                            binding.webView.stopLoading();
                        } else {
                            // Normal progress is recorded and checked again after 250 ms; at 100
                            // the chain ends.
                            progressPrev = progress;
                            if (handler != null && progress < 100) {
                                handler.postDelayed(mCurrentRunnable, 250);
                            }
                            loadStalled = false;
                        }

                } // else loading stopped. no need to continue..
                mProcessingRunnable = false;
            }
        }

        private Runnable createRunnable() {
            return this::doRunnable;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The spinner hides and the watchdog stops before the result is decided.
            hideProgressBar();
            if (handler != null && mCurrentRunnable != null) {
                handler.removeCallbacks(mCurrentRunnable);
            }
            // about:blank sets -1 and returns before the listener is told.
            if (url.equals("about:blank")) {
                loadState = -1;
                return;
            }

            // One ignored finish is consumed here without touching state.
            if (ignoreLoad) {
                ignoreLoad = false;
                return;
            }

            // Only the first finished non-blank url is kept, for back navigation.
            if (firstUrl == null) {
                firstUrl = url;
            }

            if (loadCancelled) {
                Log.e(TAG, "page load cancelled.");
                loadState = -1;
                showConnectionFailure(null);
            } else if (binding.webView == null || loadState == 0 || loadState == -1 || loadStalled) {
                loadState = -1;
                Log.e(TAG, "page load failed. the net missing...");
                showConnectionFailure(null);
            } else {
                loadState = 3;
                updateViewVisibility();
            }
            super.onPageFinished(webView, url);;
            if (loadListener != null){
                loadListener.onLoadStateChanged(loadState);
            }
            // Storing the identity lets the next buildUrl reload this page instead of rebuilding
            // the login url.
            loginState = PaymentSdk.getInstance().getLoginIdentity();
            webView.invalidate();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Loads while inactive are stopped, and the watchdog below returns without starting.
            if (!active) {
                webView.stopLoading();
            }
            showLoadingView();
            if (ignoreLoad) {
                ignoreLoad = false;
                if (handler != null && mCurrentRunnable != null) {
                    handler.removeCallbacks(mCurrentRunnable);
                }
            }
            // Each page start, including in-page navigations, marks the load as running.
            loadState = 2;
            super.onPageStarted(webView, url, favicon);
            followupPageLoadingProgress();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // All WebView error callbacks end here; the other overloads convert to this form.
            Log.e(TAG, "onReceivedError " + tagName + " load failed. errorCode = " + errorCode + " description " + description);
            if (handler != null && mCurrentRunnable != null) {
                handler.removeCallbacks(mCurrentRunnable);
            }
            hideProgressBar();

            // Do known issue check
            if (strictErrorCheck && !failingUrl.equals(webView.getUrl())) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                return;
            }
            // Listed codes are handed to the base class only.
            for (Integer errCode : ignoredErrorCodes) {
                if (errorCode == errCode) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    return;
                }
            }
            Log.e(TAG, "ERROR : " + errorCode + " " + description);

            // A state of 0 from the watchdog is kept; any other state becomes -1.
            if (!loadCancelled) {
                if (loadState == 0) {
                    Log.e(TAG, "page load failed. the net missing...");
                } else {
                    loadState = -1;
                    Log.e(TAG, "page load failed.");
                }
            }
            // The offline view shows the code and description, e.g. "-2
            // net::ERR_NAME_NOT_RESOLVED".
            showConnectionFailure(errorCode + " " + description);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status errors go through the error handler, with status and reason phrase as
            // code and text; under the strict check only for the shown url.
            if (strictErrorCheck) {
                new StringBuilder().append("ERROR: in url ").append(request.getUrl());
                if (request.getUrl().toString().equals(view.getUrl())) {
                    onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
                }
            } else {
                onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean onRenderProcessGone(WebView parentView, RenderProcessGoneDetail detail) {

            // didCrash tells a renderer crash apart from the system ending it to reclaim memory.
            if (Build.VERSION.SDK_INT >= 26){
                if (!detail.didCrash()) {
                    Log.e(TAG, "System killed the WebView rendering process to reclaim memory. Recreating...");
                }
            }
            Log.e(TAG, "The WebView rendering process crashed!");

            try {
                if(binding.webView != null) {
                    // The lost WebView is replaced by a new one at its place in its parent.
                    ViewGroup parent = (ViewGroup) binding.webView.getParent();
                    ViewGroup.LayoutParams currentParams = binding.webView.getLayoutParams();
                    int indexOfChild = parent.indexOfChild(binding.webView);
                    parent.removeView(binding.webView);
                    binding.webView.destroy();
                    CustomWebView webView = new CustomWebView(parent.getContext());
                    webView.setId(R.id.webView);
                    parent.addView(webView, indexOfChild);
                    webView.setLayoutParams(currentParams);
                    // Binding again on the same root makes binding.webView find the new view by
                    // its id.
                    binding = WebShopFragmentBinding.bind(binding.getRoot());
                    // Recreate the WebView with original settings
                    configureWebView(binding.webView);
                    // State -1 lets startLoadPage load the main url again, provided the fragment
                    // is active.
                    loadState = -1;
                    startLoadPage();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in recreating webview", e);
            }

            // Returning true reports the renderer loss as handled, so the app process is not
            // killed. The new view takes the old one's index and layout params in the parent.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            String[] parts = url.split("/");
            // Marks the coming navigation for the state handling in onPageStarted and
            // onPageFinished.
            ignoreLoad = true;
            return shouldInterceptUrl(parts);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            ignoreLoad = true;
            // Redirects are not intercepted.
            if (!request.isRedirect()) {
                // Non-redirect navigations go to the subclass hook; returning false lets the
                // WebView load them.
                String[] parts = url.split("/");
                return shouldInterceptUrl(parts);
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
            // Converts resource errors to the legacy handler; under the strict check only for the
            // shown url, and never for about:blank.
            if (strictErrorCheck) {
                new StringBuilder().append("Error code : ").append(webResourceError.getErrorCode()).append(" description: ").append(webResourceError.getDescription().toString());
                new StringBuilder().append(" url is : ").append(request.getUrl()).append(" view url was : ").append(webView.getUrl());
                if (request.getUrl().toString().equals(webView.getUrl())) {
                    if(!webView.getUrl().equals("about:blank")){
                        onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), request.getUrl().toString());
                    }
                }
            } else {
                onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), request.getUrl().toString());
            }
            super.onReceivedError(webView, request, webResourceError);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // The connection is always cancelled, then reported with the primary SSL error code
            // and "SSL ERROR".
            handler.cancel();
            onReceivedError(webView, error.getPrimaryError(), "SSL ERROR", error.getUrl());
        }
    }

    ;

    public void reload() {
        // A reentrant call returns at once.
        if(reloading){
            // Ignore reentrant calls.
            return;
        }
        reloading = true;
        active = true;
        loadState = 1;
        // "NO_LOGIN" makes buildUrl build a fresh login url; cookies, history and cache are
        // cleared before loading.
        loginState = "NO_LOGIN";
        clearCookies(getContext());
        clearHistory();
        if (binding.webView != null) {binding.webView.clearCache(true);}
        startLoadPage();
        reloading = false;
    }

    @Override
    public boolean hasPendingLoad() {
        boolean backed = false;

        // Goes back one page when history allows and the current url is not the first loaded one;
        // returns true when it did.
        if (binding.webView != null && firstUrl != null) {
            if(!firstUrl.equals(binding.webView.getUrl()) && binding.webView.canGoBack()) backed = true;
            if (backed) {
                binding.webView.goBack();
            }
        }
        return backed;
    }


    public void clearCookies(Context context) {
        // Removes all cookies without a completion callback and flushes the store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private static String getAppVersion() {
        // Fixed version string used in the user agent.
        return "3.4.0";
    }

    /**
     * Set up webview's webview settings.
     *
     */
    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
    private void configureWebView(CustomWebView webview) {
        // The user agent is "<name>/<version> (Android/<os version>)", e.g. ".../3.4.0
        // (Android/13)" on an OS version of "13".
        String userAgentString = String.format("%s/%s (Android/%s)", "TransitApp", getAppVersion(), AppInfo.osVersion);
        new StringBuilder().append("User agent of webView: ").append(webview.getSettings().getUserAgentString());
        webview.getSettings().setUserAgentString(userAgentString);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setSupportMultipleWindows(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.clearFocus();
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
        webview.setAlwaysDrawnWithCacheEnabled(true);
        // Forced dark rendering is applied only in dark mode on Android 10 and later when the
        // WebView supports it; binding.webView is the same view as the parameter in both callers.
        if (DarkThemeChecker.isDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }

        // Android 7.0 and older also get a geolocation database path in the app's files directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            binding.webView.setAlwaysDrawnWithCacheEnabled(true);
            binding.webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        }

        // Compatibility mode lets some http content load inside https pages.
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Enable cookies, including third-party ones.


        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are accepted for this WebView, and cookies in general for the
        // process.
        cookieManager.setAcceptThirdPartyCookies(webview, true);
        cookieManager.setAcceptCookie(true);

        // Grant geolocation permission to the app's own web content.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                boolean allowed = isAppOrigin(origin);
                callback.invoke(origin, allowed, allowed);
            }
        });

        // A fresh client starts with no watchdog and ignoreLoad false.
        webview.setWebViewClient(new PageWebViewClient());
        // Devices whose model name contains "nexus" draw the WebView in software.
        if (Build.MODEL.toLowerCase().contains("nexus")) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview.requestFocus(View.FOCUS_DOWN);
    }

    public void hideProgressBar() {
        // Hides the spinner whatever hide_progress says.
        if (null != binding.progressSpinner) {
            binding.progressSpinner.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Set the target url and load it; with a command set, the command url loads instead.
     */
    @Override
    public synchronized void setTargetUrl(String url) {
        // targetUrl is loaded as given, without placeholder building, unless a command is set.
        // onRefresh ignores the active flag.
        targetUrl = url;
        // Loads even when the fragment is inactive, since navigateToMainUrl skips the active
        // check.
        onRefresh();
    }

    /**
     * Initiate new load.
     */
    @Override
    public synchronized void onRefresh() {
        // Use updated targetURL
        navigateToMainUrl();
    }

    @Override
    public void onHide() {
        // Mark the page to be reloaded on next activation.
        if (binding.webView != null) {
            // No load starts here; the page loads on the next startLoadPage, for example when it
            // becomes visible.
            loadState = 1;
            loginState = "NO_LOGIN";
            active = true;
            setConnectionFailureText(null);
        } else {
            Log.e(TAG, "cannot reload as webview is null");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Shown pages load only when neither loading nor loaded.
            if (loadState != 2 && loadState != 3) {
                startLoadPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if args include url else use the page default.
        Bundle args = getArguments();
        // Optional arguments: target url, command, extra query text, and flags for location,
        // login, spinner and the clock drift limit in seconds.
        if (args != null) {
            targetUrl = getArguments().getString("target_url");
            command = getArguments().getString("command");
            commandParams = getArguments().getString("command_params");
            if (args.containsKey("skip_location")) {
                skipLocation = getArguments().getBoolean("skip_location");
            }
            if (args.containsKey("set_user_login")) {
             setUserLogin = getArguments().getBoolean("set_user_login");
            }
            if (args.containsKey("hide_progress")) {
                hideProgress = getArguments().getBoolean("hide_progress");
            }
            if (args.containsKey("time_sync_limit")) {
                timeSyncLimit = getArguments().getInt("time_sync_limit");
            }
        }
    }

    /**
     * Strict checking already defaults to on.
     */
    protected void enableStrictErrorCheck() {
        strictErrorCheck = true;
    }

    /**
     * Handle view initiation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getTag() != null) {
            tagName = getTag();
        }
        // A WebView left from an earlier view is detached from its client and destroyed before
        // inflating a new one.
        if (binding != null && binding.webView != null) {
            binding.webView.setWebViewClient(null);
            binding.webView.destroy();
        }
        binding = WebShopFragmentBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClicked);
        configureWebView(binding.webView);

        // The broadcast is registered on the SDK context and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).registerReceiver(reloadUserReceiver, new IntentFilter("RELOAD_USER"));
        Context context = getActivity();
        if (context != null){
          // The USE_WEB_BG_IMAGE flag chooses a background image over a plain color.
          if (FeatureFlags.getInstance().isEnabled("USE_WEB_BG_IMAGE")) {
           binding.contentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.common_app_background));
          } else {
          binding.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_back_color));
          }
        }

        return rootView;

    }

    private void onRetryClicked(View v) {
        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Becoming active allows loads again; the ticket page's clock is checked on each start.
        active = true;
        if (null != binding.webView) {
            binding.webView.onResume();
            checkTicketExpiry();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != binding.webView) {
            binding.webView.onResume();
        }
        // The listener hears of each resume after the WebView resumes.
        if(loadListener != null) loadListener.onResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Inactive fragments stop new loads, and the WebView is paused.
        active = false;
        if (null != binding.webView) {
            binding.webView.onPause();
        }
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        binding.webView.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored state replaces the value set in onCreate; a loaded page (3) is not
            // reloaded by onVisibilityChanged.
            loadState = savedInstanceState.getInt("mLoadState");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The state is saved with the WebView's history so both come back together.
        savedInstanceState.putInt("mLoadState", loadState);
        binding.webView.saveState(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        loadListener = null;

        // The scroll callback and client are cleared before destroying, so no callback runs on the
        // destroyed view.
        if (binding.webView != null) {
            binding.webView.setOnScrollChangedCallback(null);
            binding.webView.setWebViewClient(null);
            binding.webView.destroy();
        }
        // Both receivers are unregistered from the same SDK context they were registered on.
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).unregisterReceiver(reloadUserReceiver);

        super.onDestroy();
    }

    private void showTicketExpiredDialog() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The dialog shows only when a fragment tagged "ExtHtmlTicket" is found; any
            // exception, e.g. with no activity attached, is dropped and no dialog appears.
            final Fragment fragment = fm.findFragmentByTag("ExtHtmlTicket");

            if (fragment != null) {
                // The dialog's button choice goes to onDateSettingsDialogClick with the ticket
                // fragment.
                TimeSyncDialog.show(getActivity().getSupportFragmentManager(), (dialog, which) -> onDateSettingsDialogClick(fragment, dialog, which));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setLoadListener(LoadStateListener listener){
        loadListener = listener;
    }
}
