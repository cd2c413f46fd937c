/*
 * Binds the terms screen: title and terms texts, an agreement row with a check box, and OK and
 * cancel buttons in a button row, inside a container. Both inflate methods end in bind, which
 * requires a RelativeLayout root and eight children, so a returned holder has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTermsBinding {
    /**
     * Root returned by getRoot; it is distinct from the container child below.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout agreeLayout;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final LinearLayout buttonsLayer;

    /**
     * Typed as AppCompatCheckBox, so the layout's check box must be that class or a subclass, or
     * the cast in bind fails.
     */
    @NonNull
    public final AppCompatCheckBox cbAgree;

    /**
     * A child found by its own id, not the root.
     */
    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final TextView termsText;

    @NonNull
    public final TextView titleText;

    private FragmentTermsBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout agreeLayout, @NonNull Button btnCancel, @NonNull Button btnOk,
            @NonNull LinearLayout buttonsLayer, @NonNull AppCompatCheckBox cbAgree,
            @NonNull RelativeLayout container, @NonNull TextView termsText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.agreeLayout = agreeLayout;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.buttonsLayer = buttonsLayer;
        this.cbAgree = cbAgree;
        this.container = container;
        this.termsText = termsText;
        this.titleText = titleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_ attributes from XML are not applied, which suits a
     * view that a caller places itself.
     */
    @NonNull
    public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, then adds the view only when attachToParent is true; in that case parent
     * must be non-null.
     */
    @NonNull
    public static FragmentTermsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_terms, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up children in declaration order and stops at the first missing one; for example, with
     * the button row absent, the message names buttonsLayer even if later views are also absent.
     */
    @NonNull
    public static FragmentTermsBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.agreeLayout;
            LinearLayout agreeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (agreeLayout == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button btnCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnOk;
            Button btnOk = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.buttonsLayer;
            LinearLayout buttonsLayer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayer == null) {
                break missingId;
            }

            id = R.id.cbAgree;
            AppCompatCheckBox cbAgree = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
            if (cbAgree == null) {
                break missingId;
            }

            id = R.id.container;
            RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.termsText;
            TextView termsText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new FragmentTermsBinding((RelativeLayout) rootView, agreeLayout, btnCancel, btnOk,
                    buttonsLayer, cbAgree, container, termsText, titleText);
        }
        // Resolves the id to its resource name so the exception text names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
