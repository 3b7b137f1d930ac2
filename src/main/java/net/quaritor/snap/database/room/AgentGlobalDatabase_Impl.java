/*
 * Implements the database declared by AgentGlobalDatabase on Room's runtime. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates, drops, validates and opens the three tables, and
 * passes it to the configured SQLite open-helper factory. Room calls createOpenHelper and
 * createInvalidationTracker while initialising, so the delegate's callbacks run later, when the
 * SQLite file is opened, created or migrated. The three DAO getters each lazily build one
 * implementation per database instance; they use this object as their lock and hand it to the
 * implementation as the database it queries. clearAllTables empties every table in one
 * transaction, then checkpoints and compacts the file.
 */
package net.quaritor.snap.database.room;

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

import net.quaritor.snap.database.room.dao.TopicDao;
import net.quaritor.snap.database.room.dao.TopicDaoImpl;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestDao;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestDaoImpl;
import net.quaritor.snap.database.room.dao.generic.GenericDao;
import net.quaritor.snap.database.room.dao.generic.UniversalAppsDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AgentGlobalDatabase_Impl extends AgentGlobalDatabase {
  // Each DAO field is volatile so the unsynchronised null check in its getter sees a fully
  // published instance even when another thread built it. Each field stays null until its getter
  // is first called.
  private volatile TopicDao _xSightTopicsDao;

  private volatile GenericDao _genericDao;

  private volatile FailedNetworkRequestDao _failedNetworkRequestsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate's version 2 matches the @Database version. RoomOpenHelper compares it with the
    // version stored in the file to decide whether to create, migrate or just open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(
          SupportSQLiteDatabase db) {
        // The column lists, NOT NULL flags and primary keys here must agree with the TableInfo
        // maps in onValidateSchema. Otherwise a freshly created file fails its own validation the
        // next time it is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS `XSightTopicsEntity` (`TopicId` TEXT NOT NULL, `TopicName` TEXT NOT NULL, `TopicDescription` TEXT NOT NULL, `TenantId` INTEGER NOT NULL, `AppId` INTEGER NOT NULL, `EnvId` INTEGER NOT NULL, `TopicDataTypeId` INTEGER NOT NULL, `TopicType` INTEGER NOT NULL, `TopicDefaultValue` TEXT NOT NULL, `TopicValue` TEXT NOT NULL, `TopicCalculationCode` TEXT NOT NULL, `TopicInputArgumentValues` TEXT NOT NULL, `ExpectsRunningApp` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `LastUpdated` INTEGER NOT NULL, PRIMARY KEY(`TopicId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FailedNetworkRequestsEntity` (`FailedNetworkRequestId` TEXT NOT NULL, `WidgetId` TEXT NOT NULL, `Url` TEXT NOT NULL, `Verb` TEXT NOT NULL, `Headers` TEXT NOT NULL, `Body` TEXT, `FileUri` TEXT, `GetParams` TEXT, `Cookie` TEXT, `DeviceId` TEXT, `RequestType` TEXT NOT NULL, `WriteResponseDebugLogs` INTEGER NOT NULL, `AuthorizationType` TEXT NOT NULL, `RetryCount` INTEGER NOT NULL, `ConnectionTimeout` INTEGER NOT NULL, `UpdateBlockedArchivedStatusOnSuccess` INTEGER NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `LastStatusCode` INTEGER NOT NULL, `ResendAttemptCount` INTEGER NOT NULL, `LastAttemptTime` INTEGER NOT NULL, PRIMARY KEY(`FailedNetworkRequestId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `UNIVERSAL_APPS_ENTITY` (`APP_ENVIRONMENT_ID` TEXT NOT NULL, `APP_ID` TEXT NOT NULL, `DEPLOYMENT_ID` TEXT NOT NULL, `APP_VERSION` TEXT NOT NULL, `APP_VERSION_NAME` TEXT NOT NULL, `DEVICE_ID` TEXT NOT NULL, `TENANT_ID` TEXT NOT NULL, `APP_GUID` TEXT NOT NULL, `ENVIRONMENT_GUID` TEXT NOT NULL, PRIMARY KEY(`APP_GUID`, `ENVIRONMENT_GUID`))");
        // room_master_table keeps the identity hash in the single row with id 42, and INSERT OR
        // REPLACE keeps it to one row. The stored value must equal the first hash passed to
        // RoomOpenHelper below, or opening rejects the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5968723e764f119a6e65c78638b23963')");
      }

      @Override
      public void dropAllTables(
          SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped and room_master_table is left in place. Each
        // registered callback is told of the destructive migration after the drops finish.
        db.execSQL("DROP TABLE IF EXISTS `XSightTopicsEntity`");
        db.execSQL("DROP TABLE IF EXISTS `FailedNetworkRequestsEntity`");
        db.execSQL("DROP TABLE IF EXISTS `UNIVERSAL_APPS_ENTITY`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(
          SupportSQLiteDatabase db) {
        // These creation hooks run after createAllTables, once per new file. With no callbacks
        // registered, nothing else happens here.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned and the invalidation tracker is initialised before user onOpen
        // callbacks run. A callback that queries or observes tables therefore finds both ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(
          SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(
          SupportSQLiteDatabase db) {
        // Drops any FTS content-sync triggers before migrations run; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase db) {
        // Tables are checked in turn: an expected TableInfo is built from the entity definition
        // and compared with TableInfo.read of the live file. The first mismatch returns a failure
        // naming that table with both descriptions, and the tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsXSightTopicsEntity = new HashMap<String, TableInfo.Column>(15);
        // The Column arguments are name, type affinity, NOT NULL, primary-key position, default
        // value and origin. The key position is 1-based and 0 when the column is not part of the
        // key, so TopicId is the sole key at position 1.
        _columnsXSightTopicsEntity.put("TopicId", new TableInfo.Column("TopicId", "TEXT", true, 1, null, 1));
        _columnsXSightTopicsEntity.put("TopicName", new TableInfo.Column("TopicName", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicDescription", new TableInfo.Column("TopicDescription", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TenantId", new TableInfo.Column("TenantId", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("AppId", new TableInfo.Column("AppId", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("EnvId", new TableInfo.Column("EnvId", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicDataTypeId", new TableInfo.Column("TopicDataTypeId", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicType", new TableInfo.Column("TopicType", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicDefaultValue", new TableInfo.Column("TopicDefaultValue", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicValue", new TableInfo.Column("TopicValue", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicCalculationCode", new TableInfo.Column("TopicCalculationCode", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("TopicInputArgumentValues", new TableInfo.Column("TopicInputArgumentValues", "TEXT", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("ExpectsRunningApp", new TableInfo.Column("ExpectsRunningApp", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsXSightTopicsEntity.put("LastUpdated", new TableInfo.Column("LastUpdated", "INTEGER", true, 0, null, 1));
        // The empty sets mean the expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysXSightTopicsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesXSightTopicsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoXSightTopicsEntity = new TableInfo("XSightTopicsEntity", _columnsXSightTopicsEntity, _foreignKeysXSightTopicsEntity, _indicesXSightTopicsEntity);
        final TableInfo _existingXSightTopicsEntity = TableInfo.read(db, "XSightTopicsEntity");
        if (!_infoXSightTopicsEntity.equals(_existingXSightTopicsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "XSightTopicsEntity(net.quaritor.snap.database.room.entity.XSightTopicsEntity).\n"
                  + " Expected:\n" + _infoXSightTopicsEntity + "\n"
                  + " Found:\n" + _existingXSightTopicsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsFailedNetworkRequestsEntity = new HashMap<String, TableInfo.Column>(21);
        _columnsFailedNetworkRequestsEntity.put("FailedNetworkRequestId", new TableInfo.Column("FailedNetworkRequestId", "TEXT", true, 1, null, 1));
        _columnsFailedNetworkRequestsEntity.put("WidgetId", new TableInfo.Column("WidgetId", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("Url", new TableInfo.Column("Url", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("Verb", new TableInfo.Column("Verb", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("Headers", new TableInfo.Column("Headers", "TEXT", true, 0, null, 1));
        // Body, FileUri, GetParams, Cookie and DeviceId are the only columns here with notNull
        // false. They match the columns created without NOT NULL.
        _columnsFailedNetworkRequestsEntity.put("Body", new TableInfo.Column("Body", "TEXT", false, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("FileUri", new TableInfo.Column("FileUri", "TEXT", false, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("GetParams", new TableInfo.Column("GetParams", "TEXT", false, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("Cookie", new TableInfo.Column("Cookie", "TEXT", false, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("DeviceId", new TableInfo.Column("DeviceId", "TEXT", false, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("RequestType", new TableInfo.Column("RequestType", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("WriteResponseDebugLogs", new TableInfo.Column("WriteResponseDebugLogs", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("AuthorizationType", new TableInfo.Column("AuthorizationType", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("RetryCount", new TableInfo.Column("RetryCount", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("ConnectionTimeout", new TableInfo.Column("ConnectionTimeout", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("UpdateBlockedArchivedStatusOnSuccess", new TableInfo.Column("UpdateBlockedArchivedStatusOnSuccess", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("EnvironmentId", new TableInfo.Column("EnvironmentId", "TEXT", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("AppId", new TableInfo.Column("AppId", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("LastStatusCode", new TableInfo.Column("LastStatusCode", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("ResendAttemptCount", new TableInfo.Column("ResendAttemptCount", "INTEGER", true, 0, null, 1));
        _columnsFailedNetworkRequestsEntity.put("LastAttemptTime", new TableInfo.Column("LastAttemptTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedNetworkRequestsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedNetworkRequestsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedNetworkRequestsEntity = new TableInfo("FailedNetworkRequestsEntity", _columnsFailedNetworkRequestsEntity, _foreignKeysFailedNetworkRequestsEntity, _indicesFailedNetworkRequestsEntity);
        final TableInfo _existingFailedNetworkRequestsEntity = TableInfo.read(db, "FailedNetworkRequestsEntity");
        if (!_infoFailedNetworkRequestsEntity.equals(_existingFailedNetworkRequestsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FailedNetworkRequestsEntity(net.quaritor.snap.database.room.entity.failednetworkrequests.FailedNetworkRequestsEntity).\n"
                  + " Expected:\n" + _infoFailedNetworkRequestsEntity + "\n"
                  + " Found:\n" + _existingFailedNetworkRequestsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUniversalAppsEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsUniversalAppsEntity.put("APP_ENVIRONMENT_ID", new TableInfo.Column("APP_ENVIRONMENT_ID", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("APP_ID", new TableInfo.Column("APP_ID", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("DEPLOYMENT_ID", new TableInfo.Column("DEPLOYMENT_ID", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("APP_VERSION", new TableInfo.Column("APP_VERSION", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("APP_VERSION_NAME", new TableInfo.Column("APP_VERSION_NAME", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("DEVICE_ID", new TableInfo.Column("DEVICE_ID", "TEXT", true, 0, null, 1));
        _columnsUniversalAppsEntity.put("TENANT_ID", new TableInfo.Column("TENANT_ID", "TEXT", true, 0, null, 1));
        // APP_GUID and ENVIRONMENT_GUID take key positions 1 and 2, forming PRIMARY KEY(APP_GUID,
        // ENVIRONMENT_GUID). Swapping the two numbers would no longer match the created table.
        _columnsUniversalAppsEntity.put("APP_GUID", new TableInfo.Column("APP_GUID", "TEXT", true, 1, null, 1));
        _columnsUniversalAppsEntity.put("ENVIRONMENT_GUID", new TableInfo.Column("ENVIRONMENT_GUID", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUniversalAppsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUniversalAppsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUniversalAppsEntity = new TableInfo("UNIVERSAL_APPS_ENTITY", _columnsUniversalAppsEntity, _foreignKeysUniversalAppsEntity, _indicesUniversalAppsEntity);
        final TableInfo _existingUniversalAppsEntity = TableInfo.read(db, "UNIVERSAL_APPS_ENTITY");
        if (!_infoUniversalAppsEntity.equals(_existingUniversalAppsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "UNIVERSAL_APPS_ENTITY(net.quaritor.snap.database.room.entity.generic.UniversalAppsEntity).\n"
                  + " Expected:\n" + _infoUniversalAppsEntity + "\n"
                  + " Found:\n" + _existingUniversalAppsEntity);
        }
        // Reached only when all three tables match; a successful result carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5968723e764f119a6e65c78638b23963", "2e31a623a426032b9884bb2788c6c22f");
    // The open helper is named after config.name and routes create, upgrade and open events
    // through _openCallback, which is what drives the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the concrete SQLite implementation is
    // chosen outside this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no FTS shadow tables and no views. The tracker watches
    // exactly the three named tables, whose names must match the ones created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "XSightTopicsEntity","FailedNetworkRequestsEntity","UNIVERSAL_APPS_ENTITY");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows blocks on disk I/O, so a call on the main thread is rejected before any work
    // starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together, or none commit if one of them throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `XSightTopicsEntity`");
      _db.execSQL("DELETE FROM `FailedNetworkRequestsEntity`");
      _db.execSQL("DELETE FROM `UNIVERSAL_APPS_ENTITY`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even after a failure. A full WAL checkpoint writes the log back into the main
      // file, and VACUUM then reclaims the freed pages. SQLite refuses VACUUM inside a
      // transaction, so it is skipped when this call is nested in a caller's open transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // them against the converters registered on the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TopicDao.class, TopicDaoImpl.getRequiredConverters());
	_typeConvertersMap.put(GenericDao.class, UniversalAppsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FailedNetworkRequestDao.class, FailedNetworkRequestDaoImpl.getRequiredConverters());

    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both the spec set and the migration list below are
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public FailedNetworkRequestDao getFailedNetworkRequestsDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. Inside the lock
    // the null check repeats, so two racing threads still create only one
    // FailedNetworkRequestDaoImpl.
    if (_failedNetworkRequestsDao != null) {
      return _failedNetworkRequestsDao;
    } else {
      synchronized(this) {
        if(_failedNetworkRequestsDao == null) {
          _failedNetworkRequestsDao = new FailedNetworkRequestDaoImpl(this);
        }
        return _failedNetworkRequestsDao;
      }
    }
  }

  @Override
  public GenericDao getGenericDao() {
    // Same lazy scheme. The instance built here is a UniversalAppsDaoImpl, and the parent's
    // getDeviceDataDao returns this same instance.
    if (_genericDao != null) {
      return _genericDao;
    } else {
      synchronized(this) {
        if(_genericDao == null) {
          _genericDao = new UniversalAppsDaoImpl(this);
        }
        return _genericDao;
      }
    }
  }

  @Override
  public TopicDao getXSightTopicsDao() {
    // Same lazy scheme, also locking on this, so the first construction in any of the three
    // getters waits for one already under way in another.
    if (_xSightTopicsDao != null) {
      return _xSightTopicsDao;
    } else {
      synchronized(this) {
        if(_xSightTopicsDao == null) {
          _xSightTopicsDao = new TopicDaoImpl(this);
        }
        return _xSightTopicsDao;
      }
    }
  }
}
