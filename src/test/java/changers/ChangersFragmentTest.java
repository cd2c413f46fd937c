package changers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.MainApp;
import tracking.TrackingServer;

/** The changers tab started alone: it signs the SDK in, then opens the web-app screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangersFragmentTest {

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
    public void theTabSignsInAndThenOpensTheWebApp() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChangersFragment tab = new ChangersFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(activity.getString(R.string.dlg_changers_error_message),
                tab.requireView().<android.widget.TextView>findViewById(R.id.changersErrorText).getText().toString());

        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (app.getChangers() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        tab.requireView().findViewById(R.id.changersLoginButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null
                && WebActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
