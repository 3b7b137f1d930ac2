/*
 * Sends MCLockdown calls through MCLockdownProxy wrapped around a local MCLockdownStub, the
 * service, which records what arrives and answers with fixed responses. Each test compares what
 * the agent side sent with what the service received and what came back. The calls cover a profile
 * payload and a null one, the query calls, app lists that are null, empty or ordered, and an
 * install callback that the service stores and that is then called through a fresh proxy on its
 * binder.
 */
package net.quaritor.snap.mcconnect.lockdown

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.AIDLResponseError
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse
import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The agent's calls cross the lockdown binder through MCLockdownProxy and MCLockdownStub, as they
 * do between the two processes: arguments and results are parcelled both ways.
 */
@RunWith(RobolectricTestRunner::class)
class MCLockdownBinderTest {

    /** The service side, recording what arrives. */
    private class Service : MCLockdown.MCLockdownStub() {
        /**
         * Last payload received, null until applyLockdownProfile runs.
         */
        var payload: LockdownProfilePayload? = null
        /**
         * The last pair of lists received, with either side allowed to be null.
         */
        var lists: Pair<List<SnapAppDetails>?, List<SnapAppDetails>?>? = null
        /**
         * The callback that arrived in registerInstallCallback.
         */
        var installCallback: SnapAppInstallCallback? = null
        override fun isLockdownApplied() = true
        override fun getInstalledSnapApps() = InstalledSnapAppsResponse(true, listOf(SnapAppDetails("g1", appName = "Inventory")))
        /**
         * True only for package "g1" at version "3".
         */
        override fun isSnapAppInstalled(packageName: String?, version: String?) = IsSnapAppInstalledResponse(true, packageName == "g1" && version == "3")
        override fun registerInstallCallback(callback: SnapAppInstallCallback?) { installCallback = callback }
        override fun registerLockdownAppliedCallback(callback: MCLockdownAppliedCallback?) {}
        override fun disableLockdown() {}
        override fun registerCallback(callback: SnapAgentEnrolledCallback?) {}
        override fun resetLockdown() {}
        override fun configureSnapApp(packageName: String?, key: String?, value: String?) {}
        override fun installSnapApp(snapAppDetails: SnapAppDetails?) {}
        override fun applyLockdownProfile(lockdownProfilePayload: LockdownProfilePayload?): AIDLResponse {
            payload = lockdownProfilePayload
            // A null payload gets error 773 with message "empty", so the test sees a null cross as
            // null and an error cross back.
            return if (lockdownProfilePayload == null) AIDLResponse(false, AIDLResponseError(773, "empty")) else AIDLResponse(true)
        }
        override fun enableLockdown() {}
        override fun queryLockdownApplied() = IsMCLockdownAppliedResponse(true, false)
        override fun updateAppLists(allowedApps: List<SnapAppDetails>?, needDisabledApps: List<SnapAppDetails>?): AIDLResponse {
            lists = allowedApps to needDisabledApps
            return AIDLResponse(true)
        }
        /**
         * Always null, so a null result is checked crossing back.
         */
        override fun getSnapAppDetails(packageName: String?): SnapAppDetails? = null
    }

    private val service = Service()
    /**
     * The agent-side handle: every call on agent goes through the proxy into service.
     */
    private val agent: MCLockdown = MCLockdown.MCLockdownStub.MCLockdownProxy(service)

    @Test
    fun profileAndQueriesCrossTheBinderIntact() {
        val lockdownApp = SnapAppDetails("g1", "tenant", "env", "2026.0.0", "3", mcInstanceId = "mc-1")
        val settings = WebViewSettings(cacheMode = 2, allowDownload = true)

        val response = agent.applyLockdownProfile(LockdownProfilePayload(lockdownApp, "home-2", settings))

        assertEquals(AIDLResponse(true), response)
        // Compared with a newly built equal payload, so every field must survive the crossing.
        assertEquals(LockdownProfilePayload(lockdownApp, "home-2", settings), service.payload)
        assertEquals(AIDLResponseError(773, "empty"), agent.applyLockdownProfile(null).error)
        assertEquals(true, agent.isLockdownApplied)
        assertEquals(IsMCLockdownAppliedResponse(true, false), agent.queryLockdownApplied())
        assertEquals(true, agent.isSnapAppInstalled("g1", "3").isSnapAppInstalled)
        // single() fails unless exactly one app comes back.
        assertEquals("Inventory", agent.installedSnapApps.apps.single().appName)
        assertNull(agent.getSnapAppDetails("g1"))
    }

    @Test
    fun appListsKeepNullEmptyAndOrder() {
        val a = SnapAppDetails("a")
        val b = SnapAppDetails("b", isDisabled = true)

        // The empty list must arrive as empty, and the list order as sent.
        agent.updateAppLists(listOf(a, b), emptyList())
        assertEquals(listOf(a, b) to emptyList<SnapAppDetails>(), service.lists)

        // A null list must arrive as null, apart from an empty one.
        agent.updateAppLists(null, listOf(b))
        assertEquals(null to listOf(b), service.lists)
    }

    @Test
    fun installStatusReachesTheAgentsCallback() {
        val received = mutableListOf<SnapAppInstallStatus?>()
        // The service keeps what arrives for this callback in installCallback.
        agent.registerInstallCallback(object : SnapAppInstallCallback.SnapAppInstallCallbackStub() {
            override fun onInstallStatus(snapAppInstallStatus: SnapAppInstallStatus?) {
                received += snapAppInstallStatus
            }
        })
        val status = SnapAppInstallStatus(false, SnapAppDetails("g1"), AIDLResponseError(761, "failed"))

        // Wraps the stored callback's binder in a fresh proxy and calls it as the service side
        // would, so the status has to cross back to the stub above.
        SnapAppInstallCallback.SnapAppInstallCallbackStub.SnapAppInstallCallbackProxy(service.installCallback!!.asBinder())
            .onInstallStatus(status)

        // The failure status, with its error 761, arrives once and equal to the one sent.
        assertEquals(listOf(status), received)
    }
}
