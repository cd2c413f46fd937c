package validation;

import android.content.res.Resources;

import net.payiq.vilkku.R;

/**
 * Passes any password that is not empty; the server decides whether it is right. Blanks count,
 * since they may be part of a password.
 */
public class PasswordValidator extends Validator {

    public PasswordValidator(Resources resources) {
        super(resources.getString(R.string.text_validator_field_empty));
    }

    @Override
    public boolean isValid(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
