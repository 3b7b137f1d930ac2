package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.entity.AppFontDetailsEntity;

/**
 * Implementation over AppFontDetailsEntity. Each write is its own transaction.
 */
public final class AppFontDetailsDaoImpl implements AppFontDetailsDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AppFontDetailsEntity> insertionAdapter;

  private final SharedSQLiteStatement updateFontLatestStatement;

  private final SharedSQLiteStatement updateAppLatestStatement;

  private final SharedSQLiteStatement updateTimeStampStatement;

  public AppFontDetailsDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Bind order must follow the INSERT list: AppId, EnvironmentId, IsLatest, FontId, TimeStamp,
    // IsDownload.
    this.insertionAdapter = new EntityInsertionAdapter<AppFontDetailsEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a unique key.
        return "INSERT OR REPLACE INTO `AppFontDetailsEntity` (`AppId`,`EnvironmentId`,`IsLatest`,`FontId`,`TimeStamp`,`IsDownload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
                       final AppFontDetailsEntity entity) {
        if (entity.getAppId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAppId());
        }
        if (entity.getEnvironmentId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEnvironmentId());
        }
        // Flags are stored as 1 or 0. The SUM(IsLatest) grouping and the "IsLatest = 1 AND
        // IsDownload = 0" filter depend on this encoding.
        final int _tmp = entity.isLatest() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFontId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFontId());
        }
        if (entity.getTimeStamp() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTimeStamp());
        }
        final int _tmp_1 = entity.isDownload() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }
    };
    // Shared statements are compiled once and reused, so every acquire must be paired with a
    // release.
    this.updateFontLatestStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE AppFontDetailsEntity SET IsLatest = ? WHERE AppId = ? AND EnvironmentId = ? AND FontId = ?";
      }
    };
    this.updateAppLatestStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE AppFontDetailsEntity SET IsLatest = ? WHERE AppId = ? AND EnvironmentId = ?";
      }
    };
    this.updateTimeStampStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE AppFontDetailsEntity SET TimeStamp = ?,IsDownload = ? WHERE FontId = ?";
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
  public void insertAll(final List<AppFontDetailsEntity> appFontDetailsEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list goes in one transaction. If any element fails, all of them are rolled back.
      // An empty list writes nothing.
      insertionAdapter.insert(appFontDetailsEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateIsLatestByFont(final String appID, final String environmentId,
                                   final String fontId, final boolean isLatest) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement statement = updateFontLatestStatement.acquire();
    // Placeholder order: flag, app, environment, font.
    int _argIndex = 1; int _tmp = isLatest ? 1 : 0;
    statement.bindLong(_argIndex, _tmp); _argIndex = 2;
    // Any null key binds NULL, which matches no row, so nothing is updated.
    if (appID == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, appID);
    }
    _argIndex = 3;
    if (environmentId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, environmentId);
    }
    _argIndex = 4;
    if (fontId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, fontId);
    }
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released in finally so the shared statement is returned even when the update throws.
      updateFontLatestStatement.release(statement);
    }
  }

  @Override
  public void updateIsLatestByAppAndEnvironment(final String appID, final String environmentId,
                                                final boolean isLatest) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement statement = updateAppLatestStatement.acquire();
    // Sets the flag for every font of the app and environment in one statement.
    int _argIndex = 1; final int _tmp = isLatest ? 1 : 0;
    statement.bindLong(_argIndex, _tmp); _argIndex = 2;
    if (appID == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, appID);
    }
    _argIndex = 3;
    if (environmentId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, environmentId);
    }
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateAppLatestStatement.release(statement);
    }
  }

  @Override
  public List<String> getFontIdsNotLatest() {
    // Groups all rows of a font across apps and environments. A font is returned only if every one
    // of its rows has IsLatest 0.
    final String _sql = "SELECT FontId FROM AppFontDetailsEntity GROUP BY FontId HAVING SUM(IsLatest) = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A group whose FontId is NULL yields a null entry in the list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateTimeStampAndDownload(final String timeStamp, final boolean isDownload,
                                         final String fontId) {
    database.assertNotSuspendingTransaction();
    // Matches on FontId alone, so every app and environment sharing the font gets the same
    // timestamp and download flag.
    final SupportSQLiteStatement statement = updateTimeStampStatement.acquire();
    int _argIndex = 1;
    if (timeStamp == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, timeStamp);
    }
    _argIndex = 2; final int _tmp = isDownload ? 1 : 0;
    statement.bindLong(_argIndex, _tmp); _argIndex = 3;
    if (fontId == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, fontId);
    }
    database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateTimeStampStatement.release(statement);
    }
  }

  @Override
  public void deleteByFontIds(final List<String> fontIds) {
    database.assertNotSuspendingTransaction();
    // SQL is built per call because the placeholder count follows the list size. For example,
    // three ids give "IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM AppFontDetailsEntity WHERE FontId IN (");
    // A null list throws here. An empty list gives "IN ()", which SQLite accepts and which matches
    // nothing.
    final int _inputSize = fontIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly instead of from a shared statement, because the SQL text varies between
    // calls. A very long list can exceed SQLite's limit on bound parameters.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    // Binds in list order starting at 1. Null entries bind NULL and match no row.
    for (String _item : fontIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<AppFontDetailsEntity> getNotDownloadedLatest() {
    // Only rows still flagged latest and not yet downloaded are returned.
    final String _sql = "SELECT DISTINCT * FROM AppFontDetailsEntity WHERE IsLatest = 1 AND IsDownload = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "AppId");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnvironmentId");
      final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLatest");
      final int _cursorIndexOfFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "FontId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeStamp");
      final int _cursorIndexOfIsDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownload");
      final List<AppFontDetailsEntity> _result = new ArrayList<AppFontDetailsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppFontDetailsEntity _item_1;
        final String _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfAppId)) {
          _tmpAppId = null;
        } else {
          _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        }
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final boolean _tmpIsLatest;
        final int _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
        // Any non-zero stored value reads as true.
        _tmpIsLatest = _tmp != 0;
        final String _tmpFontId;
        if (_cursor.isNull(_cursorIndexOfFontId)) {
          _tmpFontId = null;
        } else {
          _tmpFontId = _cursor.getString(_cursorIndexOfFontId);
        }
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        final boolean _tmpIsDownload;
        final int _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownload);
        _tmpIsDownload = _tmp_1 != 0;
        _item_1 = new AppFontDetailsEntity(_tmpAppId,_tmpEnvironmentId,_tmpIsLatest,_tmpFontId,_tmpTimeStamp,_tmpIsDownload);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getLatestTimeStamp(final String fontId) {
    // Only the first row of the descending order is used.
    final String _sql = "SELECT TimeStamp FROM AppFontDetailsEntity WHERE FontId = ? ORDER BY TimeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fontId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fontId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor =
        DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
      // Null when the font has no rows or its top TimeStamp is NULL.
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
}
