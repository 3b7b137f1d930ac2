/*
 * Implements McLockdownAppDetailDao as SQLite access to the MCLockdownAppDetailEntity table
 * through Room. The constructor compiles one insertion adapter and eight reusable update or delete
 * statements against the given RoomDatabase. Every write method other than insert binds its
 * arguments into one of those statements, runs it inside a transaction and then hands the
 * statement back. Read methods instead take a pooled RoomSQLiteQuery and read at most the first
 * cursor row. They map it to an int, a string or a McLockdownAppDetailEntity, and return 0 or null
 * when no row is found. The two methods ending in InTransaction run the interface's default logic
 * inside a single transaction on the same database.
 */
package net.quaritor.snap.database.room.dao.lockdown;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.McLockdownAppDetailEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for the MCLockdownAppDetailEntity table.
 */
public final class McLockdownAppDetailDaoImpl implements McLockdownAppDetailDao {
  /**
   * Database that owns every statement and transaction used here; the adapter and all shared
   * statements are tied to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity with INSERT OR IGNORE, so a row that would violate a table constraint is
   * skipped rather than replacing the stored one.
   */
  private final EntityInsertionAdapter<McLockdownAppDetailEntity> __insertionAdapterOfMcLockdownAppDetailEntity;

  /**
   * Each SharedSQLiteStatement keeps one compiled statement that acquire() lends out and release()
   * takes back; a caller that never releases leaves later calls compiling a fresh statement each
   * time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHomeScreen;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherVersion;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInstallStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLockdownType;

  /**
   * Removes every row except those carrying the newest CreatedAt; see deleteAllExceptLatest for a
   * traced example.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllButLatest;

  public McLockdownAppDetailDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMcLockdownAppDetailEntity = new EntityInsertionAdapter<McLockdownAppDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders whose column order is the order bind() fills below; adding or
        // reordering a column means changing both lists and the entity constructor call in the
        // read methods together.
        return "INSERT OR IGNORE INTO `MCLockdownAppDetailEntity` (`AppId`,`EnvironmentId`,`AppGuid`,`EnvironmentGuid`,`AppVersion`,`HomeScreenId`,`IsLockdownAppInstall`,`IsLockdownApplied`,`LockdownType`,`TenantId`,`AppVersionName`,`RequireMinimumSnapAgentVersion`,`WebViewSettings`,`CreatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final McLockdownAppDetailEntity entity) {
        // Nullable string columns get an explicit NULL instead of being skipped, so each of the
        // fourteen slots is set on every insert.
        if (entity.getAppId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAppId());
        }
        if (entity.getEnvironmentId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEnvironmentId());
        }
        if (entity.getAppGuid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAppGuid());
        }
        if (entity.getEnvironmentGuid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEnvironmentGuid());
        }
        if (entity.getAppVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppVersion());
        }
        if (entity.getHomeScreenId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHomeScreenId());
        }
        // The boolean is stored as 1 or 0; getFirstEntity and getLatestEntity turn any non-zero
        // value back into true.
        final int _tmp = entity.isLockdownAppInstall() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // IsLockdownApplied and LockdownType are plain ints and are bound without a null check, so
        // these columns always receive a number.
        statement.bindLong(8, entity.isLockdownApplied());
        statement.bindLong(9, entity.getLockdownType());
        if (entity.getTenantId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTenantId());
        }
        if (entity.getAppVersionName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAppVersionName());
        }
        if (entity.getRequireMinimumSnapAgentVersion() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRequireMinimumSnapAgentVersion());
        }
        if (entity.getWebViewSettings() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getWebViewSettings());
        }
        // CreatedAt is the value deleteAllExceptLatest and getLatestEntity order by, so it decides
        // which row counts as newest.
        statement.bindLong(14, entity.getCreatedAt());
      }
    };
    this.__preparedStmtOfUpdateHomeScreen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is HomeScreenId, WebViewSettings, then the three key columns;
        // updateHomeScreen binds in this order, not in the order of its own parameters.
        final String _query = "UPDATE MCLockdownAppDetailEntity SET HomeScreenId = ?,WebViewSettings = ? WHERE AppGuid = ? AND EnvironmentGuid = ? AND AppVersion =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MCLockdownAppDetailEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOtherVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Comparing with NULL is never true in SQL, so a null version to keep deletes nothing, and
        // rows whose AppVersion is NULL always survive.
        final String _query = "DELETE FROM MCLockdownAppDetailEntity WHERE AppVersion!= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MCLockdownAppDetailEntity WHERE AppGuid = ? AND EnvironmentGuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MCLockdownAppDetailEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInstallStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: the install flag, AppId, EnvironmentId and AppVersionName first,
        // then the AppGuid, EnvironmentGuid and AppVersion key.
        final String _query = "UPDATE MCLockdownAppDetailEntity SET IsLockdownAppInstall = ?,AppId = ?,EnvironmentId = ?,AppVersionName = ? WHERE AppGuid = ? AND EnvironmentGuid = ? AND AppVersion =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLockdownType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE MCLockdownAppDetailEntity SET LockdownType = ? WHERE AppGuid = ? AND EnvironmentGuid = ? AND AppVersion =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllButLatest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery yields the single largest CreatedAt value, and any row not carrying that
        // value is deleted.
        final String _query = "DELETE FROM MCLockdownAppDetailEntity WHERE CreatedAt NOT IN (SELECT CreatedAt FROM MCLockdownAppDetailEntity ORDER BY CreatedAt DESC LIMIT 1)";
        return _query;
      }
    };
  }

  /**
   * Lists the type converters this DAO relies on; the list is empty because every column is read
   * and written as a string, int or long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final McLockdownAppDetailEntity mcLockdownAppDetailEntityV1) {
    // Throws if this thread is inside a suspending coroutine transaction, so blocking database
    // access is never mixed into one.
    __db.assertNotSuspendingTransaction();
    // The insert runs in an explicit transaction; if it throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the new rowid, or -1 when OR IGNORE skipped the row because of a conflict.
      final long _result = __insertionAdapterOfMcLockdownAppDetailEntity.insertAndReturnId(mcLockdownAppDetailEntityV1);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows changed, or 0 when no row matches the key triple; a null key matches
   * nothing, because `= NULL` is never true in SQL.
   */
  @Override
  public int updateHomeScreen(final String appGuid,
      final String environmentGuid, final String appVersion,
      final String homeScreen, final String webViewSettingsJson) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts; the finally block below
    // must release it on every path, including failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHomeScreen.acquire();
    int _argIndex = 1;
    if (homeScreen == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, homeScreen);
    }
    _argIndex = 2;
    if (webViewSettingsJson == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, webViewSettingsJson);
    }
    _argIndex = 3;
    if (appGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appGuid);
    }
    _argIndex = 4;
    if (environmentGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentGuid);
    }
    _argIndex = 5;
    if (appVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersion);
    }
    // Only the execution itself is wrapped in the transaction; binding above does not touch the
    // database.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release follows endTransaction, so the shared statement goes back to its slot even when
      // the update throws.
      __preparedStmtOfUpdateHomeScreen.release(_stmt);
    }
  }

  /**
   * Empties the whole table; no count is returned, so callers cannot tell how many rows were
   * removed.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * For example, keeping "2.1" when rows hold "2.0" and "2.1" deletes the "2.0" row, and every row
   * with that AppGuid and EnvironmentGuid is affected regardless of key.
   */
  @Override
  public void deleteOtherVersions(final String appVersionToKeep) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOtherVersion.acquire();
    int _argIndex = 1;
    if (appVersionToKeep == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersionToKeep);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOtherVersion.release(_stmt);
    }
  }

  /**
   * Removes every version stored for the AppGuid and EnvironmentGuid pair; unlike the update
   * methods, AppVersion plays no part in the match.
   */
  @Override
  public void deleteByGuids(final String appGuid, final String environmentGuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGuid.acquire();
    int _argIndex = 1;
    if (appGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appGuid);
    }
    _argIndex = 2;
    if (environmentGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentGuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGuid.release(_stmt);
    }
  }

  /**
   * Matches on AppId and EnvironmentId, which updateInstallStatus writes; rows where either column
   * is NULL never match, nor does a null argument.
   */
  @Override
  public void deleteByAppIdAndEnvironmentId(final String appId,
      final String environmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns the first matching row's LockdownType, or 0 when no row matches, so a missing row and
   * a stored 0 look the same to the caller.
   */
  @Override
  public int getLockdownType(final String appGuid, final String environmentGuid,
      final String appVersion) {
    final String _sql = " SELECT LockdownType FROM MCLockdownAppDetailEntity WHERE AppGuid= ? AND EnvironmentGuid= ? AND AppVersion= ?";
    // Borrows a pooled query with three argument slots; _statement.release() in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appGuid);
    }
    _argIndex = 2;
    if (environmentGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, environmentGuid);
    }
    _argIndex = 3;
    if (appVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appVersion);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cursor and pooled query are both freed in finally, so an exception from getInt leaks
      // neither.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) always produces exactly one row, even when nothing matches, so moveToFirst succeeds
   * and the count itself is 0; duplicate rows sharing the triple are all counted.
   */
  @Override
  public int countByGuidsAndVersion(final String appGuid,
      final String environmentGuid, final String appVersion) {
    final String _sql = "SELECT COUNT(*) FROM MCLockdownAppDetailEntity WHERE AppGuid= ? AND EnvironmentGuid= ? AND AppVersion= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appGuid);
    }
    _argIndex = 2;
    if (environmentGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, environmentGuid);
    }
    _argIndex = 3;
    if (appVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes the install flag, IDs and version name onto every row matching the key triple; nothing
   * is returned, so a call that matched no row goes unnoticed.
   */
  @Override
  public void updateInstallStatus(final String appGuid,
      final String environmentGuid, final String appVersion,
      final String appId, final String environmentId,
      final String appVersionName, final boolean installStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInstallStatus.acquire();
    int _argIndex = 1;
    // true becomes 1 and false 0, the same encoding the insert adapter uses for
    // IsLockdownAppInstall.
    final int _tmp = installStatus ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    _argIndex = 3;
    if (environmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentId);
    }
    _argIndex = 4;
    if (appVersionName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersionName);
    }
    _argIndex = 5;
    if (appGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appGuid);
    }
    _argIndex = 6;
    if (environmentGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentGuid);
    }
    _argIndex = 7;
    if (appVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersion);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInstallStatus.release(_stmt);
    }
  }

  /**
   * Sets LockdownType on every row matching the key triple; getLockdownType reads it back through
   * the same three columns.
   */
  @Override
  public void updateLockdownType(final String appGuid,
      final String environmentGuid, final String appVersion,
      final int lockdownType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLockdownType.acquire();
    int _argIndex = 1;
    // The int goes into the first slot because the SET clause comes before the WHERE placeholders.
    _stmt.bindLong(_argIndex, lockdownType);
    _argIndex = 2;
    if (appGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appGuid);
    }
    _argIndex = 3;
    if (environmentGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentGuid);
    }
    _argIndex = 4;
    if (appVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersion);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLockdownType.release(_stmt);
    }
  }

  /**
   * Fetches all rows but maps only the first; with no ORDER BY, which row comes first is not fixed
   * by the query, unlike in getLatestEntity. Returns null on an empty table.
   */
  @Override
  public McLockdownAppDetailEntity getFirstEntity() {
    final String _sql = "SELECT * FROM MCLockdownAppDetailEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if the
      // table lacks any of the fourteen columns.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersion");
      final int _cursorIndexOfHomeScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "HomeScreenId");
      final int _cursorIndexOfIsLockdownAppInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLockdownAppInstall");
      final int _cursorIndexOfIsLockdownApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLockdownApplied");
      final int _cursorIndexOfLockdownType = CursorUtil.getColumnIndexOrThrow(_cursor, "LockdownType");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersionName");
      final int _cursorIndexOfRequireMinimumSnapAgentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "RequireMinimumSnapAgentVersion");
      final int _cursorIndexOfWebViewSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "WebViewSettings");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedAt");
      final McLockdownAppDetailEntity _result;
      // Only the first row is read; any further rows in the cursor are ignored.
      if (_cursor.moveToFirst()) {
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
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final String _tmpHomeScreenId;
        if (_cursor.isNull(_cursorIndexOfHomeScreenId)) {
          _tmpHomeScreenId = null;
        } else {
          _tmpHomeScreenId = _cursor.getString(_cursorIndexOfHomeScreenId);
        }
        final boolean _tmpIsLockdownAppInstall;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLockdownAppInstall);
        // Any non-zero stored value maps to true, for example 1 gives true and 0 gives false.
        _tmpIsLockdownAppInstall = _tmp != 0;
        final int _tmpIsLockdownApplied;
        _tmpIsLockdownApplied = _cursor.getInt(_cursorIndexOfIsLockdownApplied);
        final int _tmpLockdownType;
        _tmpLockdownType = _cursor.getInt(_cursorIndexOfLockdownType);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        final String _tmpAppVersionName;
        if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
          _tmpAppVersionName = null;
        } else {
          _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
        }
        final String _tmpRequireMinimumSnapAgentVersion;
        if (_cursor.isNull(_cursorIndexOfRequireMinimumSnapAgentVersion)) {
          _tmpRequireMinimumSnapAgentVersion = null;
        } else {
          _tmpRequireMinimumSnapAgentVersion = _cursor.getString(_cursorIndexOfRequireMinimumSnapAgentVersion);
        }
        final String _tmpWebViewSettings;
        if (_cursor.isNull(_cursorIndexOfWebViewSettings)) {
          _tmpWebViewSettings = null;
        } else {
          _tmpWebViewSettings = _cursor.getString(_cursorIndexOfWebViewSettings);
        }
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        // Argument order must match the entity constructor exactly, and all fourteen column values
        // are passed.
        _result = new McLockdownAppDetailEntity(_tmpAppId,_tmpEnvironmentId,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppVersion,_tmpHomeScreenId,_tmpIsLockdownAppInstall,_tmpIsLockdownApplied,_tmpLockdownType,_tmpTenantId,_tmpAppVersionName,_tmpRequireMinimumSnapAgentVersion,_tmpWebViewSettings,_tmpCreatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getWebViewSettings() {
    // LIMIT 1 without ORDER BY returns one arbitrary row's value.
    final String _sql = "SELECT WebViewSettings FROM MCLockdownAppDetailEntity LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // Null is returned both for an empty table and for a stored NULL, so callers cannot tell
        // the two apart.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Example: rows with CreatedAt 100, 200 and 200 give a subquery result of 200, so only the 100
   * row is deleted and both 200 rows remain. An empty table is left unchanged.
   */
  @Override
  public void deleteAllExceptLatest() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllButLatest.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllButLatest.release(_stmt);
    }
  }

  /**
   * Same column mapping as getFirstEntity, but ORDER BY CreatedAt DESC LIMIT 1 picks the newest
   * row; when several rows share the top CreatedAt, which one is returned is not fixed.
   */
  @Override
  public McLockdownAppDetailEntity getLatestEntity() {
    final String _sql = "SELECT * FROM MCLockdownAppDetailEntity ORDER BY CreatedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "AppGuid");
      final int _cursorIndexOfEnvironmentGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentGuid");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersion");
      final int _cursorIndexOfHomeScreenId = CursorUtil.getColumnIndexOrThrow(_cursor, "HomeScreenId");
      final int _cursorIndexOfIsLockdownAppInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLockdownAppInstall");
      final int _cursorIndexOfIsLockdownApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLockdownApplied");
      final int _cursorIndexOfLockdownType = CursorUtil.getColumnIndexOrThrow(_cursor, "LockdownType");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppVersionName");
      final int _cursorIndexOfRequireMinimumSnapAgentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "RequireMinimumSnapAgentVersion");
      final int _cursorIndexOfWebViewSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "WebViewSettings");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedAt");
      final McLockdownAppDetailEntity _result;
      if (_cursor.moveToFirst()) {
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
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final String _tmpHomeScreenId;
        if (_cursor.isNull(_cursorIndexOfHomeScreenId)) {
          _tmpHomeScreenId = null;
        } else {
          _tmpHomeScreenId = _cursor.getString(_cursorIndexOfHomeScreenId);
        }
        final boolean _tmpIsLockdownAppInstall;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLockdownAppInstall);
        _tmpIsLockdownAppInstall = _tmp != 0;
        final int _tmpIsLockdownApplied;
        _tmpIsLockdownApplied = _cursor.getInt(_cursorIndexOfIsLockdownApplied);
        final int _tmpLockdownType;
        _tmpLockdownType = _cursor.getInt(_cursorIndexOfLockdownType);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        final String _tmpAppVersionName;
        if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
          _tmpAppVersionName = null;
        } else {
          _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
        }
        final String _tmpRequireMinimumSnapAgentVersion;
        if (_cursor.isNull(_cursorIndexOfRequireMinimumSnapAgentVersion)) {
          _tmpRequireMinimumSnapAgentVersion = null;
        } else {
          _tmpRequireMinimumSnapAgentVersion = _cursor.getString(_cursorIndexOfRequireMinimumSnapAgentVersion);
        }
        final String _tmpWebViewSettings;
        if (_cursor.isNull(_cursorIndexOfWebViewSettings)) {
          _tmpWebViewSettings = null;
        } else {
          _tmpWebViewSettings = _cursor.getString(_cursorIndexOfWebViewSettings);
        }
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result = new McLockdownAppDetailEntity(_tmpAppId,_tmpEnvironmentId,_tmpAppGuid,_tmpEnvironmentGuid,_tmpAppVersion,_tmpHomeScreenId,_tmpIsLockdownAppInstall,_tmpIsLockdownApplied,_tmpLockdownType,_tmpTenantId,_tmpAppVersionName,_tmpRequireMinimumSnapAgentVersion,_tmpWebViewSettings,_tmpCreatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface's default getEntityInTransaction inside a transaction on __db, so database
   * calls it makes on this thread nest into that one transaction, and a throw rolls it back.
   */
  @Override
  public McLockdownAppDetailEntity getEntityInTransaction() {
    __db.beginTransaction();
    try {
      // The super call reaches the interface's default body; calling getEntityInTransaction on
      // this object would re-enter this override instead.
      final McLockdownAppDetailEntity _result = McLockdownAppDetailDao.super.getEntityInTransaction();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the interface's default updateOrInsertInTransaction in one transaction, so its steps
   * commit together or are all rolled back if it throws.
   */
  @Override
  public Object updateOrInsertInTransaction(final String appGuid,
      final String environmentGuid, final String appVersion,
      final String homeScreenId, final String webViewSettings,
      final McLockdownAppDetailEntity mcLockdownAppDetailEntity) {
    __db.beginTransaction();
    try {
      // The default method's Object result is passed through unchanged once the transaction is
      // marked successful.
      final Object _result = McLockdownAppDetailDao.super.updateOrInsertInTransaction(appGuid, environmentGuid, appVersion, homeScreenId, webViewSettings, mcLockdownAppDetailEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
