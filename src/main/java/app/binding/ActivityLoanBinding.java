/*
 * Holds typed references to the views of the loan layout: an agreement row, a check box, a web
 * view and OK and cancel buttons. Either inflate method builds the view tree and passes it to
 * bind, and callers may also call bind on a tree they already have. Bind looks up every required
 * child and builds the holder only when all of them exist, so each field of an instance is set.
 * The root must be a LinearLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityLoanBinding {
    /**
     * Root of the bound tree, handed out by getRoot, for example as an activity's content view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout agreeLayout;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final CheckBox cbAgree;

    @NonNull
    public final WebView webView;

    private ActivityLoanBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout agreeLayout,
            @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull CheckBox cbAgree,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.agreeLayout = agreeLayout;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.cbAgree = cbAgree;
        this.webView = webView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attaching, so the root's own layout_ attributes from XML are not
     * turned into layout parameters.
     */
    @NonNull
    public static ActivityLoanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so a non-null parent still supplies layout parameters, then adds
     * the view only when asked. With attachToParent true, parent must not be null, or addView
     * fails.
     */
    @NonNull
    public static ActivityLoanBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_loan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up children in declaration order and stops at the first one absent;
     * ViewBindings.findChildViewById searches only below the root, so these ids never match the
     * root itself.
     */
    @NonNull
    public static ActivityLoanBinding bind(@NonNull View rootView) {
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

            id = R.id.cbAgree;
            CheckBox cbAgree = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (cbAgree == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityLoanBinding((LinearLayout) rootView, agreeLayout, btnCancel, btnOk,
                    cbAgree, webView);
        }
        // Reached only through a break; for example, a missing check box gives a message ending in
        // "id/cbAgree".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
