package validation;

import android.widget.EditText;

/** Passes text of at least the given length (surrounding blanks ignored). */
public class InputValidator extends Validator {

    private final int minLength;

    public InputValidator(String message, int minLength) {
        super(message);
        this.minLength = minLength;
    }

    @Override
    public boolean isValid(CharSequence text) {
        return text(text).length() >= minLength;
    }

    /** Shows the message on the field when it loses focus with text that fails. */
    public void attach(EditText field) {
        field.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && !isValid(field.getText())) {
                field.setError(getMessage());
            }
        });
    }
}
