/*
 * Updates one universal app entity through the agent global database's generic DAO on a background
 * thread; a null database or DAO skips the update.
 */
package net.quaritor.snap.module.taskmanager.tasks

import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider
import universalapps.UniversalAppsEntity

class UpdateUniversalAppDetailsTask(private val entity:UniversalAppsEntity,private  val roomContractManager: TenantDaoProvider): BackgroundTask<Void?>() {
    override fun doInBackground(): Void? {
        try {
            roomContractManager.getAgentGlobalDatabase()?.getGenericDao()?.update(entity)
        } catch (e: Exception) {
            // Exceptions are only logged, so callers learn nothing of a failed update.
            Logger.logException("[UpdateUniversalAppDetailsTask] [doInBackground]", e)
        }
        return null;
    }
}
