package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.model.ApiResponse;
import app.setup.ShopInitializer;
import backend.Backend;
import com.zenrania.sdk.app.Changers;
import de.solvaren.tracker.SolvaRen;
import net.valdeza.turunjoukkoliikenne.MainApp;
import tracking.TrackingServer;

/**
 * What the manage screen does with its switch: the flag on the backend, then the SDK signed in
 * with the consumer's changers uuid against the SDK's stand-in; off stops tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangersSignInTest {

    private Backend backend;
    private TrackingServer sdkServers;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        sdkServers = TrackingServer.start();
        Changers.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        sdkServers.stop();
    }

    @Test
    public void theSwitchStoresTheFlagAndSignsTheSdkIn() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ShopInitializer.setRegion(app, "");
        PaymentSdk sdk = PaymentSdk.getInstance();
        AtomicReference<ApiResponse> info = new AtomicReference<>();
        sdk.fetchServerAndShopInfo(r -> info.compareAndSet(null, r), "force_skip_cache");
        PaymentSdkTest.await(info);
        AtomicReference<ApiResponse> login = new AtomicReference<>();
        sdk.loginConsumer(r -> login.compareAndSet(null, r), "tester@example.com", "tester-password", true);
        ApiResponse in = PaymentSdkTest.await(login);
        assertTrue(in.getState() + in.getErrorCode() + in.getMessage(), in.isSuccess());

        HashMap<String, Object> flags = new HashMap<>();
        flags.put("consumer_bool_changers", true);
        AtomicReference<ApiResponse> set = new AtomicReference<>();
        sdk.getApiClient().updateConsumer(r -> set.compareAndSet(null, r), flags, null);
        assertEquals(1, PaymentSdkTest.await(set).getStatus());
        assertEquals(Boolean.TRUE, sdk.getApiClient().getChangersEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        app.startChangers();
        long end = System.currentTimeMillis() + 10000;
        while (app.getChangers() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        SharedPreferences prefs = app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE);
        assertEquals("tester-changers-uuid", prefs.getString("uuid", ""));
        assertTrue(sdkServers.users().containsKey(prefs.getString("user_token", "")));

        app.getChangers().stopTracking();
        assertFalse(SolvaRen.getInstance().isTrackingActive());
    }
}
