/*
 * Fetches Android system services from the application context for injection elsewhere. Each
 * getter looks up a service by its Context constant and casts it to the expected manager type.
 * PackageManager is read directly from the application, and createPlatformHelper builds a new
 * SettingsClientProvider.
 */
package app.di

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.PowerManager
import monitor.SettingsClientProvider

class SystemServicesModule {
    /**
     * The `let` only passes the service-name constant into getSystemService. The cast assumes the
     * platform returns that manager type.
     */
    fun getActivityManager(application: Application): ActivityManager =
        android.content.Context.ACTIVITY_SERVICE.let {
            application.getSystemService(it) as ActivityManager
        }

    fun getConnectivityManager(application: Application): android.net.ConnectivityManager =
        android.content.Context.CONNECTIVITY_SERVICE.let {
            application.getSystemService(it) as android.net.ConnectivityManager
        }

    fun getLocationManager(application: Application): LocationManager =
        android.content.Context.LOCATION_SERVICE.let {
            application.getSystemService(it) as LocationManager
        }

    fun getNotificationManager(application: Application): NotificationManager =
        android.content.Context.NOTIFICATION_SERVICE.let {
            application.getSystemService(it) as android.app.NotificationManager
        }

    fun getPackageManager(application: Application): PackageManager = application.packageManager

    fun getPowerManager(application: Application): PowerManager =
        android.content.Context.POWER_SERVICE.let {
            application.getSystemService(it) as PowerManager
        }

    fun getSensorManager(application: Application): SensorManager =
        android.content.Context.SENSOR_SERVICE.let {
            application.getSystemService(it) as SensorManager
        }

    /**
     * The name differs from the returned type, a new SettingsClientProvider.
     */
    fun createPlatformHelper(): monitor.SettingsClientProvider = SettingsClientProvider()
}
