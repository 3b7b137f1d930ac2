/*
 * Drives IxlaVexConnectionHandler against a real ConnectionService binder under Robolectric. The
 * test installs a scanner package with hardware and barcode-scanner metadata and registers an
 * IFeature through FeatureTransform, whose getData answers with a fixed scan. It then routes
 * bindService for that package's ConnectionService to a service created in this process. The
 * handler is then started, and the main looper is pumped until the loader callback receives a
 * configuration. The test checks the status, value and format, the key and params the feature was
 * asked for, and that the loader was hidden once.
 */
package net.quaritor.snap.module.ixlavex.barcodescanner

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import app.feature.IFeature
import config.BarcodeScannerConfiguration
import net.quaritor.ixlavex.ipc.services.ConnectionService
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import net.quaritor.snap.testing.Await
import net.quaritor.snap.utils.GsonHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import status.BarcodeScannerStatus

@RunWith(RobolectricTestRunner::class)
class IxlaVexConnectionHandlerTest {

    @Test
    fun scanResultComesBackFromTheScannerSocket() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = activity.application
        val pkg = "com.zebra.xts.scanner"
        val app = ApplicationInfo().apply {
            packageName = pkg
            metaData = Bundle().apply { putString("host", "hardware"); putString("type", "barcodeScanner") }
        }
        // The scanner package declares ConnectionService under its own package name, so a bind
        // intent naming that package and class can resolve.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; versionName = "1"; applicationInfo = app
            services = arrayOf(ServiceInfo().apply { packageName = pkg; name = ConnectionService::class.java.name; applicationInfo = app })
        })
        var asked: String? = null
        // The feature stores the key and params it is asked for in asked, and answers each getData
        // with status 0, value 4006381333931 and format EAN_13; the assertions below expect status
        // 0 to arrive as SUCCESS.
        FeatureTransform.Transformer().transform(context, object : IFeature {
            override fun init(caller: String, parameters: JSONObject): Any = ""
            override fun messageReceived(caller: String, message: JSONObject): Any = ""
            override fun onPreGetData(caller: String) {}
            override fun getData(caller: String, key: String, params: String): Any? {
                asked = "$key $params"
                return JSONObject().put("barcodeScannerStatus", 0).put("scannedValue", "4006381333931")
                    .put("errorMessage", "").put("barcodeFormat", "EAN_13")
            }
            override fun onPostGetData() {}
            override fun onDisconnected(packageName: String) {}
        }, emptyList())
        // The app's own package is reinstalled with a signature attached, so signature lookups for
        // the calling package return a non-empty array.
        val own = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        own.signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        shadowOf(context.packageManager).installPackage(own)
        // The binder comes from a ConnectionService built in this process, so the handler's
        // request reaches the feature registered above, as the asked check confirms.
        val binder = Robolectric.buildService(ConnectionService::class.java).create().get().onBind(Intent())
        val intent = Intent().setClassName(pkg, ConnectionService::class.java.name)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(pkg, ConnectionService::class.java.name), binder)
        // With this set, bindService calls onServiceConnected at once instead of posting it.
        shadowOf(context).setBindServiceCallsOnServiceConnectedDirectly(true)

        val handler = IxlaVexConnectionHandler()
        // The handler is built with its no-argument constructor, so its private gsonHelper field
        // is filled by reflection before use.
        IxlaVexConnectionHandler::class.java.getDeclaredField("gsonHelper").apply { isAccessible = true }.set(handler, GsonHelper())
        val results = mutableListOf<BarcodeScannerConfiguration>()
        var hidden = 0
        handler.initiateIxlaVexConnection(object : IHandleScannerLoader {
            override fun hideLoader() { hidden++ }
            override fun onScannedResult(configuration: BarcodeScannerConfiguration) { results += configuration }
        }, BarcodeScannerConfiguration(pkg), activity)

        // The result arrives through main-looper work, so the loop idles the looper every 20 ms
        // until a result comes or Await.TIMEOUT_MS passes; a timeout then shows up as 0 results in
        // the size check.
        val end = System.currentTimeMillis() + Await.TIMEOUT_MS
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertEquals(1, results.size)
        assertEquals(BarcodeScannerStatus.SUCCESS, results[0].status)
        assertEquals("4006381333931", results[0].scannedValue)
        assertEquals("EAN_13", results[0].barcodeFormat)
        // asked joins key and params with a space, so "Data {}" means key Data with empty JSON
        // params.
        assertEquals("Data {}", asked)
        // The loader is hidden exactly once for the single scan.
        assertEquals(1, hidden)
    }
}
