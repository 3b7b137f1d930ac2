package net.quaritor.snap.database

import app.businessdata.AppEnvironmentRole
import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppEnvironmentRolesDao
import room.entities.BusinessAppEnvironmentRole

/**
 * The role ids the signed-in user holds in each business app and environment. They are stored as
 * one comma-separated string per app and environment and read back as a list of ints.
 */
class BusinessAppEnvironmentRolesEntityDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    private fun getDao(deviceId: String): BusinessAppEnvironmentRolesDao =
            roomContractManager.getBusinessAppEnvironmentRolesDao(deviceId) as BusinessAppEnvironmentRolesDao

    fun deleteEnvironmentRoles(deviceId: String) {
        getDao(deviceId).delete()
    }

    fun saveEnvironmentRoles(deviceId: String, environmentRoles: List<AppEnvironmentRole>) {
        val dao = getDao(deviceId)
        for (role in environmentRoles) {
            dao.insertBusinessAppEnvironmentRoles(
                    BusinessAppEnvironmentRole(role.appId, role.environmentId, role.roleIds.joinToString(",")))
        }
    }

    /**
     * Empty when nothing is stored for the app and environment, or when either id is not a number.
     */
    fun getEnvironmentRoles(deviceId: String, appId: String, environmentId: String): List<Int> {
        val app = appId.toIntOrNull() ?: return emptyList()
        val environment = environmentId.toIntOrNull() ?: return emptyList()
        val roleIds: String? = getDao(deviceId).getRoleIds(app, environment)
        return roleIds.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
    }

    fun getRoleIds(deviceId: String, appId: String, environmentId: String): List<Int> =
            getEnvironmentRoles(deviceId, appId, environmentId)
}
