package database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One recorded event as JSON; sent is set once a batch holding it was accepted. */
@Entity(tableName = "events")
data class StoredEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val payload: String,
    val sent: Boolean = false
)
