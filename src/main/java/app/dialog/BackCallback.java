package app.dialog;

/**
 * Told when the user leaves a screen or a progress dialog by going back.
 */
public interface BackCallback {
    void onBack();
}
