package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import room.entities.AppElementAccess;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of AppElementAccessTypeDao over the AppElementAccessType table.
 */
public final class AppElementAccessTypeDaoImpl implements AppElementAccessTypeDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AppElementAccess> insertionAdapter;

  public AppElementAccessTypeDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Bind order must match the INSERT column list: appId, entityId, accessType, entityType,
    // dataGenyId.
    this.insertionAdapter = new EntityInsertionAdapter<AppElementAccess>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `AppElementAccessType` (`appId`,`entityId`,`accessType`,`entityType`,`dataGenyId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
                       final AppElementAccess entity) {
        // Null string fields bind as SQL NULL.
        if (entity.getAppId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAppId());
        }
        if (entity.getEntityId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEntityId());
        }
        statement.bindLong(3, entity.getAccessType());
        statement.bindLong(4, entity.getEntityType());
        if (entity.getDataGenyId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDataGenyId());
        }
      }
    };
  }

  /**
   * This DAO needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final AppElementAccess appElementAccess) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The insert is committed only if it did not throw.
      insertionAdapter.insert(appElementAccess);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public AppElementAccess getByAppIdAndEntityId(final int appId, final String entityId) {
    final String _sql = "SELECT * FROM AppElementAccessType WHERE appId = ? AND entityId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    // A null entityId binds NULL, and "entityId = NULL" matches no row, so the result is null.
    if (entityId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entityId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so a missing column throws here instead of being misread.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfAccessType = CursorUtil.getColumnIndexOrThrow(_cursor, "accessType");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDataGenyId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataGenyId");
      final AppElementAccess _result;
      // Only the first matching row is read. Further matches are ignored, and no match returns
      // null.
      if (_cursor.moveToFirst()) {
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final int _tmpAccessType;
        _tmpAccessType = _cursor.getInt(_cursorIndexOfAccessType);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        final String _tmpDataGenyId;
        if (_cursor.isNull(_cursorIndexOfDataGenyId)) {
          _tmpDataGenyId = null;
        } else {
          _tmpDataGenyId = _cursor.getString(_cursorIndexOfDataGenyId);
        }
        _result = new AppElementAccess(_tmpAppId,_tmpEntityId,_tmpAccessType,_tmpEntityType,_tmpDataGenyId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppElementAccess getByAppIdAndDataGenyId(final int appId, final String dataGenyId) {
    final String _sql = "SELECT * FROM AppElementAccessType WHERE appId = ? AND dataGenyId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    // A null dataGenyId matches no row, giving a null result.
    if (dataGenyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataGenyId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfAccessType = CursorUtil.getColumnIndexOrThrow(_cursor, "accessType");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
      final int _cursorIndexOfDataGenyId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataGenyId");
      final AppElementAccess _result;
      // As above, only the first match is used, and null is returned when there is none.
      if (_cursor.moveToFirst()) {
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final int _tmpAccessType;
        _tmpAccessType = _cursor.getInt(_cursorIndexOfAccessType);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        final String _tmpDataGenyId;
        if (_cursor.isNull(_cursorIndexOfDataGenyId)) {
          _tmpDataGenyId = null;
        } else {
          _tmpDataGenyId = _cursor.getString(_cursorIndexOfDataGenyId);
        }
        _result = new AppElementAccess(_tmpAppId,_tmpEntityId,_tmpAccessType,_tmpEntityType,_tmpDataGenyId);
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
