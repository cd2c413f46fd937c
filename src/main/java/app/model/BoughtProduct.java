/*
 * Describes one purchased product as parsed from an order: its texts, barcode settings, validity
 * window and raw price fields, plus a link to the BarcodeOptions group that owns it. Times are
 * epoch milliseconds, while durations arrive in seconds; prepaid, expiry and ttl durations are
 * also kept as truncated milliseconds. Validity checks combine startTime with durationSeconds and
 * graceSeconds against a time the caller passes. getActiveProducts applies those checks to every
 * product of a Basket after stamping each one with the basket's timestamp. The barcode payload and
 * the unique key fall back to values from the owner group, so setOwner must come before either is
 * read.
 */
package app.model;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.parse.DateParser;
import app.security.Clock;

public class BoughtProduct implements Serializable {

    private static final long serialVersionUID = 2L;
    private String title;
    private String subtitle = "";
    private String description = "";
    private String footnote = "";
    private String payload = null;
    private String nfc = "";
    private String productName;
    private String productSku;
    private String productDescription;
    private String productCategory;
    private String uniqueKey;
    private String code;
    private String category;
    private String orderUrl;
    private int quantity;
    private boolean active; //is active
    private boolean redeemed; //redeemed
    private long expiryMillis;
    private long ttlMillis;
    private long prepaidMillis;
    private double rawPrice;
    private double rawAmount;
    private double rawFee;
    private double rawTax;
    private long startTime; //Start timestamp in milliseconds
    /**
     * Defaults of -1 put the end time one second before the start, so a product whose duration is
     * never set is not valid at any positive time.
     */
    private double durationSeconds = -1.0;
    private double graceSeconds = -1.0;
    private long loadTime; //Timestamp of the basket the product was loaded from
    private int barcodeType = 0; //Barcodetype
    private int priority; //Priority
    private BarcodeOptions owner;
    private double expirySeconds;
    private double ttlSeconds;

    private String seriesName;
    private String ticketGroup;
    private String productJson;
    private String orderId;
    private String barcodeTypeName = "";
    private double prepaidSeconds;
    /**
     * Parsed lazily from productJson and kept out of serialization, so after deserialization it is
     * rebuilt on the first getProductObject call.
     */
    private transient JSONObject productObject;

    /**
     * Keeps both units; the cast truncates toward zero, so 1.5 s becomes 1500 ms and 0.0004 s
     * becomes 0 ms. The same holds for the expiry and ttl setters below.
     */
    public void setPrepaidSeconds(double ps) {
        prepaidSeconds = ps;
        prepaidMillis = (long) (ps * 1000.0);
    }

    public void setExpirySeconds(double es) {
        expirySeconds = es;
        expiryMillis = (long) (es * 1000.0);
    }

    public void setTtlSeconds(double ts) {
        ttlSeconds = ts;
        ttlMillis = (long) (ts * 1000.0);
    }

    /**
     * Returns the cached object when present, otherwise parses productJson. On a parse error it
     * logs and returns null, and the next call tries again because nothing is cached.
     */
    public JSONObject getProductObject() {
        if (productObject != null) {
            return productObject;
        }
        if (productJson != null) {
            try {
                productObject = new JSONObject(productJson);
            } catch (JSONException e) {
                Log.e("BoughtProduct", "could not make product json object");
            }
        }
        return productObject;
    }

    /**
     * Reads the optional "barcode" object. optString yields "" for missing keys, so an absent nfc
     * clears the field, while payload is only replaced by a non-empty value.
     */
    public void parseBarcode(JSONObject json) {
        JSONObject barcode = json.optJSONObject("barcode");
        if (barcode != null) {
            barcodeTypeName = barcode.optString("type");
            // Type names map to 1 QR, 2 Aztec, 3 Code39, 4 Code128 and 10 hidden; any other name
            // leaves the previous barcodeType in place.
            if (barcodeTypeName.equals("QR")) {
                barcodeType = 1;
            } else if (barcodeTypeName.equals("Aztec")) {
                barcodeType = 2;
            } else if (barcodeTypeName.equals("Code39")) {
                barcodeType = 3;
            } else if (barcodeTypeName.equals("Code128")) {
                barcodeType = 4;
            } else if (barcodeTypeName.equals("hidden")) {
                barcodeType = 10;
            }
            nfc = barcode.optString("nfc");
            String pl = barcode.optString("payload");
            if (pl != null && pl.length() > 0) {
                payload = pl;
            }
        }
    }

