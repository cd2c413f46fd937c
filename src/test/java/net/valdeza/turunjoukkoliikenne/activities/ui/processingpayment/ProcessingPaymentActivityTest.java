package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.PaymentAccount;
import app.model.Product;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** The payment screen against the backend stand-in; billing's page answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingPaymentActivityTest extends Shop {

    private ActivityController<ProcessingPaymentActivity> pay(String accountType, Product product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessingPaymentActivity.class);
        intent.putExtra("SELECTED_ACCOUNT", new PaymentAccount(accountType, "", ""));
        intent.putExtra("SELECTED_PRODUCTS", product);
        return Robolectric.buildActivity(ProcessingPaymentActivity.class, intent).setup();
    }

    private static String text(ProcessingPaymentActivity a) {
        return ((TextView) a.findViewById(R.id.progressText)).getText().toString();
    }

    /** The pending payment's page opens embedded; the id it shows is the payment's. */
    private static String openedPayment(ProcessingPaymentActivity a) {
        waitFor(() -> a.findViewById(R.id.webContainer).getVisibility() == View.VISIBLE && webView(a) != null);
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        assertTrue(url, url.contains("/pay/"));
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static WebView webView(ProcessingPaymentActivity a) {
        android.view.ViewGroup c = a.findViewById(R.id.webContainer);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof WebView) return (WebView) c.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aPaymentLeftUnpaidAndCancelledEndsFailedWithTheCancelMessage() throws Exception {
        int before = transactions().length();
        ProcessingPaymentActivity a = pay("IQ_BILLING", product("single-adult")).get();
        openedPayment(a);
        a.onBackPressed();
        waitFor(a::isFinishing);
        assertEquals(-666, shadowOf(a).getResultCode());
        assertTrue(text(a), text(a).endsWith(a.getString(R.string.cancel_purchase_message)));
        assertEquals(before, transactions().length());
    }

    @Test
    public void aPaymentPaidOnTheBillingPageEndsAcceptedWithItsTicket() throws Exception {
        int before = transactions().length();
        ProcessingPaymentActivity a = pay("IQ_BILLING", product("day-adult")).get();
        String id = openedPayment(a);
        backend.markPaid(id);
        waitFor(a::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.payment_successful_text), text(a));
        JSONArray paid = transactions();
        assertEquals(before + 1, paid.length());
        assertEquals(8.0, paid.getJSONObject(before).getDouble("account_amount"), 0);
        assertEquals("day-adult", paid.getJSONObject(before).getJSONArray("product").getJSONObject(0).getString("product"));
    }

    @Test
    public void anAccountTypeTheShopRefusesFailsWithThePaymentMethodError() throws Exception {
        ProcessingPaymentActivity a = pay("PIVO", product("single-adult")).get();
        waitFor(a::isFinishing);
        assertEquals(-666, shadowOf(a).getResultCode());
        assertTrue(text(a), text(a).endsWith(a.getString(R.string.error_in_payment_method)));
    }

    private JSONArray transactions() throws Exception {
        return call(cb -> sdk.getApiClient().fetchTransactions(cb, "test", "force_skip_cache")).getJson().getJSONArray("transaction");
    }
}
