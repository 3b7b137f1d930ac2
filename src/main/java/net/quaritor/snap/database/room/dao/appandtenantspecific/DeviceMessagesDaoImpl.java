/*
 * Stores device messages in DeviceMessagesEntity through a hand-written Room DAO. The constructor
 * prepares an INSERT OR REPLACE adapter and two shared statements, all keyed by MessageId: one
 * updates a message's read status and JSON, and one deletes a message. Each write runs in its own
 * transaction, and each update or delete hands its shared statement back in finally.
 * getAllMessages maps every row to a DeviceMessageEntity, and getMessageCount counts rows by read
 * status.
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

import app.database.entity.DeviceMessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceMessagesDaoImpl implements DeviceMessagesDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<DeviceMessageEntity> insertionAdapter;

  /**
   * Compiled once; updateMessage acquires and releases it on each call.
   */
  private final SharedSQLiteStatement updateStatement;

  private final SharedSQLiteStatement deleteStatement;

  public DeviceMessagesDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DeviceMessageEntity>(database) {
      @Override
      public String createQuery() {
        // Column order fixes bind indexes 1 to 4.
        return "INSERT OR REPLACE INTO `DeviceMessagesEntity` (`MessageId`,`MessageReadStatus`,`MessageTime`,`Json`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
                       final DeviceMessageEntity entity) {
        if (entity.getMessageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMessageId());
        }
        // Read status is stored as 1 or 0, so getMessageCount can filter it with a bound 1 or 0.
        final int _tmp = entity.isMessageReadStatus() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // MessageTime is bound with no null branch and read back with getLong.
        statement.bindLong(3, entity.getMessageTime());
        if (entity.getJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getJson());
        }
      }
    };
    this.updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE DeviceMessagesEntity SET MessageReadStatus = ? ,Json = ? WHERE MessageId = ?";
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM DeviceMessagesEntity WHERE MessageId = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertMessage(final DeviceMessageEntity deviceMessageEntity) {
    database.assertNotSuspendingTransaction();
    // A single insert in its own transaction; a conflicting row is replaced rather than causing a
    // failure.
    database.beginTransaction();
    try {
      insertionAdapter.insert(deviceMessageEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateMessage(final boolean status, final String json,
                               final String messageId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement statement = updateStatement.acquire();
    // Bind order status, json, messageId matches the SET and WHERE placeholders; true binds 1.
    int _argIndex = 1; int _tmp = status ? 1 : 0;
    statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (json == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, json);
    }
    _argIndex = 3;
    // A null messageId binds NULL, which matches no row, so nothing is updated.
    if (messageId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, messageId);
    }
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStatement.release(statement);
    }
  }

  @Override
  public void deleteMessage(final String messageId) {
    database.assertNotSuspendingTransaction();
    // The shared delete statement must go back through release, which runs in finally after the
    // transaction ends.
    final SupportSQLiteStatement statement = deleteStatement.acquire();
    int _argIndex = 1;
    if (messageId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, messageId);
    }
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(statement);
    }
  }

  @Override
  public List<DeviceMessageEntity> getAllMessages() {
    // There is no filter and no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM DeviceMessagesEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "MessageId");
      final int _cursorIndexOfMessageReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "MessageReadStatus");
      final int _cursorIndexOfMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "MessageTime");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "Json");
      // The list is pre-sized to the row count; an empty table yields an empty list, not null.
      final List<DeviceMessageEntity> _result = new ArrayList<DeviceMessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceMessageEntity _item;
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        final boolean _tmpMessageReadStatus;
        // Any non-zero stored status reads as true.
        final int _tmp = _cursor.getInt(_cursorIndexOfMessageReadStatus);
        _tmpMessageReadStatus = _tmp != 0;
        final long _tmpMessageTime;
        _tmpMessageTime = _cursor.getLong(_cursorIndexOfMessageTime);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _item = new DeviceMessageEntity(_tmpMessageId,_tmpMessageReadStatus,_tmpMessageTime,_tmpJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMessageCount(final boolean status) {
    // COUNT(*) without GROUP BY returns one row even when nothing matches, with 0 in that row.
    final String _sql = "SELECT COUNT(*) FROM DeviceMessagesEntity WHERE MessageReadStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The flag is bound as 1 or 0 to match how insert and update store it, so status false counts
    // the rows stored with 0.
    int _argIndex = 1; final int _tmp = status ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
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
}
