package app.model;

import org.json.JSONObject;

/**
 * The server info reply: the server's own settings, and the name it knows the device's consumer
 * by (empty for a consumer not logged in).
 */
public class ServerInfo {

    private final JSONObject json;

    public ServerInfo(JSONObject json) {
        this.json = json;
    }

    public String getFirstName() {
        return json.optString("consumer_str_firstname", "");
    }

    public JSONObject getJson() {
        return json;
    }
}
