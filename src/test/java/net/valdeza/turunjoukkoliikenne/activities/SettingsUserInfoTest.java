package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.DeleteAccountDialog;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;

/** The user info screen for the logged-in consumer of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUserInfoTest extends Shop {

    /** Login, phone and consumer number come from the login; copy puts the number on the clipboard; the buttons open phone change and deletion. */
    @Test
    public void showsTheAccountAndOpensPhoneChangeAndDeletion() throws Exception {
        SettingsUserInfoActivity screen = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup().get();
        assertEquals("tester@example.com", text(screen, R.id.settings_user_login_edit));
        assertEquals("+358401234567", text(screen, R.id.settings_phone_number_edit));
        assertEquals(screen.getString(R.string.button_change), text(screen, R.id.phone_edit_icon));
        assertEquals("3.4.0 (329)", text(screen, R.id.version_number));
        String number = backend.consumer("tester@example.com").getString("consumer_number");
        assertEquals(number, text(screen, R.id.consumer_number));
        screen.findViewById(R.id.copy_consumer_number_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.phone_edit_icon).performClick();
        screen.findViewById(R.id.phone_edit_icon).performClick();
        assertEquals(PhoneChangeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btnDeleteAccount).performClick();
        waitFor(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Fragment dialog = screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(DeleteAccountDialog.class, dialog.getClass());
    }

    private static String text(SettingsUserInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
