/*
 * Stores and reads app configuration rows in the SQLite table AppConfigurationsEntity through
 * Room, mapping each AppConfigurationEntity to eleven columns. The constructor builds three entity
 * adapters and three shared statements once, and the write methods reuse them, each inside its own
 * transaction that rolls back when the statement throws. Each read method binds its arguments to a
 * pooled query, maps columns by name into a new entity, sets AnnouncementLastSyncTime through a
 * setter after construction, and then closes the cursor and releases the query in a finally block.
 * Single-row reads return the first matching row or null, and list reads return every match in
 * cursor order. Writes key on different columns: whole-entity update and delete match on Version,
 * while deleteApp and updateAppDetail match on AppId and EnvironmentId.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.AppConfigurationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one RoomDatabase and six reusable statement helpers, all final and created in the
 * constructor, so an instance needs no further setup once built. Every instance method asserts
 * that it is not running inside a suspending transaction before it touches the database.
 */
@SuppressWarnings("unchecked")
public final class AppConfigurationsDaoImpl implements AppConfigRoomDao {
  /**
   * Database that every query and statement runs against; it also supplies the beginTransaction,
   * setTransactionSuccessful and endTransaction calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity with INSERT OR REPLACE, so an insert that collides with a stored row on
   * a unique constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<AppConfigurationEntity> __insertionAdapterOfAppConfigurationEntity;

  /**
   * Deletes by the entity's Version alone; no other field of the passed entity takes part in the
   * match.
   */
  private final EntityDeletionOrUpdateAdapter<AppConfigurationEntity> __deletionAdapterOfAppConfigurationEntity;

  /**
   * Rewrites all eleven columns of the row whose Version equals the entity's Version, and is used
   * only by updateApp.
   */
  private final EntityDeletionOrUpdateAdapter<AppConfigurationEntity> __updateAdapterOfAppConfigurationEntity;

