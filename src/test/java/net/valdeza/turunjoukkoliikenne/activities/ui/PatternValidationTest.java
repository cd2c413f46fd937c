package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.dialog.PatternLockDialog;
import app.dialog.ValidationAcceptedDialog;
import app.model.BoughtProduct;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;

/** Validating a ticket by drawing the pattern, as the ticket list opens the pattern dialog. */
@RunWith(RobolectricTestRunner.class)
public class PatternValidationTest extends BackendTest {

    private FragmentActivity host;

    /** Opens the dialog for the ticket and draws down the left column (cells 1, 4, 7) on a 300 x 300 pattern view. */
    private void drawOn(BoughtProduct ticket) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatternLockDialog dialog = new PatternLockDialog();
        dialog.setType("start");
        dialog.setPatternData(ticket);
        dialog.show(host.getSupportFragmentManager(), "show_draw_area");
        waitFor(() -> dialog.getDialog() != null);
        View view = dialog.getDialog().findViewById(R.id.patternView);
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 250}};
        for (int[] m : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
    }

    private Fragment shown(String tag) {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The drawn pattern starts the ticket on the backend, stamped by "self_147"; the accepted dialog shows. */
    @Test
    public void aDrawnPatternStampsTheTicket() throws Exception {
        PaymentSdk sdk = PaymentSdk.getInstance();
        String id = TicketsTest.loginWithTicket(backend, sdk, "day-adult");
        drawOn(TicketsTest.ticketOf(TicketsTest.transactions(sdk), id));
        assertEquals(ValidationAcceptedDialog.class, shown("validationComplete").getClass());
        JSONObject stamp = backend.payment(id).getJSONArray("ticket").getJSONObject(0).getJSONArray("stamp").getJSONObject(0);
        assertEquals("self_147", stamp.getString("stamper"));
        assertEquals("start", stamp.getString("action"));
        assertTrue(TicketsTest.ticketOf(TicketsTest.transactions(sdk), id).isValidAt(System.currentTimeMillis()));
    }

    /** An expired ticket is refused: the server's reason shows, no accepted dialog, and no stamp is recorded. */
    @Test
    public void anExpiredTicketIsRefusedWithTheServersReason() throws Exception {
        PaymentSdk sdk = PaymentSdk.getInstance();
        String id = TicketsTest.loginWithTicket(backend, sdk, "single-adult");
        BoughtProduct ticket = TicketsTest.ticketOf(TicketsTest.transactions(sdk), id);
        JSONObject stored = backend.payment(id).getJSONArray("ticket").getJSONObject(0);
        stored.put("start", System.currentTimeMillis() - stored.getLong("duration") * 1000 - 1000);
        drawOn(ticket);
        waitFor(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(ConfirmDialogFragment.class::isInstance));
        DialogFragment refused = (DialogFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(ConfirmDialogFragment.class::isInstance).findFirst().get();
        assertEquals("ticket expired", ((TextView) refused.getDialog().findViewById(R.id.text_message)).getText().toString());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("validationComplete"));
        assertEquals(0, stored.getJSONArray("stamp").length());
    }
}
