package net.quaritor.snap.module.lockdown.service

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Looper
import android.webkit.WebView
import android.app.Notification
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.coroutines.SingletonProvider
import net.quaritor.mobicontrol.sharedservice.policy.action.SotiLockdownActionPolicy
import net.quaritor.mobicontrol.sharedservice.policy.event.SotiEventPolicy
import net.quaritor.mobicontrol.sharedservice.policy.macro.SotiMacroResolverPolicy
import net.quaritor.mobicontrol.sharedservice.policy.notification.SotiNotificationPolicy
import net.quaritor.mobicontrol.sharedservice.policy.script.SotiScriptExecutionPolicy
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Process
import android.service.notification.StatusBarNotification
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.quaritor.snap.R
import net.quaritor.snap.utils.PreferenceUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject
import net.quaritor.mobicontrol.agent.AgentLockdownClient
import net.quaritor.mobicontrol.agent.AgentSharedService
import net.quaritor.snap.database.AppConfigDao
import net.quaritor.snap.database.McLockdownAppDetailDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails
import net.quaritor.snap.mcconnect.lockdown.WebViewSettings
import net.quaritor.snap.mcconnect.response.AIDLResponse
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse
import net.quaritor.snap.model.db.AppConfigInfo
import net.quaritor.snap.module.appsyncmanager.AppSyncListener
import net.quaritor.snap.module.appsyncmanager.AppSyncManager
import net.quaritor.snap.module.enrollment.utils.CertificateDetector
import net.quaritor.snap.module.settings.GlobalSettingsManager
import net.quaritor.snap.ui.activities.lockdown.LockdownAppActivity
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.StorageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBinder
import org.robolectric.util.ReflectionHelpers.ClassParameter
import net.quaritor.snap.testing.Await
import net.quaritor.snap.testing.TenantApps
import net.quaritor.snap.testing.WebAppHost
import messaging.MessengerUtils
import preferences.AppSharedPreferences
import tenantserver.TenantServer
import java.io.File

