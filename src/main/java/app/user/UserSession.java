package app.user;

import app.core.PaymentSdk;

import validation.EmailValidator;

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

    /**
     * A login with a phone number and PIN, the way of the app's earlier versions, rather than with
     * an email address and password.
     */
    public boolean isLegacyUser() {
        String login = users().getLoginIdentity();
        return login != null && !login.isEmpty() && !isValidEmail(login);
    }

    /** The consumer logs in with an email address and password. */
    public boolean isEmailMode() {
        return !isLegacyUser();
    }

    /** A login and password are stored, so the consumer can be logged in without asking. */
    public boolean hasStoredCredentials() {
        return users().isAccountReady();
    }

    /** The logged-in consumer is the device's virtual user. */
    public boolean isVirtualUser() {
        return isVirtualLogin(users().getLoginIdentity());
    }

    public boolean isValidEmail(String text) {
        return new EmailValidator("").isValid(text);
    }

    /** Logs the stored consumer in again; the reply goes to the filter. */
    public void queryUser(TrafficItemFilter filter, String phone, String cache) {
        users().autoLogin(filter);
    }

    /** As {@link #queryUser}, once more after a failed attempt. */
    public void queryUserRetry(TrafficItemFilter filter, String phone, boolean retry) {
        users().autoLogin(filter);
    }

    /** Asks the server about the given phone number or login. */
    public void queryUserStatus(TrafficItemFilter filter, String phone) {
        PaymentSdk.getInstance().verifyUser(filter, phone);
    }

    /** No payment account is chosen yet, so one is asked for before paying. */
    public boolean isPaymentSelectionRequired() {
        return users().getSelectedAccount() == null;
    }
}
