/*
 * Abstract base for screens that show one web page. Subclasses call loadPage with a URL and
 * implement onPageLoaded, which runs each time a page finishes. When the page's own URL fails, the
 * error view replaces the WebView and a reload is retried after five seconds; the next load that
 * starts and finishes without error shows the content again. A progress indicator runs from page
 * start to finish. Geolocation is granted only to the origin of the URL last passed to loadPage,
 * and all cookies are removed when the activity is destroyed.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.StatusBarHelper;
import app.common.LoadingIndicator;
import app.common.LocaleUtils;

import app.binding.AddCreditCardBinding;

import java.util.HashMap;

import app.core.AppInfo;
import app.core.PaymentSdk;

import net.payiq.vilkku.R;

/*******************
 *
 *      *******  Base class for showing web pages  *******
 *
 *******************/

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends AppCompatActivity {

    /**
     * Set to the URL of the last main-page failure; reloadPage does nothing until an error has set
     * it.
     */
    private String currentUrl;
    /**
     * Origin of the URL last given to loadPage, compared against geolocation requests. It stays
     * null before that call, or when the URL has no scheme or host.
     */
    private String pageOrigin;
    /**
     * Reset to true at each page start; only a main-page error clears it, which stops
     * onPageFinished from hiding the error view.
     */
    private boolean pageLoaded = true;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so onDestroy can cancel a pending retry with removeCallbacks.
     */
    private final Runnable retryRunnable = () -> scheduleReload();

    private AddCreditCardBinding binding;

    private LoadingIndicator progressHelper = null;


    public WebViewActivity() {
        super();
    }

    public abstract void onPageLoaded();

    private void showContent() {
        binding.webErrorView.setVisibility(View.GONE);
        binding.webView.setVisibility(View.VISIBLE);
    }

    private void reloadPage() {
        if (currentUrl != null) {
            // reload repeats the WebView's current page rather than loading currentUrl directly.
            binding.webView.reload();
        }
    }

    private void scheduleReload() {
        if (binding.webView == null) {
            return;
        }
        WebViewActivity self = this;
        // The retry already runs on the main looper, so runOnUiThread executes the reload
        // immediately.
        runOnUiThread(() -> self.reloadPage());
    }

    private void showErrorView() {
        binding.webView.setVisibility(View.GONE);
        binding.webErrorView.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AddCreditCardBinding.inflate(getLayoutInflater());
        View localView = binding.getRoot();

        setContentView(localView);

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        progressHelper = new LoadingIndicator(getApplicationContext(), binding.progressView);


        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewActivity.this.onPageLoaded();

                progressHelper.stop();

                // After an error, pageLoaded stays false for that load, so the error view remains
                // until a retry starts a new load.
                if (pageLoaded) {
                    showContent();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressHelper.start();
                pageLoaded = true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String webViewUrl = view.getUrl();

                // Failures of images, scripts and other sub-resources have a different URL and are
                // ignored here.
                if(failingUrl.equals(webViewUrl)) {
                    pageLoaded = false;
                    showErrorView();

                    currentUrl = failingUrl;
                    // Every matching error queues another retry, so a page that keeps failing is
                    // retried every five seconds.
                    retryHandler.postDelayed(retryRunnable, 5000);
                }
            }

            // Android 6 and above
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards to the older callback only for the main page's request, reducing the
                // error object to its code and description.
                if(request.getUrl().toString().equals(view.getUrl())) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

        });


        // Built as name/version (Android/os version) from getAppVersion and AppInfo.osVersion;
        // loadPage also sends the same string as a header.
        String userAgent = String.format("%s/%s (Android/%s)", "ExampleTransit", getAppVersion(), AppInfo.osVersion);
        binding.webView.getSettings().setUserAgentString(userAgent);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setSupportZoom(false);
        binding.webView.getSettings().setDatabaseEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        // Compatibility mode lets the WebView load some HTTP content into HTTPS pages.
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setBuiltInZoomControls(false);
        binding.webView.clearFocus();
        binding.webView.setFocusable(true);
        binding.webView.setFocusableInTouchMode(true);
        binding.webView.setWillNotCacheDrawing(false);

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are accepted for this WebView; onDestroy wipes them along with all
        // other cookies.
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);
        cookieManager.setAcceptCookie(true);

        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // grant geolocation permission to the origin of the page opened by the app
                String requestOrigin = originOf(origin);
                // Needs an exact match on scheme, host and port, so a request from a subdomain or
                // another port is refused. Passing false means the answer is not remembered.
                boolean allow = requestOrigin != null && requestOrigin.equals(pageOrigin);
                callback.invoke(origin, allow, false);
            }
        });

        // Applies only on API 24 and below, where these older drawing and geolocation database
        // settings are set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            binding.webView.setAlwaysDrawnWithCacheEnabled(true);
            binding.webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
            binding.webView.requestFocus(View.FOCUS_DOWN);
        }

    }

    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update UI for error
            if(binding.webErrorView != null) {
                binding.webErrorView.setText(R.string.web_page_error);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the retry keeps a pending reload from reaching a destroyed WebView.
        retryHandler.removeCallbacks(retryRunnable);
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).unregisterReceiver(errorReceiver);

        clearCookies(this);
        super.onDestroy();
    }


    public void clearCookies(Context context)
    {
        // Removes every cookie held by CookieManager for the app, not just this page's. flush then
        // writes the change to storage.
        CookieManager.getInstance().removeAllCookies(null);

        CookieManager.getInstance().flush();
    }

    public void loadPage(String url) {
        // open the web page with the app's user agent
        HashMap<String, String> ua = new HashMap<String, String>();
        ua.put("User-Agent", String.format("%s/%s (Android/%s)", "ExampleTransit", getAppVersion(), AppInfo.osVersion));
        // The origin is recorded before loading, so geolocation prompts from the new page are
        // compared against it.
        pageOrigin = originOf(url);
        binding.webView.loadUrl(url, ua);

    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return null;
        }
        String origin = scheme.toLowerCase(java.util.Locale.ROOT) + "://" + host.toLowerCase(java.util.Locale.ROOT);
        if (uri.getPort() != -1) {
            origin += ":" + uri.getPort();
        }
        return origin;
    }

    private String getAppVersion() {
        return "3.4.0";
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // super.attachBaseContext(newBase) manipulates
        // the context Android assigns to your activity.
        // And now this context is wrapped to proper one
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

}
