/*
 * Checks which authentication type applies to a username by querying the deployment's enrollment
 * server, and delivers the result through a UserTypeCallback. doWork reads its inputs and sets the
 * caller's device id on an unauthenticated request. It then passes a VerifyUserTypeListener, built
 * from gsonHelper, the callback and the username, to executeGet, which handles the response.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import app.network.AuthType
import app.network.NetworkRequest
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.deployment.DeploymentInfoProvider
import net.quaritor.snap.module.enrollment.impl.VerifyUserTypeListener
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.NetworkHelper
import callbacks.UserTypeCallback

/**
 * Worker request for the verify user type task.
 */
class VerifyUserTypeOnlineWorkRequest(
    context: Context, workerParameters: WorkerParameters
) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var deploymentUrlUtils: DeploymentInfoProvider

    init {
        // Runs in the constructor; doWork relies on it having filled all three lateinit fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val username = getInputValue(Keys.username) as String
        val deviceId = getInputValue(Keys.deviceId) as String
        val deploymentId = getInputValue(Keys.deploymentId) as String
        // All four inputs are non-null casts, so any missing key throws before a request is built.
        val userTypeCallback = getInputValue(Keys.callback) as UserTypeCallback

        val networkRequest = NetworkRequest()
        networkRequest.setDeviceId(deviceId)
        networkRequest.setAuthType(AuthType.None)
        // This is the same getAuthType endpoint as the enrollment-id lookup, but queried with the
        // username, percent-encoded as a query value.
        networkRequest.setUrl("${deploymentUrlUtils.getEnrollmentUrl(deploymentId)}/v1/enroll/agent/getAuthType?id=${Uri.encode(username)}")

        networkHelper.executeGet(networkRequest, VerifyUserTypeListener(gsonHelper, userTypeCallback, username))

        return super.doWork()
    }
}
