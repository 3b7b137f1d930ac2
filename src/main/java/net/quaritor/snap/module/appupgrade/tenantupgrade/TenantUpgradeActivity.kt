/*
 * Screen that upgrades a tenant's data. It resolves the upgrade detail from the launching intent.
 * If an upgrade is needed, it kills opened apps, cancels the device's task groups and
 * replications, and then submits a tenant-upgrade work request. The outcome reaches the activity
 * only as messages through messageSubscriber, which is subscribed in onCreate and unsubscribed in
 * onDestroy. Completion leads to finishUpgrade, while failure shows a dialog that offers a retry
 * or closes the task.
 */
package net.quaritor.snap.module.appupgrade.tenantupgrade

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import messaging.MessageSubscriber
import messaging.MessengerUtils

import com.google.inject.Inject

import dialogs.DialogStyle

import preferences.AppSharedPreferences

import net.quaritor.snap.R
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.appdatasync.ReplicationManager
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.module.newtaskmanager.WorkRequestData
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.tenantupgrade.TenantUpgradeWorkRequest
import net.quaritor.snap.module.taskmanager.TaskPoolManager
import net.quaritor.snap.module.workflow.requests.WorkFlowSyncHandler
import net.quaritor.snap.ui.activities.CatalogueActivity
import net.quaritor.snap.ui.activities.base.RootActivity
import net.quaritor.snap.utils.DialogHelper
import net.quaritor.snap.utils.Logger

class TenantUpgradeActivity : RootActivity() {

    @Inject
    private lateinit var workFlowSyncHandlerV1: WorkFlowSyncHandler

    @Inject
    private lateinit var multiAppsManager: MultiAppsManager

    @Inject
    private lateinit var replicationManager: ReplicationManager

    @Inject
    private lateinit var dialogHelper: DialogHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    /**
     * Assigned in onCreate from the intent; the retry listener reads it again, so it must be set
     * before any failure message is handled.
     */
    private lateinit var tenantUpgradeDetail: TenantUpgradeDetail

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var tenantUpgradeResolver: TenantUpgradeResolver

    @Inject
    private lateinit var tenantUpgradeManager: TenantUpgradeManager

    @Inject
    private lateinit var taskPoolManager: TaskPoolManager

