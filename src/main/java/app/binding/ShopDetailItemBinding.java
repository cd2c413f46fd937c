/*
 * Binds one shop detail row: a leading icon and a name text inside a LinearLayout root. Only bind
 * exists, so the caller inflates the row and passes it in; bind throws if either child is missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class ShopDetailItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView leftIcon;

    /**
     * The root again under its layout id; getRoot returns the same view.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView shopDetailName;

    private ShopDetailItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
            @NonNull LinearLayout rootLayout, @NonNull TextView shopDetailName) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.rootLayout = rootLayout;
        this.shopDetailName = shopDetailName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks left_icon first, then shop_detail_name, so a row missing both reports only left_icon.
     */
    @NonNull
    public static ShopDetailItemBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.left_icon;
            ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            // The root is taken by cast, not by lookup; a root of another type throws
            // ClassCastException.
            LinearLayout rootLayout = (LinearLayout) rootView;

            id = R.id.shop_detail_name;
            TextView shopDetailName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (shopDetailName == null) {
                break missingId;
            }

            return new ShopDetailItemBinding((LinearLayout) rootView, leftIcon, rootLayout,
                    shopDetailName);
        }
        // Resource ids here use underscores, so the message names left_icon or shop_detail_name,
        // not the camelCase fields.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
