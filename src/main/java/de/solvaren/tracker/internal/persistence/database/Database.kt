package de.solvaren.tracker.internal.persistence.database

import androidx.room.RoomDatabase
import m2.BatchDao
import m2.EventDao

/**
 * Abstract, so Room supplies the DAO implementations returned by these accessors.
 */
abstract class Database : RoomDatabase() {

    abstract fun eventDao(): EventDao
    abstract fun batchDao(): BatchDao
}
