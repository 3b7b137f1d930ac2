/*
 * Runs a script through a ServiceProxy inside the main dispatcher and returns the service's
 * unified response, and the companion gives SingletonProvider the factory.
 */
package net.quaritor.mobicontrol.sharedservice.policy.script

import android.os.RemoteException
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

/**
 * Internal wrapper for script execution calls to the shared service.
 */
internal class SotiScriptExecutionPolicy(val proxy: ServiceProxy) {

    /**
     * The proxy is public here, so callers can reach it without going through this wrapper.
     */
    @Throws(RemoteException::class)
    suspend fun executeScript(script: String): SotiUnifiedServiceResponse =
        withContext(DispatcherProvider.mainDispatcher()) {
            // A RemoteException from this call is not caught and reaches the caller.
            proxy.executeScript(script)
        }

    /**
     * The factory wraps the application context from the given context in a new ServiceProxy.
     */
    companion object : SingletonProvider<SotiScriptExecutionPolicy>(
        { context -> SotiScriptExecutionPolicy(ServiceProxy(context.applicationContext)) },
    )
}
