package app.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request.ApiRequest;
import app.security.Clock;

/**
 * One reply of the backend. The body is a JSON object: "status" is "accept", "pending", "reject"
 * or "error", "code" the error code (0 when accepted), "message" a text for the user, "time" the
 * server time and "flags" extra markers; the command's own fields stand beside them. getStatus()
 * reads the status as a number: 1 for accept, 0 for anything else. A reply that never arrived is
 * an "error" with code 1.
 */
public class ApiResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String command = "";
    private String state = "error";
    private int errorCode = 0;
    private String message = "";
    private transient JSONObject json = new JSONObject();
    private transient Object data;
    private transient ApiRequest request;
    private String shopId = "";
    private String permission;
    private long timestamp = Clock.getInstance().now();
    private boolean fromCache = false;

    public ApiResponse() {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        json = new JSONObject();
    }

    /** A reply made on the device: an error with the given code and message. */
    public ApiResponse(String command, int errorCode, String message) {
        this.command = command;
        this.errorCode = errorCode;
        this.message = message;
    }

    /** Reads a reply body; data is what the command's parser made of it, or null. */
    public ApiResponse(String command, JSONObject json, Object data) {
        this.command = command;
        this.json = json;
        this.data = data;
        this.state = json.optString("status", "error");
        this.errorCode = json.optInt("code", 0);
        this.message = json.optString("message", "");
    }

    public boolean isSuccess() {
        return "accept".equals(state);
    }

    public int getStatus() {
        return isSuccess() ? 1 : 0;
    }

    /** The status as the server sends it. */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String state) {
        setState(state);
    }

    /** The session the request ran in ("login", "register"), "" for a reply made on the device. */
    public String getAction() {
        return request == null ? "" : request.getSession();
    }

    /** A payment the consumer cancelled (-666). */
    public boolean isCancelled() {
        return errorCode == -666;
    }

    public boolean isNetworkError() {
        return errorCode == 1 && !isSuccess();
    }

    /** A reply the server decided on, as opposed to one still pending. */
    public boolean isFinal() {
        return !"pending".equals(state);
    }

    public int getCode() {
        return errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ApiError getError() {
        return ApiError.from(this);
    }

    public boolean hasFlag(String flag) {
        JSONArray flags = json.optJSONArray("flags");
        if (flags != null) {
            for (int i = 0; i < flags.length(); i++) {
                if (flag.equals(flags.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public JSONObject getJson() {
        return json;
    }

    /** The id of a payment reply, under which it is queried. */
    public String getQueryCode() {
        return json.optString("id", "");
    }

    /** The page a pending payment waits on. */
    public String getUrl() {
        return json.optString("url", "");
    }

    public void setReference(String reference) {
        try {
            json.put("reference", reference);
        } catch (org.json.JSONException ignored) {
        }
    }

    public Object getData() {
        return data;
    }

    /** The parsed data when it is of the given type, else null. */
    public <T> T getData(Class<T> type) {
        return type.isInstance(data) ? type.cast(data) : null;
    }

    public <T> T getDataAs(Class<T> type) {
        return getData(type);
    }

    public <T> T get(Class<T> type) {
        return getData(type);
    }

    public void setProfile(UserProfile profile) {
        this.data = profile;
    }

    public String getCommand() {
        return command;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
