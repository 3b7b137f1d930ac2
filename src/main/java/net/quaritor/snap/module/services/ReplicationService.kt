/*
 * Runs data replication and workflow sync requests, received as messages from MessengerUtils,
 * inside a foreground service that shows an ongoing sync notification while work is in progress.
 * Each request raises the notification, starts its work on an IO coroutine scope, and makes sure a
 * single timer coroutine is polling. Every 2 seconds the timer asks ReplicationManager,
 * CustomReplicationDataSourceManager and WorkFlowSyncHandler whether anything is still active.
 * After three idle polls in a row it leaves the foreground state, or switches to an offline
 * notification when GlobalSettingsManager reports no connection. The idle counter, the timer job
 * and the displayed flag are shared between the caller threads and the timer, and are changed
 * under the service's own lock.
 */
package net.quaritor.snap.module.services

import messaging.Message2
import messaging.MessageSubscriber
import messaging.MessengerUtils
import app.workflow.model.WorkflowRequestParams
import callbacks.WorkFlowPushRequestCallback
import syncrequest.ReplicationRequest

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.google.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.module.appdatasync.ReplicationManager
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver
import net.quaritor.snap.module.datasyncengine.CustomReplicationDataSourceManager
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler
import net.quaritor.snap.ui.broadcasts.ConnectivityReceiver
import net.quaritor.snap.utils.Logger

/**
 * A started, unbound service; onCreate must run before any message arrives, because the subscriber
 * is registered only after injection has filled the fields.
 */
class ReplicationService : Service() {

    /**
     * Counts consecutive idle polls of the notification timer. Written from the timer coroutine and
     * reset from callers on other threads.
     */
    @Volatile
    private var idlePollCount = 0

    /**
     * Read with a non-null assertion only on the reconnect path, so it must be injected before
     * that message is handled.
     */
    @Inject
    var appConfig: DeviceIdStore? = null

    @Inject
    private lateinit var context: Context

    @Inject
    private lateinit var workFlowSyncHandlerV1: WorkFlowSyncHandler

    @Inject
    private lateinit var connectivityReceiver: ConnectivityReceiver

    @Inject
    private lateinit var globalSettingsManager: GlobalSettingsManager

    /**
     * Nullable, so subscribe and unsubscribe are skipped when injection left it unset.
     */
    @Inject
    private var messengerUtils: MessengerUtils? = null

    @Inject
    private lateinit var replicationManager: ReplicationManager

    /**
     * A SupervisorJob keeps one failed request or the timer from cancelling the others; onDestroy
     * cancels the whole scope, timer included.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Inject
    private lateinit var tenantUpgradeResolver: TenantUpgradeResolver

    @Inject
    private lateinit var customReplicationDataSourceManager: CustomReplicationDataSourceManager

    /**
     * True from a successful startForeground until stopForegroundNotification clears it; it lets
     * showNotification skip rebuilding the notification on every request.
     */
    private var isNotificationDisplaying = false

    /**
     * Dispatches on the message action; a null message or an unknown action falls through and does
     * nothing.
     */
    private val messageSubscriber = object : MessageSubscriber {
        override fun onReceiveMessage(message: Message2?) {
            when (message?.action) {
                "INITIATE_STANDARD_APP_SYNC" -> {
                    // A missing extra makes the non-null assertion throw before any notification
                    // is shown or work is launched.
                    val replicationRequest = message.getExtra<ReplicationRequest>("REPLICATION_REQUEST")
                    initiateReplication(replicationRequest!!)
                }

                "INITIATE_SYNC_SPECIFIC_WORKFLOW_APP" -> {
                    val deviceId = message.getExtra<String>("deviceId")
                    val appId = message.getExtra<Int>("appId")
                    val environmentId = message.getExtra<String>("environmentId")
                    workflowSyncSpecificApp(deviceId!!, appId!!, environmentId!!)
                }

                "INITIATE_SYNC_WORKFLOW_APP" -> {
                    val params = message.getExtra<WorkflowRequestParams>("REPLICATION_WORKFLOW_REQUEST_PARAMS")
                    val callback = message.getExtra<WorkFlowPushRequestCallback>("REPLICATION_WORKFLOW_PUSH_REQUEST_CALLBACK")
                    workflowInitiateSync(params!!, callback!!)
                }

                "INITIATE_PENDING_REPLICATION_SPECIFIC_TENANT" -> {
                    val deviceId = message.getExtra<String>("deviceId")
                    initiatePendingReplicationForTenant(deviceId!!)
                }

                "INITIATE_PENDING_REPLICATION_WORKFLOW_APP" -> {
                    val deviceId = message.getExtra<String>("deviceId")
                    // Unlike the other actions, the device ID is passed on even when it is absent
                    // from the message.
                    workflowStartPendingSync(deviceId)
                }

                "INITIATE_PENDING_REPLICATION_INTERNET_RECONNECT_AAL_TENANTS" -> {
                    initiatePendingReplicationForInternetConnection()
                }
            }
        }
    }

