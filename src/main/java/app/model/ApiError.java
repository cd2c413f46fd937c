package app.model;

/**
 * The error of a reply: its code, the server's message and the description the screens show.
 */
public class ApiError {

    private final int code;
    private final String message;
    /** The fields a refusal (27) names, from the reply's "fields"; empty when it names none. */
    private String[] fields = new String[0];

    public ApiError() {
        this(0, "");
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    public static ApiError from(ApiResponse response) {
        if (response == null) {
            return new ApiError(1, "");
        }
        ApiError error = new ApiError(response.getErrorCode(), response.getMessage());
        org.json.JSONArray names = response.getJson() == null ? null : response.getJson().optJSONArray("fields");
        if (names != null) {
            error.fields = new String[names.length()];
            for (int i = 0; i < names.length(); i++) {
                error.fields[i] = names.optString(i);
            }
        }
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String[] getFields() {
        return fields;
    }
}
