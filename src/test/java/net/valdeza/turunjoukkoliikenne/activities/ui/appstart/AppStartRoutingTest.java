package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.common.AssetsPropertyReader;
import app.core.PaymentSdk;
import app.setup.ShopInitializer;
import net.payiq.vilkku.R;

/** The start's routing that needs no answer from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppStartRoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private java.util.Properties region;
    private String apiUrl;

    /**
     * A new install: the facade singleton made anew on the fresh application. The region's address
     * names a closed port, so no server answers and the start stays at the splash whatever runs
     * at the region file's port.
     */
    @Before
    public void newInstall() throws Exception {
        java.lang.reflect.Field instance = PaymentSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShopInitializer.initialize(app);
        // The settings as the reader keeps them after reading the region files.
        region = AssetsPropertyReader.getInstance().getRegionList().get(0);
        apiUrl = region.getProperty("api_url");
        region.setProperty("api_url", "http://127.0.0.1:1/api");
    }

    @After
    public void restoreRegion() {
        region.setProperty("api_url", apiUrl);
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
        assertEquals(region.getProperty("api_url"), PaymentSdk.getInstance().getApiUrlValue());
    }

    @Test
    public void theShareCodeLinkStoresTheCode() {
        Uri link = Uri.parse(app.getString(R.string.app_start_uri) + "://sharecode/ABC123");
        start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("ABC123", PaymentSdk.getInstance().getApiClient().getCountry());
    }

    @Test
    public void aLinkOfAnotherHostStoresNothing() {
        Uri link = Uri.parse(app.getString(R.string.app_start_uri) + "://other/ABC123");
        start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("", PaymentSdk.getInstance().getApiClient().getCountry());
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

    /**
     * The virtual login after the terms (20) is kept under its own tag, so the next page hides it.
     * The pages change at once; the looper is not run, so the page's query gets no answer.
     */
    @Test
    public void theVirtualLoginAfterTheTermsIsHiddenByTheNextPage() {
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        AppStartViewModel viewModel = viewModel(activity);
        viewModel.getPageAction().setValue(20);
        assertEquals("virtuLoginAfterTerms", viewModel.getFragmentTag());
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("virtuLoginAfterTerms");
        assertNotNull(page);
        assertTrue(page.isVisible());

        viewModel.getPageAction().setValue(12);
        assertEquals("region", viewModel.getFragmentTag());
        assertTrue(page.isHidden());
    }

    /** On a low-density screen (120 dpi) the login choice opens. */
    @Test
    @Config(qualifiers = "ldpi")
    public void theLoginChoiceOpensOnALowDensityScreen() {
        AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
        AppStartViewModel viewModel = viewModel(activity);
        viewModel.getPageAction().setValue(7);
        ShadowLooper.idleMainLooper();
        assertEquals("loginSelect", viewModel.getFragmentTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("loginSelect").isVisible());
    }

    /**
     * With more than one region file the first start asks: the region page lists them, and the
     * choice is stored and goes on to the splash. The second region here is a copy of the only
     * file's settings under another region code, put in the list the reader keeps.
     */
    @Test
    public void withTwoRegionsTheFirstStartAsksForOne() {
        java.util.ArrayList<java.util.Properties> regions = AssetsPropertyReader.getInstance().getRegionList();
        java.util.Properties other = new java.util.Properties();
        other.putAll(regions.get(0));
        other.setProperty("region", "SE");
        other.setProperty("countries", "SE");
        regions.add(other);
        try {
            AppStartActivity activity = start(new Intent(Intent.ACTION_MAIN));
            AppStartViewModel viewModel = viewModel(activity);
            assertEquals("region", viewModel.getFragmentTag());
            android.widget.ListView list = activity.getSupportFragmentManager().findFragmentByTag("region")
                    .requireView().findViewById(R.id.region_list);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("", PaymentSdk.getInstance().getConsumerSecret());

            View row = list.getAdapter().getView(0, null, list);
            list.performItemClick(row, 0, 0);
            ShadowLooper.idleMainLooper();
            assertEquals("splash", viewModel.getFragmentTag());
            assertEquals("fi.properties", PaymentSdk.getInstance().getConsumerSecret());
        } finally {
            regions.remove(other);
        }
    }
}
