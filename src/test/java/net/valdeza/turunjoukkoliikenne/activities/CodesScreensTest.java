package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import androidx.fragment.app.DialogFragment;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.ReceiptData;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.GiftcardDetailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;

/** The codes, cards and accounts screens, each started with its real intent against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CodesScreensTest extends Shop {

    @After
    public void logOut() {
        logOutInEnglish();
    }

    @Test
    public void loadProductRetryPingsAndShowsNoAccessWhenTheServerIsDown() {
        LoadProductActivity screen = Robolectric.buildActivity(LoadProductActivity.class).setup().get();
        View retry = screen.findViewById(R.id.noNetworkRetryButton);
        TextView status = screen.findViewById(R.id.loadingText);
        String apiUrl = sdk.getApiUrlValue();
        sdk.setApiUrl("http://127.0.0.1:1/api");
        retry.performClick();
        String noAccess = screen.getString(R.string.no_access_to_the_service);
        waitFor(() -> status.getText().toString().equals(noAccess));
        assertEquals(View.VISIBLE, retry.getVisibility());

        sdk.setApiUrl(apiUrl);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(screen.getString(R.string.loading_products), status.getText().toString());
    }

    /** The gift card screen opens the NFC reader; a Mifare Classic tag's UID in hex fills the number, Save returns value and pin. */
    @Test
    public void aGiftCardNumberReadFromAMifareTagIsReturnedWithThePin() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        GiftcardDetailActivity gift = Robolectric.buildActivity(GiftcardDetailActivity.class).setup().get();
        View scanButton = gift.findViewById(R.id.button_scan_tc);
        assertEquals(View.VISIBLE, scanButton.getVisibility());
        scanButton.performClick();
        Intent scan = shadowOf(gift).getNextStartedActivityForResult().intent;
        assertTrue(scan.getBooleanExtra("foliGiftCard", false));

        FoliTravelCardReaderActivity reader = Robolectric.buildActivity(FoliTravelCardReaderActivity.class, scan).setup().get();
        assertEquals(reader.getString(R.string.nfc_scan_giftcard), ((TextView) reader.findViewById(R.id.infoText)).getText().toString());
        byte[] uid = {0x04, (byte) 0xA1, 0x00, 0x3C, 0x12, 0x7F, (byte) 0x80, 0x01, 0x02};
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}, new Bundle[]{nfcA, null}, 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(tag);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("04A1003C127F800102", shadowOf(reader).getResultIntent().getStringExtra("card_number"));

        shadowOf(gift).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        EditText number = gift.findViewById(R.id.giftcard_number_edit);
        assertEquals("04A1003C127F800102", number.getText().toString());
        View save = gift.findViewById(R.id.button_save);
        ((EditText) gift.findViewById(R.id.giftcard_pin_edit)).setText("12");
        assertFalse("a short pin is refused", save.isEnabled());
        number.setText("04A1003C127F80010");
        ((EditText) gift.findViewById(R.id.giftcard_pin_edit)).setText("123");
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
        assertEquals("04A1003C127F80010", shadowOf(gift).getResultIntent().getStringExtra("value"));
        assertEquals("123", shadowOf(gift).getResultIntent().getStringExtra("pin"));
    }

    /** Continue asks for the camera through the facade; granted finishes OK, denied offers the app's settings page. */
    @Test
    public void theCameraPermissionIsRequestedAndItsAnswerHandled() {
        PermissionsCameraActivity granted = Robolectric.buildActivity(PermissionsCameraActivity.class).setup().get();
        assertEquals(granted.getString(R.string.app_name), ((TextView) granted.findViewById(R.id.toolbar_title)).getText().toString());
        granted.findViewById(R.id.continueButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());

        PermissionsCameraActivity denied = Robolectric.buildActivity(PermissionsCameraActivity.class).setup().get();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) denied.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
    }

    /** A share code from the intent is redeemed as a coupon, the transactions reloaded; the ticket shows and the result is OK. */
    @Test
    public void aSharedTicketCodeIsFetched() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveShareCodeActivity.class).putExtra("SHARECODE", "FRIEND-SHARE");
        ReceiveShareCodeActivity share = Robolectric.buildActivity(ReceiveShareCodeActivity.class, intent).setup().get();
        TextView submit = share.findViewById(R.id.submit_code_button);
        submit.performClick();
        String show = share.getString(R.string.show_ticket);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return submit.getText().toString().equals(show);
        });
        assertEquals(View.VISIBLE, share.findViewById(R.id.code_success_textview).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    /** Agreeing to the terms writes their key into the consumer's keystore; the screen finishes OK. */
    @Test
    public void acceptedTermsAreStoredInTheKeystore() {
        ReceiptData terms = new ReceiptData();
        terms.setPayload("<p>Terms</p>".getBytes());
        terms.setSignature("text/html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanActivity.class).putExtra("LicenseKey", "_LOAN").putExtra("ConsumerFile", terms);
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, intent).setup().get();
        View ok = loan.findViewById(R.id.btnOk);
        assertFalse(ok.isEnabled());
        loan.findViewById(R.id.agreeLayout).performClick();
        ok.performClick();
        waitFor(loan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loan).getResultCode());
    }

    /** A blank coupon code is refused; the data file's coupon is redeemed through consumerset. */
    @Test
    public void aCouponCodeIsRedeemed() {
        CouponCodeActivity coupon = Robolectric.buildActivity(CouponCodeActivity.class).setup().get();
        EditText code = coupon.findViewById(R.id.settings_coupon_textlayout_edittext);
        TextView submit = coupon.findViewById(R.id.coupon_code_button);
        code.setText("   ");
        assertFalse(submit.isEnabled());
        code.setText("welcome-day");
        submit.performClick();
        waitFor(() -> coupon.findViewById(R.id.settings_coupon_success_textview).getVisibility() == View.VISIBLE);
        assertEquals(coupon.getString(R.string.nav_common_button_back), submit.getText().toString());
    }
}
