package app.tracker.extensions

import android.app.Application

import java.io.File

/**
 * Absoluter Pfad zur Tracker-Datenbank.
 */
val Application.trackerDatabasePath: String
    get() = noBackupFilesDir.absolutePath + File.separator + "de.solvaren.tracker.db"
