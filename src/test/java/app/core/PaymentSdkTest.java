package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.net.CacheRegistry;
import app.net.RequestSender;
import app.parse.ApiParams;
import app.request.ApiRequest;
import app.request.ProductCount;
import app.setup.ShopInitializer;
import app.model.Product;
import backend.Backend;

/** The facade's requests through the real transport against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

    private static Backend backend;
    private PaymentSdk sdk;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The app's start points the facade at the region file's backend. */
    @Before
    public void setUp() {
        ShopInitializer.setRegion(RuntimeEnvironment.getApplication(), "");
        sdk = PaymentSdk.getInstance();
    }

    public static ApiResponse await(AtomicReference<ApiResponse> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    private ApiResponse fetchInfo() throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        sdk.fetchServerAndShopInfo(r -> answer.compareAndSet(null, r), "force_skip_cache");
        return await(answer);
    }

    @Test
    public void serverAndShopInfoAreFetchedSignedAndCached() throws Exception {
        ApiResponse shopInfo = fetchInfo();
        assertTrue(shopInfo.isSuccess());
        assertEquals(1, shopInfo.getStatus());
        assertTrue(sdk.isInitialized());
        assertEquals("demo-shop", sdk.getMerchantId());
        assertTrue(sdk.getShopDescription().length() > 0);
        assertTrue(CacheRegistry.getSupportInfo().getAppUrl().endsWith("/app/{shop}/{command}/{login}"));
        assertEquals(backend.url() + "/api", sdk.getApiUrlValue());
        assertEquals("fi.properties", sdk.getConsumerSecret());
    }

    @Test
    public void aRequestSignedWithAWrongPasswordIsRefused() throws Exception {
        ApiRequest request = new ApiRequest("serverinfo", ApiParams.group(), ApiParams.serverInfo(), "force_skip_cache", null);
        request.setShopPassword("wrong-secret");
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        new RequestSender(sdk.getBaseUrl(), new ResponseCallback() {
            public boolean onSuccess(ApiResponse r) { answer.set(r); return true; }
            public boolean onFailure(ApiResponse r) { answer.set(r); return true; }
        }).send(request);
        ApiResponse refused = await(answer);
        assertEquals("error", refused.getState());
        assertEquals(0, refused.getStatus());
        assertEquals(4, refused.getErrorCode());
    }

    @Test
    public void aRegisteredConsumerLogsInAndAPaymentStaysUnpaidUntilPaid() throws Exception {
        fetchInfo();
        HashMap<String, Object> values = new HashMap<>();
        values.put("consumer_str_email", "rider@example.com");
        values.put("consumer_str_password", "rider-password");
        AtomicReference<ApiResponse> registered = new AtomicReference<>();
        sdk.getApiClient().register(r -> registered.compareAndSet(null, r), values, "force_skip_cache");
        assertTrue(await(registered).isSuccess());

        AtomicReference<ApiResponse> login = new AtomicReference<>();
        sdk.loginConsumer(r -> login.compareAndSet(null, r), "rider@example.com", "rider-password", true);
        ApiResponse in = await(login); assertTrue(in.getCommand() + in.getState() + in.getErrorCode() + in.getMessage(), in.isSuccess());
        assertEquals("rider@example.com", sdk.getLoginIdentity());

        AtomicReference<ApiResponse> products = new AtomicReference<>();
        sdk.queryShopProducts(null, Collections.singletonList("single-adult"), null, null, r -> products.compareAndSet(null, r));
        Product product = new Product(await(products).getJson().getJSONArray("product").getJSONObject(0));
        assertEquals("single-adult", product.getId());

        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product, 1));
        AtomicReference<ApiResponse> payment = new AtomicReference<>();
        sdk.requestPayment(r -> payment.compareAndSet(null, r), new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>());
        ApiResponse pending = await(payment);
        assertEquals("pending", pending.getState());
        String id = pending.getJson().getString("id");

        AtomicReference<ApiResponse> unpaid = new AtomicReference<>();
        sdk.queryConsumer(r -> unpaid.compareAndSet(null, r), id, "force_skip_cache");
        assertEquals("pending", await(unpaid).getState());

        backend.markPaid(id);
        AtomicReference<ApiResponse> paid = new AtomicReference<>();
        sdk.queryConsumer(r -> paid.compareAndSet(null, r), id, "force_skip_cache");
        assertTrue(await(paid).isSuccess());
    }
}