    /**
     * Both the sync and the offline notifications use ID 12, so each replaces the other in the
     * same slot rather than stacking.
     */
    companion object {
        private const val APP_SYNC_CHANNEL_ID = "app_data_sync_channel"
        private const val APP_SYNC_CHANNEL_NAME = "App Data Sync Channel"
        private const val APP_SYNC_NOTIFICATION_ID = 12
    }

    /**
     * Raises the notification before launching the work, and then starts the idle timer; the work
     * itself runs asynchronously, and its exceptions are logged, not rethrown.
     */
    fun initiateReplication(replicationRequest: ReplicationRequest) {
        showNotification()
        scope.launch {
            try {
                replicationManager.initiateReplication(replicationRequest)
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][initiateReplication] ", e)
            }
        }
        launchTimerForNotification()
    }

    private fun workflowSyncSpecificApp(deviceId: String, appId: Int, environmentId: String) {
        showNotification()
        scope.launch {
            try {
                workFlowSyncHandlerV1.syncSpecificWorkflowApp(deviceId, appId, environmentId)
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][workflowStartPendingSync] error occurred", e)
            }
        }
        launchTimerForNotification()
    }

    private fun workflowInitiateSync(params: WorkflowRequestParams, callback: WorkFlowPushRequestCallback) {
        showNotification()
        scope.launch {
            try {
                workFlowSyncHandlerV1.initiateSync(params, callback)
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][workflowStartPendingSync] error occurred", e)
            }
        }
        launchTimerForNotification()
    }

    private fun initiatePendingReplicationForInternetConnection() {
        showNotification()
        scope.launch {
            try {
                // Waits five seconds after the reconnect message before it reads the stored
                // tenants.
                delay(5000)
                // A null or empty set skips the loop, and only the idle timer is started.
                val storedDeviceIds: Set<String?>? = appConfig!!.storedDeviceIds
                if (!storedDeviceIds.isNullOrEmpty()) {
                    for (deviceId in storedDeviceIds) {

                        // Each tenant gets its own try, so one tenant's failure is logged and the
                        // loop moves on to the next.
                        try {
                            // A tenant is processed only when its flag is set and it is not
                            // upgrading; replication runs before the workflow pending items, one
                            // after the other.
                            if (appConfig!!.getDeviceIdFlag(deviceId)) {
                                // A null entry whose flag is set throws here and is caught by the
                                // per-tenant handler.
                                if (!tenantUpgradeResolver.isTenantUpgrading(deviceId!!)) {
                                    replicationManager.initiatePendingReplications(deviceId)
                                    workFlowSyncHandlerV1.syncPendingItems(deviceId)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.logException("[ReplicationService][initiatePendingReplicationForInternetConnection]", e)
                        }
                    }
                }
                // Unlike the other entry points, the idle timer starts only after every tenant has
                // been processed, and it is started even if an exception is thrown first.
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][initiatePendingReplicationForInternetConnection]", e)
            } finally {
                launchTimerForNotification()
            }
        }
    }

    private fun initiatePendingReplicationForTenant(deviceId: String) {
        showNotification()
        scope.launch {
            try {
                replicationManager.initiatePendingReplications(deviceId)
                workFlowSyncHandlerV1.syncPendingItems(deviceId)
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][initiatePendingReplicationForTenant] error occurred", e)
            }
        }
        launchTimerForNotification()
    }

    private fun workflowStartPendingSync(deviceId: String?) {
        showNotification()
        scope.launch {
            try {
                workFlowSyncHandlerV1.syncPendingItems(deviceId)
            } catch (e: Exception) {
                Logger.logException("[ReplicationService][workflowStartPendingSync] error occurred", e)
            }
        }
        launchTimerForNotification()
    }

    /**
     * The single idle-timer coroutine; null or finished means the next request must start a new
     * one.
     */
    var job: Job? = null

    // Polls every 2 seconds until the sync work has been idle long enough to drop the notification
    @Synchronized
    private fun launchTimerForNotification() {
        // Reset on every request, so a timer that is already running counts its idle polls anew.
        idlePollCount = 0
        // Starts a new poller only when none is running, so concurrent requests share one timer,
        // whose count was just reset.
        if (job == null || job?.isActive == false || job?.isCancelled == true) {
            job = scope.launch {
                while (isActive) {
                    try {
                        checkIdleAndStopForeground()
                    } catch (e: Exception) {
                        Logger.logException("[ReplicationService][launchTimerForNotification]", e)
                    }
                    // The delay comes after the check, so the first poll runs at once; a cancelled
                    // job's delay throws CancellationException outside the try, which ends the
                    // loop.
                    delay(2000)
                }
            }
        }
    }

    private fun checkIdleAndStopForeground() {
        // The three busy checks are read without the lock, so only the counter update below is
        // serialized.
        val replicationManagerStatus = replicationManager.isAnyReplicationActive()
        val customReplicationDataSourceManagerStatus = customReplicationDataSourceManager.isAnyDataSourceActive()
        val workFlowSyncStatus = workFlowSyncHandlerV1.hasPendingRequests()

        // Any busy source keeps the notification up (raising it again if it had been dropped) and
        // restarts the idle count.
        if (replicationManagerStatus || workFlowSyncStatus || customReplicationDataSourceManagerStatus) {
            showNotification()
            idlePollCount = 0
        } else synchronized(this) {
            // Three idle polls in a row end the foreground state. With polls at 0, 2 and 4 s, the
            // third reaches 3 at about 4 s. Counted under the lock that launchTimerForNotification
            // holds, so a request either resets the count first or finds the job gone.
            idlePollCount++
            if (idlePollCount == 3) {
                Logger.logDebug("[ReplicationService][checkIdleAndStopForeground] is idle for 4+ seconds, safe to close")
                stopForegroundNotification()
                idlePollCount = 0
                // The timer cancels itself here; the loop exits at its next delay, and clearing
                // the field lets the next request start a fresh poller.
                job?.cancel()
                job = null
            }
        }
    }

    /**
     * Synchronized with the timer's idle branch, so raising and dropping the notification never
     * interleave; if startForeground throws, the flag stays false and the next call tries again.
     */
    @Synchronized
    private fun showNotification() {
        if (isNotificationDisplaying) {
            return
        }
        try {
            createNotificationChannelIfNeeded()
            startAppDataSyncServiceWithNotification()
            isNotificationDisplaying = true
        } catch (e: Exception) {
            Logger.logException("[ReplicationService][showNotification]", e)
        }
    }

    /**
     * Leaves isNotificationDisplaying untouched; stopForegroundNotification clears it, so the next
     * request replaces this offline notification with the sync one.
     */
    private fun showOfflineNotification() {
        try {
            createNotificationChannelIfNeeded()
            startAppDataSyncServiceWithOfflineNotification()
        } catch (e: Exception) {
            Logger.logException("[ReplicationService][showOfflineNotification]", e)
        }
    }

    /**
     * Channels exist only from Android O; the lookup keeps repeated calls from recreating it, and
     * the channel uses low importance.
     */
    private fun createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel(APP_SYNC_CHANNEL_ID) == null) {
                val channelApp = NotificationChannel(
                    APP_SYNC_CHANNEL_ID,
                    APP_SYNC_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channelApp)
            }
        }
    }

    /**
     * Ongoing, not auto-cancelled and with indeterminate progress, so the service stays in the
     * foreground with offline text.
     */
    private fun startAppDataSyncServiceWithOfflineNotification() {
        val notification = NotificationCompat.Builder(this, APP_SYNC_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.records_sync_channel_title_offline))
            .setContentText(context.getString(R.string.records_sync_channel_content_offline))
            .setSmallIcon(R.drawable.action_icon)
            .setStyle(NotificationCompat.BigTextStyle())
            .setOngoing(true)
            .setProgress(0, 0, true)
            .setAutoCancel(false)
            .build()
        // From Android 14 the data-sync foreground type is passed explicitly; older versions use
        // the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(APP_SYNC_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(APP_SYNC_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Same builder and foreground call as the offline variant, differing only in the title and
     * content strings.
     */
    private fun startAppDataSyncServiceWithNotification() {
        val notification = NotificationCompat.Builder(this, APP_SYNC_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.records_sync_channel_title))
            .setContentText(context.getString(R.string.records_sync_channel_content))
            .setSmallIcon(R.drawable.action_icon)
            .setStyle(NotificationCompat.BigTextStyle())
            .setOngoing(true)
            .setProgress(0, 0, true)
            .setAutoCancel(false)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(APP_SYNC_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(APP_SYNC_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Called only from the timer's idle branch under the lock; when offline, the service stays in
     * the foreground and just swaps in the offline notification.
     */
    private fun stopForegroundNotification() {
        if (globalSettingsManager.isOnline) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            showOfflineNotification()
        }
        isNotificationDisplaying = false
    }

    /**
     * Injection must come before subscribing, since messengerUtils and the managers are injected;
     * the notification shown here has no timer, so it stays up until a request starts one.
     */
    override fun onCreate() {
        super.onCreate()
        ServiceLocator.getInstance().injector.injectMembers(this)
        messengerUtils?.subscribe(messageSubscriber)

        // The injected receiver is replaced with a new instance, and this same instance is
        // registered here and unregistered in onDestroy.
        connectivityReceiver = ConnectivityReceiver()

        showNotification()

        // Registered on the application context for the connectivity-change broadcast, and
        // unregistered on that same context.
        applicationContext.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Work arrives only through messages, so the intent is ignored and the system does not
        // recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported; clients talk to the service only through the message subscriber.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Unsubscribes first, so no new request can launch work once the scope is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        messengerUtils?.unsubscribe(messageSubscriber)
        scope.cancel()
        job?.cancel()
        applicationContext.unregisterReceiver(connectivityReceiver)
    }
}
