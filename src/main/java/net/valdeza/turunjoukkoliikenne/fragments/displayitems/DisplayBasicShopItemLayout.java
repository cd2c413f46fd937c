/*
 * Displays a "basic-main" shop row: a name text, a price text and a left icon for a category or
 * product. bindItem reads "value", "icon-left" and style parameters from the item JSON. It falls
 * back to the parent object's name and icon code, and formats the parent's price through the
 * PaymentSdk API client with the unit from AccountParser. applyStyle and applyButtonStyle first
 * restore the text size, color and padding captured in onFinishInflate, so a recycled view does
 * not keep an earlier item's heading, link or button look. Visibility follows an optional "show"
 * object whose "toggle_at" is one string split by AccountParser.splitList, with each past time
 * flipping the initial state.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import app.common.FormatUtils;
import app.common.MerchantLogoLoader;
import app.core.PaymentSdk;
import app.security.AccountParser;
import app.security.Clock;

import display.DisplayItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.payiq.vilkku.R;

import org.json.JSONObject;

public class DisplayBasicShopItemLayout extends LinearLayout implements DisplayItem {

    /**
     * Replaced in onFinishInflate by the inflated name view's own color, size and padding; these
     * values restore unstyled text.
     */
    private int defaultColor = Color.WHITE; //default textview color
    private float textSize = 0f;
    private int[] defaultPadding = new int[4];
    private int type = 1; //text

    private LinearLayout textArea;
    private TextView nameView;
    private ProgressBar progressBar;
    private ImageView leftIcon;
    private TextView priceView;
    private JSONObject displayField = null;

    public DisplayBasicShopItemLayout(Context context) {
        super(context);
    }

    public DisplayBasicShopItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayBasicShopItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurrentType() {
        return type;
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Maps named colors to app color resources; any other name returns 0, which applyStyle takes
     * as "not a named color".
     */
    private int colorFor(String color) {
        switch(color) {
            case "success": return ContextCompat.getColor(getContext(), R.color.success);
            case "warning": return ContextCompat.getColor(getContext(), R.color.warning);
            case "highlight": return ContextCompat.getColor(getContext(), R.color.highlight);
            case "critical": return ContextCompat.getColor(getContext(), R.color.critical);
            case "main": return ContextCompat.getColor(getContext(), R.color.app_main_text_tint);
            case "secondary": return ContextCompat.getColor(getContext(), R.color.secondary);
            default: return 0;
        }
    }

    /**
     * "heading1" to "heading3" give 1 to 3; null or any other style gives 0, meaning no heading.
     */
    private int headingLevel(String style) {
        if (style == null) {
            return 0;
        } else if (style.equals("heading1")) {
            return 1;
        } else if (style.equals("heading2")) {
            return 2;
        } else if (style.equals("heading3")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Styles are applied in a fixed order: size reset, typeface and color reset, heading, link
     * color, button, then the explicit color. A later step can override an earlier one; for
     * example, "button" replaces any heading appearance.
     */
    private void applyStyle(HashMap<String, String> stylesAndColor) {
        // Default text color.
        int defColor = this.defaultColor;
        // Default to normal size.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        String style = stylesAndColor.get("style");
        if (style != null) {
            nameView.setTypeface(null, Typeface.NORMAL);
            nameView.setTextColor(this.defaultColor);

            int headingLevel = headingLevel(style);
            if (headingLevel > 0) {
                switch(headingLevel) {
                    case 3: TextViewCompat.setTextAppearance(nameView, R.style.Heading3); break;
                    case 2: TextViewCompat.setTextAppearance(nameView, R.style.Heading2); break;
                    case 1: TextViewCompat.setTextAppearance(nameView, R.style.Heading1); break;
                }
                nameView.setTypeface(null, Typeface.BOLD);
            }

            //Add link color.
            if (style.equals("link")) {
                int linkColorRes = ContextCompat.getColor(getContext(), R.color.app_link_color);
                nameView.setTextColor(linkColorRes);
            }

            applyButtonStyle(stylesAndColor, style.equals("button"));
            // The color left by the style (link blue, button text color or default) becomes the
            // fallback, used below when no "color" is given.
            defColor = nameView.getCurrentTextColor();

        } else {

            applyButtonStyle(stylesAndColor, false);

            nameView.setTypeface(null, Typeface.NORMAL);
        }

        // A name such as "success" resolves to a resource; anything else is tried with
        // Color.parseColor, e.g. "#FF0000". An unparseable value keeps 0, and the color set by the
        // style stays.
        String color = stylesAndColor.get("color");
        if (color != null) {
            int colorValue = colorFor(color);

            //Not internal color, use #XXXXXX color..
            if (colorValue == 0) {
                try {
                    colorValue = Color.parseColor(color);
                } catch (Exception e) {
                }
            }

            if (colorValue != 0) {
                nameView.setTextColor(colorValue);
            }

        } else {
            //Reset styling.
            nameView.setTextColor(defColor);
        }
    }


    /**
     * For buttons, the heading appearance, bold face, padding, background and text color are set.
     * Side margins are 0 when "icon-left" or "icon-right" is given, and the icon-size dimension
     * otherwise. For other styles, the background is cleared, the captured padding restored and
     * the icon-margin dimension used for the margins.
     */
    private void applyButtonStyle(HashMap<String, String> styles, boolean isButton) {
        //Button style, background, padding etc.
        if (isButton) {
            TextViewCompat.setTextAppearance(nameView, R.style.Heading1);

            nameView.setTypeface(null, Typeface.BOLD);

            int padding = getResources().getDimensionPixelOffset(R.dimen.display_button_padding);
            nameView.setPadding(padding, padding, padding, padding);

            //Button style.
            nameView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.button_text_color));

            String rightImage = styles.get("icon-right");
            String leftImage = styles.get("icon-left");

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            int margin = (rightImage != null || leftImage != null) ? 0 : getResources().getDimensionPixelOffset(R.dimen.display_icon_size);
            lp.setMargins(margin, 0, margin, 0);
            nameView.setLayoutParams(lp);

        } else {
            //reset button style
            int margin = getResources().getDimensionPixelOffset(R.dimen.display_icon_margin);

            nameView.setBackgroundResource(0);
            nameView.setPadding(defaultPadding[0], defaultPadding[1], defaultPadding[2], defaultPadding[3]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            lp.setMargins(margin, 0, margin, 0);
        }
    }





    /**
     * type is reset even for null, and a null string leaves the previously shown text in place.
     * Text is parsed as HTML in legacy mode (flags 0).
     */
    private void setText(String str) {
        type = 1; //text
        if (str == null) {
            return;
        }

        nameView.setText(HtmlCompat.fromHtml(str, 0), TextView.BufferType.SPANNABLE);

    }



    @Override
    public boolean shouldShow() {
        boolean isHidden = !isToggleVisible();
        return !isHidden;
    }

    @Override
    public void show() {
        // The name view is also made visible here; hide() only hides the layout itself.
        this.setVisibility(View.VISIBLE);
        nameView.setVisibility(VISIBLE);
    }

    /**
     * Looks up a drawable by name in the app package; an unknown name gives id 0 and returns null.
     * A found drawable is tinted with the app icon color (SRC_IN keeps its shape, replaces its
     * color).
     */
    public Drawable getIconDrawable(String resourceName) {
        int iconResId = getContext().getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());
        if (iconResId > 0) {
            Drawable imageDrawable = ContextCompat.getDrawable(getContext(), iconResId);
            int colorValue = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);
            imageDrawable.setColorFilter(new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_IN));
            return imageDrawable;

        } else {
            return null;
        }
    }


    /**
     * Example: initial "true" with three past toggle times gives true, flipped three times, so
     * false. Here toggle_at is a single string split by AccountParser.splitList, not a JSON array.
     */
    public boolean isToggleVisible() {
        JSONObject toggleField = displayField != null ? displayField.optJSONObject("show") : null;
        if (toggleField == null) {
            //No toggle field, always visible.
            return true;
        }
        String initialState = toggleField.optString("initial");
        String toggleTimes = toggleField.optString("toggle_at");

        boolean visibility = true;
        if (initialState != null && !initialState.isEmpty()) {
            visibility = Boolean.valueOf(initialState);
        }


        ArrayList<String> toggleTimesList = AccountParser.splitList(toggleTimes);

        //Make visibility to switch on each toggle time.
        long currentTime = Clock.getInstance().now();
        for (String thisToggleTime: toggleTimesList) {
           long toggleTime = Clock.parseUtc(thisToggleTime);
           if (toggleTime < currentTime) {
                visibility = !visibility;
           }
        }

        return visibility;
    }

    public ImageView getLeftIconImageView() {
        return leftIcon;
    }


    /**
     * Runs entirely inside one try block, so any exception is logged and leaves the view partly
     * bound.
     */
    public void bindItem(JSONObject item, JSONObject parent, MerchantLogoLoader logoDownloader, MerchantLogoLoader.LogoLoadCallback logoLoadListener) {
        try {
            String resourceName, textContent, leftIconSrc, leftIconCType;

            // Default value for display field.
            textContent = item.optString("value", "");

            // optString returns "" rather than null when the key is missing, so "no icon-left" is
            // detected by the empty check below.
            leftIconSrc = item.optString("icon-left");

            leftIconCType = "";

            //Collect style params into hashmap.
            HashMap<String, String> stylesAndColor = AccountParser.parseParams(item.toString());

            //Get some icon?
            if (leftIconSrc != null && !leftIconSrc.isEmpty()) {

                // icon-left holds its own parameter set: "value" is the resource name and
                // "content-type" chooses between remote logo loading and a local drawable.
                HashMap<String, String> objectData = AccountParser.parseParams(leftIconSrc);
                resourceName = objectData.get("value");
                leftIconCType = objectData.get("content-type");

            } else {
                //Default for iconCode field.
                String iconCode = AccountParser.getIconCode(parent);
                if (iconCode != null && !iconCode.isEmpty()) {
                    // A parent with an icon code gets a remote product logo; the cart icon is
                    // shown until the download arrives.
                    resourceName = "product:" + iconCode;
                    leftIcon.setImageDrawable(getIconDrawable("cart"));
                    leftIconCType = "x-consumergetfile";
                } else {
                    resourceName = "";
                }
            }

            // A null content type (icon-left without one) and any type other than
            // x-consumergetfile both show the cart and are then treated as local files.
            if (leftIconCType != null) {
                if (leftIconCType.equals("x-consumergetfile")) {

                    // The loader gets the image view and the callback, so it can deliver later; a
                    // bitmap returned now is used only when wider than 1 pixel.
                    Bitmap result = logoDownloader.loadLogo(resourceName, getLeftIconImageView(), 0L, logoLoadListener);
                    if (result != null && result.getWidth() > 1) {
                        getLeftIconImageView().setImageBitmap(result);
                    }
                } else
                {
                    leftIcon.setImageDrawable(getIconDrawable("cart"));
                    leftIconCType = "localfile";
                }
            } else {
                leftIcon.setImageDrawable(getIconDrawable("cart"));
                leftIconCType = "localfile";
            }

            // check variables..
            if (textContent.isEmpty()) {
                textContent = AccountParser.getName(parent);
            }

            String priceStr = FormatUtils.formatPriceWithUnit(PaymentSdk.getInstance().getApiClient().getPriceText(parent), AccountParser.getUnit(parent));

            // Styling runs before the text is set, so the new text gets the new appearance.
            applyStyle(stylesAndColor);
            priceView.setText(priceStr);
            textArea.setVisibility(VISIBLE);
            setText(textContent);

            //Set icon from the resource name for local or untyped icons.
            if (leftIconCType.equals("localfile") || leftIconCType.isEmpty()) {
                if (resourceName != null && !resourceName.isEmpty()) {
                    try {
                        leftIcon.setImageDrawable(getIconDrawable(resourceName));
                    } catch (Exception e) {
                        Log.e("DisplayTextLayout", "Exception setting left image", e);
                    }
                }
            }

            // leftIconSrc comes from optString, which never returns null, so this check passes and
            // the icon is made visible on every bind that gets this far.
            if (leftIconSrc != null) {
                leftIcon.setVisibility(VISIBLE);
            }

        } catch (Exception e) {
            String str = Log.getStackTraceString(e);
            Log.e("DisplayTextLayout", str);
        }
    }

    /**
     * Captures the name view's unstyled color, size and padding before any styling, so applyStyle
     * can reset to them; all views must exist before bindItem runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.text_name);

        defaultColor = nameView.getCurrentTextColor();
        textSize = nameView.getTextSize();
        defaultPadding = new int[] {nameView.getPaddingLeft(), nameView.getPaddingTop(), nameView.getPaddingRight(), nameView.getPaddingBottom()};

        textArea = (LinearLayout) findViewById(R.id.text_area);
        leftIcon = (ImageView) findViewById(R.id.iconLeft);
        progressBar = (ProgressBar) findViewById(R.id.display_item_progress);

        priceView = (TextView) findViewById(R.id.priceText);
    }

    @Override
    public void setDisplayField(JSONObject item) {
        displayField = item;
    }
}
