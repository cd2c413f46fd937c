package app.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonBuilder;

/**
 * A JsonBuilder for nested values of a request: a dictionary or a list sent inside a parameter.
 */
public class PayloadBuilder extends JsonBuilder {

    public Object buildList(ArrayList<Object> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item == null ? JSONObject.NULL : JSONObject.wrap(item));
        }
        return array;
    }
}
