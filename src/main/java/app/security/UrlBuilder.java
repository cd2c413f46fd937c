package app.security;

import android.net.Uri;

import java.util.ArrayList;

import app.core.PaymentSdk;

/**
 * Fills the shop's placeholders in a URL and signs it with the shop password, so the page can
 * trust the consumer and shop it names.
 */
public class UrlBuilder {

    /** Replaces each listed placeholder ({shop}, {login}, {lang}, {timestamp}) with its value. */
    public static String fill(String url, ArrayList<String> keys) {
        PaymentSdk sdk = PaymentSdk.getInstance();
        for (String key : keys) {
            String value;
            switch (key) {
                case "shop":
                    value = sdk.getShopIdValue();
                    break;
                case "login":
                    value = sdk.getLoginIdentity();
                    break;
                case "lang":
                    value = sdk.getCurrentLanguage();
                    break;
                case "timestamp":
                    value = String.valueOf(Clock.getInstance().now() / 1000L);
                    break;
                default:
                    continue;
            }
            url = url.replace("{" + key + "}", Uri.encode(value == null ? "" : value));
        }
        return url;
    }

    /** Appends hash = HMAC-SHA512 of the URL under the shop password. */
    public static String sign(String url) {
        String hash = HashUtil.hmacSha512(url, PaymentSdk.getInstance().getPassword());
        return url + (url.contains("?") ? "&" : "?") + "hash=" + hash;
    }
}
