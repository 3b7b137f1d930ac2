/*
 * Runs a custom replication pull as foreground background work. doWork reads the executor from the
 * input under Keys.executor, shows a data-sync notification, and then runs the executor unless the
 * work is already stopped. onStopped and the catch blocks all send the failure to the executor's
 * onError through notifyOnCancel. The returned Result is always taken from the base class's
 * doWork.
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
import net.quaritor.snap.module.datasyncengine.syncexecutors.ReplicationPullExecutor
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

/**
 * Background work execution manager class to handle customize replications Pull
 **/
class CustomPullReplicationWorkRequest(context: Context, workerParameters: WorkerParameters) :
    BaseWorkRequest(context, workerParameters) {

    /**
     * Set only inside doWork. notifyOnCancel reads it, so any call before doWork assigns it finds
     * it uninitialized.
     */
    private lateinit var customReplicationPullExecutor: ReplicationPullExecutor

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        // Member injection at construction supplies the @Inject notificationUtils before any
        // foreground request.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        notificationUtils.createNotificationChannel()
        val notification = notificationUtils.buildNotification()
        // A foreground service type is only accepted from Android Q (API 29) onward, so earlier
        // versions build ForegroundInfo without one. The notification id is 2 either way.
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
        // Turns the stop into an InterruptedException for the executor's error handler.
        notifyOnCancel(InterruptedException())
    }

    fun notifyOnCancel(e: Exception?) {
        Logger.logError("[CustomPullReplicationWorkRequest][notifyOnCancel] onCancelled")
        customReplicationPullExecutor.onError(e)
    }


    override suspend fun doWork(): Result {
        try {
            customReplicationPullExecutor = unwrap(Keys.executor) as ReplicationPullExecutor
            // The work becomes foreground before the stop check, so the notification shows in both
            // branches.
            setForeground(getForegroundInfo())
            if (isStopped) {
                // Already stopped, so the pull never starts and onError receives null.
                notifyOnCancel(null)
            } else {
                customReplicationPullExecutor.execute()
            }
        } catch (e: InterruptedException) {
            Logger.logError("[CustomPullReplicationWorkRequest][doWork] task cancelled :$e")
            notifyOnCancel(e)
        } catch (e: CancellationException) {
            // This also catches coroutine cancellation, since Kotlin uses this exception type for
            // it. Unlike the interrupt case above, nothing is logged here.
            notifyOnCancel(e)
        }
        // The base class result is returned after a normal run or a handled cancellation.
        return super.doWork()
    }
}
