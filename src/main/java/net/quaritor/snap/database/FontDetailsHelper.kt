/*
 * Wraps the per-device font-details DAO for reads and updates of font rows, keyed by font id, app
 * id and environment id. Each method fetches the DAO through getAppFontDetailsDao and casts it to
 * AppFontDetailsDao inside its own try block. Any Exception is logged and swallowed. Reads then
 * return a fallback (an empty string or an empty list), and writes simply do nothing, so callers
 * never receive a database error.
 */
package net.quaritor.snap.database

import com.google.inject.Inject
import app.database.entity.AppFontDetailsEntity
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsDao
import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider

open class FontDetailsHelper {

    /**
     * Field-injected, and this class has no init block that injects members. The instance must
     * therefore come from the injector or have its members injected before use. Otherwise the
     * lateinit access throws, and that exception is caught and logged by the calling method.
     */
    @Inject
    private lateinit var roomContractManager: TenantDaoProvider

    /**
     * Returns the base DAO type. Every caller casts the result to AppFontDetailsDao inside its
     * try, so a different implementation is logged as a ClassCastException instead of reaching the
     * caller.
     */
    private fun getAppFontDetailsDao(deviceId: String): AppFontDetailsBaseDao {
        return roomContractManager.getAppFontDetailsDao(deviceId)
    }

    fun deleteAppFontDetails(deviceId: String, fontIdsList: List<String>) {
        try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).deleteByFontIds(fontIdsList)
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [deleteAppFontDetails] error while deleting fonts using list of font ids", exception)
        }
    }

    /**
     * A null timestamp from the DAO and a failed query both become "", so callers cannot tell a
     * missing timestamp from an error.
     */
    fun getLatestTimeStampOfFont(deviceId: String, fontId: String): String {
        return try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).getLatestTimeStamp(fontId) ?: ""
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [getLatestTimeStampOfFont] error while getting latest timestamp of font using font id", exception)
            ""
        }
    }

    /**
     * Starts as an empty list so that a failure still returns a usable value. On success, the
     * DAO's list is returned as is.
     */
    fun getUnDownloadedFontDetails(deviceId: String): MutableList<AppFontDetailsEntity> {
        var unDownloadedFontDetails = mutableListOf<AppFontDetailsEntity>()
        try {
            unDownloadedFontDetails = (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).getNotDownloadedLatest()
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [getUnDownloadedFontDetails] error while getting un downloaded font details", exception)
        }

        return unDownloadedFontDetails
    }

    /**
     * Same fallback pattern: an empty list on any exception.
     */
    fun getUnusedFontIds(deviceId: String): MutableList<String> {
        var unusedFontIds = mutableListOf<String>()
        try {
            unusedFontIds = (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).getFontIdsNotLatest()
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [getUnusedFontIds] error while getting list of unused font ids", exception)
        }

        return unusedFontIds
    }

    /**
     * Hands the whole list to insertAll in one call. A failure is only logged, so callers get no
     * signal that nothing may have been saved.
     */
    fun saveAppFontDetailsEntities(deviceId: String, appFontDetailsEntities: List<AppFontDetailsEntity>) {
        try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).insertAll(appFontDetailsEntities)
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [saveAppFontDetailsEntities] error while saving app font details entities", exception)
        }
    }

    /**
     * Passes the constant false, so this only ever clears the flag, for every row of the given app
     * and environment.
     */
    fun updateIsLatestToFalseByAppAndEnvironment(deviceId: String, appId: String, environmentId: String) {
        try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).updateIsLatestByAppAndEnvironment(appId, environmentId, false)
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [updateIsLatestToFalseInDB] error while updating is latest to false in DB using appId & envId", exception)

        }
    }

    /**
     * Same as the app-and-environment variant, narrowed to a single font id.
     */
    fun updateIsLatestToFalseByFont(deviceId: String, appId: String, environmentId: String, fontId: String) {
        try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).updateIsLatestByFont(appId, environmentId, fontId, false)
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [updateIsLatestToFalseInDB] error while updating is latest to false in DB", exception)
        }
    }

    /**
     * Argument order here is timeStamp, isDownloaded, fontId. Note that fontId comes last, unlike
     * the other methods, where the keys come first.
     */
    fun updateTimeStampAndDownloadStatus(deviceId: String, timeStamp: String, isDownloaded: Boolean, fontId: String) {
        try {
            (getAppFontDetailsDao(deviceId) as AppFontDetailsDao).updateTimeStampAndDownload(timeStamp, isDownloaded, fontId)
        } catch (exception: Exception) {
            Logger.logException("[FontDetailsHelper] [updateTimeStampAndDownloadStatus] error while updating timestamp and download status app font details entities", exception)
        }
    }
}
