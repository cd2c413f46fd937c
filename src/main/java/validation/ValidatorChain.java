package validation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Several validators on one field. Every validator runs in the order added and the field shows
 * the message of the last one that failed: with an email check added before an empty check, an
 * empty field says it is empty and a filled one with a bad address says the address is wrong.
 */
public class ValidatorChain {

    private final List<Validator> validators = new ArrayList<>();

    public ValidatorChain add(Validator validator) {
        validators.add(validator);
        return this;
    }

    public boolean isValid(CharSequence text) {
        for (Validator validator : validators) {
            if (!validator.isValid(text)) {
                return false;
            }
        }
        return true;
    }

    /** The message of the last validator that fails the text, or null when all pass. */
    public String getMessage(CharSequence text) {
        String message = null;
        for (Validator validator : validators) {
            if (!validator.isValid(text)) {
                message = validator.getMessage();
            }
        }
        return message;
    }

    public boolean validate(TextInputLayout layout) {
        EditText field = layout.getEditText();
        String message = field == null ? "" : getMessage(field.getText());
        layout.setError(message);
        return message == null;
    }

    public boolean validate(EditText field) {
        String message = getMessage(field.getText());
        field.setError(message);
        return message == null;
    }
}
