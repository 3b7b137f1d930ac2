package net.quaritor.snap.database.room.dao.appandtenantspecific;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import room.entities.BusinessAppPermissionViewInfo;

/**
 * Implements PermissionViewsInfoDao over the BusinessAppPermissionViewsInfo table.
 * TenantDatabaseV1_Impl builds it under this name in the shuffled generated code.
 */
public final class PermissionViewsInfoDaoImpl implements PermissionViewsInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BusinessAppPermissionViewInfo> __insertionAdapter;

  public PermissionViewsInfoDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<BusinessAppPermissionViewInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BusinessAppPermissionViewsInfo` (`roleId`,`viewId`,`isDefault`,`entityId`,`orderBy`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final BusinessAppPermissionViewInfo value) {
        AppAnnouncementsDaoImpl.bindArgs(stmt, value.getRoleId(), value.getViewId(), value.isDefault(),
            value.getEntityId(), value.getOrderBy(), value.getRowId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final BusinessAppPermissionViewInfo viewsInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(viewsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private RoomSQLiteQuery acquire(final String head, final String entityId, final List<Integer> roleIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(head);
    StringUtil.appendPlaceholders(_stringBuilder, roleIds.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 1 + roleIds.size());
    final Object[] args = new Object[1 + roleIds.size()];
    args[0] = entityId;
    for (int i = 0; i < roleIds.size(); i++) {
      args[i + 1] = roleIds.get(i);
    }
    AppAnnouncementsDaoImpl.bindArgs(_statement, args);
    return _statement;
  }

  @Override
  public String getDefaultViewId(final String entityId, final List<Integer> roleIds) {
    final RoomSQLiteQuery _statement = acquire(
        "SELECT viewId FROM BusinessAppPermissionViewsInfo WHERE entityId = ? AND isDefault = \"true\" AND roleId IN (",
        entityId, roleIds);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BusinessAppPermissionViewInfo> getPermissionViews(final String entityId, final List<Integer> roleIds) {
    final RoomSQLiteQuery _statement = acquire(
        "SELECT * FROM BusinessAppPermissionViewsInfo WHERE entityId = ? AND roleId IN (", entityId, roleIds);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _roleId = _cursor.getColumnIndexOrThrow("roleId");
      final int _viewId = _cursor.getColumnIndexOrThrow("viewId");
      final int _isDefault = _cursor.getColumnIndexOrThrow("isDefault");
      final int _entityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _orderBy = _cursor.getColumnIndexOrThrow("orderBy");
      final int _id = _cursor.getColumnIndexOrThrow("id");
      final List<BusinessAppPermissionViewInfo> _result =
          new ArrayList<BusinessAppPermissionViewInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new BusinessAppPermissionViewInfo(_cursor.getInt(_roleId), _cursor.getString(_viewId),
            _cursor.getString(_isDefault), _cursor.getString(_entityId), _cursor.getString(_orderBy),
            _cursor.getInt(_id)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM BusinessAppPermissionViewsInfo");
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
