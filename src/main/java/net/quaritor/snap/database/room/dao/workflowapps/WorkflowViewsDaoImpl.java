/*
 * Writes workflow view rows into the WorkflowViewsInfoEntity table through Room and keeps the
 * ViewIds list as one string via StringListConverter. The constructor builds one insert-or-replace
 * adapter and one shared delete statement on the given database. insert and deleteAll each run
 * inside their own transaction and commit only if their statement completes.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.room.entity.WorkflowViewsInfoEntity;
import net.quaritor.snap.database.room.utils.StringListConverter;

import java.util.Collections;
import java.util.List;

public final class WorkflowViewsDaoImpl implements WorkflowViewsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorkflowViewsInfoEntity> __insertionAdapterOfWorkflowViewsInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WorkflowViewsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkflowViewsInfoEntity = new EntityInsertionAdapter<WorkflowViewsInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a primary or unique key is replaced, so repeated inserts with
        // the same key leave one row; bind indexes 1 to 5 follow this column order.
        return "INSERT OR REPLACE INTO `WorkflowViewsInfoEntity` (`ItemTypeId`,`FormId`,`AppId`,`EnvironmentId`,`ViewIds`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkflowViewsInfoEntity value) {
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
        // If the converter returns null, ViewIds stores SQL NULL.
        final String _tmp = StringListConverter.fromList(value.getViewIds());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WorkflowViewsInfoEntity";
        return _query;
      }
    };
  }

  /**
   * Empty because StringListConverter is called through its static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final WorkflowViewsInfoEntity viewsInfoEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, the transaction ends without being marked successful and rolls back.
      __insertionAdapterOfWorkflowViewsInfoEntity.insert(viewsInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is released in finally after endTransaction, so a failed
    // delete still hands it back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
