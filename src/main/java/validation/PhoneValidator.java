package validation;

import android.util.Patterns;

/**
 * Passes a telephone number in the platform's phone pattern, for example "+358401234567".
 */
public class PhoneValidator extends Validator {

    public PhoneValidator(String message) {
        super(message);
    }

    @Override
    public boolean isValid(CharSequence text) {
        return Patterns.PHONE.matcher(text(text)).matches();
    }
}
