/*
 * Sends a device's MC instance details to the server and relays the result to the caller. The
 * constructor injects the helpers through the service locator. sendRequest then builds a POST
 * whose JSON body combines the instance id with the MC device id and name. This object acts as the
 * network callback and forwards each outcome to the supplied callback, logging failures first.
 */
package app.update

import preferences.AppSharedPreferences
import javax.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.enrollment.utils.MobiControlMacroDetailsHelper
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import app.network.HttpMethod
import app.network.NetworkRequest
import app.network.NetworkResponse
import app.miterex.UpdateMCInstanceToServerRequest

/**
 * Task executor to update mc instance to server
 */
class UpdateMCInstanceTaskExecutor(private val instanceId: String?, private val deviceId: String, private val networkCallback: NetworkCallback) : NetworkCallback {
    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var mcMacroDetailsHelper: MobiControlMacroDetailsHelper

    init {
        // Injection runs in init so the lateinit helpers are set before sendRequest; reading one
        // unset would throw.
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * Return request body for the update MC instance to server
     * @return the request body as the string
     */
    private fun buildRequestBody(deviceId: String): String {
        val data = mcMacroDetailsHelper.getMCDeviceNameAndId(deviceId)
        var mcDeviceId: String? = data["deviceId"]
        var mcDeviceName: String? = data["deviceName"]
        // An empty id or name is replaced with null, so the request holds null rather than an
        // empty string.
        if (mcDeviceId.isNullOrEmpty()) {
            mcDeviceId = null
        }
        if (mcDeviceName.isNullOrEmpty()) {
            mcDeviceName = null
        }
        val request = UpdateMCInstanceToServerRequest(instanceId, mcDeviceId, mcDeviceName)
        return gsonHelper.fromObjectToString(request)
    }

    /**
     * Creates the request object.
     * @return network request
     */
    private fun createRequest(): NetworkRequest {
        val request = NetworkRequest()
        request.setMethod(HttpMethod.POST)
        // The path is appended with no separator, so the stored server URL must already end with a
        // slash.
        val url = appSharedPreferences.getServerUrl(deviceId) + "sync/Device/McInstanceDetail"
        request.setBody(buildRequestBody(deviceId))
        request.setUrl(url)
        request.setDeviceId(deviceId)
        return request
    }

    /**
     * Sends the request
     */
    fun sendRequest() {
        // Passing this as the callback routes the response through onFailure or onSuccess below.
        networkHelper.execute(createRequest(), this)
    }

    override fun onFailure(response: NetworkResponse) {
        Logger.logError("[UpdateMCInstanceTaskExecutor][onFailure] Failed to update Mc instance id on server")
        // After logging, the same response object goes unchanged to the caller's callback.
        networkCallback.onFailure(response)
    }

    override fun onSuccess(networkResponse: NetworkResponse) {
        networkCallback.onSuccess(networkResponse)
    }
}
