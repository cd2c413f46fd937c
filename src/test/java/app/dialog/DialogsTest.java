package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.payiq.vilkku.R;

/** The shared dialogs shown through their own show methods in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The message dialog shows its text, also when the activity is recreated; OK reports POSITIVE once and closes it. */
    @Test
    public void messageDialogOkReportsPositive() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<Integer> answers = new ArrayList<>();
        MessageDialogFragment.showWithText(controller.get().getSupportFragmentManager(), "Hello", (d, which) -> answers.add(which));
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        FragmentActivity activity = controller.get();
        DialogFragment frag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cd.e1");
        Dialog dialog = frag.getDialog();
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), answers);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("cd.e1"));
    }

    public static class Shown extends BaseDialogFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.ok_dialog;
        }
    }

    /** The base dialog keeps itself open on back. */
    @Test
    public void baseDialogIgnoresBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Shown frag = new Shown();
        frag.show(activity.getSupportFragmentManager(), "base");
        ShadowLooper.idleMainLooper();
        Dialog dialog = frag.getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    /** The confirm dialog keeps its message and Cancel when the activity is recreated, and OK still reaches the caller. */
    @Test
    public void confirmDialogKeepsItsTextAndListenerOnRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<Integer> answers = new ArrayList<>();
        ConfirmDialogFragment.showWithText(controller.get().getSupportFragmentManager(), "Leave?", "The order is lost.", (d, which) -> answers.add(which));
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("cd.b1")).getDialog();
        assertEquals("The order is lost.", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertTrue(dialog.findViewById(R.id.buttonCancel).isShown());
        dialog.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), answers);
    }

    /**
     * The fingerprint dialog keeps its cancel action when the screen turns; restored after the
     * process was killed, it has its texts again and cancel closes it.
     */
    @Test
    public void fingerprintDialogOutlivesRotationAndRestore() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<String> cancels = new ArrayList<>();
        new AuthDialog("Sign in", "Touch the sensor", "Stop", () -> cancels.add("cancel")).show(controller.get().getSupportFragmentManager(), "auth");
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("auth")).getDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(List.of("cancel"), cancels);

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("auth")).getDialog();
        assertEquals("Sign in", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("auth"));
    }

    /** The validation dialog keeps its ticket and the server's words when the activity is recreated. */
    @Test
    public void validationAcceptedDialogKeepsItsTicketOnRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ValidationAcceptedDialog frag = new ValidationAcceptedDialog();
        frag.setTicketInfo("Zone AB", 1700000000000L, 1700005400000L, "Have a nice trip");
        frag.show(controller.get().getSupportFragmentManager(), "validationComplete");
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("validationComplete");
        TextView message = restored.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("\nHave a nice trip"));
    }
}