    private var upgradeFailureDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Logger.logDebug("[TenantUpgradeActivity][onCreate]")
            // Fills the @Inject fields above; every later use of them in this activity depends on
            // this call.
            ServiceLocator.getInstance().injector.injectMembers(this)
        } catch (e: Exception) {
            Logger.logException("[TenantUpgradeActivity] [onCreate] Guice cannot be initialised:", e)
        }

        setContentView(R.layout.upgrade_activity_layout)
        // Subscribed before startUpgrade runs, so the handler is already registered when the work
        // request is submitted.
        messengerUtils.subscribe(messageSubscriber)

        this.tenantUpgradeDetail = tenantUpgradeResolver.resolveFromIntent(intent)

        if (tenantUpgradeDetail.isTenantUpgradeRequired) {
            initiateTenantUpgrade(tenantUpgradeDetail)
        } else {
            Logger.logError("[TenantUpgradeActivity] [onCreate] tenantUpgradeDetail is null or upgrade not required")
            finishUpgrade()
        }
    }

    private val messageSubscriber = MessageSubscriber { message ->
        runOnUiThread {
            message.type?.let { msgType ->
                when (msgType) {
                    "TENANT_UPGRADE_STARTED" -> {
                        // nothing to do when the upgrade starts
                    }
                    "TENANT_UPGRADE_COMPLETE" -> {
                        onUpgradeComplete()
                    }
                    "TENANT_UPGRADE_FAILED" -> {
                        // The message must carry upgradeErrorId as an Int; the cast throws
                        // otherwise.
                        val errorCode = message["upgradeErrorId"] as Int
                        showDialogOnUpgradeFailed(errorCode)
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-inflates the layout for the new configuration; the activity keeps no view references
        // that would need rebinding.
        setContentView(R.layout.upgrade_activity_layout)
    }

    override fun onBackPress() {
        // back press is ignored on this screen
    }

    /**
     * This method kills the existing opened apps
     */
    private fun killAllTheOpenedApps() {
        multiAppsManager.killOpenedApps()
    }

    /**
     * This method cancels the task groups and the replications for the given device
     */
    private fun cancelAllReplications(deviceId: String) {
        workFlowSyncHandlerV1.cancelTaskGroups(deviceId)
        replicationManager.cancelReplications(deviceId)
    }

    private fun initiateTenantUpgrade(detail: TenantUpgradeDetail) {
        Logger.logCdr("[TenantUpgradeActivity] [initiateTenantUpgrade] begins for deviceId ${detail.deviceId}")
        // Opened apps are closed and the device's sync work is cancelled first, so the upgrade is
        // submitted only after both calls return.
        killAllTheOpenedApps()
        cancelAllReplications(detail.deviceId)
        startUpgrade(detail)
    }

    private fun startUpgrade(detail: TenantUpgradeDetail) {
        Logger.logCdr("[TenantUpgradeActivity] [startUpgrade] begins for deviceId ${detail.deviceId}")
        // Submits the work to a parallel group named TENANT_UPGRADE_TASK_GROUP with empty request
        // data; nothing here waits for it, and detail is used only for logging.
        TaskGroupRegistry.submitToGroup(
                TenantUpgradeWorkRequest::class.java,
                "TENANT_UPGRADE_TASK_GROUP",
                WorkRequestData(),
                ParallelWorkRequestGroup::class.java
        )
    }

    private fun finishUpgrade() {
        // OPEN_CATALOGUE defaults to true. When it is true the catalogue screen is started; when
        // it is false the launching intent is returned to the caller with result code 134.
        val openCatalogue = intent.getBooleanExtra("OPEN_CATALOGUE", true)
        if (openCatalogue) {
            val catalogueIntent = Intent(this, CatalogueActivity::class.java)
            startActivity(catalogueIntent)
            finish()
        } else {
            this.setResult(134, this.intent)
        }
        finish()
    }

    private fun onUpgradeComplete() {
        Logger.logCdr("[TenantUpgradeActivity] [onUpgradeComplete] Tenant upgraded successfully")
        finishUpgrade()
    }

    private fun showDialogOnUpgradeFailed(errorCode: Int) {
        Logger.logError("[TenantUpgradeActivity] [showDialogOnUpgradeFailed] " +
                "Error while upgrading agent, error code is: $errorCode")

        var errorMessage = getString(R.string.upgrade_failed_other_errors)
        // error code 3 is shown as a network failure
        if (3 == errorCode) {
            errorMessage = getString(R.string.upgrade_failed_network_error)
        }

        // Retry only resubmits the work request; apps are not killed and replications are not
        // cancelled again.
        val retryUpgrade = View.OnClickListener { startUpgrade(tenantUpgradeDetail) }
        // Closes this activity along with the activities below it in the task that share its
        // affinity.
        val finishApp = View.OnClickListener { finishAffinity() }

        // Kept in a field so onDestroy can dismiss it if it is still showing.
        upgradeFailureDialog = dialogHelper.showType1Dialog(this, R.drawable.ic_upgrade,
                getString(R.string.upgrade_failed_title), errorMessage, getString(R.string.retry_upgrade),0,
                retryUpgrade, 0, getString(R.string.text_ok), 0, finishApp, 0,
                DialogStyle.DEFAULT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops further messages from reaching a destroyed activity.
        messengerUtils.unsubscribe(messageSubscriber)

        // Dismissing a dialog that is still showing when the activity goes away keeps its window
        // from leaking.
        if (upgradeFailureDialog != null && upgradeFailureDialog!!.isShowing) {
            upgradeFailureDialog!!.dismiss()
            upgradeFailureDialog = null
        }
    }
}
