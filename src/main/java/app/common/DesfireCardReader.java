package app.common;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Reads the number of a DESFire travel card: the card's 7-byte UID from its GetVersion reply, in
 * hex. An empty string when the tag is not a DESFire card or the read fails.
 */
public class DesfireCardReader {

    private static final byte GET_VERSION = 0x60;
    private static final byte ADDITIONAL_FRAME = (byte) 0xAF;

    private final Tag tag;

    public DesfireCardReader(Tag tag) {
        this.tag = tag;
    }

    public String readCardNumber() {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return "";
        }
        try {
            isoDep.connect();
            ByteArrayOutputStream version = new ByteArrayOutputStream();
            byte[] reply = isoDep.transceive(wrap(GET_VERSION));
            while (reply.length >= 2 && reply[reply.length - 1] == ADDITIONAL_FRAME) {
                version.write(reply, 0, reply.length - 2);
                reply = isoDep.transceive(wrap(ADDITIONAL_FRAME));
            }
            if (reply.length < 9 || reply[reply.length - 2] != (byte) 0x91 || reply[reply.length - 1] != 0) {
                return "";
            }
            // The last frame starts with the UID.
            StringBuilder number = new StringBuilder();
            for (byte b : Arrays.copyOf(reply, 7)) {
                number.append(String.format("%02X", b));
            }
            return number.toString();
        } catch (Exception e) {
            Log.e("DesfireCardReader", "read failed", e);
            return "";
        } finally {
            try {
                isoDep.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** A native DESFire command wrapped in an ISO 7816 APDU. */
    private static byte[] wrap(byte command) {
        return new byte[]{(byte) 0x90, command, 0, 0, 0};
    }
}
