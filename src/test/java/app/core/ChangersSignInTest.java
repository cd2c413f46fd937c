package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenrania.sdk.app.Changers;
import de.solvaren.tracker.SolvaRen;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import tracking.TrackingServer;

/**
 * The manage screen's switch: the flag on the backend, then the SDK signed in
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
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ManageChangersActivity screen = Robolectric.buildActivity(ManageChangersActivity.class).setup().get();
        ((CompoundButton) screen.findViewById(R.id.enable_changers_switch)).setChecked(true);
        waitFor(() -> app.getChangers() != null && Boolean.TRUE.equals(sdk.getApiClient().getChangersEnabled()));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(3, restart.getIntExtra("appStartActivityNextStage", 0));
        SharedPreferences prefs = app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE);
        waitFor(() -> sdkServers.users().containsKey(prefs.getString("user_token", "")));
        assertEquals("tester-changers-uuid", prefs.getString("uuid", ""));

        ManageChangersActivity again = Robolectric.buildActivity(ManageChangersActivity.class).setup().get();
        ((CompoundButton) again.findViewById(R.id.enable_changers_switch)).setChecked(false);
        waitFor(() -> Boolean.FALSE.equals(sdk.getApiClient().getChangersEnabled()));
        assertFalse(SolvaRen.getInstance().isTrackingActive());
    }
}
