package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.security.AccountParser;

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

    /** price: account type -> the product's price when paid with that account type. */
    public HashMap<String, Number> getPrices() {
        return AccountParser.getAmounts(getJson().optJSONObject("price"));
    }

    /** The lowest of its prices; 0 for a free product or one without prices. */
    public double getPrice() {
        double price = 0;
        boolean first = true;
        for (Number n : getPrices().values()) {
            if (first || n.doubleValue() < price) {
                price = n.doubleValue();
            }
            first = false;
        }
        return price;
    }

    /** The account types it can be paid with. */
    public ArrayList<String> getAllowedAccounts() {
        return new ArrayList<>(getPrices().keySet());
    }

    /** The number of the account the product prefers to be paid from; "" when none. */
    public String getAccountNumber() {
        return getJson().optString("account", "");
    }

    /** The file id of its logo, or null. */
    public String getLogo() {
        String logo = getJson().optString("logo", "");
        return logo.isEmpty() ? null : logo;
    }

    /** Its flags, such as VINKA for a product ordered through the travel order wizard. */
    public ArrayList<String> getFlags() {
        ArrayList<String> flags = new ArrayList<>();
        JSONArray list = getJson().optJSONArray("flags");
        for (int i = 0; list != null && i < list.length(); i++) {
            flags.add(list.optString(i));
        }
        return flags;
    }

    /** The message shown with it on the purchase screen. */
    public String getMessage() {
        return getJson().optString("message", "");
    }

    /** Adds a place (latitude, longitude, normalized address) to its locations. */
    public void addLocation(HashMap<String, String> location) {
        JSONObject product = getJson();
        try {
            product.append("locations", new JSONObject(location));
        } catch (Exception ignored) {
        }
        json = product.toString();
    }

    /** The route an ordered ride follows, or null before it is known. */
    public JSONObject getRoute() {
        return getJson().optJSONObject("route");
    }
}
