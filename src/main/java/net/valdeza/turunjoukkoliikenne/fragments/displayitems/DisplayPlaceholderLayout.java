/*
 * Takes a place in the layout without showing data, with the same inert DisplayItem behavior as
 * DisplayNoneLayout: shouldShow returns false, the type is 0, and setDisplayField, hide and show
 * are empty.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import display.DisplayItem;

import org.json.JSONObject;

public class DisplayPlaceholderLayout extends LinearLayout implements DisplayItem {
    public DisplayPlaceholderLayout(final Context context) {
        super(context);
    }

    public DisplayPlaceholderLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayPlaceholderLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDisplayField(final JSONObject display) {

    }

    @Override
    public boolean shouldShow() {
        // Since show does nothing either, this view's own visibility is whatever its layout gives
        // it.
        return false;
    }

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
