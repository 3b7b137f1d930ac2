/*
 * Sends the user list preferences to the server as a POST and afterwards, when deleteEnabled is
 * set, removes the locally stored preferences. pushUserListPreference builds the request, whose
 * body comes from serializeUserList, and hands it to networkHelper.post with this object as the
 * callback. Both onSuccess and onFailure end in deleteUserPreferenceFromDB. All state comes from
 * the constructor and is never changed, so repeated pushes send the same data.
 */
package net.quaritor.snap.module.userlist.executors

import app.form.FormValue
import app.network.AuthType
import app.network.EnvironmentConfig
import app.network.HttpMethod
import app.network.NetworkRequest
import app.network.NetworkResponse
import preferences.AppSharedPreferences
import userpreference.UserListPreferenceItem
import userpreference.UserListPushResponse
import net.quaritor.snap.database.UserListPreferenceDao
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper

/**
 * deleteEnabled decides whether local rows are removed after the push. isAppSpecific chooses
 * between deleting one app's entry, which needs appId and appSpecificKey, and deleting everything
 * stored for deviceId.
 */
class UserListPreferencePushExecutor(private val appSharedPreferences: AppSharedPreferences,
                                     private val networkHelper: NetworkHelper,
                                     private val gsonHelper: GsonHelper,
                                     private val deviceId: String,
                                     private val userListHashMap: Map<String, List<FormValue>>,
                                     private val isSelected: Boolean,
                                     private val deleteEnabled : Boolean,
                                     private val userListPreferenceDao: UserListPreferenceDao,
                                     private val isAppSpecific : Boolean,
                                     private val appId : String?,
                                     private val appSpecificKey : String?) : NetworkCallback {
    /**
     * Serialize User list data to Json
     * @param userList user list data
     * @param isSelected Specifies if it has been selected
     */
    private fun serializeUserList(userList: Map<String, List<FormValue>>, isSelected: Boolean): String {
        // Each map entry becomes one item. For example, {"a" to [v1], "b" to []} with isSelected
        // true gives two items, both flagged as selected. An empty map gives an empty list.
        val userListPreferenceItems = ArrayList<UserListPreferenceItem>()

        for (entry in userList.entries) {
            val userListPreferenceItem = UserListPreferenceItem()
            userListPreferenceItem.key = entry.key
            userListPreferenceItem.values = entry.value
            // The same isSelected flag is applied to every item, so one push cannot mix selected
            // and unselected keys.
            userListPreferenceItem.isSelected = isSelected
            userListPreferenceItems.add(userListPreferenceItem)
        }
        // The list is serialized through the Gson helper, and the resulting string becomes the
        // request body.
        return gsonHelper.fromObjectToStringSerializeNull(userListPreferenceItems)
    }

    /**
     * Deletes the user list preference from DB when enabled
     */
    private fun deleteUserPreferenceFromDB() {
        // When deleteEnabled is false, neither branch runs and local data is left untouched.
        if(deleteEnabled) {
            if(isAppSpecific) {
                // If either appId or appSpecificKey is null, nothing is deleted and nothing is
                // logged.
                if(appId != null && appSpecificKey != null) {
                    userListPreferenceDao.deleteAppUserListPreference(appId, appSpecificKey, deviceId)
                    Logger.logDebug("[UserListPreferencePushExecutor][deleteUserPreferenceFromDB] app specific user list preference data deleted successfully")
                }
            } else {
                // In the non-app-specific case, every preference row stored for this device is
                // deleted.
                userListPreferenceDao.deleteUserListPreferences(deviceId)
                Logger.logDebug("[UserListPreferencePushExecutor][deleteUserPreferenceFromDB] user list preference data deleted successfully")
            }
        }
    }

    /**
     * Builds the request for user list preference push
     * @param deviceId device id
     * @param userListHashMap user list preference
     * @param isSelected Specifies if it has been selected
     * @return request to be pushed
     */
    fun buildRequest(deviceId: String, userListHashMap: Map<String, List<FormValue>>, isSelected: Boolean) = NetworkRequest().apply {
        method = HttpMethod.POST
        authType = AuthType.User
        // The environment config is built with its no-argument constructor, unlike the pull
        // request, which passes the version code and environment id.
        environmentConfig = EnvironmentConfig()
        addHeader("DeviceId", deviceId)
        // The endpoint is the same one the pull executor reads with GET; only the method and body
        // differ.
        url = appSharedPreferences.getBaseUrl(deviceId) + "device/userPreference"
        this.deviceId = deviceId
        // The body is built from the arguments rather than the fields, so callers of this public
        // method can serialize other data.
        body = serializeUserList(userListHashMap, isSelected)
    }

    /**
     * Pushes the list of user preference to server
     */
    fun pushUserListPreference() {
        // Passing this as the callback routes the server's answer to onSuccess or onFailure below.
        networkHelper.post(buildRequest(deviceId, userListHashMap, isSelected), this)
    }

    override fun onFailure(networkResponse: NetworkResponse?) {
        Logger.logError("[UserListPreferencePushExecutor][onFailure] onFailure error ${networkResponse?.body}, deleting user preference from DB if required")
        // The local cleanup also runs when the request fails, so the stored data may be removed
        // even though the server never received it.
        deleteUserPreferenceFromDB()
    }

    /**
     * A null parse result, a reported success and a reported error are only logged. None of them
     * changes the local data beyond the cleanup at the end.
     */
    override fun onSuccess(networkResponse: NetworkResponse?) {
        val responseBody = networkResponse?.body
        val userDetailPushResponse: UserListPushResponse? = gsonHelper.fromJson(responseBody, UserListPushResponse::class.java)
        if (userDetailPushResponse == null) {
            Logger.logDebug("[UserListPreferencePushExecutor][onSuccess] userDetailPushResponse is null")
        }
        else if (userDetailPushResponse.isSuccess) {
            Logger.logDebug("[UserListPreferencePushExecutor][onSuccess] user list preference pushed successfully")
        } else {
            Logger.logError("[UserListPreferencePushExecutor][onSuccess] errorMsg: ${userDetailPushResponse?.errorMsg}")
        }
        // The cleanup runs after every branch, whatever the server returned.
        deleteUserPreferenceFromDB()
    }
}
