/*
 * Builds the app-wide collaborators: storage, event recording, key handling, event bus, background
 * work, time and session. Most methods construct a fresh object on each call, so whoever calls
 * them decides how long each instance lives. Storage is wired in a chain: the Room builder from
 * createDatabaseBuilder goes into createTrackerDatabase, and that result goes into
 * createDataStore. Most factories take the application as a parameter, but createSession and
 * getApplication use the one held by the constructor.
 */
package app.di

import android.app.Application
import android.content.pm.PackageManager
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.work.WorkManager
import app.tracker.extensions.trackerDatabasePath
import build.BuildManager
import clock.TimeProvider
import context.ContextProvider
import storage.DataStore
import database.TrackerDatabase
import de.solvaren.tracker.internal.persistence.database.Database
import json.JsonConverter
import keys.KeyProvider
import keys.KeyProviderConfig
import keys.KeyStore2
import org.greenrobot.eventbus.EventBus
import app.preferences.Preferences
import recorder.DefaultEventRecorder
import recorder.EventRecorder
import identity.IdGenerator
import secrets.SecretsManager
import session.Session
import storage.TrackerDataStore
import store.SessionStore
import store.StateStore
import time.TimeController

class AppModule(private val application: Application) {
    /**
     * Returns an unbuilt Room builder whose file path comes from the trackerDatabasePath
     * extension; building is left to TrackerDatabase.
     */
    fun createDatabaseBuilder(application: Application): RoomDatabase.Builder<Database> =
        Room.databaseBuilder(application, Database::class.java, application.trackerDatabasePath)

    fun createEventRecorder(
        application: Application,
        packageManager: PackageManager,
        buildManager: BuildManager,
        session: Session,
        idGenerator: IdGenerator
    ): EventRecorder =
        DefaultEventRecorder(
            application,
            packageManager,
            buildManager,
            session,
            idGenerator
        )

    fun createDataStore(trackerDatabase: TrackerDatabase, contextProvider: ContextProvider): DataStore =
        TrackerDataStore(trackerDatabase, contextProvider)

    /**
     * The trailing true is passed through as is; its meaning is set by TrackerDatabase.
     */
    fun createTrackerDatabase(
        application: Application,
        builder: RoomDatabase.Builder<Database>,
        secretsManager: SecretsManager
    ): TrackerDatabase =
        TrackerDatabase(application, builder, secretsManager, true)

    fun createKeyStore(application: Application): KeyStore2 = KeyStore2(application)

    /**
     * With no-subscriber logging and NoSubscriberEvent both off, a post that no subscriber
     * receives is dropped without a log line or a follow-up event.
     */
    fun createEventBus(): EventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build()

    fun createWorkManager(application: Application): WorkManager = WorkManager.getInstance(application)

    fun createTimeController(): TimeController = TimeController(TimeProvider.create())

    fun createKeyProvider(): KeyProvider = KeyProvider(KeyProviderConfig)

    /**
     * Despite its name, this returns a new JsonConverter.
     */
    fun createLocationStore(): JsonConverter = JsonConverter()

    fun createSessionStore(): SessionStore = SessionStore()

    fun createStateStore(): StateStore = StateStore()

    fun getApplication(): Application = application

    /**
     * The Session is a Preferences instance backed by the constructor's application, not by a
     * passed-in one.
     */
    fun createSession(): Session = Preferences(application)
}
