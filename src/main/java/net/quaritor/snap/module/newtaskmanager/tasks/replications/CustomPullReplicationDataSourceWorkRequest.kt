/*
 * Runs a data source pull executor as foreground replication work and forwards stops and
 * cancellations to the executor's onError. doWork sets the executor from its input, goes to
 * foreground, then either runs the executor or, when already stopped, reports the stop with no
 * exception. onStopped and the caught exceptions share notifyOnCancel, which logs and then calls
 * onError.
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
import net.quaritor.snap.module.datasyncengine.syncexecutors.DataSourcePullExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

class CustomPullReplicationDataSourceWorkRequest(context: Context, workerParameters: WorkerParameters) :
    BaseWorkRequest(context, workerParameters) {

    /**
     * Set in doWork from Keys.executor rather than injected; notifyOnCancel depends on it being
     * assigned first.
     */
    private lateinit var customReplicationDataSourcePullExecutor: DataSourcePullExecutor

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }


    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Shares the replication channel and notification id 2 with the meta pull work request.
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
        // WorkManager's stop is reported to the executor as a fresh InterruptedException.
        notifyOnCancel(InterruptedException())
    }

    fun notifyOnCancel(exception: Exception?) {
        // Logged on every cancel report, including the null-exception case from doWork.
        Logger.logError("[CustomPullReplicationDataSourceWorkRequest][notifyOnCancel] onCancelled")
        customReplicationDataSourcePullExecutor.onError(exception)
    }

    override suspend fun doWork(): Result {
        // The whole body, unwrap and setForeground included, sits inside the try, so an interrupt
        // or cancellation thrown while going to foreground is also reported to the executor.
        try {
            customReplicationDataSourcePullExecutor = unwrap(Keys.executor) as DataSourcePullExecutor
            setForeground(getForegroundInfo())
            if (this.isStopped) {
                // A stop seen before execution is reported with a null exception, and execute
                // is skipped.
                notifyOnCancel(null)
            } else {
                customReplicationDataSourcePullExecutor.execute()
            }
        } catch (ie: InterruptedException) {
            Logger.logError("[CustomPullReplicationDataSourceWorkRequest][doWork] task cancelled :$ie")
            notifyOnCancel(ie)
        } catch (ce: CancellationException) {
            Logger.logError("[CustomPullReplicationDataSourceWorkRequest][doWork] task cancelled :$ce")
            notifyOnCancel(ce)
        }
        return super.doWork()
    }
}
