package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.common.FormatUtils;
import app.dialog.ConfirmDialogFragment;
import app.model.Basket;
import app.model.BoughtProduct;
import app.model.PaymentAccount;
import app.request.ProductCount;
import app.ui.OptionDialogFragment;
import app.ui.WebExternalPageFragment;
import app.ui.WebPagesTest;
import app.purchase.PurchaseObject;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.ProductsListFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;

/** Buying: the purchase screen, its accept step and the payment against billing's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends Shop {

    private PurchaseActivity open(String productId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("PURCHASEOBJECT", new PurchaseObject(product(productId)));
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Buy, confirm, and the payment screen up to billing's page; returns it with the payment's id. */
    public static ProcessingPaymentActivity pay(PurchaseActivity buy, String[] paymentId) {
        buy.findViewById(R.id.purchaseButton).performClick();
        ShadowActivity.IntentForResult accept = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(AcceptPurchaseActivity.class.getName(), accept.intent.getComponent().getClassName());
        AcceptPurchaseActivity confirm = Robolectric.buildActivity(AcceptPurchaseActivity.class, accept.intent).setup().get();
        confirm.findViewById(R.id.confirmButton).performClick();
        shadowOf(buy).receiveResult(accept.intent, shadowOf(confirm).getResultCode(), null);
        Intent started = shadowOf(buy).getNextStartedActivityForResult().intent;
        ProcessingPaymentActivity processing = Robolectric.buildActivity(ProcessingPaymentActivity.class, started).setup().get();
        ViewGroup web = processing.findViewById(R.id.webContainer);
        waitFor(() -> web.getChildCount() > 0 && web.getChildAt(web.getChildCount() - 1) instanceof WebView);
        String url = shadowOf((WebView) web.getChildAt(web.getChildCount() - 1)).getLastLoadedUrl();
        assertTrue(url, url.contains("/pay/"));
        paymentId[0] = url.substring(url.lastIndexOf('/') + 1);
        return processing;
    }

    public static void returnTo(PurchaseActivity buy, ProcessingPaymentActivity processing) {
        waitFor(processing::isFinishing);
        Intent started = new Intent(buy, ProcessingPaymentActivity.class);
        shadowOf(buy).receiveResult(started, shadowOf(processing).getResultCode(), shadowOf(processing).getResultIntent());
    }

    @Test
    public void aPickedProductShowsItsPriceAndOptionsAndAnUnpaidPaymentSaysSo() throws Exception {
        PurchaseActivity buy = open("day-adult");
        assertEquals("Day ticket, adult", text(buy.findViewById(R.id.productName), R.id.shop_detail_name));
        assertTrue("the name and the validity show", buy.findViewById(R.id.shop_detail_name).isShown() && buy.findViewById(R.id.durationText).isShown());
        String price = text(buy.findViewById(R.id.purchaseTotalView), R.id.shop_detail_price);
        assertTrue(price, price.matches("8[.,]00 €"));
        ViewGroup options = buy.findViewById(R.id.variantOptionsLayout);
        assertEquals(1, options.getChildCount());
        assertEquals("AB", ((TextView) ((ViewGroup) options.getChildAt(0)).getChildAt(1)).getText().toString());

        ProcessingPaymentActivity processing = pay(buy, new String[1]);
        processing.onBackPressed();
        returnTo(buy, processing);
        assertFalse(buy.isFinishing());
        ShadowLooper.idleMainLooper();
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) buy.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialogFragment).findFirst().get();
        assertEquals(buy.getString(R.string.cancel_purchase_message), text(dialog.getDialog().getWindow().getDecorView(), R.id.text_message));
    }

    @Test
    public void aPaymentSetPaidEndsThePurchaseWithItsTicketInTheList() throws Exception {
        PurchaseActivity buy = open("short-hop");
        String[] id = new String[1];
        ProcessingPaymentActivity processing = pay(buy, id);
        backend.markPaid(id[0]);
        returnTo(buy, processing);
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProductsListFragment()).commitNow();
        waitFor(() -> main.findViewById(R.id.text_name) != null);
        assertEquals("Short hop", text(main.findViewById(R.id.product_recyclerview), R.id.text_name));
    }

    /** A bought ticket's details (as the tickets list opens them): buying again opens its purchase, the receipt opens in the file viewer. */
    @Test
    @Config(shadows = WebPagesTest.WebViewShadow.class)
    public void aTicketsDetailsBuyItAgainAndOpenItsReceipt() throws Exception {
        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product("short-hop"), 1));
        String id = call(cb -> sdk.requestPayment(cb, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>())).getJson().getString("id");
        backend.markPaid(id);
        Basket bought = (Basket) call(c -> sdk.getApiClient().fetchTransactions(c, "", "force_skip_cache")).getData();
        BoughtProduct ticket = bought.getProducts().stream().filter(p -> p.getOwner().getValue().equals(id)).findFirst().get();
        Intent details = new Intent(RuntimeEnvironment.getApplication(), RePurchaseActivity.class)
                .putExtra("PRODUCT", ticket).putExtra("TRANSACTION_ID", ticket.getOwner().getId());
        RePurchaseActivity screen = Robolectric.buildActivity(RePurchaseActivity.class, details).setup().get();
        assertEquals("Short hop", text(screen.findViewById(R.id.productDescription), R.id.shop_detail_name));

        screen.findViewById(R.id.open_receipt_button).performClick();
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        ConsumerGetFileWebViewActivity file = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, receipt).setup().get();
        WebView page = ((WebExternalPageFragment) file.getSupportFragmentManager().findFragmentById(R.id.container)).getWebView();
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(id));

        screen.findViewById(R.id.repurchase_button).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("short-hop", ((PurchaseObject) again.getSerializableExtra("PURCHASEOBJECT")).getProduct().getId());
    }

    /** Only option values that some variant has can be picked; an account the product has no price for gives way to the consumer's priced one. */
    @Test
    public void optionValuesWithoutAVariantAreRefusedAndAnUnpricedAccountIsReplaced() throws Exception {
        PurchaseActivity buy = open("day-adult");
        ViewGroup row = (ViewGroup) ((ViewGroup) buy.findViewById(R.id.variantOptionsLayout)).getChildAt(0);
        row.performClick();
        ShadowLooper.idleMainLooper();
        OptionDialogFragment dialog = (OptionDialogFragment) buy.getSupportFragmentManager().findFragmentByTag("options");
        ListView values = dialog.getView().findViewById(R.id.list);
        values.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue("ABC has no variant", dialog.isAdded());
        values.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        assertEquals("AB", ((TextView) row.getChildAt(1)).getText().toString());
        assertTrue(buy.findViewById(R.id.purchaseButton).isEnabled());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("PURCHASEOBJECT", new PurchaseObject(product("short-hop"))).putExtra("SELECTED_ACCOUNT", new PaymentAccount("PIVO", "", ""));
        PurchaseActivity other = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        assertEquals(FormatUtils.localize(other, "IQ_BILLING"), text(other.findViewById(R.id.purchaseDetails), R.id.paymentMethodTitle));
        assertTrue(text(other.findViewById(R.id.purchaseTotalView), R.id.shop_detail_price).matches("1[.,]50 €"));
    }
}
