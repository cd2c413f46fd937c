package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's settings from the shop info reply: its web shop and support addresses, the
 * placeholders its URLs may carry, the locator page, payment options and descriptions.
 */
public class ApiClient {

    private final JSONObject json;
    private final PaymentOptions options = new PaymentOptions();

    public ApiClient(JSONObject json) {
        this.json = json;
        JSONObject pay = json.optJSONObject("payment_options");
        if (pay != null) {
            options.setCurrency(pay.optString("currency", "EUR"));
            options.setTitle(pay.optString("title", ""));
            options.setSubtitle(pay.optString("subtitle", ""));
            options.setBuyTitle(pay.optString("buy_title", ""));
            options.setBuySubtitle(pay.optString("buy_subtitle", ""));
            options.setDefaultTitle(pay.optString("default_title", ""));
            options.setDefaultSubtitle(pay.optString("default_subtitle", ""));
            options.setAllowedMethods(toArray(pay.optJSONArray("allowed_methods")));
            options.setExcludedMethods(toArray(pay.optJSONArray("excluded_methods")));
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
        return json.optString("support_url", "");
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

    public String getAddress() {
        return json.optString("shop_address", "");
    }

    public PaymentOptions getOptions() {
        return options;
    }

    public PaymentOptions getPaymentOptions() {
        return options;
    }

    /** The shop's description by language. */
    public JSONObject getTranslations() {
        return json.optJSONObject("translations");
    }

    public SupportInfo getSupportInfo() {
        return new SupportInfo(json);
    }

    public JSONObject getJson() {
        return json;
    }
}
