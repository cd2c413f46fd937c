package com.zenrania.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import tracking.TrackingServer;

/** The SDK's web-app screen answering its page through window.getFromNativeApp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.RecordingWebView.class)
public class WebActivityTest {

    /** Keeps every script the web view is asked to run. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> SCRIPTS = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private TrackingServer sdkServers;

    @Before
    public void setUp() throws Exception {
        sdkServers = TrackingServer.start();
        Changers.clear();
    }

    @After
    public void tearDown() {
        sdkServers.stop();
    }

    private static void await(Supplier<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.get());
    }

    @Test
    public void anInitRequestIsAnsweredWithTheUsersData() throws Exception {
        Changers.setUuid("web-uuid");
        Changers.logUserIn("web-uuid");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        WebView view = controller.get().findViewById(R.id.changersView);
        ShadowWebView web = shadowOf(view);
        await(() -> web.getLastLoadedUrl() != null);

        Object bridge = web.getJavascriptInterface("Android");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        // The page calls the bridge from the web view's own thread.
        Thread page = new Thread(() -> {
            try {
                post.invoke(bridge, "{\"type\":\"init_request\"}");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        page.start();
        page.join();
        String token = sdkServers.users().keySet().iterator().next();
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.startsWith("(function() { window.getFromNativeApp({")
                && js.contains("\"type\":\"initialize\"") && js.contains("\"token\":\"" + token + "\"")));
    }
}
