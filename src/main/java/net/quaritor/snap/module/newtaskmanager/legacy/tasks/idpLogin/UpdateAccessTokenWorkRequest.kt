/*
 * Adapts the AccessTokenUpdater's TokenCallback to the simpler AccessTokenCallback. It asks the
 * updater to refresh the token for the given device, app and environment, forwards success without
 * the tokens, and forwards errors with their code.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin

import android.content.Context
import androidx.work.WorkerParameters
import javax.inject.Inject
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.idplogin.AccessTokenUpdater
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.module.tokenmanager.TokenCallback

class UpdateAccessTokenWorkRequest(context: Context, workerParameters: WorkerParameters)
    : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private var idpLoginManager: AccessTokenUpdater? = null

    private var callback: AccessTokenCallback? = null

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    interface AccessTokenCallback {
        fun onSuccess()
        fun onFailure(errorCode: Int)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        val appId = getInputValue(Keys.appId) as Int
        val environmentId = getInputValue(Keys.environmentId) as String
        callback = getInputValue(Keys.callback) as AccessTokenCallback?

        idpLoginManager?.updateAccessToken(
            deviceId, appId, environmentId,
            object : TokenCallback {
                // The new access and refresh tokens are dropped here; callers only learn that the
                // update succeeded.
                override fun onSuccess(accessToken: String, refreshToken: String) {
                    callback?.onSuccess()
                }

                override fun onError(errorCode: Int) {
                    callback?.onFailure(errorCode)
                }
            })
        return super.doWork()
    }
}
