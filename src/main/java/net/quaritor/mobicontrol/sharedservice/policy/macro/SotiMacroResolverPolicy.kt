/*
 * Resolves a macro string by passing it to a ServiceProxy inside the main dispatcher, and the
 * companion gives SingletonProvider the factory for instances.
 */
package net.quaritor.mobicontrol.sharedservice.policy.macro

import android.os.RemoteException
import app.coroutines.DispatcherProvider
import app.coroutines.SingletonProvider
import kotlinx.coroutines.withContext
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy

/**
 * Internal wrapper for macro resolution calls to the shared service.
 */
internal class SotiMacroResolverPolicy(private val proxy: ServiceProxy) : MacroResolverPolicy {


    @Throws(RemoteException::class)
    override suspend fun resolveMacro(macro: String): String = withContext(DispatcherProvider.mainDispatcher()) {
        // Any RemoteException from the proxy reaches the caller, as the Throws annotation
        // declares.
        proxy.resolveMacro(macro)
    }

    /**
     * The factory builds the proxy from the application context, not the passed context itself.
     */
    companion object : SingletonProvider<SotiMacroResolverPolicy>(
        { context -> SotiMacroResolverPolicy(ServiceProxy(context.applicationContext)) },
    )

}
