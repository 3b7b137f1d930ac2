package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.entity.AppAnnouncementEntity;

/**
 * Implements AnnouncementRoomDao over the AppAnnouncementsEntity table. TenantDatabaseV1_Impl
 * builds it under this name in the shuffled generated code.
 */
public final class AppAnnouncementsDaoImpl implements AnnouncementRoomDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppAnnouncementEntity> __insertionAdapter;

  public AppAnnouncementsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<AppAnnouncementEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAnnouncementsEntity` (`AppAnnouncementId`,`AppId`,`EnvironmentId`,`ReadStatus`,`AnnouncementType`,`DateTime`,`Json`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AppAnnouncementEntity value) {
        bindArgs(stmt, value.getAppAnnouncementId(), value.getAppId(), value.getEnvironmentId(),
            value.isReadStatus(), value.getAnnouncementType(), value.getDateTime(), value.getJson());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  static void bindArgs(final SupportSQLiteProgram program, final Object... args) {
    for (int i = 0; i < args.length; i++) {
      final Object arg = args[i];
      if (arg == null) {
        program.bindNull(i + 1);
      } else if (arg instanceof Boolean) {
        program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
      } else if (arg instanceof Number) {
        program.bindLong(i + 1, ((Number) arg).longValue());
      } else {
        program.bindString(i + 1, arg.toString());
      }
    }
  }

  @Override
  public void insertAnnouncement(final AppAnnouncementEntity appAnnouncementEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(appAnnouncementEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppAnnouncementEntity> getAnnouncements(final String appId, final String environmentId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM AppAnnouncementsEntity WHERE AppId = ? AND EnvironmentId = ?", 2);
    bindArgs(_statement, appId, environmentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = _cursor.getColumnIndexOrThrow("AppAnnouncementId");
      final int _appId = _cursor.getColumnIndexOrThrow("AppId");
      final int _environmentId = _cursor.getColumnIndexOrThrow("EnvironmentId");
      final int _readStatus = _cursor.getColumnIndexOrThrow("ReadStatus");
      final int _type = _cursor.getColumnIndexOrThrow("AnnouncementType");
      final int _dateTime = _cursor.getColumnIndexOrThrow("DateTime");
      final int _json = _cursor.getColumnIndexOrThrow("Json");
      final List<AppAnnouncementEntity> _result = new ArrayList<AppAnnouncementEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new AppAnnouncementEntity(_cursor.getString(_id), _cursor.getString(_appId),
            _cursor.getString(_environmentId), _cursor.getInt(_readStatus) != 0, _cursor.getString(_type),
            _cursor.getString(_dateTime), _cursor.getString(_json)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountByReadStatus(final String appId, final String environmentId, final boolean readStatus) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT COUNT(*) FROM AppAnnouncementsEntity WHERE AppId = ? AND EnvironmentId = ? AND ReadStatus = ?", 3);
    bindArgs(_statement, appId, environmentId, readStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateReadStatus(final String announcementId, final boolean readStatus, final String json) {
    execute("UPDATE AppAnnouncementsEntity SET ReadStatus = ?, Json = ? WHERE AppAnnouncementId = ?",
        readStatus, json, announcementId);
  }

  @Override
  public void deleteAnnouncement(final String announcementId) {
    execute("DELETE FROM AppAnnouncementsEntity WHERE AppAnnouncementId = ?", announcementId);
  }

  @Override
  public void deleteAllAnnouncements(final String appId, final String environmentId) {
    execute("DELETE FROM AppAnnouncementsEntity WHERE AppId = ? AND EnvironmentId = ?", appId, environmentId);
  }

  private void execute(final String sql, final Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    bindArgs(_stmt, args);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
