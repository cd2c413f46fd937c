package app.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ApiClient;
import app.model.PaymentAccount;

/**
 * Reads the consumer's payment accounts and the per-account messages of a reply.
 */
public class AccountParser {

    /** A JSON object's text as key -> value text; empty when the text is no object. */
    public static HashMap<String, String> parseParams(String text) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    /** The strings of a JSON array's text; empty when the text is no array. */
    public static ArrayList<String> splitList(String text) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public static String getName(JSONObject product) {
        return product.optString("name", "");
    }

    /** The file id of a product's own icon (its logo). */
    public static String getIconCode(JSONObject product) {
        return product.optString("logo", "");
    }

    /** A message's default text. */
    public static String parseAccountId(JSONObject json) {
        return json.optString("message", "");
    }

    /** account_messages: account number -> (account type -> text). */
    public static HashMap<String, HashMap<String, String>> parseAccountMap(JSONObject json) {
        HashMap<String, HashMap<String, String>> map = new HashMap<>();
        JSONObject accounts = json.optJSONObject("account_messages");
        if (accounts != null) {
            for (Iterator<String> ids = accounts.keys(); ids.hasNext(); ) {
                String id = ids.next();
                HashMap<String, String> texts = new HashMap<>();
                JSONObject byType = accounts.optJSONObject(id);
                if (byType != null) {
                    for (Iterator<String> types = byType.keys(); types.hasNext(); ) {
                        String type = types.next();
                        texts.put(type, byType.optString(type));
                    }
                }
                map.put(id, texts);
            }
        }
        return map;
    }

    /** The text for an account type, or the default text. */
    public static String buildMessage(JSONObject json, String accountType) {
        for (HashMap<String, String> texts : parseAccountMap(json).values()) {
            if (texts.containsKey(accountType)) {
                return texts.get(accountType);
            }
        }
        return parseAccountId(json);
    }

    /** The methods of a comma-separated list such as "finger,camera". */
    public static String[] parseMethods(String methods) {
        return methods.split("\\s*,\\s*");
    }

