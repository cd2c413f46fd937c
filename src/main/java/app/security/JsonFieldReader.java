/*
 * Reads consumer profile fields from a JSON object, using key names held in public fields that can
 * be reassigned. The string getters use optString and return an empty string when a key is absent,
 * while getPendingRegistration uses getJSONArray and throws JSONException when the key is missing
 * or is not an array.
 */
package app.security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldReader {
    public String telephoneKey = "consumer_str_telephone";
    public String pendingKey = "consumer_registration_pending";
    public String languageKey = "consumer_str_language";
    public String pendingTelephoneKey = "consumer_pending_str_telephone";

    public JsonFieldReader() { }

    public String getLanguage(JSONObject data) throws JSONException {
        return data.optString(languageKey);
    }

    public JSONArray getPendingRegistration(JSONObject data) throws JSONException {
        return data.getJSONArray(pendingKey);
    }

    public String getTelephone(JSONObject data) throws JSONException {
        return data.optString(telephoneKey);
    }
    public String getPendingTelephone(JSONObject data) throws JSONException {
        return data.optString(pendingTelephoneKey);
    }
}
