/*
 * Runs a custom replication meta pull as foreground background work. doWork takes the executor
 * handed in under Keys.executor, shows a data-sync notification through setForeground, and then
 * either runs the executor or, if the work is already stopped, only reports to it. Every stop or
 * cancellation reaches the executor through notifyOnCancel as an onError call. Once the try block
 * ends, the base class supplies the Result.
 */
package net.quaritor.snap.module.newtaskmanager.tasks.replications

import android.content.Context
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.util.concurrent.CancellationException
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullMetaExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

/**
 * Background work execution manager class to handle customize replications Meta Pull
 **/
class CustomPullReplicationMetaWorkRequest(context: Context, workerParameters: WorkerParameters) :
    BaseWorkRequest(context, workerParameters) {

    /**
     * This is assigned only in doWork. notifyOnCancel, and so onStopped, rely on doWork having set
     * it first.
     */
    private lateinit var customReplicationPullMetaExecutor: ReplicationPullMetaExecutor

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        // Fills the @Inject fields from the shared injector at construction, so notificationUtils
        // is ready before getForegroundInfo needs it.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        notificationUtils.createNotificationChannel()
        val notification = notificationUtils.buildNotification()
        // The ForegroundInfo constructor that takes a service type needs API 29 (Q), so older
        // versions use the form without a type. Both branches use notification id 2.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                2,
                notification,
                FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(2, notification)
        }
    }


    override fun onStopped() {
        super.onStopped()
        // Passes the stop on to the executor as an InterruptedException, the same kind of error
        // doWork sends for a caught interrupt.
        notifyOnCancel(InterruptedException())
    }

    fun notifyOnCancel(e: Exception?) {
        Logger.logError("[CustomPullReplicationMetaWorkRequest][notifyOnCancel] onCancelled")
        customReplicationPullMetaExecutor.onError(e)
    }


    override suspend fun doWork(): Result {
        try {
            customReplicationPullMetaExecutor = unwrap(Keys.executor) as ReplicationPullMetaExecutor
            // This runs before the stop check, so the notification is shown even when the work is
            // then found to be stopped.
            setForeground(getForegroundInfo())
            if (isStopped) {
                // The work was stopped before execution, so execute is skipped and the executor
                // gets onError with no exception.
                notifyOnCancel(null)
            } else {
                customReplicationPullMetaExecutor.execute()
            }
        } catch (e: InterruptedException) {
            Logger.logError("[CustomPullReplicationMetaWorkRequest][doWork] task cancelled :$e")
            notifyOnCancel(e)
        } catch (e: CancellationException) {
            Logger.logError("[CustomPullReplicationMetaWorkRequest][doWork] task cancelled :$e")
            notifyOnCancel(e)
        }
        // Reached after execute finishes or after either caught cancellation. Any other exception,
        // including a failed cast above, propagates instead.
        return super.doWork()
    }
}
