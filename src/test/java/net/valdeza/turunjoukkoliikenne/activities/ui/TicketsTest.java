package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.Basket;
import app.model.BoughtProduct;
import app.model.PaymentAccount;
import app.model.Product;
import app.request.ProductCount;
import backend.Backend;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;

/** The consumer's tickets from the backend stand-in: their sync and their barcodes. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends BackendTest {

    private final PaymentSdk sdk = PaymentSdk.getInstance();

    /** Logs the data file's consumer in, as the app start hands over, with a paid ticket of the product. */
    static String loginWithTicket(Backend backend, PaymentSdk sdk, String productId) throws Exception {
        shopInfo();
        ApiResponse login = call(c -> sdk.loginConsumer(c, "tester@example.com", "tester-password", true));
        assertTrue(login.getErrorCode() + login.getMessage(), login.isSuccess());
        return buyTicket(backend, sdk, productId);
    }

    /** The logged-in consumer buys a ticket of the product and the payment is set paid. */
    public static String buyTicket(Backend backend, PaymentSdk sdk, String productId) throws Exception {
        ApiResponse products = call(c -> sdk.queryShopProducts(null, Collections.singletonList(productId), null, null, c::matches));
        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(new Product(products.getJson().getJSONArray("product").getJSONObject(0)), 1));
        ApiResponse payment = call(c -> sdk.requestPayment(c::matches, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>()));
        String id = payment.getJson().getString("id");
        backend.markPaid(id);
        return id;
    }

    static BoughtProduct ticketOf(Basket basket, String paymentId) {
        for (BoughtProduct p : basket.getProducts()) {
            if (p.getOwner().getValue().equals(paymentId)) return p;
        }
        return null;
    }

    static Basket transactions(PaymentSdk sdk) {
        return (Basket) call(c -> sdk.getApiClient().fetchTransactions(c, "", "force_skip_cache")).getData();
    }

    /** Two tickets' barcodes made at once each come out as their own, from the ZXing encoders. */
    @Test
    public void eachBarcodeTaskDrawsItsOwnTicket() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        app.common.BarcodeGenerator generator = new app.common.BarcodeGenerator(context);
        android.widget.ImageView qr = new android.widget.ImageView(context), linear = new android.widget.ImageView(context);
        generator.loadBarcode(new barcode.BarcodeRenderer(context, qr, null, null), "demo-shop", "A", "QR", "ticket-a", "", true);
        generator.loadBarcode(new barcode.BarcodeRenderer(context, linear, null, null), "demo-shop", "B", "Code128", "TICKET-B", "", true);
        waitFor(() -> qr.getDrawable() != null && linear.getDrawable() != null);
        android.graphics.Bitmap square = generator.getCachedBitmap("demo-shop_A"), wide = generator.getCachedBitmap("demo-shop_B");
        assertEquals(25, square.getWidth());
        assertEquals(25, square.getHeight());
        assertEquals(100, wide.getWidth());
        assertTrue(wide.getHeight() > 50);
        assertEquals(square, ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(wide, ((android.graphics.drawable.BitmapDrawable) linear.getDrawable()).getBitmap());
        assertNotNull(generator.getBarcodeBitmap("demo-shop", "C", "Aztec", "ticket-c", ""));
    }

    @Test
    public void theViewModelAsksAtTheEarliestDeadlineRefreshesShopInfoSixHourlyAndRaisesTheAlertsBadge() throws Exception {
        String id = loginWithTicket(backend, sdk, "short-hop");
        BoughtProduct ticket = ticketOf(transactions(sdk), id);
        ApiResponse shopInfo = app.net.CacheRegistry.getShopInfo();
        MainViewModel model = new MainViewModel();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // shop info fetched moments ago is asked for again only after six hours
        assertTrue(shopInfo == app.net.CacheRegistry.getShopInfo());
        MainViewModel.CacheRequest next = model.getCacheRequest().getValue();
        assertEquals("force_skip_cache", next.key);
        assertEquals(ticket.getEndTime(), next.requestTime + next.delayMillis, 2000);

        model.requestAlerts();
        waitFor(() -> model.getAlertsAvailable().getValue() != null);
        assertEquals(Boolean.TRUE, model.getAlertsAvailable().getValue());
    }
}
