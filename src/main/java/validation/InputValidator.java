package validation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A field is valid when its text, trimmed, has at least the minimum length; an invalid field shows
 * the message as its error.
 */
public class InputValidator {

    private final String errorMessage;
    private final int minLength;

    public InputValidator(String errorMessage, int minLength) {
        this.errorMessage = errorMessage;
        this.minLength = minLength;
    }

    private boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() >= minLength;
    }

    public boolean validate(TextInputLayout layout) {
        boolean valid = layout.getEditText() != null && isValid(layout.getEditText().getText());
        layout.setError(valid ? null : errorMessage);
        return valid;
    }

    /** Shows the message on the field when it loses focus with too short a text. */
    public void attach(EditText field) {
        field.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && !isValid(field.getText())) {
                field.setError(errorMessage);
            }
        });
    }
}
