package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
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

    /** A wrong current password is refused on the screen, the consumer kept; the right one changes it, and the new one is stored and logs in. */
    @Test
    public void theNewPasswordLogsIn() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.text_message);
        ((TextInputLayout) activity.findViewById(R.id.edOldPasswordInput)).getEditText().setText("not-the-password");
        ((TextInputLayout) activity.findViewById(R.id.edNewPasswordInput)).getEditText().setText("Changed-secret-42");
        activity.findViewById(R.id.buttonOk).performClick();
        String invalid = activity.getString(R.string.change_password_dlg_invalid_message);
        waitFor(() -> message.getText().toString().startsWith(invalid));
        assertEquals("tester-password", sdk.getUserId());

        ((TextInputLayout) activity.findViewById(R.id.edOldPasswordInput)).getEditText().setText("tester-password");
        ((TextInputLayout) activity.findViewById(R.id.edNewPasswordInput)).getEditText().setText("Changed-secret-42");
        activity.findViewById(R.id.buttonOk).performClick();
        String accepted = activity.getString(R.string.change_password_dlg_accept_message);
        waitFor(() -> accepted.equals(message.getText().toString()));
        assertEquals("Changed-secret-42", sdk.getUserId());
        assertTrue(call(cb -> sdk.getApiClient().autoLogin(cb)).isSuccess());
    }
}
