package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/** Changing the PIN of the logged-in consumer by the old PIN (the password route: app.dialog.AppPinLockTest). */
@RunWith(RobolectricTestRunner.class)
public class ChangePinTest extends Shop {

    public static View page(ChangePinActivity screen, String tag) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Types the new PIN into the new-PIN page; the screen ends with RESULT_OK. */
    public static void setNewPin(ChangePinActivity screen, String pin) {
        View page = page(screen, "SetNewPinFragment");
        int[] boxes = {R.id.pinEditBox1, R.id.pinEditBox2, R.id.pinEditBox3, R.id.pinEditBox4};
        for (int i = 0; i < 4; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        page.findViewById(R.id.newPinOKButton).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The old PIN opens the new-PIN page; afterwards the new PIN unlocks and the old one counts as wrong. */
    @Test
    public void theOldPinLeadsToANewPinThatUnlocks() {
        sdk.getApiClient().setConsumerId("1234");
        ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        ((EditText) page(screen, "EnterOldPinFragment").findViewById(R.id.pinEdit)).setText("1234");
        setNewPin(screen, "5678");
        assertEquals(0, sdk.getPermissionStatus("5678"));
        assertEquals(1, sdk.getPermissionStatus("1234"));
    }

    /** From the lock-out, a refused password shows the login failure and goes back to the login, never to the new-PIN page. */
    @Test
    public void aWrongPasswordDoesNotReachTheNewPin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePinActivity.class).putExtra("FromAcceptPurchase", true);
        ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class, intent).setup().get();
        View page = page(screen, "EnterPasswordFragment");
        ((TextInputLayout) page.findViewById(R.id.passwordInput)).getEditText().setText("not-the-password");
        page.findViewById(R.id.nextButton).performClick();
        TextView error = page.findViewById(R.id.errorMessage);
        waitFor(() -> error.getText().toString().equals(screen.getString(R.string.dlg_login_failed_title)));
        assertEquals(AppStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("SetNewPinFragment"));
    }
}
