package monitor

import android.app.Application
import android.os.PowerManager

/**
 * Controller that will monitor the power management of the app
 */
class PowerState(private val application: Application, private val powerManager: PowerManager) {


    /**
     * @return true if we might stop because of battery optimizations
     */
    fun isBatteryOptimizationEnabled(): Boolean {
        // Inverted because the platform reports whether this package is exempt, so an exempt app
        // gives false.
        return !powerManager.isIgnoringBatteryOptimizations(application.packageName)
    }

    /**
     * @return true if the device has enabled power save
     */
    fun isPowerSaveMode(): Boolean {
        return powerManager.isPowerSaveMode
    }

}
