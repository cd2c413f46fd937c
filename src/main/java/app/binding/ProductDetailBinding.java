/*
 * Gives typed access to a product detail view: a scroll view and an included description block
 * wrapped by ProductExtrasBinding. With no inflate method, callers pass an existing tree to bind,
 * which requires a LinearLayout root and both children.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class ProductDetailBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding for the description block, built by ProductExtrasBinding.bind from the child
     * with id productDescription.
     */
    @NonNull
    public final ProductExtrasBinding productDescription;

    /**
     * The root itself under its layout id, the same object getRoot returns.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final ScrollView productScrollView;

    private ProductDetailBinding(@NonNull LinearLayout rootView,
            @NonNull ProductExtrasBinding productDescription, @NonNull LinearLayout rootLayout,
            @NonNull ScrollView productScrollView) {
        this.rootView = rootView;
        this.productDescription = productDescription;
        this.rootLayout = rootLayout;
        this.productScrollView = productScrollView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProductDetailBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.productDescription;
            // Only checked for presence here; the views inside it are looked up by the nested
            // binding.
            View productDescription = ViewBindings.findChildViewById(rootView, id);
            if (productDescription == null) {
                break missingId;
            }
            ProductExtrasBinding binding_productDescription = ProductExtrasBinding.bind(productDescription);

            // The root is cast rather than looked up, because findChildViewById searches children
            // only.
            LinearLayout rootLayout = (LinearLayout) rootView;

            id = R.id.productScrollView;
            ScrollView productScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (productScrollView == null) {
                break missingId;
            }

            return new ProductDetailBinding((LinearLayout) rootView,
                    binding_productDescription, rootLayout, productScrollView);
        }
        // The failing id becomes a "package:id/name" resource name in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
