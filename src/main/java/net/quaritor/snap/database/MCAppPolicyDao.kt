/*
 * Stores a list of SnapAppDetails as a single JSON document under the fixed doc id "MCAppPolicy"
 * in the per-device local storage table. Each public method delegates to a private one. Those
 * serialize with GsonHelper, wrap the JSON in a DeviceLocalStorageEntity, and call the DAO cast to
 * DeviceLocalStorageDaoV1. Dependencies are injected in init through ServiceLocator, so a plain
 * constructor call is enough. Errors after construction are logged and swallowed.
 */
package net.quaritor.snap.database

import com.google.gson.reflect.TypeToken
import com.google.inject.Inject
import app.database.entity.DeviceLocalStorageEntity
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider

open class MCAppPolicyDao {

    @Inject
    private lateinit var roomContractManager: TenantDaoProvider

    @Inject
    private lateinit var gsonHelper: GsonHelper

    /**
     * Runs on construction, before any method can be called. An exception thrown here is not
     * caught, so it fails the constructor.
     */
    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    fun deleteMcAppPolicy(deviceId: String) = deleteMcAppPolicyData(deviceId)


    fun getMcAppPolicy(deviceId: String): MutableList<SnapAppDetails> = loadMcAppPolicy(deviceId)

    fun saveMcAppPolicy(snapAppDetails: MutableList<SnapAppDetails>, deviceId: String) = saveMcAppPolicyData(snapAppDetails, deviceId)

    fun updateMcAppPolicy(snapAppDetails: MutableList<SnapAppDetails>, deviceId: String) = updateMcAppPolicyData(snapAppDetails, deviceId)

    private fun getDeviceLocalStorageDao(deviceId: String): DeviceDao = roomContractManager.getDeviceLocalStorageDao(deviceId)

    /**
     * Returns an empty list when the row is missing, when its JSON is empty, or when reading or
     * parsing throws. Otherwise it returns the parsed list.
     */
    private fun loadMcAppPolicy(deviceId: String): MutableList<SnapAppDetails> {
        val snapAppDetailsList = mutableListOf<SnapAppDetails>()
        try {
            val deviceLocalStorageEntity = (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).getByDocId("MCAppPolicy")
            if (deviceLocalStorageEntity != null) {
                if (deviceLocalStorageEntity.json.isEmpty()) {
                    return snapAppDetailsList
                } else {
                    // The TypeToken keeps the generic element type at runtime, so Gson builds
                    // SnapAppDetails objects rather than maps. Elements may still be null.
                    val listType = object : TypeToken<ArrayList<SnapAppDetails?>?>() {}.type
                    // Unchecked cast; null elements in the JSON stay null in the returned list.
                    return gsonHelper.fromJson(deviceLocalStorageEntity.json, listType) as ArrayList<SnapAppDetails>
                }
            }
        } catch (exception: Exception) {
            Logger.logException("[MCAppPolicyDao] [getMCAppPolicy] ", exception)
        }
        return snapAppDetailsList
    }

    private fun saveMcAppPolicyData(snapAppDetails: MutableList<SnapAppDetails>, deviceId: String) {
        try {
            val json = gsonHelper.toJson(snapAppDetails)
            // The first two constructor fields are both set to the same fixed id.
            val deviceLocalStorageEntity = DeviceLocalStorageEntity("MCAppPolicy",
                    "MCAppPolicy",
                    json)
            (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).insert(deviceLocalStorageEntity)
        } catch (exception: Exception) {
            Logger.logException("[MCAppPolicyDao] [saveMCAppPolicy] ", exception)
        }
    }

    /**
     * Builds exactly the same entity as saveMcAppPolicyData; only the DAO call differs (update
     * instead of insert).
     */
    private fun updateMcAppPolicyData(snapAppDetails: MutableList<SnapAppDetails>, deviceId: String) {
        try {
            val json = gsonHelper.toJson(snapAppDetails)
            val deviceLocalStorageEntity = DeviceLocalStorageEntity("MCAppPolicy",
                    "MCAppPolicy",
                    json)
            (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).update(deviceLocalStorageEntity)
        } catch (exception: Exception) {
            Logger.logException("[MCAppPolicyDao] [updateMCAppPolicy] Exception occured while updating MC app policies", exception)
        }
    }

    /**
     * Deletes by doc id only, leaving other documents in the same device storage untouched.
     */
    private fun deleteMcAppPolicyData(deviceId: String) {
        try {
            (getDeviceLocalStorageDao(deviceId) as DeviceLocalStorageDaoV1).deleteByDocId("MCAppPolicy")
        } catch (exception: Exception) {
            Logger.logException("[MCAppPolicyDao] [deleteMcAppPolicyData] ", exception)
        }
    }
}
