package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ResponseCallback;
import app.config.AppSettings;
import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.net.CacheRegistry;
import app.net.RequestSender;
import app.parse.ApiParams;
import app.request.ApiRequest;
import app.request.ProductCount;
import app.model.Product;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;

/** The facade's requests through the real transport against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest extends BackendTest {

    private final PaymentSdk sdk = PaymentSdk.getInstance();

    @Test
    public void serverAndShopInfoAreFetchedSignedAndCached() throws Exception {
        ApiResponse shopInfo = shopInfo();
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
        waitFor(() -> answer.get() != null);
        ApiResponse refused = answer.get();
        assertEquals("error", refused.getState());
        assertEquals(0, refused.getStatus());
        assertEquals(4, refused.getErrorCode());
    }

    @Test
    public void aRegisteredConsumerLogsInAndAPaymentStaysUnpaidUntilPaid() throws Exception {
        shopInfo();
        HashMap<String, Object> values = new HashMap<>();
        values.put("consumer_str_email", "rider@example.com");
        values.put("consumer_str_password", "rider-password");
        assertTrue(call(c -> sdk.getApiClient().register(c::matches, values, "force_skip_cache")).isSuccess());
        assertTrue(call(c -> sdk.loginConsumer(c, "rider@example.com", "rider-password", true)).isSuccess());
        assertEquals("rider@example.com", sdk.getLoginIdentity());

        Product product = new Product(call(c -> sdk.queryShopProducts(null, Collections.singletonList("single-adult"), null, null, c)).getJson().getJSONArray("product").getJSONObject(0));
        assertEquals("single-adult", product.getId());

        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product, 1));
        ApiResponse pending = call(c -> sdk.requestPayment(c::matches, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>()));
        assertEquals("pending", pending.getState());
        String id = pending.getJson().getString("id");

        assertEquals("pending", call(c -> sdk.queryConsumer(c::matches, id, "force_skip_cache")).getState());

        backend.markPaid(id);
        assertTrue(call(c -> sdk.queryConsumer(c::matches, id, "force_skip_cache")).isSuccess());
    }

    /** Without cached shop info (after the caches are cleared) there is no token, shop URL or support. */
    @Test
    public void withoutCachedShopInfoTheTokenShopUrlAndSupportAreEmpty() {
        AppSettings.getInstance().clearCaches();
        assertFalse(sdk.hasToken());
        assertEquals("", sdk.getShopUrl());
        assertEquals("", sdk.getShopSupport());
    }

    /** Before the shop info is cached, the gate fetches it and reports readiness once, with the fetch's answer. */
    @Test
    public void theGateReportsOnceWhenItFetchesTheShopInfo() {
        AppSettings.getInstance().clearCaches();
        List<ApiResponse> answers = new CopyOnWriteArrayList<>();
        sdk.queryBeforeAction((ready, response) -> answers.add(response));
        waitFor(() -> answers.stream().anyMatch(Objects::nonNull));
        assertEquals(1, answers.size());
        assertTrue(sdk.isInitialized());
    }
}
