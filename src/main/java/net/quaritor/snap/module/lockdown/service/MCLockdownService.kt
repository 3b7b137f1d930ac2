/*
 * Runs an Android service that other processes bind to for lockdown and app-policy operations, and
 * that can also be started to stay in the foreground with an ongoing notification. Each stub
 * method logs and then hands its arguments straight to the injected MCLockdownHelper or
 * MCAppPolicyManager, so the real work happens there. Dependencies are injected in onCreate, which
 * the system runs before onBind or onStartCommand, so the lateinit fields are set before any
 * binder call. A companion flag records whether the foreground notification is already posted, so
 * repeated start commands do not post it again, and onDestroy clears it.
 */
package net.quaritor.snap.module.lockdown.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.RemoteException

import androidx.core.app.NotificationCompat

import com.google.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload
import net.quaritor.snap.mcconnect.lockdown.MCLockdown
import net.quaritor.snap.mcconnect.lockdown.MCLockdownAppliedCallback
import net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse
import net.quaritor.snap.module.lockdown.utils.MCAppPolicyManager
import net.quaritor.snap.module.lockdown.utils.MCLockdownHelper
import net.quaritor.snap.utils.NotificationHelper
import net.quaritor.snap.utils.Logger.logDebug
import net.quaritor.snap.utils.Logger.logError

class MCLockdownService : Service() {

    /**
     * Set by Guice through reflection in onCreate, and used for resource strings and the channel
     * check.
     */
    @Inject private lateinit var context: Context

    @Inject lateinit var mcAppPolicyManager: MCAppPolicyManager

    @Inject lateinit var mcLockdownHelper: MCLockdownHelper

    private val serviceScope: CoroutineScope = CoroutineScope(SupervisorJob(null) + Dispatchers.Main)

    /**
     * One stub instance serves every client. Calls from other processes run on binder pool
     * threads, not the main thread.
     */
    private val binder = object : MCLockdown.MCLockdownStub() {

        // Answers from the helper's enrollment check with no coroutine involved, so the Boolean is
        // returned directly.
        override fun isLockdownApplied(): Boolean {
            logDebug("[MCLockdownService][isSnapAgentEnrolled]")
            return mcLockdownHelper.isMCManagedSnapAgentEnrolled()
        }

        // runBlocking parks the serving binder thread until getMCAppPolicies completes, which lets
        // a suspending lookup fit the synchronous AIDL return type.
        override fun getInstalledSnapApps(): InstalledSnapAppsResponse {
            logDebug("[MCLockdownService][getInstalledSnapApps]")
            // Run async tasks in a blocking manner
            return runBlocking {
                mcAppPolicyManager.getMCAppPolicies()
            }
        }

        // Both arguments may arrive null from the client and are passed on unchecked, so the
        // helper decides how a null package or version is treated.
        override fun isSnapAppInstalled(packageName: String?, appVersionId: String?): IsSnapAppInstalledResponse {
            logDebug("[MCLockdownService][isSnapAppInstalled]")
            return runBlocking {
                mcLockdownHelper.isSnapAppInstalled(packageName, appVersionId)
            }
        }

        @Throws(RemoteException::class)
        override fun registerInstallCallback(callback: SnapAppInstallCallback?) {
            logDebug("[MCLockdownService][registerSnapAppInstallListener] callback: $callback")
            mcLockdownHelper.handleSnapAppInstallListener(callback)
        }

        @Throws(RemoteException::class)
        override fun registerLockdownAppliedCallback(callback: MCLockdownAppliedCallback?) {
            logDebug("[MCLockdownService][registerMCLockdownAppliedListener] callback: $callback")
            mcLockdownHelper.registerLockdownInstallListener(callback)
        }

        override fun disableLockdown() {
            logDebug("[MCLockdownService][unEnrollSnapAgent]")
            mcLockdownHelper.unEnrollSnapAgent()
        }

        @Throws(RemoteException::class)
        override fun registerCallback(callback: SnapAgentEnrolledCallback?) {
            logDebug("[MCLockdownService][registerSnapAgentEnrollmentListener] callback: $callback")
            mcLockdownHelper.registerLockdownRevokeListener(callback)
        }

        // Reset maps to updateDeviceName with true, and no other state in this service is touched.
        override fun resetLockdown() {
            logDebug("[MCLockdownService][updateDeviceName]")
            mcLockdownHelper.updateDeviceName(true)
        }

        // The three strings are forwarded as they arrive, including nulls.
        override fun configureSnapApp(event: String?, appVersionId: String?, homeScreenId: String?) {
            logDebug("[MCLockdownService][lockdownEvent] event: $event, appVersionId: $appVersionId, homeScreenId: $homeScreenId")
            mcLockdownHelper.sendXtEvent(event, appVersionId, homeScreenId)
        }

        override fun installSnapApp(snapAppDetails: SnapAppDetails) {
            logDebug("[MCLockdownService][installLockdownProfile]")
            mcLockdownHelper.installLockdownProfile(snapAppDetails)
        }

        // The helper's AIDLResponse is returned unchanged, so any status the client sees is set
        // there.
        override fun applyLockdownProfile(lockdownProfilePayload: LockdownProfilePayload?): AIDLResponse {
            logDebug("[MCLockdownService][setMCLockdownAppMetaData]")
            return mcLockdownHelper.handleMCLockdownAppMetaData(lockdownProfilePayload)
        }

        override fun enableLockdown() {
            logDebug("[MCLockdownService][revokeMCLockdown]")
            mcLockdownHelper.revokeMCLockdown()
        }

        override fun queryLockdownApplied(): IsMCLockdownAppliedResponse {
            logDebug("[MCLockdownService][isMCLockdownApplied]")
            return mcLockdownHelper.isMCLockdownApplied()
        }

        // The first list holds apps to install and the second holds apps to disable. Both go to
        // the policy manager in one call, and its response is returned as is.
        override fun updateAppLists(
            snapAppDetailsList: MutableList<SnapAppDetails>,
            disableSnapAppDetailsList: MutableList<SnapAppDetails>,
        ): AIDLResponse {
            logDebug("[MCLockdownService][setSnapAppsToInstall]")
            return mcAppPolicyManager.saveSnapAppPolicies(snapAppDetailsList, disableSnapAppDetailsList)
        }

        // This blocks the binder thread like the other runBlocking calls, and a null result from
        // the helper reaches the client as null.
        override fun getSnapAppDetails(packageName: String?): SnapAppDetails? {
            logDebug("[MCLockdownService][isSnapAppInstalled]")
            return runBlocking {
                mcLockdownHelper.getSnapApplicationInfo(packageName)
            }
        }
    }

