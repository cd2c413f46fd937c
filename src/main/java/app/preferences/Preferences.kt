/*
 * Implements Session by backing each property with a typed delegate over the same private
 * SharedPreferences file, so reads and writes go to that file rather than to fields of this class.
 * Each property's key comes from a string resource, and its default applies until a value is
 * written. Nullable strings and nullable booleans default to null, while counters, worker versions
 * and coordinates default to zero.
 */
package app.preferences

import android.app.Application
import session.Session
import de.solvaren.tracker.R
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.state.State

/** Helper class to read/write values to/from [SharedPreferences]. */
class Preferences(
    app: Application
) : Session {

    /**
     * Writing null to any of these string properties removes its key, so the next read returns the
     * null default again.
     */
    override var accessToken: String? by StringPreference(app, R.string.solvaren_pref_access_token, null)

    override var deviceId: String? by StringPreference(app, R.string.solvaren_pref_device_id, null)

    override var encryptedDbPassphrase: String? by StringPreference(
        app,
        R.string.solvaren_pref_encrypted_db_passphrase,
        null
    )

    override var trackingState: State by StatePreference(
        app,
        R.string.solvaren_pref_tracking_state_id,
        State.Stopped
    )

    override var isTrackingActive: Boolean by BooleanPreference(
        app,
        R.string.solvaren_pref_tracking_active,
        false
    )

    override var isWifiOnlyDataTransfer: Boolean by BooleanPreference(
        app,
        R.string.solvaren_pref_wifi_only_data_transfer,
        false
    )

    /**
     * Reads 0 until first written; LongPreference keeps the full 64-bit range.
     */
    override var eventBatchSequentialId: Long by LongPreference(
        app,
        R.string.solvaren_pref_event_batch_sequential_id,
        0L
    )

    override var eventBatchId: String? by StringPreference(
        app,
        R.string.solvaren_pref_event_batch_id,
        null
    )

    /**
     * Stored as raw double bits; reads 0.0 until written, which cannot be told apart from a stored
     * 0.0.
     */
    override var currentLatitude: Double by DoublePreference(
        app,
        R.string.solvaren_pref_current_latitude,
        0.0
    )

    override var currentLongitude: Double by DoublePreference(
        app,
        R.string.solvaren_pref_current_longitude,
        0.0
    )

    override var interruptionReason: ToggleTracking.Reason by InterruptionReasonPreference(
        app,
        R.string.solvaren_pref_interruption_reason,
        ToggleTracking.Reason.UNKNOWN
    )

    /**
     * ConnectivityPreference accepts null on write, but this property is non-null; a stored name
     * that no longer parses reads as OTHER.
     */
    override var connectivityStatus: Connectivity.Status by ConnectivityPreference(
        app,
        R.string.solvaren_pref_connectivity_status,
        Connectivity.Status.OTHER
    )

    /**
     * Stays null until first set; setting it back to null removes the key.
     */
    override var isBatteryOptimizationsEnabled: Boolean? by NullableBooleanPreference(
        app,
        R.string.solvaren_pref_battery_optimizations_enabled,
        null
    )

    override var isPowerSaveModeEnabled: Boolean? by NullableBooleanPreference(
        app,
        R.string.solvaren_pref_power_save_mode_enabled,
        null
    )

    override var activityTransitionTimeNano: Long by LongPreference(
        app,
        R.string.solvaren_pref_activity_transition_time_nano,
        0L
    )

    /**
     * Each worker version has its own key and reads 0 until written.
     */
    override var trackerCheckerWorkerVersion: Int by IntPreference(
        app,
        R.string.solvaren_pref_tracker_checker_worker_version,
        0
    )

    override var batteryCheckerWorkerVersion: Int by IntPreference(
        app,
        R.string.solvaren_pref_battery_checker_worker_version,
        0
    )

    override var eventBatchTransmitterWorkerVersion: Int by IntPreference(
        app,
        R.string.solvaren_pref_event_batch_transmitter_worker_version,
        0
    )

    override var locationCheckerWorkerVersion: Int by IntPreference(
        app,
        R.string.solvaren_pref_location_checker_worker_version,
        0
    )

}
