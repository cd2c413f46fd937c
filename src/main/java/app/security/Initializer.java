package app.security;

import java.security.SecureRandom;

/**
 * Prepares the security primitives before the first request: seeds the random source that
 * request nonces come from.
 */
public class Initializer {

    public static void init() {
        new SecureRandom().nextInt();
    }
}
