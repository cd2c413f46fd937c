package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.Product;
import app.setup.ShopInitializer;
import backend.Backend;

/** The backend stand-in and a logged-in consumer, for the tests that start the buying screens. */
public abstract class Shop {

    protected static Backend backend;
    protected PaymentSdk sdk;

    /** The port is the region file's; another run on the machine may hold it for a while. */
    @BeforeClass
    public static void startBackend() throws Exception {
        for (int i = 0; backend == null; i++) {
            try {
                backend = Backend.start();
            } catch (Exception busy) {
                if (i == 600) throw busy;
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        backend = null;
    }

    /** Shop info, then the data file's consumer logs in. */
    @Before
    public void logIn() {
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
        sdk = PaymentSdk.getInstance();
        AtomicReference<ApiResponse> info = new AtomicReference<>();
        sdk.fetchServerAndShopInfo(r -> info.compareAndSet(null, r), "force_skip_cache");
        waitFor(() -> info.get() != null);
        AtomicReference<ApiResponse> login = new AtomicReference<>();
        sdk.loginConsumer(r -> login.compareAndSet(null, r), "tester@example.com", "tester-password", true);
        waitFor(() -> login.get() != null);
        assertTrue(login.get().isSuccess());
    }

    /** Runs the main looper's clock on (the app polls and animates) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected ApiResponse call(java.util.function.Consumer<app.user.TrafficItemFilter> request) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        request.accept(r -> answer.compareAndSet(null, r));
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    protected Product product(String id) throws Exception {
        ApiResponse r = call(cb -> sdk.queryShopProducts(null, Collections.singletonList(id), null, null, cb));
        return new Product(r.getJson().getJSONArray("product").getJSONObject(0));
    }
}
