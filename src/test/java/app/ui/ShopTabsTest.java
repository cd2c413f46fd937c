package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.purchase.PurchaseObject;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** The shop tabs (issue 11) against the backend stand-in's pages; the WebView's client is driven by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.WebViewShadow.class)
public class ShopTabsTest extends Shop {

    private static String firstBuyLink(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Matcher link = Pattern.compile("href=\"(/shop/n-buy/[^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return WebPagesTest.at(link.group(1));
        }
    }

    /** The shop tab as the main screen makes it; a caught n-buy link of its page opens the purchase of that product. */
    @Test
    public void theShopTabLoadsTheShopPageAndItsBuyLinkOpensThePurchase() throws Exception {
        Bundle args = new Bundle();
        args.putString("command", "product");
        args.putBoolean("set_user_login", true);
        FragmentActivity activity = WebPagesTest.host(new WebShopFragment(), args);
        WebView view = WebPagesTest.webView(activity);
        String page = WebPagesTest.finishBlank(view);
        assertEquals(WebPagesTest.at("/app/demo-shop/product/login/" + sdk.getLoginIdentity() + "/" + sdk.getUserId()), page);

        String buy = firstBuyLink(page);
        assertTrue(WebPagesTest.client(view).shouldOverrideUrlLoading(view, buy));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        PurchaseObject order = (PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT");
        assertEquals(buy.substring(buy.lastIndexOf('/') + 1), order.getProduct().getId());
    }
}
