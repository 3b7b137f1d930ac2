package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import room.entities.BusinessAppRolePermissionInfo;

/**
 * Room DAO for the permissions each role has on the elements of a business app.
 */
@Dao
public interface BusinessAppRolePermissionsInfoDao extends BusinessAppRolePermissionsDao {

    @Insert(onConflict = REPLACE)
    void insert(BusinessAppRolePermissionInfo rolePermissionInfo);

    @Query("DELETE FROM BusinessAppRolePermissionsInfo")
    void delete();

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :appId AND entityId = :entityId AND entityType = :entityType AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntityType(int appId, String entityId,
                                                                               String entityType, List<Integer> roleIds);

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :appId AND entityId = :entityId AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForEntity(int appId, String entityId,
                                                                           List<Integer> roleIds);

    @Query("SELECT * FROM BusinessAppRolePermissionsInfo WHERE appId = :appId AND roleId IN (:roleIds)")
    List<BusinessAppRolePermissionInfo> getPermissionInfoEntitiesForRoles(int appId, List<Integer> roleIds);
}
