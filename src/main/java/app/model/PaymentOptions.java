/*
 * Holds the payment choices offered for one purchase: the display titles, the currency, and the
 * lists of allowed and excluded payment methods. Both method lists pass through filterMethods when
 * set, so they only ever contain names this class recognizes. Each title getter returns its
 * default text when the specific title was never set (null); an empty string is returned as it is.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentOptions implements Serializable {

    /**
     * Exact names accepted by filterMethods. Names starting with CREDITCARD or FPS_ are accepted
     * even when they are not listed here.
     */
    public static transient String[] knownPaymentMethods = new String[] {
            "CREDITCARD",
            "IQ_BILLING",
            "IQ_BONUS",
            "FREE_PRODUCT",
            "OPERATOR",
            "CREDITCARD_ACQUIROPAY",
            "TESTPAY1",
            "TESTPAY3",
            "TESTPAY4",
            "MASTERPASS",
            "PH_MOBILEPAY",
            "CREDITCARD_EDENRED",
            "PIVO",
            "FPS_OPENBANK",
            "FPS_GAZPROM",
            "PLUSID",
            "KEVIN",
            "GIFTCARD_FOLI"
    };

    private static final long serialVersionUID = 1L;
    private String buyTitle;
    private String buySubtitle;
    private String currency;
    private String title;
    private String subtitle;
    private String[] allowedMethods = new String[] {};
    private String[] excludedMethods = new String[] {};
    private String defaultTitle = "";
    private String defaultSubtitle = "";
    private String sessionKey = "";
    private String merchantId;

    /**
     * Keeps a method if it starts with "CREDITCARD" or "FPS_", or exactly matches a known name;
     * order and duplicates are kept. For example, {"CREDITCARD_X", "FOO", "PIVO"} becomes
     * {"CREDITCARD_X", "PIVO"}.
     */
    private String[] filterMethods(String[] methods) {
        ArrayList<String> list = new ArrayList<>();
        for (String method : methods) {
            if (method.startsWith("CREDITCARD")) {
                list.add(method);
            } else if (method.startsWith("FPS_")) {
                list.add(method);
            } else {
                for (String knownMethod : knownPaymentMethods) {
                    if (knownMethod.equals(method)) {
                        list.add(method);
                        break;
                    }
                }
            }
        }
        String[] array = new String[list.size()];
        return list.toArray(array);
    }

    /**
     * Null means unset and falls back to the default; the other three title getters follow the
     * same rule.
     */
    public String getTitleValue() {
        return title == null ? defaultTitle : title;
    }

    public String getSubtitleValue() {
        return subtitle == null ? defaultSubtitle : subtitle;
    }

    public String getBuyTitle() {
        return buyTitle == null ? defaultTitle : buyTitle;
    }

    public String getBuySubtitle() {
        return buySubtitle == null ? defaultSubtitle : buySubtitle;
    }

    /**
     * Exact, case-sensitive match against the filtered allowed list; the excluded list is not
     * consulted here.
     */
    public boolean isAllowed(String method) {
        for (String m : allowedMethods) {
            if (m.equals(method)) {
                return true;
            }
        }
        return false;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public String getDefaultSubtitle() {
        return defaultSubtitle;
    }

    public String getCurrency() {
        return currency;
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the stored array, so adding to it throws.
     */
    public List<String> getAllowedMethodsList() {
        return Arrays.asList(allowedMethods);
    }

    public String[] getExcludedMethods() {
        return excludedMethods;
    }

    public List<String> getExcludedMethodsList() {
        return Arrays.asList(excludedMethods);
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public void setDefaultSubtitle(String defaultSubtitle) {
        this.defaultSubtitle = defaultSubtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBuyTitle(String buyTitle) {
        this.buyTitle = buyTitle;
    }

    public void setBuySubtitle(String buySubtitle) {
        this.buySubtitle = buySubtitle;
    }

    public void setAllowedMethods(String[] allowedMethods) {
        this.allowedMethods = filterMethods(allowedMethods);
    }

    public void setExcludedMethods(String[] excludedMethods) {
        this.excludedMethods = filterMethods(excludedMethods);
    }
}
