/*
 * Registers the device online by handing the user login data, the app's version code and an
 * optional network callback to DeviceRegistrationManager. Both fields are filled from the service
 * locator in init. The Context used for the version code is the injected field, not the
 * constructor argument.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.enrollment

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import registration.DeviceRegistrationManager
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.enrollment.UserLoginData
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.NetworkCallback
import net.quaritor.snap.utils.SnapUtils

/**
 * Worker request for the online authentication task.
 */
class OnlineAuthenticationWorkRequest(
    context: Context,
    workerParameters: WorkerParameters
) : LegacyBaseWorkRequest(context, workerParameters){

    @Inject
    private lateinit var deviceRegistrationManager: DeviceRegistrationManager

    @Inject
    private lateinit var context: Context

    init {
        ServiceLocator.getInstance().getInjector().injectMembers(this)
    }

    override fun doWork(): Result {
        val serviceData = getInputValue(Keys.userLoginData) as UserLoginData
        // Nullable: registration is started even if no callback was supplied.
        val callback = getInputValue(Keys.networkCallListener) as NetworkCallback?

        val versionCode = SnapUtils.getAppVersionCode(context).toInt()

        deviceRegistrationManager.register(
            serviceData,
            versionCode,
            callback
        )
        return super.doWork()
    }
}
