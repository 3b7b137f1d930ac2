/*
 * Stores and reads replication metadata rows in the SQLite table AppReplicationsMetaEntity through
 * Room's runtime helpers, mapping each ReplicationMetaEntity property to one of 24 columns. Writes
 * use one of two paths. Inserts go through an insertion adapter that issues INSERT OR REPLACE. Two
 * deletes and one single-column update go through shared prepared statements, and each write runs
 * in its own transaction on the RoomDatabase given to the constructor. Reads bind their arguments
 * into a pooled RoomSQLiteQuery, look up column positions by name, and copy each row into a new
 * entity, turning SQL NULL text into null and 0/nonzero integers into booleans. Every method
 * checks that it is not inside a suspending transaction and closes or releases its cursor and
 * statements in a finally block.
 */
package net.quaritor.snap.database.room.dao.formapps;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.replication.entity.ReplicationMetaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppReplicationsMetaDaoImpl implements AppReplicationsMetaDao {
  /**
   * Database that owns every statement below; all transactions and queries in this class run
   * against it, so it must stay open for the object's lifetime.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole ReplicationMetaEntity as one row; its createQuery and bind must agree on column
   * order, because bind fills placeholders purely by position.
   */
  private final EntityInsertionAdapter<ReplicationMetaEntity> __insertionAdapterOfAppReplicationsMetaEntity;

  /**
   * Shared statement for deleteByVersion; acquire hands out a compiled statement and release
   * returns it, so each use must pair the two calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVersion;

  /**
   * Shared statement for deleteByAppAndEnvironment, used with the same acquire/release pairing as
   * the other shared statements.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppAndEnvironment;

  /**
   * Shared statement for updatePushBatchInProgress; it changes one column only, unlike the
   * insertion adapter, which rewrites every column.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePushBatchInProgress;

  /**
   * Only builds the adapter and statement holders; the SQL text is supplied through each
   * createQuery when a statement is needed, so constructing the object does not touch the
   * database.
   */
  public AppReplicationsMetaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppReplicationsMetaEntity = new EntityInsertionAdapter<ReplicationMetaEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes insert an upsert: a new row that conflicts with an existing row on a
        // uniqueness constraint deletes the old row and writes the new one. The 24 placeholders
        // take their values from bind in the column order listed here.
        return "INSERT OR REPLACE INTO `AppReplicationsMetaEntity` (`ReplicationId`,`AppId`,`EnvironmentId`,`Version`,`FormId`,`TwoWaySync`,`DeleteAfterSync`,`SupportedAppPackageId`,`TenantId`,`DeviceId`,`ReplicationState`,`ReplicationType`,`RestartRequested`,`LastError`,`LastBatch`,`PushBatchInProgress`,`LastSyncTime`,`Priority`,`ForcePush`,`AppStatus`,`Name`,`EnvironmentName`,`EnvironmentType`,`VersionName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 24 in the exact order of the column list above. Nullable String
      // properties are bound with bindNull when null, and primitives are bound directly. Adding a
      // column means changing the SQL text, this method and every reader together.
      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final ReplicationMetaEntity value) {
        // A null ReplicationId is bound as SQL NULL instead of being passed to bindString, whose
        // Android implementation rejects null arguments.
        if (value.getReplicationId() == null) {
          stmt.bindNull(1);
        }
        else  {
          stmt.bindString(1, value.getReplicationId());
        }
        // The same null-to-NULL rule covers every String column; AppId and EnvironmentId are the
        // pair that deleteByAppAndEnvironment and findByAppEnvironmentVersion later filter on.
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
        // Version is stored as plain text, and later lookups compare it by exact equality, so
        // "1.0" and "1.00" count as different versions.
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        // FormId, together with Version, is what findByVersionAndForm looks up.
        if (value.getFormId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormId());
        }
        final int _tmp;
        // Booleans are stored as integers 1 or 0. The readers map any nonzero value back to true,
        // so this method only ever writes the two values those readers and findByVersionOrState
        // expect.
        _tmp = value.isTwoWaySync() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        // Same 1/0 encoding for DeleteAfterSync.
        _tmp_1 = value.isDeleteAfterSync() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // A primitive int needs no null check; bindLong widens it to a 64-bit SQLite integer
        // without loss.
        stmt.bindLong(8, value.getSupportedAppPackageId());
        if (value.getTenantId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTenantId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeviceId());
        }
        // ReplicationState is the integer that findByReplicationState and findByVersionOrState
        // match on, so the stored value must use the same numbering that callers pass in.
        stmt.bindLong(11, value.getReplicationState());
        // ReplicationType is stored as a raw int; no query in this class filters on it.
        stmt.bindLong(12, value.getReplicationType());
        final int _tmp_2;
        // RestartRequested uses the 1/0 encoding that findByVersionOrState compares against its
        // boolean argument.
        _tmp_2 = value.isRestartRequested() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        if (value.getLastError() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLastError());
        }
        if (value.getLastBatch() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLastBatch());
        }
        // PushBatchInProgress is also written on its own by updatePushBatchInProgress; a later
        // insert of an entity whose value is stale overwrites that change.
        if (value.getPushBatchInProgress() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPushBatchInProgress());
        }
        // LastSyncTime is kept as text, so the column does not compare in time order unless
        // callers store it in a sortable text format.
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLastSyncTime());
        }
        // Priority is a primitive int and is always bound, never NULL.
        stmt.bindLong(18, value.getPriority());
        final int _tmp_3;
        // ForcePush follows the same 1/0 encoding as the other flags.
        _tmp_3 = value.isForcePush() ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        if (value.getAppStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAppStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getName());
        }
        if (value.getEnvironmentName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getEnvironmentName());
        }
        if (value.getEnvironmentType() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getEnvironmentType());
        }
        // Position 24 is the last placeholder; a mismatch between this count and the column list
        // would make the insert fail when it runs.
        if (value.getVersionName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getVersionName());
        }
      }
    };
    // Holds the delete-by-version SQL; it removes every row with that Version, across all apps and
    // environments.
    this.__preparedStmtOfDeleteByVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, Version = NULL is never true, so a null argument deletes nothing instead of
        // deleting rows whose Version is NULL.
        final String _query = "DELETE FROM AppReplicationsMetaEntity WHERE Version = ?";
        return _query;
      }
    };
    // Holds the delete SQL that needs both keys to match; rows that share only the AppId or only
    // the EnvironmentId are left in place.
    this.__preparedStmtOfDeleteByAppAndEnvironment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both comparisons use =, so a null for either argument matches no rows and nothing is
        // deleted.
        final String _query = "DELETE FROM AppReplicationsMetaEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
    // Holds the single-column update keyed by ReplicationId.
    this.__preparedStmtOfUpdatePushBatchInProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding NULL to the SET placeholder clears the column, while NULL in the WHERE
        // placeholder matches no row; the same null therefore means different things at positions
        // 1 and 2.
        final String _query = "UPDATE AppReplicationsMetaEntity SET PushBatchInProgress = ? WHERE ReplicationId = ?";
        return _query;
      }
    };
  }

  /**
   * All columns map to String, int or boolean, which SQLite handles natively, so no type
   * converters are required and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes one entity with INSERT OR REPLACE inside a transaction. If the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the write
   * back.
   */
  @Override
  public void insert(final ReplicationMetaEntity appReplicationsMetaEntityV1) {
    // Fails fast if called from inside a suspending Room transaction, where starting a blocking
    // transaction on this thread could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, calls bind with this entity and executes it,
      // so a null entity would fail inside bind when the first getter is called.
      __insertionAdapterOfAppReplicationsMetaEntity.insert(appReplicationsMetaEntityV1);
      // Must come after the insert and before endTransaction; without it, endTransaction would
      // discard the write.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose Version equals appVersion, in one transaction. Zero matching rows is
   * not an error; the statement simply affects nothing.
   */
  @Override
  public void deleteByVersion(final String appVersion) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; it must go back through release in the finally block,
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVersion.acquire();
    int _argIndex = 1;
    // A null version is bound as NULL, which matches no rows because NULL never compares equal in
    // SQL.
    if (appVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appVersion);
    }
    // The transaction starts only after binding, so a binding failure leaves no transaction open.
    __db.beginTransaction();
    try {
      // The count of affected rows returned here is discarded; callers cannot tell whether
      // anything was deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction before the statement is released, so the statement is never handed
      // back while its work is still open.
      __db.endTransaction();
      __preparedStmtOfDeleteByVersion.release(_stmt);
    }
  }

  /**
   * Deletes the rows whose AppId and EnvironmentId both match. For example, ("a","e") removes rows
   * a/e but keeps a/f and b/e.
   */
  @Override
  public void deleteByAppAndEnvironment(final String appId, final String envId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppAndEnvironment.acquire();
    // Placeholder indexes are 1-based and follow the order of the ? marks in the SQL.
    int _argIndex = 1;
    // Null binds NULL, so a null appId deletes nothing, whatever envId is.
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    // The index is set explicitly to 2 rather than incremented; reordering the bind blocks needs
    // these numbers changed to match.
    _argIndex = 2;
    if (envId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, envId);
    }
    __db.beginTransaction();
    try {
      // Runs inside the transaction, so a failure here rolls back, and the finally block still
      // releases the statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAppAndEnvironment.release(_stmt);
    }
  }

  /**
   * Returns the first row whose ReplicationId matches, or null when none does. With no ORDER BY,
   * if several rows share the id, which one is returned depends on SQLite's scan order.
   */
  @Override
  public ReplicationMetaEntity findByReplicationId(final String replicationId) {
    final String _sql = "SELECT * FROM AppReplicationsMetaEntity WHERE ReplicationId = ?";
    // Takes a pooled query object sized for one argument; it must be released once the cursor has
    // been read, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, the query matches nothing, and the method returns null.
    if (replicationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, replicationId);
    }
    // Checked after binding but before the query runs, so misuse is reported before any database
    // work.
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on this database without a cancellation signal; the returned cursor
    // must be closed, which the finally block guarantees.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the column order produced by SELECT * does not
      // matter; if a column is missing from the table, this throws instead of reading the wrong
      // data.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfTwoWaySync = CursorUtil.getColumnIndexOrThrow(_cursor, "TwoWaySync");
      final int _cursorIndexOfDeleteAfterSync = CursorUtil.getColumnIndexOrThrow(_cursor, "DeleteAfterSync");
      final int _cursorIndexOfSupportedAppPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "SupportedAppPackageId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationState");
      final int _cursorIndexOfReplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationType");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfPushBatchInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "PushBatchInProgress");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfForcePush = CursorUtil.getColumnIndexOrThrow(_cursor, "ForcePush");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentType");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VersionName");
      // Declared final and assigned exactly once on each branch below.
      final ReplicationMetaEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the branch that
      // yields null; any rows after the first are ignored.
      if(_cursor.moveToFirst()) {
        _result = new ReplicationMetaEntity();
        final String _tmpReplicationId;
        // Each text column is checked with isNull first, so a SQL NULL becomes a Java null on the
        // entity.
        if (_cursor.isNull(_cursorIndexOfReplicationId)) {
          _tmpReplicationId = null;
        } else {
          _tmpReplicationId = _cursor.getString(_cursorIndexOfReplicationId);
        }
        // Each value is set through a setter right after it is read, so the entity is filled one
        // column at a time in table order.
        _result.setReplicationId(_tmpReplicationId);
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmpVersion);
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _result.setFormId(_tmpFormId);
        final boolean _tmpTwoWaySync;
        final int _tmp;
        // The stored 1/0 flag is read as an int and any nonzero value becomes true; for example, 1
        // and 2 both give true and 0 gives false. Android's cursor returns 0 for a NULL integer,
        // so NULL reads as false.
        _tmp = _cursor.getInt(_cursorIndexOfTwoWaySync);
        _tmpTwoWaySync = _tmp != 0;
        _result.setTwoWaySync(_tmpTwoWaySync);
        final boolean _tmpDeleteAfterSync;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleteAfterSync);
        _tmpDeleteAfterSync = _tmp_1 != 0;
        _result.setDeleteAfterSync(_tmpDeleteAfterSync);
        final int _tmpSupportedAppPackageId;
        // Int columns are read without a null check; a NULL here would read as 0.
        _tmpSupportedAppPackageId = _cursor.getInt(_cursorIndexOfSupportedAppPackageId);
        _result.setSupportedAppPackageId(_tmpSupportedAppPackageId);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        _result.setTenantId(_tmpTenantId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpReplicationState;
        // ReplicationState comes back as the same raw int that insert stored.
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        _result.setReplicationState(_tmpReplicationState);
        final int _tmpReplicationType;
        _tmpReplicationType = _cursor.getInt(_cursorIndexOfReplicationType);
        _result.setReplicationType(_tmpReplicationType);
        final boolean _tmpRestartRequested;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRestartRequested);
        // RestartRequested is decoded the same way: nonzero means true.
        _tmpRestartRequested = _tmp_2 != 0;
        _result.setRestartRequested(_tmpRestartRequested);
        final String _tmpLastError;
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _tmpLastError = null;
        } else {
          _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
        }
        // LastError keeps null when the column is NULL, so a null on the entity means no text is
        // stored.
        _result.setLastError(_tmpLastError);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _result.setLastBatch(_tmpLastBatch);
        final String _tmpPushBatchInProgress;
        if (_cursor.isNull(_cursorIndexOfPushBatchInProgress)) {
          _tmpPushBatchInProgress = null;
        } else {
          _tmpPushBatchInProgress = _cursor.getString(_cursorIndexOfPushBatchInProgress);
        }
        // PushBatchInProgress is NULL after updatePushBatchInProgress was called with null, and it
        // reads back here as null.
        _result.setPushBatchInProgress(_tmpPushBatchInProgress);
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        _result.setLastSyncTime(_tmpLastSyncTime);
        final int _tmpPriority;
        // Priority is read directly as an int.
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final boolean _tmpForcePush;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfForcePush);
        // ForcePush uses the same nonzero-is-true rule.
        _tmpForcePush = _tmp_3 != 0;
        _result.setForcePush(_tmpForcePush);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _result.setAppStatus(_tmpAppStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpEnvironmentName;
        if (_cursor.isNull(_cursorIndexOfEnvironmentName)) {
          _tmpEnvironmentName = null;
        } else {
          _tmpEnvironmentName = _cursor.getString(_cursorIndexOfEnvironmentName);
        }
        _result.setEnvironmentName(_tmpEnvironmentName);
        final String _tmpEnvironmentType;
        if (_cursor.isNull(_cursorIndexOfEnvironmentType)) {
          _tmpEnvironmentType = null;
        } else {
          _tmpEnvironmentType = _cursor.getString(_cursorIndexOfEnvironmentType);
        }
        _result.setEnvironmentType(_tmpEnvironmentType);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        // VersionName is the last of the 24 columns and completes the entity.
        _result.setVersionName(_tmpVersionName);
      } else {
        // No matching row: callers get null, not an empty entity, and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen whether the mapping
      // returned normally or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose ReplicationState equals state, in no defined order; the result is an
   * empty list, never null, when nothing matches.
   */
  @Override
  public List<ReplicationMetaEntity> findByReplicationState(final int state) {
    final String _sql = "SELECT * FROM AppReplicationsMetaEntity WHERE ReplicationState = ?";
    // Pooled query sized for the single state argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // An int cannot be null, so the argument is always bound and the query can match any stored
    // state, including 0.
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    // Reads go straight from the cursor; it stays open until the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved once, before the loop, and reused for every row.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfTwoWaySync = CursorUtil.getColumnIndexOrThrow(_cursor, "TwoWaySync");
      final int _cursorIndexOfDeleteAfterSync = CursorUtil.getColumnIndexOrThrow(_cursor, "DeleteAfterSync");
      final int _cursorIndexOfSupportedAppPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "SupportedAppPackageId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationState");
      final int _cursorIndexOfReplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationType");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfPushBatchInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "PushBatchInProgress");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfForcePush = CursorUtil.getColumnIndexOrThrow(_cursor, "ForcePush");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentType");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VersionName");
      // The list is sized to the row count up front, so adding the rows does not grow it
      // repeatedly.
      final List<ReplicationMetaEntity> _result = new ArrayList<ReplicationMetaEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last one.
      while (_cursor.moveToNext()) {
        final ReplicationMetaEntity _item;
        // A new entity is built for each row, so the entries in the list are separate objects.
        _item = new ReplicationMetaEntity();
        final String _tmpReplicationId;
        if (_cursor.isNull(_cursorIndexOfReplicationId)) {
          _tmpReplicationId = null;
        } else {
          _tmpReplicationId = _cursor.getString(_cursorIndexOfReplicationId);
        }
        _item.setReplicationId(_tmpReplicationId);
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _item.setFormId(_tmpFormId);
        final boolean _tmpTwoWaySync;
        final int _tmp_1;
        // Flag columns are decoded as nonzero-means-true, the same as in the single-row readers.
        _tmp_1 = _cursor.getInt(_cursorIndexOfTwoWaySync);
        _tmpTwoWaySync = _tmp_1 != 0;
        _item.setTwoWaySync(_tmpTwoWaySync);
        final boolean _tmpDeleteAfterSync;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeleteAfterSync);
        _tmpDeleteAfterSync = _tmp_2 != 0;
        _item.setDeleteAfterSync(_tmpDeleteAfterSync);
        final int _tmpSupportedAppPackageId;
        // The numeric columns are read as raw ints with no null handling.
        _tmpSupportedAppPackageId = _cursor.getInt(_cursorIndexOfSupportedAppPackageId);
        _item.setSupportedAppPackageId(_tmpSupportedAppPackageId);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        _item.setTenantId(_tmpTenantId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpReplicationState;
        // Every returned entity has a ReplicationState equal to the requested state, since the
        // WHERE clause filters on it.
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        _item.setReplicationState(_tmpReplicationState);
        final int _tmpReplicationType;
        _tmpReplicationType = _cursor.getInt(_cursorIndexOfReplicationType);
        _item.setReplicationType(_tmpReplicationType);
        final boolean _tmpRestartRequested;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRestartRequested);
        _tmpRestartRequested = _tmp_3 != 0;
        _item.setRestartRequested(_tmpRestartRequested);
        final String _tmpLastError;
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _tmpLastError = null;
        } else {
          _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _item.setLastError(_tmpLastError);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _item.setLastBatch(_tmpLastBatch);
        final String _tmpPushBatchInProgress;
        if (_cursor.isNull(_cursorIndexOfPushBatchInProgress)) {
          _tmpPushBatchInProgress = null;
        } else {
          // The in-progress batch id is copied as stored, or null when the column is NULL.
          _tmpPushBatchInProgress = _cursor.getString(_cursorIndexOfPushBatchInProgress);
        }
        _item.setPushBatchInProgress(_tmpPushBatchInProgress);
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        _item.setLastSyncTime(_tmpLastSyncTime);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final boolean _tmpForcePush;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfForcePush);
        _tmpForcePush = _tmp_4 != 0;
        _item.setForcePush(_tmpForcePush);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _item.setAppStatus(_tmpAppStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpEnvironmentName;
        if (_cursor.isNull(_cursorIndexOfEnvironmentName)) {
          _tmpEnvironmentName = null;
        } else {
          _tmpEnvironmentName = _cursor.getString(_cursorIndexOfEnvironmentName);
        }
        _item.setEnvironmentName(_tmpEnvironmentName);
        final String _tmpEnvironmentType;
        if (_cursor.isNull(_cursorIndexOfEnvironmentType)) {
          _tmpEnvironmentType = null;
        } else {
          _tmpEnvironmentType = _cursor.getString(_cursorIndexOfEnvironmentType);
        }
        _item.setEnvironmentType(_tmpEnvironmentType);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        // The row is added only after all 24 columns are set, so the list never holds a partly
        // filled entity.
        _result.add(_item);
      }
      // Returns the filled list; an empty result returns an empty list.
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query on every path, including exceptions thrown
      // while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows matching appId, environmentId and currentVersion together, in no defined
   * order; an empty list if none match.
   */
  @Override
  public List<ReplicationMetaEntity> findByAppEnvironmentVersion(final String appId,
      final String environmentId, final String currentVersion) {
    final String _sql = "SELECT * FROM AppReplicationsMetaEntity WHERE AppId = ? AND EnvironmentId = ? AND Version = ?";
    // Pooled query with three arguments, one for each placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Null for any of the three arguments binds NULL, and because NULL equals nothing, the result
    // is then always empty.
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
    // Position 3 is the Version placeholder, the last in the SQL.
    _argIndex = 3;
    if (currentVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentVersion);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor reads rows lazily and is closed in the finally block after the list is built.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfTwoWaySync = CursorUtil.getColumnIndexOrThrow(_cursor, "TwoWaySync");
      final int _cursorIndexOfDeleteAfterSync = CursorUtil.getColumnIndexOrThrow(_cursor, "DeleteAfterSync");
      final int _cursorIndexOfSupportedAppPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "SupportedAppPackageId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationState");
      final int _cursorIndexOfReplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationType");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfPushBatchInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "PushBatchInProgress");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfForcePush = CursorUtil.getColumnIndexOrThrow(_cursor, "ForcePush");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentType");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VersionName");
      // The list is presized to the cursor's row count.
      final List<ReplicationMetaEntity> _result = new ArrayList<ReplicationMetaEntity>(_cursor.getCount());
      // The loop walks the result once, from the first row to the last.
      while (_cursor.moveToNext()) {
        final ReplicationMetaEntity _item;
        // A separate entity for each row.
        _item = new ReplicationMetaEntity();
        final String _tmpReplicationId;
        if (_cursor.isNull(_cursorIndexOfReplicationId)) {
          _tmpReplicationId = null;
        } else {
          _tmpReplicationId = _cursor.getString(_cursorIndexOfReplicationId);
        }
        _item.setReplicationId(_tmpReplicationId);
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _item.setFormId(_tmpFormId);
        final boolean _tmpTwoWaySync;
        final int _tmp;
        // The TwoWaySync flag is decoded from its stored integer, nonzero meaning true.
        _tmp = _cursor.getInt(_cursorIndexOfTwoWaySync);
        _tmpTwoWaySync = _tmp != 0;
        _item.setTwoWaySync(_tmpTwoWaySync);
        final boolean _tmpDeleteAfterSync;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleteAfterSync);
        _tmpDeleteAfterSync = _tmp_1 != 0;
        _item.setDeleteAfterSync(_tmpDeleteAfterSync);
        final int _tmpSupportedAppPackageId;
        _tmpSupportedAppPackageId = _cursor.getInt(_cursorIndexOfSupportedAppPackageId);
        _item.setSupportedAppPackageId(_tmpSupportedAppPackageId);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        _item.setTenantId(_tmpTenantId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpReplicationState;
        // ReplicationState is read as a raw int.
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        _item.setReplicationState(_tmpReplicationState);
        final int _tmpReplicationType;
        _tmpReplicationType = _cursor.getInt(_cursorIndexOfReplicationType);
        _item.setReplicationType(_tmpReplicationType);
        final boolean _tmpRestartRequested;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRestartRequested);
        _tmpRestartRequested = _tmp_2 != 0;
        _item.setRestartRequested(_tmpRestartRequested);
        final String _tmpLastError;
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _tmpLastError = null;
        } else {
          _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _item.setLastError(_tmpLastError);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _item.setLastBatch(_tmpLastBatch);
        final String _tmpPushBatchInProgress;
        if (_cursor.isNull(_cursorIndexOfPushBatchInProgress)) {
          _tmpPushBatchInProgress = null;
        } else {
          // PushBatchInProgress stays null when the column is NULL.
          _tmpPushBatchInProgress = _cursor.getString(_cursorIndexOfPushBatchInProgress);
        }
        _item.setPushBatchInProgress(_tmpPushBatchInProgress);
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        _item.setLastSyncTime(_tmpLastSyncTime);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final boolean _tmpForcePush;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfForcePush);
        _tmpForcePush = _tmp_3 != 0;
        _item.setForcePush(_tmpForcePush);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _item.setAppStatus(_tmpAppStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpEnvironmentName;
        if (_cursor.isNull(_cursorIndexOfEnvironmentName)) {
          _tmpEnvironmentName = null;
        } else {
          _tmpEnvironmentName = _cursor.getString(_cursorIndexOfEnvironmentName);
        }
        _item.setEnvironmentName(_tmpEnvironmentName);
        final String _tmpEnvironmentType;
        if (_cursor.isNull(_cursorIndexOfEnvironmentType)) {
          _tmpEnvironmentType = null;
        } else {
          _tmpEnvironmentType = _cursor.getString(_cursorIndexOfEnvironmentType);
        }
        _item.setEnvironmentType(_tmpEnvironmentType);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        // Added once fully mapped.
        _result.add(_item);
      }
      // May be empty but never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows of the given Version that also have RestartRequested equal to the flag or
   * ReplicationState equal to the state. For example, ("v", true, 3) returns rows with Version v
   * and either RestartRequested 1 or ReplicationState 3; a row with Version v, flag 0 and state 2
   * is excluded.
   */
  @Override
  public List<ReplicationMetaEntity> findByVersionOrState(final String version,
      final boolean currentRestartRequestedState, final int appReplicationState) {
    // The parentheses matter: without them, AND binds tighter than OR, and rows of any version
    // with a matching state would also be returned.
    final String _sql = "SELECT * FROM AppReplicationsMetaEntity WHERE Version = ? AND (RestartRequested = ? OR ReplicationState = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null version binds NULL, so the result is empty whatever the other two arguments are.
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    _argIndex = 2;
    final int _tmp;
    // The flag is bound as 1 or 0 and compared with =, which matches rows written by insert,
    // because insert stores only 1 or 0.
    _tmp = currentRestartRequestedState ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // The state is compared as a plain integer; a state of 0 is valid and matched like any other.
    _statement.bindLong(_argIndex, appReplicationState);
    __db.assertNotSuspendingTransaction();
    // The cursor is iterated once below and closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups by name stay valid even if the table's physical column order changes.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfTwoWaySync = CursorUtil.getColumnIndexOrThrow(_cursor, "TwoWaySync");
      final int _cursorIndexOfDeleteAfterSync = CursorUtil.getColumnIndexOrThrow(_cursor, "DeleteAfterSync");
      final int _cursorIndexOfSupportedAppPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "SupportedAppPackageId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationState");
      final int _cursorIndexOfReplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationType");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfPushBatchInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "PushBatchInProgress");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfForcePush = CursorUtil.getColumnIndexOrThrow(_cursor, "ForcePush");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentType");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VersionName");
      // Presized from the row count.
      final List<ReplicationMetaEntity> _result = new ArrayList<ReplicationMetaEntity>(_cursor.getCount());
      // Each matching row is visited once.
      while (_cursor.moveToNext()) {
        final ReplicationMetaEntity _item;
        // One new entity per row.
        _item = new ReplicationMetaEntity();
        final String _tmpReplicationId;
        if (_cursor.isNull(_cursorIndexOfReplicationId)) {
          _tmpReplicationId = null;
        } else {
          _tmpReplicationId = _cursor.getString(_cursorIndexOfReplicationId);
        }
        _item.setReplicationId(_tmpReplicationId);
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _item.setFormId(_tmpFormId);
        final boolean _tmpTwoWaySync;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTwoWaySync);
        _tmpTwoWaySync = _tmp_1 != 0;
        _item.setTwoWaySync(_tmpTwoWaySync);
        final boolean _tmpDeleteAfterSync;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDeleteAfterSync);
        _tmpDeleteAfterSync = _tmp_2 != 0;
        _item.setDeleteAfterSync(_tmpDeleteAfterSync);
        final int _tmpSupportedAppPackageId;
        _tmpSupportedAppPackageId = _cursor.getInt(_cursorIndexOfSupportedAppPackageId);
        _item.setSupportedAppPackageId(_tmpSupportedAppPackageId);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        _item.setTenantId(_tmpTenantId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpReplicationState;
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        _item.setReplicationState(_tmpReplicationState);
        final int _tmpReplicationType;
        _tmpReplicationType = _cursor.getInt(_cursorIndexOfReplicationType);
        _item.setReplicationType(_tmpReplicationType);
        final boolean _tmpRestartRequested;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRestartRequested);
        _tmpRestartRequested = _tmp_3 != 0;
        // RestartRequested is read back as a boolean, so rows included because of the flag show
        // the requested value here.
        _item.setRestartRequested(_tmpRestartRequested);
        final String _tmpLastError;
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _tmpLastError = null;
        } else {
          _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _item.setLastError(_tmpLastError);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _item.setLastBatch(_tmpLastBatch);
        final String _tmpPushBatchInProgress;
        if (_cursor.isNull(_cursorIndexOfPushBatchInProgress)) {
          _tmpPushBatchInProgress = null;
        } else {
          _tmpPushBatchInProgress = _cursor.getString(_cursorIndexOfPushBatchInProgress);
        }
        // The in-progress batch id is copied as is.
        _item.setPushBatchInProgress(_tmpPushBatchInProgress);
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        _item.setLastSyncTime(_tmpLastSyncTime);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final boolean _tmpForcePush;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfForcePush);
        _tmpForcePush = _tmp_4 != 0;
        _item.setForcePush(_tmpForcePush);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _item.setAppStatus(_tmpAppStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpEnvironmentName;
        if (_cursor.isNull(_cursorIndexOfEnvironmentName)) {
          _tmpEnvironmentName = null;
        } else {
          _tmpEnvironmentName = _cursor.getString(_cursorIndexOfEnvironmentName);
        }
        _item.setEnvironmentName(_tmpEnvironmentName);
        final String _tmpEnvironmentType;
        if (_cursor.isNull(_cursorIndexOfEnvironmentType)) {
          _tmpEnvironmentType = null;
        } else {
          _tmpEnvironmentType = _cursor.getString(_cursorIndexOfEnvironmentType);
        }
        _item.setEnvironmentType(_tmpEnvironmentType);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        // Added after full mapping.
        _result.add(_item);
      }
      // Returns the matches, or an empty list.
      return _result;
    } finally {
      // Cursor and pooled query are freed on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets PushBatchInProgress on the rows whose ReplicationId matches and leaves every other column
   * unchanged. No matching row means no change and no error.
   */
  @Override
  public void updatePushBatchInProgress(final String pushBatchIdInProgress,
      final String replicationId) {
    // Same guard as the other writers against use inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The shared update statement must be returned through release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePushBatchInProgress.acquire();
    int _argIndex = 1;
    // A null batch id binds NULL, which clears the column on the matched row; the readers then
    // report it as null.
    if (pushBatchIdInProgress == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pushBatchIdInProgress);
    }
    _argIndex = 2;
    // A null replicationId binds NULL in the WHERE clause, which matches no row, so nothing is
    // updated.
    if (replicationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, replicationId);
    }
    // The transaction is opened only after both arguments are bound.
    __db.beginTransaction();
    try {
      // The number of updated rows is not returned, so callers cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction, committing only if setTransactionSuccessful ran, and then returns
      // the statement to the shared holder.
      __db.endTransaction();
      __preparedStmtOfUpdatePushBatchInProgress.release(_stmt);
    }
  }

  /**
   * Returns the first row matching both version and formId, or null. With no ORDER BY, when
   * several rows match, which one is returned depends on SQLite's scan order.
   */
  @Override
  public ReplicationMetaEntity findByVersionAndForm(final String version, final String formId) {
    final String _sql = "SELECT * FROM AppReplicationsMetaEntity WHERE Version = ? AND FormId = ?";
    // Pooled query sized for the two placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null version binds NULL and the method returns null.
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    _argIndex = 2;
    // The same applies to formId: a null formId means no row can match.
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the two-argument query; the cursor is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Missing columns throw here, before any entity is created.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfTwoWaySync = CursorUtil.getColumnIndexOrThrow(_cursor, "TwoWaySync");
      final int _cursorIndexOfDeleteAfterSync = CursorUtil.getColumnIndexOrThrow(_cursor, "DeleteAfterSync");
      final int _cursorIndexOfSupportedAppPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "SupportedAppPackageId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationState");
      final int _cursorIndexOfReplicationType = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationType");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfPushBatchInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "PushBatchInProgress");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfForcePush = CursorUtil.getColumnIndexOrThrow(_cursor, "ForcePush");
      final int _cursorIndexOfAppStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "AppStatus");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentType");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VersionName");
      // Final result assigned once on each branch.
      final ReplicationMetaEntity _result;
      // An empty result skips the mapping and yields null; if more rows match, only the first is
      // read.
      if(_cursor.moveToFirst()) {
        _result = new ReplicationMetaEntity();
        final String _tmpReplicationId;
        if (_cursor.isNull(_cursorIndexOfReplicationId)) {
          _tmpReplicationId = null;
        } else {
          _tmpReplicationId = _cursor.getString(_cursorIndexOfReplicationId);
        }
        _result.setReplicationId(_tmpReplicationId);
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _result.setVersion(_tmpVersion);
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        // FormId read back here equals the formId argument, since the WHERE clause required it.
        _result.setFormId(_tmpFormId);
        final boolean _tmpTwoWaySync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTwoWaySync);
        // TwoWaySync is decoded as nonzero-means-true.
        _tmpTwoWaySync = _tmp != 0;
        _result.setTwoWaySync(_tmpTwoWaySync);
        final boolean _tmpDeleteAfterSync;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleteAfterSync);
        _tmpDeleteAfterSync = _tmp_1 != 0;
        _result.setDeleteAfterSync(_tmpDeleteAfterSync);
        final int _tmpSupportedAppPackageId;
        _tmpSupportedAppPackageId = _cursor.getInt(_cursorIndexOfSupportedAppPackageId);
        _result.setSupportedAppPackageId(_tmpSupportedAppPackageId);
        final String _tmpTenantId;
        if (_cursor.isNull(_cursorIndexOfTenantId)) {
          _tmpTenantId = null;
        } else {
          _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
        }
        _result.setTenantId(_tmpTenantId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpReplicationState;
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        // ReplicationState is read as stored.
        _result.setReplicationState(_tmpReplicationState);
        final int _tmpReplicationType;
        _tmpReplicationType = _cursor.getInt(_cursorIndexOfReplicationType);
        _result.setReplicationType(_tmpReplicationType);
        final boolean _tmpRestartRequested;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRestartRequested);
        _tmpRestartRequested = _tmp_2 != 0;
        _result.setRestartRequested(_tmpRestartRequested);
        final String _tmpLastError;
        if (_cursor.isNull(_cursorIndexOfLastError)) {
          _tmpLastError = null;
        } else {
          _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
        }
        _result.setLastError(_tmpLastError);
        final String _tmpLastBatch;
        if (_cursor.isNull(_cursorIndexOfLastBatch)) {
          _tmpLastBatch = null;
        } else {
          _tmpLastBatch = _cursor.getString(_cursorIndexOfLastBatch);
        }
        _result.setLastBatch(_tmpLastBatch);
        final String _tmpPushBatchInProgress;
        if (_cursor.isNull(_cursorIndexOfPushBatchInProgress)) {
          _tmpPushBatchInProgress = null;
        } else {
          _tmpPushBatchInProgress = _cursor.getString(_cursorIndexOfPushBatchInProgress);
        }
        // PushBatchInProgress is null when the column is NULL.
        _result.setPushBatchInProgress(_tmpPushBatchInProgress);
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        _result.setLastSyncTime(_tmpLastSyncTime);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmpPriority);
        final boolean _tmpForcePush;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfForcePush);
        _tmpForcePush = _tmp_3 != 0;
        _result.setForcePush(_tmpForcePush);
        final String _tmpAppStatus;
        if (_cursor.isNull(_cursorIndexOfAppStatus)) {
          _tmpAppStatus = null;
        } else {
          _tmpAppStatus = _cursor.getString(_cursorIndexOfAppStatus);
        }
        _result.setAppStatus(_tmpAppStatus);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpEnvironmentName;
        if (_cursor.isNull(_cursorIndexOfEnvironmentName)) {
          _tmpEnvironmentName = null;
        } else {
          _tmpEnvironmentName = _cursor.getString(_cursorIndexOfEnvironmentName);
        }
        _result.setEnvironmentName(_tmpEnvironmentName);
        final String _tmpEnvironmentType;
        if (_cursor.isNull(_cursorIndexOfEnvironmentType)) {
          _tmpEnvironmentType = null;
        } else {
          _tmpEnvironmentType = _cursor.getString(_cursorIndexOfEnvironmentType);
        }
        _result.setEnvironmentType(_tmpEnvironmentType);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        // Last column; the entity is now complete.
        _result.setVersionName(_tmpVersionName);
      } else {
        // No match yields null, which callers must handle.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor first, then the pooled query, released whether mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
