package net.valdeza.turunjoukkoliikenne.activities;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;

import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.model.Product;

/** The backend stand-in and a logged-in consumer, for the tests that start the buying screens. */
public abstract class Shop extends BackendTest {

    protected PaymentSdk sdk;

    /** Shop info, then the data file's consumer logs in. */
    @Before
    public void logIn() {
        sdk = PaymentSdk.getInstance();
        shopInfo();
        ApiResponse login = call(c -> sdk.loginConsumer(c, "tester@example.com", "tester-password", true));
        assertTrue(login.isSuccess());
    }

    /** Logs the consumer out again, in the device's language, so later tests start without one. */
    protected void logOutInEnglish() {
        sdk.getApiClient().setLanguage("en");
        AtomicBoolean out = new AtomicBoolean();
        sdk.getApiClient().logout(() -> {
            out.set(true);
            return true;
        });
        waitFor(out::get);
    }

    protected Product product(String id) throws Exception {
        ApiResponse r = call(cb -> sdk.queryShopProducts(null, Collections.singletonList(id), null, null, cb));
        return new Product(r.getJson().getJSONArray("product").getJSONObject(0));
    }
}
