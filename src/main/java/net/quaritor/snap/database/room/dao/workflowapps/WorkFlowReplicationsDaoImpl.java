/*
 * Implements WorkFlowReplicationsDao over a RoomDatabase by turning each method into a prepared
 * SQLite statement and mapping result rows into WorkFlowReplicationsEntity objects through their
 * setters. The constructor compiles one insertion adapter and three shared statements, two updates
 * and one delete, which are reused across calls on the same database. Every write binds its
 * parameters first, then runs in a transaction that commits only if execution does not throw, and
 * then returns its shared statement. Reads take a pooled query, run it without a transaction, copy
 * each column with explicit null handling, and release the cursor and the query in a finally
 * block.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.entity.WorkFlowReplicationsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorkFlowReplicationsDaoImpl implements WorkFlowReplicationsDao {
  /**
   * Database that owns every statement and transaction used in this class.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter that binds all fourteen columns in the order listed in its SQL text.
   */
  private final EntityInsertionAdapter<WorkFlowReplicationsEntity> __insertionAdapterOfWorkFlowReplicationsEntity;

  /**
   * Reusable compiled statement for updateReplicationState; each run pairs one acquire with one
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReplicationState;

  /**
   * Reusable compiled statement for updateRestartRequested, with the same acquire and release
   * pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRestartRequested;

  /**
   * Reusable compiled statement for deleteByAppEnvironment, with the same acquire and release
   * pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppEnvironment;

  public WorkFlowReplicationsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkFlowReplicationsEntity = new EntityInsertionAdapter<WorkFlowReplicationsEntity>(__db) {
      @Override
      public String createQuery() {
        // The fourteen placeholders map to the columns in this exact order, and bind must use the
        // same 1-based positions. Adding a column means changing both lists together.
        return "INSERT OR REPLACE INTO `WorkFlowReplicationsEntity` (`appId`,`appVersion`,`batchIdInProgress`,`deviceId`,`environmentId`,`environmentName`,`environmentType`,`formId`,`name`,`replicationState`,`restartRequested`,`versionName`,`workFlowReplicationId`,`entityId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkFlowReplicationsEntity value) {
        // Each String field binds SQL NULL when its getter returns null, so a null is stored as
        // NULL rather than as text.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppVersion());
        }
        if (value.getBatchIdInProgress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBatchIdInProgress());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        if (value.getEnvironmentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEnvironmentId());
        }
        if (value.getEnvironmentName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEnvironmentName());
        }
        if (value.getEnvironmentType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEnvironmentType());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFormId());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        // replicationState is a primitive int and is bound directly, with no null branch.
        stmt.bindLong(10, value.getReplicationState());
        // The boolean is stored as 1 or 0, and readers in this class treat any nonzero value as
        // true.
        stmt.bindLong(11, value.isRestartRequested() ? 1L : 0L);
        if (value.getVersionName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVersionName());
        }
        if (value.getWorkFlowReplicationId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWorkFlowReplicationId());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEntityId());
        }
      }
    };
    this.__preparedStmtOfUpdateReplicationState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SET comes before WHERE, so the placeholders are the new state, then appId, then
        // environmentId, the order updateReplicationState binds in.
        final String _query = "UPDATE WorkFlowReplicationsEntity SET replicationState = ? WHERE appId = ? AND environmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRestartRequested = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag takes position 1 as 1 or 0, followed by appId and environmentId.
        final String _query = "UPDATE WorkFlowReplicationsEntity SET restartRequested = ? WHERE appId = ? AND environmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppEnvironment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row for the app and environment pair, whatever its formId.
        final String _query = "DELETE FROM WorkFlowReplicationsEntity WHERE appId = ? AND environmentId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final WorkFlowReplicationsEntity workFlowReplicationsEntity) {
    // Room's guard against using this blocking method while a suspending transaction is active.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfWorkFlowReplicationsEntity.insert(workFlowReplicationsEntity);
      // Reached only if insert returns normally; otherwise endTransaction rolls the insert back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void updateReplicationState(final int appId, final String environmentId,
      final int replicationStatus) {
    this.__db.assertNotSuspendingTransaction();
    // Parameters are bound on the shared statement before the transaction begins, and the
    // statement is released in the finally block on every path.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateReplicationState.acquire();
    int _argIndex = 1;
    // Position 1 holds the new state because SET appears before WHERE in the SQL.
    _stmt.bindLong(_argIndex, replicationStatus);
    _argIndex = 2;
    // The int appId is bound with bindLong at position 2, the first WHERE placeholder.
    _stmt.bindLong(_argIndex, appId);
    _argIndex = 3;
    // A null environmentId binds SQL NULL, and because NULL never equals anything the update then
    // touches no rows.
    if (environmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentId);
    }
    this.__db.beginTransaction();
    try {
      // The count of affected rows is discarded, so matching zero rows passes silently.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Released after the transaction ends, even when execution threw, so the next caller can
      // reuse the compiled statement.
      this.__preparedStmtOfUpdateReplicationState.release(_stmt);
    }
  }

  @Override
  public void updateRestartRequested(final String appId, final String environmentId,
      final boolean restartStatus) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateRestartRequested.acquire();
    int _argIndex = 1;
    // The boolean becomes 1 or 0 before binding, the same encoding the insert adapter writes.
    final int _tmp = restartStatus ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Here appId is a String and can bind NULL, in which case no row matches.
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
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfUpdateRestartRequested.release(_stmt);
    }
  }

  @Override
  public void deleteByAppEnvironment(final int appId, final String environmentId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByAppEnvironment.acquire();
    int _argIndex = 1;
    // appId is bound as a long at position 1, the first WHERE placeholder.
    _stmt.bindLong(_argIndex, appId);
    _argIndex = 2;
    if (environmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, environmentId);
    }
    this.__db.beginTransaction();
    try {
      // One statement inside the transaction removes all forms for the pair; finding no matching
      // rows is not an error.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteByAppEnvironment.release(_stmt);
    }
  }

  @Override
  public WorkFlowReplicationsEntity findByAppEnvironmentForm(final String appId,
      final String environmentId, final String formId) {
    final String _sql = "SELECT * FROM WorkFlowReplicationsEntity WHERE appId = ? AND environmentId = ? AND formId =?";
    // Pooled query sized for three arguments to match the three placeholders, released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Any null argument binds NULL, which makes the lookup return null because equality with NULL
    // is never true.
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
    _argIndex = 3;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    // The guard runs after binding but before the query reaches the database.
    this.__db.assertNotSuspendingTransaction();
    // Runs outside a transaction; false and null mean no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once, so a schema missing any of them throws here before any
      // row is mapped.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfBatchIdInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "batchIdInProgress");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentId");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentType");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "replicationState");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "restartRequested");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfWorkFlowReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "workFlowReplicationId");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final WorkFlowReplicationsEntity _result;
      // Only the first matching row is mapped. Further matches are ignored, and no match gives
      // null.
      if (_cursor.moveToFirst()) {
        // The entity is built with its no-argument constructor and filled one column at a time
        // through its setters.
        _result = new WorkFlowReplicationsEntity();
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        _result.setAppId(_tmpAppId);
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        _result.setAppVersion(_tmpAppVersion);
        final String _tmpBatchIdInProgress;
        if (_cursor.isNull(_cursorIndexOfBatchIdInProgress)) {
          _tmpBatchIdInProgress = null;
        } else {
          _tmpBatchIdInProgress = _cursor.getString(_cursorIndexOfBatchIdInProgress);
        }
        _result.setBatchIdInProgress(_tmpBatchIdInProgress);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        _result.setEnvironmentId(_tmpEnvironmentId);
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
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _result.setFormId(_tmpFormId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        _result.setReplicationState(_cursor.getInt(_cursorIndexOfReplicationState));
        final boolean _tmpRestartRequested;
        // Any nonzero stored value reads back as true, so the insert adapter's 1 becomes true and
        // 0 becomes false.
        _tmpRestartRequested = _cursor.getInt(_cursorIndexOfRestartRequested) != 0;
        _result.setRestartRequested(_tmpRestartRequested);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _result.setVersionName(_tmpVersionName);
        final String _tmpWorkFlowReplicationId;
        if (_cursor.isNull(_cursorIndexOfWorkFlowReplicationId)) {
          _tmpWorkFlowReplicationId = null;
        } else {
          _tmpWorkFlowReplicationId = _cursor.getString(_cursorIndexOfWorkFlowReplicationId);
        }
        _result.setWorkFlowReplicationId(_tmpWorkFlowReplicationId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _result.setEntityId(_tmpEntityId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query both on success and on any exception
      // during mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WorkFlowReplicationsEntity> getAll() {
    final String _sql = "SELECT * FROM WorkFlowReplicationsEntity";
    // Zero arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfBatchIdInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "batchIdInProgress");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentId");
      final int _cursorIndexOfEnvironmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentName");
      final int _cursorIndexOfEnvironmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentType");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor, "replicationState");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "restartRequested");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfWorkFlowReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "workFlowReplicationId");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      // Sized to the row count so adding rows does not grow the list. An empty table gives an
      // empty list, not null.
      final List<WorkFlowReplicationsEntity> _result = new ArrayList<WorkFlowReplicationsEntity>(_cursor.getCount());
      // The cursor starts before the first row, so each row is visited once in cursor order.
      while (_cursor.moveToNext()) {
        final WorkFlowReplicationsEntity _item;
        _item = new WorkFlowReplicationsEntity();
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        _item.setAppId(_tmpAppId);
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        _item.setAppVersion(_tmpAppVersion);
        final String _tmpBatchIdInProgress;
        if (_cursor.isNull(_cursorIndexOfBatchIdInProgress)) {
          _tmpBatchIdInProgress = null;
        } else {
          _tmpBatchIdInProgress = _cursor.getString(_cursorIndexOfBatchIdInProgress);
        }
        _item.setBatchIdInProgress(_tmpBatchIdInProgress);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        _item.setEnvironmentId(_tmpEnvironmentId);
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
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        _item.setFormId(_tmpFormId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _item.setReplicationState(_cursor.getInt(_cursorIndexOfReplicationState));
        final boolean _tmpRestartRequested;
        _tmpRestartRequested = _cursor.getInt(_cursorIndexOfRestartRequested) != 0;
        _item.setRestartRequested(_tmpRestartRequested);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        final String _tmpWorkFlowReplicationId;
        if (_cursor.isNull(_cursorIndexOfWorkFlowReplicationId)) {
          _tmpWorkFlowReplicationId = null;
        } else {
          _tmpWorkFlowReplicationId = _cursor.getString(_cursorIndexOfWorkFlowReplicationId);
        }
        _item.setWorkFlowReplicationId(_tmpWorkFlowReplicationId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _item.setEntityId(_tmpEntityId);
        // Each row becomes a new entity, appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and the query even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to a String, an int or a boolean without a type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
