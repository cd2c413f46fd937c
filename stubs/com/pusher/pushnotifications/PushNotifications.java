package com.pusher.pushnotifications;

import android.content.Context;

import com.pusher.pushnotifications.auth.TokenProvider;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Pusher Beams' PushNotifications (a sign-in service that needs Firebase and Pusher's
 * hosts), on the test class path before the library: the members the SDK calls. start and
 * clearAllState keep nothing; setUserId records the user and answers success.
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
