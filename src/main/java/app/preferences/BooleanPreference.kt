/*
 * Property delegate that stores a Boolean under the resolved key and returns defaultValue while
 * the key is absent; writes use apply, so they are persisted asynchronously.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class BooleanPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: Boolean
) : PreferenceDelegate<Boolean>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        preferences.getBoolean(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

}
