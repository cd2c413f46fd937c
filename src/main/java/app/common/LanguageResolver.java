package app.common;

import app.core.PaymentSdk;

public class LanguageResolver {
    /**
     * Tries the logged-in user's language, then the app's current language, then "en". Null and
     * empty both fall through, so the result is never empty.
     */
    public static String getPreferredLanguage() {
        String lang = "";

        if (PaymentSdk.getInstance().getApiClient().isPendingVerification()) {
            lang = PaymentSdk.getInstance().getApiClient().getConsumerLanguage();
        }
        if (lang==null || lang.isEmpty()) {
            // No user language available => take the app locale
            lang = PaymentSdk.getInstance().getCurrentLanguage();
        }
        if (lang == null || lang.isEmpty()) {
            // Must be at least one, so take english as default
            lang = "en";
        }
        return lang;
    }
}
