/*
 * Bound Android service that clients can promote to the foreground with a notification stamped
 * with the current time, and later demote again. A client binds, gets the instance as a
 * ForegroundController through LocalBinder, then calls showForegroundNotification or
 * stopForegroundService. Dependencies are injected in onCreate, so they are set before any call
 * made through the binder.
 */
package de.solvaren.tracker.internal.services.state

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import fc.ForegroundBinder
import fc.ForegroundController
import di.ServiceLocator
import javax.inject.Inject
import notification.NotificationServiceManager
import time.TimeController

internal class StateForegroundService : Service(), ForegroundController {

    // Service methods

    private val binder: IBinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()

        ServiceLocator.get().inject(this)
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the system kills the service after a start request, it is not restarted.
        return Service.START_NOT_STICKY
    }

    // ForegroundController

    @Inject
    lateinit var notificationServiceManager: NotificationServiceManager

    @Inject
    lateinit var timeController: TimeController

    override fun showForegroundNotification(notification: Notification) {
        val startedInForeground = currentTime()
        // The notification time is set before posting, so it reflects the moment the service
        // entered the foreground.
        notification.`when` = startedInForeground

        // The id is taken from notificationServiceManager.nextId() on every call rather than kept
        // in a field.
        startForeground(notificationId(), notification)
    }

    override fun stopForegroundService() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
    }


    private fun notificationId(): Int {
        return notificationServiceManager.nextId()
    }

    private fun currentTime(): Long {
        return timeController.currentTimeMillis()
    }

    inner class LocalBinder : Binder(), ForegroundBinder {
        override fun getService(): ForegroundController {
            return this@StateForegroundService
        }
    }
}
