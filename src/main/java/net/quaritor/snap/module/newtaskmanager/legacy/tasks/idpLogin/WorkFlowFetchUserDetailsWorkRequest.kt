/*
 * Checks that the device has an access token, then sends a user-authenticated request for
 * agentUsers/userInfo. A successful, well-formed response replaces the stored user info for that
 * device. The optional IdpLoginCallback hears the result in every branch, and the worker itself
 * always returns success through the base class.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin

import android.content.Context
import androidx.work.WorkerParameters
import app.businessdata.BusinessUserDetailResponse
import app.network.AuthType
import app.network.NetworkRequest
import app.network.NetworkResponse
import javax.inject.Inject
import net.quaritor.snap.database.UserInfoDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.IdpLoginCallback
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import preferences.AppSharedPreferences

/**
 * Fetches the signed-in user's details for a workflow app and replaces the stored user info, whose
 * user sys id the workflow push needs. The roles and permissions of business apps are left to
 * [BusinessAppFetchUserDetailsWorkRequest].
 */
class WorkFlowFetchUserDetailsWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var userInfoDaoHelper: UserInfoDaoHelper

    /**
     * Member injection in init fills the four lateinit fields before doWork reads them.
     */
    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        // The nullable cast lets the callback be absent; each report below uses a safe call.
        val callback = getInputValue(Keys.callback) as IdpLoginCallback?

        if (appSharedPreferences.getAccessToken(deviceId) == null) {
            callback?.onFailed(-1, "user not logged in, accessToken is null")
        } else {
            val networkRequest = NetworkRequest()
            networkRequest.authType = AuthType.User
            // The path is appended directly, so any separating slash must come from the stored
            // base URL.
            networkRequest.url = appSharedPreferences.getBaseUrl(deviceId) + "agentUsers/userInfo"
            networkRequest.deviceId = deviceId
            networkHelper.sendRequest(networkRequest, object : NetworkCallback {
                override fun onFailure(response: NetworkResponse) {
                    Logger.logError("[WorkFlowFetchUserDetailsWorkRequest][onFailure] errorMsg: ${response.message}")
                    // The failure code is the ordinal of the response's error type, not an HTTP
                    // status.
                    callback?.onFailed(response.errorType.ordinal, response.message)
                }

                override fun onSuccess(response: NetworkResponse) {
                    val userDetailResponse = gsonHelper.fromJson(response.body, BusinessUserDetailResponse::class.java)
                    // A body that does not parse, or that parses with isSuccess false, falls
                    // through to the failure branch.
                    if (userDetailResponse != null && userDetailResponse.isSuccess) {
                        // Deleting before saving leaves a single user-info record for this device.
                        userInfoDaoHelper.deleteUserInfo(deviceId)
                        userInfoDaoHelper.saveUserInfo(deviceId, userDetailResponse.data.userInfo)
                        callback?.onSuccess(userDetailResponse)
                    } else {
                        Logger.logError("[WorkFlowFetchUserDetailsWorkRequest][onSuccess] errorMsg: ${response.body}")
                        // Prefers the parsed status code and message. It falls back to the HTTP
                        // status code and an empty message when the body did not parse.
                        callback?.onFailed(userDetailResponse?.statusCode ?: response.statusCode,
                            userDetailResponse?.message ?: "")
                    }
                }
            })
        }
        // The anonymous callback holds its own reference to the callback, so dropping the stored
        // input here does not affect it.
        return super.doWork()
    }
}
