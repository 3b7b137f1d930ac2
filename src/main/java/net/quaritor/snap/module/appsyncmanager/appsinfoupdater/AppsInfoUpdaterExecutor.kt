/*
 * Sends a device's stored app details to the server as a POST and records the outcome in a
 * remote-config flag named appsinfoupdate. execute stores the deviceId, builds the request from
 * the DAO rows and the device's base URL, and hands it to NetworkHelper with this object as the
 * callback. onSuccess or onFailure then sets the flag for the config tied to the request's
 * configId.
 */
package net.quaritor.snap.module.appsyncmanager.appsinfoupdater

import android.content.Context

import app.network.HttpMethod
import app.network.NetworkRequest
import app.network.NetworkResponse

import preferences.AppSharedPreferences

import javax.inject.Inject

import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import net.quaritor.snap.utils.RemoteConfig
import net.quaritor.snap.utils.SnapUtils

import org.json.JSONException
import org.json.JSONObject

class AppsInfoUpdaterExecutor @Inject constructor(
    private val appConfigDao: AppConfigDao,
    private val networkHelper: NetworkHelper,
    private val context: Context,
    private val appSharedPreferences: AppSharedPreferences,
) : DebouncedUpdateAction, NetworkCallback {

    /**
     * Set by execute before the request is built; because it is lateinit, reading it before the
     * first execute throws.
     */
    private lateinit var deviceId: String

    private fun createUpdateAppsInfoRequest(): NetworkRequest {
        val objects = appConfigDao.getAppDetailsList(deviceId)
        val strUrl = appSharedPreferences.getServerBaseUrl(deviceId) + "Sync/UpdateAppsInfo"
        return NetworkRequest().apply {
            setUrl(strUrl)
            setMethod(HttpMethod.POST)
            setBody(SnapUtils.buildAppsInfoJson(objects))
            // The label picks the executor's field rather than any deviceId member of
            // NetworkRequest that is in scope inside apply.
            setDeviceId(this@AppsInfoUpdaterExecutor.deviceId)
        }
    }

    override fun execute(deviceId: String) {
        Logger.logDebug("[AppsInfoUpdaterExecutorV1][startExecutor] begins")
        this.deviceId = deviceId
        networkHelper.sendRequest(createUpdateAppsInfoRequest(), this)
    }

    override fun onFailure(networkResponse: NetworkResponse) {
        val errorCode = networkResponse.statusCode
        Logger.logError("[AppsInfoUpdaterExecutorV1][onFailure]: $errorCode")
        val configName = RemoteConfig.getConfig(context, networkResponse.request.configId)
        // A failed request always marks the update as not done for that config.
        RemoteConfig.setConfigFlag(configName, "appsinfoupdate", false)
    }

    override fun onSuccess(networkResponse: NetworkResponse) {
        val jsonResponse = networkResponse.body
        Logger.logDebug("[AppsInfoUpdaterExecutorV1][onSuccess]: $jsonResponse")
        try {
            val jObject = JSONObject(jsonResponse)
            // A missing IsSuccessful key or a non-JSON body throws JSONException, which is logged
            // and leaves the flag unchanged.
            val success = jObject.getBoolean("IsSuccessful")
            val configName = RemoteConfig.getConfig(context, networkResponse.request.configId)
            RemoteConfig.setConfigFlag(configName, "appsinfoupdate", success)
        } catch (e: JSONException) {
            Logger.logException("[AppsInfoUpdaterExecutorV1][onSuccess] exception:", e)
        }
    }
}
