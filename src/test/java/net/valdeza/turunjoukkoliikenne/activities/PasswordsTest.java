package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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

import app.setup.ShopInitializer;
import backend.Backend;
import net.payiq.vilkku.R;

/** Lost password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void lostPasswordSendsTheReset() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class).putExtra("email", "tester@example.com");
        Activity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        activity.findViewById(R.id.buttonOk).performClick();
        String success = activity.getString(R.string.lost_password_dlg_success_message);
        TextView message = activity.findViewById(R.id.messageText);
        waitFor(() -> success.equals(message.getText().toString()));
    }
}
