/*
 * Room database over the StoredEvent table, schema version 1 without an exported schema, exposing
 * event and batch DAOs.
 */
package de.solvaren.tracker.internal.persistence.database

import androidx.room.RoomDatabase
import database.StoredEvent
import m2.BatchDao
import m2.EventDao

@androidx.room.Database(entities = [StoredEvent::class], version = 1, exportSchema = false)
abstract class Database : RoomDatabase() {

    abstract fun eventDao(): EventDao
    abstract fun batchDao(): BatchDao
}
