/*
 * Reads and writes one device's element-access rows, asking the tenant provider for the DAO on
 * every call. Entities are found by app id and entity id, forms by app id and dataGenyId; both
 * lookups return null when no row matches.
 */
package net.quaritor.snap.database

import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessTypeDao
import room.entities.AppElementAccess

/**
 * The access type (public, private ...) of a business app's elements: its entities by entity id,
 * its forms by data-geny id.
 */
class AppElementsAccessTypeDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    /**
     * The cast throws ClassCastException if the provider returns a DAO of another type.
     */
    private fun getDao(deviceId: String): AppElementAccessTypeDao =
            roomContractManager.getAppElementsAccessTypeDao(deviceId) as AppElementAccessTypeDao

    fun getAppElementAccess(deviceId: String, appId: Int, entityId: String): AppElementAccess? =
            getDao(deviceId).getByAppIdAndEntityId(appId, entityId)

    fun getElementAccess(deviceId: String, appId: Int, entityId: String): AppElementAccess? =
            getAppElementAccess(deviceId, appId, entityId)

    fun insert(deviceId: String, appElementAccess: AppElementAccess) =
            getDao(deviceId).insert(appElementAccess)

    fun getFormElementAccess(deviceId: String, appId: Int, formId: String): AppElementAccess? =
            getDao(deviceId).getByAppIdAndDataGenyId(appId, formId)
}
