/*
 * Binds the shop product details layout, a LinearLayout root holding a heading text, the heading's
 * layout and a RecyclerView. inflate produces the tree and passes its root to bind. bind resolves
 * the three children by id in order and constructs the object, or throws naming the first id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * FragmentShopProductDetailsBinding - ViewBinding for fragment_shop_product_details.xml.
 * Returns a LinearLayout as root.
 */
public final class FragmentShopProductDetailsBinding {
    /**
     * The view passed to bind, cast to LinearLayout and returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView shopDetailsHeading;

    @NonNull
    public final LinearLayout shopDetailsHeadingLayout;

    @NonNull
    public final RecyclerView shopDetailsRecyclerview;

    private FragmentShopProductDetailsBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView shopDetailsHeading,
            @NonNull LinearLayout shopDetailsHeadingLayout,
            @NonNull RecyclerView shopDetailsRecyclerview
    ) {
        this.rootView = rootView;
        this.shopDetailsHeading = shopDetailsHeading;
        this.shopDetailsHeadingLayout = shopDetailsHeadingLayout;
        this.shopDetailsRecyclerview = shopDetailsRecyclerview;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Needs a non-null parent when attachToParent is true, since addView is called on it.
     */
    @NonNull
    public static FragmentShopProductDetailsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false keeps the result the layout root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_shop_product_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShopProductDetailsBinding bind(@NonNull View rootView) {
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            // The order of checks decides which id is reported. With shop_details_heading and
            // shop_details_recyclerview both missing, shop_details_heading is named.
            id = R.id.shop_details_heading;
            TextView shopDetailsHeading = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailsHeading == null) {
                break missingId;
            }

            id = R.id.shop_details_heading_layout;
            LinearLayout shopDetailsHeadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailsHeadingLayout == null) {
                break missingId;
            }

            id = R.id.shop_details_recyclerview;
            RecyclerView shopDetailsRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailsRecyclerview == null) {
                break missingId;
            }

            // The cast comes last, so a root that is not a LinearLayout throws ClassCastException
            // even when all children were found.
            return new FragmentShopProductDetailsBinding(
                    (LinearLayout) rootView,
                    shopDetailsHeading,
                    shopDetailsHeadingLayout,
                    shopDetailsRecyclerview
            );
        }
        // Reached only via break missingId.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
