/*
 * Fetches the signed-in user's details from the server and replaces the copy stored locally for
 * one device. doWork first copies the app, environment, device and close-revoked flag from its
 * input into fields. It then builds a user-authenticated request to the base URL plus
 * "agentUsers/userInfo" and sends it through NetworkHelper. On a successful body, each of the four
 * save methods deletes the device's old rows before writing the new ones,
 * closeRevokedPermissionApps optionally runs, and the IdpLoginCallback hears success. Every
 * failure reaches the callback as an error code and message. The fields must be set by doWork
 * before the save methods run, because all of those methods key on deviceId.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin

import android.content.Context
import androidx.work.WorkerParameters
import app.businessdata.BusinessUserDetailResponse
import preferences.AppSharedPreferences
import contract.AppConfigProvider
import contract.ContractManager
import access.AccessType
import appmodel.AppDetailInfo
import app.network.AuthType
import app.network.EnvironmentConfig
import app.network.NetworkRequest
import app.network.NetworkResponse
import javax.inject.Inject
import net.quaritor.snap.database.BusinessAppEnvironmentRolesEntityDaoHelper
import net.quaritor.snap.database.BusinessAppPermissionsViewInfoDaoHelper
import net.quaritor.snap.database.BusinessAppRolePermissionsInfoEntityDaoHelper
import net.quaritor.snap.database.UserInfoDaoHelper
import net.quaritor.snap.database.WorkflowPermissionsInfoDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.IdpLoginCallback
import net.quaritor.snap.module.multiapps.MultiAppsManager
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.AppType
import net.quaritor.snap.utils.AppTypeUtils
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper

class BusinessAppFetchUserDetailsWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var userInfoDaoHelper: UserInfoDaoHelper

    @Inject
    private lateinit var workflowPermissionsInfoDaoHelper: WorkflowPermissionsInfoDaoHelper

    @Inject
    private lateinit var businessAppRolePermissionsInfoEntityDaoHelper: BusinessAppRolePermissionsInfoEntityDaoHelper

    @Inject
    private lateinit var businessAppPermissionsViewInfoDaoHelper: BusinessAppPermissionsViewInfoDaoHelper

    @Inject
    private lateinit var businessAppEnvironmentRolesEntityDaoHelper: BusinessAppEnvironmentRolesEntityDaoHelper

    @Inject
    private lateinit var multiAppsManager: MultiAppsManager

    @Inject
    private lateinit var contractManager: ContractManager

    @Inject
    private lateinit var appTypeUtils: AppTypeUtils

    /**
     * Set from the worker input at the start of doWork and used by the request config; the save
     * methods read deviceId the same way.
     */
    private var appId: Int = 0
    private var environmentId: String = ""
    /**
     * The key for every preference and DAO call in this class.
     */
    private var deviceId: String = ""
    /**
     * When true, a successful fetch is followed by closing revoked workflow apps.
     */
    private var closeRevokedApps: Boolean = false

    init {
        // Injection happens here rather than through the constructor, so every lateinit field is
        // set before doWork can read it.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        // These non-null casts throw if a key is absent or holds another type. Only the callback
        // may be missing, in which case every result is dropped silently.
        appId = getInputValue(Keys.appId) as Int
        environmentId = getInputValue(Keys.environmentId) as String
        deviceId = getInputValue(Keys.deviceId) as String
        closeRevokedApps = getInputValue(Keys.shouldCloseRevokedPermissionApps) as Boolean
        val callback = getInputValue(Keys.callback) as IdpLoginCallback?

        val userDetailUrl: String = appSharedPreferences.getBaseUrl(deviceId) + "agentUsers/userInfo"
        // Without a stored access token no request is sent and the callback gets code -1.
        if (appSharedPreferences.getAccessToken(deviceId) == null) {
            callback?.onFailed(-1, "user not logged in, accessToken is null")
        } else {
            val networkRequest: NetworkRequest = NetworkRequest()
            // The config carries this run's app and environment IDs, with public access and an
            // empty optional ID and tag.
            networkRequest.setEnvironmentConfig(
                EnvironmentConfig(
                    appId = appId,
                    environmentId = environmentId,
                    optionalId = "",
                    optionalTag = "",
                    accessType = AccessType.Public
                )
            )
            networkRequest.authType = AuthType.User
            networkRequest.url = userDetailUrl
            networkRequest.deviceId = deviceId
            networkHelper.sendRequest(networkRequest, object : NetworkCallback {
                override fun onFailure(response: NetworkResponse) {
                    Logger.logError("[FetchUserDetailsTask][onFailure] errorMsg: ${response.message} ,errorCode: ${response.errorCode}")
                    // The code passed on is the ordinal of the response's error type;
                    // response.errorCode is only logged.
                    callback?.onFailed(response.errorType.ordinal, response.message)
                }

                override fun onSuccess(response: NetworkResponse) {
                    val body = response.body
                    val userDetailResponse = gsonHelper.fromJson(
                        body,
                        BusinessUserDetailResponse::class.java
                    )
                    // Only a body flagged as success is stored. Otherwise nothing local changes,
                    // and the server's status code and message go to the callback.
                    if (userDetailResponse.isSuccess) {
                        // Each save first deletes the device's existing rows, so the stored data
                        // is replaced rather than merged. saveRolePermissions and
                        // savePermissionsView both read data.rolePermissions.
                        saveUserInfo(userDetailResponse)
                        saveRolePermissions(userDetailResponse)
                        savePermissionsView(userDetailResponse)
                        saveEnvironmentRoles(userDetailResponse)

                        // Revoked apps are checked only after all four saves have run and before
                        // success is reported.
                        if (closeRevokedApps) {
                            closeRevokedPermissionApps()
                        }

                        callback?.onSuccess(null)
                        Logger.logDebug("[FetchUserDetailsTask][onSuccess] success message: $body")

                    } else {
                        Logger.logError("[FetchUserDetailsTask][onSuccess] errorMsg: $body")
                        callback?.onFailed(
                            userDetailResponse.statusCode,
                            userDetailResponse.message
                        )
                    }
                }
            })
        }
        // The worker's result comes from the base class and does not reflect whether the fetch
        // succeeded.
        return super.doWork()
    }

    // Closes the user's open workflow apps whose permissions info is no longer stored.
    private fun closeRevokedPermissionApps() {
        try {
            // Any exception, such as a non-numeric app or environment ID failing toInt, is caught
            // below. It ends the scan for the remaining sessions but does not turn the fetch into
            // a failure.
            val sessionsList = multiAppsManager.getSessions(deviceId)
            for (session in sessionsList) {
                // These locals appId and environmentId belong to the session and shadow the fields
                // taken from the input.
                val appId: Int = session.appConfig.appId.toInt()
                val environmentId: String = session.appConfig.environmentId
                val appType: AppType = appTypeUtils.getAppType(deviceId, appId, environmentId)
                // A session's app is closed only when it is a workflow app, its detail info
                // reports revoked, and no workflow permissions are stored for it. A null provider
                // or null detail info skips the app.
                if (AppType.WORKFLOW_APP == appType) {
                    val appConfigProvider: AppConfigProvider? =
                        contractManager.getAppConfigProvider(deviceId, appId, environmentId)
                    val appDetailInfo: AppDetailInfo? =
                        appConfigProvider?.getAppDetailInfo(deviceId, appId, environmentId)
                    if (appDetailInfo?.isRevoked() == true) {
                        val permissionsInfo = workflowPermissionsInfoDaoHelper.getPermissionsInfoForApp(
                            deviceId,
                            appId,
                            environmentId.toInt()
                        )
                        if (permissionsInfo == null) {
                            multiAppsManager.closeRevokedApp(deviceId, appId, environmentId)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError("[FetchUserDetailsTask][closeRevokedPermissionApps] error: $e")
        }
    }

    /**
     * Delete then save, keyed on deviceId; if the save throws after the delete, the device is left
     * with no environment roles.
     */
    private fun saveEnvironmentRoles(userDetailResponse: BusinessUserDetailResponse) {
        businessAppEnvironmentRolesEntityDaoHelper.deleteEnvironmentRoles(deviceId)
        val environmentRoles = userDetailResponse.data.environmentRoles
        businessAppEnvironmentRolesEntityDaoHelper.saveEnvironmentRoles(deviceId, environmentRoles)
    }

    private fun saveRolePermissions(userDetailResponse: BusinessUserDetailResponse) {
        businessAppRolePermissionsInfoEntityDaoHelper.deleteRolePermissions(deviceId)
        val rolePermissions = userDetailResponse.data.rolePermissions
        businessAppRolePermissionsInfoEntityDaoHelper.savePermissionsInfo(deviceId, rolePermissions)
    }

    private fun saveUserInfo(userDetailResponse: BusinessUserDetailResponse) {
        userInfoDaoHelper.deleteUserInfo(deviceId)
        val userInfo = userDetailResponse.data.userInfo
        userInfoDaoHelper.saveUserInfo(deviceId, userInfo)
    }

    private fun savePermissionsView(userDetailResponse: BusinessUserDetailResponse) {
        businessAppPermissionsViewInfoDaoHelper.deletePermissionsView(deviceId)
        val permissions = userDetailResponse.data.rolePermissions
        businessAppPermissionsViewInfoDaoHelper.savePermissionsView(deviceId, permissions)
    }
}
