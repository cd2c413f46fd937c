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
}
