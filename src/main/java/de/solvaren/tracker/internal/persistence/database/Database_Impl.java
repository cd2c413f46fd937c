package de.solvaren.tracker.internal.persistence.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import m2.BatchDao;
import m2.BatchDao_Impl;
import m2.EventDao;
import m2.EventDao_Impl;

/**
 * What Room's annotation processor makes of {@link Database}, written by hand: the build runs no
 * annotation processor.
 */
public final class Database_Impl extends Database {
  private volatile EventDao eventDao;

  private volatile BatchDao batchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `payload` TEXT NOT NULL, `sent` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `events`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, delegate, "solvaren-events-1", "solvaren-events-1");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
        .builder(configuration.context).name(configuration.name).callback(openHelper).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0),
        new HashMap<String, java.util.Set<String>>(0), "events");
  }

  @Override
  public void clearAllTables() {
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `events`");
  }

  @Override
  public EventDao eventDao() {
    if (eventDao == null) {
      synchronized (this) {
        if (eventDao == null) eventDao = new EventDao_Impl(this);
      }
    }
    return eventDao;
  }

  @Override
  public BatchDao batchDao() {
    if (batchDao == null) {
      synchronized (this) {
        if (batchDao == null) batchDao = new BatchDao_Impl();
      }
    }
    return batchDao;
  }
}
