/*
 * Stores and reads workflow permission rows in the WorkflowPermissionsInfoEntity table through
 * Room, keeping each entity's permission-name list in one text column via StringListConverter. The
 * constructor prepares four reusable statement holders on the same RoomDatabase: an
 * insert-or-replace adapter, an update adapter keyed on ItemTypeId, and two shared delete
 * statements. Each write method runs its statement inside its own transaction and commits only if
 * the statement completes. The four read methods run a SELECT, look up every column by name, and
 * rebuild entities whose constructor takes the fields in a different order from the table's
 * columns.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.entity.WorkflowPermissionsInfoEntity;
import net.quaritor.snap.database.room.utils.StringListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorkflowPermissionsDaoImpl implements WorkflowPermissionsDao {
  /**
   * Database shared by every adapter and statement below; all transactions and queries go through
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Writes one full row; its column list and the bind indexes 1 to 5 must stay in the same order.
   */
  private final EntityInsertionAdapter<WorkflowPermissionsInfoEntity> __insertionAdapterOfWorkflowPermissionsInfoEntity;

  /**
   * Rewrites an existing row found by ItemTypeId; it never inserts.
   */
  private final EntityDeletionOrUpdateAdapter<WorkflowPermissionsInfoEntity> __updateAdapterOfWorkflowPermissionsInfoEntity;

  /**
   * Holds one compiled statement that deleteAll acquires and releases on each call so it can be
   * reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppEnvironment;

  public WorkflowPermissionsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkflowPermissionsInfoEntity = new EntityInsertionAdapter<WorkflowPermissionsInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // If the row conflicts on a primary or unique key, SQLite deletes the old row and inserts
        // this one, so insert also acts as an upsert.
        return "INSERT OR REPLACE INTO `WorkflowPermissionsInfoEntity` (`ItemTypeId`,`FormId`,`AppId`,`EnvironmentId`,`PermissionNames`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkflowPermissionsInfoEntity value) {
        // Null strings are bound as SQL NULL explicitly, and bindString only ever receives
        // non-null values.
        if (value.getItemTypeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemTypeId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormId());
        }
        // AppId and EnvironmentId are bound as integers with no null branch.
        stmt.bindLong(3, value.getAppId());
        stmt.bindLong(4, value.getEnvironmentId());
        // The list is flattened to one string; if the converter returns null, column 5 stores SQL
        // NULL.
        final String _tmp = StringListConverter.fromList(value.getPermissionNames());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__updateAdapterOfWorkflowPermissionsInfoEntity = new EntityDeletionOrUpdateAdapter<WorkflowPermissionsInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // All five columns are rewritten on the row whose ItemTypeId matches; a constraint
        // conflict aborts the statement, and if no row matches nothing is written.
        return "UPDATE OR ABORT `WorkflowPermissionsInfoEntity` SET `ItemTypeId` = ?,`FormId` = ?,`AppId` = ?,`EnvironmentId` = ?,`PermissionNames` = ? WHERE `ItemTypeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkflowPermissionsInfoEntity value) {
        if (value.getItemTypeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemTypeId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormId());
        }
        stmt.bindLong(3, value.getAppId());
        stmt.bindLong(4, value.getEnvironmentId());
        final String _tmp = StringListConverter.fromList(value.getPermissionNames());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // Parameter 6 feeds the WHERE clause with the same ItemTypeId bound to parameter 1, so an
        // update can never change a row's ItemTypeId; a null ItemTypeId binds NULL, and
        // `ItemTypeId = NULL` matches no row in SQL.
        if (value.getItemTypeId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemTypeId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WorkflowPermissionsInfoEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppEnvironment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders are bound anew in deleteByAppEnvironment before each run.
        final String _query = "DELETE FROM WorkflowPermissionsInfoEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
  }

  /**
   * No converter instances have to be supplied by the database, because StringListConverter is
   * called through its static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final WorkflowPermissionsInfoEntity workflowPermissionsInfoEntity) {
    // Fails fast if a suspending Room transaction is open, because this blocking path must not run
    // inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      __insertionAdapterOfWorkflowPermissionsInfoEntity.insert(workflowPermissionsInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WorkflowPermissionsInfoEntity workflowPermissionsInfoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count that handle returns is dropped, so an update whose ItemTypeId matches
      // nothing passes silently.
      __updateAdapterOfWorkflowPermissionsInfoEntity.handle(workflowPermissionsInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction opens and is given back in finally
    // after endTransaction, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // On an empty table this deletes zero rows and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByAppEnvironment(final int appId, final String environmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppEnvironment.acquire();
    // Parameters are bound before the transaction opens: index 1 is AppId and index 2 is
    // EnvironmentId.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, appId);
    _argIndex = 2;
    // environmentId arrives here as a String; a null value binds NULL, and `EnvironmentId = NULL`
    // is never true, so no rows are deleted.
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
      __preparedStmtOfDeleteByAppEnvironment.release(_stmt);
    }
  }

  @Override
  public List<WorkflowPermissionsInfoEntity> findAllByAppEnvironment(final int appId,
      final int environmentId) {
    final String _sql = "SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = ? AND EnvironmentId = ?";
    // Takes a pooled query sized for two arguments; it is released in finally so that the pool can
    // reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, environmentId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTypeId");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfPermissionNames = CursorUtil.getColumnIndexOrThrow(_cursor, "PermissionNames");
      // The list is presized to the row count; when no rows match, the method returns an empty
      // list, not null.
      final List<WorkflowPermissionsInfoEntity> _result = new ArrayList<WorkflowPermissionsInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpItemTypeId;
        if (_cursor.isNull(_cursorIndexOfItemTypeId)) {
          _tmpItemTypeId = null;
        } else {
          _tmpItemTypeId = _cursor.getString(_cursorIndexOfItemTypeId);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvironmentId;
        _tmpEnvironmentId = _cursor.getInt(_cursorIndexOfEnvironmentId);
        final List<String> _tmpPermissionNames;
        final String _tmp;
        // A NULL PermissionNames column is passed to toList as null.
        if (_cursor.isNull(_cursorIndexOfPermissionNames)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPermissionNames);
        }
        _tmpPermissionNames = StringListConverter.toList(_tmp);
        // The constructor order is formId, appId, environmentId, permissionNames, itemTypeId,
        // unlike the column order; ItemTypeId and FormId are both strings, so swapping them here
        // would still compile.
        _result.add(new WorkflowPermissionsInfoEntity(_tmpFormId,_tmpAppId,_tmpEnvironmentId,_tmpPermissionNames,_tmpItemTypeId));
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled statement goes back only
      // once its results are no longer read.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WorkflowPermissionsInfoEntity> getAll() {
    // Reads every row with no filter and maps each one the same way as findAllByAppEnvironment.
    final String _sql = "SELECT * FROM WorkflowPermissionsInfoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTypeId");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfPermissionNames = CursorUtil.getColumnIndexOrThrow(_cursor, "PermissionNames");
      final List<WorkflowPermissionsInfoEntity> _result = new ArrayList<WorkflowPermissionsInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpItemTypeId;
        if (_cursor.isNull(_cursorIndexOfItemTypeId)) {
          _tmpItemTypeId = null;
        } else {
          _tmpItemTypeId = _cursor.getString(_cursorIndexOfItemTypeId);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvironmentId;
        _tmpEnvironmentId = _cursor.getInt(_cursorIndexOfEnvironmentId);
        final List<String> _tmpPermissionNames;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPermissionNames)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPermissionNames);
        }
        _tmpPermissionNames = StringListConverter.toList(_tmp);
        _result.add(new WorkflowPermissionsInfoEntity(_tmpFormId,_tmpAppId,_tmpEnvironmentId,_tmpPermissionNames,_tmpItemTypeId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WorkflowPermissionsInfoEntity findByAppEnvironment(final int appId,
      final int environmentId) {
    // Uses the same filter as findAllByAppEnvironment but maps only the first row; with no ORDER
    // BY, SQL does not fix which of several matching rows comes first.
    final String _sql = "SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = ? AND EnvironmentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, environmentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTypeId");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfPermissionNames = CursorUtil.getColumnIndexOrThrow(_cursor, "PermissionNames");
      final WorkflowPermissionsInfoEntity _result;
      // moveToFirst is false on an empty result, so the method returns null; for example, appId 3
      // and environmentId 7 with no stored row give null, and with two stored rows give one of
      // them.
      if(_cursor.moveToFirst()) {
        final String _tmpItemTypeId;
        if (_cursor.isNull(_cursorIndexOfItemTypeId)) {
          _tmpItemTypeId = null;
        } else {
          _tmpItemTypeId = _cursor.getString(_cursorIndexOfItemTypeId);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvironmentId;
        _tmpEnvironmentId = _cursor.getInt(_cursorIndexOfEnvironmentId);
        final List<String> _tmpPermissionNames;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPermissionNames)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPermissionNames);
        }
        _tmpPermissionNames = StringListConverter.toList(_tmp);
        _result = new WorkflowPermissionsInfoEntity(_tmpFormId,_tmpAppId,_tmpEnvironmentId,_tmpPermissionNames,_tmpItemTypeId);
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
  public WorkflowPermissionsInfoEntity findByAppEnvironmentForm(final int appId,
      final int environmentId, final String formId) {
    // Narrows the lookup by FormId as well and still returns only the first match.
    final String _sql = "SELECT * FROM WorkflowPermissionsInfoEntity WHERE AppId = ? AND EnvironmentId = ? AND FormId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, environmentId);
    _argIndex = 3;
    // A null formId binds NULL, and `FormId = NULL` is never true, so the lookup then returns null
    // even if rows with a NULL FormId exist.
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemTypeId");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "FormId");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfPermissionNames = CursorUtil.getColumnIndexOrThrow(_cursor, "PermissionNames");
      final WorkflowPermissionsInfoEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpItemTypeId;
        if (_cursor.isNull(_cursorIndexOfItemTypeId)) {
          _tmpItemTypeId = null;
        } else {
          _tmpItemTypeId = _cursor.getString(_cursorIndexOfItemTypeId);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpEnvironmentId;
        _tmpEnvironmentId = _cursor.getInt(_cursorIndexOfEnvironmentId);
        final List<String> _tmpPermissionNames;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPermissionNames)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPermissionNames);
        }
        _tmpPermissionNames = StringListConverter.toList(_tmp);
        _result = new WorkflowPermissionsInfoEntity(_tmpFormId,_tmpAppId,_tmpEnvironmentId,_tmpPermissionNames,_tmpItemTypeId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
