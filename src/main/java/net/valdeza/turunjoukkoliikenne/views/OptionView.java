package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One option row of the purchase screen (view_variant_option): the option's name and the chosen
 * value; a tap opens the option's choices.
 */
public class OptionView extends LinearLayout {

    public JSONObject option;
    public JSONObject selectedValue;

    private final TextView titleText;
    private final TextView valueText;

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = new TextView(context);
        valueText = new TextView(context);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueText);
    }

    /** Shows the option's name and the selected value's name. */
    public void refresh() {
        titleText.setText(option != null ? option.optString("name", option.optString("key")) : "");
        valueText.setText(selectedValue != null ? selectedValue.optString("name", selectedValue.optString("value")) : "");
    }
}
