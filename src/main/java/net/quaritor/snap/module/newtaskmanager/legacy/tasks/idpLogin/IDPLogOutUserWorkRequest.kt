/*
 * Logs the device's user out at the identity provider, then drops that user from the local user
 * list. The logout URL is built from the auth URL of the device's stored deployment, and the
 * stored access token is sent in a JSON body. The device ID goes out both on the request and as a
 * DeviceId header. Results reach a LogOutCallback. A parsed response removes the user from the
 * list whether logout succeeded or not, while a network failure or a missing token leaves the list
 * unchanged.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin

import android.content.Context
import androidx.work.WorkerParameters
import app.businessdata.LogOutRequest
import app.businessdata.LogOutResponse
import preferences.AppSharedPreferences
import userlist.UserListManager
import javax.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.deployment.DeploymentInfoProvider
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import app.network.NetworkRequest
import app.network.NetworkResponse

class IDPLogOutUserWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var deploymentUrlUtils: DeploymentInfoProvider

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var userListManager: UserListManager


    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * onSuccess returns the device ID that was logged out, and onFailed gives a code and message.
     */
    interface LogOutCallback {
        fun onSuccess(deviceId: String?)
        fun onFailed(errorCode: Int, errorMessage: String?)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        val callback = getInputValue(Keys.callback) as LogOutCallback?
        val logOutUrl: String?
        val deploymentUrl: String = deploymentUrlUtils.getAuthUrl(appSharedPreferences.getDeploymentId(deviceId))
        // The logout URL is built from the auth URL of the deployment stored for this device.
        logOutUrl = "$deploymentUrl/v1/device/logout"

        val accessToken = appSharedPreferences.getAccessToken(deviceId)
        // With no stored token, nothing is sent, the user stays in the list, and the callback gets
        // code -1.
        if (accessToken == null) {
            callback?.onFailed(-1, "user not logged in, accessToken is null")
        } else {
            val logOutRequest = LogOutRequest()
            logOutRequest.accessToken = accessToken

            val networkRequest = NetworkRequest()
            networkRequest.url = logOutUrl
            networkRequest.deviceId = deviceId
            networkRequest.addHeader("DeviceId", deviceId)
            networkRequest.body = gsonHelper.toJson(logOutRequest)
            networkHelper.post(networkRequest, object : NetworkCallback {
                override fun onFailure(response: NetworkResponse) {
                    Logger.logError(
                        "[IDPLogOutUserTask][onFailure] errorMsg: ${response.message} ,errorCode: ${response.errorCode}"
                    )
                    // As in the other workers here, the code passed on is the error type's
                    // ordinal, not response.errorCode.
                    callback?.onFailed(response.errorType.ordinal, response.message)
                }

                override fun onSuccess(response: NetworkResponse) {
                    val body = response.body
                    val userLogOutResponse = gsonHelper.fromJson(body, LogOutResponse::class.java)
                    // Success needs a parsed body, isSuccess, and data.isLoggedOut equal to true.
                    // A null data or a false flag counts as failure.
                    if (userLogOutResponse != null && userLogOutResponse.isSuccess && userLogOutResponse.data?.isLoggedOut == true) {
                        callback?.onSuccess(deviceId)
                        Logger.logDebug("[IDPLogOutUserTask][onSuccess] success message: $body")
                    } else {
                        Logger.logError("[IDPLogOutUserTask][onSuccess] errorMsg: $body")
                        // If the body parses to null, the callback is not called at all.
                        userLogOutResponse?.let {
                            callback?.onFailed(it.statusCode, it.message)
                        }
                    }
                    // This runs after every parsed response, success or failure, so the user
                    // leaves the list even when the server refused the logout.
                    userListManager.removeUser(deviceId)
                }
            })
        }
        // The worker's result comes from the base class and does not reflect the logout outcome.
        return super.doWork()
    }
}
