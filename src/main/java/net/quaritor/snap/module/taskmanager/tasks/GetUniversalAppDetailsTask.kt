/*
 * Looks up one universal app row by app and environment GUID in the agent global database on a
 * background thread, and passes the entity, or null, to the callback.
 */
package net.quaritor.snap.module.taskmanager.tasks

import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider
import universalapps.UniversalAppsEntity

class GetUniversalAppDetailsTask(private val appGuid: String, private val environmentGuid: String, private val callback: UniversalAppDetailsCallback, private val roomContractManager: TenantDaoProvider) : BackgroundTask<Void?>() {
    override fun doInBackground(): Void? {
        var entity: UniversalAppsEntity? = null
        try {
            // A null generic DAO or no matching row leaves entity null, so the callback receives
            // null.
            entity = roomContractManager.getAgentGlobalDatabase().getGenericDao()?.getUniversalApp(appGuid, environmentGuid)
            callback.onResult(entity)
        } catch (e: Exception) {
            Logger.logException("[GetUniversalAppDetailsTask] [doInBackground]", e)
            // Errors are logged and reported as null, so callers cannot tell a failure from a
            // missing row.
            callback.onResult(null)
        }
        return null
    }

    interface UniversalAppDetailsCallback {
        fun onResult(appsEntity: UniversalAppsEntity?)
    }
}
