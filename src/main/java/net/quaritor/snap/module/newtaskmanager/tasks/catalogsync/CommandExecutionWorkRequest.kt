/*
 * Runs an app command for each app in a list as foreground work, then closes out each app's sync.
 * doWork reads its inputs through unwrap with Keys and promotes itself to foreground with the
 * command notification. It then walks the app list in order, calling
 * AppSyncHandler.executeAppCommand for each app. After each app it posts finishAppSync, which
 * finishes the sync for the device, records the final status on the last app and, for app-only
 * sync, sends a completion message.
 */
package net.quaritor.snap.module.newtaskmanager.tasks.catalogsync

import apps.AppInfo
import app.database.entity.AppMasterConfigurationEntity
import messaging.MessengerUtils
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.appsyncmanager.AppSyncHandler
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.tasks.BaseWorkRequest
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils

class CommandExecutionWorkRequest(context: Context, workerParameters: WorkerParameters) : BaseWorkRequest(context, workerParameters) {

    /**
     * Used only in finishAppSync, reached through the instance passed in, to send the completion
     * message for an app-only sync.
     */
    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var notificationUtils: NotificationUtils

    init {
        // Fills the @Inject fields from the shared injector at construction; getForegroundInfo and
        // finishAppSync read them, so this must run first.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // The channel is created before the notification is built, so the notification has a
        // channel to post to; id 1 keeps it apart from the replication work requests, which use 2.
        notificationUtils.createCommandChannel()
        val notification = notificationUtils.buildCommandNotification()
        // From Android Q the foreground service type is given as data sync; older versions take
        // only the id and notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(1, notification)
        }
    }

    override suspend fun doWork(): Result {
        setForeground(getForegroundInfo())
        // Inputs are fetched with unchecked casts, so a value of the wrong type fails here, before
        // any app is processed.
        val appInfoList: List<AppInfo> = unwrap(Keys.appInfoList) as List<AppInfo>
        val deviceId: String = unwrap(Keys.deviceId) as String
        val isAppOnlySync: Boolean = unwrap(Keys.isAppOnlySync) as Boolean
        val appSyncHandler: AppSyncHandler = unwrap(Keys.appSyncHandler) as AppSyncHandler
        val totalAppCount = appInfoList.size
        // Counts from 1 so it equals totalAppCount on the final app: with 3 apps, isLastApp is
        // true only on the third pass. An empty list skips the loop, so no finish step or message
        // is sent.
        var currentAppCount = 1
        for (appInfo in appInfoList) {
            val isLastApp = currentAppCount == totalAppCount
            val pendingEntities: List<AppMasterConfigurationEntity> = unwrap(Keys.appMasterConfigurationsPendingEntities) as List<AppMasterConfigurationEntity>
            // On stop, the current app is removed and the loop ends; no finishAppSync is posted
            // for it or any later app, so finishSyncWithStatus is not reached.
            if (this.isStopped) {
                Logger.logError("[CommandExecutionWorkRequest][doWork] task cancelled deviceId:$deviceId appName: ${appInfo.appName}")
                appSyncHandler.removeApp(appInfo)
                break
            }
            try {
                appSyncHandler.executeAppCommand(deviceId, appInfo, isAppOnlySync, pendingEntities)
            } catch (ie: InterruptedException) {
                Logger.logException("[CommandExecutionWorkRequest][doWork] task cancelled deviceId:$deviceId appName: ${appInfo.appName}", ie)
                appSyncHandler.removeApp(appInfo)
            } catch (ce: CancellationException) {
                Logger.logException("[CommandExecutionWorkRequest][doWork] task cancelled deviceId:$deviceId appName: ${appInfo.appName}", ce)
                appSyncHandler.removeApp(appInfo)
            }
            // Posted for every app that was not stopped, passing this so finishAppSync can reach
            // messengerUtils.
            post { finishAppSync(isLastApp, appSyncHandler, deviceId, isAppOnlySync, this) }
            currentAppCount++
        }
        return super.doWork()
    }

    private fun finishAppSync(
        isLastApp: Boolean,
        appSyncHandler: AppSyncHandler,
        deviceId: String,
        isAppOnlySync: Boolean,
        commandExecutionWorkRequest: CommandExecutionWorkRequest
    ) {
        if (isLastApp) {
            // Only the last app records the final status, and it does so before its own finishSync
            // call.
            appSyncHandler.finishSyncWithStatus(false, deviceId)
        }
        appSyncHandler.finishSync(false, deviceId)
        // The message carries the device id and the app-only flag and goes out once per finished
        // app, only for app-only sync.
        if (isAppOnlySync) {
            commandExecutionWorkRequest.messengerUtils
                .sendMessage("APP_SYNC_COMPLETED_FOR_SINGLE_APP", ConcurrentHashMap<String, Any>().apply {
                    put("deviceId", deviceId)
                    put("APP_ONLY_SYNC", isAppOnlySync)
                })
        }
    }
}
