/*
 * Stores, reads and removes universal-app records in the agent's global database. Both delete
 * methods call the generic DAO directly on the caller's thread, while the read, save and update
 * methods wrap the work in a background task and submit it to the task pool under a group key of
 * their own, with ParallelTaskGroup as the group class. Save and update build the same
 * UniversalAppsEntity from an AppConfigInfo plus a deployment id read from preferences for that
 * device. Dependencies arrive by injection into nullable fields, and each use goes through a safe
 * call.
 */
package net.quaritor.snap.database

import com.google.inject.Inject
import db.tenant.TenantDaoProvider
import preferences.AppSharedPreferences
import universalapps.UniversalAppsEntity
import net.quaritor.snap.database.room.AgentGlobalDatabase
import net.quaritor.snap.database.room.dao.generic.GenericDao
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup
import net.quaritor.snap.module.taskmanager.tasks.GetUniversalAppDetailsTask
import net.quaritor.snap.module.taskmanager.tasks.GetUniversalAppDetailsTask.UniversalAppDetailsCallback
import net.quaritor.snap.module.taskmanager.tasks.SaveUniversalAppDetailsTask
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.module.taskmanager.tasks.UpdateUniversalAppDetailsTask
import net.quaritor.snap.utils.Logger

class UniversalAppConfigDao {

    /**
     * Injected after construction; until then these stay null, and each method's safe calls turn
     * the missing step into a skip rather than a crash.
     */
    @Inject private var appSharedPreferences: AppSharedPreferences? = null
    @Inject private var databaseProvider: TenantDaoProvider? = null
    @Inject private var taskManager: TaskPoolManager? = null

    /**
     * Runs synchronously, not as a queued task; if the provider or database is null, nothing is
     * deleted and no error is reported.
     */
    fun deleteByDeviceId(deviceID: String) {
        val database: AgentGlobalDatabase? = databaseProvider?.getAgentGlobalDatabase()
        val genericDao: GenericDao? = database?.genericDao
        genericDao?.deleteByDeviceId(deviceID)
    }

    /**
     * Removes rows matching all three ids, through the same direct path and null handling as
     * deleteByDeviceId.
     */
    fun deleteByAppTenantEnv(appId: String, tenantId: String, envId: String) {
        val database: AgentGlobalDatabase? = databaseProvider?.getAgentGlobalDatabase()
        val genericDao: GenericDao? = database?.genericDao
        genericDao?.deleteByAppTenantEnvironment(appId, tenantId, envId)
    }

    /**
     * Returns nothing; results can reach the caller only through callback, which is passed into
     * the task together with the provider.
     */
    fun getUniversalAppDetails(
        appGuid: String,
        environmentGuid: String,
        callback: UniversalAppDetailsCallback
    ) {
        // The task is only built when databaseProvider is present; otherwise task is null here.
        val task: BackgroundTask<*>? =
            databaseProvider?.let { GetUniversalAppDetailsTask(appGuid, environmentGuid, callback, it) }

        // Only these two exception types are caught, logged and not rethrown, so the caller gets
        // no failure signal for them; any other exception from addTask propagates.
        try {
            taskManager?.addTask(UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY, task, ParallelTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[UniversalAppConfigDao][getUniversalAppDetails] error occurred", e)
        } catch (e: InstantiationException) {
            Logger.logException("[UniversalAppConfigDao][getUniversalAppDetails] error occurred", e)
        }
    }

    fun saveUniversalAppDetail(appConfigInfo: AppConfigInfo) {
        // The tenant's deployment id, which a universal link's lookup matches against the enrolled
        // tenants; empty when the preferences are not injected.
        val deploymentId = appSharedPreferences?.getDeploymentId(appConfigInfo.deviceId) ?: ""
        val universalAppsEntity =
            UniversalAppsEntity(
                appEnvironmentId = appConfigInfo.environmentId,
                appId = appConfigInfo.appId,
                deploymentId = deploymentId,
                appVersion = appConfigInfo.version,
                appVersionName = appConfigInfo.versionName,
                deviceId = appConfigInfo.deviceId,
                tenantId = appConfigInfo.tenantId,
                appGuid = appConfigInfo.appGuid,
                environmentGuid = appConfigInfo.envGuid
            )

        // The task is given the finished entity, so the preference lookup above has already run on
        // the caller's thread.
        val task: BackgroundTask<*>? = databaseProvider?.let { SaveUniversalAppDetailsTask(universalAppsEntity, it) }

        try {
            taskManager?.addTask(SAVE_UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY, task, ParallelTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[UniversalAppConfigDao][saveUniversalAppDetail] error occurred", e)
        } catch (e: InstantiationException) {
            Logger.logException("[UniversalAppConfigDao][saveUniversalAppDetail] error occurred", e)
        }
    }

    fun updateUniversalAppDetail(appConfigInfo: AppConfigInfo) {
        // Same lookup and empty-string fallback as in saveUniversalAppDetail.
        val deploymentId = appSharedPreferences?.getDeploymentId(appConfigInfo.deviceId) ?: ""

        // Field-for-field copy of the mapping in saveUniversalAppDetail; a field added to one must
        // be added to the other or saved and updated rows will differ.
        val universalAppsEntity =
            UniversalAppsEntity(
                appEnvironmentId = appConfigInfo.environmentId,
                appId = appConfigInfo.appId,
                deploymentId = deploymentId,
                appVersion = appConfigInfo.version,
                appVersionName = appConfigInfo.versionName,
                deviceId = appConfigInfo.deviceId,
                tenantId = appConfigInfo.tenantId,
                appGuid = appConfigInfo.appGuid,
                environmentGuid = appConfigInfo.envGuid
            )

        // Queued under its own key, apart from save tasks, though both build the same entity.
        val task: BackgroundTask<*>? = databaseProvider?.let { UpdateUniversalAppDetailsTask(universalAppsEntity, it) }

        try {
            taskManager?.addTask(UPDATE_UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY, task, ParallelTaskGroup::class.java)
        } catch (e: IllegalAccessException) {
            Logger.logException("[UniversalAppConfigDao][updateUniversalAppDetail] error occurred", e)
        } catch (e: InstantiationException) {
            Logger.logException("[UniversalAppConfigDao][updateUniversalAppDetail] error occurred", e)
        }
    }

    companion object {

        /**
         * Each operation has its own string, so get, save and update tasks are submitted under
         * three different group keys.
         */
        private const val UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY = "GET_UNIVRSAL_APP_DETAILS_TASK_GROUP"
        private const val SAVE_UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY = "SAVE_UNIVRSAL_APP_DETAILS_TASK_GROUP"
        private const val UPDATE_UNIVRSAL_APP_DETAILS_TASK_GROUP_KEY = "UPDATE_UNIVRSAL_APP_DETAILS_TASK_GROUP"
    }
}
