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
        HashMap<String, Number> map = new HashMap<>();
        JSONObject surplus = product.optJSONObject("surplus");
        if (surplus != null) {
            for (Iterator<String> types = surplus.keys(); types.hasNext(); ) {
                String type = types.next();
                map.put(type, surplus.optDouble(type, 0));
            }
        }
        return map;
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
