package net.quaritor.snap.module.newtaskmanager.legacy.tasks.catalogsync

import android.content.Context
import androidx.work.WorkerParameters
import catalogue.CatalogueController
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

/**
 * Worker of CatalogueController.startCatalogSync: syncs every app of the tenant's catalogue
 * through the controller it is handed.
 */
class CatalogSyncWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    override fun doWork(): Result {
        val catalogueController = getInputValue(Keys.catalogueController) as CatalogueController
        val deviceId = getInputValue(Keys.deviceId) as String
        catalogueController.syncAllApps(deviceId)
        return super.doWork()
    }
}
