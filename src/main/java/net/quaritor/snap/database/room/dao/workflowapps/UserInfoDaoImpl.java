/*
 * Implements UserInfoDao on a RoomDatabase by binding UserInfoEntity fields to prepared SQL and
 * mapping cursor rows back into entities. The constructor builds one insertion adapter, one update
 * adapter and one shared delete statement, which are kept for the object's life and tied to the
 * same database. Each write runs in its own transaction, which commits only if the statement
 * returns without throwing. The read runs outside a transaction and returns at most one entity.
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

import app.room.entity.UserInfoEntity;

import java.util.Collections;
import java.util.List;

public final class UserInfoDaoImpl implements UserInfoDao {
  private final RoomDatabase __db;

  /**
   * The INSERT OR REPLACE statement is compiled once and rebound on each call, so a conflicting
   * row is replaced rather than causing a failure.
   */
  private final EntityInsertionAdapter<UserInfoEntity> __insertionAdapterOfUserInfoEntity;

  /**
   * Matches on Id, so an entity whose user id has no row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<UserInfoEntity> __updateAdapterOfUserInfoEntity;

  /**
   * Reusable compiled DELETE that deleteAll acquires and releases around each run.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfoEntity = new EntityInsertionAdapter<UserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserInfoEntity` (`Id`,`Email`,`FirstName`,`LastName`,`SysId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
        // Parameters are 1-based and follow the column order in the INSERT text. The id is a
        // primitive and needs no null branch, while each string column binds SQL NULL when its
        // getter returns null.
        stmt.bindLong(1, value.getUserId());
        if (value.getEmailId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmailId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getSysId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSysId());
        }
      }
    };
    this.__updateAdapterOfUserInfoEntity = new EntityDeletionOrUpdateAdapter<UserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT backs out this statement and throws on a constraint violation instead of
        // skipping the row.
        return "UPDATE OR ABORT `UserInfoEntity` SET `Id` = ?,`Email` = ?,`FirstName` = ?,`LastName` = ?,`SysId` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getEmailId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmailId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getSysId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSysId());
        }
        // Parameter 6 feeds the WHERE clause, so the same id is written to Id and also used to
        // find the row. An update therefore never moves a row to a different Id.
        stmt.bindLong(6, value.getUserId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserInfoEntity userInfoEntity) {
    // Room's guard against using this blocking method while a suspending transaction is active.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfUserInfoEntity.insert(userInfoEntity);
      // If insert throws, this line is skipped and endTransaction rolls the write back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void update(final UserInfoEntity userInfoEntity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; finding no matching row is not an error.
      this.__updateAdapterOfUserInfoEntity.handle(userInfoEntity);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is handed back in the finally block so the next call can reuse it.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Released after the transaction ends, even on failure, to pair with the acquire above.
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public UserInfoEntity getUserInfo() {
    final String _sql = "SELECT * FROM UserInfoEntity";
    // Pooled query with zero bound arguments, returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    // The false and null arguments mean no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once; a missing column throws here before any value
      // is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "Email");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "FirstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastName");
      final int _cursorIndexOfSysId = CursorUtil.getColumnIndexOrThrow(_cursor, "SysId");
      final UserInfoEntity _result;
      // Only the first row is read, even if the table holds several. On an empty table moveToFirst
      // is false and the method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpEmailId;
        // Checking isNull first maps SQL NULL to a Java null and keeps it apart from any stored
        // text.
        if (_cursor.isNull(_cursorIndexOfEmailId)) {
          _tmpEmailId = null;
        } else {
          _tmpEmailId = _cursor.getString(_cursorIndexOfEmailId);
        }
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpSysId;
        if (_cursor.isNull(_cursorIndexOfSysId)) {
          _tmpSysId = null;
        } else {
          _tmpSysId = _cursor.getString(_cursorIndexOfSysId);
        }
        _result = new UserInfoEntity(_tmpUserId,_tmpEmailId,_tmpFirstName,_tmpLastName,_tmpSysId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here frees both on every path, including an
      // exception thrown while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to an int or a String without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
