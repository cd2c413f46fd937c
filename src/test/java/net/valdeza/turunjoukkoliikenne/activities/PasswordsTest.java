package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.payiq.vilkku.R;

/** Lost password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsTest extends BackendTest {

    @Test
    public void lostPasswordSendsTheReset() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostPasswordActivity.class).putExtra("email", "tester@example.com");
        Activity activity = Robolectric.buildActivity(LostPasswordActivity.class, intent).setup().get();
        activity.findViewById(R.id.buttonOk).performClick();
        String success = activity.getString(R.string.lost_password_dlg_success_message);
        TextView message = activity.findViewById(R.id.messageText);
        waitFor(() -> success.equals(message.getText().toString()));
    }
}
