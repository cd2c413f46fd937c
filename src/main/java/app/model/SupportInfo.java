package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's languages and application URL, from the shop info.
 */
public class SupportInfo {

    private final ArrayList<String> languages = new ArrayList<>();
    private final String appUrl;

    public SupportInfo(JSONObject shopInfo) {
        JSONArray list = shopInfo.optJSONArray("languages");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                languages.add(list.optString(i));
            }
        }
        appUrl = shopInfo.optString("application_url", "");
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
