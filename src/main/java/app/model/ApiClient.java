package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.MerchantInfo;

/**
 * The shop's settings from the shop info reply: its web shop and support addresses, the
 * placeholders its URLs may carry, the locator page, payment options and descriptions.
 */
public class ApiClient {

    private final JSONObject json;
    private final PaymentOptions options = new PaymentOptions();

    public ApiClient(JSONObject json) {
        this.json = json;
        // The options' merchant fields: the consumer shop's id and password, the registration
        // shop's id and password, and the merchant's own secret and token.
        JSONObject pay = json.optJSONObject("options");
        if (pay != null) {
            options.setCurrency(pay.optString("currency", "EUR"));
            options.setAllowedMethods(toArray(pay.optJSONArray("payment_methods")));
            options.setExcludedMethods(toArray(pay.optJSONArray("excluded_methods")));
            options.setDefaultTitle(pay.optString("consumer_shop", ""));
            options.setDefaultSubtitle(pay.optString("consumer_shop_password", ""));
            options.setBuyTitle(pay.optString("register_shop", ""));
            options.setBuySubtitle(pay.optString("register_shop_password", ""));
            options.setTitle(pay.optString("merchant_secret", null));
            options.setSubtitle(pay.optString("merchant_token", null));
        }
    }

    private static String[] toArray(JSONArray list) {
        String[] out = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.optString(i);
        }
        return out;
    }

    /** The web shop's URL, with {command}, {shop}, {login} placeholders. */
    public String getToken() {
        return json.optString("shop_url", "");
    }

    public String getSupport() {
        JSONObject feedback = json.optJSONObject("feedback");
        return feedback == null ? "" : feedback.optString("url", "");
    }

    /** The placeholders that may be filled in the shop's URLs. */
    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        JSONArray list = json.optJSONArray("url_keys");
        for (int i = 0; list != null && i < list.length(); i++) {
            keys.add(list.optString(i));
        }
        return keys;
    }

    /** The locator page's address. */
    public String getPath() {
        return json.optString("locator_url", "");
    }

    /** The service alerts' address. */
    public String getAddress() {
        return json.optString("alerts_url", "");
    }

    public PaymentOptions getOptions() {
        return options;
    }

    public PaymentOptions getPaymentOptions() {
        return options;
    }

    /** The shop's description by language. */
    public JSONObject getTranslations() {
        return json.optJSONObject("description");
    }

    public SupportInfo getSupportInfo() {
        return new SupportInfo(json);
    }

    /** The shop's feedback items when it has several: category, description and url by language. */
    public JSONArray getItems() {
        return json.optJSONArray("feedback");
    }

    public JSONObject getJson() {
        return json;
    }

    /** The other shops offered from this one (external_shops: title and url each). */
    public ArrayList<ProductAction> getExternalShops() {
        ArrayList<ProductAction> shops = new ArrayList<>();
        JSONArray list = json.optJSONArray("external_shops");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject shop = list.optJSONObject(i);
            if (shop != null) {
                ProductAction action = new ProductAction();
                action.setType(ProductAction.ActionType.SHOP);
                action.setTitle(shop.optString("title"));
                action.setUrl(shop.optString("url"));
                shops.add(action);
            }
        }
        return shops;
    }

    /** The merchant behind the shop, or null. */
    public MerchantInfo getMerchant() {
        JSONObject merchant = json.optJSONObject("merchant");
        return merchant == null ? null : new MerchantInfo(merchant);
    }

    /** The shop itself (its name). */
    public MerchantInfo getShopDetails() {
        return new MerchantInfo(json);
    }
}
