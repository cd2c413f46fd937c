/*
 * Binds the dialog layout that holds a pattern-drawing view, a container around it and the root.
 * Both inflate methods build the tree and delegate to bind, which needs a RelativeLayout root and
 * both children present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.pattern.PatternView;
import androidx.viewbinding.ViewBindings;

public final class DrawAreaDialogBinding {
    /**
     * Returned by getRoot; it is the same object as rootLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout container;

    /**
     * Exposes the root a second time under its layout id, so getRoot and this field give one view.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final PatternView patternView;

    private DrawAreaDialogBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout container, @NonNull RelativeLayout rootLayout,
            @NonNull PatternView patternView) {
        this.rootView = rootView;
        this.container = container;
        this.rootLayout = rootLayout;
        this.patternView = patternView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No parent, so the root's layout_ attributes from XML are not turned into layout parameters.
     */
    @NonNull
    public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A parent is required when attachToParent is true, since it is used for addView.
     */
    @NonNull
    public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.draw_area_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawAreaDialogBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.container;
            RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The root is taken by cast, not looked up, because findChildViewById searches
            // children only; a root that is not a RelativeLayout throws ClassCastException here.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = R.id.patternView;
            // No explicit cast: findChildViewById is generic, so the type is checked at this
            // assignment, and a child of another type throws ClassCastException rather than the
            // missing-view error.
            PatternView patternView = ViewBindings.findChildViewById(rootView, id);
            if (patternView == null) {
                break missingId;
            }

            return new DrawAreaDialogBinding((RelativeLayout) rootView, container, rootLayout,
                    patternView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
