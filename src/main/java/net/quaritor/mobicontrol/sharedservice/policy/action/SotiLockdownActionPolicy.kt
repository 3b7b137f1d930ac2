/*
 * Forwards lockdown actions and admin dialog requests to a ServiceProxy, running each call on
 * DispatcherProvider.mainDispatcher() while the caller suspends.
 */
package net.quaritor.mobicontrol.sharedservice.policy.action

import android.os.RemoteException
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

class SotiLockdownActionPolicy(private val proxy: ServiceProxy) {

    /**
     * The action string reaches the proxy unchanged, and any exception the proxy throws propagates
     * through withContext to the caller.
     */
    @Throws(RemoteException::class)
    suspend fun performAction(action: String) {
        withContext(DispatcherProvider.mainDispatcher()) {
            proxy.performAction(action)
        }
    }

    @Throws(RemoteException::class)
    suspend fun showAdminDialog() {
        withContext(DispatcherProvider.mainDispatcher()) {
            proxy.showAdminDialog()
        }
    }

    /**
     * The creator builds the policy on a ServiceProxy over the application context, not the
     * context passed in.
     */
    companion object : SingletonProvider<SotiLockdownActionPolicy>(
        creator = { context ->
            val app = context.applicationContext
            val proxy = ServiceProxy(app)
            SotiLockdownActionPolicy(proxy)
        }
    )
}
