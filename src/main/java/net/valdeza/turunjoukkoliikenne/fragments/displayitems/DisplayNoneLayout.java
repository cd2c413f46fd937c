/*
 * A display item with no content: shouldShow always returns false, getCurrentType returns 0, and
 * setDisplayField, hide and show ignore their input and change nothing.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import display.DisplayItem;

import org.json.JSONObject;

public class DisplayNoneLayout extends LinearLayout implements DisplayItem {
    public DisplayNoneLayout(final Context context) {
        super(context);
    }

    public DisplayNoneLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayNoneLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDisplayField(final JSONObject display) {

    }

    @Override
    public boolean shouldShow() {
        return false;
    }

    /**
     * Shares type 0 with DisplayPlaceholderLayout, whose DisplayItem behavior is the same.
     */
    public int getCurrentType() {
        return 0;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

}
