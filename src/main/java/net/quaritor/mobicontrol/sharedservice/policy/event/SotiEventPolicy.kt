/*
 * Registers and unregisters a SotiEventListener with a ServiceProxy, running each call on
 * DispatcherProvider.mainDispatcher() while the caller suspends until it completes.
 */
package net.quaritor.mobicontrol.sharedservice.policy.event

import android.os.RemoteException
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.SotiEventListener
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

class SotiEventPolicy(private val proxy: ServiceProxy) {

    @Throws(RemoteException::class)
    suspend fun register(listener: SotiEventListener) {
        withContext(DispatcherProvider.mainDispatcher()) {
            proxy.register(listener)
        }
    }

    /**
     * No listener is passed here, so the proxy alone decides what unregister removes.
     */
    @Throws(RemoteException::class)
    suspend fun unregister() {
        withContext(DispatcherProvider.mainDispatcher()) {
            proxy.unregister()
        }
    }

    /**
     * The creator builds the policy on a ServiceProxy over the application context of the given
     * context.
     */
    companion object : SingletonProvider<SotiEventPolicy>(
        creator = { context ->
            val app = context.applicationContext
            val proxy = ServiceProxy(app)
            SotiEventPolicy(proxy)
        }
    )
}
