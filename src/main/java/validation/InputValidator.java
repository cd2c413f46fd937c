package validation;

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
}
