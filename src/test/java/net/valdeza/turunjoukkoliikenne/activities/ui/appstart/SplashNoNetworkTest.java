package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.common.AssetsPropertyReader;
import app.core.PaymentSdk;
import app.setup.ShopInitializer;
import backend.Backend;
import net.payiq.vilkku.R;

/**
 * The splash without an answering server: it shows the no-network panel, and its retry goes on
 * once the server answers. The server is unreachable because the region's address names a closed
 * port (1) until the retry; a stand-in already running at the region file's port (another run's)
 * answers then as this test's own would.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashNoNetworkTest {

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRetryGoesOnOnceTheServerAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The only region's settings, as read from its file, name the closed port.
        ShopInitializer.initialize(app);
        Properties region = AssetsPropertyReader.getInstance().getRegionList().get(0);
        String apiUrl = region.getProperty("api_url");
        region.setProperty("api_url", "http://127.0.0.1:1/api");
        try {
            noServerThenRetry(app, region, apiUrl);
        } finally {
            region.setProperty("api_url", apiUrl);
        }
    }

    private void noServerThenRetry(Application app, Properties region, String apiUrl) throws Exception {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, AppStartActivity.class.getName())).setup().get();
        AppStartViewModel viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);

        await("the failed ping", () -> Integer.valueOf(1).equals(viewModel.getStepState().getValue()));
        Fragment splash = activity.getSupportFragmentManager().findFragmentByTag("splash");
        View panel = splash.requireView().findViewById(R.id.Nonetwork);
        View retry = splash.requireView().findViewById(R.id.noNetworkRetryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(panel.isShown());
        assertEquals("splash", viewModel.getFragmentTag());

        Backend backend = null;
        try {
            backend = Backend.start();
        } catch (java.net.BindException running) {
            // another run's stand-in answers
        }
        try {
            region.setProperty("api_url", apiUrl);
            ShopInitializer.setRegion(app, "");
            retry.performClick();
            await("the permissions page", () -> "permission".equals(viewModel.getFragmentTag()));
            assertTrue(PaymentSdk.getInstance().isInitialized());
        } finally {
            if (backend != null) {
                backend.stop();
            }
        }
    }
}
