/*
 * Runs a custom replication push as foreground background work. doWork pulls the executor out of
 * the input under Keys.executor, requests foreground status with a data-sync notification, and
 * calls execute only if the work has not been stopped. Stops, interrupts and coroutine
 * cancellation each end in the executor's onError via notifyOnCancel. After that, the base class's
 * doWork gives the Result.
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
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPushExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

/**
 * Background work execution manager class to handle customize replications Push
 **/
class CustomPushReplicationWorkRequest(context: Context, workerParameters: WorkerParameters) :
    BaseWorkRequest(context, workerParameters) {

    /**
     * Only doWork assigns this. Both notifyOnCancel and onStopped depend on that assignment having
     * happened.
     */
    private lateinit var customReplicationPushExecutor: ReplicationPushExecutor

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        // The global injector fills notificationUtils here, ahead of getForegroundInfo.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        notificationUtils.createNotificationChannel()
        val notification = notificationUtils.buildNotification()
        // API 29 (Q) and above get the data-sync service type. Below that, the two-argument
        // ForegroundInfo is used with the same notification id, 2.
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
        // Hands the stop to the executor as an InterruptedException.
        notifyOnCancel(InterruptedException())
    }

    fun notifyOnCancel(e: Exception?) {
        Logger.logError("[CustomPushReplicationWorkRequest][notifyOnCancel] onCancelled")
        customReplicationPushExecutor.onError(e)
    }


    override suspend fun doWork(): Result {
        try {
            customReplicationPushExecutor = unwrap(Keys.executor) as ReplicationPushExecutor
            // Requested first, so the notification is up even if the stop check below skips
            // execution.
            setForeground(getForegroundInfo())
            if (isStopped) {
                // A stop that arrived before the push began skips execute and reports
                // onError(null) to the executor.
                notifyOnCancel(null)
            } else {
                customReplicationPushExecutor.execute()
            }
        } catch (e: InterruptedException) {
            Logger.logError("[CustomPushReplicationWorkRequest][doWork] task cancelled :$e")
            notifyOnCancel(e)
        } catch (e: CancellationException) {
            // Coroutine cancellation uses this exception type too, so this block catches it and
            // does not rethrow.
            Logger.logError("[CustomPushReplicationWorkRequest][doWork] task cancelled :$e")
            notifyOnCancel(e)
        }
        // Only the two caught exceptions lead here. Anything else thrown above, including a failed
        // cast, leaves doWork without a result.
        return super.doWork()
    }
}
