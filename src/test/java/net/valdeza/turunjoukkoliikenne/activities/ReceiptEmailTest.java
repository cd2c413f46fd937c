package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.payiq.vilkku.R;

/** The receipt email screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptEmailTest extends Shop {

    /** An invalid address asks nothing; a valid one, confirmed, is stored on the consumer and the main screen hears RELOAD_PERILLE. */
    @Test
    public void aValidAddressIsStoredAndTheMainScreenIsTold() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean reload = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload.set(true);
            }
        }, new IntentFilter("RELOAD_PERILLE"));
        SettingsAddVirtuEmailActivity screen = Robolectric.buildActivity(SettingsAddVirtuEmailActivity.class).setup().get();
        TextInputLayout email = screen.findViewById(R.id.settings_add_virtu_email);

        email.getEditText().setText("not-an-address");
        screen.findViewById(R.id.settings_send_virtu_email_button).performClick();
        waitFor(() -> true);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("cd.b1"));

        email.getEditText().setText("receipts@example.com");
        screen.findViewById(R.id.settings_send_virtu_email_button).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("cd.b1") != null);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cd.b1");
        confirm.getDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(screen::isFinishing);
        assertTrue(reload.get());

        call(c -> sdk.getApiClient().loadConsumer(new app.callback.ResponseCallback() {
            public boolean onSuccess(app.model.ApiResponse r) { return c.matches(r); }
            public boolean onFailure(app.model.ApiResponse r) { return c.matches(r); }
        }, new HashMap<>(), "force_skip_cache", false));
        assertEquals("receipts@example.com", sdk.getApiClient().getEncryptedValue("email"));
    }
}
