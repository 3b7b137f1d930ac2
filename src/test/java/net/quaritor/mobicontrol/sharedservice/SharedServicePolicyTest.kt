/*
 * Each test installs AgentSharedService in this process, runs a policy or ServiceProxy call and
 * checks what the agent recorded or sent back. The proxy calls suspend and depend on main-looper
 * work, so call runs them on a worker thread while waitFor keeps idling the main looper; callback
 * results are awaited the same way. Without installAgent no service answers the action, and the
 * call fails.
 */
package net.quaritor.mobicontrol.sharedservice

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.RemoteException
import kotlinx.coroutines.runBlocking
import net.quaritor.mobicontrol.agent.AgentSharedService
import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy
import net.quaritor.mobicontrol.sharedservice.policy.macro.SotiMacroResolverPolicy
import net.quaritor.mobicontrol.sharedservice.policy.script.SotiScriptExecutionPolicy
import net.quaritor.mobicontrol.sharedservice.proxy.ServiceProxy
import net.quaritor.snap.testing.Await
import net.quaritor.snap.ui.activities.lockdown.LockdownMacroResolver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's calls on the agent's shared service go through the policies, the proxy that resolves
 * the service by its intent action, and the binder contract, to the agent stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SharedServicePolicyTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /** Installs the agent: its service is found by the action and bound to the stand-in. */
    private fun installAgent(): AgentSharedService {
        val agent = Robolectric.buildService(AgentSharedService::class.java).create().get()
        val component = ComponentName(context.packageName, AgentSharedService::class.java.name)
        val packageManager = shadowOf(context.packageManager)
        // The component is registered with a filter for ACTION so resolving that action finds it,
        // while the bind mapping is keyed by an intent naming the component directly.
        packageManager.addServiceIfNotPresent(component)
        packageManager.addIntentFilterForService(component, IntentFilter(AgentSharedService.ACTION))
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setComponent(component), component, agent.onBind(Intent(AgentSharedService.ACTION))
        )
        return agent
    }

    /** Runs the main looper (binding and the policies' main-dispatcher calls) until done() holds. */
    private fun waitFor(done: () -> Boolean) {
        // On timeout the loop just ends, leaving the following assertion to fail.
        val deadline = System.currentTimeMillis() + Await.TIMEOUT_MS
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets the other thread make progress between looper runs.
            Thread.sleep(10)
        }
    }

    @Test
    fun macroOfAnActionIsResolvedByTheAgentAndTheActionSentToIt() {
        val agent = installAgent()
        agent.setDeviceValue("DEVICENAME", "Front desk")
        var resolved: String? = null

        LockdownMacroResolver.resolveMacro(SotiMacroResolverPolicy(ServiceProxy(context)), "tel:%DEVICENAME%/%UNKNOWN%") { resolved = it }
        waitFor { resolved != null }
        // DEVICENAME is replaced by the agent's value while the unknown macro stays as written.
        assertEquals("tel:Front desk/%UNKNOWN%", resolved)

        LockdownMacroResolver.performAction(SotiLockdownActionPolicy(ServiceProxy(context)), resolved!!)
        waitFor { agent.commands.isNotEmpty() }
        // single() also shows that exactly one command reached the agent.
        val command = JSONObject(agent.commands.single())
        assertEquals(ServiceProxy.COMMAND_PERFORM_ACTION, command.getString("command"))
        assertEquals("tel:Front desk/%UNKNOWN%", command.getString("action"))
    }

    @Test
    fun registeredListenerReceivesTheAgentsEventsUntilUnregistered() {
        val agent = installAgent()
        val proxy = ServiceProxy(context)
        val received = mutableListOf<String>()
        val listener = object : SotiEventListener.SotiEventListenerStub() {
            override fun onResponse(result: SotiUnifiedServiceResponse) {
                received += result.responseData.getString("type")
            }
        }

        // call returns null when the block threw nothing, so these asserts check that register and
        // unregister succeeded.
        assertNull(call { proxy.register(listener) })
        agent.refreshLockdown()
        assertNull(call { proxy.unregister() })
        agent.refreshLockdown()

        // Only the refresh between register and unregister reaches the listener.
        assertEquals(listOf("LOCKDOWN_REFRESH"), received)
    }

    @Test
    fun scriptIsExecutedByTheAgentAndItsResponseReturned() {
        val agent = installAgent()
        var response: SotiUnifiedServiceResponse? = null

        assertNull(call { response = SotiScriptExecutionPolicy(ServiceProxy(context)).executeScript("lock_screen") })

        // The agent records the script name, and the returned response echoes it in its command
        // field.
        assertEquals(listOf("lock_screen"), agent.scripts)
        assertEquals("lock_screen", response!!.responseData.getString("command"))
    }

    @Test
    fun withoutTheAgentTheCallFails() {
        val failure = call { SotiMacroResolverPolicy(ServiceProxy(context)).resolveMacro("%MODEL%") }
        // With no service installed for the action, the call ends in a RemoteException, which call
        // returns instead of throwing.
        assertTrue(failure is RemoteException)
    }

    /** Runs a suspend call on a worker thread while the main looper runs; returns what it threw. */
    private fun call(block: suspend () -> Unit): Throwable? {
        var done = false
        var thrown: Throwable? = null
        Thread {
            try {
                runBlocking { block() }
            } catch (t: Throwable) {
                thrown = t
            }
            // done is set after a success or a caught failure alike, so waitFor stops once the
            // block has finished, however it ended.
            done = true
        }.start()
        waitFor { done }
        return thrown
    }
}