    public static ArrayList<PaymentAccount> parseAccounts(JSONArray array) {
        ArrayList<PaymentAccount> accounts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            if (a == null) {
                continue;
            }
            PaymentAccount account = new PaymentAccount(a.optString("type"),
                    a.optString("number"), a.optString("provider"));
            account.setLabel(a.optString("label", ""));
            account.setKind(a.optInt("index", 0));
            account.setAvailable(a.optDouble("available", 0.0));
            account.setMaxAmount(a.optDouble("max_amount", 0.0));
            account.setLimited(a.optBoolean("limited", false));
            account.setEnabled(a.optBoolean("enabled", true));
            account.setDefaultAccount(a.optBoolean("default", false));
            accounts.add(account);
        }
        return accounts;
    }

    /** The currency a product is priced in. */
    public static String getUnit(JSONObject product) {
        return product.optString("currency", "");
    }

    /** The VAT percentage of a product's price, as the server writes it; "" when none. */
    public static String getVat(JSONObject product) {
        return product.optString("vat", "");
    }

    /** The price a ticket was bought at, as the server writes it; "" when none. */
    public static String getPrice(JSONObject product) {
        return product.optString("price", "");
    }

    /** When a ticket starts (start) and ends (deadline), UTC; 0 when not started. */
    public static long getStartTime(JSONObject ticket) {
        return Clock.parseUtc(ticket.optString("start"));
    }

    public static long getEndTime(JSONObject ticket) {
        return Clock.parseUtc(ticket.optString("deadline"));
    }

    /** How long a ticket is valid, in seconds. */
    public static long getDuration(JSONObject ticket) {
        return ticket.optLong("duration", 0);
    }

    /** A product's price for an account type (price: account type -> amount); 0 when none. */
    public static double getPrice(JSONObject product, String accountType) {
        JSONObject prices = product.optJSONObject("price");
        return prices != null ? prices.optDouble(accountType, 0) : 0;
    }

    /** surplus: account type -> the amount paid on top of the price with that account. */
    public static HashMap<String, Number> getSurplusMap(JSONObject product) {
        return getAmounts(product.optJSONObject("surplus"));
    }

    /** An object of account type -> amount (a product's price or surplus) as a map; empty for null. */
    public static HashMap<String, Number> getAmounts(JSONObject byType) {
        HashMap<String, Number> map = new HashMap<>();
        if (byType != null) {
            for (Iterator<String> types = byType.keys(); types.hasNext(); ) {
                String type = types.next();
                map.put(type, byType.optDouble(type, 0));
            }
        }
        return map;
    }

    /** A product's or a category's id. */
    public static String getId(JSONObject json) {
        return json.optString("id", "");
    }

    /** The product's text shown under its name. */
    public static String getInfoText(JSONObject product) {
        return product.optString("description", "");
    }

    /** The seller whose logo a product shows; "" for the shop's own. */
    public static String getSellerKey(JSONObject product) {
        return product.optString("seller", "");
    }

    public static boolean isValidityHidden(JSONObject product) {
        return product.optBoolean("hide_validity", false);
    }

    /** options: the choices a product offers (key, values); variants: the product ids per choice. */
    public static JSONArray getOptions(JSONObject product) {
        return product.optJSONArray("options");
    }

    public static JSONArray getVariants(JSONObject product) {
        return product.optJSONArray("variants");
    }

    /** date_range: how long, in seconds, the product's dates span. */
    public static boolean hasDateRange(JSONObject product) {
        return product.has("date_range");
    }

    public static long getDateRangeSecs(JSONObject product) {
        return product.optLong("date_range", -1);
    }

    /** usage_period: the time a use lasts; usage_count: the trips it holds. */
    public static boolean hasUsagePeriod(JSONObject product) {
        return product.has("usage_period");
    }

    public static long getUsagePeriod(JSONObject product) {
        return product.optLong("usage_period", 0);
    }

    public static long getUsageCount(JSONObject product) {
        return product.optLong("usage_count", 0);
    }

    /** The category of the given id, or null. */
    public static JSONObject findCategory(String id, JSONArray categories) {
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c != null && id.equals(getId(c))) {
                return c;
            }
        }
        return null;
    }

    /** The products of a category ("/" for those without one). */
    public static JSONArray filterProducts(String category, JSONArray products) {
        return filterBy("category", category, products);
    }

    /** The categories under a category ("/" for the top ones). */
    public static JSONArray filterCategories(String parent, JSONArray categories) {
        return filterBy("parent", parent, categories);
    }

    private static JSONArray filterBy(String key, String value, JSONArray list) {
        JSONArray result = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optString(key, "/").equals(value)) {
                result.put(o);
            }
        }
        return result;
    }

    /** The shop info's "feedback" is one item (an object) rather than a list of support items. */
    public static boolean hasSingleFeedback(ApiClient api) {
        return api != null && api.getJson().optJSONArray("feedback") == null;
    }

    /**
     * The "url" and the "description" in the language of the shop info's feedback item (of the
     * first one of a list); a value may itself be by language. Null without feedback.
     */
    public static HashMap<String, String> getFeedbackInfo(ApiClient api, String language) {
        JSONArray list = api == null ? null : api.getJson().optJSONArray("feedback");
        JSONObject feedback = list != null ? list.optJSONObject(0)
                : api == null ? null : api.getJson().optJSONObject("feedback");
        if (feedback == null) {
            return null;
        }
        HashMap<String, String> info = new HashMap<>();
        for (String key : new String[] {"url", "description"}) {
            JSONObject byLanguage = feedback.optJSONObject(key);
            info.put(key, byLanguage != null ? byLanguage.optString(language, "") : feedback.optString(key, ""));
        }
        return info;
    }

    /** The shop's dispute categories: each its "category" and its "description" in the language. */
    public static ArrayList<HashMap<String, String>> parseCategories(ApiClient client, String language) {
        ArrayList<HashMap<String, String>> categories = new ArrayList<>();
        JSONArray list = client.getJson().optJSONArray("dispute_categories");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            HashMap<String, String> category = new HashMap<>();
            category.put("category", item.optString("category"));
            JSONObject description = item.optJSONObject("description");
            category.put("description", description != null ? description.optString(language, "") : "");
            categories.add(category);
        }
        return categories;
    }
}
