/*
 * Describes an action attached to a product, either opening the shop or a URL, with a title and
 * optional text taken from a JSON payload.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductAction {

    public enum ActionType {
        SHOP, URL
    }

    private String title, url;
    private String defaultText;
    private ArrayList<String> tags = new ArrayList<>();
    private JSONObject payloadJson;
    private ActionType type;


    /**
     * Looks up the given key in the payload. Without a payload, or when the key is missing, it
     * returns defaultText.
     */
    public String getTextOr(String text) {
        if (payloadJson == null) {
            return defaultText;
        }
        return payloadJson.optString(text, defaultText);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public ActionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setPayloadJson(JSONObject payloadJson) {
        this.payloadJson = payloadJson;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
