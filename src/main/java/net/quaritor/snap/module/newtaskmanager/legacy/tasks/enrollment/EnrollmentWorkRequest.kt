/*
 * Posts a device-code login for an access code to the deployment's auth server and passes the
 * outcome to an optional EnrollmentListener. doWork reads its inputs, builds the JSON body and
 * URL, and hands itself to networkHelper.post as the NetworkCallback, so the response comes back
 * through onSuccess or onFailure. The listener is kept in a field because those callbacks read it
 * after doWork has set it. Injection in init must already have filled the helper fields.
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
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper
import org.json.JSONObject
import callbacks.CompletionCallback

/**
 * Worker request for the enrollment task.
 */
class EnrollmentWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters), NetworkCallback {

    /**
     * Set by injectMembers in init; being lateinit, reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var deploymentUrlUtils: DeploymentInfoProvider

    /**
     * Null until doWork runs and null again if no listener was supplied, in which case both
     * network callbacks do nothing.
     */
    private var listener: EnrollmentListener? = null

    init {
        // Runs during construction, so the lateinit helpers are set before doWork touches them.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        // The String casts throw if the key is missing or holds another type, while the listener
        // and callback casts are nullable and tolerate absence.
        val accessCode = getInputValue(Keys.accessCode) as String
        val deploymentId = getInputValue(Keys.deploymentId) as String
        listener = getInputValue(Keys.enrollmentTaskCallback) as EnrollmentListener?
        val callback = getInputValue(Keys.callback) as CompletionCallback?

        val request = NetworkRequest()
        request.setDeviceId("")
        request.setAuthType(AuthType.None)
        try {
            // If building the body throws, the error is only logged and the request is still sent
            // with no body set here.
            val obj = JSONObject()
            obj.put("grant_type", "device_code")
            obj.put("scope", "deviceapps")
            obj.put("code", accessCode)
            request.setBody(obj.toString())
        } catch (e: Exception) {
            Logger.logError("[EnrollmentWorkRequest][doWork] exception while creating json object $e")
        }
        request.setUrl(deploymentUrlUtils.getAuthUrl(deploymentId) + "/v1/connect/login")
        networkHelper.post(request, this)
        // The completion callback is posted to the UI thread right after post is called, whichever
        // network callback later fires.
        runOnUiThread {
            callback?.onComplete()
        }
        return super.doWork()
    }

    override fun onFailure(response: NetworkResponse) {
        listener?.handleFailure(response)
    }

    override fun onSuccess(response: NetworkResponse) {
        Logger.logDebug("[EnrollmentWorkRequest][onSuccess]$response")
        listener?.handleSuccess(response)
    }

    interface EnrollmentListener {
        fun handleSuccess(response: NetworkResponse)
        fun handleFailure(response: NetworkResponse)
    }
}
