/*
 * A TextInputLayout that keeps the edit text background's color filter as it was when the error or
 * drawable state changes. Both overrides save the current filter, let TextInputLayout run, and
 * then put the saved filter back. As a result, any tint the superclass applies to the background
 * is undone.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

public class ValidatorTextInputLayout extends TextInputLayout {

    public ValidatorTextInputLayout(Context context) {
        super(context);
    }

    public ValidatorTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidatorTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyColorFilter(ColorFilter filter) {
        if (getEditText() != null && getEditText().getBackground() != null) {
            getEditText().getBackground().setColorFilter(filter);
        }
    }

    /**
     * Returns null when there is no edit text or no background, and applyColorFilter does nothing
     * in those same cases.
     */
    private ColorFilter getBackgroundDefaultColorFilter() {
        ColorFilter defaultColorFilter;
        if (getEditText() != null && getEditText().getBackground() != null) {
            defaultColorFilter = DrawableCompat.getColorFilter(getEditText().getBackground());
        } else {
            defaultColorFilter = null;
        }
        return defaultColorFilter;
    }

    @Override
    protected void drawableStateChanged() {
        // Read before calling super, because super may replace the filter; reading it afterwards
        // would save the new tint.
        ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        applyColorFilter(defaultColorFilter);
    }

    @Override
    public void setError(CharSequence error) {
        // For example, setting an error text normally tints the background with the error color;
        // the earlier filter is reapplied right after, so the error message still shows but the
        // tint stays as before.
        ColorFilter defaultColorFilter = getBackgroundDefaultColorFilter();
        super.setError(error);
        applyColorFilter(defaultColorFilter);
    }

}
