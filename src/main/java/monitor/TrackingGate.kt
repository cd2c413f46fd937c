package monitor

import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import dagger.Lazy
import state.StateController
import session.Session

/**
 * Gate who will start the tracking if conditions are met, such as permissions and location enabled
 */
class TrackingGate(
        private val permissionManager: PermissionManager,
        private val locationServiceManager: LocationSettingsChecker,
        private val lazyStateController: Lazy<StateController>,
        private val session: Session
) {

    /**
     * Tracking will only start if all prerequisites are met, such as permission for all data sources and location enabled
     *
     * @return true if we started recording
     */
    fun startTrackingIfAllowed(): Boolean {
        return if (session.isTrackingActive) {
            // Resolved only when tracking is enabled, so a disabled session never touches the
            // state controller.
            val stateController = lazyStateController.get()
            when {
                // Permissions are checked before location, so when both are missing the stop
                // reason is PERMISSION.
                !permissionManager.hasAllPermissions() -> {
                    stateController.stopTracking(ToggleTracking.Reason.PERMISSION)
                    false
                }
                !locationServiceManager.isLocationEnabled() -> {
                    stateController.stopTracking(ToggleTracking.Reason.LOCATION_SERVICE)
                    false
                }
                else -> {
                    // Reached only when both checks pass; every failed check stops tracking
                    // instead.
                    stateController.startTracking(session.trackingConfig())
                    true
                }
            }
        } else false

    }

}
