/*
 * Builds one signed JSON API command for a shop and sends it through a RequestExecutor. The
 * constructor fills the parameter map with fixed fields, the caching mode, a random value and any
 * device location. Callers then add fields with put, putAll or the setters. build writes the map
 * into the shared JsonBuilder, adds the shop and login identity, and signs the result with the
 * shop password. The static request id is a separate process-wide sequence: resetIdSeed starts a
 * session, refreshRequestId advances it, and getRequestId returns the current id.
 */
package app.request;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.core.PaymentSdk;
import app.exception.RequestException;
import app.json.JsonBuilder;
import app.json.RequestExecutor;
import app.model.ApiResponse;
import app.security.CacheRules;
import app.security.Clock;
import app.security.LocationProvider;

public class ApiRequest<Resp> {

    final String command;

    private String requestName;
    private String session = "none";
    private String shopId;
    private String shopPassword;

    private long validatorStampId = -1;
    /**
     * Stays force_skip_cache for commands that CacheRules does not mark as cacheable;
     * shouldUseCache reads it.
     */
    private String cacheMode = "force_skip_cache";

    /**
     * Shared by every request: the current id and the parts it is built from, restarted by
     * resetIdSeed.
     */
    private static String cachedRequestId = "";
    private static long sessionStart = 0, nonceSeed = 0, counter = 0;

    final HashMap<String, Object> params = new HashMap<String, Object>();

