/*
 * Schedules background jobs with Android WorkManager, one method per job kind, each building a
 * request and handing it to the WorkManager instance for the given context. The delete-device and
 * central-logging jobs get their arguments as Data input, read back by key string, while the other
 * jobs take no input. The network retry runs as unique periodic work and the log-upload retry as
 * unique delayed one-time work, so repeated calls replace the pending job instead of stacking
 * copies. Nothing is stored between calls, so any method can be called at any time and in any
 * order.
 */
package net.quaritor.snap.utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import net.quaritor.snap.backgroundservices.FailedNetworkRequestsRetryingService
import net.quaritor.snap.module.ixlavex.analysis.IxlaVexSchemaService
import net.quaritor.snap.ui.services.DebugReportJobIntentService
import net.quaritor.snap.ui.services.DeleteDeviceUserService
import net.quaritor.snap.ui.services.SyncCentralLoggingService

class WorkManagerHelper : WorkScheduler {
    /**
     * Plain one-time work with no constraints or input, so every call queues another run.
     */
    override fun enqueueDebugReport(context: Context) {
        val workRequest = OneTimeWorkRequest
            .Builder(DebugReportJobIntentService::class.java).build()

        WorkManager
            .getInstance(context)
            .enqueue(workRequest)
    }

    override fun enqueueDeleteDeviceUser(
        context: Context,
        deviceId: String,
        tenantName: String?,
        deviceName: String?,
        action: String,
        showDeleteDeviceProgress: Boolean,
        deleteUnenrollTenantWhenOffline: Boolean
    ) {
        // These key strings are the only link to the worker's input. putString takes the nullable
        // tenant and device names as they are.
        val data = Data.Builder()
            .putString("deviceId", deviceId)
            .putString("INTENT_EXTRA_TENANT_NAME", tenantName)
            .putString("INTENT_EXTRA_DEVICE_NAME", deviceName)
            .putBoolean("INTENT_SHOW_DELETE_DEVICE_PROGRESS", showDeleteDeviceProgress)
            .putBoolean(
                "INTENT_DELETE_UNENROLL_TENANT_WHEN_OFFLINE",
                deleteUnenrollTenantWhenOffline
            )
            .putString("action", action)
            .build()

        val request = OneTimeWorkRequest
            .Builder(DeleteDeviceUserService::class.java)
            .setInputData(data)
            .build()

        WorkManager
            .getInstance(context)
            .enqueue(request)
    }

    override fun enqueueFailedNetworkRequestsRetry(context: Context) {
        // The job is held back until some network connection is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // WorkManager does not allow a periodic interval below 15 minutes, so this job runs at the
        // shortest rate it permits.
        val workRequest = PeriodicWorkRequest
            .Builder(
                FailedNetworkRequestsRetryingService::class.java,
                15,
                TimeUnit.MINUTES
            )
            .setConstraints(constraints).build()

        // REPLACE cancels any periodic work already queued under this name, so each call restarts
        // the 15-minute cycle from now.
        WorkManager
            .getInstance(context)
            .enqueueUniquePeriodicWork(
                "FailedNetworkRequestsRetryingService",
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest
            )
    }

    override fun enqueueCentralLogging(
        context: Context,
        requestMessage: String,
        requestSource: String
    ) {
        // A long requestMessage can push the input past the 10 KB Data limit; build() then throws
        // and the upload is logged as not sent.
        val data = try {
            Data.Builder()
                .putString("requestMessage", requestMessage)
                .putString("source", requestSource)
                .build()
        } catch (e: IllegalStateException) {
            Logger.logException("[WorkManagerHelper][enqueueCentralLogging] request too large", e)
            return
        }

        // This uses the same worker as enqueueLogsUpload, but it has no constraints or delay and a
        // unique name is not set. Each call therefore adds another upload that can start at once.
        val request = OneTimeWorkRequest
            .Builder(SyncCentralLoggingService::class.java)
            .setInputData(data)
            .build()

        WorkManager
            .getInstance(context)
            .enqueue(request)
    }

    override fun enqueueLogsUpload(context: Context) {
        // One pending retry at a time, 15 minutes on and only with a network, so a failing server
        // is not called again at once.
        val request = OneTimeWorkRequest
            .Builder(SyncCentralLoggingService::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(15, TimeUnit.MINUTES)
            .build()

        // REPLACE cancels a retry already waiting under this name, so every new call restarts the
        // full 15-minute delay.
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork("SyncCentralLoggingRetry", ExistingWorkPolicy.REPLACE, request)
    }

    override fun enqueueIxlaVexSchema(context: Context) {
        // One-time work with no input or constraints, so each call queues another independent run.
        val request = OneTimeWorkRequest
            .Builder(IxlaVexSchemaService::class.java).build()

        WorkManager
            .getInstance(context).enqueue(request)
    }
}
