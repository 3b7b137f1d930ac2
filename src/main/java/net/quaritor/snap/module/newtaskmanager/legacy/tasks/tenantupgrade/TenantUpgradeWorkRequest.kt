/*
 * Resolves which tenant needs an upgrade, then runs it with TenantUpgradeManager. Progress goes
 * out through MessengerUtils as messages carrying that tenant's deviceId. The worker returns
 * success through the base class whatever the upgrade's outcome.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.tenantupgrade

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import messaging.MessengerUtils
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeEventHandler
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeManager
import net.quaritor.snap.module.appupgrade.tenantupgrade.TenantUpgradeResolver
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

/**
 * Worker request of TenantUpgradeActivity: upgrades the tenant that needs it (TenantUpgradeManager)
 * and tells the screen as messages TENANT_UPGRADE_STARTED, TENANT_UPGRADE_COMPLETE or
 * TENANT_UPGRADE_FAILED (with "upgradeErrorId").
 */
class TenantUpgradeWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var tenantUpgradeResolver: TenantUpgradeResolver

    @Inject
    private lateinit var tenantUpgradeManager: TenantUpgradeManager

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    /**
     * Member injection fills the three lateinit fields before doWork uses them.
     */
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        // The same detail object supplies the deviceId of every message below.
        val detail = tenantUpgradeResolver.resolveTenantUpgrade()
        tenantUpgradeManager.initiateTenantUpgrade(detail, object : UpgradeEventHandler {
            override fun onUpgradeStart() {
                messengerUtils.sendMessage("TENANT_UPGRADE_STARTED", mapOf<String, Any>("deviceId" to detail.deviceId))
            }

            // No message is sent when no upgrade is needed.
            override fun onUpgradeNotRequired() {
            }

            override fun onComplete() {
                messengerUtils.sendMessage("TENANT_UPGRADE_COMPLETE", mapOf<String, Any>("deviceId" to detail.deviceId))
            }

            override fun onError(errorId: Int) {
                // The failure message adds the upgrade's integer error id under "upgradeErrorId".
                messengerUtils.sendMessage("TENANT_UPGRADE_FAILED", mapOf<String, Any>("deviceId" to detail.deviceId, "upgradeErrorId" to errorId))
            }
        })
        // Returns as soon as initiateTenantUpgrade returns; any events that arrive later still
        // reach the handler.
        return super.doWork()
    }
}
