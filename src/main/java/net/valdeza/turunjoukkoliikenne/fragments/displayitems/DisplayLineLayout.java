/*
 * Shows a single view, found as R.id.line, whose background color comes from the display config.
 * The color is tried as a named app color via ColorResolver, then as a color string via
 * Color.parseColor, and otherwise app_main_color is used. shouldShow always returns true, and the
 * type code is 10.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.common.ColorResolver;

import display.DisplayItem;

import net.payiq.vilkku.R;

import org.json.JSONObject;

public class DisplayLineLayout extends LinearLayout implements DisplayItem {

    private View line;
    /**
     * -1 marks the color as not yet loaded; onFinishInflate fills it once from app_main_color.
     */
    private int defaultColor = -1;
    public DisplayLineLayout(final Context context) {
        super(context);
    }

    public DisplayLineLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayLineLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.line = findViewById(R.id.line);
        if (this.defaultColor == -1) {
            this.defaultColor = ContextCompat.getColor(this.getContext(), R.color.app_main_color);
        }
    }

    /**
     * Needs onFinishInflate to have run, since line is set there. A 0 from ColorResolver means no
     * named match, so parseColor tries strings such as "#FF0000"; a failed parse leaves 0 and the
     * default color is used. "#00000000" also parses to 0 and so gives the default color too.
     */
    @Override
    public void setDisplayField(final JSONObject display) {
        new StringBuilder().append("display").append(display.toString());
        final String colorTxt = display.optString("color", "");
        if (!colorTxt.isEmpty()) {
            final int res = ColorResolver.getColorForName(this.getContext(), colorTxt);
            int parsed = res;
            if (res == 0) try { parsed = Color.parseColor(colorTxt); } catch (final Exception ex) { }
            if (parsed != 0) {
                this.line.setBackgroundColor(parsed);
            } else {
                this.line.setBackgroundColor(this.defaultColor);
            }
        } else {
            this.line.setBackgroundColor(this.defaultColor);
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    public int getCurrentType() {
        return 10;
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

}
