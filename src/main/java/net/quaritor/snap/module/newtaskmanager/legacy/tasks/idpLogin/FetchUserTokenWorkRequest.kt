/*
 * Exchanges an access code and code verifier for tokens by posting JSON to the server base URL
 * plus "user/token". The result goes to a TokenCallback taken from the worker input. A parsed
 * success body yields the two tokens, while a network failure or a body not flagged as success
 * both produce a bare onFailure with no detail.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import app.network.NetworkRequest
import app.network.NetworkResponse
import net.quaritor.snap.guice.ServiceLocator
import app.api.ApiResponse
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import org.json.JSONObject

class FetchUserTokenWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    /**
     * Callers receive the two token strings on success. Failure carries no code or message, only
     * the fact that it failed.
     */
    interface TokenCallback {
        fun onSuccess(accessToken: String?, idToken: String?)
        fun onFailure()
    }

    override fun doWork(): Result {
        val tokenServiceUrl = getInputValue(Keys.serverBaseUrl) as String
        val authCodeString = getInputValue(Keys.accessCode) as String
        val codeVerifier = getInputValue(Keys.codeVerifier) as String
        val deviceId = getInputValue(Keys.deviceId) as String
        // Only this cast accepts a missing value; the string casts above throw if their key is
        // absent.
        val callback = getInputValue(Keys.callback) as TokenCallback?

        val networkRequest = NetworkRequest()
        // The base URL must end with a slash: a base of "x/" gives "x/user/token".
        networkRequest.url = "${tokenServiceUrl}user/token"
        networkRequest.deviceId = deviceId
        // The body is a JSON object with the two keys AccessCode and CodeVerifier.
        networkRequest.body = JSONObject()
            .put("AccessCode", authCodeString)
            .put("CodeVerifier", codeVerifier)
            .toString()
        networkHelper.post(networkRequest, object : NetworkCallback {
            override fun onFailure(response: NetworkResponse) {
                Logger.logError("[FetchUserTokenWorkRequest][onFailure] errorMsg: ${response.message} ,errorCode: ${response.errorCode}")
                callback?.onFailure()

            }

            override fun onSuccess(response: NetworkResponse) {
                val body = response.body
                val tokenResponse = gsonHelper.fromJson(body, ApiResponse::class.java)
                // A body that parses but is not flagged as success is logged and treated like a
                // network failure.
                if (tokenResponse.isSuccess) {
                    val accessToken = tokenResponse.data.accessToken
                    val idToken = tokenResponse.data.refreshToken
                    callback?.onSuccess(accessToken, idToken)
                } else {
                    Logger.logError("[FetchUserTokenWorkRequest][onSuccess] errorMsg: $body")
                    callback?.onFailure()
                }
            }
        })
        // The worker's result comes from the base class and does not reflect the token outcome.
        return super.doWork()
    }
}
