/*
 * Looks up how an enrollment id is authenticated and tells an optional AuthTypeListener whether
 * the onboarding screen can be skipped. doWork builds an unauthenticated GET to the enrollment
 * server's getAuthType endpoint, passing the id as a query value, and gives an anonymous
 * NetworkCallback to executeGet. That callback turns a failed request into onError. It turns a
 * successful one into onSuccess with the SkipOnBoardingScreen flag read from the body.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment

import android.content.Context
import androidx.work.WorkerParameters
import app.network.AuthType
import app.network.NetworkRequest
import app.network.NetworkResponse
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.deployment.DeploymentInfoProvider
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import org.json.JSONException

/**
 * Worker request that fetches the authentication type of an enrollment id
 * and reports whether the onboarding screen can be skipped.
 */
class FetchEnrollmentIdDetailsWorkRequest(
    context: Context,
    workerParameters: WorkerParameters
) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var deploymentUrlUtils: DeploymentInfoProvider

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var networkHelper: NetworkHelper

    init {
        // Fills the lateinit helpers before doWork can run.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val deploymentId = getInputValue(Keys.deploymentId) as String
        val enrolmentId = getInputValue(Keys.enrollmentId) as String
        // A null listener is allowed, and both outcomes are then dropped.
        val listener = getInputValue(Keys.callback) as AuthTypeListener?
        val networkRequest = NetworkRequest()
        networkRequest.setDeviceId("")
        networkRequest.setAuthType(AuthType.None)
        networkRequest.setUrl("${deploymentUrlUtils.getEnrollmentUrl(deploymentId)}/v1/enroll/agent/getAuthType?id=${enrolmentId}")
        networkHelper.executeGet(networkRequest, object : NetworkCallback {
            override fun onFailure(networkResponse: NetworkResponse) {
                listener?.onError()
            }

            override fun onSuccess(networkResponse: NetworkResponse) {
                val jsonResponse = networkResponse.body
                Logger.logDebug("[FetchEnrollmentIdDetailsTask][onSuccess] $jsonResponse")
                // Starts as false so that a body which fails to parse or lacks the key still
                // produces a callback.
                var isSkipOnboarding = false
                try {
                    val jsonObject = gsonHelper.parseJson(jsonResponse)
                    isSkipOnboarding = jsonObject.getBoolean("SkipOnBoardingScreen")
                } catch (e: JSONException) {
                    Logger.logException("[VerifyUserTypeNetworkListener][onSuccess]", e)
                }
                listener?.onSuccess(isSkipOnboarding)
            }
        })
        return super.doWork()
    }

    interface AuthTypeListener {
        fun onError()
        fun onSuccess(isSkipOnboardingScreen: Boolean)
    }
}
