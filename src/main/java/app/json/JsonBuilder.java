package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.security.HashUtil;

/**
 * Builds one JSON object: reset, put the fields, sign with the shop password into "hash".
 */
public class JsonBuilder {

    protected JSONObject json = new JSONObject();

    public void reset() {
        json = new JSONObject();
    }

    /** Maps and collections become JSON objects and arrays; null becomes JSON null. */
    public void put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void sign(String secret) {
        put("hash", HashUtil.signJson(json, secret));
    }

    public Object build() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
