package m2

import androidx.room.Dao

/** Batches are not kept apart from their events; the database declares this DAO. */
@Dao
interface BatchDao
