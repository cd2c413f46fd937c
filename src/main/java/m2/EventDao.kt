package m2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import database.StoredEvent

@Dao
interface EventDao {
    @Insert
    fun insert(events: List<StoredEvent>)

    @Query("SELECT * FROM events WHERE sent = 0 AND timestamp <= :timestamp ORDER BY id LIMIT :limit")
    fun getUnsentUpTo(timestamp: Long, limit: Int): List<StoredEvent>

    @Query("UPDATE events SET sent = 1 WHERE id IN (:ids)")
    fun markSent(ids: List<Long>)

    @Query("DELETE FROM events WHERE sent = 1")
    fun deleteSent()

    @Query("DELETE FROM events")
    fun deleteAll()
}
