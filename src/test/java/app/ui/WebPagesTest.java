package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.model.ApiResponse;
import app.security.Clock;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.MapActivity;
import net.valdeza.turunjoukkoliikenne.activities.WebFragmentActivity;
import net.valdeza.turunjoukkoliikenne.activities.WebViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

/** The web pages against the backend stand-in's pages; the WebView's client is driven by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.WebViewShadow.class)
public class WebPagesTest extends BackendTest {

    /** A WebView restores nothing from a missing state, as the platform's does. */
    @Implements(WebView.class)
    public static class WebViewShadow extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            return inState == null ? null : super.restoreState(inState);
        }
    }

    static final String BLANK = "<html><head></head><body></body></html>";
    static String at(String path) {
        return backend.url() + path;
    }

    /** Fetches the shop info, registers a consumer (with no language of its own: other tests keep theirs) and logs it in. */
    static void logIn() {
        assertTrue(shopInfo().isSuccess());
        PaymentSdk sdk = PaymentSdk.getInstance();
        HashMap<String, Object> values = new HashMap<>();
        values.put("consumer_str_email", "web@example.com");
        values.put("consumer_str_password", "web-password");
        call(c -> sdk.getApiClient().register(c::matches, values, "force_skip_cache"));
        assertTrue(call(c -> sdk.loginConsumer(c, "web@example.com", "web-password", true)).isSuccess());
    }

    static WebView webView(FragmentActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /** The blank first step finishes, then the page itself loads; returns its URL. */
    static String finishBlank(WebView view) {
        assertEquals(BLANK, shadowOf(view).getLastLoadData().data);
        client(view).onPageFinished(view, BLANK);
        return shadowOf(view).getLastLoadedUrl();
    }

    static <T extends androidx.fragment.app.Fragment> FragmentActivity host(T fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void webFragmentActivityLoadsItsUrlAfterTheBlankStep() {
        String url = at("/app/demo-shop/license/fi");
        FragmentActivity activity = Robolectric.buildActivity(WebFragmentActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, finishBlank(webView(activity)));
    }

    @Test
    public void commandPageFillsTheApplicationUrlPlaceholders() throws Exception {
        logIn();
        Bundle args = new Bundle();
        args.putString("command", "help");
        args.putString("command_params", "/fi");
        FragmentActivity activity = host(new WebPageFragment(), args);
        String url = finishBlank(webView(activity));
        PaymentSdk sdk = PaymentSdk.getInstance();
        assertEquals(at("/app/" + sdk.getShopIdValue() + "/help/login/" + sdk.getLoginIdentity() + "/"
                + sdk.getUserId() + "/fi"), url);
    }

    @Test
    public void helpShowsItsTopicPage() throws Exception {
        assertTrue(shopInfo().isSuccess());
        FragmentActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent().putExtra("HELP_TOPIC", "tickets")).setup().get();
        assertEquals(at("/app/demo-shop/help/tickets/" + PaymentSdk.getInstance().getCurrentLanguage()),
                shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void mapActivityLoadsTheSignedShopUrlOpensOtherHostsOutsideAndOutlivesItsRenderer() throws Exception {
        assertTrue(shopInfo().isSuccess());
        String url = PaymentSdk.getInstance().getSignedUrl();
        assertTrue(url, url.startsWith(at("/shop/")) && !url.contains("{"));
        FragmentActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        WebView view = webView(activity);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        assertFalse(client(view).shouldOverrideUrlLoading(view, at("/map/fi")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client(view).shouldOverrideUrlLoading(view, "https://maps.example.org/route"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://maps.example.org/route/", outside.getDataString());

        // a lost renderer: a new WebView takes the old one's place and loads the page again
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        assertTrue(client(view).onRenderProcessGone(view, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        WebView renewed = webView(activity);
        assertTrue(renewed != view && parent.getChildAt(index) == renewed);
        assertEquals(url, shadowOf(renewed).getLastLoadedUrl());
    }

    @Test
    public void aTicketPageAsksToSetTheTimeOnlyWhenTheClockIsOffBeyondTheLimit() throws Exception {
        String now = Clock.getInstance().getTimestamp();
        Bundle args = new Bundle();
        args.putString("target_url", at("/shop/demo-shop"));
        args.putInt("time_sync_limit", 30);
        try {
            for (String serverTime : new String[] {now, "2000-01-01T00:00:00Z"}) {
                Clock.getInstance().sync(new JSONObject().put("time", serverTime));
                ExternalLinkFragment page = new ExternalLinkFragment();
                page.setArguments(args);
                FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                activity.getSupportFragmentManager().beginTransaction().add(page, "ExtHtmlTicket").commitNow();
                ShadowLooper.idleMainLooper();
                boolean asked = activity.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof ConfirmDialogFragment);
                assertEquals(serverTime, serverTime != now, asked);
            }
        } finally {
            Clock.getInstance().sync(new JSONObject().put("time", now));
        }
    }

    public static class PageActivity extends WebViewActivity {
        @Override
        public void onPageLoaded() {}
    }

    @Test
    public void webViewActivityShowsTheErrorViewAndRetriesAFailedPage() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        String url = at("/timetables");
        activity.loadPage(url);
        WebView view = webView(activity);
        client(view).onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", url);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webErrorView).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        client(view).onPageStarted(view, url, null);
        client(view).onPageFinished(view, url);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void a403RetriesTheLoadAndOtherErrorsShowTheOfflineView() {
        Bundle args = new Bundle();
        args.putString("target_url", at("/shop/demo-shop"));
        FragmentActivity activity = host(new WebPageFragment(), args);
        WebView view = webView(activity);
        finishBlank(view);
        client(view).onPageStarted(view, at("/shop/demo-shop"), null);

        client(view).onReceivedError(view, 403, "Forbidden", at("/shop/demo-shop"));
        assertEquals(View.VISIBLE, view.getVisibility());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(at("/shop/demo-shop"), finishBlank(view));

        client(view).onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", at("/shop/demo-shop"));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineView).getVisibility());
        TextView error = activity.findViewById(R.id.offlineViewErrorTxt);
        assertTrue(error.getText().toString().endsWith("(-2 net::ERR_NAME_NOT_RESOLVED)"));
    }
}
