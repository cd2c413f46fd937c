/*
 * Property delegate storing a Double as its raw 64-bit bit pattern in a Long preference, because
 * SharedPreferences has no double type. The default is encoded the same way, so an absent key
 * decodes back to defaultValue exactly.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class DoublePreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Double
) : PreferenceDelegate<Double>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>) =
        java.lang.Double.longBitsToDouble(preferences.getLong(key, java.lang.Double.doubleToRawLongBits(defaultValue)))

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Double) {
        val valLong = java.lang.Double.doubleToRawLongBits(value)
        preferences.edit().putLong(key, valLong).apply()
    }

}
