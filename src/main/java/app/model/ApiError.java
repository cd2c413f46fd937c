package app.model;

/**
 * The error of a reply: its code, the server's message and the description the screens show.
 */
public class ApiError {

    private final int code;
    private final String message;

    public ApiError() {
        this(0, "");
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    public static ApiError from(ApiResponse response) {
        return response == null ? new ApiError(1, "") : new ApiError(response.getErrorCode(), response.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
