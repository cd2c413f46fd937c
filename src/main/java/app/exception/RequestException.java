package app.exception;

/**
 * A request that could not be sent or whose reply could not be read.
 */
public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
