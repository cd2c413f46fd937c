/*
 * Reads a transit card over NFC and returns its number to the caller in the "card_number" result
 * extra. Reader mode is turned on in onCreate and onStart, and in onResume when an adapter was
 * found, and it is turned off in onPause. Tags arrive through the reader callback or a
 * tech-discovered intent, and both routes lead to onTagDiscovered. There the tag is first rebuilt
 * so that its NfcA data also serves MifareClassic; a Mifare-capable tag gives its UID as the
 * number, and any other tag is read by DesfireCardReader on a background thread. The result starts
 * as RESULT_CANCELED and becomes RESULT_OK only when a non-empty number was obtained.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityTravelCardReaderBinding;

import app.dialog.ConfirmDialogFragment;

import app.common.StatusBarHelper;
import app.common.DesfireCardReader;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import net.payiq.vilkku.R;

public class FoliTravelCardReaderActivity extends AppCompatActivity {

    protected NfcAdapter nfcAdapter;
    private ActivityTravelCardReaderBinding binding;
    private String cardNumber = "";

    /**
     * Counterpart of enableReaderMode; onPause calls it so the reader is off while the activity is
     * not in the foreground.
     */
    private void disableReaderMode() {
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Prompts only when an adapter exists but NFC is switched off; onNfcSettingsDialogClick
     * handles the answer.
     */
    private void checkNfcEnabled() {
        NfcAdapter nfcAdapter = this.nfcAdapter;
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            ConfirmDialogFragment.showWithButtons(this.getSupportFragmentManager(),
                    R.string.nfc_is_not_in_use, R.string.nfc_goto_settings,
                    R.string.dlg_common_button_yes,
                    R.string.dlg_common_button_cancel, (DialogInterface dialog, int which) ->
                            this.onNfcSettingsDialogClick(dialog, which));
        }
    }

    // Rebuilds the tag so that the merged NfcA SAK and the NfcA extras are also available to MifareClassic
    public static Tag fixTagTechnologies(Tag tag) {
        // Null in gives null out. The fields are read in the Tag parcel order: id length, id
        // bytes, tech ids, extras bundles, service handle, the cookie from Android 14 on, mock flag,
        // then the binder only when not mock. The rewrite below must keep the same order.
        if (tag == null) {
            return null;
        }
        String[] techList = tag.getTechList();
        Parcel parcel = Parcel.obtain();
        tag.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        // A negative length leaves id empty and reads no bytes.
        int len = parcel.readInt();
        byte[] id = new byte[0];
        if (len >= 0) {
            id = new byte[len];
            parcel.readByteArray(id);
        }
        // The array length comes before the elements, and readIntArray needs an array of exactly
        // that size.
        int[] techListFromParcel = new int[parcel.readInt()];
        parcel.readIntArray(techListFromParcel);
        Bundle[] techExtras = parcel.createTypedArray(Bundle.CREATOR);
        int serviceHandle = parcel.readInt();
        // This field depends on the platform version; reading it or skipping it must match the
        // platform's Tag layout, or every later field is read from the wrong place.
        long cookie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? parcel.readLong() : 0;
        int isMock = parcel.readInt();
        IBinder tagService;
        if (isMock == 0) {
            tagService = parcel.readStrongBinder();
        } else {
            tagService = null;
        }
        parcel.recycle();

        // Indexes into the tech list, -1 while not found; NFC_A keeps the first NfcA entry and
        // MIFARE_CLASSIC the last MifareClassic entry.
        int MIFARE_CLASSIC = -1;
        int NFC_A = -1;
        short SAK = 0;
        boolean tagChanged = false;
        // Treats the string tech list and the parcel's extras as indexed alike. Every NfcA SAK is
        // ORed together, and tagChanged is set when such an entry is not the first NfcA one.
        // Example: entries 0 and 2 are NfcA with SAK 0x08 and 0x10, so SAK becomes 0x18,
        // tagChanged turns true at i = 2, and 0x18 is written back into entry 0 below.
        for (int i = 0; i < techList.length; i++) {
            if (techList[i].equals(NfcA.class.getName())) {
                if (NFC_A == -1) {
                    NFC_A = i;
                }
                if (techExtras[i] != null && techExtras[i].containsKey("sak")) {
                    SAK |= techExtras[i].getShort("sak");
                    tagChanged = NFC_A != i;
                }
            } else if (techList[i].equals(MifareClassic.class.getName())) {
                MIFARE_CLASSIC = i;
            }
        }

        if (tagChanged) {
            techExtras[NFC_A].putShort("sak", SAK);
        }

        // A MifareClassic entry without extras gets the first NfcA bundle itself, not a copy, so
        // it sees the merged SAK as well.
        if (NFC_A != -1 && MIFARE_CLASSIC != -1 && techExtras[MIFARE_CLASSIC] == null) {
            techExtras[MIFARE_CLASSIC] = techExtras[NFC_A];
            tagChanged = true;
        }

        Tag newTag = tag;
        // An unchanged tag is returned as it is; otherwise the fields are written back in the
        // order they were read and a new Tag is built from them.
        if (tagChanged) {
            parcel = Parcel.obtain();
            parcel.writeInt(id.length);
            parcel.writeByteArray(id);
            parcel.writeInt(techListFromParcel.length);
            parcel.writeIntArray(techListFromParcel);
            parcel.writeTypedArray(techExtras, 0);
            parcel.writeInt(serviceHandle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                parcel.writeLong(cookie);
            }
            parcel.writeInt(isMock);
            if (isMock == 0) {
                parcel.writeStrongBinder(tagService);
            }
            parcel.setDataPosition(0);
            newTag = Tag.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        return newTag;
    }

    /**
     * Yes opens the system NFC settings and leaves this screen open; any other button dismisses
     * the dialog and closes the reader with the cancelled result.
     */
    private void onNfcSettingsDialogClick(DialogInterface dlg, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        } else {
            dlg.dismiss();
            finish();
        }
    }

    /**
     * Runs on the thread started by onTagDiscovered. A non-empty result is stored and set as the
     * OK result, while an empty one is only logged; finish() runs in both cases.
     */
    private void readFoliCard(Tag tag) {
        DesfireCardReader cardReader = new DesfireCardReader(tag);
        String result = cardReader.readCardNumber();

        if (!result.isEmpty()) {
            String txt = String.format("Foli travel card data of %d bytes. Received data : %s", result.length(), result);
            cardNumber = result;
            returnCardResult();
        } else {
            Log.e("FoliTCReaderActivity", "read failed.");
        }

        finish();
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void enableReaderMode() {
        checkNfcEnabled();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // Polls NFC-A and NFC-B tags and skips the NDEF check, so the tag is handed over
            // without the platform first reading NDEF data.
            int flags = NfcAdapter.FLAG_READER_NFC_A |
                    NfcAdapter.FLAG_READER_NFC_B |
                    NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
            NfcAdapter.ReaderCallback callback = (tag) -> onReaderTagDiscovered(tag);
            nfcAdapter.enableReaderMode(this, callback, flags, null);
        }
    }

    /**
     * Only a non-empty number replaces the RESULT_CANCELED set in onCreate.
     */
    private void returnCardResult() {
        if (cardNumber != null && !cardNumber.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("card_number", cardNumber);
            setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Returns true when the tag lists MifareClassic or the /dev/pn544 device node exists; every
     * other path, including the scan of /system/lib, returns false. With no default adapter it
     * returns false without touching the tag.
     */
    boolean isMifareReaderSupported(Tag tag) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            if (Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName())) {
                return true;
            }

            File nfc = new File("/dev/pn544");
            if (nfc.exists()) {
                return true;
            }

            nfc = new File("/dev/bcm2079x-i2c");
            boolean isLenovo = Build.MANUFACTURER.equals("LENOVO") && Build.MODEL.equals("Lenovo P2a42");
            if (isLenovo || !nfc.exists()) {
                File libDir = new File("/system/lib");
                for (File file : libDir.listFiles()) {
                    if (file.isFile() && file.getName().startsWith("libnfc") && file.getName().contains("brcm")) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = ActivityTravelCardReaderBinding.inflate(getLayoutInflater());
        boolean isGiftCard = this.getIntent().getBooleanExtra("foliGiftCard", false);
        if (isGiftCard)
            this.binding.infoText.setText(R.string.nfc_scan_giftcard);
        else
            this.binding.infoText.setText(R.string.nfc_scan);
        setContentView(this.binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        enableReaderMode();
        // Default result, so that leaving by back, by cancel or after a failed read reports
        // cancellation.
        setResult(Activity.RESULT_CANCELED);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StringBuilder action = new StringBuilder().append("Discovered tag with intent: ").append(intent);

        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tagFromIntent != null) {
            action = new StringBuilder().append("tagFromIntent ").append(tagFromIntent.toString());
        }

        // Only tech-discovered intents are handled; the tag taken from the intent may be null
        // here.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            onTagDiscovered(tagFromIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableReaderMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turned back on only if an adapter was already found by an earlier enableReaderMode call
        // from onCreate or onStart.
        if (nfcAdapter != null) {
            enableReaderMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        enableReaderMode();
    }

    /**
     * The Mifare path uses the UID in hex as the card number and finishes. Otherwise a
     * background read of the original, unrebuilt tag is started.
     */
    public void onTagDiscovered(Tag tag) {
        // A null tag gives null here; when an adapter exists, the support check below then throws,
        // and the catch lets the code fall through to the background read.
        Tag fixedTag = fixTagTechnologies(tag);
        try {
            if (isMifareReaderSupported(fixedTag)) {
                // A null id also falls through to the background read.
                if (fixedTag.getId() != null) {
                    this.cardNumber = bytesToHex(fixedTag.getId());
                    returnCardResult();
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("FoliTCReaderActivity", "Exception when checking Mifare Classic", e);
        }

        Runnable read = () -> readFoliCard(tag);
        Thread readThread = new Thread(read);
        readThread.start();
    }

    /**
     * Treats the bytes as one unsigned number and pads with zeros to two hex digits per byte, so
     * leading zero bytes are kept: {0x04, 0xA1} becomes "%04X" applied to 1185, which gives
     * "04A1".
     */
    private static String bytesToHex(byte[] bytes) {
        String formatString = "%0" + (bytes.length * 2) + "X";
        return String.format(formatString, new BigInteger(1, bytes));
    }

    private void onReaderTagDiscovered(Tag tag) {
        onTagDiscovered(tag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Click handler from the layout; it goes through onBackPressed, which closes with the current
     * result.
     */
    public void onClickCancel(View view) {
        onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
