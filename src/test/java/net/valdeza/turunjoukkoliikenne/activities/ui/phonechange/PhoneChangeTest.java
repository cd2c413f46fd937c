package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** Changing the consumer's phone number against the backend stand-in: the number, then its activation code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest extends Shop {

    private ActivityController<PhoneChangeActivity> controller;

    private int state() {
        Integer state = new ViewModelProvider(controller.get()).get(PhoneChangeViewModel.class).getState().getValue();
        return state == null ? 0 : state;
    }

    private View page(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(controller.get().getSupportFragmentManager().findFragmentById(R.id.container)));
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    private void enterCode(String code) {
        View page = page(EnterCodeFragment.class);
        ((TextInputLayout) page.findViewById(R.id.edActivationCode)).getEditText().setText(code);
        page.findViewById(R.id.btnNext).performClick();
    }

    /** A new number waits on the backend with its code; a wrong code shows the error, recreating the code page posts nothing, the right code sets the number. */
    @Test
    public void theNewNumberIsSetWithItsActivationCode() throws Exception {
        controller = Robolectric.buildActivity(PhoneChangeActivity.class).setup();
        waitFor(() -> state() == 1);
        View numberPage = page(PhoneNumberFragment.class);
        ((TextInputLayout) numberPage.findViewById(R.id.phone_validator_input_layout)).getEditText().setText("+358409998877");
        numberPage.findViewById(R.id.btnNext).performClick();
        waitFor(() -> state() == 3);
        JSONObject consumer = backend.consumer("tester@example.com");
        assertEquals("+358409998877", consumer.getString("consumer_pending_str_telephone"));
        String code = consumer.getString("_code");
        assertEquals("+358409998877", ((TextView) page(EnterCodeFragment.class).findViewById(R.id.phone_number_display)).getText().toString());

        enterCode("000000".equals(code) ? "111111" : "000000");
        waitFor(() -> state() == -1);
        TextView error = page(EnterCodeFragment.class).findViewById(R.id.phone_error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(error.getText().toString().isEmpty());
        assertEquals("+358401234567", consumer.getString("consumer_str_telephone"));

        controller.recreate();
        enterCode(code);
        waitFor(() -> state() == 5);
        assertEquals("+358409998877", consumer.getString("consumer_str_telephone"));
        assertFalse(consumer.has("consumer_pending_str_telephone"));
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("cd.e1") != null);
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("cd.e1")).getDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(controller.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }
}
