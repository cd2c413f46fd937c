package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.common.PinLockManager;
import app.security.Clock;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinTest;

/** The app lock's PIN dialog over a screen of the logged-in consumer: unlock, the lock's timeout, wrong PINs and lock-out. */
@RunWith(RobolectricTestRunner.class)
public class AppPinLockTest extends Shop {

    private FragmentActivity host;
    private ActivityController<FragmentActivity> controller;

    private AppPinDialog open(boolean setLockMode) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        AppPinDialog lock = new AppPinDialog(host, setLockMode);
        lock.showDialog(host.getSupportFragmentManager(), lock);
        waitFor(() -> lock.getDialog() != null && lock.getDialog().isShowing());
        return lock;
    }

    private static Dialog type(AppPinDialog lock, String pin) {
        Dialog dialog = lock.getDialog();
        ((EditText) dialog.findViewById(R.id.pinEdit)).setText(pin);
        waitFor(() -> true);
        return dialog;
    }

    /** In the settings' set-lock mode the PIN opens a 5-minute lock; the PIN unlocks, and the lock times out only after those minutes. */
    @Test
    public void thePinUnlocksAndTheLockTimesOutAfterItsMinutes() {
        sdk.getApiClient().setConsumerId("1234");
        Dialog settings = type(open(true), "1234");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings).getVisibility());
        ((CompoundButton) settings.findViewById(R.id.lockAppPinCheckbox)).setChecked(true);
        NumberPicker picker = settings.findViewById(R.id.numberPicker);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 5);
        settings.findViewById(R.id.saveButton).performClick();
        assertEquals(5, PinLockManager.getInstance().getTimeoutMinutes());
        assertTrue(PinLockManager.getInstance().isTimedOut());

        AppPinDialog lock = open(false);
        Dialog dialog = type(lock, "1234");
        waitFor(() -> !dialog.isShowing());
        assertFalse(PinLockManager.getInstance().isTimedOut());
        long now = Clock.getInstance().now();
        sdk.getApiClient().getCache().writeLong("timeStamp", now - 4 * 60000);
        assertFalse(PinLockManager.getInstance().isTimedOut());
        sdk.getApiClient().getCache().writeLong("timeStamp", now - 6 * 60000);
        assertTrue(PinLockManager.getInstance().isTimedOut());
    }

    /**
     * After the process was killed the dialog comes back asking for the PIN to set the lock; the
     * lock settings opened by the PIN stay in view when the app comes back from the background and
     * when the screen turns.
     */
    @Test
    public void theLockDialogOutlivesRestoreBackgroundAndRotation() {
        sdk.getApiClient().setConsumerId("1234");
        AppPinDialog lock = open(true);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        DialogFragment again = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
        waitFor(() -> again.getDialog() != null && again.getDialog().isShowing());
        assertEquals(restored.getString(R.string.use_app_pin_to_unlock_and_set_lock),
                ((TextView) again.getDialog().findViewById(R.id.txtMessage)).getText().toString());

        type(lock, "1234");
        controller.pause().stop().start().resume();
        assertEquals(View.GONE, lock.getDialog().findViewById(R.id.mainPinTableArea).getVisibility());
        controller.recreate();
        waitFor(() -> lock.getDialog() != null && lock.getDialog().isShowing());
        assertEquals(View.VISIBLE, lock.getDialog().findViewById(R.id.settings).getVisibility());
    }

    /**
     * The lock shows its PIN field; a wrong PIN is refused with its count; the third logs out, and
     * the lock-out leads through the change-PIN screen's password sign-in to a new PIN that then
     * unlocks.
     */
    @Test
    public void lockOutLeadsThroughThePasswordToANewPinThatUnlocks() {
        sdk.getApiClient().setConsumerId("1234");
        AppPinDialog lock = open(false);
        assertTrue(lock.getDialog().findViewById(R.id.pinEdit).isShown());
        assertFalse(lock.getDialog().findViewById(R.id.settings).isShown());
        Dialog dialog = type(lock, "9999");
        assertTrue(dialog.isShowing());
        assertEquals("Wrong PIN. Attempts: 1", ((TextView) dialog.findViewById(R.id.txtWarning)).getText().toString());
        type(lock, "9998");
        type(lock, "9997");
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("AppPinDialog") != null
                && host.getSupportFragmentManager().getFragments().stream().anyMatch(ConfirmDialogFragment.class::isInstance));
        DialogFragment loggedOut = (DialogFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(ConfirmDialogFragment.class::isInstance).findFirst().get();
        assertEquals(host.getString(R.string.dlg_pin_logout_message),
                ((TextView) loggedOut.getDialog().findViewById(R.id.text_message)).getText().toString());
        loggedOut.getDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent changePin = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ChangePinActivity.class.getName(), changePin.getComponent().getClassName());
        assertEquals("logged out", "", sdk.getUserId());

        ChangePinActivity screen = Robolectric.buildActivity(ChangePinActivity.class, changePin).setup().get();
        View page = ChangePinTest.page(screen, "EnterPasswordFragment");
        ((TextInputLayout) page.findViewById(R.id.passwordInput)).getEditText().setText("tester-password");
        page.findViewById(R.id.nextButton).performClick();
        ChangePinTest.setNewPin(screen, "2468");
        assertEquals("the right password is not refused on the way", "", ((TextView) page.findViewById(R.id.errorMessage)).getText().toString());
        shadowOf(host).receiveResult(changePin, Activity.RESULT_OK, new Intent());
        waitFor(() -> !dialog.isShowing());
        assertFalse(sdk.getApiClient().isLockedOut());

        Dialog unlock = type(open(false), "2468");
        waitFor(() -> !unlock.isShowing());
    }
}
