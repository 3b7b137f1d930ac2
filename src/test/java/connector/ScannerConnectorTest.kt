package connector

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.os.Bundle
import app.application.XTSApplication
import app.feature.IFeature
import kotlinx.coroutines.runBlocking
import net.quaritor.ixlavex.ipc.services.ConnectionService
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerConnectorTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun installSocketApp(packageName: String, host: String?, type: String?) {
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            metaData = Bundle().apply {
                host?.let { putString("host", it) }
                type?.let { putString("type", it) }
            }
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "3.1"
            applicationInfo = app
            services = arrayOf(ServiceInfo().apply {
                this.packageName = packageName
                name = ConnectionService::class.java.name
                applicationInfo = app
            })
        })
    }

    @Test
    fun findsTheScannerSocketsAndConnectsToOne() {
        installSocketApp("com.example.scanner", "hardware", "barcodeScanner")
        installSocketApp("com.example.printer", "hardware", "printer")
        installSocketApp("com.example.plain", null, null)

        val sockets = ScannerConnector.getSockets(context, "hardware", "barcodeScanner")

        assertEquals(setOf("com.example.scanner"), sockets.keys)
        assertEquals("3.1", sockets.getValue("com.example.scanner").version)

        FeatureTransform.Transformer().transform(context, object : IFeature {
            override fun init(caller: String, parameters: JSONObject): Any = ""
            override fun messageReceived(caller: String, message: JSONObject): Any = ""
            override fun onPreGetData(caller: String) {}
            override fun getData(caller: String, key: String, params: String): Any? = null
            override fun onPostGetData() {}
            override fun onDisconnected(packageName: String) {}
        }, emptyList())
        // This app calls the socket's service; in one process both sides are this app, signed once.
        val own = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        own.signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        shadowOf(context.packageManager).installPackage(own)
        val binder = Robolectric.buildService(ConnectionService::class.java).create().get().onBind(Intent())
        val intent = Intent().setClassName("com.example.scanner", ConnectionService::class.java.name)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName("com.example.scanner", ConnectionService::class.java.name), binder
        )
        shadowOf(context).setBindServiceCallsOnServiceConnectedDirectly(true)

        val service = runBlocking { ScannerConnector.connect(context, "com.example.scanner") }

        assertTrue(service != null && XTSApplication.getFeature().consumersMap().getAll().isNotEmpty())
        service!!.disconnect()
    }
}
