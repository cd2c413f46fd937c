package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageDialogFragment;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** The activation code page (state 11) as registration opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest extends Shop {

    private AppStartActivity activity;
    private AppStartViewModel viewModel;
    private View page;
    private JSONObject consumer;

    /** Opens the page with registration's extras, then "change phone" sends a new number that waits for its code. */
    private String openAndChangePhone(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class)
                .putExtra("validateActivationCode", true).putExtra("registrationPhoneNumber", "+358401234567")
                .putStringArrayListExtra("consumerPendingList", new ArrayList<>(List.of("smsverify")));
        activity = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        waitFor(() -> "activationCode".equals(viewModel.getFragmentTag()));
        page = activity.getSupportFragmentManager().findFragmentByTag("activationCode").requireView();
        waitFor(() -> "+358401234567".equals(display()));
        page.findViewById(R.id.phone_edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.phoneNumberInput)).getEditText().setText(number);
        dialog.findViewById(R.id.buttonSend).performClick();
        assertEquals(number, display());
        consumer = backend.consumer("tester@example.com");
        waitFor(() -> number.equals(consumer.optString("consumer_pending_str_telephone")));
        return consumer.optString("_code");
    }

    private String display() {
        return ((TextView) page.findViewById(R.id.phone_number_display)).getText().toString();
    }

    private void type(String code) {
        ((TextInputLayout) page.findViewById(R.id.edActivationCode)).getEditText().setText(code);
        page.findViewById(R.id.btnNext).performClick();
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (DialogFragment) f;
        }
        return null;
    }

    /** The typed code verifies the new number; OK on the confirmation goes on to the consumer login (6). */
    @Test
    public void theTypedCodeVerifiesTheNewNumber() {
        String code = openAndChangePhone("+358405556666");
        type(code);
        waitFor(() -> "+358405556666".equals(consumer.optString("consumer_str_telephone")));
        Dialog ok = dialog(MessageDialogFragment.class).getDialog();
        assertEquals(activity.getString(R.string.sms_verify_ok), ((TextView) ok.findViewById(R.id.text_title)).getText().toString());
        ok.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> !"activationCode".equals(viewModel.getFragmentTag()));
        assertEquals("consuLogin", viewModel.getFragmentTag());
    }

    /** A wrong typed code is refused with the failure dialog; the code in the SMS the retriever delivers verifies. */
    @Test
    public void aWrongCodeIsRefusedAndTheSmsCodeVerifies() {
        String code = openAndChangePhone("+358405556667");
        type("000000".equals(code) ? "111111" : "000000");
        Dialog refused = dialog(ConfirmDialogFragment.class).getDialog();
        assertEquals(activity.getString(R.string.registration_dlg_failure_message), ((TextView) refused.findViewById(R.id.text_message)).getText().toString());
        assertNotEquals("+358405556667", consumer.optString("consumer_str_telephone"));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Koodi " + code + " ocGGjMYL+1v"));
        waitFor(() -> "+358405556667".equals(consumer.optString("consumer_str_telephone")));
    }
}
