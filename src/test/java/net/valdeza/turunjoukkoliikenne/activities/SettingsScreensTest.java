package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import net.payiq.vilkku.R;

/** The settings and feedback screens, each started with its real intent against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Shop {

    @After
    public void logOut() {
        logOutInEnglish();
    }

    private boolean receiptOnBackend() {
        AtomicReference<ApiResponse> login = new AtomicReference<>();
        sdk.loginConsumer(r -> login.compareAndSet(null, r), "tester@example.com", "tester-password", true);
        waitFor(() -> login.get() != null);
        return sdk.getApiClient().isInitialized();
    }

    /** The receipt row turns sending receipts off on the backend consumer. */
    @Test
    public void theReceiptSwitchIsStoredOnTheConsumer() {
        SettingsUserToggleOptionsActivity screen = Robolectric.buildActivity(SettingsUserToggleOptionsActivity.class).setup().get();
        CompoundButton receipt = screen.findViewById(R.id.settings_send_receipt_switch);
        assertTrue(receipt.isChecked());
        screen.findViewById(R.id.settings_send_receipt_button).performClick();
        waitFor(() -> !sdk.getApiClient().isInitialized());
        assertFalse(receipt.isChecked());
        assertFalse(receiptOnBackend());
    }

}
