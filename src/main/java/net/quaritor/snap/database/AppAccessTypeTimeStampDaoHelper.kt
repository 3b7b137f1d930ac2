package net.quaritor.snap.database

import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDao
import room.entities.AppAccessTimestamp

/**
 * When each installed business app's access types were last set on this device.
 */
class AppAccessTypeTimeStampDaoHelper @Inject constructor(
        val roomContractManager: TenantDaoProvider
) {
    private fun getDao(deviceId: String): AppAccessTypeTimeStampDao =
            roomContractManager.getAppAccessTypeTimeStampDao(deviceId) as AppAccessTypeTimeStampDao

    /** Records the current time, in milliseconds, for the app. */
    fun updateTimeStamp(deviceId: String, appId: String) {
        getDao(deviceId).insert(AppAccessTimestamp(appId, System.currentTimeMillis().toString()))
    }

    fun deleteAppAccessTypeTimeStamp(deviceId: String, appId: Int) {
        getDao(deviceId).deleteByAppId(appId.toString())
    }
}
