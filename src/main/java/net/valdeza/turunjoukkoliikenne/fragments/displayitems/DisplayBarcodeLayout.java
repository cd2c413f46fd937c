/*
 * Shows a barcode image inside a display-item row; the bitmap is drawn by a BarcodeRenderer that
 * BarcodeGenerator feeds through setBarcode. onFinishInflate finds the image view and creates the
 * renderer, so inflation must happen before setBarcode, hide or show. Whether the row is shown
 * depends on an optional "show" object in the display field: an initial state, then a flip for
 * each "toggle_at" time already past.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import barcode.BarcodeRenderer;

import app.common.BarcodeGenerator;
import app.model.BoughtProduct;
import app.security.Clock;

import display.DisplayItem;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayBarcodeLayout extends LinearLayout implements DisplayItem {

    public ImageView barcodeImage;
    public BarcodeRenderer renderer;
    /**
     * Starts true so that the first show() actually makes the views visible; later show() calls do
     * nothing until hide() runs again.
     */
    private boolean hidden = true;
    private JSONObject displayField = null;
    private int type = 3; //barcode

    public DisplayBarcodeLayout(Context context) {
        super(context);
    }

    public DisplayBarcodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayBarcodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurrentType() {
        return type;
    }

    @Override
    public void hide() {
        hidden = true;
        barcodeImage.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (hidden) {
            hidden = false;
            barcodeImage.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Example: initial "false" with toggle_at holding one past time and one future time gives
     * false, flipped once, so true. Boolean.valueOf treats anything but "true" (in any case) as
     * false, and an empty or missing initial leaves the default true.
     */
    public boolean isToggleVisible() {
        JSONObject toggleField = displayField != null ? displayField.optJSONObject("show") : null;
        if (toggleField == null) {
            //No toggle field, always visible.
            return true;
        }
        String initialState = toggleField.optString("initial");
        JSONArray toggleTimes = toggleField.optJSONArray("toggle_at");

        boolean visibility = true;
        if (initialState != null && !initialState.isEmpty()) {
            visibility = Boolean.valueOf(initialState);
        }

        if (toggleTimes != null) {
            //Make visibility to switch on each toggle time.
            long currentTime = Clock.getInstance().now();
            for (int i = 0; i < toggleTimes.length(); i++) {
                String thisToggleTime = toggleTimes.optString(i);
                long toggleTime = Clock.parseUtc(thisToggleTime);
                // Only times strictly earlier than the clock's now count; each one flips the
                // state, so an even number of past times restores the initial state.
                if (toggleTime < currentTime) {
                    visibility = !visibility;
                }
            }
        }

        return visibility;
    }

    @Override
    public boolean shouldShow() {
        boolean isHidden = !isToggleVisible();
        return !isHidden;
    }

    /**
     * Makes only the image visible; the layout's own visibility stays as hide or show left it.
     */
    public void showImage() {
        type = 3; //barcode
        barcodeImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        barcodeImage = (ImageView) findViewById(R.id.displayBarcodeImage);
        renderer = new BarcodeRenderer(getContext(), barcodeImage, this, null);
    }

    /**
     * The generator renders into this view's renderer; the image is then marked visible whether or
     * not a bitmap has arrived yet.
     */
    public void setBarcode(BarcodeGenerator gen, JSONObject item, BoughtProduct obj, int position) {
        gen.bindBarcode(renderer, item, obj, position);
        showImage();
    }

    @Override
    public void setDisplayField(JSONObject item) {
        displayField = item;
    }
}
