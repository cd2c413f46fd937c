package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.common.FormatUtils;
import app.purchase.PurchaseObject;
import app.webview.WhitelistWebFragment;
import app.dialog.ConfirmDialogFragment;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ShopDetailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ShopProductDetails;
import net.valdeza.turunjoukkoliikenne.activities.Shop;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.valdeza.turunjoukkoliikenne.fragments.ShopFragment;

/** The shop tabs against the backend stand-in's pages; the WebView's client is driven by hand. */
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

    /** The shop tab as the main screen makes it. */
    private static FragmentActivity shopTab() {
        Bundle args = new Bundle();
        args.putString("command", "product");
        args.putBoolean("set_user_login", true);
        return WebPagesTest.host(new WebShopFragment(), args);
    }

    /** The shop tab: a caught n-buy link of its page opens the purchase of that product. */
    @Test
    public void theShopTabLoadsTheShopPageAndItsBuyLinkOpensThePurchase() throws Exception {
        FragmentActivity activity = shopTab();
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

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The native shop shows the backend's categories, a category its products; a product tapped opens its purchase with the consumer's account. */
    @Test
    public void theNativeShopListsTheBackendsProductsAndATappedOneIsBought() throws Exception {
        FragmentActivity activity = WebPagesTest.host(new ShopFragment(), new Bundle());
        RecyclerView list = activity.findViewById(R.id.shop_recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Single tickets", "Period tickets"), texts(list, new ArrayList<>()));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Single ticket, adult", "Short hop", "Ride on call")));
        assertFalse(shown.contains("Day ticket, adult"));

        list.getChildAt(0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        PurchaseObject order = (PurchaseObject) buy.getSerializableExtra("PURCHASEOBJECT");
        assertEquals("single-adult", order.getProduct().getId());
        assertEquals("IQ_BILLING", order.getAccount().getAccountType());
    }

    /** A product list the shop refuses stops the native shop's spinner and is told to the user. */
    @Test
    public void aRefusedProductListStopsTheNativeShopsSpinnerAndIsShown() {
        String url = sdk.getBaseUrl(), id = sdk.getShopIdValue(), password = sdk.getPassword();
        sdk.initShop(url, id, "not-the-shop-password");
        try {
            FragmentActivity activity = WebPagesTest.host(new ShopFragment(), new Bundle());
            waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(ConfirmDialogFragment.class::isInstance));
            assertEquals(View.GONE, activity.findViewById(R.id.progressSpinner).getVisibility());
        } finally {
            sdk.initShop(url, id, password);
        }
    }

    /** A product's details show its price and VAT; buy goes to the account choice, whose pick opens the purchase; a spent balance reads as the amount left. */
    @Test
    public void productDetailsBuyThroughTheAccountChoice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("Product", product("single-adult").getJson().toString());
        ShopDetailActivity details = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        assertEquals("Single ticket, adult", ((TextView) details.findViewById(R.id.shop_detail_name)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.shop_detail_price)).getText().toString().matches("3[.,]20 €"));
        assertEquals("Includes VAT 10 %", ((TextView) details.findViewById(R.id.shop_detail_vat)).getText().toString());

        details.findViewById(R.id.shop_detail_buy_button).performClick();
        Intent choose = shadowOf(details).getNextStartedActivity();
        SelectPaymentPrePurchaseActivity accounts = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, choose).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) accounts.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, rows.getChildCount());
        assertEquals(" (" + FormatUtils.formatAmount(0) + " left)", FormatUtils.formatBalanceLeft(accounts, 0));
        rows.getChildAt(0).performClick();
        Intent buy = shadowOf(accounts).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        PurchaseObject order = (PurchaseObject) buy.getSerializableExtra("PURCHASEOBJECT");
        assertEquals("single-adult", order.getProduct().getId());
        assertEquals("IQ_BILLING", order.getAccount().getAccountType());
    }

    /** The locator tab: its page's n-buy link becomes a native order, a listed partner opens outside, any other host is blocked. */
    @Test
    public void theLocatorOrdersNativelyOpensPartnersOutsideAndBlocksOtherHosts() throws Exception {
        Bundle args = new Bundle();
        args.putString("target_url", sdk.getLocatorUrl());
        FragmentActivity activity = WebPagesTest.host(new WhitelistWebFragment(), args);
        WebView view = WebPagesTest.webView(activity);
        String page = WebPagesTest.finishBlank(view);
        assertTrue(page, page.startsWith(WebPagesTest.at("/locator/")));
        WebViewClient client = WebPagesTest.client(view);

        assertTrue(client.shouldOverrideUrlLoading(view, "https://tracker.example.net/pixel"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.shouldOverrideUrlLoading(view, "https://www.vr.fi/liput");
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.vr.fi/liput", outside.getDataString());

        String buy = firstBuyLink(page);
        assertTrue(client.shouldOverrideUrlLoading(view, buy));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(buy.substring(buy.lastIndexOf('/') + 1), ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getProduct().getId());
    }

    /** The shop page's other caught links: travel cards and share code open their screens; the phone page only when the consumer has no number; mail and phone links are left to the WebView. */
    @Test
    public void theShopPagesAccountLinksOpenTheirScreens() throws Exception {
        FragmentActivity activity = shopTab();
        WebView view = WebPagesTest.webView(activity);
        WebPagesTest.finishBlank(view);
        WebViewClient client = WebPagesTest.client(view);
        assertTrue(client.shouldOverrideUrlLoading(view, WebPagesTest.at("/shop/n-travelcard")));
        assertEquals(TravelcardListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, WebPagesTest.at("/shop/n-sharecode")));
        assertEquals(ReceiveShareCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, WebPagesTest.at("/shop/n-phonenumber")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(view, "mailto:info@example.com"));
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:+358401234567"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The product details page draws the product's display rows under its name. */
    @Test
    public void productDetailsPageDrawsTheDisplayRows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopProductDetails.class).putExtra("Product", product("day-adult").getJson().toString());
        ShopProductDetails details = Robolectric.buildActivity(ShopProductDetails.class, intent).setup().get();
        RecyclerView rows = details.findViewById(R.id.shop_details_recyclerview);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> shown = texts(rows, new ArrayList<>());
        assertEquals("Day ticket, adult", ((TextView) details.findViewById(R.id.shop_details_heading)).getText().toString());
        assertEquals("Day ticket, adult", shown.get(0));
        assertTrue(shown.toString(), shown.get(1).matches("8[.,]0+ €"));
    }

    /** An n-auth link starts the consumer's identification: its page opens, and until it is done only the auth callback is caught. */
    @Test
    public void anAuthLinkOpensTheIdentificationAndHoldsOtherLinks() throws Exception {
        FragmentActivity activity = shopTab();
        WebView view = WebPagesTest.webView(activity);
        WebPagesTest.finishBlank(view);
        WebViewClient client = WebPagesTest.client(view);
        assertTrue(client.shouldOverrideUrlLoading(view, WebPagesTest.at("/shop/n-auth/day-adult")));
        waitFor(() -> "".equals(shadowOf(view).getLastLoadedUrl()));
        assertTrue(WebPagesTest.finishBlank(view).startsWith(WebPagesTest.at("/identify/ident-")));
        assertFalse(client.shouldOverrideUrlLoading(view, WebPagesTest.at("/shop/n-buy/short-hop")));
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
