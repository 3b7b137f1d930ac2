/*
 * Stores and reads per-app, per-environment master configuration rows in the
 * AppMasterConfigurationsEntity table of a Room database. The constructor builds one insertion
 * adapter and six reusable update or delete statements on the shared RoomDatabase. Each write
 * method binds its arguments, runs inside its own transaction and hands its statement back for
 * reuse. Each read method binds a pooled query, maps cursor columns onto
 * AppMasterConfigurationEntity objects and closes the cursor. Rows are addressed by the AppId and
 * EnvironmentId pair, list fields pass through StringListConverter as single strings in both
 * directions, and the sync-pending flag is stored as 1 or 0.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.AppMasterConfigurationEntity;
import net.quaritor.snap.database.room.utils.StringListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AppMasterConfigurationsDao on one RoomDatabase. Instances hold only the database and
 * compiled statements, never row data, so all state lives in the table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppMasterConfigurationDaoImpl implements AppMasterConfigurationsDao {
  // Database that every statement and query here runs against; its beginTransaction,
  // setTransactionSuccessful and endTransaction wrap each write.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE. A row that conflicts with an existing key is
  // replaced outright, so every column the new entity leaves null becomes NULL rather than keeping
  // its old value.
  private final EntityInsertionAdapter<AppMasterConfigurationEntity> __insertionAdapterOfAppMasterConfigurationsEntity;

  // Used only by updateAppDetails; a SharedSQLiteStatement lets repeated calls reuse one compiled
  // statement between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateActiveVersion;

  // Used only by deleteByAppAndEnvironment to remove the rows of one app/environment pair.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppAndEnvironment;

  // Used only by updateLastBatch; changes LastBatch and no other column.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastBatch;

  // Used only by updateAnnouncementLastSyncTime; changes AnnouncementLastSyncTime and no other
  // column.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAnnouncementLastSyncTime;

  // Used only by markGroupChangeSyncPending; changes the flag and AppStatus together.
  private final SharedSQLiteStatement __preparedStmtOfMarkGroupChangeSyncPending;

  // Used only by updateAppVersions; changes AppLastVersionForms and AppLastVersion together.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastVersion;

  // Builds the insertion adapter and the six shared statements over the given database; no SQL is
  // run here.
  public AppMasterConfigurationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppMasterConfigurationsEntity = new EntityInsertionAdapter<AppMasterConfigurationEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholders must stay in step with the bind indices below. Position
        // 1 is AppId, 7 is the boolean flag, and 9, 11 and 12 are the three list columns.
        return "INSERT OR REPLACE INTO `AppMasterConfigurationsEntity` (`AppId`,`EnvironmentId`,`AppName`,`AnnouncementLastSyncTime`,`LastBatch`,`AppStatus`,`IsGroupChangeSyncPending`,`AppActiveVersion`,`AppActiveVersionForms`,`AppLastVersion`,`AppLastVersionForms`,`AppOldVersions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds each entity field to its placeholder. Null strings are bound as SQL NULL because
      // bindString does not accept null.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppMasterConfigurationEntity value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEnvironmentId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppName());
        }
        if (value.getAnnouncementLastSyncTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAnnouncementLastSyncTime());
        }
        if (value.getLastBatch() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastBatch());
        }
        if (value.getAppStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppStatus());
        }
        // The flag has no null case: true binds 1 and false binds 0. This matches the non-zero
        // test used when the flag is read back and the 1/0 filter in getByGroupChangeSyncPending.
        final int _tmp;
        _tmp = value.isSyncPending() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getAppActiveVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppActiveVersion());
        }
        // The list fields are each flattened to one string by StringListConverter. Any null the
        // converter returns is stored as NULL, and the read methods pass that NULL back to toList.
        final String _tmp_1 = StringListConverter.fromList(value.getAppActiveVersionForms());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getAppLastVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAppLastVersion());
        }
        final String _tmp_2 = StringListConverter.fromList(value.getAppLastVersionForms());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        final String _tmp_3 = StringListConverter.fromList(value.getAppOldVersions());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_3);
        }
      }
    };
    // The SET placeholders come first (1 to 4) and the WHERE keys last (5 and 6). updateAppDetails
    // binds in this order, not in its own parameter order.
    this.__preparedStmtOfUpdateActiveVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AppMasterConfigurationsEntity SET AppName = ?,AppStatus = ?,AppActiveVersion = ?,AppActiveVersionForms = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    // Matches on both keys together, so a row is removed only when AppId and EnvironmentId both
    // equal the bound values.
    this.__preparedStmtOfDeleteByAppAndEnvironment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppMasterConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastBatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AppMasterConfigurationsEntity SET LastBatch = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAnnouncementLastSyncTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AppMasterConfigurationsEntity SET AnnouncementLastSyncTime = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    // The flag is set by the literal 1, not by a bound value, so this statement can only raise it.
    // Only the status and the two keys are bound.
    this.__preparedStmtOfMarkGroupChangeSyncPending = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AppMasterConfigurationsEntity SET IsGroupChangeSyncPending = 1,AppStatus = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    // AppLastVersionForms is placeholder 1 and AppLastVersion placeholder 2. This is the reverse
    // of the parameter order of updateAppVersions, which binds to match this SQL.
    this.__preparedStmtOfUpdateLastVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AppMasterConfigurationsEntity SET AppLastVersionForms = ?,AppLastVersion = ? WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
  }

  // Runs the replace-insert in its own transaction. If insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back. assertNotSuspendingTransaction makes the call
  // fail if it is made inside a suspending Room transaction.
  @Override
  public void insert(final AppMasterConfigurationEntity configuration) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppMasterConfigurationsEntity.insert(configuration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites name, status, active version and active form list on the row for the pair. The row
  // count from executeUpdateDelete is discarded, so a pair with no row silently changes nothing. A
  // null appId or environmentId binds NULL, and because NULL = NULL is not true in SQL, that
  // matches no row either.
  @Override
  public void updateAppDetails(final String appId, final String environmentId,
      final String appName, final String appStatus, final String versionInActive,
      final List<String> formNamesActiveVersion) {
    __db.assertNotSuspendingTransaction();
    // This acquire is paired with the release in the finally block so the shared statement can be
    // handed out again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateActiveVersion.acquire();
    int _argIndex = 1;
    if (appName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appName);
    }
    _argIndex = 2;
    if (appStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appStatus);
    }
    _argIndex = 3;
    if (versionInActive == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, versionInActive);
    }
    _argIndex = 4;
    // The active form list goes through the same converter as the insertion adapter, so insert and
    // this update store the list in the same string form.
    final String _tmp = StringListConverter.fromList(formNamesActiveVersion);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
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
    // Binding is finished before the transaction starts. Only the update runs inside it, and it
    // commits only if setTransactionSuccessful is reached.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, inside finally, so the statement is returned even when the
      // update throws.
      __preparedStmtOfUpdateActiveVersion.release(_stmt);
    }
  }

  // Removes all rows whose AppId and EnvironmentId both equal the arguments. No match is not an
  // error, and the count is not returned.
  @Override
  public void deleteByAppAndEnvironment(final String appId, final String environmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppAndEnvironment.acquire();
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
      // The delete and the commit mark share one transaction, so an exception here rolls back the
      // delete.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAppAndEnvironment.release(_stmt);
    }
  }

  // Replaces only LastBatch; passing null clears it to NULL. The other columns, including the
  // sync-pending flag, are untouched.
  @Override
  public void updateLastBatch(final String appId, final String environmentId,
      final String lastBatch) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastBatch.acquire();
    int _argIndex = 1;
    if (lastBatch == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastBatch);
    }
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastBatch.release(_stmt);
    }
  }

  // Stores the given string as it is, with no format check. getAnnouncementLastSyncTime returns
  // exactly what this method or insert last wrote.
  @Override
  public void updateAnnouncementLastSyncTime(final String appId, final String environmentId,
      final String lastSyncTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAnnouncementLastSyncTime.acquire();
    int _argIndex = 1;
    if (lastSyncTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastSyncTime);
    }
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAnnouncementLastSyncTime.release(_stmt);
    }
  }

  // Sets IsGroupChangeSyncPending to 1 and replaces AppStatus in one statement and one
  // transaction, so both change or neither does. In this class only insert, through the entity's
  // flag, can write the flag back to 0.
  @Override
  public void markGroupChangeSyncPending(final String appId, final String environmentId,
      final String appStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkGroupChangeSyncPending.acquire();
    int _argIndex = 1;
    if (appStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appStatus);
    }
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkGroupChangeSyncPending.release(_stmt);
    }
  }

  // Returns the first matching row as a new entity, or null when no row matches; further matching
  // rows are ignored. Every column except the flag is read with a null check, and the flag becomes
  // true for any non-zero value.
  @Override
  public AppMasterConfigurationEntity getByAppAndEnvironment(final String appId,
      final String environmentId) {
    final String _sql = "SELECT * FROM AppMasterConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
    // Pooled query object sized for two arguments. It must be released in the finally block so the
    // pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal. Every return path below passes through the
    // finally block that closes this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. If the result lacks one
      // of these columns, getColumnIndexOrThrow throws instead of reading the wrong column.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfSyncPending = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGroupChangeSyncPending");
      final int _cursorIndexOfVersionInActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersion");
      final int _cursorIndexOfFormNamesActiveVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersionForms");
      final int _cursorIndexOfAppLastVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersion");
      final int _cursorIndexOfAppLastVersionForms = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersionForms");
      final int _cursorIndexOfAppOldVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "AppOldVersions");
      final AppMasterConfigurationEntity _result;
      // moveToFirst returns false for an empty result, which is the case that returns null.
      if(_cursor.moveToFirst()) {
        _result = new AppMasterConfigurationEntity();
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        _result.setAppId(_tmpAppId);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        _result.setEnvironmentId(_tmpEnvironmentId);
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        _result.setAppName(_tmpAppName);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _result.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _result.setLastBatch(_tmpLastBatch);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _result.setAppStatus(_tmpAppStatus);
        final boolean _tmpSyncPending;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSyncPending);
        // For example, a stored 1 reads as true and 0 as false. A value such as 2 would also read
        // as true.
        _tmpSyncPending = _tmp != 0;
        _result.setSyncPending(_tmpSyncPending);
        final String _tmpVersionInActive;
        if (_cursor.isNull(_cursorIndexOfVersionInActive)) {
          _tmpVersionInActive = null;
        } else {
          _tmpVersionInActive = _cursor.getString(_cursorIndexOfVersionInActive);
        }
        _result.setAppActiveVersion(_tmpVersionInActive);
        final List<String> _tmpFormNamesActiveVersion;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFormNamesActiveVersion)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFormNamesActiveVersion);
        }
        // toList receives null when the column is NULL. Whatever toList returns for it is set on
        // the entity unchanged.
        _tmpFormNamesActiveVersion = StringListConverter.toList(_tmp_1);
        _result.setAppActiveVersionForms(_tmpFormNamesActiveVersion);
        final String _tmpAppLastVersion;
        if (_cursor.isNull(_cursorIndexOfAppLastVersion)) {
          _tmpAppLastVersion = null;
        } else {
          _tmpAppLastVersion = _cursor.getString(_cursorIndexOfAppLastVersion);
        }
        _result.setAppLastVersion(_tmpAppLastVersion);
        final List<String> _tmpAppLastVersionForms;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAppLastVersionForms)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAppLastVersionForms);
        }
        _tmpAppLastVersionForms = StringListConverter.toList(_tmp_2);
        _result.setAppLastVersionForms(_tmpAppLastVersionForms);
        final List<String> _tmpAppOldVersions;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAppOldVersions)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAppOldVersions);
        }
        _tmpAppOldVersions = StringListConverter.toList(_tmp_3);
        _result.setAppOldVersions(_tmpAppOldVersions);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping throws, so neither the
      // cursor nor the pooled query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row of the table. An empty table yields an empty list, never null.
  @Override
  public List<AppMasterConfigurationEntity> getAll() {
    final String _sql = "SELECT * FROM AppMasterConfigurationsEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfSyncPending = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGroupChangeSyncPending");
      final int _cursorIndexOfVersionInActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersion");
      final int _cursorIndexOfFormNamesActiveVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersionForms");
      final int _cursorIndexOfAppLastVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersion");
      final int _cursorIndexOfAppLastVersionForms = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersionForms");
      final int _cursorIndexOfAppOldVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "AppOldVersions");
      // The capacity is taken from getCount, so the list does not need to grow while the rows are
      // added.
      final List<AppMasterConfigurationEntity> _result = new ArrayList<AppMasterConfigurationEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once, in the
      // order the query returns.
      while (_cursor.moveToNext()) {
        final AppMasterConfigurationEntity _item;
        _item = new AppMasterConfigurationEntity();
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        _item.setAppId(_tmpAppId);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        _item.setEnvironmentId(_tmpEnvironmentId);
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        _item.setAppName(_tmpAppName);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _item.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _item.setLastBatch(_tmpLastBatch);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _item.setAppStatus(_tmpAppStatus);
        final boolean _tmpSyncPending;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSyncPending);
        _tmpSyncPending = _tmp != 0;
        _item.setSyncPending(_tmpSyncPending);
        final String _tmpVersionInActive;
        if (_cursor.isNull(_cursorIndexOfVersionInActive)) {
          _tmpVersionInActive = null;
        } else {
          _tmpVersionInActive = _cursor.getString(_cursorIndexOfVersionInActive);
        }
        _item.setAppActiveVersion(_tmpVersionInActive);
        final List<String> _tmpFormNamesActiveVersion;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFormNamesActiveVersion)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFormNamesActiveVersion);
        }
        _tmpFormNamesActiveVersion = StringListConverter.toList(_tmp_1);
        _item.setAppActiveVersionForms(_tmpFormNamesActiveVersion);
        final String _tmpAppLastVersion;
        if (_cursor.isNull(_cursorIndexOfAppLastVersion)) {
          _tmpAppLastVersion = null;
        } else {
          _tmpAppLastVersion = _cursor.getString(_cursorIndexOfAppLastVersion);
        }
        _item.setAppLastVersion(_tmpAppLastVersion);
        final List<String> _tmpAppLastVersionForms;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAppLastVersionForms)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfAppLastVersionForms);
        }
        _tmpAppLastVersionForms = StringListConverter.toList(_tmp_2);
        _item.setAppLastVersionForms(_tmpAppLastVersionForms);
        final List<String> _tmpAppOldVersions;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAppOldVersions)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAppOldVersions);
        }
        _tmpAppOldVersions = StringListConverter.toList(_tmp_3);
        _item.setAppOldVersions(_tmpAppOldVersions);
        // Each row gets its own new entity, so changing one returned item does not affect the
        // others.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters rows by the stored flag: true selects rows holding 1 and false selects rows holding 0.
  // The mapping below is the same as in getAll, and no match yields an empty list.
  @Override
  public List<AppMasterConfigurationEntity> getByGroupChangeSyncPending(
      final boolean isGroupChangeSyncPending) {
    final String _sql = "SELECT * FROM AppMasterConfigurationsEntity WHERE IsGroupChangeSyncPending = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Uses the same 1/0 encoding as the insertion adapter and markGroupChangeSyncPending, so the
    // filter matches the values they write.
    _tmp = isGroupChangeSyncPending ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "AppName");
      final int _cursorIndexOfAnnouncementLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "AnnouncementLastSyncTime");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfSyncPending = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGroupChangeSyncPending");
      final int _cursorIndexOfVersionInActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersion");
      final int _cursorIndexOfFormNamesActiveVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppActiveVersionForms");
      final int _cursorIndexOfAppLastVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersion");
      final int _cursorIndexOfAppLastVersionForms = CursorUtil.getColumnIndexOrThrow(_cursor, "AppLastVersionForms");
      final int _cursorIndexOfAppOldVersions = CursorUtil.getColumnIndexOrThrow(_cursor, "AppOldVersions");
      final List<AppMasterConfigurationEntity> _result = new ArrayList<AppMasterConfigurationEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppMasterConfigurationEntity _item;
        _item = new AppMasterConfigurationEntity();
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        _item.setAppId(_tmpAppId);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        _item.setEnvironmentId(_tmpEnvironmentId);
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        _item.setAppName(_tmpAppName);
        final String _tmpAnnouncementLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfAnnouncementLastSyncTime)) {
          _tmpAnnouncementLastSyncTime = null;
        } else {
          _tmpAnnouncementLastSyncTime = _cursor.getString(_cursorIndexOfAnnouncementLastSyncTime);
        }
        _item.setAnnouncementLastSyncTime(_tmpAnnouncementLastSyncTime);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _item.setLastBatch(_tmpLastBatch);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _item.setAppStatus(_tmpAppStatus);
        final boolean _tmpSyncPending;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSyncPending);
        _tmpSyncPending = _tmp_1 != 0;
        _item.setSyncPending(_tmpSyncPending);
        final String _tmpVersionInActive;
        if (_cursor.isNull(_cursorIndexOfVersionInActive)) {
          _tmpVersionInActive = null;
        } else {
          _tmpVersionInActive = _cursor.getString(_cursorIndexOfVersionInActive);
        }
        _item.setAppActiveVersion(_tmpVersionInActive);
        final List<String> _tmpFormNamesActiveVersion;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFormNamesActiveVersion)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFormNamesActiveVersion);
        }
        _tmpFormNamesActiveVersion = StringListConverter.toList(_tmp_2);
        _item.setAppActiveVersionForms(_tmpFormNamesActiveVersion);
        final String _tmpAppLastVersion;
        if (_cursor.isNull(_cursorIndexOfAppLastVersion)) {
          _tmpAppLastVersion = null;
        } else {
          _tmpAppLastVersion = _cursor.getString(_cursorIndexOfAppLastVersion);
        }
        _item.setAppLastVersion(_tmpAppLastVersion);
        final List<String> _tmpAppLastVersionForms;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAppLastVersionForms)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAppLastVersionForms);
        }
        _tmpAppLastVersionForms = StringListConverter.toList(_tmp_3);
        _item.setAppLastVersionForms(_tmpAppLastVersionForms);
        final List<String> _tmpAppOldVersions;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAppOldVersions)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAppOldVersions);
        }
        _tmpAppOldVersions = StringListConverter.toList(_tmp_4);
        _item.setAppOldVersions(_tmpAppOldVersions);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads only the flag column for one pair. A missing row reports false, just like a row whose
  // flag is 0, so callers cannot tell the two apart.
  @Override
  public boolean isGroupChangeSyncPending(final String appId, final String environmentId) {
    final String _sql = "SELECT IsGroupChangeSyncPending FROM AppMasterConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Index 0 is used because the SELECT names a single column; a NULL there is not checked
        // before getInt.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null both when no row matches and when the row's AnnouncementLastSyncTime is NULL.
  // Only the first matching row is read.
  @Override
  public String getAnnouncementLastSyncTime(final String appId, final String environmentId) {
    final String _sql = "SELECT AnnouncementLastSyncTime FROM AppMasterConfigurationsEntity WHERE AppId = ? AND EnvironmentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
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

  // Writes the last version and its form list for one pair. The active version, its forms and
  // AppOldVersions are left alone, and a pair with no row changes nothing.
  @Override
  public void updateAppVersions(final String appId, final String environmentId,
      final String lastVersion, final List<String> formNamesLastVersion) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastVersion.acquire();
    int _argIndex = 1;
    // The forms are converted and bound first because they are placeholder 1 in the SQL, even
    // though the parameter list names the version first.
    final String _tmp = StringListConverter.fromList(formNamesLastVersion);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (lastVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastVersion);
    }
    _argIndex = 3;
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    _argIndex = 4;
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
      // Returning the statement in finally keeps it reusable after a failed update as well.
      __preparedStmtOfUpdateLastVersion.release(_stmt);
    }
  }

  // Returns an empty list because StringListConverter is only called through static methods, so no
  // converter instance has to be supplied to this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
