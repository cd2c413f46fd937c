/*
 * Holds a reference to the registration activity so the login page can be handed a callback
 * object.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

public final class ActivityLoginCallback implements RegisterLoginFragment.LoginFragmentCallback {
    public final RegistrationActivity activity;

    public ActivityLoginCallback(RegistrationActivity activity) {
        this.activity = activity;
    }
}
