package validation;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks the text of an input field and shows its message on the field when the text fails.
 * The message is cleared again when the text passes.
 */
public abstract class Validator {

    private final String message;

    protected Validator(String message) {
        this.message = message;
    }

    /** The message shown when the text fails. */
    public String getMessage() {
        return message;
    }

    /** Whether the text passes; null counts as empty. */
    public abstract boolean isValid(CharSequence text);

    /** Checks the text of the view without showing anything. */
    public boolean isValid(TextView view) {
        return view != null && isValid(view.getText());
    }

    /** Checks the layout's field and sets or clears the layout's error. */
    public boolean validate(TextInputLayout layout) {
        EditText field = layout.getEditText();
        boolean valid = field != null && isValid(field.getText());
        layout.setError(valid ? null : message);
        return valid;
    }

    /** Checks the field and sets or clears its error. */
    public boolean validate(EditText field) {
        boolean valid = isValid(field.getText());
        field.setError(valid ? null : message);
        return valid;
    }

    static String text(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }
}
