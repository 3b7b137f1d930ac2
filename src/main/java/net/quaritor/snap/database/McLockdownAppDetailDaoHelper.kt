package net.quaritor.snap.database

import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import entity.McLockdownAppDetailEntity
import net.quaritor.snap.database.room.dao.lockdown.McLockdownAppDetailDao
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload

/**
 * The lockdown (kiosk) app stored in a device's tenant database: which app and version the
 * device-management agent set, its home screen and web view settings, and whether it is
 * installed and applied.
 */
class McLockdownAppDetailDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    private fun getDao(deviceId: String): McLockdownAppDetailDao =
            roomContractManager.getMcLockdownAppDetailDao(deviceId) as McLockdownAppDetailDao

    fun saveLockdownDetail(deviceId: String, entity: McLockdownAppDetailEntity) {
        getDao(deviceId).insert(entity)
    }

    /**
     * Stores the payload's home screen and the profile JSON on the row of the entity's app and
     * version, or inserts the entity when that row does not exist yet.
     */
    fun saveLockdownDetailWithJson(deviceId: String, payload: LockdownProfilePayload, json: String,
                                   entity: McLockdownAppDetailEntity) {
        getDao(deviceId).updateOrInsertInTransaction(entity.appGuid, entity.environmentGuid, entity.appVersion,
                payload.homeScreenId ?: entity.homeScreenId, json, entity)
    }

    /** Marks the app installed and records the ids the installation gave it. */
    fun storeLockdownAppDetail(deviceId: String, appGuid: String, environmentGuid: String, appVersion: String,
                               appId: String, environmentId: String, appVersionName: String?) {
        getDao(deviceId).updateInstallStatus(appGuid, environmentGuid, appVersion, appId, environmentId,
                appVersionName, true)
    }

    fun updateLockdownType(deviceId: String, appGuid: String, environmentGuid: String, appVersion: String,
                           lockdownTypeId: Int) {
        getDao(deviceId).updateLockdownType(appGuid, environmentGuid, appVersion, lockdownTypeId)
    }

    fun getLockdownTypeId(deviceId: String, appGuid: String, environmentGuid: String, appVersion: String): Int =
            getDao(deviceId).getLockdownType(appGuid, environmentGuid, appVersion)

    fun hasAppDetail(appGuid: String, environmentGuid: String, appVersion: String, deviceId: String): Boolean =
            getDao(deviceId).countByGuidsAndVersion(appGuid, environmentGuid, appVersion) > 0

    /** The newest stored lockdown app, or null. */
    fun getLockdownAppDetail(deviceId: String): McLockdownAppDetailEntity? = getDao(deviceId).getLatestEntity()

    fun getAppDetail(deviceId: String): McLockdownAppDetailEntity? = getLockdownAppDetail(deviceId)

    fun getEntityByDeviceId(deviceId: String): McLockdownAppDetailEntity? = getDao(deviceId).getEntityInTransaction()

    fun getLockdownAppDetailByDevice(deviceId: String): McLockdownAppDetailEntity? = getDao(deviceId).getFirstEntity()

    fun getWebViewSettings(deviceId: String): String? = getDao(deviceId).getWebViewSettings()

    fun deleteLockdownAppDetail(deviceId: String, appGuid: String, environmentGuid: String) {
        getDao(deviceId).deleteByGuids(appGuid, environmentGuid)
    }

    fun deleteLockdownAppDetailsExceptVersion(deviceId: String, version: String) {
        getDao(deviceId).deleteOtherVersions(version)
    }

    fun deleteAllForDevice(deviceId: String) {
        getDao(deviceId).deleteAll()
    }
}
