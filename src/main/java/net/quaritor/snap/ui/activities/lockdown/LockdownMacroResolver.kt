package net.quaritor.snap.ui.activities.lockdown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy
import net.quaritor.mobicontrol.sharedservice.policy.macro.MacroResolverPolicy
import net.quaritor.snap.utils.Logger

/**
 * Resolves MC macros and performs MC actions of the lockdown home screen through the agent. Calls
 * return at once; the resolved value reaches onResolved when the agent has answered. A null
 * policy or a failed call is logged and onResolved is not called.
 */
object LockdownMacroResolver {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal fun resolveMacro(policy: MacroResolverPolicy?, macro: String, onResolved: (String) -> Unit) {
        if (policy == null) {
            Logger.logError("[LockdownMacroResolver][resolveMacro] macro resolver policy is null")
            return
        }
        scope.launch {
            try {
                onResolved(policy.resolveMacro(macro))
            } catch (e: Exception) {
                Logger.logException("[LockdownMacroResolver][resolveMacro] unable to resolve $macro", e)
            }
        }
    }

    fun performAction(policy: SotiLockdownActionPolicy?, action: String) {
        if (policy == null) {
            Logger.logError("[LockdownMacroResolver][performAction] action policy is null")
            return
        }
        scope.launch {
            try {
                policy.performAction(action)
            } catch (e: Exception) {
                Logger.logException("[LockdownMacroResolver][performAction] unable to perform $action", e)
            }
        }
    }
}
