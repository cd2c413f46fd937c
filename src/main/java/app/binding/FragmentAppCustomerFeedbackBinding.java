/*
 * Binds the customer feedback form: a category spinner with its title, a feedback text field, a
 * validating email wrapper, OK and cancel buttons, plus a table and a text view. Only the
 * three-argument inflate exists, so callers always state the parent and whether to attach, as is
 * done when a fragment creates its view. It delegates to bind, which requires a FrameLayout root
 * and all eight children, and throws naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentAppCustomerFeedbackBinding {
    /**
     * Root of the form; getRoot returns it.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Named after layout ids that equal the widget class names, as is TextView below.
     */
    @NonNull
    public final TableLayout TableLayout;

    @NonNull
    public final TextView TextView;

    @NonNull
    public final Button buttonCancel;

    @NonNull
    public final Button buttonOk;

    @NonNull
    public final Spinner categorySpinner;

    @NonNull
    public final TextView categoryTitle;

    /**
     * The validating wrapper from id edFeedbackEmail, not the text field inside it.
     */
    @NonNull
    public final ValidatorTextInputLayout feedbackEmailLayout;

    /**
     * Typed as AppCompatEditText, so the layout's widget must be that class or a subclass, or the
     * cast in bind fails.
     */
    @NonNull
    public final AppCompatEditText feedback;

    private FragmentAppCustomerFeedbackBinding(@NonNull FrameLayout rootView,
            @NonNull TableLayout TableLayout, @NonNull TextView TextView,
            @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull Spinner categorySpinner,
            @NonNull TextView categoryTitle, @NonNull ValidatorTextInputLayout feedbackEmailLayout,
            @NonNull AppCompatEditText feedback) {
        this.rootView = rootView;
        this.TableLayout = TableLayout;
        this.TextView = TextView;
        this.buttonCancel = buttonCancel;
        this.buttonOk = buttonOk;
        this.categorySpinner = categorySpinner;
        this.categoryTitle = categoryTitle;
        this.feedbackEmailLayout = feedbackEmailLayout;
        this.feedback = feedback;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached so a parent can supply layout parameters, then attaches only when asked; a
     * null parent with attachToParent true fails at addView.
     */
    @NonNull
    public static FragmentAppCustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_app_customer_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAppCustomerFeedbackBinding bind(@NonNull View rootView) {
        // On a missing required view, id holds that view's id for the error below.
        int id;
        // Lookups run in declaration order, and id always holds the one being checked, so a break
        // reports the first absent view.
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

            // Resource ids here use underscores (category_spinner, category_title), while the
            // fields are camelCase; error messages carry the underscore form.
            id = R.id.category_spinner;
            Spinner categorySpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (categorySpinner == null) {
                break missingId;
            }

            id = R.id.category_title;
            TextView categoryTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (categoryTitle == null) {
                break missingId;
            }

            // Id edFeedbackEmail maps to the field feedbackEmailLayout; a missing wrapper is
            // reported as "id/edFeedbackEmail".
            id = R.id.edFeedbackEmail;
            ValidatorTextInputLayout feedbackEmailLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (feedbackEmailLayout == null) {
                break missingId;
            }

            id = R.id.feedback;
            AppCompatEditText feedback = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (feedback == null) {
                break missingId;
            }

            return new FragmentAppCustomerFeedbackBinding((FrameLayout) rootView, TableLayout,
                    TextView, buttonCancel, buttonOk, categorySpinner, categoryTitle,
                    feedbackEmailLayout, feedback);
        }
        // Builds the message from the resource name in "package:id/name" form, then throws
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
