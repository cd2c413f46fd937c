package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.WebPagesTest;
import com.google.android.material.tabs.TabLayout;

import net.payiq.vilkku.R;

/** Feedback and the user's own account, started with their real intents against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndUserInfoTest extends Shop {

    private CustomerFeedbackActivity feedback(String transaction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerFeedbackActivity.class).putExtra("id", transaction);
        CustomerFeedbackActivity screen = Robolectric.buildActivity(CustomerFeedbackActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.buttonOk) != null);
        return screen;
    }

    /** A dispute on a transaction, in the second category with the consumer's email, is recorded on the backend. */
    @Test
    public void aDisputeIsRecordedOnTheBackend() throws Exception {
        CustomerFeedbackActivity screen = feedback("tx-7");
        ((Spinner) screen.findViewById(R.id.category_spinner)).setSelection(1);
        ((TextInputLayout) screen.findViewById(R.id.edFeedbackEmail)).getEditText().setText("tester@example.com");
        ((EditText) screen.findViewById(R.id.feedback)).setText("The ticket did not show");
        screen.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> backend.disputes().length() == 1);
        JSONObject dispute = backend.disputes().getJSONObject(0);
        assertEquals("tx-7", dispute.getString("transaction"));
        assertEquals("payment", dispute.getString("category"));
        assertEquals("The ticket did not show", dispute.getString("text"));
        assertEquals("tester@example.com", dispute.getString("consumer"));
    }

    /** An empty text, a bad email or an empty email sends no dispute; the email field shows the validator's message. */
    @Test
    public void anInvalidEmailOrEmptyTextSendsNothing() {
        int before = backend.disputes().length();
        CustomerFeedbackActivity screen = feedback("tx-8");
        TextInputLayout email = screen.findViewById(R.id.edFeedbackEmail);
        email.getEditText().setText("tester@example.com");
        screen.findViewById(R.id.buttonOk).performClick();
        ((EditText) screen.findViewById(R.id.feedback)).setText("Text");
        email.getEditText().setText("not-an-address");
        screen.findViewById(R.id.buttonOk).performClick();
        assertEquals(screen.getString(R.string.text_validator_invalid_email), String.valueOf(email.getError()));
        email.getEditText().setText("");
        screen.findViewById(R.id.buttonOk).performClick();
        assertEquals(screen.getString(R.string.text_validator_field_empty), String.valueOf(email.getError()));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, backend.disputes().length());
    }

    /** The shop's support items as the settings tab opens them: a tab each, the form's dispute recorded without a transaction. */
    @Test
    @Config(shadows = WebPagesTest.WebViewShadow.class)
    public void theMultiFeedbackScreenHasATabPerSupportItem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerMultiFeedbackActivity.class)
                .putExtra("ext_url", "").putExtra("ext_description", "");
        CustomerMultiFeedbackActivity screen = Robolectric.buildActivity(CustomerMultiFeedbackActivity.class, intent).setup().get();
        TabLayout tabs = screen.findViewById(R.id.pageTabs);
        waitFor(() -> tabs.getTabCount() == 2 && screen.findViewById(R.id.buttonOk) != null);
        assertEquals("Anna palautetta", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Palautesivu", String.valueOf(tabs.getTabAt(1).getText()));
        int before = backend.disputes().length();
        ((TextInputLayout) screen.findViewById(R.id.edFeedbackEmail)).getEditText().setText("tester@example.com");
        ((EditText) screen.findViewById(R.id.feedback)).setText("Both tabs show");
        screen.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> backend.disputes().length() == before + 1);
        assertEquals("", backend.disputes().getJSONObject(before).getString("transaction"));
    }

    /**
     * Deleting the account (the dialog of the user info screen, shown here over another screen while that one waits for
     * PhoneChangeActivity): a wrong PIN is refused, the right one removes the consumer on the backend and starts over.
     */
    @Test
    public void theAccountIsDeletedOnTheBackendAfterThePin() throws Exception {
        sdk.getApiClient().setConsumerId("1234");
        sdk.getApiClient().setPrivacyAccepted(true);
        AddConsumerAccountActivity host = Robolectric.buildActivity(AddConsumerAccountActivity.class).setup().get();
        new app.dialog.DeleteAccountDialog().show(host.getSupportFragmentManager(), null);
        waitFor(() -> host.getSupportFragmentManager().getFragments().size() == 1);
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().getFragments().get(0)).getDialog();
        EditText pin = dialog.findViewById(R.id.edtPin);
        pin.setText("9999");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtWarning).getVisibility());
        assertEquals("", pin.getText().toString());
        pin.setText("1234");
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(host::isFinishing);
        sdk.getApiClient().setPrivacyAccepted(false);
        assertEquals("net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, call(cb -> sdk.loginConsumer(cb, "tester@example.com", "tester-password", true)).getErrorCode());
        stopBackend();
        startBackend();
    }
}
