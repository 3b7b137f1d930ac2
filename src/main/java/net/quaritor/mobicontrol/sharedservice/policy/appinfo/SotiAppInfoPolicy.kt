/*
 * Fetches the ApplicationInfo list of installed applications through a ServiceProxy, making the
 * call on DispatcherProvider.mainDispatcher() and returning its result to the suspended caller.
 */
package net.quaritor.mobicontrol.sharedservice.policy.appinfo

import android.content.pm.ApplicationInfo
import android.os.RemoteException
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

class SotiAppInfoPolicy(private val proxy: ServiceProxy) {

    @Throws(RemoteException::class)
    suspend fun getInstalledApplications(): List<ApplicationInfo> =
        withContext(DispatcherProvider.mainDispatcher()) {
            proxy.getInstalledApplications()
        }

    /**
     * The creator hands the given context straight to ServiceProxy without taking its
     * applicationContext.
     */
    companion object : SingletonProvider<SotiAppInfoPolicy>(
        creator = { context -> SotiAppInfoPolicy(ServiceProxy(context)) }
    )

}
