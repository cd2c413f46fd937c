/*
 * Base class for the typed property delegates. It lazily opens one private SharedPreferences file
 * and lazily resolves the key from the string resource keyId, so both happen on the first property
 * access.
 */
package app.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

/** Abstract Preferences class. */
abstract class PreferenceDelegate<T>(
    private val app: Application,
    private val keyId: Int
) : ReadWriteProperty<Any, T> {

    protected val preferences: SharedPreferences by lazy {
        app.getSharedPreferences("solvaren_tracker", Context.MODE_PRIVATE)
    }

    protected val key by lazy { app.getString(keyId) }

}
