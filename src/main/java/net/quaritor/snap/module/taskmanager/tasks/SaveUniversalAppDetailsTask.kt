/*
 * Saves one universal app entity through the agent global database's generic DAO on a background
 * thread; a null database or DAO skips the write silently, and exceptions are only logged.
 */
package net.quaritor.snap.module.taskmanager.tasks

import net.quaritor.snap.utils.Logger
import db.tenant.TenantDaoProvider
import universalapps.UniversalAppsEntity

class SaveUniversalAppDetailsTask(private val entity:UniversalAppsEntity,private  val roomContractManager: TenantDaoProvider): BackgroundTask<Void?>() {
    override fun doInBackground(): Void? {
        try {
            roomContractManager.getAgentGlobalDatabase()?.getGenericDao()?.save(entity)
        } catch (e: Exception) {
            Logger.logException("[SaveUniversalAppDetailsTask] [doInBackground]", e)
        }
        return null;
    }
}
