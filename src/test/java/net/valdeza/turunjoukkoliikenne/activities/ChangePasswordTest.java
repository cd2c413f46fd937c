package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.payiq.vilkku.R;

/** Change password for the logged-in consumer against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends Shop {

    @Test
    public void theNewPasswordLogsIn() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((TextInputLayout) activity.findViewById(R.id.edOldPasswordInput)).getEditText().setText("tester-password");
        ((TextInputLayout) activity.findViewById(R.id.edNewPasswordInput)).getEditText().setText("Changed-secret-42");
        activity.findViewById(R.id.buttonOk).performClick();
        String accepted = activity.getString(R.string.change_password_dlg_accept_message);
        TextView message = activity.findViewById(R.id.text_message);
        waitFor(() -> accepted.equals(message.getText().toString()));
        assertTrue(call(cb -> sdk.loginConsumer(cb, "tester@example.com", "Changed-secret-42", true)).isSuccess());
    }
}