    /**
     * An explicit payload from parseBarcode always wins. Otherwise the linear types 3 and 4 use
     * the owner's value, or the product name when there is no owner. Every other type gets a
     * colon-joined string built from the owner and the validity window.
     */
    public String getPayload() {
        if (payload != null) {
            return payload;
        }
        int bt = getBarcodeType();
        if (bt == 3 || bt == 4) {
            if (owner != null) {
                return owner.getValue();
            }
            return getProductName();
        }
        // The formatter is one shared static instance; its zone is set to UTC on every call before
        // formatting. A start time of 0 therefore prints as 19700101000000.
        DateFormat dfOut = dateFormat;
        dfOut.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date st = new Date(getStartTime());
        Date et = new Date(getEndTime());
        // Field order: owner code, owner value, sku, start, end, category, and the literal "iqt".
        // For example "C:V:SKU:20240101000000:20240101010000:cat:iqt".
        return
                getOwner().getCode() + ":" +
                        getOwner().getValue() + ":" +
                        getProductSku() + ":" +
                        dfOut.format(st) + ":" +
                        dfOut.format(et) + ":" +
                        getCategory() + ":" +
                        "iqt";
    }

    static final private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    /**
     * Returns a stored non-empty key as is. Otherwise it builds owner value + "_" + this product's
     * index in the owner's list, e.g. "A7_2" for the third product, and caches it. Without an
     * owner, or when the product is not in that list, it returns "" and caches nothing.
     */
    public String computeUniqueKey() {
        if (uniqueKey != null && uniqueKey.length() > 0) {
            return uniqueKey;
        }
        if (owner != null) {
            ArrayList<BoughtProduct> list = owner.getProducts();
            if (list != null && list.size() > 0) {
                // indexOf relies on equals, which this class does not override, so only this exact
                // instance matches.
                int i = list.indexOf(this);
                if (i >= 0) {
                    uniqueKey = owner.getValue() + "_" + i;
                    return uniqueKey;
                }
            }
        }
        return "";
    }

    /**
     * Sets each product's loadTime to the basket timestamp and returns the basket's own list
     * rather than a copy. A null basket yields a new empty list.
     */
    public static ArrayList<BoughtProduct> loadProducts(Basket basket) {
        if (basket != null) {
            ArrayList<BoughtProduct> list = basket.getProducts();
            for (BoughtProduct pr : list) {
                pr.setLoadTime(basket.getTimestamp());
            }
            return list;
        }
        return new ArrayList<BoughtProduct>();
    }

