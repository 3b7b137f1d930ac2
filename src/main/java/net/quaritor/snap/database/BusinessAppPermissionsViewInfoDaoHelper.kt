package net.quaritor.snap.database

import app.businessdata.BusinessAppRolePermissionInfo
import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.PermissionViewsInfoDao
import room.entities.BusinessAppPermissionViewInfo

/**
 * The views each role may open on the elements of a business app, and which of them is the
 * default one.
 */
class BusinessAppPermissionsViewInfoDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    private fun getDao(deviceId: String): PermissionViewsInfoDao =
            roomContractManager.getBusinessAppPermissionsViewsInfoDao(deviceId) as PermissionViewsInfoDao

    fun deletePermissionsView(deviceId: String) {
        getDao(deviceId).delete()
    }

    fun deletePermissionsViewInfo(deviceId: String) {
        deletePermissionsView(deviceId)
    }

    /**
     * Stores one row per view of every element of every role.
     */
    fun savePermissionsView(deviceId: String, rolePermissions: List<BusinessAppRolePermissionInfo>) {
        val dao = getDao(deviceId)
        for (permissionsInfo in rolePermissions) {
            for (role in permissionsInfo.userRoles) {
                for (element in role.appElements) {
                    for (view in element.viewsInfo.orEmpty()) {
                        dao.insert(BusinessAppPermissionViewInfo(role.roleId, view.viewId,
                                view.isDefault.toString(), element.entityId, view.order.toString()))
                    }
                }
            }
        }
    }

    /**
     * The view marked default for the entity under any of the roles, or null when there is none.
     */
    fun getDefaultViewId(deviceId: String, entityId: String, roleIds: List<Int>): String? =
            getDao(deviceId).getDefaultViewId(entityId, roleIds)

    /** Every view the roles may open on the entity (one row per role and view). */
    fun getPermissionViews(deviceId: String, entityId: String, roleIds: List<Int>): List<BusinessAppPermissionViewInfo> =
            getDao(deviceId).getPermissionViews(entityId, roleIds)
}
