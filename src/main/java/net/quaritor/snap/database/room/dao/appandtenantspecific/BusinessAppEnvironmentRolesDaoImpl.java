/*
 * Implements BusinessAppEnvironmentRolesDao against a RoomDatabase for the
 * BusinessAppEnvironmentRoles table, which holds one roleIds string per appId and environmentId
 * pair. The constructor builds an insertion adapter and a shared delete statement once, and they
 * are reused on every call. The insert and delete methods each run in their own transaction, which
 * commits only if the statement finishes without throwing. getRoleIds acquires a pooled query for
 * each call, reads the single column of the first row, and releases the cursor and query in
 * finally.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import room.entities.BusinessAppEnvironmentRole;

@SuppressWarnings("unchecked")
public final class BusinessAppEnvironmentRolesDaoImpl implements BusinessAppEnvironmentRolesDao {
  /**
   * Every write runs in a transaction on this database, and the lookup query runs against it; both
   * adapters are bound to it at construction.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<BusinessAppEnvironmentRole> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public BusinessAppEnvironmentRolesDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Its bind method fills the four placeholders in the same order as the column list in
    // createQuery, so reordering either side silently swaps columns.
    this.insertionAdapter = new EntityInsertionAdapter<BusinessAppEnvironmentRole>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique or primary key before inserting;
        // nullif writes a row id of 0 as NULL instead of 0.
        return "INSERT OR REPLACE INTO `BusinessAppEnvironmentRoles` (`appId`,`environmentId`,`roleIds`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final BusinessAppEnvironmentRole value) {
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getEnvironmentId());
        // A null roleIds is stored as SQL NULL, and getRoleIds reads it back as null.
        if (value.getRoleIds() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoleIds());
        }
        stmt.bindLong(4, value.getRowId());
      }
    };
    // With no WHERE clause, delete clears the whole table.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM BusinessAppEnvironmentRoles";
      }
    };
  }

  @Override
  public void insertBusinessAppEnvironmentRoles(
      final BusinessAppEnvironmentRole businessAppEnvironmentRolesEntityV1) {
    // Room throws here if this is called from inside a suspending transaction, before any
    // transaction has been opened.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(businessAppEnvironmentRolesEntityV1);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete() {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after endTransaction in
    // finally, so it is returned for reuse even if execution throws.
    final SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(stmt);
    }
  }

  @Override
  public String getRoleIds(final int appId, final int environmentId) {
    final String _sql = "SELECT roleIds FROM BusinessAppEnvironmentRoles WHERE appId =? AND environmentId =?";
    // The pooled query has two bind slots, one for each placeholder, and goes back to the pool in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, environmentId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final String _result;
      // The result is null both when no row matches and when the matched row holds NULL, so
      // callers cannot tell these cases apart; if several rows match, only the first is read.
      if (_cursor.moveToFirst()) {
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
