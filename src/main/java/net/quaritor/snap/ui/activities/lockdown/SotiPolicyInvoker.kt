package net.quaritor.snap.ui.activities.lockdown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.sharedservice.SotiEventListener
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy
import net.quaritor.mobicontrol.sharedservice.policy.event.SotiEventPolicy
import net.quaritor.mobicontrol.sharedservice.policy.notification.SotiNotificationPolicy
import net.quaritor.snap.utils.Logger

/**
 * Starts the shared-service policies' suspend calls for Java callers (the internal ones keep
 * their plain JVM names for them). Each call runs on its own
 * coroutine and returns at once; a failure of the call is logged.
 */
object SotiPolicyInvoker {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun invoke(name: String, block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                Logger.logException("[SotiPolicyInvoker][$name] call to the shared service failed", e)
            }
        }
    }

    fun showAdminDialog(policy: SotiLockdownActionPolicy) = invoke("showAdminDialog") { policy.showAdminDialog() }

    @JvmName("cancelNotification")
    internal fun cancelNotification(policy: SotiNotificationPolicy, key: String) =
        invoke("cancelNotification") { policy.cancelNotification(key) }

    /**
     * The listener receives the active notifications once the agent has answered.
     */
    @JvmName("getNotifications")
    internal fun getNotifications(policy: SotiNotificationPolicy, listener: LockdownNotificationListener) =
        invoke("getNotifications") { listener.onNotificationReceived(policy.getNotifications()) }

    fun register(policy: SotiEventPolicy, listener: SotiEventListener) = invoke("register") { policy.register(listener) }

    fun unregister(policy: SotiEventPolicy) = invoke("unregister") { policy.unregister() }
}
