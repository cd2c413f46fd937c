package motion

import de.solvaren.tracker.internal.core.events.batch.Waypoint
import time.TimeController

/** Watches the device's movement between waypoints. */
class OrientationMonitor(private val timeController: TimeController, val window: Long, val threshold: Double) {
    var lastWaypoint: Waypoint? = null
        private set

    fun onWaypoint(waypoint: Waypoint) {
        lastWaypoint = waypoint
    }
}
