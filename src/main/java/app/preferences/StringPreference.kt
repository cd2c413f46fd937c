/*
 * Property delegate storing a nullable String; an absent key reads as defaultValue, and writing
 * null removes the key, because SharedPreferences.Editor.putString treats null like remove.
 */
package app.preferences

import android.app.Application
import kotlin.reflect.KProperty

class StringPreference(
    app: Application,
    keyId: Int,
    private val defaultValue: String?
) : PreferenceDelegate<String?>(app, keyId) {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? =
        preferences.getString(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

}
