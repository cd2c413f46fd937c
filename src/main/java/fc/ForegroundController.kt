package fc

import android.app.Notification

/** Puts the tracker's service in the foreground and takes it out. */
interface ForegroundController {
    fun showForegroundNotification(notification: Notification)

    fun stopForegroundService()
}
