package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.setup.ShopInitializer;
import app.user.TrafficItemFilter;
import backend.Backend;

/** The backend stand-in for a test class, the app pointed at it as its start does, and waiting for the app's answers. */
public abstract class BackendTest {

    protected static Backend backend;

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

    @Before
    public void pointAtBackend() {
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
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

    /** Makes a request and waits for its first answer. */
    protected static ApiResponse call(Consumer<TrafficItemFilter> request) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        request.accept(r -> answer.compareAndSet(null, r));
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    protected static ApiResponse shopInfo() {
        return call(c -> PaymentSdk.getInstance().fetchServerAndShopInfo(c, "force_skip_cache"));
    }
}
