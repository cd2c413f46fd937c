/*
 * Binds the lock-app PIN dialog layout, a ConstraintLayout whose children include a PIN edit
 * field, two sets of four dot views, confirm, cancel and save buttons, a number picker with its
 * label, a checkbox, message and warning texts and a nested image layout. inflate creates the tree
 * and hands its root to bind. bind resolves every required child by id in a fixed order, wraps the
 * imageLayout child in ImageLayoutBinding and passes everything to the private constructor. The
 * resulting object is only a set of final references into that one tree. Each bind call builds a
 * fresh instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * DialogLockAppPinBinding - ViewBinding for dialog_lock_app_pin.xml.
 * Provides type-safe access to all views in the PIN dialog layout.
 */
public final class DialogLockAppPinBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout. It is reachable only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Named scrollView but bound from the id accept_layout, so a failure for this field reports
     * accept_layout.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final LinearLayout buttonsView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button confirmButton;

    /**
     * The four dotNCircle fields and the four pinDotN fields are typed as plain View. Any view
     * class at those ids satisfies bind, so callers that need a specific type must cast.
     */
    @NonNull
    public final View dot1Circle;

    @NonNull
    public final View dot2Circle;

    @NonNull
    public final View dot3Circle;

    @NonNull
    public final View dot4Circle;

    @NonNull
    public final TableLayout fingerPrintConfirmArea;

    /**
     * A nested binding created from the view with id imageLayout, not the raw view itself.
     */
    @NonNull
    public final ImageLayoutBinding imageLayout;

    @NonNull
    public final ImageView keyboardIcon;

    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox lockAppPinCheckbox;

    @NonNull
    public final TableLayout mainPinTableArea;

    /**
     * Bound from num_picker_text. Field and id names also differ for pickerLayout (picker_layout)
     * and pinLayout (pin_layout).
     */
    @NonNull
    public final TextView numberPickerText;

    @NonNull
    public final NumberPicker numberPicker;

    @NonNull
    public final LinearLayout pickerLayout;

    @NonNull
    public final View pinDot1;

    @NonNull
    public final View pinDot2;

    @NonNull
    public final View pinDot3;

    @NonNull
    public final View pinDot4;

    @NonNull
    public final LinearLayout pinDots;

    @NonNull
    public final EditText pinEdit;

    /**
     * A ConstraintLayout child found by id search, unlike rootView, which is cast directly from
     * bind's argument.
     */
    @NonNull
    public final ConstraintLayout pinLayout;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final LinearLayout settings;

    @NonNull
    public final TextView txtMessage;

    @NonNull
    public final TextView txtWarning;

    /**
     * Private and unchecked. Parameter order must match the argument order in bind exactly,
     * because several neighbours share a type, such as the eight View dots. A swap would still
     * compile but would mix up the fields.
     */
    private DialogLockAppPinBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ScrollView scrollView,
            @NonNull LinearLayout buttonsView,
            @NonNull Button cancelButton,
            @NonNull Button confirmButton,
            @NonNull View dot1Circle,
            @NonNull View dot2Circle,
            @NonNull View dot3Circle,
            @NonNull View dot4Circle,
            @NonNull TableLayout fingerPrintConfirmArea,
            @NonNull ImageLayoutBinding imageLayout,
            @NonNull ImageView keyboardIcon,
            @NonNull androidx.appcompat.widget.AppCompatCheckBox lockAppPinCheckbox,
            @NonNull TableLayout mainPinTableArea,
            @NonNull TextView numberPickerText,
            @NonNull NumberPicker numberPicker,
            @NonNull LinearLayout pickerLayout,
            @NonNull View pinDot1,
            @NonNull View pinDot2,
            @NonNull View pinDot3,
            @NonNull View pinDot4,
            @NonNull LinearLayout pinDots,
            @NonNull EditText pinEdit,
            @NonNull ConstraintLayout pinLayout,
            @NonNull Button saveButton,
            @NonNull LinearLayout settings,
            @NonNull TextView txtMessage,
            @NonNull TextView txtWarning
    ) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.buttonsView = buttonsView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dot1Circle = dot1Circle;
        this.dot2Circle = dot2Circle;
        this.dot3Circle = dot3Circle;
        this.dot4Circle = dot4Circle;
        this.fingerPrintConfirmArea = fingerPrintConfirmArea;
        this.imageLayout = imageLayout;
        this.keyboardIcon = keyboardIcon;
        this.lockAppPinCheckbox = lockAppPinCheckbox;
        this.mainPinTableArea = mainPinTableArea;
        this.numberPickerText = numberPickerText;
        this.numberPicker = numberPicker;
        this.pickerLayout = pickerLayout;
        this.pinDot1 = pinDot1;
        this.pinDot2 = pinDot2;
        this.pinDot3 = pinDot3;
        this.pinDot4 = pinDot4;
        this.pinDots = pinDots;
        this.pinEdit = pinEdit;
        this.pinLayout = pinLayout;
        this.saveButton = saveButton;
        this.settings = settings;
        this.txtMessage = txtMessage;
        this.txtWarning = txtWarning;
    }

    /**
     * Returns the root of the dialog tree, the one view to hand to whatever displays this layout.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLockAppPinBinding inflate(@NonNull LayoutInflater inflater) {
        // No-parent shortcut: the root gets no layout params from a parent and is not attached.
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static DialogLockAppPinBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated with attachToRoot false, so the returned view is the layout root that bind
        // expects. With true, LayoutInflater would return the parent instead.
        View root = inflater.inflate(R.layout.dialog_lock_app_pin, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLockAppPinBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it still holds the id that failed.
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            id = R.id.accept_layout;
            // The first absent view in this order stops the search. With both accept_layout and
            // txtWarning absent, only accept_layout is reported.
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.buttonsView;
            LinearLayout buttonsView = ViewBindings.findChildViewById(rootView, id);
            if (buttonsView == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            // Each dot is looked up separately. A layout with only three dotNCircle views fails at
            // dot4Circle.
            id = R.id.dot1Circle;
            View dot1Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot1Circle == null) {
                break missingId;
            }

            id = R.id.dot2Circle;
            View dot2Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot2Circle == null) {
                break missingId;
            }

            id = R.id.dot3Circle;
            View dot3Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot3Circle == null) {
                break missingId;
            }

            id = R.id.dot4Circle;
            View dot4Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot4Circle == null) {
                break missingId;
            }

            id = R.id.fingerPrintConfirmArea;
            TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
            if (fingerPrintConfirmArea == null) {
                break missingId;
            }

            id = R.id.imageLayout;
            // Fetched as a plain View and null-checked before ImageLayoutBinding.bind, so that
            // call only ever gets a view that was found.
            View imageLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (imageLayoutView == null) {
                break missingId;
            }
            // If ImageLayoutBinding.bind itself throws, that exception leaves this method directly
            // rather than through the missingId path.
            ImageLayoutBinding imageLayout = ImageLayoutBinding.bind(imageLayoutView);

            id = R.id.keyboardIcon;
            ImageView keyboardIcon = ViewBindings.findChildViewById(rootView, id);
            if (keyboardIcon == null) {
                break missingId;
            }

            id = R.id.lockAppPinCheckbox;
            androidx.appcompat.widget.AppCompatCheckBox lockAppPinCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (lockAppPinCheckbox == null) {
                break missingId;
            }

            id = R.id.mainPinTableArea;
            TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
            if (mainPinTableArea == null) {
                break missingId;
            }

            id = R.id.num_picker_text;
            TextView numberPickerText = ViewBindings.findChildViewById(rootView, id);
            if (numberPickerText == null) {
                break missingId;
            }

            id = R.id.numberPicker;
            NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
            if (numberPicker == null) {
                break missingId;
            }

            id = R.id.picker_layout;
            LinearLayout pickerLayout = ViewBindings.findChildViewById(rootView, id);
            if (pickerLayout == null) {
                break missingId;
            }

            // pinDot1 to pinDot4 are a second set of four views, looked up separately from
            // dot1Circle to dot4Circle. Both sets must exist.
            id = R.id.pinDot1;
            View pinDot1 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot1 == null) {
                break missingId;
            }

            id = R.id.pinDot2;
            View pinDot2 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot2 == null) {
                break missingId;
            }

            id = R.id.pinDot3;
            View pinDot3 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot3 == null) {
                break missingId;
            }

            id = R.id.pinDot4;
            View pinDot4 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot4 == null) {
                break missingId;
            }

            id = R.id.pinDots;
            LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
            if (pinDots == null) {
                break missingId;
            }

            id = R.id.pinEdit;
            EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
            if (pinEdit == null) {
                break missingId;
            }

            id = R.id.pin_layout;
            ConstraintLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinLayout == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.settings;
            LinearLayout settings = ViewBindings.findChildViewById(rootView, id);
            if (settings == null) {
                break missingId;
            }

            id = R.id.txtMessage;
            TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
            if (txtMessage == null) {
                break missingId;
            }

            id = R.id.txtWarning;
            TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
            if (txtWarning == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all 27 lookups pass. A root of
            // another type throws ClassCastException here.
            return new DialogLockAppPinBinding(
                    (ConstraintLayout) rootView,
                    scrollView,
                    buttonsView,
                    cancelButton,
                    confirmButton,
                    dot1Circle,
                    dot2Circle,
                    dot3Circle,
                    dot4Circle,
                    fingerPrintConfirmArea,
                    imageLayout,
                    keyboardIcon,
                    lockAppPinCheckbox,
                    mainPinTableArea,
                    numberPickerText,
                    numberPicker,
                    pickerLayout,
                    pinDot1,
                    pinDot2,
                    pinDot3,
                    pinDot4,
                    pinDots,
                    pinEdit,
                    pinLayout,
                    saveButton,
                    settings,
                    txtMessage,
                    txtWarning
            );
        }
        // Reached only after a lookup broke out of missingId. getResourceName converts the failing
        // id into a readable name for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        // Throwing here means no partly bound dialog binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
