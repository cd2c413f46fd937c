/*
 * Extracts a verification code from an SMS text that carries either of two marker strings.
 */
package app.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeParser {

    public String extractVerificationCode(final String sms) {

        String verifyCode = "";
        try {


            if(sms != null && ( sms.contains("ocGGjMYL+1v") || sms.contains("LAgPETp8uKS") )) {

                // Only the text before the first marker is searched; the first run of six or more
                // digits there is the code, e.g. "Code 123456 ..." gives "123456". No match, no
                // marker, null input or any exception all give "".
                String[] smsStrings = sms.split("LAgPETp8uKS");
                if(smsStrings.length == 0) {
                    smsStrings = sms.split("ocGGjMYL+1v");
                }

                Pattern pattern = Pattern.compile("\\d{6,}");
                Matcher matcher = pattern.matcher(smsStrings[0]);

                if(matcher.find()) {
                    verifyCode = matcher.group();
                }
            }

        } catch (Exception ex) {
        }
        return verifyCode;
    }
}
