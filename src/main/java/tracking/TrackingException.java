package tracking;

/**
 * Tracking could not start. A handled one has already been answered (the user was asked for a
 * permission or a setting) and needs no message.
 */
public class TrackingException extends Exception {

    private final boolean handled;

    public TrackingException(String message, boolean handled) {
        super(message);
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }
}
