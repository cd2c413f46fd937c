package base;

/**
 * One login request of the app-start flow: an identity (email or phone, or the Google account's
 * email) and its secret (password, PIN or Google ID token), with the kind of login and the error
 * code of the last reply to it. Instances are immutable.
 */
public final class LoginData {

    /** No typed login: the stored credentials are used. */
    public static final int TYPE_NONE = 0;
    /** Identity and password typed by the user. */
    public static final int TYPE_PASSWORD = 1;
    /** A Google account's email and ID token. */
    public static final int TYPE_GOOGLE = 2;

    private final String phone;
    private final String pin;
    private final int type;
    private final int responseCode;

    private LoginData(String phone, String pin, int type, int responseCode) {
        this.phone = phone == null ? "" : phone;
        this.pin = pin == null ? "" : pin;
        this.type = type;
        this.responseCode = responseCode;
    }

    public static LoginData create(String phone, String pin, int type) {
        return new LoginData(phone, pin, type, 0);
    }

    public static LoginData empty() {
        return new LoginData("", "", TYPE_NONE, 0);
    }

    /** The same request with the error code of the reply it got. */
    public static LoginData withResponseCode(LoginData data, int responseCode) {
        LoginData d = data == null ? empty() : data;
        return new LoginData(d.phone, d.pin, d.type, responseCode);
    }

    /** The same request with no error code; null stays null. */
    public static LoginData clearError(LoginData data) {
        return data == null ? null : withResponseCode(data, 0);
    }

    public String getPhone() {
        return phone;
    }

    public String getPin() {
        return pin;
    }

    public int getType() {
        return type;
    }

    /** The error code of the last reply, 0 when there was none (or no answer at all). */
    public int getResponseCode() {
        return responseCode;
    }

    /** Both the identity and the secret are filled in. */
    public boolean isValid() {
        return !phone.isEmpty() && !pin.isEmpty();
    }
}
