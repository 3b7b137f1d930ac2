package net.quaritor.snap.module.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.database.entity.AppMasterConfigurationEntity
import apps.AppInfo
import com.google.inject.Inject
import messaging.MessageSubscriber
import messaging.MessengerUtils
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.module.appsyncmanager.AppSyncHandler
import net.quaritor.snap.module.taskmanager.InterruptionChecker
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.taskmanager.taskgroup.MemoryAwareTaskGroup
import net.quaritor.snap.module.taskmanager.tasks.AppSyncTask
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NotificationUtils
import preferences.AppSharedPreferences

/**
 * Started foreground service that turns each INITIATE_CATALOG_SYNC message into one AppSyncTask
 * per app, queued in that device's task bucket. Each start also resumes any device whose sync is
 * still marked pending.
 */
class AppCatalogSyncService : Service() {
    @Inject
    private var taskUtils: InterruptionChecker? = null

    @Inject
    private var appConfigInfo: DeviceIdStore? = null

    @Inject
    private var appSharedPreferences: AppSharedPreferences? = null

    @Inject
    private var taskPoolManager: TaskPoolManager? = null

    @Inject
    private var notificationUtils: NotificationUtils? = null

    @Inject
    private var messengerUtils: MessengerUtils? = null

    /**
     * Each entry must be present and of the listed type, or the cast throws before any task is
     * queued.
     */
    private val messageSubscriber = MessageSubscriber { message ->
        if (message?.getAction() == "INITIATE_CATALOG_SYNC") {
            startSync(
                message["APP_INFO_LIST"] as List<AppInfo>,
                message["deviceId"] as String,
                message["IS_APP_ONLY_SYNC"] as Boolean,
                message["APP_SYNC_HANDLER"] as AppSyncHandler,
                message["APP_MASTER_CONFIGURATIONS_PENDING_ENTITIES"] as List<AppMasterConfigurationEntity>
            )
        }
    }

    /**
     * Null when notificationUtils was not injected. The channel is created before the notification
     * is built, because newer Android versions need the channel to exist first.
     */
    fun getNotification(): Notification? {
        return notificationUtils?.run {
            createNotificationChannel()
            buildNotification()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before subscribe: until injection, messengerUtils is null and the subscription
        // would be skipped without notice.
        ServiceLocator.getInstance().injector.injectMembers(this)
        messengerUtils?.subscribe(messageSubscriber)
        Logger.logDebug("[AppCatalogSyncService][onCreate] service created")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps a destroyed service from receiving sync messages.
        messengerUtils?.unsubscribe(messageSubscriber)
        Logger.logDebug("[AppCatalogSyncService][onDestroy] service killed")
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.logDebug("[AppCatalogSyncService][onStartCommand] service started")
        // Devices with a pending sync get RESTART_CATALOG_SYNC, so a sync that was interrupted
        // continues after the service is started again.
        appConfigInfo?.storedDeviceIds?.let { deviceIds ->
            for (deviceId in deviceIds) {
                if (appSharedPreferences?.isSyncPending(deviceId) == true) {
                    Logger.logDebug("[AppCatalogSyncService][onStartCommand] sync resumed ")/* this is a restart */
                    messengerUtils?.send("RESTART_CATALOG_SYNC", deviceId)
                }
            }
        }
        // If no notification could be built, the service is not promoted to the foreground. From
        // Android 14, startForeground needs a service type, here data sync.
        with(getNotification()) {
            this?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(1, it, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
                    startForeground(1, it)
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Records the device as current even when appInfoList is empty, in which case no task is
     * queued.
     */
    fun startSync(
        appInfoList: List<AppInfo>,
        deviceId: String,
        syncOnlyApp: Boolean,
        appSyncHandler: AppSyncHandler,
        appMasterConfigurationsPendingEntities: List<AppMasterConfigurationEntity>
    ) {
        appSharedPreferences?.setCurrentDeviceId(deviceId)
        val appListSize = appInfoList.size
        // Counting from 1 makes the last app match the list size. For 3 apps the flags are false,
        // false, true.
        var count = 1
        for (appInfo in appInfoList) {
            /* Marks the final app of the list */
            val isLastItem = count == appListSize
            val task = AppSyncTask(appSyncHandler, taskUtils, appInfo, deviceId, isLastItem, syncOnlyApp, this.messengerUtils, appMasterConfigurationsPendingEntities)

            // All tasks for one device share a bucket. For deviceId "d1" it is
            // "d1_COMMANDS_EXECUTE_TASK_GROUP_".
            try {
                /* This method would be used to add Task wrt respective group`s */
                taskPoolManager?.addTask(
                    deviceId + "_COMMANDS_EXECUTE_TASK_GROUP_",
                    task,
                    MemoryAwareTaskGroup::class.java
                )
            } catch (e: IllegalAccessException) {
                // A failure to create the task group is logged and the loop goes on. count still
                // advances, so isLastItem follows list position, not the number of tasks added.
                Logger.logException("[AppSyncHandler][prepareCommand] command could not be added :$e deviceId:${deviceId} appName :${appInfo.getAppName()}", e)
            } catch (e: InstantiationException) {
                Logger.logException("[AppSyncHandler][prepareCommand] command could not be added :$e deviceId:${deviceId} appName :${appInfo.getAppName()}", e)
            }
            count++
        }
    }

    /**
     * Return the communication channel to the service.  May return null if
     * clients can not bind to the service.  The returned
     * {@link IBinder} is usually for a complex interface
     * that has been described using aidl.
     *
     * <p><em>Note that unlike other application components, calls on to the
     * IBinder interface returned here may not happen on the main thread
     * of the process</em>.</p>
     *
     * @param intent The Intent that was used to bind to this service,
     * as given to {@link Context#bindService
     * Context.bindService}.  Note that any extras that were included with
     * the Intent at that point will <em>not</em> be seen here.
     *
     * @return Return an IBinder through which clients can call on to the
     * service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Binding is not supported; the service is only started.
        return null
    }

}
