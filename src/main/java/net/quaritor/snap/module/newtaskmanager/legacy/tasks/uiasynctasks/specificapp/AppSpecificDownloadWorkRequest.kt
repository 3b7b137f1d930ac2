/*
 * Runs one app download as a background work request. The download details and the progress
 * callback come from the request's input and go to NetworkHelper.downloadApp; the request then
 * ends through the base class's doWork.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.uiasynctasks.specificapp

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.AppDownloadInfo
import net.quaritor.snap.module.appsyncmanager.DownloadCallback
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkHelper

/**
 * Worker that downloads one app's package (the tenant's startup app) outside a catalogue sync,
 * reporting progress and the result to the callback it is handed.
 */
class AppSpecificDownloadWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    init {
        // Injection runs during construction, so networkHelper is set before WorkManager calls
        // doWork.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        // Both casts are to non-null types, so an input that is missing or of another type throws
        // here, before any download starts.
        val appDownloadInfo = getInputValue(Keys.appDownLoadInfo) as AppDownloadInfo
        val downloadCallback = getInputValue(Keys.iDownloadProgressListener) as DownloadCallback
        try {
            networkHelper.downloadApp(appDownloadInfo, downloadCallback)
        } catch (e: InterruptedException) {
            Logger.logException("[AppSpecificDownloadWorkRequest][doWork] download interrupted", e)
        }
        return super.doWork()
    }
}
