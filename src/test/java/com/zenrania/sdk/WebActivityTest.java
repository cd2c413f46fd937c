package com.zenrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.zenrania.sdk.activity.CameraActivity;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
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

        post(web, "{\"type\":\"init_request\"}");
        String token = sdkServers.users().keySet().iterator().next();
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.startsWith("(function() { window.getFromNativeApp({")
                && js.contains("\"type\":\"initialize\"") && js.contains("\"token\":\"" + token + "\"")));
    }

    /** The page calls the bridge from the web view's own thread. */
    private static void post(ShadowWebView web, String message) throws Exception {
        Object bridge = web.getJavascriptInterface("Android");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        Thread page = new Thread(() -> {
            try {
                post.invoke(bridge, message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        page.start();
        page.join();
    }

    /** The camera screen's photo goes back to the page (no camera here: the test leaves the photo). */
    @Test
    public void aPhotoReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.changersView));
        await(() -> web.getLastLoadedUrl() != null);

        post(web, "{\"type\":\"request_camera_image\"}");
        await(() -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // What the camera screen leaves behind when a photo is taken.
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "cameraimage.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.contains("data:image/jpg;base64,")));
    }

    /** The page's scan request starts quickie's scanner as the manifest declares it; its code goes back to the page. */
    @Test
    public void aScanRequestStartsTheDeclaredScannerAndItsCodeReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).checkActivities(true);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.changersView));
        await(() -> web.getLastLoadedUrl() != null);

        post(web, "{\"type\":\"request_qrcode_scanner\"}");
        await(() -> activity.peekNextStartedActivityForResult() != null);
        Intent scanner = activity.getNextStartedActivityForResult().intent;
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        activity.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("quickie-value", "example.org/join"));
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.contains("qrcode_url") && js.contains("https://example.org/join")));
    }
}
