package validation;

import java.util.regex.Pattern;

/** Passes an email address of the form name@domain.tld (surrounding blanks ignored). */
public class EmailValidator extends Validator {

    private static final Pattern EMAIL =
            Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public EmailValidator(String message) {
        super(message);
    }

    @Override
    public boolean isValid(CharSequence text) {
        return EMAIL.matcher(text(text)).matches();
    }
}
