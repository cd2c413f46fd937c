/*
 * Gives typed access to an error panel: a description text, an OK button, an inner layout and an
 * included image layout. There is no inflate method, so callers pass an already built view tree to
 * bind. Bind checks that each child exists, wraps the image layout in its own binding and returns
 * the holder.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class ErrorLayoutBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView errorDesc;

    /**
     * A child found by id, not the same view as rootLayout, which is the root itself.
     */
    @NonNull
    public final ConstraintLayout errorLayout;

    @NonNull
    public final Button errorOkButton;

    /**
     * Nested binding built by ImageLayoutBinding.bind from the child with id imageLayout.
     */
    @NonNull
    public final ImageLayoutBinding imageLayout;

    @NonNull
    public final ConstraintLayout rootLayout;

    private ErrorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorDesc,
            @NonNull ConstraintLayout errorLayout, @NonNull Button errorOkButton,
            @NonNull ImageLayoutBinding imageLayout, @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.errorDesc = errorDesc;
        this.errorLayout = errorLayout;
        this.errorOkButton = errorOkButton;
        this.imageLayout = imageLayout;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Stops at the first missing child, in the order errorDesc, errorLayout, errorOkButton,
     * imageLayout; if both the button and the image layout are missing, only errorOkButton is
     * named.
     */
    @NonNull
    public static ErrorLayoutBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.errorDesc;
            TextView errorDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (errorDesc == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            ConstraintLayout errorLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.errorOkButton;
            Button errorOkButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (errorOkButton == null) {
                break missingId;
            }

            id = R.id.imageLayout;
            // Kept as a plain View, since only its presence is checked before it is handed to the
            // nested binding.
            View imageLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageLayout == null) {
                break missingId;
            }
            ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

            // Not looked up, because the root is outside the children that findChildViewById
            // searches; a non-ConstraintLayout root throws ClassCastException.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            return new ErrorLayoutBinding((ConstraintLayout) rootView, errorDesc, errorLayout,
                    errorOkButton, binding_imageLayout, rootLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
