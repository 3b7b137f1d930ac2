package net.quaritor.snap.module.userlist.executors

import app.network.AuthType
import app.network.EnvironmentConfig
import app.network.HttpMethod
import app.network.NetworkRequest
import app.network.NetworkResponse
import com.google.inject.Inject
import preferences.AppSharedPreferences
import userpreference.UserListPullResponse
import net.quaritor.snap.database.UserListPreferenceDao
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper

/**
 * Responsible for fetching the user list preference from the server
 * It builds the request and sends it to the server
 * After the response of the server, it stores the response into the local table
 */
open class UserListPreferencePullExecutors
@Inject constructor(private val appSharedPreferences: AppSharedPreferences,
                    private val networkHelper: NetworkHelper,
                    private val gsonHelper: GsonHelper,
                    private val userListPreferenceDao: UserListPreferenceDao,
                    private val deviceId: String,
                    private val appId: Int,
                    private val environmentId: String) : NetworkCallback {

    /**
     * Builds the request for user list preference pull
     * @return request to be sent
     */
    private fun buildRequest(deviceId: String) = NetworkRequest().apply {
        method = HttpMethod.GET
        environmentConfig = EnvironmentConfig(this@UserListPreferencePullExecutors.appId, environmentId)
        authType = AuthType.User
        addHeader("DeviceId", deviceId)
        // Pull and push share this endpoint path, joined onto this device's base URL; they differ
        // only in HTTP method.
        url = appSharedPreferences.getBaseUrl(deviceId) + "device/userPreference"
        this.deviceId = deviceId
    }

    /**
     * Fetches the list of user preference from server
     */
    fun fetchUserListPreference() {
        // This executor is its own callback, so the result arrives in onSuccess or onFailure.
        networkHelper.get(buildRequest(deviceId), this)
    }

    /**
     * On failure of retrieving the user list preference
     * It only logs the error
     */
    override fun onFailure(networkResponse: NetworkResponse?) {
        // The local table is not touched on failure, so any previously stored preferences remain.
        Logger.logError("[UserListPreferencePullExecutors][onFailure] onFailure error ${networkResponse?.body}")
    }

    /**
     * If success while fetching, it saves the response when it holds user list data
     */
    override fun onSuccess(networkResponse: NetworkResponse?) {
        val responseBody = networkResponse?.body
        val userListPullResponse: UserListPullResponse? = gsonHelper.fromJson(responseBody, UserListPullResponse::class.java)
        // A body that parses to nothing is only logged; nothing is saved and nothing is cleared.
        if (userListPullResponse == null) {
            Logger.logDebug("[UserListPreferencePullExecutors][onSuccess] user list preference pull response is null: $responseBody")
        }
        else if(userListPullResponse.isSuccess) {
            if(userListPullResponse.userList.isEmpty()) {
                Logger.logDebug("[UserListPreferencePullExecutors][onSuccess] user list preference data list is empty, so nothing to save in DB")
            } else {
                // The raw response body is stored, not the parsed list. This happens only for a
                // successful response with at least one entry, so an empty list keeps what is
                // already stored.
                responseBody?.let { userListPreferenceDao.saveUserListPreferences(deviceId, it) }
            }
        } else {
            Logger.logError("[UserListPreferencePullExecutors][onSuccess] errorMsg: ${userListPullResponse.errorMsg}")
        }
    }
}
