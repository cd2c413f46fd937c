package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.FormatUtils;
import app.common.MerchantLogoLoader;
import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.request.ProductCount;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.Shop;

/** Rows drawn from the server's display JSON, as the shop's item list binds them. */
@RunWith(RobolectricTestRunner.class)
public class DisplayItemsTest extends Shop {

    @SuppressWarnings("unchecked")
    private static <T> T inflate(int layout) {
        return (T) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null, false);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void thePriceRowShowsTheProductsPriceForTheConsumersAccountAndItsVat() throws Exception {
        JSONObject product = product("single-adult").getJson();
        JSONObject item = new JSONObject("{\"type\": \"price\"}");
        DisplayPriceLayout row = inflate(R.layout.display_price);
        row.setDisplayField(item);
        row.updatePriceTexts(item, product);
        assertEquals("3.2 €", text(row, R.id.text_name));
        assertEquals("Includes VAT 10 %", text(row, R.id.text_price_details));
        assertEquals("", text(row, R.id.text_price_surplus));
        assertTrue(row.shouldShow());
    }

    /** show.initial flips once per toggle_at time already past; times to come change nothing. */
    @Test
    public void toggleTimesFlipTheRowOncePerPastTime() throws Exception {
        DisplayPriceLayout row = inflate(R.layout.display_price);
        String past = "\"2020-01-01T00:00:00Z\"", future = "\"2999-01-01T00:00:00Z\"";
        row.setDisplayField(new JSONObject("{\"show\": {\"initial\": \"true\", \"toggle_at\": [" + past + "]}}"));
        assertFalse(row.shouldShow());
        row.setDisplayField(new JSONObject("{\"show\": {\"initial\": \"true\", \"toggle_at\": [" + past + "," + past + "," + future + "]}}"));
        assertTrue(row.shouldShow());
        row.setDisplayField(new JSONObject("{\"show\": {\"initial\": \"false\", \"toggle_at\": [" + future + "]}}"));
        assertFalse(row.refresh());
    }

