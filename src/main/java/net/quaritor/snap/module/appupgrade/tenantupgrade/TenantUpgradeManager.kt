/*
 * Runs a tenant's data upgrade in preference storage, one agent API version per step, and reports
 * progress to an UpgradeEventHandler. initiateTenantUpgrade passes the detail's versions to
 * startTenantUpgrade. That method marks the device as in progress, raises the saved version by
 * one, and asks TenantUpgradeResolver for a fresh detail. It calls itself while that detail still
 * reports an upgrade required, and fires onComplete once the resolver reports none.
 */
package net.quaritor.snap.module.appupgrade.tenantupgrade

import preferences.AppSharedPreferences

import javax.inject.Inject

import net.quaritor.snap.module.appupgrade.agentupgrade.UpgradeEventHandler
import net.quaritor.snap.utils.Logger

class TenantUpgradeManager @Inject constructor(
    private val appSharedPreferences: AppSharedPreferences,
    private val tenantUpgradeResolver: TenantUpgradeResolver
) {

    fun initiateTenantUpgrade(tenantUpgradeDetail: TenantUpgradeDetail,
                              upgradeEventHandler: UpgradeEventHandler) {
        Logger.logCdr("[TenantUpgradeManager][initiateTenantUpgrade] start " +
                "deviceId: ${tenantUpgradeDetail.deviceId}")

        if (tenantUpgradeDetail.existingAgentAPIVersion >= tenantUpgradeDetail.serverAgentAPIVersion) {
            upgradeEventHandler.onUpgradeNotRequired()
        }

        startTenantUpgrade(tenantUpgradeDetail.deviceId,
                tenantUpgradeDetail.existingAgentAPIVersion,
                tenantUpgradeDetail.serverAgentAPIVersion,
                upgradeEventHandler)
    }

    private fun startTenantUpgrade(deviceId: String,
                                   existingVersion: Int,
                                   serverVersion: Int,
                                   upgradeEventHandler: UpgradeEventHandler) {

        Logger.logCdr("[TenantUpgradeManager][startTenantUpgrade] begins for deviceId: $deviceId " +
                "from $existingVersion to $serverVersion")

        // onUpgradeStart fires on each call, including each recursive step.
        upgradeEventHandler.onUpgradeStart()

        // mark the tenant upgrade as in progress
        appSharedPreferences.setTenantUpgradeInProgress(deviceId, true)
        // one step: the tenant's data now stands at the next agent API version
        if (existingVersion < serverVersion) {
            // Example: existing 3 and server 5 saves 4 here; if the resolver then reports an
            // upgrade required with 4 and 5, the recursive call saves 5. Equal versions save
            // nothing.
            appSharedPreferences.saveAgentApiVersion(deviceId, existingVersion + 1)
        }
        Logger.logCdr("[TenantUpgradeManager][startTenantUpgrade] " +
                "tenant upgraded completed from  $existingVersion to $serverVersion")


        // The next step's versions come from the resolver, not from the arguments of this call.
        val newDetail = tenantUpgradeResolver.resolveForDevice(deviceId)
        // clear the in-progress flag; if a further upgrade is required, start it for the device
        if (newDetail.isTenantUpgradeRequired) {
            appSharedPreferences.setTenantUpgradeInProgress(deviceId, false)
            Logger.logCdr("[TenantUpgradeManager][startTenantUpgrade] end for deviceId: $deviceId")
            Logger.logCdr("[TenantUpgradeManager][startTenantUpgrade] deviceId " +
                            "${newDetail.deviceId} required tenant upgrade")
            // Each further step runs as a nested call on the same thread, so the handler receives
            // onComplete only from the innermost call.
            startTenantUpgrade(newDetail.deviceId,
                    newDetail.existingAgentAPIVersion,
                    newDetail.serverAgentAPIVersion, upgradeEventHandler)

        } else {
            appSharedPreferences.setTenantUpgradeInProgress(deviceId, false)
            Logger.logCdr("[TenantUpgradeManager][startTenantUpgrade] end for deviceId: $deviceId")

            // notify that the upgrade is completed
            upgradeEventHandler.onComplete()
        }
    }
}
