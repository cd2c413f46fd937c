package app.preferences

import android.app.Application
import de.solvaren.tracker.internal.core.state.State
import kotlin.reflect.KProperty

/** Preference to save a [State] value. */
class StatePreference(
    app: Application,
    keyId: Int,
    private val defaultValue: State
) : PreferenceDelegate<State>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): State =
        State.values().firstOrNull { it.name == preferences.getString(key, null) } ?: defaultValue

    override fun setValue(thisRef: Any, property: KProperty<*>, value: State) {
        preferences.edit().putString(key, value.name).apply()
    }

}
