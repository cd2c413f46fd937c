package battery

import android.content.Intent
import android.os.BatteryManager
import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.SDKSettings
import session.Session

/** Turns the battery broadcast and the SDK's settings into events. */
class BatteryMonitor(private val session: Session) {
    fun createBattery(timestamp: Long, batteryStatus: Intent): Battery {
        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        return Battery(
            timestamp,
            level * 100f / scale,
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        )
    }

    fun createSettings(timestamp: Long): SDKSettings = SDKSettings(timestamp, session.isWifiOnlyDataTransfer)
}
