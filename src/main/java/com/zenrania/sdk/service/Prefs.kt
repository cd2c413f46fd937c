/*
 * Persists the SDK's session state in one private SharedPreferences file: client, user and
 * SolvaRen tokens, notification credentials, consent and status flags, the deep link and the
 * tracking source. Each property reads with a fallback default and writes its keys in one editor
 * transaction, so paired fields such as token and uuid change together. Most setters use commit();
 * lastEvent, lastTrasmitted and lastRefreshed use apply() instead. clear() also stops an active
 * SolvaRen tracker.
 */
package com.zenrania.sdk.service

import android.annotation.SuppressLint
import android.content.Context

import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.UserToken

import de.solvaren.tracker.SolvaRen

/**
 * commit() blocks until the write is on disk and returns its result, and this annotation silences
 * the lint check that flags commit() in favour of apply().
 */
@SuppressLint("ApplySharedPref")
internal class Prefs(context: Context) {

    companion object {
        private const val ALLOW_NOTIFICATIONS = "allow_notifications"
        /**
         * Every key below lives in this one file, so renaming the file or a key makes earlier
         * stored values unreadable, and reads fall back to their defaults.
         */
        private const val FILE_NAME = "changers_sdk"
        private const val DEEP_LINK_URL = "deeplink"
        private const val USER_TOKEN = "user_token"
        private const val CLIENT_TOKEN = "client_token"
        private const val CLIENT_TOKEN_EXPIRES_IN = "client_token_expires_in"
        private const val CLIENT_TOKEN_TYPE = "client_token_type"
        private const val LAST_EVENT = "last_event"
        private const val LAST_TRANSMITTED = "last_transmitted"
        private const val UUID = "uuid"
        private const val LAST_REFRESHED = "last_refreshed"
        private const val MOTION_TAG_TOKEN = "motion_tag_token"
        private const val MOTION_TAG_ID = "motion_tag_id"
        private const val USER_ID = "id"
        private const val PUSHER_USER_ID = "pusher_user_id"
        private const val PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted"
        private const val REFEREE_ID = "referee_id"
        private const val TOKEN_IS_INVALID = "token_is_invalid"
        private const val CLEAR_COOKIES = "clear_cookies"
        private const val TRACKING_SOURCE = "tracking_source"
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Wipes every key, stops SolvaRen if it is tracking, then sets the clear-cookies flag. The
     * flag must be written after the wipe or clear() would erase it.
     */
    fun clear() {
        // commit() is synchronous, so the wipe is on disk before the tracker is stopped and the
        // flag is written.
        prefs.edit().clear().commit()
        if (SolvaRen.getInstance().isTrackingActive) {
            SolvaRen.getInstance().stop()
        }
        clearCookies = true
    }

    /**
     * Сбросим токен и uuid.
     */
    internal fun clearToken() {
        // Writes empty strings rather than removing the keys, so userToken reads back the same
        // empty token and uuid as on a fresh install; the client and SolvaRen tokens stay intact.
        prefs.edit()
            .putString(USER_TOKEN, "")
            .putString(UUID, "")
            .commit()
    }

    /**
     * Missing keys read as empty strings and an expiry of 0, so a ClientToken comes back even
     * before the first save. The constructor takes type, expiry, then access token.
     */
    var clientToken: ClientToken
        get() = ClientToken(
            prefs.getString(CLIENT_TOKEN_TYPE, null) ?: "",
            prefs.getLong(CLIENT_TOKEN_EXPIRES_IN, 0L),
            prefs.getString(CLIENT_TOKEN, null) ?: ""
        )
        set(value) {
            prefs.edit()
                .putString(CLIENT_TOKEN, value.accessToken)
                .putLong(CLIENT_TOKEN_EXPIRES_IN, value.expiresIn)
                .putString(CLIENT_TOKEN_TYPE, value.tokenType)
                .commit()
        }

    /**
     * The SolvaRen token and uuid are kept under the motion_tag_token and motion_tag_id keys.
     */
    var solvaRenToken: SolvaRenToken
        get() = SolvaRenToken(
            prefs.getString(MOTION_TAG_TOKEN, "") ?: "",
            prefs.getString(MOTION_TAG_ID, "") ?: ""
        )
        set(value) {
            prefs.edit()
                .putString(MOTION_TAG_TOKEN, value.accessToken)
                .putString(MOTION_TAG_ID, value.uuid)
                .commit()
        }

    var notificationCredentials: NotificationCredentials
        get() {
            // An unset user id reads as 0 and an unset pusher id as an empty string.
            return NotificationCredentials(prefs.getInt(USER_ID, 0), prefs.getString(PUSHER_USER_ID, "") ?: "")
        }
        set(value) {
            prefs.edit()
                .putInt(USER_ID, value.id)
                .putString(PUSHER_USER_ID, value.pusherId)
                .commit()
        }

    var userToken: UserToken
        get() = UserToken(
            prefs.getString(USER_TOKEN, "") ?: "",
            prefs.getString(UUID, "") ?: ""
        )
        set(value) {
            prefs.edit()
                .putString(USER_TOKEN, value.token)
                .putString(UUID, value.uuid)
                .commit()
        }

    /**
     * Defaults to false. clear() sets it to true after wiping, which makes it the one key with a
     * value right after a clear.
     */
    var clearCookies: Boolean
        get() = prefs.getBoolean(CLEAR_COOKIES, false)
        set(isClearNeeded) {
            prefs.edit()
                .putBoolean(CLEAR_COOKIES, isClearNeeded)
                .commit()
        }

    var deeplinkUrl: String
        get() = prefs.getString(DEEP_LINK_URL, "") ?: ""
        set(url) {
            prefs.edit().putString(DEEP_LINK_URL, url).commit()
        }

    /**
     * Reads the text n/a until first written. apply() updates memory at once and writes to disk in
     * the background, so a crash can lose the latest value.
     */
    var lastEvent: String
        get() = prefs.getString(LAST_EVENT, "n/a") ?: "n/a"
        set(event) {
            prefs.edit().putString(LAST_EVENT, event).apply()
        }

    /**
     * Same n/a default and apply() write as lastEvent.
     */
    var lastTrasmitted: String
        get() = prefs.getString(LAST_TRANSMITTED, "n/a") ?: "n/a"
        set(date) {
            prefs.edit().putString(LAST_TRANSMITTED, date).apply()
        }

    var allowNotifications: Boolean
        get() = prefs.getBoolean(ALLOW_NOTIFICATIONS, false)
        set(allow) {
            prefs.edit().putBoolean(ALLOW_NOTIFICATIONS, allow).commit()
        }

    /**
     * Also written with apply(); reads 0 until the first write.
     */
    var lastRefreshed: Long
        get() = prefs.getLong(LAST_REFRESHED, 0L)
        set(timestamp) = prefs.edit().putLong(LAST_REFRESHED, timestamp).apply()

    /**
     * Stays false until a true value is committed, including after clear().
     */
    var privacyPolicyAccepted: Boolean
        get() = prefs.getBoolean(PRIVACY_POLICY_ACCEPTED, false)
        set(accepted) {
            prefs.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, accepted).commit()
        }

    var refereeId: String
        get() = prefs.getString(REFEREE_ID, "") ?: ""
        set(refereeId) {
            prefs.edit().putString(REFEREE_ID, refereeId).commit()
        }

    /**
     * Defaults to false, and clear() resets it to false as well.
     */
    var tokenIsInvalid: Boolean
        get() = prefs.getBoolean(TOKEN_IS_INVALID, false)
        set(isInvalid) {
            prefs.edit().putBoolean(TOKEN_IS_INVALID, isInvalid).commit()
        }

    /**
     * When unset this reads as 1, not 0, so a fresh install already reports that tracking source
     * code.
     */
    var trackingSource: Int
        get() = prefs.getInt(TRACKING_SOURCE, 1)
        set(source) {
            prefs.edit().putInt(TRACKING_SOURCE, source).commit()
        }
}
