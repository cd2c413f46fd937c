package app.user;

import app.core.PaymentSdk;

/**
 * Answers what kind of session the device has, from the user store.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    private static UserManager users() {
        return PaymentSdk.getInstance().getApiClient();
    }

    /** A consumer is logged in. */
    public boolean isLoggedIn() {
        return !users().getLoginIdentity().isEmpty();
    }

    public boolean isValid() {
        return isLoggedIn();
    }

    public boolean isActive() {
        return isLoggedIn();
    }

    /** The login is the device's virtual (unregistered) user. */
    public boolean isVirtualLogin(String login) {
        return login != null && !login.isEmpty() && login.equals(users().getCacheKey());
    }
}
