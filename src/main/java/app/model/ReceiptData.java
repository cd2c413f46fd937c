/*
 * Carries one receipt file: its decoded payload bytes and the time until which it may be shown.
 * parseList builds one instance per entry of a reply's "file" array; signature and package name
 * are only set through their setters.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptData implements Serializable {

    private static final long serialVersionUID = 8124280782917333723L;

    private byte[] payload = null;
    private String signature;
    private String packageName = "";
    private String shownAt = "";

    /** The reply's "file" list: each file's payload decoded from base64 (null without one), and its shown_at time. */
    public static ArrayList<ReceiptData> parseList(JSONObject json) {
        ArrayList<ReceiptData> files = new ArrayList<>();
        JSONArray list = json.optJSONArray("file");
        // A reply without a "file" array produces an empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.optJSONObject(i);
            ReceiptData file = new ReceiptData();
            if (f.has("payload")) {
                // Uses the basic Base64 decoder, which throws IllegalArgumentException on
                // characters outside the base64 alphabet, failing the whole parse.
                file.setPayload(Base64.getDecoder().decode(f.optString("payload")));
            }
            file.shownAt = f.optString("shown_at", "");
            files.add(file);
        }
        return files;
    }

    /** Until when the file may be shown from the cache (UTC); "" when always. */
    public String getShownAt() {
        return shownAt;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getSignature() {
        return signature;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
