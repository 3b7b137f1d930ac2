package net.quaritor.snap.database.room.dao.appandtenantspecific;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import room.entities.AppAccessTimestamp;

/**
 * Implements AppAccessTypeTimeStampDao over the AppAccessTypeTimeStamp table. TenantDatabaseV1_Impl
 * builds it under this name in the shuffled generated code.
 */
public final class AppAccessTypeTimeStampDaoImpl implements AppAccessTypeTimeStampDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppAccessTimestamp> __insertionAdapter;

  public AppAccessTypeTimeStampDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<AppAccessTimestamp>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAccessTypeTimeStamp` (`appId`,`accessTypeModifiedOn`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AppAccessTimestamp value) {
        AppAnnouncementsDaoImpl.bindArgs(stmt, value.getAppId(), value.getAccessTypeModifiedOn());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final AppAccessTimestamp appAccessTimestamp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(appAccessTimestamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAppId(final String appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM AppAccessTypeTimeStamp WHERE appId = ?");
    AppAnnouncementsDaoImpl.bindArgs(_stmt, appId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
