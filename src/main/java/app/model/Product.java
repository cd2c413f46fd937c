package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product of the shop, as the product query returns it.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String json;
    private String requestId = "";

    public Product(JSONObject json) {
        this.json = json.toString();
    }

    public JSONObject getJson() {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String getId() {
        return getJson().optString("id", "");
    }

    /** Where the product applies, sent along with the request that buys it. */
    public ArrayList<Object> getLocations() {
        ArrayList<Object> locations = new ArrayList<>();
        JSONArray list = getJson().optJSONArray("locations");
        for (int i = 0; list != null && i < list.length(); i++) {
            locations.add(list.opt(i));
        }
        return locations;
    }

    public String getName() {
        return getJson().optString("name", "");
    }

    /** The units bought in one payment: the product's "items", or the product itself once. */
    public ArrayList<Object> getItems() {
        ArrayList<Object> items = new ArrayList<>();
        JSONArray list = getJson().optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(list.opt(i));
        }
        if (list == null) {
            items.add(getId());
        }
        return items;
    }

    /** The reference of the payment that buys it. */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
