/*
 * Shows one purchase history entry as a table of icon-and-text rows for valid-from, valid-to,
 * validity and amount. loadHistory stores the display config, the item JSON and the BoughtProduct
 * listener. Only when the config's "type" is "history" does it parse them into a HistoryItem and
 * pass its price, start, end and duration strings to showHistory. show re-runs loadHistory from
 * the stored values and then makes the table and the layout visible, while hide makes both gone.
 * Views are looked up and their icons tinted in onFinishInflate, which must run before showHistory
 * touches them.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.HistoryItem;

import app.model.BoughtProduct;

import app.security.Clock;

import display.DisplayItem;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayHistoryLayout extends  LinearLayout implements DisplayItem {

    private final String logTag = "DisplayHistoryLayout";

    /**
     * Type code returned by getCurrentType; it starts at 5 and showHistory sets it to 5 again.
     */
    private int currentType = 5;
    private TextView validFromText;
    private TextView amountText;
    private TextView validToText;
    private TextView validityText;

    /**
     * itemData, historyListener and displayField hold the last arguments of loadHistory, so show
     * can rebuild the rows from them; itemData and historyListener stay null until loadHistory has
     * run.
     */
    private JSONObject itemData = null;
    private BoughtProduct historyListener;
    private JSONObject displayField = null;

    private ImageView validFromIcon;
    private ImageView validToIcon;
    private ImageView validityIcon;
    private ImageView amountIcon;

    private TableLayout historyTable;

    public DisplayHistoryLayout(final Context context) {
        super(context);
    }

    public DisplayHistoryLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayHistoryLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDisplayField(final JSONObject display) {
        // Only stores the config; nothing is redrawn until show or loadHistory runs, and
        // shouldShow reads the new "show" rules at once.
        this.displayField = display;
    }

    @Override
    public boolean shouldShow() {
        return resolveVisibility();
    }

    /**
     * Null until onFinishInflate has found the table, which is why hide and show check it before
     * use.
     */
    public View getCurrentTarget() {
        return historyTable;
    }

    public int getCurrentType() {
        return currentType;
    }

    @Override
    public void hide() {
        final View target = getCurrentTarget();
        if (target != null) {
            target.setVisibility(View.GONE);
        }

        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        final View target = getCurrentTarget();
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }
        // Rebuilds the rows from the stored state on every show; any exception inside, such as
        // from a null config, is caught and logged in loadHistory.
        loadHistory(this.displayField, this.itemData, this.historyListener);
        setVisibility(View.VISIBLE);
    }

    /**
     * With no config or no "show" object the item is visible. Otherwise "initial" sets the
     * starting value: Boolean.valueOf gives true only for "true" in any letter case and false for
     * any other non-empty text. Each "toggle_at" time earlier than now then flips the value.
     * Example: initial "false" with three toggle times, two of them past, goes false → true →
     * false, so the item is hidden.
     */
    public boolean resolveVisibility() {
        boolean ret = true;
        final JSONObject rules = this.displayField != null ? this.displayField.optJSONObject("show") : null;
        if (rules == null) return ret;
        final String inv = rules.optString("initial");
        final JSONArray toggle = rules.optJSONArray("toggle_at");

        if (inv != null && inv.length() > 0) {
            ret = Boolean.valueOf(inv);
        }
        if (toggle != null) {
            final long nt = Clock.getInstance().now();
            for (int i = 0; i < toggle.length(); i++) {
                final String _t = toggle.optString(i);
                if (Clock.parseUtc(_t) < nt) {
                    ret = !ret;
                }
            }
        }
        return ret;
    }

    /**
     * An empty validity hides the valid-to and validity rows together, even when to is non-empty.
     * An empty from or amount leaves that row's visibility and text as they were before. A null
     * argument throws inside the try and is only logged, so rows already updated keep their new
     * values.
     */
    public void showHistory(final String amount, final String from, final String to, final String validity) {
        this.currentType = 5;
        // Sits outside the try, so it needs historyTable from onFinishInflate.
        this.historyTable.setVisibility(View.VISIBLE);
        try {
            if (!validity.isEmpty()) {
                // validTo
                this.validToText.setText(to);
                this.validityText.setText(validity);
                this.validToText.setVisibility(View.VISIBLE);
                this.validityText.setVisibility(View.VISIBLE);
                this.validToIcon.setVisibility(View.VISIBLE);
                this.validityIcon.setVisibility(View.VISIBLE);
            } else {
                // no validTo
                this.validToText.setVisibility(View.GONE);
                this.validityText.setVisibility(View.GONE);
                this.validToIcon.setVisibility(View.GONE);
                this.validityIcon.setVisibility(View.GONE);
            }

            if (!from.isEmpty()) {
                this.validFromText.setText(from);
                this.validFromText.setVisibility(View.VISIBLE);
                this.validFromIcon.setVisibility(View.VISIBLE);
            }

            // Is there amount available?
            if (!amount.isEmpty()) {
                this.amountText.setText(amount);
                this.amountText.setVisibility(View.VISIBLE);
                this.amountIcon.setVisibility(View.VISIBLE);
            }
        } catch (final Exception ex) {
            android.util.Log.e(logTag, "Execption in showHistory", ex);
        }
    }

    /**
     * The arguments are stored before the type is checked, so a config of another type still
     * replaces what show will use later. A null result from HistoryItem.parse leaves the rows
     * unchanged.
     */
    public void loadHistory(final JSONObject display, final JSONObject data, final BoughtProduct historyListener) {
        try {
            final String rule = display.optString("type");
            this.itemData = data;
            this.historyListener = historyListener;
            this.displayField = display;
            if (rule.equals("history")) {
                final HistoryItem item = HistoryItem.parse(getContext(), data, this.historyListener);
                if (item != null) {
                    this.showHistory(item.getPrice(), item.getStartText(), item.getEndText(), item.getDuration());
                }
            }
        } catch (final Exception ex) {
            android.util.Log.e(logTag, "Exception in loadHistory", ex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read once here and applied to all four icons below.
        final int tint = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);

        this.historyTable = this.findViewById(R.id.historyTable);

        this.validFromIcon = this.findViewById(R.id.validFromIcon);
        this.validToIcon = this.findViewById(R.id.validToIcon);
        this.validityIcon = this.findViewById(R.id.validityIcon);
        this.amountIcon = this.findViewById(R.id.amountIcon);

        this.validFromIcon.setImageResource(R.drawable.validfrom);
        this.validToIcon.setImageResource(R.drawable.validto);
        this.validityIcon.setImageResource(R.drawable.validity);
        this.amountIcon.setImageResource(R.drawable.amount);

        this.validFromText = this.findViewById(R.id.validFromText);
        this.amountText = this.findViewById(R.id.amountText);
        this.validToText = this.findViewById(R.id.validToText);
        this.validityText = this.findViewById(R.id.validityText);

        // SRC_IN keeps each icon's alpha shape and paints it in the tint color. The filter goes on
        // the drawable set just above, so the image must be set before the filter is applied.
        this.validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        this.validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        this.validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        this.amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
    }
}
