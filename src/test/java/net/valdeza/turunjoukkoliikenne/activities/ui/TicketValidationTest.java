package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.ResponseCallback;
import app.common.FormatUtils;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.BoughtProduct;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;

/** A ticket that starts on validation: the stamp, and the NFC card service answering with it. */
@RunWith(RobolectricTestRunner.class)
public class TicketValidationTest extends BackendTest {

    @Test
    public void aStampStartsTheTicketAndTheNfcServiceAnswersWithIt() throws Exception {
        PaymentSdk sdk = PaymentSdk.getInstance();
        String id = TicketsTest.loginWithTicket(backend, sdk, "day-adult");
        BoughtProduct ticket = TicketsTest.ticketOf(TicketsTest.transactions(sdk), id);
        assertFalse(ticket.isValidAt(System.currentTimeMillis()));
        assertEquals("Day ticket, adult", ticket.getTitle());

        // as the ticket list's start action sends it
        HashMap<String, Object> params = new HashMap<>();
        params.put("reference", "day-adult_start");
        assertTrue(call(c -> sdk.stampAsync(new ResponseCallback() {
            public boolean onSuccess(ApiResponse r) { return c.matches(r); }
            public boolean onFailure(ApiResponse r) { return c.matches(r); }
        }, ticket.getOwner().getId(), null, "start", null, params)).isSuccess());
        assertTrue(TicketsTest.ticketOf(TicketsTest.transactions(sdk), id).isValidAt(System.currentTimeMillis()));

        // the main screen's NFC ticket without the list: the first active ticket of the last transactions
        TicketNfcCardService service = Robolectric.setupService(TicketNfcCardService.class);
        TicketNfcCardService.setTicketSource(new TicketNfcCardService.TicketSource() {
            public BoughtProduct getTicket() { return BoughtProduct.getActiveProducts(sdk.getServerAccount()).get(0); }
        });
        String aid = RuntimeEnvironment.getApplication().getString(R.string.nfc_aid);
        byte[] select = FormatUtils.hexToBytes("00A40400" + String.format("%02X", aid.length() / 2) + aid);
        assertArrayEquals(FormatUtils.concatBytes((id + "-1").getBytes(), FormatUtils.hexToBytes("9000")), service.processCommandApdu(select, null));
        assertArrayEquals(FormatUtils.hexToBytes("0000"), service.processCommandApdu(FormatUtils.hexToBytes("00B0000000"), null));
    }
}
