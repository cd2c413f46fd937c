/*
 * Holds typed references into the inflated gift card detail layout: a save button, a scan area, an
 * invalid-card text, number and PIN fields with their ValidatorTextInputLayout wrappers, a type
 * spinner and a nested toolbar binding. Control runs from inflate to bind to the private
 * constructor. inflate builds the view tree, bind looks up each required child by id and either
 * builds the object or throws, and the constructor only stores what it is given. Nothing is cached
 * or shared between instances, so each bind call searches the tree again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

/**
 * ActivityGiftcardDetailBinding - ViewBinding for activity_giftcard_detail.xml.
 */
public final class ActivityGiftcardDetailBinding {
    /**
     * The root CoordinatorLayout. It is always the object that was passed to bind, and it is
     * reachable only through getRoot.
     */
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

    @NonNull
    public final AppCompatButton buttonSave;

    @NonNull
    public final LinearLayout buttonScanTc;

    @NonNull
    public final TextView giftcardInvalid;

    @NonNull
    public final EditText giftcardNumberEdit;

    @NonNull
    public final EditText giftcardPinEdit;

    @NonNull
    public final ValidatorTextInputLayout giftcardPinTextlayout;

    @NonNull
    public final ValidatorTextInputLayout giftcardTextlayout;

    @NonNull
    public final Spinner giftcardTypeSpinner;

    /**
     * A nested binding built from the child with id toolBar, so callers go through that binding
     * rather than through the raw view.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    /**
     * Private, so instances come only from bind. It stores its arguments without checking them.
     */
    private ActivityGiftcardDetailBinding(
            @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
            @NonNull AppCompatButton buttonSave,
            @NonNull LinearLayout buttonScanTc,
            @NonNull TextView giftcardInvalid,
            @NonNull EditText giftcardNumberEdit,
            @NonNull EditText giftcardPinEdit,
            @NonNull ValidatorTextInputLayout giftcardPinTextlayout,
            @NonNull ValidatorTextInputLayout giftcardTextlayout,
            @NonNull Spinner giftcardTypeSpinner,
            @NonNull ToolbarBinding toolbar
    ) {
        this.rootView = rootView;
        this.buttonSave = buttonSave;
        this.buttonScanTc = buttonScanTc;
        this.giftcardInvalid = giftcardInvalid;
        this.giftcardNumberEdit = giftcardNumberEdit;
        this.giftcardPinEdit = giftcardPinEdit;
        this.giftcardPinTextlayout = giftcardPinTextlayout;
        this.giftcardTextlayout = giftcardTextlayout;
        this.giftcardTypeSpinner = giftcardTypeSpinner;
        this.toolbar = toolbar;
    }

    @NonNull
    public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGiftcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent: the root gets no layout params from a parent and is attached to
        // nothing.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static ActivityGiftcardDetailBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always false here. With true, LayoutInflater returns the parent instead
        // of the layout's root, and bind must receive the root.
        View root = inflater.inflate(R.layout.activity_giftcard_detail, parent, false);
        // Attaching is done by hand after inflation. attachToParent true with a null parent throws
        // NullPointerException at addView, so that case needs a real parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGiftcardDetailBinding bind(@NonNull View rootView) {
        // Set before each lookup, so that after a break the error below names exactly the view
        // that was not found.
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            id = R.id.button_save;
            // Lookups run in a fixed order and the first missing view ends the search. If both
            // button_save and toolBar were absent, only button_save would be reported.
            AppCompatButton buttonSave = ViewBindings.findChildViewById(rootView, id);
            if (buttonSave == null) {
                break missingId;
            }

            id = R.id.button_scan_tc;
            LinearLayout buttonScanTc = ViewBindings.findChildViewById(rootView, id);
            if (buttonScanTc == null) {
                break missingId;
            }

            id = R.id.giftcard_invalid;
            TextView giftcardInvalid = ViewBindings.findChildViewById(rootView, id);
            if (giftcardInvalid == null) {
                break missingId;
            }

            id = R.id.giftcard_number_edit;
            EditText giftcardNumberEdit = ViewBindings.findChildViewById(rootView, id);
            if (giftcardNumberEdit == null) {
                break missingId;
            }

            id = R.id.giftcard_pin_edit;
            EditText giftcardPinEdit = ViewBindings.findChildViewById(rootView, id);
            if (giftcardPinEdit == null) {
                break missingId;
            }

            id = R.id.giftcard_pin_textlayout;
            ValidatorTextInputLayout giftcardPinTextlayout = ViewBindings.findChildViewById(rootView, id);
            if (giftcardPinTextlayout == null) {
                break missingId;
            }

            id = R.id.giftcard_textlayout;
            ValidatorTextInputLayout giftcardTextlayout = ViewBindings.findChildViewById(rootView, id);
            if (giftcardTextlayout == null) {
                break missingId;
            }

            id = R.id.giftcard_type_spinner;
            Spinner giftcardTypeSpinner = ViewBindings.findChildViewById(rootView, id);
            if (giftcardTypeSpinner == null) {
                break missingId;
            }

            id = R.id.toolBar;
            // The toolbar is fetched as a plain View and checked for null before
            // ToolbarBinding.bind, so this method never passes null to that call.
            View toolbarView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarView == null) {
                break missingId;
            }
            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

            // The cast assumes the layout root is a CoordinatorLayout. A different root type fails
            // here with ClassCastException even when every child was found.
            return new ActivityGiftcardDetailBinding(
                    (androidx.coordinatorlayout.widget.CoordinatorLayout) rootView,
                    buttonSave,
                    buttonScanTc,
                    giftcardInvalid,
                    giftcardNumberEdit,
                    giftcardPinEdit,
                    giftcardPinTextlayout,
                    giftcardTextlayout,
                    giftcardTypeSpinner,
                    toolbar
            );
        }
        // Reached only by breaking out of missingId. getResourceName turns the numeric id into a
        // readable resource name for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        // A missing view is reported by throwing rather than by returning null, so no partly bound
        // object ever reaches a caller.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