    /**
     * Keeps products that are usable now: either valid, or still inside their grace window.
     */
    public static ArrayList<BoughtProduct> getActiveProducts(Basket basket) {
        ArrayList<BoughtProduct> list = loadProducts(basket);
        ArrayList<BoughtProduct> activeList = new ArrayList<BoughtProduct>();
        if (list != null && list.size() > 0) {
            for (BoughtProduct product : list) {
                // The clock is read once per product, so products checked later see a slightly
                // later time.
                if (product.isUsableAt(Clock.get().now())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(DateParser.format(basket.getTimestamp()));
                    sb.append(" ");
                    sb.append(product.getProductSku());
                    activeList.add(product);
                }
            }
        }
        new StringBuilder()
                .append("Found ").append(activeList.size()).append(" active product(s)");
        return activeList;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * With a positive time the result is endTime minus that time. For example, start 1000 and
     * duration 60 s give an end of 61000, so at 31000 the result is 30000. A zero or negative time
     * is returned unchanged, which is never positive, so isValidAt is false.
     */
    public long getRemainingMillis(long currentTime) {
        return (currentTime > 0) ? (getEndTime() - currentTime) : currentTime;
    }

    public long getEndTime() {
        return getStartTime() + (long) (getDurationSeconds() * 1000.0);
    }

    public double getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Grace counts from the start, not from the end, and only applies when it is longer than the
     * duration. For example, duration 60 and grace 90 end the grace window 90000 ms after the
     * start; grace 30 falls back to the normal end time.
     */
    public long getGraceEndTime() {
        return (getGraceSeconds() > getDurationSeconds()) ?
                (getStartTime() + (long) (getGraceSeconds() * 1000.0)) : getEndTime();
    }

    public double getGraceSeconds() {
        return graceSeconds;
    }

    public long getRemainingGraceMillis(long currentTime) {
        return (currentTime > 0) ? (getGraceEndTime() - currentTime) : currentTime;
    }

    /**
     * ttlSeconds starts at 0.0, so this is true unless a ttl of NaN was set.
     */
    public boolean hasTtl() {
        return !Double.isNaN(ttlSeconds);
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public boolean isValidAt(long currentTime) {
        return active && getRemainingMillis(currentTime) > 0;
    }

    /**
     * The grace check does not look at the active flag, so an inactive product still counts as
     * usable while its grace window lasts.
     */
    public boolean isUsableAt(long currentTime) {
        if (isValidAt(currentTime)) {
            return true;
        }
        if (getRemainingGraceMillis(currentTime) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inverse of the mapping in parseBarcode for 1 to 4 only; 10 (hidden) and every other value
     * give "undefined".
     */
    public String typeNameOf(int t) {
        return
                t == 1 ? "QR" :
                        t == 2 ? "Aztec" :
                                t == 3 ? "Code39" :
                                        t == 4 ? "Code128" :
                                                "undefined";
    }

    public void setRawPrice(double rawPrice) {
        this.rawPrice = rawPrice;
    }

    public void setRawFee(double rawFee) {
        this.rawFee = rawFee;
    }

    public void setRawAmount(double rawAmount) {
        this.rawAmount = rawAmount;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public void setRawTax(double rawTax) {
        this.rawTax = rawTax;
    }

    public void setQuantity(int q) {
        quantity = q;
    }

    public void setProductCategory(String pc) {
        productCategory = pc;
    }

    public void setProductDescription(String pd) {
        productDescription = pd;
    }

    public void setTicketGroup(String tg) {
        ticketGroup = tg;
    }

    public String getTicketGroup() {
        return ticketGroup;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSeriesName(String sn) {
        seriesName = sn;
    }

    public void setProductName(String pn) {
        productName = pn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBarcodeTypeName() {
        return barcodeTypeName;
    }

    public void setProductSku(String sku) {
        this.productSku = sku;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setProductJson(String productJson) {
        this.productJson = productJson;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public String getProductName() {
        return productName;
    }

    public String getNfc() {
        return nfc;
    }

    public String getCode() {
        return code;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProductSku() {
        return productSku;
    }

    public double getPrepaidDuration() {
        return prepaidSeconds;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    /**
     * Adds the prepaid duration to a base time in milliseconds; addExpiryMillis and addTtlMillis
     * work the same way with their own durations.
     */
    public long addPrepaidMillis(long m) {
        return m + prepaidMillis;
    }

    public void setOwner(BarcodeOptions barcodeOptions) {
        this.owner = barcodeOptions;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getCategory() {
        return category;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDurationSeconds(double durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setGraceSeconds(double s) {
        graceSeconds = s;
    }

    public long addExpiryMillis(long m) {
        return m + expiryMillis;
    }

    public void setOrderIdValue(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long addTtlMillis(long m) {
        return m + ttlMillis;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public int getPriority() {
        return priority;
    }

    public BarcodeOptions getOwner() {
        return owner;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getDescription() {
        return description;
    }

    public String getFootnote() {
        return footnote;
    }

    public String getSeriesName() {
        return seriesName;
    }

    /** The display entries (a JSON array text) shown while the product is active, or "". */
    public String getActiveDisplayJson(long currentTime) {
        JSONObject json = getProductObject();
        return json == null ? "" : json.optString("display");
    }

    /** The display entries shown in the history once the product is no longer active, or "". */
    public String getInactiveDisplayJson() {
        JSONObject json = getProductObject();
        return json == null ? "" : json.optString("display");
    }

    /** The merchant of the product's JSON, whose logo the list shows, or null. */
    public JSONObject getMerchant() {
        JSONObject json = getProductObject();
        return json == null ? null : json.optJSONObject("merchant");
    }

    /**
     * A valid product shows its ticket group, anything else its series name. An empty pick falls
     * back to the series name, then to the title. For example, a valid product with ticket group
     * "" and series "Day" shows "Day".
     */
    public String getDisplayText(long currentTime) {
        String sn0 = isValidAt(currentTime) ? getTicketGroup() : getSeriesName();
        if (sn0.isEmpty()) {
            sn0 = getSeriesName();
            if (sn0.isEmpty()) {
                sn0 = getTitle();
            }
        }
        return sn0;
    }
}
