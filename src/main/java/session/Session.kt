package session

import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.state.State
import tracking.TrackingConfig

/** The tracker's stored settings and state ([app.preferences.Preferences]). */
interface Session {
    var accessToken: String?
    var deviceId: String?
    var encryptedDbPassphrase: String?
    var trackingState: State
    var isTrackingActive: Boolean
    var isWifiOnlyDataTransfer: Boolean
    var eventBatchSequentialId: Long
    var eventBatchId: String?
    var currentLatitude: Double
    var currentLongitude: Double
    var interruptionReason: ToggleTracking.Reason
    var connectivityStatus: Connectivity.Status
    var isBatteryOptimizationsEnabled: Boolean?
    var isPowerSaveModeEnabled: Boolean?
    var activityTransitionTimeNano: Long
    var trackerCheckerWorkerVersion: Int
    var batteryCheckerWorkerVersion: Int
    var eventBatchTransmitterWorkerVersion: Int
    var locationCheckerWorkerVersion: Int

    fun trackingConfig(): TrackingConfig = TrackingConfig(isWifiOnlyDataTransfer)
}
