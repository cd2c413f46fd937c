/*
 * Holds shared log message prefixes and an error helper that forwards to Android's Log.e. The
 * helper passes the throwable only when one is given, so a stack trace is logged only for real
 * exceptions.
 */
package com.zenrania.sdk.service

import android.util.Log

object Logger {

    const val TRANSMISSION_ERROR = "TRANSMISSION_ERROR"
    const val TRANSMISSION_SUCCESS = "TRANSMISSION SUCCESS"
    const val CANNOT_GET = "CANNOT GET :"
    const val CANNOT_GET_TREES_CONFIG = "CANNOT GET TREES CONFIG"
    const val GOT_EVENT = "GOT EVENT: "
    const val GOT_RESPONSE = "GOT Response For "

    fun logIfDebug(tag: String, message: String) {
    }

    fun e(tag: String, message: String, t: Throwable? = null) {
        if (t != null) {
            Log.e(tag, message, t)
        } else {
            Log.e(tag, message)
        }
    }
}
