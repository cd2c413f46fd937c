package com.pusher.pushnotifications;

import android.content.Context;

import com.pusher.pushnotifications.auth.TokenProvider;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Pusher Beams' PushNotifications (a sign-in service that needs Firebase and Pusher's
 * hosts), on the test class path before the library: the members the SDK calls. start and
 * clearAllState keep nothing; setUserId fetches the user's Beams token from the app's token
 * provider, as the library does, and with a token records the user and answers success, else
 * answers the failure.
 */
public final class PushNotifications {

    private static String userId;

    private PushNotifications() {
    }

    public static PushNotificationsInstance start(Context context, String instanceId) {
        return null;
    }

    public static void clearAllState() {
        userId = null;
    }

    public static void setUserId(String id, TokenProvider tokenProvider,
            BeamsCallback<Void, PusherCallbackError> callback) {
        String token;
        try {
            token = tokenProvider.fetchToken(id);
        } catch (Exception e) {
            callback.onFailure(new PusherCallbackError("Could not fetch the Beams token: " + e.getMessage(), e));
            return;
        }
        if (token == null || token.isEmpty()) {
            callback.onFailure(new PusherCallbackError("No Beams token for " + id, null));
            return;
        }
        userId = id;
        callback.onSuccess();
    }

    public static Set<String> getDeviceInterests() {
        return Collections.emptySet();
    }

    /** The user the SDK bound, for tests. */
    public static String userId() {
        return userId;
    }
}
