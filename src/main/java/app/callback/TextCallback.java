package app.callback;

/**
 * Receives a reply body as text; null when the request failed.
 */
public interface TextCallback {
    void onText(String text);
}