  /**
   * Shared compiled DELETE keyed by AppId and EnvironmentId, acquired and released by deleteApp on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppIdAndEnvironmentId;

  /**
   * Shared compiled UPDATE of four columns keyed by AppId and EnvironmentId; updateAppDetail
   * acquires it and binds all six of its placeholders.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVersionAndStatus;

  /**
   * Shared compiled DELETE with no WHERE clause, acquired by deleteAllApps.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and statements here; each createQuery supplies SQL that is compiled
   * when its statement is first acquired, so construction itself runs nothing against the
   * database.
   */
  public AppConfigurationsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppConfigurationEntity = new EntityInsertionAdapter<AppConfigurationEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder numbers: Version=1, AppId=2, EnvironmentId=3,
        // AppName=4, AnnouncementLastSyncTime=5, Json=6, Status=7, AppMode=8, AppGuid=9,
        // EnvironmentGuid=10, appTypeId=11. bind() must use the same numbers or values land in the
        // wrong columns.
        return "INSERT OR REPLACE INTO `AppConfigurationsEntity` (`Version`,`AppId`,`EnvironmentId`,`AppName`,`AnnouncementLastSyncTime`,`Json`,`Status`,`AppMode`,`AppGuid`,`EnvironmentGuid`,`appTypeId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigurationEntity value) {
        if (value.getVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVersion());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnvironmentId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppName());
        }
        // Placeholder 5 is written on insert even though the read methods restore this field
        // through a setter rather than the entity constructor.
        if (value.getAnnouncementLastSyncTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAnnouncementLastSyncTime());
        }
        if (value.getJson() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJson());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getAppMode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppMode());
        }
        if (value.getAppGuid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppGuid());
        }
        if (value.getEnvironmentGuid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnvironmentGuid());
        }
        // appTypeId has no null branch and is bound as a 64-bit integer; the read methods read it
        // back with getInt.
        stmt.bindLong(11, value.getAppTypeId());
      }
    };
    this.__deletionAdapterOfAppConfigurationEntity = new EntityDeletionOrUpdateAdapter<AppConfigurationEntity>(__db) {
      @Override
      public String createQuery() {
        // Row identity for deletes is Version alone. An entity whose Version is null binds NULL,
        // and because NULL = NULL is not true in SQL, such an entity deletes nothing.
        return "DELETE FROM `AppConfigurationsEntity` WHERE `Version` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigurationEntity value) {
        if (value.getVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVersion());
        }
      }
    };
    this.__updateAdapterOfAppConfigurationEntity = new EntityDeletionOrUpdateAdapter<AppConfigurationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful in
        // updateApp so the whole update rolls back. Placeholders 1 to 11 follow the same column
        // order as the insert.
        return "UPDATE OR ABORT `AppConfigurationsEntity` SET `Version` = ?,`AppId` = ?,`EnvironmentId` = ?,`AppName` = ?,`AnnouncementLastSyncTime` = ?,`Json` = ?,`Status` = ?,`AppMode` = ?,`AppGuid` = ?,`EnvironmentGuid` = ?,`appTypeId` = ? WHERE `Version` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigurationEntity value) {
        // Placeholders 1 to 11 are bound exactly as in the insertion adapter, so a change to one
        // bind method must be made in both.
        if (value.getVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVersion());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnvironmentId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppName());
        }
        if (value.getAnnouncementLastSyncTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAnnouncementLastSyncTime());
        }
        if (value.getJson() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJson());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getAppMode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppMode());
        }
        if (value.getAppGuid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppGuid());
        }
        if (value.getEnvironmentGuid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEnvironmentGuid());
        }
        stmt.bindLong(11, value.getAppTypeId());
        // The twelfth placeholder is the WHERE key. It carries the same Version as placeholder 1,
        // which is why updateApp() cannot change a row's Version.
        if (value.getVersion() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVersion());
        }
      }
    };
    this.__preparedStmtOfDeleteByAppIdAndEnvironmentId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both keys are compared with =, so a null for either argument matches no rows and the
        // delete removes nothing.
        final String _query = "DELETE FROM AppConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVersionAndStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SET placeholders come first (1 to 4) and the WHERE keys last (5 and 6); updateAppDetail
        // binds in this SQL order, not in its own parameter order. Columns not named here, such as
        // AppMode, AppGuid, EnvironmentGuid, appTypeId and AnnouncementLastSyncTime, keep their
        // stored values.
        final String _query = "UPDATE AppConfigurationsEntity SET Version = ?,AppName = ?,Json = ?,Status = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No filter, so every row of every app and environment is removed.
        final String _query = "DELETE FROM AppConfigurationsEntity";
        return _query;
      }
    };
  }

  /**
   * Returns the type converter classes this DAO needs; there are none.
   *
   * @return an empty list
   */
  public static List<Class<?>> getRequiredConverters() {
    //noinspection unchecked
    return Collections.EMPTY_LIST;
  }

  /**
   * Looks up by AppMode and returns the first row the cursor yields, or null when none matches.
   * Without ORDER BY, SQLite does not promise which row comes first when several rows share a
   * mode.
   */
  @Override
  public AppConfigurationEntity getAppByAppMode(final String appMode) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppMode = ?";
    // acquire takes the placeholder count (1 here) and may hand back a pooled query object; the
    // release() call in the finally block returns it, so every path after this line must reach
    // that block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mode binds SQL NULL; because the WHERE clause uses =, no row can match and the method
    // returns null.
    if (appMode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appMode);
    }
    // Throws if the calling thread is inside a suspending transaction, where this blocking query
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and hands back the cursor directly rather than a
    // copy, so the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once, before any row is read, so the mapping does not
      // depend on the order SELECT * returns; a missing column makes getColumnIndexOrThrow throw,
      // and the finally block still runs.
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // moveToFirst is false on an empty result, which takes the null branch; any rows after the
      // first are never read.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        // Each string column is tested with isNull before getString, so a stored NULL maps to a
        // Java null explicitly.
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // The constructor takes ten values in the order Version, AppId, EnvironmentId, AppName,
        // Json, Status, AppMode, AppGuid, EnvironmentGuid, appTypeId. This is not the table's
        // column order, and AnnouncementLastSyncTime is not among them.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        // AnnouncementLastSyncTime is applied after construction through its setter, and a stored
        // NULL leaves it set to null.
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both steps run on success, on a null
      // result and when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getAppByAppMode, keyed on Version, which is the column the update and delete
   * adapters also match on. Returns the first matching row or null.
   */
  @Override
  public AppConfigurationEntity getAppByVersion(final String appVersion) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE Version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null version binds NULL, which no row can equal, so the result is null.
    if (appVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appVersion);
    }
    __db.assertNotSuspendingTransaction();
    // Same direct, uncancellable query as the other reads; the cursor must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // Only the first row is mapped. If several rows share this Version, the rest are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Constructor arguments follow the same ten-value order used by every read method in this
        // class.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        // Set separately because the constructor has no parameter for this column.
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether or not a row was found, so the pooled query is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both conditions must hold, so a row with the right AppGuid but a different Version gives null.
   * Placeholder 1 is the GUID and 2 is the version, matching their order in the SQL.
   */
  @Override
  public AppConfigurationEntity getAppByGuidAndVersion(final String appGuid, final String appVersion) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppGuid = ? AND Version = ?";
    // The count 2 matches the two placeholders; binding an index above it would be outside the
    // query's arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appGuid);
    }
    // _argIndex is reassigned rather than incremented, so each binding names its placeholder
    // explicitly.
    _argIndex = 2;
    if (appVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appVersion);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after both placeholders are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // A single row is expected. Any further rows that match both keys are left unread.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Builds the entity with the column values in constructor order; AnnouncementLastSyncTime
        // follows through the setter.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing here also covers a getColumnIndexOrThrow failure above.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches on the pair of GUID columns instead of the AppId and EnvironmentId pair that getApp
   * uses. Returns the first row that matches both GUIDs, or null.
   */
  @Override
  public AppConfigurationEntity getAppByGuidAndEnvGuid(final String appGuid,
      final String envGuid) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppGuid = ? AND EnvironmentGuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null appGuid binds NULL and makes the first condition false for every row.
    if (appGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appGuid);
    }
    _argIndex = 2;
    // The same applies to envGuid: a null here means the query returns no rows, whatever appGuid
    // is.
    if (envGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, envGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // An empty cursor yields null and a non-empty one maps only its first row.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Same ten-argument construction as the other single-row reads.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled query after the cursor is closed, on every exit path.
      _statement.release();
    }
  }

  /**
   * The only read with a numeric argument, so there is no null branch. The int is widened to long
   * by bindLong without loss. Returns the first row with that type, or null.
   */
  @Override
  public AppConfigurationEntity getAppByAppTypeId(final int appTypeId) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE appTypeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For example, appTypeId 3 binds the long 3, and this lookup then returns the first of the
    // rows that getLockdownApps would list.
    _statement.bindLong(_argIndex, appTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // When several rows share the type, only the first the cursor yields is mapped.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // appTypeId read back by getInt is passed as the last constructor argument.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query on every exit path.
      _statement.release();
    }
  }

  /**
   * Acquires the shared statement before opening the transaction and releases it after ending the
   * transaction, so the compiled DELETE can be reused by the next call. The affected-row count
   * from executeUpdateDelete is discarded, so callers cannot tell an empty table from a full one.
   */
  @Override
  public void deleteAllApps() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is ignored here.
      _stmt.executeUpdateDelete();
      // Reached only if the delete did not throw; otherwise endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement so the next call reuses the compiled SQL rather than
      // preparing it again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every row whose appTypeId equals the literal 3 written into the SQL. No argument is
   * bound, so the query is acquired with a count of 0.
   */
  @Override
  public List<AppConfigurationEntity> getLockdownApps() {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE appTypeId = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      // The list is presized to the cursor's row count. An empty result gives an empty list, never
      // null.
      final List<AppConfigurationEntity> _result = new ArrayList<AppConfigurationEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once, the
      // first one included.
      while (_cursor.moveToNext()) {
        final AppConfigurationEntity _item;
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // A new entity is created for each row, so list elements never share an instance.
        _item = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        // The setter runs before the item is added, so each element is complete when it enters the
        // list.
        _item.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
        // Items are appended in cursor order; no sorting is applied.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes all rows with this AppId and EnvironmentId, which may be zero, one or several; the
   * count is not returned.
   */
  @Override
  public void deleteApp(final String appId, final String environmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppIdAndEnvironmentId.acquire();
    int _argIndex = 1;
    // Arguments are bound to the acquired statement before beginTransaction; binding alone
    // executes nothing.
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (environmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentId);
    }
    // The transaction is opened only after binding, so the delete is the sole statement it covers.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Skipped when executeUpdateDelete throws, so endTransaction then rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on both success and failure.
      __preparedStmtOfDeleteByAppIdAndEnvironmentId.release(_stmt);
    }
  }

  /**
   * Deletes each entity by its Version within one transaction, so if any delete throws, none of
   * the list's deletions is kept. An empty list runs no statements and commits an empty
   * transaction.
   */
  @Override
  public void deleteApps(final List<AppConfigurationEntity> appEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the Version-keyed DELETE once for each element, in list order.
      __deletionAdapterOfAppConfigurationEntity.handleMultiple(appEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Matches on AppGuid alone. When the same GUID is stored with several versions or environment
   * GUIDs, only the first row the cursor yields is returned; getAppByGuidAndVersion and
   * getAppByGuidAndEnvGuid narrow the match.
   */
  @Override
  public AppConfigurationEntity getAppByGuid(final String appGuid) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppGuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null appGuid binds NULL and therefore finds nothing.
    if (appGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // The first matching row only; there is no check for further matches.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Same ten-value construction; AnnouncementLastSyncTime is set on the next lines.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Always returns the pooled query, including when a column lookup throws.
      _statement.release();
    }
  }

  /**
   * Overwrites Version, AppName, Json and Status in every row that matches appId and
   * environmentId. Passing null for any of those four writes SQL NULL rather than keeping the old
   * value, and nothing is inserted when no row matches.
   */
  @Override
  public void updateAppDetail(final String appId, final String environmentId,
      final String version, final String appName, final String json, final String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVersionAndStatus.acquire();
    // For a call updateAppDetail("a", "e", "2", "N", "{}", "OK"), the bindings are 1="2", 2="N",
    // 3="{}", 4="OK", 5="a", 6="e": the first two declared parameters are bound last.
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    if (appName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appName);
    }
    _argIndex = 3;
    if (json == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, json);
    }
    _argIndex = 4;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    // The WHERE keys. A null in either of them matches no rows, so the update changes nothing.
    _argIndex = 5;
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    _argIndex = 6;
    if (environmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentId);
    }
    // The transaction starts after all six placeholders are bound.
    __db.beginTransaction();
    try {
      // The number of rows changed is returned by this call but discarded.
      _stmt.executeUpdateDelete();
      // Not reached if the update throws, and in that case endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement after the transaction ends, whatever the outcome.
      __preparedStmtOfUpdateVersionAndStatus.release(_stmt);
    }
  }

  /**
   * Writes the entity through the INSERT OR REPLACE adapter inside a transaction; the row id that
   * the insert could report is not returned. An entity that collides with a stored row on a unique
   * constraint replaces that row as a whole, AnnouncementLastSyncTime included.
   */
  @Override
  public void insertApp(final AppConfigurationEntity appConfigurationsEntityV1) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all eleven placeholders from the entity and executes the insert once.
      __insertionAdapterOfAppConfigurationEntity.insert(appConfigurationsEntityV1);
      // Marks the insert for commit; if insert threw, this is skipped and the insert rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up by AppId and EnvironmentId, the same pair that deleteApp and updateAppDetail use as
   * their key. Returns the first matching row or null.
   */
  @Override
  public AppConfigurationEntity getApp(final String appId,
      final String environmentId) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null key binds NULL, which no stored value equals, so a null argument yields null.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (environmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, environmentId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs after both keys are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // Only the first matching row is mapped into the result.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Ten constructor arguments in the fixed order; AnnouncementLastSyncTime follows through
        // the setter.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled query on every exit path.
      _statement.release();
    }
  }

  /**
   * Finds the row by the entity's Version and rewrites all of its columns. If no row has that
   * Version, nothing changes and nothing is inserted, unlike insertApp, and the row count from
   * handle is not returned.
   */
  @Override
  public void updateApp(final AppConfigurationEntity appConfigurationsEntityV1) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds twelve placeholders, the eleven column values plus Version again as the WHERE key,
      // and then executes once.
      __updateAdapterOfAppConfigurationEntity.handle(appConfigurationsEntityV1);
      // Reached only if handle did not throw; an OR ABORT failure leaves the transaction unmarked
      // so that it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the whole table in the order SQLite returns rows, which is not specified without ORDER
   * BY. An empty table gives an empty list.
   */
  @Override
  public List<AppConfigurationEntity> getAllApps() {
    final String _sql = "SELECT * from AppConfigurationsEntity";
    // No placeholders, so the count is 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      // Presized to the number of rows in the cursor; the list is never null.
      final List<AppConfigurationEntity> _result = new ArrayList<AppConfigurationEntity>(_cursor.getCount());
      // Visits each row exactly once, starting from the position before the first row.
      while (_cursor.moveToNext()) {
        final AppConfigurationEntity _item;
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // A fresh entity for each row, built from the ten constructor values.
        _item = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        // Applies AnnouncementLastSyncTime before the item joins the list.
        _item.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
        // Appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor closes, including when mapping throws.
      _statement.release();
    }
  }

  /**
   * The narrowest lookup: AppId, EnvironmentId and Version must all match. The placeholders follow
   * the SQL order 1=appId, 2=environmentId, 3=appVersion, and a null in any of them matches
   * nothing, so the result is null.
   */
  @Override
  public AppConfigurationEntity getAppWithVersion(final String appId,
      final String environmentId, final String appVersion) {
    final String _sql = "SELECT * FROM AppConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ? AND Version = ?";
    // The count 3 matches the three placeholders bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (environmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, environmentId);
    }
    // The version is bound last because Version is the third condition in the SQL.
    _argIndex = 3;
    if (appVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfAppMode = CursorUtil.getColumnIndexOrThrow(_cursor, "AppMode");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "appTypeId");
      final AppConfigurationEntity _result;
      // The first matching row, if any, becomes the result; an empty cursor gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpAppMode;
        if (_cursor.isNull(_cursorIndexOfAppMode)) {
          _tmpAppMode = null;
        } else {
          _tmpAppMode = _cursor.getString(_cursorIndexOfAppMode);
        }
        final String _tmpAppGuid;
        if (_cursor.isNull(_cursorIndexOfAppGuid)) {
          _tmpAppGuid = null;
        } else {
          _tmpAppGuid = _cursor.getString(_cursorIndexOfAppGuid);
        }
        final String _tmpEnvironmentGuid;
        if (_cursor.isNull(_cursorIndexOfEnvironmentGuid)) {
          _tmpEnvironmentGuid = null;
        } else {
          _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfEnvironmentGuid);
        }
        final int _tmpAppTypeId;
        _tmpAppTypeId = _cursor.getInt(_cursorIndexOfAppTypeId);
        // Same ten-value construction as every other read.
        _result = new AppConfigurationEntity(_tmpVersion,_tmpAppId,_tmpEnvironmentId,_tmpAppName,_tmpJson,_tmpStatus,_tmpAppMode,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppTypeId);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        // Completes the entity with the column the constructor does not take.
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor, and the next line releases the pooled query, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
