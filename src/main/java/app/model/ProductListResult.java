package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products of a product reply (consumershopproduct: its "product" list), in reply order.
 */
public class ProductListResult extends ArrayList<Product> {

    public ProductListResult(JSONObject reply) {
        JSONArray list = reply != null ? reply.optJSONArray("product") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null) {
                add(new Product(json));
            }
        }
    }
}
