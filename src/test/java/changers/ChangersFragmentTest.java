package changers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import tracking.TrackingServer;

/** The main screen's changers tab in a new process: it signs the SDK in, then opens the web app by itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = app.ui.WebPagesTest.WebViewShadow.class)
public class ChangersFragmentTest extends Shop {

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
    public void theTabSignsInAndThenOpensTheWebApp() {
        HashMap<String, Object> flags = new HashMap<>();
        flags.put("consumer_bool_changers", true);
        call(c -> sdk.getApiClient().updateConsumer(c, flags, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FAST_LOGIN", false);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BottomNavigationView tabs = screen.findViewById(R.id.bottom_navigation);
        waitFor(() -> tabs.getMenu().size() > 2);
        // the changers tab is in the overflow menu behind More
        tabs.setSelectedItemId(42000);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(42006, 0);
        assertEquals("", ((TextView) screen.findViewById(R.id.changersErrorText)).getText().toString());

        waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && WebActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("", ((TextView) screen.findViewById(R.id.changersErrorText)).getText().toString());
    }
}