    @Test
    public void aLineTakesTheColourItNamesElseTheAppsColour() throws Exception {
        DisplayLineLayout line = inflate(R.layout.display_line);
        line.setDisplayField(new JSONObject("{\"type\": \"line\", \"color\": \"#FF0000\"}"));
        assertEquals(Color.RED, ((ColorDrawable) line.findViewById(R.id.line).getBackground()).getColor());
        line.setDisplayField(new JSONObject("{\"type\": \"line\", \"color\": \"no-such-colour\"}"));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.app_main_color),
                ((ColorDrawable) line.findViewById(R.id.line).getBackground()).getColor());
    }

    /** Unlike the price row, an image without show.initial starts shown. */
    @Test
    public void anImageAndAnIconSetDrawTheirLocalFilesAndAnImageFollowsItsToggles() throws Exception {
        DisplayImageLayout image = inflate(R.layout.display_image);
        image.bind(new JSONObject("{\"type\": \"image\", \"content-type\": \"localfile\", \"value\": \"bussi\"}"), null, null);
        assertTrue(((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(image.shouldShow());
        image.bind(new JSONObject("{\"content-type\": \"localfile\", \"value\": \"bussi\", \"show\": {\"toggle_at\": [\"2020-01-01T00:00:00Z\"]}}"), null, null);
        assertFalse(image.shouldShow());

        DisplayIconSetLayout icons = inflate(R.layout.display_iconset);
        icons.setValues(new JSONObject("{\"type\": \"iconset\", \"values\": ["
                + "{\"value\": \"Bus\", \"icon-left\": {\"content-type\": \"localfile\", \"value\": \"bussi\"}},"
                + "{\"value\": \"Zone AB\", \"icon-left\": {\"content-type\": \"localfile\", \"value\": \"no_such_icon\"}},"
                + "{\"value\": \"90 min\"}]}"), null, null);
        assertEquals(3, icons.getChildCount());
        assertEquals("Zone AB", ((TextView) icons.getChildAt(1).findViewById(R.id.display_iconset_single_text)).getText().toString());
        assertTrue(((ImageView) icons.getChildAt(0).findViewById(R.id.display_iconset_single_icon)).getDrawable() != null);
        assertTrue(((ImageView) icons.getChildAt(1).findViewById(R.id.display_iconset_single_icon)).getDrawable() == null);
    }

    @Test
    public void aHistoryRowShowsAPaidTicketsStartEndAndValidity() throws Exception {
        ArrayList<ProductCount> basket = new ArrayList<>();
        basket.add(new ProductCount(product("single-adult"), 1));
        ApiResponse pending = call(cb -> sdk.requestPayment(cb, new PaymentAccount("IQ_BILLING", "", ""), basket, "force_skip_cache", new HashMap<>()));
        backend.markPaid(pending.getJson().getString("id"));
        JSONArray paid = call(cb -> sdk.getApiClient().fetchTransactions(cb, "test", "force_skip_cache")).getJson().getJSONArray("transaction");
        JSONObject ticket = paid.getJSONObject(paid.length() - 1).getJSONArray("product").getJSONObject(0);

        DisplayHistoryLayout row = inflate(R.layout.display_history);
        row.loadHistory(new JSONObject("{\"type\": \"history\"}"), ticket, null);
        assertEquals(FormatUtils.formatValidity(RuntimeEnvironment.getApplication(), 5400), text(row, R.id.validityText));
        assertFalse(text(row, R.id.validFromText).isEmpty());
        assertFalse(text(row, R.id.validToText).equals(text(row, R.id.validFromText)));
    }

    /** A shop row without its own text takes the product's name and its price for the consumer's account. */
    @Test
    public void aShopRowNamesTheProductWithItsPriceAndHidesAfterItsToggleTime() throws Exception {
        JSONObject product = product("single-adult").getJson();
        DisplayBasicShopItemLayout row = inflate(R.layout.display_shopitem);
        JSONObject item = new JSONObject("{\"type\": \"basic-main\", \"show\": {\"toggle_at\": \"[\\\"2020-01-01T00:00:00Z\\\"]\"}}");
        row.setDisplayField(item);
        row.bindItem(item, product, null, null);
        assertEquals("Single ticket, adult", text(row, R.id.text_name));
        assertEquals("3.2 €", text(row, R.id.priceText));
        assertFalse(row.shouldShow());
    }

    /** A timer whose format is no date pattern leaves the timer out of the text. */
    @Test
    public void aTimerFormatThatIsNoDatePatternShowsTheTextWithoutTheTime() throws Exception {
        DisplayTextLayout row = inflate(R.layout.display_text);
        row.bind(new JSONObject("{\"type\": \"text\", \"value\": \"Valid {timer}\", \"timer\": {\"format\": \"quarter\"}}"), null, null, null, 0, null);
        row.show();
        row.refresh();
        assertEquals("Valid", text(row, R.id.text_name).trim());
    }

    /** A text row's icon given as a string naming a backend file (a merchant's logo) is shown. */
    @Test
    public void aTextRowShowsAnIconThatNamesABackendFile() throws Exception {
        DisplayTextLayout row = inflate(R.layout.display_text);
        row.bind(new JSONObject("{\"type\": \"text\", \"value\": \"Seller\", "
                + "\"icon-left\": \"{\\\"content-type\\\": \\\"x-consumergetfile\\\", \\\"value\\\": \\\"logo-1\\\"}\"}"),
                null, MerchantLogoLoader.getInstance(RuntimeEnvironment.getApplication()), null, 0, null);
        assertEquals(android.view.View.VISIBLE, row.getLeftIconImageView().getVisibility());
    }

    /** A box keeps its 5 dp padding and 10 dp margins however often it is drawn. */
    @Test
    public void aBoxDrawnTwiceKeepsItsPaddingAndMargins() throws Exception {
        DisplayTextLayout row = inflate(R.layout.display_text);
        JSONObject item = new JSONObject("{\"type\": \"text\", \"style\": \"box\", \"value\": \"Note\"}");
        row.bind(item, null, null, null, 0, null);
        row.render(item);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        android.view.View area = row.findViewById(R.id.text_area);
        assertEquals((int) (5 * density), area.getPaddingTop());
        assertEquals((int) (5 * density), area.getPaddingLeft());
        assertEquals((int) (10 * density), ((android.view.ViewGroup.MarginLayoutParams) area.getLayoutParams()).leftMargin);
    }
}
