/*
 * Builds the display strings for a purchase history row (price, start, end and duration) from a
 * ticket JSON object and, optionally, its BoughtProduct. parse reads the raw figures through
 * AccountParser and lets a "history" entry in the product's title JSON replace the period. It then
 * formats everything with FormatUtils and DateUtils; the getters only return the stored strings.
 */
package app.common;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BoughtProduct;
import app.security.AccountParser;
import app.security.Clock;

public class HistoryItem {
    private final String price;
    private final String startText;
    private final String endText;
    private final String duration;

    public HistoryItem(String price, String startText, String endText, String duration) {
        this.price = price;
        this.startText = startText;
        this.endText = endText;
        this.duration = duration;
    }

    /**
     * Returns null when json is null or when any step throws, for example a price string that
     * Double.parseDouble rejects, so callers must check for null. An empty price string counts as
     * 0.
     */
    public static HistoryItem parse(Context context, JSONObject json, BoughtProduct product) {
        String formattedPrice = "";
        String startText = "";
        String endText = "";
        String duration = "";

        if (json == null) {
            Log.e("HistoryHelper", " NO Product json!");
            return null;
        }

        try {
            String currencyCode = AccountParser.getUnit(json);
            String priceString = AccountParser.getPrice(json);

            double priceValue = 0;
            if (priceString.length() > 0) {
                priceValue = Double.parseDouble(priceString);
            }

            formattedPrice = FormatUtils.formatPrice(context, priceValue, currencyCode);

            long start = AccountParser.getStartTime(json);
            long end = AccountParser.getEndTime(json);
            // A start of 0 falls back to the owner's millis only when a product is given; end has
            // no such fallback.
            if (start == 0 && product != null) {
                start = product.getOwner().getMillis();
            }
            long durationValue = AccountParser.getDuration(json);

            // use the history period from the display info, if present
            if (product != null && product.getTitle() != null) {
                try {
                    JSONArray displayArray = new JSONArray(product.getTitle());
                    // Each matching element overrides the one before, so the last valid "history"
                    // entry wins. An element that is not a JSON object throws JSONException, which
                    // ends the loop but keeps any period already taken.
                    for (int i = 0; i < displayArray.length(); i++) {
                        JSONObject historyInfo = displayArray.getJSONObject(i);
                        if (historyInfo.optString("type", "").equals("history")) {
                            long updatedStart = Clock.parseUtc(historyInfo.optString("from"));
                            long updatedEnd = Clock.parseUtc(historyInfo.optString("to"));
                            // An entry is ignored unless both parsed values are positive and to is
                            // after from. Example: values 5,400,000 apart give a duration of 5400.
                            if (updatedStart > 0 && updatedEnd > 0 && updatedEnd > updatedStart) {
                                start = updatedStart;
                                end = updatedEnd;
                                // update duration by starting time
                                durationValue = (updatedEnd - updatedStart) / 1000L;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("HistoryHelper", "Could not parse display-invalid!");
                }
            }

            String durationText = FormatUtils.formatValidity(context,durationValue);

            // start and end are epoch milliseconds, as DateUtils.formatDateTime expects, shown as
            // a numeric date with year and time.
            startText = DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
            endText = DateUtils.formatDateTime(context, end, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
            duration = durationText;

            return new HistoryItem(formattedPrice, startText, endText, duration);

        } catch (Exception ignored) {
            return null;
        }
    }

    public String getPrice() {
        return price;
    }

    public String getStartText() {
        return startText;
    }

    public String getEndText() {
        return endText;
    }

    public String getDuration() {
        return duration;
    }
}
