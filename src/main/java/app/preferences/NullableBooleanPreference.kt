/*
 * Property delegate for a Boolean that may be unset. A missing key reads as defaultValue, because
 * contains is checked first, and writing null removes the key instead of storing false.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class NullableBooleanPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Boolean?
) : PreferenceDelegate<Boolean?>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? =
        if (!preferences.contains(key)) defaultValue
        else preferences.getBoolean(key, false)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
        preferences.edit().apply {
            if (value != null) putBoolean(key, value)
            else remove(key)
            apply()
        }
    }

}
