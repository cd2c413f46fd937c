/*
 * Builds a list of icon-plus-text entries from a JSON object whose "values" array holds entries
 * with a "value" text and an optional "icon-left" object. setValues inflates one child row per
 * entry and calls loadIcon to fill its icon. The icon comes either from a drawable resource named
 * by the icon's "value", tinted with the app icon color, or from MerchantLogoLoader for
 * "x-consumergetfile" content. The DisplayItem methods are inert: shouldShow returns false,
 * getCurrentType returns 1, and setDisplayField, hide and show do nothing.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.MerchantLogoLoader;

import display.DisplayItem;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayIconSetLayout extends LinearLayout implements DisplayItem {

    /**
     * Last object passed to setValues, compared by reference to skip repeated calls with the same
     * object.
     */
    private JSONObject values = new JSONObject();
    public DisplayIconSetLayout(final Context context) {
        super(context);
    }

    public DisplayIconSetLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayIconSetLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * "localfile" resolves a drawable by name, and an unknown name sets a null image.
     * "x-consumergetfile" asks the loader with a refresh time of 0, sets whatever bitmap it
     * returns at once and forwards onImageLoaded. Any other content type leaves the view
     * unchanged.
     */
    private void loadIcon(final ImageView view, final JSONObject object, final MerchantLogoLoader loader, final MerchantLogoLoader.LogoLoadCallback onImageLoaded) {
        String type = object.optString("content-type");
        final String val = object.optString("value");

        if (type == null) type = "localfile";
        if (type.equals("localfile")) {
            try {
                final Drawable drawable = loadDrawable(val);
                view.setImageDrawable(drawable);
            } catch (final Exception ex) {
                android.util.Log.e("DisplayTextLayout", "Exception setting right image", ex);
            }
        } else if (type.equals("x-consumergetfile")) {
            view.setImageBitmap(loader.loadLogo(val, view, 0, onImageLoaded));
        }
    }

    public Drawable loadDrawable(final String val) {
        // getIdentifier returns 0 for an unknown name, so the method then returns null; a found
        // drawable gets the same SRC_IN tint as the other icons.
        final int resource = this.getContext().getResources().getIdentifier(val, "drawable", this.getContext().getPackageName());
        if (resource > 0) {
            final Drawable drawable = ContextCompat.getDrawable(this.getContext(), resource);
            final int color = ContextCompat.getColor(this.getContext(), R.color.app_icons_tint_color);
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            return drawable;
        }
        return null;
    }

    public void setValues(final JSONObject values, final MerchantLogoLoader loader, final MerchantLogoLoader.LogoLoadCallback imageLoadCallback) {
        // Compared by reference: the same object returns at once, while an equal but distinct
        // object builds the rows again.
        if (this.values == values) return;
        this.values = values;

        final JSONArray array = values.optJSONArray("values");
        // Rows are appended after any existing children; this loop removes none.
        for (int i = 0; i < array.length(); i++) {
            final JSONObject value = array.optJSONObject(i);
            // Inflated with this as parent but attachToRoot false, so the row gets LinearLayout
            // params while inflate returns the row itself, which is then added explicitly.
            final View child = LayoutInflater.from(getContext()).inflate(R.layout.display_iconset_single, this, false);
            final ImageView picture = child.findViewById(R.id.display_iconset_single_icon);
            final TextView text = child.findViewById(R.id.display_iconset_single_text);
            this.addView(child);
            // An entry without an icon-left object shows its text alone.
            final JSONObject icon = value.optJSONObject("icon-left");
            if (icon != null) {
                loadIcon(picture, icon, loader, imageLoadCallback);
            }
            text.setText(value.optString("value"));
            this.requestLayout();
        }
    }

    @Override
    public void setDisplayField(final JSONObject display) {

    }

    @Override
    public boolean shouldShow() {
        // Always false, and show and hide do nothing, so this view's visibility is left as its
        // layout sets it.
        return false;
    }

    public int getCurrentType() {
        return 1;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

}
