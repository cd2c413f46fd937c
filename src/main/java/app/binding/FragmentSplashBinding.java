/*
 * Binds the start screen: a logo, a progress image, loading and controls areas, a web container
 * with a placeholder, and an included no-network layout. The three-argument inflate builds the
 * tree and passes it to bind, which requires a FrameLayout root and every listed child. The
 * no-network child is wrapped by NoNetworkBinding, so its inner views are reached through
 * noNetworkLayout. rootLayout and getRoot return the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentSplashBinding {
    /**
     * Root of the screen's tree; rootLayout refers to this same object.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout controlsContainer;

    @NonNull
    public final LinearLayout loadingScreenLayout;

    @NonNull
    public final ImageView logo;

    /**
     * The root again, exposed under its layout id; it is not a separate child.
     */
    @NonNull
    public final FrameLayout rootLayout;

    /**
     * Nested binding for the included no-network layout, not a plain view.
     */
    @NonNull
    public final NoNetworkBinding noNetworkLayout;

    @NonNull
    public final ImageView payiqProgress;

    @NonNull
    public final LinearLayout webContainer;

    @NonNull
    public final LinearLayout webViewPlaceHolder;

    private FragmentSplashBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout controlsContainer, @NonNull LinearLayout loadingScreenLayout,
            @NonNull ImageView logo, @NonNull FrameLayout rootLayout,
            @NonNull NoNetworkBinding noNetworkLayout, @NonNull ImageView payiqProgress,
            @NonNull LinearLayout webContainer, @NonNull LinearLayout webViewPlaceHolder) {
        this.rootView = rootView;
        this.controlsContainer = controlsContainer;
        this.loadingScreenLayout = loadingScreenLayout;
        this.logo = logo;
        this.rootLayout = rootLayout;
        this.noNetworkLayout = noNetworkLayout;
        this.payiqProgress = payiqProgress;
        this.webContainer = webContainer;
        this.webViewPlaceHolder = webViewPlaceHolder;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating detached and then calling addView keeps the inflated view as the returned root;
     * attachToParent true requires a non-null parent.
     */
    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSplashBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        // Checks children in declaration order; the first absent one ends the block with its id
        // still held for the message.
        missingId: {
            id = R.id.controlsContainer;
            LinearLayout controlsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (controlsContainer == null) {
                break missingId;
            }

            id = R.id.loadingScreenLayout;
            LinearLayout loadingScreenLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (loadingScreenLayout == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            // The root comes from a cast, not a lookup, since findChildViewById searches only
            // below the root; a root of another type throws ClassCastException.
            FrameLayout rootLayout = (FrameLayout) rootView;

            // Resource id no_network_layout maps to the field noNetworkLayout; a missing include
            // is reported under the underscore name.
            id = R.id.no_network_layout;
            View noNetworkLayout = ViewBindings.findChildViewById(rootView, id);
            if (noNetworkLayout == null) {
                break missingId;
            }
            // NoNetworkBinding.bind receives the found view and does the lookups for the views
            // inside it.
            NoNetworkBinding binding_noNetworkLayout = NoNetworkBinding.bind(noNetworkLayout);

            id = R.id.payiqProgress;
            ImageView payiqProgress = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (payiqProgress == null) {
                break missingId;
            }

            id = R.id.webContainer;
            LinearLayout webContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (webContainer == null) {
                break missingId;
            }

            id = R.id.webViewPlaceHolder;
            LinearLayout webViewPlaceHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (webViewPlaceHolder == null) {
                break missingId;
            }

            return new FragmentSplashBinding((FrameLayout) rootView, controlsContainer,
                    loadingScreenLayout, logo, rootLayout, binding_noNetworkLayout, payiqProgress,
                    webContainer, webViewPlaceHolder);
        }
        // Turns the failing id into its "package:id/name" resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
