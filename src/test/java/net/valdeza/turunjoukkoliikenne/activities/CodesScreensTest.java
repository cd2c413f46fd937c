package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.setup.ShopInitializer;
import backend.Backend;
import net.payiq.vilkku.R;

/** The codes, cards and accounts screens (issue 10), each started with its real intent against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CodesScreensTest {

    private static Backend backend;
    private PaymentSdk sdk;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The app's start: the region's backend, its shop info, and the test consumer logged in. */
    @Before
    public void logIn() {
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
        sdk = PaymentSdk.getInstance();
        AtomicReference<ApiResponse> info = new AtomicReference<>();
        sdk.fetchServerAndShopInfo(r -> info.compareAndSet(null, r), "force_skip_cache");
        await(() -> info.get() != null);
        AtomicReference<ApiResponse> login = new AtomicReference<>();
        sdk.loginConsumer(r -> login.compareAndSet(null, r), "tester@example.com", "tester-password", true);
        await(() -> login.get() != null);
        assertTrue(login.get().isSuccess());
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void loadProductRetryPingsAndShowsNoAccessWhenTheServerIsDown() {
        LoadProductActivity screen = Robolectric.buildActivity(LoadProductActivity.class).setup().get();
        View retry = screen.findViewById(R.id.noNetworkRetryButton);
        TextView status = screen.findViewById(R.id.loadingText);
        String apiUrl = sdk.getApiUrlValue();
        sdk.setApiUrl("http://127.0.0.1:1/api");
        retry.performClick();
        String noAccess = screen.getString(R.string.no_access_to_the_service);
        await(() -> status.getText().toString().equals(noAccess));
        assertEquals(View.VISIBLE, retry.getVisibility());

        sdk.setApiUrl(apiUrl);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(screen.getString(R.string.loading_products), status.getText().toString());
    }
}
