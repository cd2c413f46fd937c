package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the shop, as the product query returns it.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private String json;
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

    /** The service area of a ride product (VINKA), a GeoJSON polygon; null for other products. */
    public JSONObject getRoute() {
        return getJson().optJSONObject("route");
    }

    /** Adds a place, such as a ride's trip_from or trip_to, to the locations sent with the purchase. */
    public void addLocation(HashMap<String, String> location) {
        JSONObject product = getJson();
        JSONArray list = product.optJSONArray("locations");
        try {
            product.put("locations", (list != null ? list : new JSONArray()).put(new JSONObject(location)));
        } catch (JSONException e) {
            return;
        }
        json = product.toString();
    }
}
