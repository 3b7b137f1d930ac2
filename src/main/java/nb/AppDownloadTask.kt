package nb

import net.quaritor.snap.model.AppDownloadInfo
import net.quaritor.snap.module.appsyncmanager.DownloadCallback
import net.quaritor.snap.module.taskmanager.tasks.BackgroundTask
import net.quaritor.snap.utils.NetworkHelper

/** Downloads an app's package as [AppDownloadInfo] describes it; progress and result go to the callback. */
class AppDownloadTask(
    private val networkHelper: NetworkHelper,
    private val appDownloadInfo: AppDownloadInfo,
    private val downloadCallback: DownloadCallback
) : BackgroundTask<Void>() {
    public override fun doInBackground(): Void? {
        networkHelper.downloadApp(appDownloadInfo, downloadCallback)
        return null
    }
}