/**
 * The device-management agent (its stand-in) binds MCLockdownService, calls it across the binder
 * as it does on a device, and the kiosk screen shows what it applied.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LockdownKioskTest.ReleaseSignedAgent::class])
class LockdownKioskTest {

    /**
     * The agent is signed with its maker's release certificate, which can't be had: the hash the
     * platform gives for the agent's certificate is that certificate's. Other packages keep theirs.
     */
    @Implements(CertificateDetector::class)
    class ReleaseSignedAgent {
        @RealObject
        private lateinit var real: CertificateDetector

        @Implementation
        fun getSha256SignatureHash(packageName: String, packageManager: PackageManager): String? =
            if (packageName == AGENT) AGENT_CERTIFICATE_SHA256
            else Shadow.directlyOn(real, CertificateDetector::class.java, "getSha256SignatureHash",
                ClassParameter.from(String::class.java, packageName), ClassParameter.from(PackageManager::class.java, packageManager))
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val lockdownApp = SnapAppDetails(APP_GUID, TENANT_GUID, ENVIRONMENT_GUID, "2026.0.0", APP_VERSION, "Front desk", mcInstanceId = "mc-7")
    private lateinit var agentService: AgentSharedService

    private fun <T> get(type: Class<T>): T = ServiceLocator.getInstance().injector.getInstance(type)

    @Before
    fun setUp() {
        // A new process: the app's injector and the agent policies' singletons start empty.
        ServiceLocator::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        WebAppHost.freshInjector(context)
        val singleton = SingletonProvider::class.java.getDeclaredField("value").apply { isAccessible = true }
        listOf(SotiEventPolicy, SotiNotificationPolicy, SotiLockdownActionPolicy, SotiMacroResolverPolicy, SotiScriptExecutionPolicy)
            .forEach { singleton.set(it, null) }
        // The device enrolled in the tenant that the agent manages, as enrolment leaves it.
        val preferences = get(AppSharedPreferences::class.java)
        preferences.setToken(DEVICE, "token")
        preferences.saveTenantIdentifier(DEVICE, TENANT_GUID)
        preferences.saveDeviceId(DEVICE)
        installPackage(AGENT, AGENT_UID, byteArrayOf(1, 2, 3))
        installPackage(INTRUDER, INTRUDER_UID, byteArrayOf(4, 5, 6))
        ShadowBinder.setCallingUid(AGENT_UID)
        // The app's lockdown service, bound by its component; the agent's shared service, by its action.
        val lockdownService = Robolectric.buildService(MCLockdownService::class.java).create().get()
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            AgentLockdownClient.serviceIntent(context), ComponentName(context, MCLockdownService::class.java), lockdownService.onBind(null)
        )
        agentService = Robolectric.buildService(AgentSharedService::class.java).create().get()
        val component = ComponentName(context.packageName, AgentSharedService::class.java.name)
        shadowOf(context.packageManager).addServiceIfNotPresent(component)
        shadowOf(context.packageManager).addIntentFilterForService(component, IntentFilter(AgentSharedService.ACTION))
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setComponent(component), component, agentService.onBind(Intent(AgentSharedService.ACTION))
        )
    }

    private fun installPackage(packageName: String, uid: Int, certificate: ByteArray) {
        @Suppress("DEPRECATION")
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            signatures = arrayOf(Signature(certificate))
        })
        shadowOf(context.packageManager).setPackagesForUid(uid, packageName)
    }

    private fun connectAgent(): AgentLockdownClient {
        val agent = AgentLockdownClient(context)
        assertTrue(agent.bind())
        waitFor { agent.isConnected }
        return agent
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + Await.TIMEOUT_MS
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /** The lockdown app as the installer leaves it: its files, its app row, its lockdown row marked installed. */
    private fun installLockdownApp() {
        val folder = get(StorageHelper::class.java).getAppEnvironmentDirectory(DEVICE, APP_ID, ENVIRONMENT_ID)
        File(folder).mkdirs()
        File(folder, "appconfig.json").writeText("""{"appId":$APP_ID,"appName":"Front desk","version":"$APP_VERSION","environmentId":"$ENVIRONMENT_ID"}""")
        File(folder, "index.html").writeText("<html><body>kiosk</body></html>")
        val info = GsonHelper().fromJson(
            """{"appId":"$APP_ID","identifier":"$APP_VERSION","appName":"Front desk","version":"$APP_VERSION","environmentId":"$ENVIRONMENT_ID","appGuid":"$APP_GUID",
               "environmentGuid":"$ENVIRONMENT_GUID","status":"Installed","deviceId":"$DEVICE","tenantId":"7"}""", AppConfigInfo::class.java
        )
        get(AppConfigDao::class.java).saveAppDetail(info, DEVICE)
        get(McLockdownAppDetailDaoHelper::class.java)
            .storeLockdownAppDetail(DEVICE, APP_GUID, ENVIRONMENT_GUID, APP_VERSION, APP_ID.toString(), ENVIRONMENT_ID, APP_VERSION)
    }

    private fun openKiosk(): ActivityController<LockdownAppActivity> {
        val controller = Robolectric.buildActivity(LockdownAppActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun loadedUrl(activity: LockdownAppActivity): String? =
        shadowOf(activity.cordovaWebView.engine.view as WebView).lastLoadedUrl

    /** The agent applies the profile of the lockdown app, which is then installed. */
    private fun applyProfileAndInstall(agent: AgentLockdownClient) {
        assertEquals(AIDLResponse(true), agent.applyLockdownProfile(lockdownApp, "home-2", WebViewSettings(allowDownload = true)))
        val stored = get(McLockdownAppDetailDaoHelper::class.java)
        waitFor { stored.getLockdownAppDetail(DEVICE)?.homeScreenId == "home-2" }
        installLockdownApp()
    }

    @Test
    fun agentAppliesAProfileAndTheKioskOpensItsApp() {
        val agent = connectAgent()
        assertEquals(IsMCLockdownAppliedResponse(true, false), agent.lockdown().queryLockdownApplied())

        applyProfileAndInstall(agent)

        val kiosk = openKiosk().get()

        assertTrue(loadedUrl(kiosk), loadedUrl(kiosk)!!.contains("/Apps/$APP_ID/$ENVIRONMENT_ID/index.html"))
        assertEquals(listOf(AIDLResponse(true)), agent.lockdownAppliedResponses)
        assertEquals(IsMCLockdownAppliedResponse(true, true), agent.lockdown().queryLockdownApplied())
        assertTrue(agent.lockdown().isSnapAppInstalled(APP_GUID, APP_VERSION).isSnapAppInstalled)
        assertFalse(agent.lockdown().isSnapAppInstalled(APP_GUID, "2.0").isSnapAppInstalled)
        // A new profile for the running app switches the kiosk app's home screen.
        val homeScreens = exec(kiosk, "LockdownPlugin", "registerHomeScreenSwitchListener", "[]")
        agent.applyLockdownProfile(lockdownApp, "home-3", null)
        waitFor { homeScreens.size == 2 }
        assertEquals(listOf("home-2", "home-3"), homeScreens.map { it.strMessage })
    }

    @Test
    fun agentRevokesTheLockdownAndTheKioskCloses() {
        val agent = connectAgent()
        applyProfileAndInstall(agent)
        val kiosk = openKiosk().get()
        assertFalse(kiosk.isFinishing)

        agent.lockdown().enableLockdown()

        waitFor { kiosk.isFinishing }
        waitFor { get(McLockdownAppDetailDaoHelper::class.java).getLockdownAppDetail(DEVICE) == null }
    }

    @Test
    fun withoutAnInstalledAppTheKioskShowsTheDefaultPage() {
        val kiosk = openKiosk().get()

        assertEquals(LockdownAppActivity.DEFAULT_LOCKDOWN_PAGE, loadedUrl(kiosk))
    }

    @Test
    fun aCallerWithoutTheAgentsCertificateIsRefused() {
        val agent = connectAgent()
        ShadowBinder.setCallingUid(INTRUDER_UID)

        assertEquals(781, agent.lockdown().queryLockdownApplied().error!!.errorCode)
        assertEquals(781, agent.applyLockdownProfile(lockdownApp, "home-2", null).error!!.errorCode)
        assertFalse(agent.lockdown().queryLockdownApplied().isSnapAgentEnrolled)
    }

    @Test
    fun installingAnAppForTheAgentReportsTheOutcomeToIt() {
        val agent = connectAgent()
        enableInternet()

        agent.lockdown().installSnapApp(lockdownApp)

        // The MC instance must reach the tenant's server first; this device has no server to reach.
        waitFor { agent.lockdownAppliedResponses.isNotEmpty() }
        assertEquals(785, agent.lockdownAppliedResponses.single().error!!.errorCode)
    }

    @Test
    fun agentHasTheKioskAppInstalledFromTheTenantServer() {
        val server = TenantServer().start(0)
        try {
            get(AppSharedPreferences::class.java).setToken(DEVICE, null)
            val device = TenantApps.enrol(server, "kiosk")
            TenantApps.publish(server, "kiosk", 81, "4", "Kiosk", "1.0", "<html><body>kiosk</body></html>")
            val kioskApp = SnapAppDetails("app-81", get(AppSharedPreferences::class.java).getTenantGuid(device), "env-4", "2026.0.0", "1.0", mcInstanceId = "mc-8")
            // The tenant's apps carry their guids (nothing in the app sets this device setting yet).
            PreferenceUtils.getPreferences(context, device).edit().putBoolean("isGuidEnabled", true).commit()
            val agent = connectAgent()
            enableInternet()

            assertEquals(AIDLResponse(true), agent.applyLockdownProfile(kioskApp, "home-1", null))
            val kiosk = openKiosk().get()
            assertEquals(LockdownAppActivity.DEFAULT_LOCKDOWN_PAGE, loadedUrl(kiosk))
            agent.lockdown().installSnapApp(kioskApp)

            TenantApps.runServicesUntil { agent.installStatuses.isNotEmpty() && agent.lockdownAppliedResponses.isNotEmpty() }
            assertTrue(agent.installStatuses.single().isSuccess)
            assertTrue(get(McLockdownAppDetailDaoHelper::class.java).getLockdownAppDetail(device)!!.isLockdownAppInstall())
            // The open kiosk leaves the default page for the installed app, and the agent hears that lockdown is applied.
            waitFor { loadedUrl(kiosk)!!.contains("/Apps/81/4/index.html") }
            assertEquals(listOf(AIDLResponse(true)), agent.lockdownAppliedResponses)
        } finally {
            server.stop()
        }
    }

    @Test
    fun offlineTheAgentHearsThatTheAppsItsPolicyAddsCanNotBeInstalled() {
        val agent = connectAgent()
        installLockdownApp()
        // The MC instance reached the tenant's server with an earlier policy; the device is now offline.
        get(AppSharedPreferences::class.java).setInstanceIdUpdated(DEVICE, true)
        get(AppSharedPreferences::class.java).saveMcInstanceId(DEVICE, ENVIRONMENT_GUID)
        val installed = SnapAppDetails(APP_GUID, TENANT_GUID, ENVIRONMENT_GUID, "2026.0.0", APP_VERSION)
        val added = SnapAppDetails("app-guid-8", TENANT_GUID, ENVIRONMENT_GUID, "2026.0.0", "1.0")

        assertEquals(AIDLResponse(true), agent.lockdown().updateAppLists(listOf(installed, added), emptyList()))

        assertEquals(listOf("app-guid-8"), agent.installStatuses.map { it.snapAppDetails!!.appGuid })
        assertEquals(792, agent.installStatuses.single().aidlResponseError!!.errorCode)
    }

    @Test
    fun anAppThatFailsToInstallIsReportedToTheAgentByItsGuids() {
        val server = TenantServer().start(0)
        try {
            get(AppSharedPreferences::class.java).setToken(DEVICE, null)
            val device = TenantApps.enrol(server, "kiosk")
            val published = TenantApps.publish(server, "kiosk", 82, "5", "Inventory", "1.0", "<html><body>inventory</body></html>")
            // The package lacks its appconfig.json, so the catalogue sync's installation of the app fails.
            val broken = java.io.ByteArrayOutputStream()
            java.util.zip.ZipOutputStream(broken).use { it.putNextEntry(java.util.zip.ZipEntry("index.html")); it.write("<html></html>".toByteArray()) }
            server.records.putFile(published.get("PackagePath").asString, broken.toByteArray())
            PreferenceUtils.getPreferences(context, device).edit().putBoolean("isGuidEnabled", true).commit()
            val agent = connectAgent()

            TenantApps.sync(device)
            TenantApps.runServicesUntil { agent.installStatuses.isNotEmpty() }

            val status = agent.installStatuses.single()
            assertEquals(761, status.aidlResponseError!!.errorCode)
            assertEquals(listOf("app-82", "env-5", "1.0"), status.snapAppDetails!!.let { listOf(it.appGuid, it.environmentId, it.appVersionId) })
        } finally {
            server.stop()
        }
    }

    private fun enableInternet() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @Test
    fun kioskDrawerShowsTheAgentsNotificationsAndClearAllRemovesThem() {
        val kiosk = openKiosk().get()
        exec(kiosk, "LockdownPlugin", "enableNotificationDrawer", "[]")
        val badges = exec(kiosk, "LockdownPlugin", "onNotification", "[]")
        waitFor { agentService.isListening }

        agentService.postNotification(StatusBarNotification("com.example.mail", "com.example.mail", 1, null, 0, 0,
            Notification.Builder(context, "agent").setContentTitle("New mail").build(), Process.myUserHandle(), null, 1L))

        val drawer = kiosk.findViewById<RecyclerView>(R.id.notificationsRecyclerView)
        waitFor { (drawer.adapter?.itemCount ?: 0) > 1 }
        assertEquals("com.example.mail", JSONObject(badges.last().strMessage).getString("packageId"))
        kiosk.findViewById<View>(R.id.clearAllTxtView).performClick()
        waitFor { agentServiceNotifications().isEmpty() }
    }

    @Test
    fun pullingDownFromTheTopOfTheKioskPageOpensTheNotificationDrawer() {
        val kiosk = openKiosk().get()
        exec(kiosk, "LockdownPlugin", "enableNotificationDrawer", "[]")
        waitFor { agentService.isListening }
        agentService.postNotification(StatusBarNotification("com.example.mail", "com.example.mail", 1, null, 0, 0,
            Notification.Builder(context, "agent").setContentTitle("New mail").build(), Process.myUserHandle(), null, System.currentTimeMillis() - 60000))
        val page = kiosk.findViewById<View>(R.id.appView)

        // The page is at its top: scrolling further up is clamped, and the web view reports the top.
        View::class.java.getDeclaredMethod("overScrollBy", *Array(8) { Int::class.java }, Boolean::class.java)
            .apply { isAccessible = true }.invoke(page, 0, -100, 0, 0, 0, 0, 0, 0, true)
        // A finger drags down the page (Robolectric gives the web view no frame, so the page gets the touches directly).
        val down = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 40f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> page.dispatchTouchEvent(MotionEvent.obtain(down, down + y.toLong(), action, 540f, y, 0)) }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        val drawer = kiosk.findViewById<RecyclerView>(R.id.notificationsRecyclerView)
        waitFor { kiosk.findViewById<View>(R.id.notificationDrawer).isShown && (drawer.adapter?.itemCount ?: 0) > 1 }
    }

    private fun agentServiceNotifications() =
        net.quaritor.mobicontrol.sharedservice.SotiUnifiedService.SotiUnifiedServiceStub
            .asInterface(agentService.onBind(Intent(AgentSharedService.ACTION))).activeNotifications

    /**
     * Runs a plugin action the way cordova.exec reaches it: the running kiosk's PluginManager, on
     * the bridge's thread while the main looper runs.
     */
    private fun exec(kiosk: LockdownAppActivity, service: String, action: String, args: String): MutableList<PluginResult> {
        val results = java.util.concurrent.CopyOnWriteArrayList<PluginResult>()
        val callback = object : CallbackContext("$service.$action", kiosk.cordovaWebView) {
            override fun sendPluginResult(pluginResult: PluginResult) {
                results += pluginResult
            }
        }
        val plugin = kiosk.cordovaWebView.pluginManager.getPlugin(service)
        val bridge = Thread { plugin.execute(action, args, callback) }.apply { start() }
        waitFor { !bridge.isAlive }
        return results
    }

    @Test
    fun lockdownPluginResolvesMacrosAndSendsActionsToTheAgent() {
        val kiosk = openKiosk().get()
        agentService.setDeviceValue("DEVICENAME", "Front desk")

        val macro = exec(kiosk, "LockdownPlugin", "mcMacro", "[\"%DEVICENAME%\"]")
        waitFor { macro.isNotEmpty() }
        assertEquals("Front desk", macro.single().strMessage)

        val action = exec(kiosk, "LockdownPlugin", "mcAction", """[{"scheme":"tel:","uri":"tel:%DEVICENAME%","typeId":0}]""")
        waitFor { agentService.commands.isNotEmpty() }
        assertEquals(PluginResult.Status.OK.ordinal, action.single().status)
        assertEquals("tel:Front desk", JSONObject(agentService.commands.single()).getString("action"))
    }

    @Test
    fun macroDetailsPluginSendsTheAgentsDeviceDetails() {
        applyProfileAndInstall(connectAgent())
        PreferenceUtils.getPreferences(context, DEVICE).edit().putBoolean("isMcMacroEnabled", true).commit()
        agentService.setDeviceValue("MCDEVICENAME", "Front desk")
        val kiosk = openKiosk().get()

        val details = exec(kiosk, "MCMacroDetailsPlugin", "getMCMacroDetails", "[]")

        val device = JSONObject(details.single().strMessage).getJSONObject("data").getJSONObject("mcDeviceDetails")
        assertEquals("Front desk", device.getString("deviceName"))
        assertEquals("Android", device.getString("platform"))
    }

    @Test
    fun deletingAnotherDeviceLeavesTheKioskDevicesSettings() {
        val settings = get(GlobalSettingsManager::class.java)
        settings.setDeviceBlocked(DEVICE, true)
        val kiosk = openKiosk().get()

        // What DeleteDeviceUserService sends once the tenant of another device here is deleted.
        get(MessengerUtils::class.java).sendEventWithData("DELETE_DEVICE_CONTAINER", mapOf("deviceId" to "dev-other"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(settings.isDeviceBlocked(DEVICE))
        assertFalse(kiosk.isFinishing)
    }

    @Test
    fun aKioskOpenedBeforeEnrolmentOutlivesTheServerDeletingTheDevice() {
        val server = TenantServer().start(0)
        try {
            // The agent puts the kiosk up before the app is enrolled: the kiosk manages no device.
            get(AppSharedPreferences::class.java).setToken(DEVICE, null)
            val kiosk = openKiosk().get()
            val device = TenantApps.enrol(server, "kiosk")
            server.tenants.deleteDevice(server.tenants.tenants.getValue("kiosk").devices.values.single().id)

            // The next catalogue sync meets the server's 481, and INTENT_DEVICE_DELETED names the device.
            get(AppSyncManager::class.java).syncApps(device, object : AppSyncListener {})
            // The alert flag is set once the broadcast is sent; the kiosk's receiver then has it.
            TenantApps.runServicesUntil { PreferenceUtils.getPreferences(context, device).getBoolean("deviceDeletedAlert", false) }

            assertFalse(kiosk.isFinishing)
            assertEquals(LockdownAppActivity.DEFAULT_LOCKDOWN_PAGE, loadedUrl(kiosk))
        } finally {
            server.stop()
        }
    }

    companion object {
        const val AGENT = "net.quaritor.mobicontrol.pioneer"
        const val AGENT_UID = 10077
        const val INTRUDER = "com.example.intruder"
        const val INTRUDER_UID = 10078
        /** The SHA-256 of the agent's release certificate, as MCConnectCallerHelper knows it. */
        const val AGENT_CERTIFICATE_SHA256 = "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67"
        const val DEVICE = "dev-kiosk"
        const val TENANT_GUID = "tenant-guid-7"
        const val APP_GUID = "app-guid-7"
        const val ENVIRONMENT_GUID = "env-guid-7"
        const val APP_VERSION = "1.0"
        const val APP_ID = 71
        const val ENVIRONMENT_ID = "9"
    }
}
