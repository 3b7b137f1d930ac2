/*
 * Builds and opens the event log SQLite database, with one EventLogsEntity table at schema version
 * 1. createOpenHelper wires up a RoomOpenHelper delegate that creates, drops, validates and opens
 * the schema and passes each stage on to registered callbacks. The invalidation tracker watches
 * that table, clearAllTables empties it, and getEventLogDao lazily hands out one shared DAO. The
 * CREATE statement, the columns in onValidateSchema and IDENTITY_HASH describe the same schema and
 * must change together.
 */
package net.quaritor.snap.database.room.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.snap.database.room.dao.generic.EventLogsDao;
import net.quaritor.snap.database.room.dao.generic.EventLogsDaoImpl;

/**
 * Concrete EventLogDatabase in the form Room generates (no generated copy was checked in): one
 * table, EventLogsEntity, at schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventLogDatabase_Impl extends EventLogDatabase {
  // EventId is the only non-null column and the primary key; onValidateSchema expects exactly
  // these ten columns and types.
  private static final String CREATE_EVENT_LOGS = "CREATE TABLE IF NOT EXISTS `EventLogsEntity` (`EventId` TEXT NOT NULL, `TenantId` TEXT, `DeviceId` TEXT, `AppId` TEXT, `AppEnvironmentId` TEXT, `AppVersion` TEXT, `EventTimeStamp` TEXT, `EventDate` INTEGER, `EventType` TEXT, `Json` TEXT, PRIMARY KEY(`EventId`))";

  // Written to room_master_table on creation and compared on each open; a file carrying another
  // hash is rejected.
  private static final String IDENTITY_HASH = "e72a25a2bd7edccad09cf00390bb3f42";

  private volatile EventLogsDao _eventLogsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate version must equal the @Database version; a file at a different version goes
    // through migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL(CREATE_EVENT_LOGS);
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs when Room drops the schema for a destructive migration; callbacks hear of it only
        // after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `EventLogsEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open handle is kept and invalidation tracking started before callbacks run, so the
        // callbacks can already query and observe the table.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Clears FTS sync triggers before migrating; this schema has no FTS tables, so there are
        // none to find.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, type, not-null flag, primary key position (1 only for EventId),
        // default and origin; any difference from the file's real table fails validation.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(10);
        _columns.put("EventId", new TableInfo.Column("EventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String name : new String[] {"TenantId", "DeviceId", "AppId", "AppEnvironmentId", "AppVersion", "EventTimeStamp", "EventType", "Json"}) {
          _columns.put(name, new TableInfo.Column(name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        _columns.put("EventDate", new TableInfo.Column("EventDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("EventLogsEntity", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, "EventLogsEntity");
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "EventLogsEntity(entity.EventLogsEntity).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so observers are told only about EventLogsEntity.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "EventLogsEntity");
  }

  @Override
  public void clearAllTables() {
    // The main thread is refused because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EventLogsEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends so that space freed by the delete
      // is given back; SQLite cannot VACUUM inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Ties the DAO to the converter classes it reports needing, which Room checks against the
    // converters it was given.
    _typeConvertersMap.put(EventLogsDao.class, EventLogsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public EventLogsDao getEventLogDao() {
    // Double-checked locking on the volatile field creates at most one DAO per database instance,
    // even when first calls race.
    if (_eventLogsDao != null) {
      return _eventLogsDao;
    } else {
      synchronized(this) {
        if(_eventLogsDao == null) {
          _eventLogsDao = new EventLogsDaoImpl(this);
        }
        return _eventLogsDao;
      }
    }
  }
}
