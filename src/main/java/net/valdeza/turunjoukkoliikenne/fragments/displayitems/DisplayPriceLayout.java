/*
 * Fills a price row from a customer payment info object: a product name joined with its unit, a
 * VAT line and a surplus line for the first matching payment account. Whether the row is shown
 * comes from the "show" object of the field stored by setDisplayField, read by refresh and
 * shouldShow. onFinishInflate must run before updatePriceTexts, because it looks up the three text
 * views that updatePriceTexts writes to. updatePriceTexts reads the field it is passed, not the
 * stored one.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.FeatureFlags;

import app.common.FormatUtils;
import app.core.PaymentSdk;
import app.model.PaymentAccount;
import app.security.AccountParser;
import app.security.Clock;

import display.DisplayItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayPriceLayout extends LinearLayout implements DisplayItem {
    private JSONObject displayField;
    private TextView nameText;
    private TextView priceDetailsText;
    private TextView surplusText;

    // ===== Explicit constructors (Java) =====

    public DisplayPriceLayout(Context context) {
        super(context);
    }

    public DisplayPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayPriceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean refresh() {
        return isShownByToggles();
    }

    /**
     * Starts from "initial" and flips the state once for every "toggle_at" time already in the
     * past. For example, with initial "true" and two past times the result is true again, and with
     * one past time and one future time it is false. Without a stored field or a "show" object the
     * row counts as shown.
     */
    public boolean isShownByToggles() {
        JSONObject show = displayField != null ? displayField.optJSONObject("show") : null;
        if (show == null) return true;

        String initialStr = show.optString("initial");
        JSONArray toggleAt = show.optJSONArray("toggle_at");

        boolean isShown = true;

        // optString returns "" for a missing key, and Boolean.valueOf("") is false. So a "show"
        // object without "initial" starts hidden here, unlike
        // DisplayTextLayout.shouldShow.
        if (initialStr != null) isShown = Boolean.valueOf(initialStr);

        // The current time is read once, so every toggle time is compared against the same
        // instant.
        long now = Clock.getInstance().now();
        if (toggleAt != null) {
            for (int i = 0; i < toggleAt.length(); i++) {
                String timeStr = toggleAt.optString(i);
                long switchTime = Clock.parseUtc(timeStr);

                if (switchTime < now) isShown = !isShown;
            }
        }

        return isShown;
    }

    @Override
    public boolean shouldShow() {
        return isShownByToggles();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }


    public int getCurrentType() {
        return 8;
    }

    @Override
    public void setDisplayField(JSONObject displayField) {
        this.displayField = displayField;
    }

    /**
     * Writes the texts only when the field's "value" is empty; a non-empty value leaves all three
     * views unchanged. Any exception, such as a missing view or a failed lookup, is logged and
     * ends the update early, so some views may already hold new text.
     */
    public void updatePriceTexts(JSONObject displayField, JSONObject customerPaymentInfo) {
        try {
            String value = displayField.optString("value");
            if (value.isEmpty()) {
                String productName = PaymentSdk.getInstance().getApiClient().getPriceText(customerPaymentInfo);
                String productPrice = AccountParser.getUnit(customerPaymentInfo);
                String vat = AccountParser.getVat(customerPaymentInfo);

                // The surplus map's keys are passed as account ids, and only the first account
                // returned is used for the surplus line; with no accounts the surplus line is
                // cleared.
                HashMap surplusMap = AccountParser.getSurplusMap(customerPaymentInfo);
                ArrayList<String> paymentKeys = new ArrayList<>(surplusMap.keySet());

                ArrayList<PaymentAccount> paymentAccounts = PaymentSdk.getInstance().getApiClient()
                        .getAccountsByIds(paymentKeys);

                PaymentAccount selectedAccount = null;
                if (paymentAccounts.size() > 0) selectedAccount = paymentAccounts.get(0);

                if (productName != null) {
                    productName = FormatUtils.formatPriceWithUnit(productName, productPrice);

                    nameText.setText(productName);
                } else {
                    nameText.setText("");
                }

                String vatString = "";
                // With no VAT text, or with the HIDE_VAT_ELEMENTS flag on, the details line is set
                // to an empty string.
                if (vat.length() > 0) {
                    if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS"))
                        vatString = "";
                    else
                        vatString = getContext().getString(R.string.vat_string).replace("{vat}", vat);
                }
                priceDetailsText.setText(vatString);

                String surplus = "";
                if (selectedAccount != null) {
                    // The surplus amount is looked up by the selected account's type and shown
                    // only when it is greater than zero.
                    Number surplusCents = (Number) surplusMap.get(selectedAccount.getAccountType());
                    if (surplusCents.doubleValue() > 0.0) {
                        surplus = getContext().getString(R.string.surplus_string);

                        String price = FormatUtils.formatPrice(getContext(), surplusCents.doubleValue(),
                                productPrice);

                        String paymentType = FormatUtils.localize(getContext(),
                                selectedAccount.getAccountType());

                        // The template's "{surplus}" and "{paymentmethod}" placeholders are
                        // replaced with the formatted amount and the localized account type.
                        surplus = surplus.replace("{surplus}", price);
                        surplus = surplus.replace("{paymentmethod}", paymentType);
                    }
                }
                surplusText.setText(surplus);
            }
        } catch (Exception e) {
            Log.e("DisplayPriceLayout", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = findViewById(R.id.text_name);
        priceDetailsText = findViewById(R.id.text_price_details);
        surplusText = findViewById(R.id.text_price_surplus);
    }
}
