/*
 * Property delegate storing a Long under the resolved key; it returns defaultValue while the key
 * is absent and writes asynchronously through apply.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class LongPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Long
) : PreferenceDelegate<Long>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): Long =
        preferences.getLong(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

}
