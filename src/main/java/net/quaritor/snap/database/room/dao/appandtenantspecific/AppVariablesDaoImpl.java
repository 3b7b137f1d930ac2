/*
 * Implements AppVariablesDao over a RoomDatabase. A replace-insert adapter writes whole
 * AppVariablesEntity rows, a shared statement deletes the rows of one app/environment pair, and a
 * pooled query reads back only the Json column. Each write runs in its own transaction and returns
 * its statement for reuse. The read closes its cursor and releases its query on every path.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.AppVariablesEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppVariablesDaoImpl implements AppVariablesDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so writing a row that conflicts with an existing key overwrites the
  // stored Json instead of failing.
  private final EntityInsertionAdapter<AppVariablesEntity> __insertionAdapterOfAppVariablesEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAppVariables;

  public AppVariablesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppVariablesEntity = new EntityInsertionAdapter<AppVariablesEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppVariablesEntity` (`AppId`,`EnvironmentId`,`Json`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppVariablesEntity value) {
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
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
      }
    };
    this.__preparedStmtOfDeleteAppVariables = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppVariablesEntity WHERE AppId = ? AND EnvironmentId = ?";
        return _query;
      }
    };
  }

  // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
  // back.
  @Override
  public void insertAppVariables(final AppVariablesEntity appVariables) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppVariablesEntity.insert(appVariables);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes all rows for the pair, and no match is not an error. A null argument binds NULL, which
  // equals nothing in SQL, so it removes no row.
  @Override
  public void deleteAppVariables(final String appId, final String environmentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppVariables.acquire();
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
      // Released in finally so the shared statement is returned even when the delete throws.
      __preparedStmtOfDeleteAppVariables.release(_stmt);
    }
  }

  // Returns null both for a missing row and for a NULL Json; only the first matching row is read.
  @Override
  public String getAppVariablesJson(final String appId, final String environmentId) {
    final String _sql = "SELECT Json FROM AppVariablesEntity WHERE AppId = ? AND EnvironmentId = ?";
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

  // Returns an empty list because every column bound or read here is a plain string, so no
  // converter is used.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
