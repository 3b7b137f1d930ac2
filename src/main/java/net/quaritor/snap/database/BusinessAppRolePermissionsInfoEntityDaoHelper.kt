/*
 * Stores, reads and deletes per-role permission rows for an app, using a tenant DAO chosen by
 * deviceId. Saving writes each app element's permissions as one comma-joined, lower-case string.
 * The two value lookups split that string back into single trimmed values, so they pair with
 * savePermissionsInfo. getPermissionInfoEntities and hasRolePermissions run the same roles query:
 * one returns the rows and the other only whether any exist.
 */
package net.quaritor.snap.database

import app.businessdata.BusinessAppRolePermissionInfo
import com.google.inject.Inject
import room.entities.BusinessAppRolePermissionInfo as BusinessAppRolePermissionsInfoEntity
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsInfoDao
import db.tenant.TenantDaoProvider
import java.util.Locale

/**
 * Every DAO lookup here is cast to BusinessAppRolePermissionsInfoDao, and nothing catches the
 * cast. Any other DAO implementation makes these calls throw ClassCastException to the caller.
 */
class BusinessAppRolePermissionsInfoEntityDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    fun deleteRolePermissions(deviceId: String) {
        val dao = roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao
        dao.delete()
    }

    /**
     * Collects the permissions text of every row that matches the app, entity, entity type and
     * roles, then flattens it into single values. Duplicates across roles are kept, and the order
     * follows the rows the DAO returns.
     */
    fun getPermissionValuesForEntity(deviceId: String, appId: Int, entityId: String, entityType: String, roleIds: List<Int>): List<String> {
        val result = ArrayList<String>()
        val dao = roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao
        val permissions = dao.getPermissionInfoEntitiesForEntityType(appId, entityId, entityType, roleIds)
        for (rolePermissionsInfo in permissions) {
            result.add(rolePermissionsInfo.permissions)
        }

        // Splitting on commas and trimming undoes the ", " joining used when saving, so "read,
        // write" becomes ["read", "write"]. A row whose text is empty adds one empty string to the
        // result.
        val finalResult = ArrayList<String>()
        for (permission in result) {
            val values = permission.split(",")
            for (value in values) {
                finalResult.add(value.trim())
            }
        }

        return finalResult
    }

    /**
     * Uses the same flattening as getPermissionValuesForEntity, but this DAO query takes no entity
     * type argument.
     */
    fun getPermissionValues(deviceId: String, appId: Int, entityId: String, roleIds: List<Int>): List<String> {
        val result = ArrayList<String>()
        val dao = roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao
        val permissions = dao.getPermissionInfoEntitiesForEntity(appId, entityId, roleIds)
        for (rolePermissionsInfo in permissions) {
            result.add(rolePermissionsInfo.permissions)
        }

        val finalResult = ArrayList<String>()
        for (permission in result) {
            val values = permission.split(",")
            for (value in values) {
                finalResult.add(value.trim())
            }
        }
        return finalResult
    }

    /**
     * Rows come back as stored, with permissions still in their comma-joined form.
     */
    fun getPermissionInfoEntities(deviceId: String, appId: Int, roleIds: List<Int>): List<BusinessAppRolePermissionsInfoEntity> {
        return (roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao)
                .getPermissionInfoEntitiesForRoles(appId, roleIds)
    }

    /**
     * True when the roles lookup for appId returns at least one row. The rows are loaded and then
     * counted.
     */
    fun hasRolePermissions(deviceId: String, appId: Int, roleIds: List<Int>): Boolean {
        return (roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao)
                .getPermissionInfoEntitiesForRoles(appId, roleIds).isNotEmpty()
    }

    /**
     * Stores one entity per app element of every role, with the element's permissions joined and lower-cased.
     */
    fun savePermissionsInfo(deviceId: String, workflowPermissionsInfoList: List<BusinessAppRolePermissionInfo>) {
        val dao = roomContractManager.getBusinessAppRolePermissionsInfoDao(deviceId) as BusinessAppRolePermissionsInfoDao
        for (permissionsInfo in workflowPermissionsInfoList) {
            for (role in permissionsInfo.userRoles) {
                for (permission in role.appElements) {
                    // joinToString uses ", " as its separator, so ["Read", "Write"] is stored as
                    // "read, write". Locale.ROOT keeps the lower-casing independent of the device
                    // locale.
                    dao.insert(BusinessAppRolePermissionsInfoEntity(
                            permission.entityId,
                            permissionsInfo.appId,
                            permission.entityType,
                            role.roleId,
                            permission.permissions.joinToString().lowercase(Locale.ROOT)))
                }
            }
        }
    }
}
