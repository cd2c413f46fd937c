package app.security;

import java.util.HashMap;

import app.request.ApiRequest;

/**
 * References sent with requests, so the backend's log ties a request to the step that made it.
 */
public class EventLogger {

    public static String createReference(String event, String detail) {
        ApiRequest.refreshRequestId();
        return event + ":" + ApiRequest.getRequestId() + ":" + detail;
    }

    public static HashMap<String, String> createReferenceMap(String event, String detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("reference", createReference(event, detail));
        return map;
    }
}