    /**
     * Notification channels exist only from API 26, so older versions skip this, and
     * NotificationCompat ignores the channel ID there. Looking the channel up first leaves an
     * existing channel, including any importance the user changed, untouched.
     */
    private fun createNotificationChannelIfNeeded() {
        logDebug("[MCLockdownService][createNotificationChannelIfNeeded] Creating notification channel")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel(MC_LOCKDOWN_SERVICE_CHANNEL_ID) == null) {
                logDebug("[MCLockdownService][createNotificationChannelIfNeeded] Channel is null")
                // IMPORTANCE_LOW shows the notification without sound.
                val channel = NotificationChannel(
                    MC_LOCKDOWN_SERVICE_CHANNEL_ID,
                    MC_LOCKDOWN_SERVICE_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channel)
                logDebug("[MCLockdownService][createNotificationChannelIfNeeded] Notification channel created successfully")
            }
        }
    }

    private fun startForegroundServiceWithNotification() {
        // On API 26 and later the channel must already exist, or startForeground rejects the
        // notification, which is why onStartCommand creates the channel first. The notification is
        // marked ongoing and is not cancelled on tap.
        val notification: Notification = NotificationCompat.Builder(this, MC_LOCKDOWN_SERVICE_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.mc_lockdown_service_content_title))
            .setContentText(context.getString(R.string.mc_lockdown_service_content_text))
            .setSmallIcon(R.drawable.action_icon)
            .setOngoing(true)
            .setAutoCancel(false)
            .build()

        logDebug("[MCLockdownService][createNotificationChannelIfNeeded] Starting foreground service")
        // From API 34 a foreground service type must be passed, and it has to be one declared for
        // this service in the manifest, or the call throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                MC_LOCKDOWN_SERVICE_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            startForeground(MC_LOCKDOWN_SERVICE_NOTIFICATION_ID, notification)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        logDebug("[MCLockdownService][onBind]")
        // Every bind gets the same stub, so all clients share one binder and the helpers behind
        // it.
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        logDebug("[MCLockdownService][onCreate]")
        // This must run before anything reads the lateinit fields. If injection leaves one unset,
        // the first access throws UninitializedPropertyAccessException.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun onDestroy() {
        logDebug("[MCLockdownService][onDestroy]")
        super.onDestroy()
        // Clearing the flag lets the next start command post the foreground notification again,
        // and cancelling the scope stops any coroutine launched in it.
        isMCLockdownServiceRunning = false
        serviceScope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug("[MCLockdownService][onStartCommand]")

        // For example, two start commands in a row post the notification once. The second only
        // logs, because the flag was set right after the first startForeground.
        if (isMCLockdownServiceRunning) {
            logDebug("[MCLockdownService][onStartCommand] Foreground service is already running")
        } else {
            createNotificationChannelIfNeeded()

            startForegroundServiceWithNotification()
            isMCLockdownServiceRunning = true
            logDebug("[MCLockdownService][onStartCommand] Starting foreground service")
        }

        // The check only logs, so the service keeps running in the foreground even when the
        // channel or notifications are blocked.
        if (NotificationHelper.isChannelEnabled(context, MC_LOCKDOWN_SERVICE_CHANNEL_ID)) {
            logDebug("[MCLockdownService][onStartCommand][canShowNotification] Notification channel & permissions are enabled")
        } else {
            logError("[MCLockdownService][onStartCommand] Notification channel or permission is disabled")
        }
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // again, possibly with a null intent, which this method never reads. In a fresh process
        // the flag starts false, so the notification is posted again.
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logDebug("[MCLockdownService][onUnbind]")
        return super.onUnbind(intent)
    }

    companion object {
        const val MC_LOCKDOWN_SERVICE_CHANNEL_ID = "communication_channel"
        const val MC_LOCKDOWN_SERVICE_CHANNEL_NAME = "Communication Channel"
        /**
         * The same ID is used on every startForeground call, so repeated posts replace the one
         * notification instead of adding more.
         */
        const val MC_LOCKDOWN_SERVICE_NOTIFICATION_ID = 11

        /**
         * Volatile makes a write from one thread visible to others. Because it sits in the
         * companion, the flag is per process rather than per service instance.
         */
        @Volatile
        var isMCLockdownServiceRunning = false
    }
}
