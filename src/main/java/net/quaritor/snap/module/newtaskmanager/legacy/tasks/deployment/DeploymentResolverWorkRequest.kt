package net.quaritor.snap.module.newtaskmanager.legacy.tasks.deployment

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import app.network.AuthType
import app.network.NetworkRequest
import com.google.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.NetworkHelper

/**
 * Worker request of DeploymentManager: asks one deployment's enrolment service how the given
 * user name (or enrolment id) signs in. The answer goes to the listener it is handed
 * (VerifyUserTypeListener).
 */
class DeploymentResolverWorkRequest(context: Context, workerParameters: WorkerParameters) :
    LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var networkHelper: NetworkHelper

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val username = getInputValue(Keys.username) as String
        val enrollmentUrl = getInputValue(Keys.enrollmentUrl) as String
        val listener = getInputValue(Keys.verifyUserTypeNetworkListener) as NetworkCallback

        val networkRequest = NetworkRequest()
        networkRequest.setDeviceId("")
        networkRequest.setAuthType(AuthType.None)
        networkRequest.setUrl("$enrollmentUrl/v1/enroll/agent/getAuthType?id=${Uri.encode(username)}")
        networkHelper.executeGet(networkRequest, listener)
        return super.doWork()
    }
}
