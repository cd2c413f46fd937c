package app.security;

/**
 * A stable device fingerprint from its id, model and name.
 */
public class Fingerprint {

    public String create(String deviceId, String model, String name) {
        return HashUtil.md5(deviceId + "|" + model + "|" + name);
    }
}
