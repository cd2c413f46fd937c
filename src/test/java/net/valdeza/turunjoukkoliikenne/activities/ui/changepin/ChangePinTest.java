package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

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
}
