package m2;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import database.StoredEvent;
import java.util.ArrayList;
import java.util.List;

/** Room's implementation of {@link EventDao}, written by hand (see Database_Impl). */
public final class EventDao_Impl implements EventDao {
  private final RoomDatabase db;

  public EventDao_Impl(RoomDatabase db) {
    this.db = db;
  }

  @Override
  public void insert(List<StoredEvent> events) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      SupportSQLiteStatement stmt = db.compileStatement(
          "INSERT INTO `events` (`timestamp`,`payload`,`sent`) VALUES (?,?,?)");
      for (StoredEvent event : events) {
        stmt.bindLong(1, event.getTimestamp());
        stmt.bindString(2, event.getPayload());
        stmt.bindLong(3, event.getSent() ? 1 : 0);
        stmt.executeInsert();
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<StoredEvent> getUnsentUpTo(long timestamp, int limit) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
        "SELECT * FROM events WHERE sent = 0 AND timestamp <= ? ORDER BY id LIMIT ?", 2);
    query.bindLong(1, timestamp);
    query.bindLong(2, limit);
    db.assertNotSuspendingTransaction();
    Cursor cursor = db.query(query);
    try {
      List<StoredEvent> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(new StoredEvent(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
            cursor.getString(cursor.getColumnIndexOrThrow("payload")),
            cursor.getInt(cursor.getColumnIndexOrThrow("sent")) != 0));
      }
      return result;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override
  public void markSent(List<Long> ids) {
    StringBuilder sql = StringUtil.newStringBuilder();
    sql.append("UPDATE events SET sent = 1 WHERE id IN (");
    StringUtil.appendPlaceholders(sql, ids.size());
    sql.append(")");
    execute(sql.toString(), ids);
  }

  @Override
  public void deleteSent() {
    execute("DELETE FROM events WHERE sent = 1", new ArrayList<Long>());
  }

  @Override
  public void deleteAll() {
    execute("DELETE FROM events", new ArrayList<Long>());
  }

  private void execute(String sql, List<Long> args) {
    db.assertNotSuspendingTransaction();
    SupportSQLiteStatement stmt = db.compileStatement(sql);
    int index = 1;
    for (Long arg : args) {
      stmt.bindLong(index++, arg);
    }
    db.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
