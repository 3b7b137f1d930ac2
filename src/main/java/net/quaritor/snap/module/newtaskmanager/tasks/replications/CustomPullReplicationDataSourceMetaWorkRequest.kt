/*
 * Runs a data source pull meta executor as foreground replication work and reports any stop or
 * cancellation to that executor through onError. doWork takes the executor from its input with
 * unwrap, promotes the work to foreground, then either executes it or, if already stopped, reports
 * the stop. onStopped and the caught exceptions all go through notifyOnCancel, so each cancel path
 * ends in onError on the same executor.
 */
package net.quaritor.snap.module.newtaskmanager.tasks.replications

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.util.concurrent.CancellationException
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullMetaExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

class CustomPullReplicationDataSourceMetaWorkRequest(context: Context, workerParameters: WorkerParameters) :
    BaseWorkRequest(context, workerParameters) {

    /**
     * Not injected: doWork assigns it from Keys.executor as its first step, and notifyOnCancel
     * reads it, so it has to be set before any cancel report.
     */
    private lateinit var customReplicationDataSourcePullMetaExecutor: DataSourcePullMetaExecutor

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Uses the replication channel and the same notification id, 2, as
        // CustomPullReplicationDataSourceWorkRequest.
        notificationUtils.createReplicationChannel()
        val notification = notificationUtils.buildReplicationNotification()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(2, notification)
        }
    }

    override fun onStopped() {
        super.onStopped()
        // A stop from WorkManager is passed on as a new InterruptedException, so the executor sees
        // it as an interrupt.
        notifyOnCancel(InterruptedException())
    }

    fun notifyOnCancel(exception: Exception?) {
        customReplicationDataSourcePullMetaExecutor.onError(exception)
    }

    override suspend fun doWork(): Result {
        // Assigned before setForeground so that any cancel report from this point on has an
        // executor to reach.
        customReplicationDataSourcePullMetaExecutor = unwrap(Keys.executor) as DataSourcePullMetaExecutor
        setForeground(getForegroundInfo())
        if (this.isStopped) {
            // A stop seen before execution is reported with a null exception, and execute is
            // skipped.
            notifyOnCancel(null)
            return super.doWork()
        }
        try {
            customReplicationDataSourcePullMetaExecutor.execute()
        } catch (ie: InterruptedException) {
            Logger.logError("[CustomPullReplicationDataSourceMetaWorkRequest][doWork] task cancelled :$ie")
            notifyOnCancel(ie)
        } catch (ce: CancellationException) {
            Logger.logError("[CustomPullReplicationDataSourceMetaWorkRequest][doWork] task cancelled :$ce")
            notifyOnCancel(ce)
        }
        return super.doWork()
    }
}
