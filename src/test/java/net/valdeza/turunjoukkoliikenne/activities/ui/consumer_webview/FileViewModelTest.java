package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.ReceiptData;
import app.request.ProductCount;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/**
 * The file viewer's loading (its screen waits for the web page fragment of issue 11): a paid
 * payment's receipt from consumergetfile, and a file the backend doesn't have.
 */
@RunWith(RobolectricTestRunner.class)
public class FileViewModelTest extends Shop {

    @Test
    public void aPaidPaymentsReceiptLoadsAndAnUnknownFileFails() throws Exception {
        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product("day-adult"), 1));
        ApiResponse pending = call(cb -> sdk.requestPayment(cb, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>()));
        String id = pending.getJson().getString("id");
        backend.markPaid(id);

        FileViewModel files = new FileViewModel();
        files.setDomain("en");
        files.loadFile(id);
        waitFor(() -> files.getState().getValue() != 1);
        assertEquals(2, (int) files.getState().getValue());
        ReceiptData receipt = (ReceiptData) ((ArrayList<?>) files.getCurrentResponse().getData()).get(0);
        String html = new String(receipt.getPayload(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Receipt " + id) && html.contains("8.0 EUR"));

        files.loadFile("no-such-file");
        waitFor(() -> files.getState().getValue() != 1);
        assertEquals(-1, (int) files.getState().getValue());
    }
}
