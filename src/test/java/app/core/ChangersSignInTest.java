package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenrania.sdk.app.Changers;
import de.solvaren.tracker.SolvaRen;
import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import tracking.TrackingServer;

/**
 * What the manage screen does with its switch: the flag on the backend, then the SDK signed in
 * with the consumer's changers uuid against the SDK's stand-in; off stops tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangersSignInTest extends Shop {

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

    @Test
    public void theSwitchStoresTheFlagAndSignsTheSdkIn() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();

        HashMap<String, Object> flags = new HashMap<>();
        flags.put("consumer_bool_changers", true);
        assertEquals(1, call(c -> sdk.getApiClient().updateConsumer(c::matches, flags, null)).getStatus());
        assertEquals(Boolean.TRUE, sdk.getApiClient().getChangersEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        app.startChangers();
        waitFor(() -> app.getChangers() != null);
        SharedPreferences prefs = app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE);
        assertEquals("tester-changers-uuid", prefs.getString("uuid", ""));
        assertTrue(sdkServers.users().containsKey(prefs.getString("user_token", "")));

        app.getChangers().stopTracking();
        assertFalse(SolvaRen.getInstance().isTrackingActive());
    }
}
