package app.model;

import java.io.Serializable;

/**
 * Receipt with raw payload bytes, a signature and a package name. getPayload returns the stored
 * array itself, so changes to it affect this object.
 */
public class ReceiptData implements Serializable {

    private static final long serialVersionUID = 8124280782917333723L;

    private byte[] payload = null;
    private String signature;
    private String packageName = "";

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
