/*
 * Property delegate storing an Int under the resolved key; it returns defaultValue while the key
 * is absent and writes asynchronously through apply.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class IntPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Int
) : PreferenceDelegate<Int>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): Int =
        preferences.getInt(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

}
