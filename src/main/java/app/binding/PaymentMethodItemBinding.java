/*
 * Binds an already inflated payment method item, a LinearLayout containing account and payment
 * layouts, an icon, a title, a description and a selector chevron. There is no inflate here: the
 * caller inflates the item and passes its root to bind. bind looks up each child by id, reuses the
 * root as containerLayout and builds the object, throwing at the first missing id. The result
 * holds only final references into that tree.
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
 * PaymentMethodItemBinding - ViewBinding for a payment method item layout.
 */
public final class PaymentMethodItemBinding {
    /**
     * Private and without an accessor in this class. The same object is public as containerLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout accountLayout;

    @NonNull
    public final TextView paymentMethodDescription;

    @NonNull
    public final ImageView paymentMethodIcon;

    @NonNull
    public final TextView paymentMethodTitle;

    @NonNull
    public final ImageView paymentSelectorChevron;

    @NonNull
    public final LinearLayout paymentView;

    /**
     * The root itself rather than a child, and identical to rootView.
     */
    @NonNull
    public final LinearLayout containerLayout;

    private PaymentMethodItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout accountLayout,
            @NonNull TextView paymentMethodDescription,
            @NonNull ImageView paymentMethodIcon,
            @NonNull TextView paymentMethodTitle,
            @NonNull ImageView paymentSelectorChevron,
            @NonNull LinearLayout paymentView,
            @NonNull LinearLayout containerLayout
    ) {
        this.rootView = rootView;
        this.accountLayout = accountLayout;
        this.paymentMethodDescription = paymentMethodDescription;
        this.paymentMethodIcon = paymentMethodIcon;
        this.paymentMethodTitle = paymentMethodTitle;
        this.paymentSelectorChevron = paymentSelectorChevron;
        this.paymentView = paymentView;
        this.containerLayout = containerLayout;
    }

    /**
     * rootView must already be the item's root LinearLayout. bind only searches and casts; it
     * never inflates.
     */
    @NonNull
    public static PaymentMethodItemBinding bind(@NonNull View rootView) {
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            // First check in order. If accountLayout and paymentView are both absent,
            // accountLayout is the one reported.
            id = R.id.accountLayout;
            LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountLayout == null) {
                break missingId;
            }

            id = R.id.paymentMethodDescription;
            TextView paymentMethodDescription = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodDescription == null) {
                break missingId;
            }

            id = R.id.paymentMethodIcon;
            ImageView paymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodIcon == null) {
                break missingId;
            }

            id = R.id.paymentMethodTitle;
            TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodTitle == null) {
                break missingId;
            }

            id = R.id.paymentSelectorChevron;
            ImageView paymentSelectorChevron = ViewBindings.findChildViewById(rootView, id);
            if (paymentSelectorChevron == null) {
                break missingId;
            }

            id = R.id.paymentView;
            LinearLayout paymentView = ViewBindings.findChildViewById(rootView, id);
            if (paymentView == null) {
                break missingId;
            }

            // The root view is also exposed as containerLayout
            LinearLayout containerLayout = (LinearLayout) rootView;

            // The cast to containerLayout runs only after all six lookups pass, and a root that is
            // not a LinearLayout throws ClassCastException there. The result then fills both the
            // rootView and containerLayout slots.
            return new PaymentMethodItemBinding(
                    containerLayout,
                    accountLayout,
                    paymentMethodDescription,
                    paymentMethodIcon,
                    paymentMethodTitle,
                    paymentSelectorChevron,
                    paymentView,
                    containerLayout
            );
        }
        // Reached only via break missingId, with id still holding the failing lookup.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
