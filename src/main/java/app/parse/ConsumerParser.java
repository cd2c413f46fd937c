package app.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.RequestExecutor;
import app.model.UserProfile;
import app.security.AccountParser;

/**
 * Executor of the consumer commands: the reply's consumer fields become a UserProfile.
 */
public class ConsumerParser extends RequestExecutor {

    @Override
    protected Object parseData(JSONObject json) {
        return parseProfile(json);
    }

    public UserProfile parseProfile(JSONObject json) {
        UserProfile profile = new UserProfile();
        profile.setEmail(json.optString("login_identity", ""));
        profile.setFirstName(json.optString("consumer_str_firstname", ""));
        profile.setLastName(json.optString("consumer_str_lastname", ""));
        profile.setPhoneNumber(json.optString("consumer_str_telephone", ""));
        profile.setStreet(json.optString("consumer_str_address", ""));
        profile.setZipCode(json.optString("consumer_str_zip", ""));
        profile.setCity(json.optString("consumer_str_city", ""));
        profile.setCountry(json.optString("consumer_str_country", ""));
        profile.setTimezone(json.optString("consumer_str_timezone", ""));
        profile.setLocale(json.optString("consumer_str_language", ""));
        profile.setMarketingOptIn(json.optBoolean("consumer_bool_marketing", false));
        profile.setVerified(json.optBoolean("consumer_bool_verified", false));
        profile.setAccounts(AccountParser.parseAccounts(json.optJSONArray("consumer_account")));
        profile.setLoginMethods(strings(json.optJSONArray("consumer_list_loginmethods")));
        profile.setAuthMethods(strings(json.optJSONArray("consumer_list_authmethods")));
        profile.setProviders(strings(json.optJSONArray("consumer_list_providers")));
        return profile;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
