/*
 * Shows one image described by a JSON object, with optional looping animations, a "security" style
 * that resizes it to a fixed square, and time-based show rules. bind is the entry point. It
 * restarts animations from the "animation" array, then uses "content-type" to load a named
 * drawable ("localfile"), a URL through Picasso ("x-url") or a logo through MerchantLogoLoader
 * ("x-consumergetfile"), and clears the image for any other type. applyStyle and setImage share
 * originalSize, recorded in onFinishInflate, to restore the size when the style is not "security".
 * shouldShow evaluates the "show" rules of the last bound data, and hide and show switch both this
 * layout and the image.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.common.MerchantLogoLoader;

import app.security.Clock;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import display.DisplayItem;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class DisplayImageLayout extends LinearLayout implements DisplayItem {

    private final String logTag = "DisplayImageLayout";

    /**
     * Picasso keeps only a weak reference to its Target, so this field holds it strongly until the
     * bitmap arrives; each new URL load replaces it.
     */
    public Target picassoTarget;

    private ImageView image;

    /**
     * Set to 2 here and in setImage; setPlaceHolderImageFromAssets shows the placeholder only
     * while it is 2.
     */
    private int imageState = 2;
    /**
     * Last object given to bind, compared by reference to tell new data from a repeated bind; its
     * "show" object feeds isVisibleByRules.
     */
    private JSONObject imageData = null;

    /**
     * Stays true until show is called, and while true it stops setPlaceHolderImageFromAssets from
     * making the image visible.
     */
    private boolean hidden = true;

    /**
     * Width and height of the image's layout params as inflated, used to undo the "security" size.
     */
    private Pair<Integer, Integer> originalSize = null;
    /**
     * Last applied animation array, used by setAnimations to skip an equal array, and the
     * animators started for it, which are cancelled before new ones start.
     */
    private JSONArray animations = null;
    private final ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

    private void animateMove(final View v) {
        // CycleInterpolator(1) runs one sine period per cycle. Over each 5 s the value goes from
        // this layout's x to half the image width, back to the start, the same distance past it
        // and back again, repeating forever.
        final ObjectAnimator bounce = ObjectAnimator.ofFloat(v, "translationX", this.getX(), (float) v.getWidth()/2f);
        bounce.setDuration(5000);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        bounce.setInterpolator(new CycleInterpolator(1));
        bounce.start();
        animators.add(bounce);
    }

    private void animateRotate(final View v) {
        // One full turn every 3 s at constant speed, repeating forever.
        final ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation", 0f, 90f, 180f, 270f, 360f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.start();
        animators.add(rotate);
    }

    private void animatePulse(final View v) {
        // With start 0.7 and end 0.9 the sine cycle drives the scale 0.7 → 0.9 → 0.7 → 0.5 → 0.7
        // every 2 s. Both axes use equal settings and start together, so they stay in step.
        final ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 0.7f, 0.9f);
        final ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 0.7f, 0.9f);
        scaleDownX.setDuration(2000);
        scaleDownY.setDuration(2000);

        scaleDownX.setRepeatCount(ValueAnimator.INFINITE);
        scaleDownY.setRepeatCount(ValueAnimator.INFINITE);
        scaleDownX.setInterpolator(new CycleInterpolator(1));
        scaleDownY.setInterpolator(new CycleInterpolator(1));

        scaleDownX.start();
        scaleDownY.start();

        animators.add(scaleDownX);
        animators.add(scaleDownY);
    }

    private void forceAnimationScale() {
        // Reads the system animator duration scale, 0 when unset. When it is not 1, the method
        // looks up ValueAnimator.setDurationScale by reflection, and any reflection failure is
        // logged and ignored.
        final float scale = android.provider.Settings.Global.getFloat(this.getContext().getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        if (scale != 1.0f) {
            try {
                final Class clazz = Class.forName("android.animation.ValueAnimator");
                clazz.getMethod("setDurationScale", float.class);
            } catch (final Exception ex) {
                android.util.Log.e(logTag, "Exception in forcing the animations, ignored", ex);
            }
        }
    }

    private void animateReset(final View v) {
        // Targets the image rather than v, holding scale at 1 on both axes for 1 ms. The animators
        // join the list, so the loop in setAnimations' null branch stops them too.
        final ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this.image, "scaleX", 1f, 1f);
        final ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this.image, "scaleY", 1f, 1f);
        scaleDownX.setDuration(1);
        scaleDownY.setDuration(1);
        scaleDownX.setInterpolator(new CycleInterpolator(1));
        scaleDownY.setInterpolator(new CycleInterpolator(1));
        scaleDownX.start();
        scaleDownY.start();
        animators.add(scaleDownX);
        animators.add(scaleDownY);
    }

    public int getCurrentType() {
        return 2;
    }

    @Override
    public void setDisplayField(final JSONObject display) {

    }

    @Override
    public boolean shouldShow() {
        return this.isVisibleByRules();
    }

    public View getCurrentTarget() {
        return image;
    }

    @Override
    public void hide() {
        this.hidden = true;
        setVisibility(View.GONE);
        image.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.hidden = false;
        setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
    }

    /**
     * A non-null array that equals the current one returns without restarting anything.
     * clearAnimation only affects view animations. Running ObjectAnimators are cancelled before new
     * ones start, and stop in the null branch.
     */
    public synchronized void setAnimations(final JSONArray animations) {
        if (animations != null) {
            if (animations.equals(this.animations)) return;
            for (final ObjectAnimator a : animators) {
                a.cancel();
            }
            animators.clear();
            forceAnimationScale();
            image.clearAnimation();
            this.animations = animations;
            // Each directive adds its own animators, so several can run at once. Unknown or
            // non-string entries, which read as "", start nothing, and an empty array only cancels
            // the old animators.
            for (int i = 0; i < animations.length(); i++) {
                final String directive = animations.optString(i, "");
                if (directive.equals("move")) animateMove(image);
                if (directive.equals("rotate")) animateRotate(image);
                if (directive.equals("scale")) animatePulse(image);
            }
        } else {
            animateReset(image);
            for (final ObjectAnimator a : animators) {
                a.reverse();
                a.end();
                a.cancel();
            } animators.clear();
            this.animations = null;
            image.clearAnimation();
            image.setAnimation(null);
        }
    }

    public void clearImage() {
        // Forgetting imageData makes the next bind count as new data, even when it passes the same
        // object again.
        image.setImageBitmap(null);
        this.imageData = null;
        this.animations = null;
        image.clearAnimation();
        image.setAnimation(null);
    }

    public Drawable loadDrawable(final String val) {
        // Unknown names give 0 from getIdentifier and so a null drawable; unlike the icon list, no
        // tint is applied.
        final int resource = this.getContext().getResources().getIdentifier(val, "drawable", this.getContext().getPackageName());
        if (resource > 0) {
            return ContextCompat.getDrawable(this.getContext(), resource);
        }
        return null;
    }

    /**
     * Works on layout, not this; bind passes this. The style is applied before loading so the size
     * is already right when onPrepareLoad shows the placeholder. A failed load keeps the
     * placeholder, and only a successful load sets the bitmap and calls the callback.
     */
    public void loadImageFromUrl(final DisplayImageLayout layout, final String url, final String style, final MerchantLogoLoader.LogoLoadCallback onImageLoadCallback) {
        layout.applyStyle(style);
        layout.picassoTarget = new Target() {
            @Override public void onBitmapFailed(final Exception e, final Drawable errorDrawable) { }
            @Override public void onPrepareLoad(final Drawable placeHolderDrawable) {
                layout.setPlaceHolderImageFromAssets();
            }
            @Override public void onBitmapLoaded(final android.graphics.Bitmap bitmap, final Picasso.LoadedFrom from) {
                layout.setImage(bitmap, style);
                if (onImageLoadCallback != null) {
                    onImageLoadCallback.onLoaded();
                }
            }
        };
        Picasso.get().load(url).into(layout.picassoTarget);
    }

    /**
     * Null data clears the image. Animations are reapplied on every call, before the content-type
     * branch, and a missing "animation" array resets them. Binding the same object again for an
     * "x-url" image only reapplies the style, without a new download.
     */
    public void bind(final JSONObject data, final MerchantLogoLoader logoLoader, final MerchantLogoLoader.LogoLoadCallback onImageLoadCallback) {
        if (data == null) {
            clearImage();
            return;
        }

        final String imageType = data.optString("content-type");
        boolean imageChanged = false;
        this.setAnimations(data.optJSONArray("animation"));
        try {
            final String style = data.optString("style");

            if (this.imageData != data) {
                imageChanged = true;
            } else {
                if (imageType.equals("x-url")) {
                    applyStyle(style);
                    return;
                }
            }

            this.imageData = data;

            final String refreshTime = data.optString("refresh");
            // Parsed "refresh" time; it gates logo reloads below and is passed to the loader.
            final long timestamp = refreshTime != null ? Clock.parseUtc(refreshTime) : 604800000L;

            if (imageType.equals("localfile")) {
                final Drawable drawable = loadDrawable(data.optString("value"));
                this.image.setImageDrawable(drawable);
                applyStyle(style);
            }  else if (imageType.equals("x-url")) {
                loadImageFromUrl(this, data.optString("value"), style, onImageLoadCallback);
            } else if (imageType.equals("x-consumergetfile")) {
                final String merchantLogoUrl = data.optString("value");
                // Reloads when the refresh time has passed or the data object is new, so the same
                // object with a future refresh time does nothing. A null logoLoader skips the
                // load.
                if (Clock.getInstance().now() >= timestamp || imageChanged) {
                    if (logoLoader != null) {
                        // setImage ignores a null bitmap, so a null result from the loader keeps
                        // the previous image; applyStyle then makes the image visible.
                        setImage(logoLoader.loadLogo(merchantLogoUrl, this.getImageView(), timestamp, onImageLoadCallback), style);
                        applyStyle(style);
                    }
                }
            } else {
                clearImage();
            }
        } catch (final Exception ex) {
            Log.e(logTag, "Exception when binding image data", ex);
        }

    }

    /**
     * Same rules as the history item but read from the bound image data, and null entries in
     * "toggle_at" are skipped. Example: no "initial" and two past toggle times go true → false →
     * true, so the image shows.
     */
    public boolean isVisibleByRules() {
        boolean ret = true;
        final JSONObject rules = this.imageData != null ? this.imageData.optJSONObject("show") : null;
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
                if (_t != null) {
                    if (Clock.parseUtc(_t) < nt) {
                        ret = !ret;
                    }
                }
            }
        }
        return ret;
    }

    public DisplayImageLayout(final Context context) {
        super(context);
    }

    /**
     * Always makes the image visible. "security" records the original size if it is not yet
     * recorded and sets width and height to qr_code_image_size. Any other style, null included,
     * restores the recorded size. Example: inflated at 200×100 px, "security" makes it square, and
     * a later "" style brings back 200×100.
     */
    public void applyStyle(final String style) {
        this.image.setVisibility(View.VISIBLE);
        boolean applied = false;

        if (style != null && style.equals("security")) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.image.getLayoutParams();
            if (originalSize == null)
                originalSize = new Pair<>(params.width, params.height);
            applied = true;
            params.width = params.height = getResources().getDimensionPixelOffset(R.dimen.qr_code_image_size);
            this.image.setLayoutParams(params);
        }

        if (!applied && originalSize != null) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.image.getLayoutParams();
            if (params != null) {
                params.width = originalSize.first;
                params.height = originalSize.second;
                this.image.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = findViewById(R.id.image);
        // Recorded before any style runs, so it holds the sizes from the layout XML.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.image.getLayoutParams();
        if (originalSize == null)
            originalSize = new Pair<>(params.width, params.height);
    }

    /**
     * A null bitmap changes only imageState and the remembered animation array. Otherwise sizing
     * follows the same rule as applyStyle. Forgetting the array means the next setAnimations call
     * restarts animations even for an equal array.
     */
    public void setImage(final Bitmap qrCodeImage, final String style) {
        imageState = 2;
        this.animations = null;

        if (qrCodeImage != null) {
            boolean applied = false;

            try {
                if (style != null && style.equals("security")) {
                    applied = true;
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.image.getLayoutParams();
                    params.width = params.height = getResources().getDimensionPixelOffset(R.dimen.qr_code_image_size);
                    this.image.setLayoutParams(params);
                }
                this.image.setImageBitmap(qrCodeImage);
            } catch (final Exception ex) {
                android.util.Log.e(logTag, "Exception when setting image", ex);
            }

            if (!applied && originalSize != null) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.image.getLayoutParams();
                if (params != null) {
                    params.width = originalSize.first;
                    params.height = originalSize.second;
                    this.image.setLayoutParams(params);
                }
            }
        }
    }

    public void setPlaceHolderImageFromAssets() {
        image.setImageResource(R.drawable.productplaceholder);
        // The placeholder becomes visible only after show has run.
        if (imageState == 2 && !hidden) {
            image.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getImageView() {
        return image;
    }

    public DisplayImageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayImageLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
