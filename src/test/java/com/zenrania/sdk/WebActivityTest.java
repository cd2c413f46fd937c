package com.zenrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.zenrania.sdk.activity.CameraActivity;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;
import com.zenrania.sdk.model.trees.EndioTreeConfig;
import com.zenrania.sdk.view.ChangersView;
import com.pusher.pushnotifications.PushNotifications;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.internal.services.state.StateForegroundService;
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
        RecordingWebView.SCRIPTS.clear();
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

    /** Tracking turned off at the SDK's servers from another device reaches the page when the view refreshes the sources. */
    @Test
    public void trackingOffElsewhereReachesThePage() throws Exception {
        trackingOnFromThePage();
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8090/api/motion-tag/disconnect").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("Authorization", "Bearer " + sdkServers.users().keySet().iterator().next());
        other.setDoOutput(true);
        other.getOutputStream().write("{ \"data\": { \"list\": [ 10, 15, 2, 3, 4, 5, 6 ] } }".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        Thread refresh = new Thread(view::refreshSourcesState);
        refresh.start();
        refresh.join();
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.contains("\"type\":\"source_disabled\", \"source_id\":1 ")));
    }

    /** The web app's start binds Pusher Beams to the signed-in user's number at the SDK's servers and adds the app's referee. */
    @Test
    public void theStartBindsPushToTheUserAndAddsTheReferee() throws Exception {
        Changers.setUuid("web-uuid");
        Changers.logUserIn("web-uuid");
        Changers.INSTANCE.setRefereeId("7");
        Robolectric.buildActivity(WebActivity.class).setup();
        await(() -> Changers.INSTANCE.getRefereeId().isEmpty());
        // the servers give a Beams token for the signed-in user's own number only (user 0 is no one)
        assertTrue(PushNotifications.userId(), PushNotifications.userId() != null && Integer.parseInt(PushNotifications.userId()) > 0);
    }

    /** The SDK's statistics for a signed-in user: its coins and the CO2 to the next one, with the coin's name. */
    @Test
    public void theStatisticsOfTheSignedInUser() throws Exception {
        Changers.setUuid("web-uuid");
        Changers.logUserIn("web-uuid");
        EndioTreeConfig trees = Changers.startWithStats(RuntimeEnvironment.getApplication(), new Changers.Settings("vilkku", "1",
                "vilkku-client-secret", new android.app.Notification(), "vilkku", "1.0", "local-beams"));
        assertEquals(5000.0, trees.getData().getUser().getCo2ForNextRecoin(), 0.1);
        assertTrue(trees.getLargeModel().getTitle(), trees.getLargeModel().getTitle().contains("coin: 0"));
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

    /** The tracker's foreground service, bound as the platform binds it. */
    private StateForegroundService foreground;
    private ChangersView view;

    /** A signed-in user's page turns tracking on (motion tag, 11); its delayed answer starts the tracker. */
    private ShadowWebView trackingOnFromThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        foreground = Robolectric.setupService(StateForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StateForegroundService.class),
                foreground.onBind(new Intent()));
        Changers.setUuid("web-uuid");
        Changers.logUserIn("web-uuid");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        view = controller.get().findViewById(R.id.changersView);
        ShadowWebView web = shadowOf((WebView) view);
        await(() -> web.getLastLoadedUrl() != null);
        post(web, "{\"type\":\"enable_source\",\"source_id\":11}");
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return SolvaRen.getInstance().isTrackingActive();
        });
        return web;
    }

    /** The tracker's foreground service shows the app's notification on a channel that exists. */
    @Test
    public void trackingShowsItsNotificationOnAChannelThatExists() throws Exception {
        trackingOnFromThePage();
        await(() -> shadowOf(foreground).getLastForegroundNotification() != null);
        String channel = shadowOf(foreground).getLastForegroundNotification().getChannelId();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(channel, notifications.getNotificationChannel(channel));
    }

    /** Tracking off from the page stops the tracker and tells the page; the sources' refresh leaves it off. */
    @Test
    public void trackingOffFromThePageStaysOff() throws Exception {
        ShadowWebView web = trackingOnFromThePage();
        post(web, "{\"type\":\"disable_source\",\"source_id\":11}");
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.contains("\"type\":\"source_disabled\", \"source_id\":11")));
        // the refresh after it checks the stored tracker token before it would start the tracker again
        await(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("token stored: false")));
        assertFalse(SolvaRen.getInstance().isTrackingActive());
    }

    /** A deep link that reaches the screen already open is kept for the page. */
    @Test
    public void aDeepLinkToTheOpenScreenIsKept() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.production.example/invite/42")));
        assertEquals("https://api.production.example/invite/42", controller.get()
                .getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).getString("deeplink", ""));
    }

    /**
     * The camera screen's photo and the QR scanner's code go back to the page (no camera here: the
     * test leaves the photo and answers for the scanner, which starts as the manifest declares it).
     */
    @Test
    public void aPhotoAndAScannedCodeReachThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).checkActivities(true);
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

        post(web, "{\"type\":\"request_qrcode_scanner\"}");
        await(() -> activity.peekNextStartedActivityForResult() != null);
        Intent scanner = activity.getNextStartedActivityForResult().intent;
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        activity.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("quickie-value", "example.org/join"));
        await(() -> RecordingWebView.SCRIPTS.stream().anyMatch(js -> js.contains("qrcode_url") && js.contains("https://example.org/join")));
    }
}
