package app.callback;

/**
 * Called once when a background step (logout, session reset) has finished.
 */
public interface CompletionCallback {
    boolean onComplete();
}
