/*
 * Asks the deployment's auth server to start a password reset for an email address and passes the
 * result to a required ForgotPasswordCallback. doWork reads its inputs, wraps the email in a
 * one-entry map that gsonHelper serializes as the body, and posts it with a PasswordResetCallback.
 * That nested callback turns failure into onError. It turns success into onResponse with the raw
 * body and the isRetry flag taken from the input.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment

import android.content.Context
import androidx.work.WorkerParameters
import app.network.NetworkRequest
import app.network.NetworkResponse
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.deployment.DeploymentInfoProvider
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import callbacks.ForgotPasswordCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Worker request for the password reset task.
 */
class PasswordResetWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var deploymentUrlUtils: DeploymentInfoProvider

    private val emailKey = "EmailId"

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val emailId = getInputValue(Keys.emailId) as String
        // Cast to a non-null Boolean, so a missing isRetry input throws rather than defaulting to
        // false.
        val isRetry = getInputValue(Keys.isRetry) as Boolean
        val deploymentId = getInputValue(Keys.deploymentId) as String
        val forgotPasswordCallback = getInputValue(Keys.passwordResetApiCallback) as ForgotPasswordCallback

        val networkCallback = PasswordResetCallback(forgotPasswordCallback, isRetry)
        // ConcurrentHashMap rejects null keys and values, but both entries here are non-null
        // because of the casts above.
        val map: MutableMap<String, String> = ConcurrentHashMap()
        map[emailKey] = emailId
        // Device id and auth type are left at the NetworkRequest defaults here, unlike the other
        // enrollment requests.
        val networkRequest = NetworkRequest()
        networkRequest.setUrl(deploymentUrlUtils.getAuthUrl(deploymentId) + "/v1/mobileUser/forgotPassword")
        networkRequest.setBody(gsonHelper.toJson(map))
        networkHelper.post(networkRequest, networkCallback)
        return super.doWork()
    }

    /**
     * Keeps isRetry so the caller can tell a response to a retried request from a first attempt.
     */
    internal class PasswordResetCallback(
        private val forgotPasswordCallback: ForgotPasswordCallback,
        private val isRetry: Boolean
    ) : NetworkCallback {
        override fun onFailure(networkResponse: NetworkResponse) {
            forgotPasswordCallback.onError()
        }

        override fun onSuccess(networkResponse: NetworkResponse) {
            forgotPasswordCallback
                .onResponse(networkResponse.body, isRetry)
        }
    }
}
