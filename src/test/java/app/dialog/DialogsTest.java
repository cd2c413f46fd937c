package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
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

    /** The message dialog shows its text; OK reports POSITIVE once and closes it. */
    @Test
    public void messageDialogOkReportsPositive() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> answers = new ArrayList<>();
        MessageDialogFragment.showWithText(activity.getSupportFragmentManager(), "Hello", (d, which) -> answers.add(which));
        ShadowLooper.idleMainLooper();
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
