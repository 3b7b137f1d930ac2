package net.quaritor.snap.utils

import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask

@Suppress("kotlin:S6310")
class DeleteTenantTopicsTask(val roomDatabaseHelper: RoomDatabaseProvider, val tenantId: Int) :
    BackgroundTask<Void>() {
    override fun doInBackground(): Void? {
        // A failure is only logged, never rethrown, so the task always ends by returning null. A
        // null DAO deletes nothing.
        try {
            roomDatabaseHelper.globalDatabase.topicDao()
                ?.deleteByTenant(tenantId)
        } catch (ex: Exception) {
            Logger.logException("[MultiTenantUtils][deleteXSightTopicsData]", ex)
        }
        return null
    }
}
