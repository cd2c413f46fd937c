package validation;

/** Passes any text that is not empty or blank. */
public class NotEmptyValidator extends Validator {

    public NotEmptyValidator(String message) {
        super(message);
    }

    @Override
    public boolean isValid(CharSequence text) {
        return !text(text).isEmpty();
    }
}
