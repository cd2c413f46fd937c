package app.preferences

import android.app.Application
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import kotlin.reflect.KProperty

/** Preference to save a [ToggleTracking.Reason] value. */
class InterruptionReasonPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: ToggleTracking.Reason
) : PreferenceDelegate<ToggleTracking.Reason>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): ToggleTracking.Reason =
        ToggleTracking.Reason.values().firstOrNull { it.name == preferences.getString(key, null) } ?: defaultValue

    override fun setValue(thisRef: Any, property: KProperty<*>, value: ToggleTracking.Reason) {
        preferences.edit().putString(key, value.name).apply()
    }

}
