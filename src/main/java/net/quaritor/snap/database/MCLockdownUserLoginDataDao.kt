/*
 * Stores one MCUserLoginData object as a single JSON document under the fixed doc id
 * "MCUserLoginData" in the per-device local storage table. It follows the same pattern as the
 * app-policy store: injection runs in init through ServiceLocator, and the public methods delegate
 * to private ones. The data is serialized with GsonHelper and goes through the DAO cast to
 * DeviceLocalStorageDaoV1. There is no update path, so writes go only through insert.
 */
package net.quaritor.snap.database

import com.google.inject.Inject
import app.database.entity.DeviceLocalStorageEntity
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.lockdown.MCUserLoginData
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider

class MCLockdownUserLoginDataDao {

    @Inject
    private lateinit var roomContractManager: TenantDaoProvider

    @Inject
    private lateinit var gsonHelper: GsonHelper

    /**
     * An exception from the injector here escapes the constructor, since nothing catches it.
     */
    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    fun deleteMcUserData(deviceId: String) = deleteMcUserDataEntry(deviceId)

    fun getMcUserData(deviceId: String): MCUserLoginData? = loadMcUserData(deviceId)

    fun saveMcUserData(mcUserLoginData: MCUserLoginData, deviceId: String) = persistMcUserData(mcUserLoginData, deviceId)

    private fun getDeviceLocalStorageDao(deviceId: String): DeviceDao = roomContractManager.getDeviceLocalStorageDao(deviceId)

    /**
     * Returns null in three cases: no row exists, the stored JSON is empty, or reading or parsing
     * throws. Callers cannot tell these cases apart.
     */
    private fun loadMcUserData(deviceId: String): MCUserLoginData? {
        try {
            val deviceLocalStorageEntity = (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).getByDocId("MCUserLoginData")
            if (deviceLocalStorageEntity != null) {
                if (deviceLocalStorageEntity.json.isEmpty()) {
                    return null
                } else {
                    // A plain Class token is enough because MCUserLoginData is not generic.
                    return gsonHelper.fromJson(deviceLocalStorageEntity.json, MCUserLoginData::class.java) as MCUserLoginData
                }
            }
        } catch (exception: Exception) {
            Logger.logException("[MCLockdownUserLoginDataDao] [getMCUserData] ", exception)
        }
        return null
    }

    private fun persistMcUserData(mcUserLoginData: MCUserLoginData, deviceId: String) {
        try {
            val json: String = gsonHelper.toJson(mcUserLoginData)
            val deviceLocalStorageEntity = DeviceLocalStorageEntity("MCUserLoginData",
                    "MCUserLoginData",
                    json)
            (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).insert(deviceLocalStorageEntity)
        } catch (exception: Exception) {
            Logger.logException("[MCLockdownUserLoginDataDao] [saveMCLoginUser] ", exception)
        }
    }

    private fun deleteMcUserDataEntry(deviceId: String) {
        try {
            // The debug line is logged before the delete, so it appears even when the delete then
            // fails.
            Logger.logDebug("[MCLockdownUserLoginDataDao] [deleteMCUserData] ")
            (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).deleteByDocId("MCUserLoginData")
        } catch (exception: Exception) {
            Logger.logException("[MCLockdownUserLoginDataDao] [deleteMCUserData] ", exception)
        }
    }
}
