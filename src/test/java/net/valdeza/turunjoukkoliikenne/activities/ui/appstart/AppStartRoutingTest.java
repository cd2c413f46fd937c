package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import app.setup.ShopInitializer;
import net.payiq.vilkku.R;

/** The start's routing that needs no answer from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppStartRoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new install: the facade singleton made anew on the fresh application. */
    @Before
    public void newInstall() throws Exception {
        java.lang.reflect.Field instance = PaymentSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShopInitializer.initialize(app);
    }

    private AppStartActivity start(Intent intent) {
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class,
                intent.setClassName(app, AppStartActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AppStartViewModel viewModel(AppStartActivity activity) {
        return new ViewModelProvider(activity).get(AppStartViewModel.class);
    }

    @Test
    public void theLauncherStartsAtTheSplashWithTheOnlyRegion() {
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        AppStartViewModel viewModel = viewModel(activity);
        assertEquals("splash", viewModel.getFragmentTag());
        // One region file: chosen without asking, and stored for the next start.
        assertEquals("fi.properties", PaymentSdk.getInstance().getConsumerSecret());
        assertTrue(PaymentSdk.getInstance().getApiUrlValue().endsWith(":8089/api"));
    }

    @Test
    public void theShareCodeLinkStoresTheCode() {
        Uri link = Uri.parse(app.getString(R.string.app_start_uri) + "://sharecode/ABC123");
        start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("ABC123", PaymentSdk.getInstance().getApiClient().getShareCode());
    }

    @Test
    public void aLinkOfAnotherHostStoresNothing() {
        Uri link = Uri.parse(app.getString(R.string.app_start_uri) + "://other/ABC123");
        start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("", PaymentSdk.getInstance().getApiClient().getShareCode());
    }

    @Test
    public void theStartIntentsExtrasPickTheFirstState() {
        // "loginLostPasswordUsed" goes to the login form (13) instead of the splash.
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("loginLostPasswordUsed", true));
        assertEquals("login", viewModel(activity).getFragmentTag());
    }

    @Test
    public void aRestartGoesThroughTheNotificationRouter() {
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        viewModel(activity).getPageAction().setValue(-1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NotificationProcessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theNotificationRouterSendsAConsumerWithoutSessionThroughTheStart() {
        NotificationProcessActivity router = Robolectric.buildActivity(NotificationProcessActivity.class).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(router.isFinishing());
    }

    @Test
    public void aRegionChangeOpensTheRegionPage() {
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        AppStartViewModel viewModel = viewModel(activity);
        viewModel.getPageAction().setValue(12);
        ShadowLooper.idleMainLooper();
        assertEquals("region", viewModel.getFragmentTag());
        assertTrue(viewModel.isRegionChange());
    }
}
