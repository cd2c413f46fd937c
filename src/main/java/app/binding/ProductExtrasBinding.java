/*
 * Binds an already inflated product extras view. Its LinearLayout root has children that include
 * duration, uses and valid-from icons with texts and their layouts, an icons container, a
 * description text and a display layout. The caller inflates the view and passes it to bind. bind
 * finds every child by id in a fixed order and calls the private constructor, or throws naming the
 * first id it could not find. The result only holds final references, and bind keeps no state
 * between calls.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * ProductExtrasBinding - ViewBinding for a product extras layout.
 * Used for displaying product duration, uses, validity information.
 */
public final class ProductExtrasBinding {
    /**
     * The view passed to bind. It is kept private with no getter, so callers work through the
     * public child fields.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from display_extras_layout. Likewise productDesc comes from product_desc, while the
     * other ids match their field names.
     */
    @NonNull
    public final LinearLayout displayExtrasLayout;

    @NonNull
    public final ImageView durationIcon;

    @NonNull
    public final LinearLayout durationLayout;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final LinearLayout icons;

    @NonNull
    public final TextView productDesc;

    @NonNull
    public final ImageView usesIcon;

    @NonNull
    public final LinearLayout usesLayout;

    @NonNull
    public final TextView usesText;

    @NonNull
    public final ImageView validFromIcon;

    @NonNull
    public final TextView validFromText;

    @NonNull
    public final LinearLayout validityLayout;

    /**
     * Private. Several arguments share a type, namely the three ImageView and four TextView
     * fields, so a reordering would compile but swap views.
     */
    private ProductExtrasBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout displayExtrasLayout,
            @NonNull ImageView durationIcon,
            @NonNull LinearLayout durationLayout,
            @NonNull TextView durationText,
            @NonNull LinearLayout icons,
            @NonNull TextView productDesc,
            @NonNull ImageView usesIcon,
            @NonNull LinearLayout usesLayout,
            @NonNull TextView usesText,
            @NonNull ImageView validFromIcon,
            @NonNull TextView validFromText,
            @NonNull LinearLayout validityLayout
    ) {
        this.rootView = rootView;
        this.displayExtrasLayout = displayExtrasLayout;
        this.durationIcon = durationIcon;
        this.durationLayout = durationLayout;
        this.durationText = durationText;
        this.icons = icons;
        this.productDesc = productDesc;
        this.usesIcon = usesIcon;
        this.usesLayout = usesLayout;
        this.usesText = usesText;
        this.validFromIcon = validFromIcon;
        this.validFromText = validFromText;
        this.validityLayout = validityLayout;
    }

    /**
     * The view must already be inflated. bind searches beneath it and casts it, doing no inflation
     * itself.
     */
    @NonNull
    public static ProductExtrasBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so a break leaves the id of the missing view here.
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            // Checks run top to bottom and stop at the first miss. With both display_extras_layout
            // and validityLayout absent, only display_extras_layout is reported.
            id = R.id.display_extras_layout;
            LinearLayout displayExtrasLayout = ViewBindings.findChildViewById(rootView, id);
            if (displayExtrasLayout == null) {
                break missingId;
            }

            id = R.id.durationIcon;
            ImageView durationIcon = ViewBindings.findChildViewById(rootView, id);
            if (durationIcon == null) {
                break missingId;
            }

            id = R.id.durationLayout;
            LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
            if (durationLayout == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.icons;
            LinearLayout icons = ViewBindings.findChildViewById(rootView, id);
            if (icons == null) {
                break missingId;
            }

            id = R.id.product_desc;
            TextView productDesc = ViewBindings.findChildViewById(rootView, id);
            if (productDesc == null) {
                break missingId;
            }

            id = R.id.usesIcon;
            ImageView usesIcon = ViewBindings.findChildViewById(rootView, id);
            if (usesIcon == null) {
                break missingId;
            }

            id = R.id.usesLayout;
            LinearLayout usesLayout = ViewBindings.findChildViewById(rootView, id);
            if (usesLayout == null) {
                break missingId;
            }

            id = R.id.usesText;
            TextView usesText = ViewBindings.findChildViewById(rootView, id);
            if (usesText == null) {
                break missingId;
            }

            id = R.id.validFromIcon;
            ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
            if (validFromIcon == null) {
                break missingId;
            }

            id = R.id.validFromText;
            TextView validFromText = ViewBindings.findChildViewById(rootView, id);
            if (validFromText == null) {
                break missingId;
            }

            // This is the last check, so reaching the constructor means all twelve children were
            // found.
            id = R.id.validityLayout;
            LinearLayout validityLayout = ViewBindings.findChildViewById(rootView, id);
            if (validityLayout == null) {
                break missingId;
            }

            // The root cast to LinearLayout comes last and throws ClassCastException for any other
            // root type.
            return new ProductExtrasBinding(
                    (LinearLayout) rootView,
                    displayExtrasLayout,
                    durationIcon,
                    durationLayout,
                    durationText,
                    icons,
                    productDesc,
                    usesIcon,
                    usesLayout,
                    usesText,
                    validFromIcon,
                    validFromText,
                    validityLayout
            );
        }
        // Reached only after break missingId. getResourceName gives the readable name of the id
        // that failed.
        String resourceName = rootView.getResources().getResourceName(id);
        // Throwing here means no partly filled binding escapes to a caller.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
