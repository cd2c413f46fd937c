/*
 * Binds the lost-password screen: an email field with its validating wrapper, OK and cancel
 * buttons, description and message texts, toolbar parts and two included sub-layouts. Inflate
 * builds the tree and delegates to bind, which finds each of fifteen children or throws, naming
 * the first one missing. Two children are wrapped in their own binding objects, so their inner
 * views are reached through imageView and spinner rather than directly. The root must be a
 * FrameLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityLostPasswordBinding {
    /**
     * Root of the tree; getRoot returns it for use as the screen's content.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Named after a layout id that equals a widget class name; the same holds for TextView below,
     * so code that uses these names must tell the field from the type by context.
     */
    @NonNull
    public final TableLayout TableLayout;

    @NonNull
    public final TextView TextView;

    @NonNull
    public final ImageView appStartBackgroundImage;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final Button buttonCancel;

    @NonNull
    public final Button buttonOk;

    @NonNull
    public final EditText edEmail;

    @NonNull
    public final ValidatorTextInputLayout emailInputLayout;

    /**
     * A nested binding, not a view: the child with id imageView is passed to ImageBinding.bind,
     * and its inner views are reached through this object.
     */
    @NonNull
    public final ImageBinding imageView;

    @NonNull
    public final TextView lostPasswordDesc;

    @NonNull
    public final TextView messageText;

    /**
     * Same arrangement for the spinner child, which ProgressSpinnerBinding wraps.
     */
    @NonNull
    public final ProgressSpinnerBinding spinner;

    @NonNull
    public final RelativeLayout subLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView toolbarLogo;

    /**
     * Private, so bind is the only code shown that creates instances, and only after every lookup
     * has succeeded.
     */
    private ActivityLostPasswordBinding(@NonNull FrameLayout rootView,
            @NonNull TableLayout TableLayout, @NonNull TextView TextView,
            @NonNull ImageView appStartBackgroundImage, @NonNull AppBarLayout appBar,
            @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull EditText edEmail,
            @NonNull ValidatorTextInputLayout emailInputLayout, @NonNull ImageBinding imageView,
            @NonNull TextView lostPasswordDesc, @NonNull TextView messageText,
            @NonNull ProgressSpinnerBinding spinner, @NonNull RelativeLayout subLayout,
            @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo) {
        this.rootView = rootView;
        this.TableLayout = TableLayout;
        this.TextView = TextView;
        this.appStartBackgroundImage = appStartBackgroundImage;
        this.appBar = appBar;
        this.buttonCancel = buttonCancel;
        this.buttonOk = buttonOk;
        this.edEmail = edEmail;
        this.emailInputLayout = emailInputLayout;
        this.imageView = imageView;
        this.lostPasswordDesc = lostPasswordDesc;
        this.messageText = messageText;
        this.spinner = spinner;
        this.subLayout = subLayout;
        this.toolbar = toolbar;
        this.toolbarLogo = toolbarLogo;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the root's layout_ attributes from XML are not applied as layout
     * parameters.
     */
    @NonNull
    public static ActivityLostPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attachment is done by hand after inflating, so the returned root is always the inflated view
     * and never the parent; attachToParent true needs a non-null parent.
     */
    @NonNull
    public static ActivityLostPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lost_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs the lookups in declaration order; the id assigned just before each lookup is what the
     * error reports, so with several views missing, only the first is named.
     */
    @NonNull
    public static ActivityLostPasswordBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        missingId: {
            id = R.id.TableLayout;
            TableLayout TableLayout = (TableLayout) ViewBindings.findChildViewById(rootView, id);
            if (TableLayout == null) {
                break missingId;
            }

            id = R.id.TextView;
            TextView TextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (TextView == null) {
                break missingId;
            }

            id = R.id.appStartBackgroundImage;
            ImageView appStartBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (appStartBackgroundImage == null) {
                break missingId;
            }

            // The field is appBar but the resource id is appbar, so a missing app bar is reported
            // under the id's name, not the field's.
            id = R.id.appbar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.buttonCancel;
            Button buttonCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.buttonOk;
            Button buttonOk = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonOk == null) {
                break missingId;
            }

            id = R.id.edEmail;
            EditText edEmail = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (edEmail == null) {
                break missingId;
            }

            // The id is edEmailInput while the field is emailInputLayout; a missing wrapper gives
            // a message ending in "id/edEmailInput".
            id = R.id.edEmailInput;
            ValidatorTextInputLayout emailInputLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (emailInputLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            // Fetched as a plain View because only its presence is checked here; the lookups
            // inside it are done by ImageBinding.bind.
            View imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            ImageBinding binding_imageView = ImageBinding.bind(imageView);

            id = R.id.lostPasswordDesc;
            TextView lostPasswordDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lostPasswordDesc == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.spinner;
            // Also a plain View, for the same reason, before ProgressSpinnerBinding.bind wraps it.
            View spinner = ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }
            ProgressSpinnerBinding binding_spinner = ProgressSpinnerBinding.bind(spinner);

            id = R.id.subLayout;
            RelativeLayout subLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (subLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The resource id uses an underscore (toolbar_logo), and the error message carries
            // that form.
            id = R.id.toolbar_logo;
            ImageView toolbarLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (toolbarLogo == null) {
                break missingId;
            }

            return new ActivityLostPasswordBinding((FrameLayout) rootView, TableLayout, TextView,
                    appStartBackgroundImage, appBar, buttonCancel, buttonOk, edEmail,
                    emailInputLayout, binding_imageView, lostPasswordDesc, messageText,
                    binding_spinner, subLayout, toolbar, toolbarLogo);
        }
        // getResourceName yields the full name in "package:id/name" form, so the message names the
        // layout id, not the Java field.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
