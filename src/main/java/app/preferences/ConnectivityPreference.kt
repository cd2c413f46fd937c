/*
 * Property delegate storing a Connectivity.Status by its enum name. A read falls back to
 * defaultValue when the key is missing or on any exception, such as a stored name with no matching
 * constant.
 */
package app.preferences

import android.app.Application
import de.solvaren.tracker.internal.core.events.batch.Connectivity
import kotlin.reflect.KProperty

/** Preference to save a [Connectivity.Status] value. */
class ConnectivityPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Connectivity.Status
) : PreferenceDelegate<Connectivity.Status?>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): Connectivity.Status =
        try {
            Connectivity.Status.valueOf(preferences.getString(key, defaultValue.name) ?: defaultValue.name)
        } catch (e: Exception) {
            defaultValue
        }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Connectivity.Status?) {
        // A null value is written as putString null, which SharedPreferences treats as removing
        // the key, so the next read yields defaultValue.
        preferences.edit().putString(key, value?.name).apply()
    }

}
