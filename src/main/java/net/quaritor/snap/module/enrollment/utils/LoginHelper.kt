/*
 * Marks as logged in each enrolled tenant that has no PIN and no device-id flag, then starts that
 * tenant's pending replications. For each such tenant it first sets the flag. It then stores login
 * UI data at the completed auth-verification stage in the shared deviceLoginFragmentData. Finally
 * it saves an "el_logged_in" event log recording the auth type, whether a PIN exists and whether a
 * password is stored.
 */
package net.quaritor.snap.module.enrollment.utils

import com.google.inject.Inject
import dialogs.UserAuthType
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.model.db.EventLog
import net.quaritor.snap.module.appdatasync.ReplicationManager
import net.quaritor.snap.module.logging.LogCategory
import net.quaritor.snap.module.logging.LogLevel
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.ui.activities.fragments.DeviceLoginFragmentData
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.utils.Logger
import registration.DeviceRegistrationManager

class LoginHelper @Inject constructor(val appConfig: DeviceIdStore,
                                      val globalSettingsManager: GlobalSettingsManager,
                                      val deviceRegistrationManager: DeviceRegistrationManager,
                                      val deviceLoginFragmentData: DeviceLoginFragmentData,
                                      val eventLogsDaoHelper: EventLogsDaoHelper,
                                      val replicationManager: ReplicationManager) {
    fun loginAllAutoLoginTenants() {
        val tenantIds = appConfig.getEnrolledDevicesList()
        for (tenantId in tenantIds) {
            // Repeated calls skip tenants already handled, for as long as their device-id flag
            // stays set.
            if (globalSettingsManager.getPin(tenantId) != null || appConfig.getDeviceIdFlag(tenantId)) {
                continue
            }
            // The flag is set before the UI data, the log and replication. If a later step throws,
            // the tenant is still skipped on the next call.
            appConfig.enableDeviceIdFlag(tenantId)
            val loginUiData = DeviceLoginFragmentData.DeviceLoginUiData()
            loginUiData.setShowLoginProgress(false)
            loginUiData.setCurrentLoginStage(DeviceLoginFragmentData.LoginStage.GET_AUTH_VERIFICATION_COMPLETED)
            loginUiData.setRead(true)
            deviceLoginFragmentData.putUiData(tenantId, loginUiData)
            val builder = EventLog.EventLogBuilder()
            builder.setDeviceId(null)
            builder.setTenantId(null)
            builder.setAppId(null)
            builder.setSource("CatalogueActivity")
            builder.setMethodName("loginAllAutoLoginTenants")
            builder.setUserName(null)
            builder.setEnvironmentId(null)
            builder.setThreadId(Thread.currentThread().id)
            builder.setLevel(LogLevel.INFO)
            builder.setCategory(LogCategory.TENANT)
            val storedPassword = deviceRegistrationManager.getPassword(tenantId)
            val userAuthType = UserAuthType.getUserAuthType(deviceRegistrationManager.getAuthType(tenantId)).name
            val isPIN = globalSettingsManager.getPin(tenantId) != null
            // With a stored password of length 3, the message ends ";isPassword :true". A null or
            // empty password gives false. Only that boolean is written, never the password itself.
            builder.setMessage("userAuthType :" + userAuthType + ";isPIN :" + isPIN + ";isPassword :" + (storedPassword != null && storedPassword.length > 0))
            val eventLog = EventLog.create("el_logged_in", tenantId, builder)
            eventLogsDaoHelper.saveLog(eventLog)
            Logger.logDebugLong("[LoginHelper][loginAllAutoLoginTenants] Start pending replications")
            replicationManager.startPendingReplications(tenantId)
        }
    }


}
