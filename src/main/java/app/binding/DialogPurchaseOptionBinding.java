/*
 * Binds the purchase option dialog layout, a LinearLayout root holding a title text and a
 * ListView. inflate creates the tree and passes its root to bind. bind finds both children by id
 * and builds the object, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * DialogPurchaseOptionBinding - ViewBinding for dialog_purchase_option.xml.
 */
public final class DialogPurchaseOptionBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView list;

    @NonNull
    public final TextView title;

    private DialogPurchaseOptionBinding(
            @NonNull LinearLayout rootView,
            @NonNull ListView list,
            @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.list = list;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate variant here. Pass null and false for a detached view, because true
     * with a null parent fails at addView.
     */
    @NonNull
    public static DialogPurchaseOptionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false keeps the returned view the layout root that bind needs.
        View root = inflater.inflate(R.layout.dialog_purchase_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPurchaseOptionBinding bind(@NonNull View rootView) {
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            // list is checked before title, so if both are missing the error names list.
            id = R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast fails with ClassCastException when the root is not a LinearLayout.
            return new DialogPurchaseOptionBinding(
                    (LinearLayout) rootView,
                    list,
                    title
            );
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
