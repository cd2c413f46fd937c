package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PaymentSdk;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** The new PIN page (state 10) for the logged-in consumer, and the PIN checks the app lock rests on. */
@RunWith(RobolectricTestRunner.class)
public class NewPinTest extends Shop {

    /** Types 1, 2, 3, 4 into the page's boxes and confirms; the flow goes on to the main screen (16). */
    private void createPin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class).putExtra("appStartActivityNextStage", 10);
        AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        AppStartViewModel viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        waitFor(() -> "newPin".equals(viewModel.getFragmentTag()));
        View page = activity.getSupportFragmentManager().findFragmentByTag("newPin").requireView();
        int[] boxes = {R.id.pinEditBox1, R.id.pinEditBox2, R.id.pinEditBox3, R.id.pinEditBox4};
        for (int i = 0; i < 4; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        page.findViewById(R.id.newPinOKButton).performClick();
        waitFor(() -> Integer.valueOf(16).equals(viewModel.getPageAction().getValue()));
    }

    @Test
    public void theNewPinIsStoredAndUnlocks() {
        createPin();
        assertEquals(0, PaymentSdk.getInstance().getPermissionStatus("1234"));
    }

    /** Each wrong PIN adds a fail, the third locks out; the right PIN before that starts the count again. */
    @Test
    public void wrongPinsCountTowardLockOut() {
        createPin();
        PaymentSdk sdk = PaymentSdk.getInstance();
        assertEquals(1, sdk.getPermissionStatus("4321"));
        assertEquals(2, sdk.getPermissionStatus("0000"));
        assertFalse(sdk.getApiClient().isLockedOut());
        assertEquals(0, sdk.getPermissionStatus("1234"));
        for (int fails = 1; fails <= 3; fails++) {
            assertEquals(fails, sdk.getPermissionStatus("9999"));
        }
        assertTrue(sdk.getApiClient().isLockedOut());
    }
}
