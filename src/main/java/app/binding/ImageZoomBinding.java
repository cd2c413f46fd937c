/*
 * Binds the image zoom screen: an included toolbar wrapped by ToolbarBinding and a touch-driven
 * image view. Both inflate methods use the image-zoom layout and delegate to bind, which requires
 * a LinearLayout root and both children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;
import androidx.viewbinding.ViewBindings;

public final class ImageZoomBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding built from the child with id appbar, so toolbar views are reached through
     * this object.
     */
    @NonNull
    public final ToolbarBinding appBar;

    @NonNull
    public final TouchImageView imageView;

    private ImageZoomBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding appBar,
            @NonNull TouchImageView imageView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.imageView = imageView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent, so the root's layout_ attributes from XML are not turned into layout parameters.
     */
    @NonNull
    public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_image_zoom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageZoomBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.appbar;
            // Kept as a plain View; only its presence is checked before ToolbarBinding.bind
            // handles its contents.
            View appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

            id = R.id.imageView;
            // The cast needs the layout's view to be a TouchImageView; another type throws
            // ClassCastException instead of the missing-view error.
            TouchImageView imageView = (TouchImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            return new ImageZoomBinding((LinearLayout) rootView, binding_appBar, imageView);
        }
        // Only the first missing id is named: appbar, if it is absent, else imageView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
