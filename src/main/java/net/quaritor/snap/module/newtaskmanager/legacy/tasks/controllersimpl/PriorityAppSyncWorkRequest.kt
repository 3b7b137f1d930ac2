package net.quaritor.snap.module.newtaskmanager.legacy.tasks.controllersimpl

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.appsyncmanager.AppSyncManager
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

/**
 * Worker of CatalogueController.startPriorityAppSync: syncs one app of the tenant (the app opened
 * from a shortcut or the lockdown launcher) ahead of the others.
 */
class PriorityAppSyncWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var appSyncManager: AppSyncManager

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        val appId = getInputValue(Keys.priorityAppId) as Int
        val environmentId = getInputValue(Keys.priorityAppEnvironmentId) as String
        appSyncManager.syncApp(deviceId, appId, environmentId)
        return super.doWork()
    }
}
