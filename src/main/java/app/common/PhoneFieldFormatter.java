/*
 * Normalizes and validates a phone-number text field. The constructor builds a validator chain
 * (phone format, then non-empty) with localized messages and reads the country code from
 * PaymentSdk and an optional prefix from asset properties. validate first rewrites the field text
 * through formatPhone and then validates the rewritten value, so the field shows the normalized
 * number afterwards.
 */
package app.common;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.google.android.material.textfield.TextInputLayout;

import app.core.PaymentSdk;
import validation.NotEmptyValidator;
import validation.PhoneValidator;
import validation.ValidatorChain;

import net.payiq.vilkku.R;

public class PhoneFieldFormatter {

    private final ValidatorChain validator;
    /**
     * Default prefix, kept unless asset properties supply a non-empty one.
     */
    private String phonePrefix = "+358";
    private String countryCode = "fi";

    public PhoneFieldFormatter() {

        Context context = PaymentSdk.getInstance().getContext();

        PhoneValidator phoneValidator = new PhoneValidator(
                context.getResources().getString(R.string.text_validator_invalid_phone));

        NotEmptyValidator notEmptyValidator = new NotEmptyValidator(
                context.getResources().getString(R.string.text_validator_field_empty));

        validator = new ValidatorChain();
        validator.add(phoneValidator);
        validator.add(notEmptyValidator);

        updatePhonePrefix();
    }

    private void formatField(TextInputLayout field) {
        if(field.getEditText() != null) {
            String value = field.getEditText().getText().toString();
            value = formatPhone(value);
            // Writes the value back even when formatPhone left it unchanged.
            field.getEditText().setText(value);
        }
    }

    private void updatePhonePrefix() {
        countryCode =  PaymentSdk.getInstance().getCountryCode();
        String phonePrefix = AssetsPropertyReader.getInstance().getPhonePrefix();
        if(phonePrefix != null && !phonePrefix.isEmpty()) this.phonePrefix = phonePrefix;
    }

    /**
     * Strips separators, then applies a country rule. For "fi", a 10-character number not starting
     * with '+' or the prefix has a leading '0' replaced, e.g. "040 123 4567" becomes "0401234567"
     * and then "+358401234567". For "ru", an 11-character number starting with '8' has that digit
     * swapped for the prefix. Any other country or shape is returned stripped but otherwise
     * unchanged.
     */
    public String formatPhone(String phone) {

        String strippedPhone = PhoneNumberUtils.stripSeparators(phone);

        StringBuffer phoneString = new StringBuffer(strippedPhone);

        if(countryCode.equals("fi")) {
            if (phoneString.length() > 0 && phoneString.charAt(0) != '+'
                    && phoneString.length() == 10 && !phoneString.substring(0, phonePrefix.length()).equals(phonePrefix)) {
                if (phoneString.charAt(0) == '0') {
                    phoneString.replace(0, 1, phonePrefix);
                }
            }
        } else if (countryCode.equals("ru")) {
            if(phoneString.length() == 11 && phoneString.charAt(0) == '8') {
                phoneString = phoneString.deleteCharAt(0);
                phoneString = phoneString.insert(0, phonePrefix);
            }
        }

        return phoneString.toString();
    }

    public boolean validate(TextInputLayout field) {

        formatField(field);

        boolean validation = runValidation(field);

        new StringBuilder().append("Phone Validation result:")
                .append(validation);

        return validation;
    }

    private boolean runValidation(TextInputLayout field) {
        return validator.validate(field);
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

}
