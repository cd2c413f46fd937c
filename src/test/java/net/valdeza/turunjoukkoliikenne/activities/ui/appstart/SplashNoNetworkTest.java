package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import backend.Backend;
import net.payiq.vilkku.R;

/**
 * The splash without an answering server: it shows the no-network panel, and its retry goes on
 * once the server answers.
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

    /** Waits (three minutes at most) until nothing answers at the port of the region file. */
    private static void awaitPortFree(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + 180000;
        while (System.currentTimeMillis() < end) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            } catch (IOException nothingThere) {
                return;
            }
            Thread.sleep(1000);
        }
        throw new AssertionError("port " + port + " stays busy");
    }

    private static Backend startBackend() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                return Backend.start();
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    @Test
    public void theRetryGoesOnOnceTheServerAnswers() throws Exception {
        awaitPortFree(8089);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, AppStartActivity.class.getName())).setup().get();
        AppStartViewModel viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);

        await("the failed ping", () -> Integer.valueOf(1).equals(viewModel.getStepState().getValue()));
        Fragment splash = activity.getSupportFragmentManager().findFragmentByTag("splash");
        View panel = splash.requireView().findViewById(R.id.Nonetwork);
        View retry = splash.requireView().findViewById(R.id.noNetworkRetryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(panel.isShown());
        assertFalse(PaymentSdk.getInstance().isInitialized());

        Backend backend = startBackend();
        try {
            retry.performClick();
            await("the permissions page", () -> "permission".equals(viewModel.getFragmentTag()));
            assertTrue(PaymentSdk.getInstance().isInitialized());
        } finally {
            backend.stop();
        }
    }
}
