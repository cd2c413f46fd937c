package debug

import android.util.Log

/** Logs what the tracker does, by category. */
class Debugger {
    fun log(category: DebugCategory, message: String) {
        Log.d("TrackerSdk", "$category: $message")
    }

    enum class DebugCategory { GEOFENCE, TRANSMISSION }
}
