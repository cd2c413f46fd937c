package model;

import org.json.JSONObject;

/**
 * A named party of the shop info (shopinfo): the merchant behind the shop, or the shop itself.
 */
public class MerchantInfo {

    private final JSONObject json;

    public MerchantInfo(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name", "");
    }
}
