/*
 * Shows one text row from a JSON display field, with optional left and right icons that are either
 * drawables found by name, barcodes or logos loaded through MerchantLogoLoader. bind stores the
 * field, product, renderer and index, then calls render, which applies styling through applyStyle
 * and setButtonStyle and sets the icons. The default text size, color and padding are captured in
 * onFinishInflate and used to reset the view each time it is styled. show and refresh drive
 * updateTimer, which rebuilds the "{timer}" text from the field's "timer" object. isHidden stops
 * updateTimer from rendering while the row is hidden.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import app.common.BarcodeGenerator;
import app.common.ColorResolver;
import app.common.FormatUtils;
import app.common.MerchantLogoLoader;
import app.model.BoughtProduct;
import app.security.AccountParser;
import app.security.Clock;

import display.DisplayItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import barcode.BarcodeRenderer;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayTextLayout extends LinearLayout implements DisplayItem {
    /**
     * Barcode binder from bind; setIconBarcode does nothing until both it and displayData are set.
     */
    private BarcodeGenerator renderer;
    private int itemIndex;

    private final String logTag = "DisplayTextLayout";
    private ImageView iconRight;
    private ImageView iconLeft;
    private TextView text;
    /**
     * Set to 1 by setText; updateTimer only builds the clock text and rewrites the value while it
     * equals 1.
     */
    private int currentType = 1;
    private boolean isButton = false;
    /**
     * Starts true, so updateTimer does not render before show has run.
     */
    private boolean isHidden = true;
    private boolean barcodeLoaded = false;

    private ProgressBar progressBar;
    private JSONObject displayField;
    private String styleName = "";
    /**
     * 0xffffffff (opaque white) is treated as "no color" and replaced with the app's main text
     * tint.
     */
    private int textColor = 0xffffffff;
    private int[] defaultPadding = new int[4];
    private float textSize = 0;
    private LinearLayout textArea;
    /**
     * Maps "heading1" to "heading3" to levels 1 to 3; null and every other style give 0, meaning
     * no heading appearance.
     */
    private int headingLevel(String style) {
        if (style==null) {
            return 0;
        } else if (style.equals("heading1")) {
            return 1;
        } else if (style.equals("heading2")) {
            return 2;
        } else if (style.equals("heading3")) {
            return 3;
        }
        return 0;
    }

    private BoughtProduct displayData;

    /**
     * Rebuilds the look of the text from the field on each call, starting from the cached default
     * size and a normal typeface so that styles from an earlier render do not carry over. Order
     * matters: alignment, then style-specific appearance, then the "size", "weight" and "color"
     * overrides, which are applied last so they win. initialTextColor ends up as the color to
     * restore when the field sets no "color".
     */
    private void applyStyle(JSONObject displayField) {
        int initialTextColor = textColor;
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTypeface(null, Typeface.NORMAL);
        if (textColor == 0xffffffff)
            textColor = ContextCompat.getColor(getContext(), R.color.app_main_text_tint);

        String style = displayField.optString("style", "");
        styleName = style;
        isButton = false;
        String align = displayField.optString("align", "");

        switch (align) {
            case "left":
                text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case "right":
                text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                // A missing or unknown "align" centers the text.
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
        }

        if (!style.isEmpty()) {
            text.setTypeface(null, Typeface.NORMAL);
            text.setTextColor(textColor);

            int headingLevel = headingLevel(style);
            // A heading appearance can change the text size and color, and the typeface is forced
            // to bold after it.
            if (headingLevel > 0) {
                switch (headingLevel) {
                    case 1:
                        TextViewCompat.setTextAppearance(text, R.style.Heading1);
                        break;
                    case 2:
                        TextViewCompat.setTextAppearance(text, R.style.Heading2);
                        break;
                    case 3:
                        TextViewCompat.setTextAppearance(text, R.style.Heading3);
                        break;
                }
                text.setTypeface(null, Typeface.BOLD);
            }

            if (style.equals("link")) {
                int linkColor2 = ContextCompat.getColor(getContext(), R.color.app_link_color);
                text.setTextColor(linkColor2);
            }

            if (style.equals("info")) {
                text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // The "info" style is always left-aligned and never shows the right icon; render
                // also checks styleName so it does not show that icon again.
                iconRight.setVisibility(GONE);
            } else if (align.isEmpty())
                text.setGravity(Gravity.CENTER);

            // Any style other than "button" goes through the non-button branch, which restores the
            // default padding and margins.
            setButtonStyle(displayField, style.equals("button"));

            // Read after the heading and button appearances are applied, so the restore color
            // includes their changes.
            initialTextColor = text.getCurrentTextColor();

            if (style.equals("box")) {
                // Box text is one pixel smaller than the default size; the margins (10dp) and
                // padding (5dp) are converted from dp so they scale with screen density.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);

                int boxMargin = 10;
                float boxMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, boxMargin,
                        getContext().getResources().getDisplayMetrics());

                if (textArea.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams =
                            (MarginLayoutParams) textArea.getLayoutParams();
                    layoutParams.leftMargin = (int) boxMarginPx;
                    layoutParams.rightMargin = (int) boxMarginPx;
                    layoutParams.topMargin = (int) boxMarginPx;
                    layoutParams.bottomMargin = (int) boxMarginPx;
                }

                int boxPadding = 5;
                int boxPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        boxPadding, getContext().getResources().getDisplayMetrics());

                textArea.setPadding(boxPaddingPx, boxPaddingPx, boxPaddingPx, boxPaddingPx);

                String backgroundColor = displayField.optString("background_color");

                int backgroundColorInt = ColorResolver.getColorForName(getContext(),
                        backgroundColor);
                // A color name the resolver doesn't know is tried as hex, adding a leading '#'
                // when missing. For example "ff0000" becomes "#ff0000". An empty or invalid value
                // throws inside the try and leaves the value at 0, so no background is set.
                if (backgroundColorInt == 0) {
                    try {
                        if (backgroundColor.charAt(0) != '#') backgroundColor = "#" + backgroundColor;
                        backgroundColorInt = Color.parseColor(backgroundColor);
                    } catch (Exception exception) {
                    }
                }
                if (backgroundColorInt != 0) {
                    PaintDrawable paintDrawable = new PaintDrawable(backgroundColorInt);
                    paintDrawable.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            15, getContext().getResources().getDisplayMetrics()));
                    textArea.setBackground(paintDrawable);
                }
            }

        } else {
            styleName = "";
            setButtonStyle(displayField, false);
            text.setTypeface(null, Typeface.NORMAL);
            int linkColor = ContextCompat.getColor(getContext(), R.color.app_main_text_tint);
            text.setTextColor(linkColor);
            initialTextColor = linkColor;
        }

        // "size" is in sp and replaces the size chosen above; 0 or a missing value keeps it.
        int textSizeSp = displayField.optInt("size", 0);
        if (textSizeSp > 0)
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

        String fontWeight = displayField.optString("weight");
        switch (fontWeight) {
            case "normal":
                text.setTypeface(null, Typeface.NORMAL);
                break;
            case "bold":
                text.setTypeface(null, Typeface.BOLD);
                break;
            case "semibold":
                // Weight 600 needs Typeface.create from API 28 (P); older versions use plain bold
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    text.setTypeface(Typeface.create(null, 600, false));
                } else {
                    text.setTypeface(null, Typeface.BOLD);
                }
                break;
        }

        String colorValue = displayField.optString("color");
        if (!colorValue.isEmpty()) {
            int colorInt = ColorResolver.getColorForName(getContext(), colorValue);
            // Names are resolved first and then tried as a color string; an unparseable value
            // keeps whatever color the style set.
            if (colorInt == 0) {
                try {
                    colorInt = Color.parseColor(colorValue);
                } catch (Exception e) {
                }
            }
            if (colorInt != 0) text.setTextColor(colorInt);
        } else
            text.setTextColor(initialTextColor);
    }

    /**
     * Stores the flag and switches the text between button and plain looks. The button look uses
     * the Heading1 appearance, bold, the button background, button padding and white text. The
     * plain look restores the padding captured in onFinishInflate and uses icon-margin side
     * margins.
     */
    private void setButtonStyle(JSONObject displayField, boolean isButton) {
        this.isButton = isButton;
        if (isButton) {
            TextViewCompat.setTextAppearance(text, R.style.Heading1);
            text.setTypeface(null, Typeface.BOLD);
            text.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
            int padding = getResources().getDimensionPixelOffset(R.dimen.display_button_padding);
            text.setPadding(padding, padding, padding, padding);
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            // Side margins only when no icon is set
            String rightIconUri = displayField.optString("icon-right", "");
            String leftIconUri = displayField.optString("icon-left", "");
            LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
            int margin = getResources().getDimensionPixelOffset(R.dimen.display_icon_size);
            // When either icon is set, the button has no side margins; otherwise each side gets
            // one icon width.
            if (!rightIconUri.isEmpty() || !leftIconUri.isEmpty()) margin = 0;

            layoutParams.setMargins(margin, 0, margin, 0);
            text.setLayoutParams(layoutParams);
        } else {
            int margin = getResources().getDimensionPixelOffset(R.dimen.display_icon_margin);
            text.setBackgroundResource(0);
            text.setPadding(defaultPadding[0], defaultPadding[1], defaultPadding[2], defaultPadding[3]);
            LayoutParams layoutParams = (LayoutParams) text.getLayoutParams();
            // Changes the layout params in place without calling setLayoutParams, so the new
            // margins apply on the next layout pass.
            layoutParams.setMargins(margin, 0, margin, 0);
        }
    }

    /**
     * Needs the product and renderer stored by bind; before bind it does nothing and barcodeLoaded
     * stays false.
     */
    private void setIconBarcode(ImageView imageView) {
        if (displayData != null && renderer != null) {
            // "waltti" codes get a fixed image size
            if (displayData.getCode().equals("waltti")) {
                LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
                lp.width = lp.height =
                        getResources().getDimensionPixelOffset(R.dimen.qr_code_waltti_image_size);
                imageView.setLayoutParams(lp);
            }
            BarcodeRenderer barcodeRenderer =
                    new BarcodeRenderer(getContext(), imageView, this, null);
            // The flag is set before binding starts, so isBarcodeLoaded reports true even while
            // the barcode is still being produced.
            barcodeLoaded = true;
            renderer.bindBarcode(barcodeRenderer, displayField, displayData, itemIndex);
        }
    }

    private void setText(String value) {
        // currentType is set even when value is null, in which case the current text is kept.
        currentType = 1;
        if (value == null) return;
        // The value is parsed as legacy-mode HTML, so tags in the field's value are shown as
        // styled spans.
        text.setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY),
                TextView.BufferType.SPANNABLE);
    }

    @Override
    public void hide() {
        // The flag stops updateTimer from rendering or writing text while the row is hidden.
        isHidden = true;
        setVisibility(View.GONE);
        text.setVisibility(GONE);
        textArea.setVisibility(GONE);
        iconRight.setVisibility(GONE);
        iconLeft.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public boolean refresh() {
        // Checks visibility first and then updates the timer text; the timer update happens even
        // when the row should be hidden.
        boolean ret = shouldShow();
        updateTimer();
        return ret;
    }

    @Override
    public void show() {
        // The flag is cleared before render and refresh so that updateTimer, called through
        // refresh, writes the timer text.
        isHidden = false;
        hideProgress();
        render(displayField);
        refresh();
        setVisibility(VISIBLE);
    }

    public DisplayTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayTextLayout(Context context) {
        super(context);
    }

    /**
     * Empties the text and both icons, and hides the icons and the progress bar; the row itself
     * stays visible.
     */
    public void clear() {
        hideProgress();
        text.setText("");
        iconLeft.setImageBitmap(null);
        iconRight.setImageBitmap(null);
        iconRight.setVisibility(GONE);
        iconLeft.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Looks up a drawable resource by name in this app's package and tints it with the icon tint
     * color. An unknown or empty name gives id 0 and returns null.
     */
    public Drawable loadDrawable(String uri) {
        int id = getContext().getResources().getIdentifier(uri, "drawable", getContext().getPackageName());
        if (id > 0) {
            Drawable res = ContextCompat.getDrawable(getContext(), id);
            int tintColor = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);
            if (res != null) res.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            return res;
        }
        return null;
    }

    /**
     * Builds the timer text and puts it in place of "{timer}" in the field's value. With neither
     * "from" nor "to", it formats the timestamp (or now, when "timestamp" parses to zero or less)
     * using a medium date-time for "{longtime}", "timediff" or an empty format, and otherwise uses
     * format as a SimpleDateFormat pattern. A positive "from" or "to" instead formats the time
     * left until it, clamped at zero, and "to" wins when both are set.
     */
    public void updateTimer() {
        if (displayField == null)
            return;

        JSONObject timerConfig = displayField.optJSONObject("timer");
        if (timerConfig != null) {
            String format = timerConfig.optString("format");
            long timerStart = Clock.parseUtc(timerConfig.optString("from"));
            long timerEnd = Clock.parseUtc(timerConfig.optString("to"));
            long timestamp = Clock.parseUtc(timerConfig.optString("timestamp"));

            long now = Clock.getInstance().now();
            if (timestamp <= 0) timestamp = now;

            String timerText = "";

            if (currentType == 1) {
                if (format != null) {
                    Locale locale = FormatUtils.getLocale(getContext());

                    if (timerStart == 0 && timerEnd == 0) {
                        if (format.equals("{longtime}") || format.equals("timediff") || format.isEmpty()) {
                            timerText = FormatUtils.formatDateTimeMedium(timestamp);
                        } else {
                            try {
                                // An invalid pattern throws here and leaves the timer text empty.
                                DateFormat df = new SimpleDateFormat(format, locale);
                                timerText = df.format(new Date(timestamp));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else
                    timerText = FormatUtils.formatDateTimeMedium(timestamp);
            }

            if (timerStart > 0) {
                long duration = timerStart - Clock.getInstance().now();
                // A time already passed gives a duration of 0 rather than a negative one.
                if (duration < 0) duration = 0;
                timerText = FormatUtils.formatWithPattern(getContext(), format, duration);
            }

            if (timerEnd > 0) {
                long duration = timerEnd - Clock.getInstance().now();
                if (duration < 0) duration = 0;
                timerText = FormatUtils.formatWithPattern(getContext(), format, duration);
            }

            if (currentType == 1) {
                // Re-rendering resets the style and icons before the value is rewritten with the
                // current timer text.
                if (!isHidden) render(displayField);
                if (!isHidden) {
                    String valueText = displayField.optString("value");
                    if (valueText != null) valueText = valueText.replace("{timer}", timerText);

                    setText(valueText);
                }
            }
        }
    }

    @Override
    public boolean shouldShow() {
        JSONObject showField = displayField != null ? displayField.optJSONObject("show") : null;
        if (showField == null) return true;

        boolean visibility = true;
        String initial = showField.optString("initial");
        JSONArray toggleAt = showField.optJSONArray("toggle_at");
        if (initial != null && initial.length() > 0) visibility = Boolean.valueOf(initial);


        if (toggleAt != null) {
            long now = Clock.getInstance().now();
            for (int i = 0; i < toggleAt.length(); i++) {
                String toggleAtValue = toggleAt.optString(i);
                if (toggleAtValue != null) {
                    long toggle = Clock.parseUtc(toggleAtValue);
                    if (toggle < now) visibility = !visibility;
                }
            }
        }
        return visibility;
    }

    public int getCurrentType() {
        return currentType;
    }

    public ImageView getLeftIconImageView() {
        return iconLeft;
    }

    public ImageView getRightIconImageView() {
        return iconRight;
    }

    @Override
    public void setDisplayField(JSONObject displayField) {
    }

    public boolean isBarcodeLoaded() {
        return barcodeLoaded;
    }

    // Shows the progress bar in place of the text and the icons
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        text.setVisibility(GONE);
        iconLeft.setVisibility(GONE);
        iconRight.setVisibility(GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Resolves the icon specs, shows the text area, applies the style and then sets the icons. An
     * icon given as an object is read directly. Its content type defaults to "localfile", which is
     * looked up by resource name; "x-barcode" goes to setIconBarcode. When a "timer" object is
     * present the value is not set here, because updateTimer writes it with the timer filled in.
     * This reads the stored field, so bind must have run before.
     */
    public void render(JSONObject displayField) {
        hideProgress();

        try {
            JSONObject right = displayField.optJSONObject("icon-right");
            JSONObject left = displayField.optJSONObject("icon-left");
            // An icon given as a string holds its parameters as bind parses them.
            if (right == null && displayField.optString("icon-right").length() > 0)
                right = new JSONObject(AccountParser.parseParams(displayField.optString("icon-right")));
            if (left == null && displayField.optString("icon-left").length() > 0)
                left = new JSONObject(AccountParser.parseParams(displayField.optString("icon-left")));

            String rightContentType = "", rightValue = "";
            if (right != null) {
                rightContentType = right.optString("content-type", "");
                rightValue = right.optString("value", "");
            }

            String leftValue = "", leftContentType = "";
            if (left != null) {
                leftValue = left.optString("value", "");
                leftContentType = left.optString("content-type", "");
            }

            textArea.setVisibility(VISIBLE);
            text.setVisibility(VISIBLE);
            applyStyle(displayField);

            JSONObject timerConfig = this.displayField.optJSONObject("timer");
            if (timerConfig == null)
                setText(displayField.optString("value", ""));

            if (rightContentType.isEmpty() && rightValue != null) {
                rightContentType = "localfile";
            }
            if (leftContentType.isEmpty() && leftValue != null) {
                leftContentType = "localfile";
            }

            if (rightContentType.equals("localfile")) {
                try {
                    iconRight.setImageDrawable(loadDrawable(rightValue));
                } catch (Exception ex) {
                    Log.e(logTag, "Exception setting right image", ex);
                }
            } else if (rightContentType.equals("x-barcode")) {
                setIconBarcode(iconRight);
            }

            try {
                if (leftContentType.equals("localfile")) {
                    try {
                        iconLeft.setImageDrawable(loadDrawable(leftValue));
                    } catch (Exception ex) {
                        Log.e(logTag, "Exception setting right image", ex);
                    }
                } else if (leftContentType.equals("x-barcode")) {
                    setIconBarcode(iconLeft);
                }

                // A side with no icon is made INVISIBLE when the other side has a value, so it
                // keeps its space and both sides take equal width; with neither icon it is GONE.
                if (left != null) iconLeft.setVisibility(VISIBLE);
                else if (rightValue.length() > 0)
                    iconLeft.setVisibility(INVISIBLE);
                else iconLeft.setVisibility(GONE);
                if (right != null && !styleName.equals("info")) iconRight.setVisibility(VISIBLE);
                else if (leftValue.length() > 0 && !styleName.equals("info"))
                    iconRight.setVisibility(INVISIBLE);
                else iconRight.setVisibility(GONE);

            } catch (Exception ex) {
                Log.e(logTag, Log.getStackTraceString(ex));
            }
        } catch (Exception ex) {
            Log.e(logTag, Log.getStackTraceString(ex));
        }
    }


    /**
     * Stores the field, product, renderer and index that render, setIconBarcode and updateTimer
     * read later. For "text" items it loads "x-consumergetfile" icons through the logo loader,
     * then renders. Other item types are stored but not rendered here. Exceptions are logged, not
     * thrown.
     */
    public void bind(JSONObject displayField, BoughtProduct data,
                     MerchantLogoLoader logoLoader, MerchantLogoLoader.LogoLoadCallback callback,
                     int itemIndex, BarcodeGenerator renderer) {
        this.renderer = renderer;
        this.displayField = displayField;
        this.displayData = data;
        this.itemIndex = itemIndex;
        hideProgress();
        try {
            String itemType = displayField.optString("type");
            String iconLeftUrl = displayField.optString("icon-left");
            String iconRightUrl = displayField.optString("icon-right");

            String leftImageValue = "", leftDisplayContentType = "";
            // Icon strings are parsed into parameters; a missing key leaves the value or content
            // type null, and the null checks below skip it.
            if (iconLeftUrl != null && iconLeftUrl.length() > 0) {
                HashMap<String, String> params =
                        AccountParser.parseParams(iconLeftUrl);
                leftImageValue = params.get("value");
                leftDisplayContentType = params.get("content-type");
            }

            String rightImageValue = "", rightDisplayContentType = "";
            if (iconRightUrl != null && iconRightUrl.length() > 0) {
                HashMap<String, String> params = AccountParser.parseParams(iconRightUrl);
                rightImageValue = params.get("value");
                rightDisplayContentType = params.get("content-type");
            }

            if (itemType.equals("text")) {
                if (leftDisplayContentType != null &&
                        leftDisplayContentType.equals("x-consumergetfile")) {
                    // The bitmap returned by loadLogo is set at once; the view and callback are
                    // passed on to the loader as well.
                    final Bitmap logoArray = (logoLoader.loadLogo(leftImageValue, getLeftIconImageView(),
                            0, callback));
                    getLeftIconImageView().setImageBitmap(logoArray);
                }
                if (rightDisplayContentType != null &&
                        rightDisplayContentType.equals("x-consumergetfile")) {
                    final Bitmap logoArray = (logoLoader.loadLogo(rightImageValue,
                            getRightIconImageView(),
                            0, callback));
                    getRightIconImageView().setImageBitmap(logoArray);
                }

                render(displayField);
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        text = findViewById(R.id.text_name);
        textColor = text.getCurrentTextColor();
        textSize = text.getTextSize();
        defaultPadding = new int[] {text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom()};
        textArea = findViewById(R.id.text_area);

        iconRight = findViewById(R.id.iconRight);
        // The right icon gets a default drawable here, and getDrawable below depends on it being
        // set before the tint is applied.
        iconRight.setImageResource(R.drawable.feedback);
        int tintColor = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);

        text.setTypeface(null, Typeface.NORMAL);

        if (textColor == 0xffffffff)
            textColor = ContextCompat.getColor(getContext(), R.color.app_main_text_tint);

        iconRight.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        iconLeft = findViewById(R.id.iconLeft);

        progressBar = findViewById(R.id.display_item_progress);
    }

}
