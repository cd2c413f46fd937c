/*
 * Emulates an NFC card through host card emulation. A reader that sends exactly the SELECT command
 * for the app's AID receives the current ticket's payload followed by status 9000. The ticket
 * comes from a static TicketSource set with setTicketSource. Any other command, or a ticket whose
 * NFC type differs from the expected one, gets status 0000.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import app.common.FormatUtils;
import app.model.BoughtProduct;

import java.util.Arrays;

import net.payiq.vilkku.R;

public class TicketNfcCardService extends HostApduService {

    private static final byte[] successStatus = FormatUtils.hexToBytes("9000");
    private static final byte[] errorStatus = FormatUtils.hexToBytes("0000");

    private static TicketSource ticketSource = null;

    /**
     * The length byte is half the hex string's length; for example, a 14-character AID gives 07.
     */
    private static byte[] buildSelectApdu(String aid) {
        // SELECT by AID: CLA INS P1 P2, then the AID length and the AID itself
        return FormatUtils.hexToBytes("00A40400" + String.format("%02X", aid.length() / 2) + aid);
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        byte[] selectApdu = buildSelectApdu(getString(R.string.nfc_aid));
        new StringBuilder().append("Received APDU: ").append(FormatUtils.bytesToHex(commandApdu));
        if (Arrays.equals(selectApdu, commandApdu)) {
            // Stays empty when no source is set or the source has no ticket, so the reply is then
            // just the success status.
            String payload = "";
            TicketSource source = TicketNfcCardService.ticketSource;
            if (source != null) {
                BoughtProduct ticket = source.getTicket();
                if (null != ticket) {
                    if(ticket.getNfc().equals("hce_kitkat_nfc-a_iso-dep")) {
                        payload = ticket.getPayload();
                    } else {
                        return errorStatus;
                    }
                }
            }
            // Encoded with the platform default charset.
            byte[] payloadBytes = payload.getBytes();
            Log.i("AcmeApdu", "Send Acme ticket");
            return FormatUtils.concatBytes(payloadBytes, successStatus);
        } else {
            return errorStatus;
        }
    }

    @Override
    public void onDeactivated(int reason) { }

    /**
     * Static, so the source stays in effect across service instances until it is replaced; passing
     * null makes replies carry no payload.
     */
    public static void setTicketSource(TicketSource mTicketSource) {
        ticketSource = mTicketSource;
    }

    public static abstract class TicketSource {
        public abstract BoughtProduct getTicket();
    }

}