    final JsonBuilder jsonBuilder;
    final RequestExecutor sender;

    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Each character is drawn on its own from the 16 uppercase hex digits with SecureRandom; the
     * constructor sends 64 of them as the random field.
     */
    public static String randomString(int len) {
        Random random = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) {
            b.append(hexDigits[random.nextInt(hexDigits.length)]);
        }
        return b.toString();
    }

    /**
     * Builds an id lazily on first use, then keeps returning the same id until refreshRequestId is
     * called again.
     */
    public static String getRequestId() {
        if (cachedRequestId.isEmpty()) {
            refreshRequestId();
        }
        return cachedRequestId;
    }

    /**
     * Session start is in whole seconds and the seed is in 0 to 9999; the counter restarts so the
     * next refresh ends in 1.
     */
    public static void resetIdSeed() {
        sessionStart = Clock.getInstance().now() / 1000L;
        nonceSeed = new Random().nextInt(10000);
        counter = 0;
    }

    /**
     * Each call bumps the counter, so ids differ even within one second. With sessionStart 1000,
     * now 1005, seed 42 and the first refresh, the id is 1000_1005_42_1. Before resetIdSeed has
     * run, the first and third parts are 0.
     */
    public static void refreshRequestId() {
        counter++;
        long now = Clock.getInstance().now() / 1000L;
        cachedRequestId = String.format(Locale.US, "%d_%d_%d_%d", sessionStart, now, nonceSeed, counter);
    }

    public ApiRequest(String command, JsonBuilder jsonBuilder, RequestExecutor sender, String string,
                      HashMap<String, String> putMap) {
        // A consumerset request is named consumerget, unless consumerset is cacheable, in which
        // case the name below replaces it.
        if (command.equals("consumerset")) {
            setRequestName("consumerget");
        }
        if (putMap != null && !putMap.isEmpty()) {
            for (Map.Entry<String, String> entry : putMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        CacheRules rules = CacheRules.getInstance();

        // The string argument matters only for cacheable commands. force_skip_cache is tested
        // first, so a string that holds both flags skips the cache.
        if (rules.isCacheable(command)) {
            setRequestName(command);
            cacheMode = "cache_rules";
            if (string != null) {
                if (string.contains("force_skip_cache")) {
                    cacheMode = "force_skip_cache";
                } else if (string.contains("force_cache")) {
                    cacheMode = "force_cache";
                }
            }
        }
        this.command = command;
        shopId = PaymentSdk.getInstance().getShopIdValue();
        shopPassword = PaymentSdk.getInstance().getPassword();
        this.jsonBuilder = jsonBuilder;
        this.sender = sender;
        final String deviceToken = PaymentSdk.getInstance().getDeviceToken();
        if (!deviceToken.isEmpty()) {
            put("identity_plugindata", deviceToken);
        }
        put("version", "1");
        put("random", randomString(64));
        LocationProvider gps = LocationProvider.getInstance();

        if (gps != null) {
            HashMap<String, String> info = gps.getLocationInfo();

            // An empty location map adds no location field. Otherwise the field is a one-element
            // list, kept as an ArrayList so ProductCount.addToPayload can later append product
            // locations to it. Timestamp is left out when empty, and accuracy is left out when
            // empty.
            if (!info.isEmpty()) {
                ArrayList<Object> locations = new ArrayList<>();
                HashMap<String, Object> f = new HashMap<>();

                f.put("latitude", info.get("LATITUDE"));
                f.put("longitude", info.get("LONGITUDE"));
                f.put("type", info.get("PROVIDER"));

                String timeStr = info.get("TIMESTAMP");
                if (timeStr != null && !timeStr.isEmpty()) {
                    f.put("timestamp", timeStr);
                }
                String accuracyStr = info.get("ACCURACY");
                if (!accuracyStr.isEmpty()) {
                    f.put("accuracy", accuracyStr);
                }
                locations.add(f);
                put("location", locations);
            }


        }
    }

    public void put(String key, Object value) {
        // nulls are sent as empty strings
        if (value == null) {
            value = "";
        }
        params.put(key, value);
    }

    /**
     * The executor gets this request and the shop password; the response is then stamped with the
     * shop id.
     */
    public ApiResponse send(String url) throws RequestException {
        ApiResponse response = sender.execute(this, url, shopPassword);
        response.setShopId(shopId);
        // attach this request to the response
        response.setRequest(this);
        return response;
    }

    public Object get(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * The builder is shared, so reset clears whatever an earlier build left in it.
     */
    public String build() {
        jsonBuilder.reset();

        if (shopId != null) {
            jsonBuilder.put("shop", shopId);
        } else {
            Log.e("Message", "Error, shop ID is null");
        }
        // The register and login sessions, and these three commands, are built without
        // login_password.
        if (!getSession().equals("register") && !getSession().equals("login")) {

            boolean needsLoginIdentity = !(
                    command.equals("shopinfo")
                            || command.equals("serverinfo")
                            || command.equals("consumeroauth")
            );

            // add the login id unless the request already has one
            if (get("login_password") == null && needsLoginIdentity) {
                jsonBuilder.put("login_password", PaymentSdk.getInstance().getUserId());
            }
        }
        // Params are written after the shop and login identity; entries with a null key are
        // skipped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                jsonBuilder.put(entry.getKey(), entry.getValue());
            }
        }

        // The command goes in last and signing comes after every field; without a shop password
        // the body is returned without a sign call.
        jsonBuilder.put("command", command);
        if (shopPassword != null && !shopPassword.isEmpty()) {
            jsonBuilder.sign(shopPassword);
        } else {
            Log.e("Message", "shop pw missing!");
        }
        return jsonBuilder.toString();
    }

    public String getSession() {
        return session;
    }

    public long getValidatorStampDbKeyId() {
        return validatorStampId;
    }


    /**
     * Caching is allowed unless the mode is force_skip_cache, and it is refused whenever the Clock
     * reports its time as mocked.
     */
    public boolean shouldUseCache() {
        boolean retval = !cacheMode.equals("force_skip_cache");
        Clock.getInstance().now();
        boolean mocked = Clock.getInstance().isMocked();

        // if timestamp cache is enabled, and the time is tampered
        if (retval && mocked) {
            retval = false;
        }
        return retval;
    }

    /**
     * Sets the server session.
     */
    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public String toString() {
        // Shop ids longer than 9 characters are cut to their first and last four around an
        // ellipsis, so ABCDEFGHIJKL shows as ABCD…IJKL.
        StringBuilder str = new StringBuilder("[" + getCommand() + "] request to ");
        int len = getShopId().length();
        if (len > 9) {
            str.append(getShopId().substring(0, 4));
            str.append('\u2026');
            str.append(getShopId().substring(len - 4, len));
        } else {
            str.append(getShopId());
        }
        str.append(" for ");
        str.append(PaymentSdk.getInstance().getLoginIdentity());
        return str.toString();
    }

    private String getShopId() {
        return shopId;
    }

    /**
     * Unlike put, values are copied as given, so nulls stay null instead of becoming empty
     * strings.
     */
    public void putAll(HashMap<String, Object> values) {
        if (values != null) {
            this.params.putAll(values);
        }
    }

    public String getRequestName() {
        return requestName;
    }

    public String getCacheMode() {
        return cacheMode;
    }

    public String getCommand() {
        return command;
    }

    public String getShopPassword() {
        return shopPassword;
    }

    public void setRequestName(String name) {
        this.requestName = name;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopPassword(String pw) {
        this.shopPassword = pw;
    }
}
