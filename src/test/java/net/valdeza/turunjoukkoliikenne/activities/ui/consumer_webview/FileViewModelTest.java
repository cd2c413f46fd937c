package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.ReceiptData;
import app.request.ProductCount;
import app.ui.WebExternalPageFragment;
import app.ui.WebPagesTest;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/**
 * The file viewer's loading and its screen: a paid
 * payment's receipt from consumergetfile, and a file the backend doesn't have (no payload: "file not found").
 */
@RunWith(RobolectricTestRunner.class)
public class FileViewModelTest extends Shop {

    @Test
    public void aPaidPaymentsReceiptLoadsAndAnUnknownFileIsNotFound() throws Exception {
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

        files.loadFile("receipt:pay-999");
        waitFor(() -> files.getState().getValue() != 1);
        assertEquals(-2, (int) files.getState().getValue());
    }

    /** The receipt of a paid payment opens in the file viewer's page, with the print button. */
    @Test
    @Config(shadows = WebPagesTest.WebViewShadow.class)
    public void aReceiptOpensInTheFileViewer() throws Exception {
        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product("day-adult"), 1));
        String id = call(cb -> sdk.requestPayment(cb, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>())).getJson().getString("id");
        backend.markPaid(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumerGetFileWebViewActivity.class).putExtra("FILE_ID", id).putExtra("SHOW_PRINT_BUTTON", true);
        ConsumerGetFileWebViewActivity screen = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, intent).setup().get();
        WebView page = ((WebExternalPageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).getWebView();
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Receipt " + id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_button).getVisibility());
    }
}
