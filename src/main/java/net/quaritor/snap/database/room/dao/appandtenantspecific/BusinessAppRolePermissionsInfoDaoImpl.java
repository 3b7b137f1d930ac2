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

import room.entities.BusinessAppRolePermissionInfo;

/**
 * Implements BusinessAppRolePermissionsInfoDao (the role permissions DAO) over the
 * BusinessAppRolePermissionsInfo table. TenantDatabaseV1_Impl builds it under this name in the
 * shuffled generated code.
 */
public final class BusinessAppRolePermissionsInfoDaoImpl implements BusinessAppRolePermissionsInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BusinessAppRolePermissionInfo> __insertionAdapter;

  public BusinessAppRolePermissionsInfoDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<BusinessAppRolePermissionInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BusinessAppRolePermissionsInfo` (`entityId`,`appId`,`entityType`,`roleId`,`permissions`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final BusinessAppRolePermissionInfo value) {
        AppAnnouncementsDaoImpl.bindArgs(stmt, value.getEntityId(), value.getAppId(),
            value.getEntityType(), value.getRoleId(), value.getPermissions(), value.getRowId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final BusinessAppRolePermissionInfo rolePermissionInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(rolePermissionInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM BusinessAppRolePermissionsInfo");
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntityType(final int appId,
      final String entityId, final String entityType, final List<Integer> roleIds) {
    return query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = ? AND entityId = ? AND entityType = ? AND roleId IN (",
        roleIds, appId, entityId, entityType);
  }

  @Override
  public List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntity(final int appId,
      final String entityId, final List<Integer> roleIds) {
    return query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = ? AND entityId = ? AND roleId IN (",
        roleIds, appId, entityId);
  }

  @Override
  public List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForRoles(final int appId,
      final List<Integer> roleIds) {
    return query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = ? AND roleId IN (", roleIds, appId);
  }

  private List<BusinessAppRolePermissionInfo> query(final String head, final List<Integer> roleIds,
      final Object... leadingArgs) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(head);
    StringUtil.appendPlaceholders(_stringBuilder, roleIds.size());
    _stringBuilder.append(")");
    final Object[] args = new Object[leadingArgs.length + roleIds.size()];
    System.arraycopy(leadingArgs, 0, args, 0, leadingArgs.length);
    for (int i = 0; i < roleIds.size(); i++) {
      args[leadingArgs.length + i] = roleIds.get(i);
    }
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), args.length);
    AppAnnouncementsDaoImpl.bindArgs(_statement, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _entityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _appId = _cursor.getColumnIndexOrThrow("appId");
      final int _entityType = _cursor.getColumnIndexOrThrow("entityType");
      final int _roleId = _cursor.getColumnIndexOrThrow("roleId");
      final int _permissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _id = _cursor.getColumnIndexOrThrow("id");
      final List<BusinessAppRolePermissionInfo> _result =
          new ArrayList<BusinessAppRolePermissionInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new BusinessAppRolePermissionInfo(_cursor.getString(_entityId), _cursor.getString(_appId),
            _cursor.getInt(_entityType), _cursor.getInt(_roleId), _cursor.getString(_permissions),
            _cursor.getInt(_id)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
