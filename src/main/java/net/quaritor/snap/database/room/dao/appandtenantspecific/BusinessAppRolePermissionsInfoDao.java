package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import room.entities.BusinessAppRolePermissionInfo;

/**
 * Room DAO for the permissions each role has on the elements of a business app. The app id is
 * called typeId by the callers.
 */
@Dao
public interface BusinessAppRolePermissionsInfoDao extends BusinessAppRolePermissionsDao {

    @Insert(onConflict = REPLACE)
    void insert(BusinessAppRolePermissionInfo rolePermissionInfo);

    @Query("DELETE FROM BusinessAppRolePermissionsInfo")
    void delete();

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :typeId AND entityId = :entityId AND entityType = :entityType AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntityType(int typeId, String entityId,
                                                                               String entityType, List<Integer> roleIds);

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :typeId AND entityId = :entityId AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntity(int typeId, String entityId,
                                                                           List<Integer> roleIds);

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :typeId AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForRoles(int typeId, List<Integer> roleIds);
}
