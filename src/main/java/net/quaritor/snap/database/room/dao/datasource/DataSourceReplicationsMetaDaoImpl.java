/*
 * Implements DataSourceReplicationsMetaDao with Room statements over the
 * DataSourceReplicationsMetaEntity table, which has ten columns per replication row. The
 * constructor prepares an insert-or-replace adapter and a shared delete-by-app statement once, and
 * insert and deleteByAppId reuse them, each inside its own transaction that commits only if the
 * statement completes. The three reads acquire a pooled query, resolve column indexes by name,
 * copy every row field by field into a new entity through its setters, and release the cursor and
 * query in finally. The column names in the insert list, the cursor lookups and the entity getters
 * and setters must stay aligned, or values land in the wrong fields.
 */
package net.quaritor.snap.database.room.dao.datasource;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import datasourceentities.DataSourceReplicationsMetaEntity;

@SuppressWarnings("unchecked")
public final class DataSourceReplicationsMetaDaoImpl implements
                                                     DataSourceReplicationsMetaDao {
  /**
   * Every write runs in a transaction on this database, and every read query runs against it.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor; each insert call reuses its compiled statement.
   */
  private final EntityInsertionAdapter<DataSourceReplicationsMetaEntity> insertionAdapter;

  /**
   * Shared statement for deleteByAppId; only one caller can hold it between acquire and release.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public DataSourceReplicationsMetaDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DataSourceReplicationsMetaEntity>(database) {
      @Override
      public String createQuery() {
        // Ten placeholders, bound in this column order by bind below; OR REPLACE deletes a row
        // that conflicts on a unique or primary key, then inserts the new one.
        return "INSERT OR REPLACE INTO `DataSourceReplicationsMetaEntity` (`ReplicationId`,`AppId`,`TenantId`,`DeviceId`,`ReplicationState`,`RestartRequested`,`LastError`,`LastBatch`,`LastSyncTime`,`Priority`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
                       final DataSourceReplicationsMetaEntity value) {
        // Each nullable string field is bound as SQL NULL when absent, so reads return it as null
        // rather than an empty string.
        if (value.getReplicationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getReplicationId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getTenantId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTenantId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        // ReplicationState and Priority are primitives and are always bound as numbers, never
        // NULL.
        stmt.bindLong(5, value.getReplicationState());
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0. The read methods turn any nonzero value back into true.
        final int _tmp = value.isRestartRequested() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getLastError() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastError());
        }
        if (value.getLastBatch() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastBatch());
        }
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastSyncTime());
        }
        // The last placeholder is Priority, closing the ten-slot list from createQuery.
        stmt.bindLong(10, value.getPriority());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The single placeholder is filled in deleteByAppId with the app id before the statement
        // runs.
        return "DELETE FROM DataSourceReplicationsMetaEntity WHERE AppId = ?";
      }
    };
  }

  @Override
  public void insert(final DataSourceReplicationsMetaEntity dataSourceReplicationsMetaEntity) {
    // Room throws here if this is called from inside a suspending transaction, before anything is
    // opened.
    this.database.assertNotSuspendingTransaction();
    // The insert is wrapped in a transaction, so the row is committed only when
    // setTransactionSuccessful is reached; if the insert throws, endTransaction rolls it back.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(dataSourceReplicationsMetaEntity);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByAppId(final String appId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
    // A null appId is bound as NULL, but AppId = NULL is never true in SQL, so no rows are deleted
    // in that case.
    if (appId == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, appId);
    }
    // The transaction begins only after binding, so a binding error leaves no open transaction;
    // the statement is still released in finally.
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Releasing after endTransaction returns the shared statement for the next caller, even when
      // execution throws.
      this.deleteAdapter.release(stmt);
    }
  }

  @Override
  public DataSourceReplicationsMetaEntity getReplicationById(final String replicationId) {
    // Room's pool hands out the query with one bind slot and takes it back in finally.
    final String _sql = "SELECT * FROM DataSourceReplicationsMetaEntity WHERE ReplicationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByAppId, a null id binds NULL; the comparison never matches, so the method then
    // returns null.
    if (replicationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, replicationId);
    }
    this.database.assertNotSuspendingTransaction();
    // The third argument false asks DBUtil for the cursor as the query returns it, with no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if the table lacks a column, which surfaces schema drift before any field is
      // copied.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "ReplicationState");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final DataSourceReplicationsMetaEntity _result;
      // Only the first row is mapped; any further rows with the same id are ignored.
      if (_cursor.moveToFirst()) {
        // The entity is built with its no-argument constructor and filled field by field through
        // setters.
        _result = new DataSourceReplicationsMetaEntity();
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
        // ReplicationState is read as an int with no null check, matching the primitive it was
        // bound from.
        _tmpReplicationState = _cursor.getInt(_cursorIndexOfReplicationState);
        _result.setReplicationState(_tmpReplicationState);
        final boolean _tmpRestartRequested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRestartRequested);
        // Any nonzero stored value counts as true; for example, 1 gives true and 0 gives false.
        _tmpRestartRequested = _tmp != 0;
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
      } else {
        // With no matching row the result is null, not an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees the native cursor window first,
      // then returns the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataSourceReplicationsMetaEntity> getReplicationsByState(final int state) {
    final String _sql = "SELECT * FROM DataSourceReplicationsMetaEntity WHERE ReplicationState = ?";
    // Pooled query with one slot for the state value, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The state is bound as a long and compared numerically with ReplicationState.
    _statement.bindLong(_argIndex, state);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Indexes are resolved once per call rather than once per row; the loop below reuses them
      // for every row.
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "ReplicationState");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      // The list is presized to the cursor's row count; with no rows it stays empty, so the method
      // never returns null.
      final List<DataSourceReplicationsMetaEntity> _result = new ArrayList<DataSourceReplicationsMetaEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited once, in the order the
      // query returns them.
      while(_cursor.moveToNext()) {
        final DataSourceReplicationsMetaEntity _item;
        // A fresh entity per row keeps the returned items independent of each other.
        _item = new DataSourceReplicationsMetaEntity();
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
        final boolean _tmpRestartRequested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRestartRequested);
        // Same integer-to-boolean rule as in getReplicationById: nonzero means a restart was
        // requested.
        _tmpRestartRequested = _tmp != 0;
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
        // Each mapped item is appended in cursor order.
        _result.add(_item);
      }
      // An empty list means no replication has this state.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataSourceReplicationsMetaEntity> getAllReplications() {
    final String _sql = "SELECT * FROM DataSourceReplicationsMetaEntity";
    // The query has no placeholders, so the pooled statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // Reads the whole table in one cursor, which holds every row until it is closed in finally.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfReplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReplicationId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "TenantId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "DeviceId");
      final int _cursorIndexOfReplicationState = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "ReplicationState");
      final int _cursorIndexOfRestartRequested = CursorUtil.getColumnIndexOrThrow(_cursor,
                                                       "RestartRequested");
      final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "LastError");
      final int _cursorIndexOfLastBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "LastBatch");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastSyncTime");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      // Presized to the row count; an empty table yields an empty list rather than null.
      final List<DataSourceReplicationsMetaEntity> _result = new ArrayList<DataSourceReplicationsMetaEntity>(_cursor.getCount());
      // The mapping per row matches getReplicationsByState column for column; a schema change must
      // update all three read methods.
      while(_cursor.moveToNext()) {
        final DataSourceReplicationsMetaEntity _item;
        _item = new DataSourceReplicationsMetaEntity();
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
        final boolean _tmpRestartRequested;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRestartRequested);
        // A nonzero RestartRequested value becomes true, and 0 becomes false.
        _tmpRestartRequested = _tmp != 0;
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
        _result.add(_item);
      }
      // The list holds one entity per row in the table.
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a string, int or boolean, none of which
   * needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
