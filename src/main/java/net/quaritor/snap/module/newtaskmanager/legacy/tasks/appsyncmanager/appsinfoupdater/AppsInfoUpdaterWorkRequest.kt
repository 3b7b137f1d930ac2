package net.quaritor.snap.module.newtaskmanager.legacy.tasks.appsyncmanager.appsinfoupdater

import android.content.Context
import androidx.work.WorkerParameters
import net.quaritor.snap.module.appsyncmanager.appsinfoupdater.DebouncedUpdateAction
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

/**
 * Worker of AppsInfoUpdater: reports the tenant's installed apps to the server (Sync/UpdateAppsInfo)
 * through the update action it is handed.
 */
class AppsInfoUpdaterWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        val updateAction = getInputValue(Keys.iAppsInfoUpdater) as DebouncedUpdateAction
        updateAction.execute(deviceId)
        return super.doWork()
    }
}
