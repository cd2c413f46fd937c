package database

import android.app.Application
import androidx.room.RoomDatabase
import de.solvaren.tracker.internal.persistence.database.Database
import m2.EventDao
import secrets.SecretsManager

/** The tracker's Room store, built once from the module's builder. */
class TrackerDatabase(
    application: Application,
    builder: RoomDatabase.Builder<Database>,
    secretsManager: SecretsManager,
    allowMainThread: Boolean
) {
    private val database: Database =
        (if (allowMainThread) builder.allowMainThreadQueries() else builder).build()

    fun eventDao(): EventDao = database.eventDao()

    /** Deletes the events whose batch was accepted. */
    fun removeSentEvents() = eventDao().deleteSent()
}
