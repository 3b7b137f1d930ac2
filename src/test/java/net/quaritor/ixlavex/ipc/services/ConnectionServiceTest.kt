package net.quaritor.ixlavex.ipc.services

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import app.application.XTSApplication
import app.feature.IFeature
import app.transform.keys.Feature
import app.transform.types.ReturnType
import ipc.proxy.IpcProxy
import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.ipc.model.Request
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class ConnectionServiceTest {

    /** The app's side of the features: what the service asks the app for. */
    private class HostFeature : IFeature {
        val disconnected = mutableListOf<String>()
        override fun init(caller: String, parameters: JSONObject): Any = JSONObject().put("started", caller)
        override fun messageReceived(caller: String, message: JSONObject): Any = message
        override fun onPreGetData(caller: String) {}
        override fun getData(caller: String, key: String, params: String): Any? = when (key) {
            "battery" -> 80
            "device" -> JSONObject().put("model", "Pixel").put("ids", org.json.JSONArray().put("a").put("b"))
            else -> null
        }
        override fun onPostGetData() {}
        override fun onDisconnected(packageName: String) {
            disconnected += packageName
        }
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val feature = HostFeature()
    private lateinit var binder: IpcProxy.Stub

    @Before
    fun setUp() {
        FeatureTransform.Transformer().transform(
            context, feature, listOf(
                Feature.newPollFeature("battery", "Battery", ReturnType.INTEGER, "%", null, 60, null),
                Feature.newObject("device", arrayListOf(Feature("model", ReturnType.STRING))),
                Feature.newEvent("scan", "Barcode scanned")
            )
        )
        install(context.packageName, APP_UID, APP_SIGNATURE)
        binder = Robolectric.buildService(ConnectionService::class.java).create().get().onBind(Intent()) as IpcProxy.Stub
        val intent = Intent().setClassName(context.packageName, ConnectionService::class.java.name)
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(context.packageName, ConnectionService::class.java.name), binder
        )
        shadowOf(context).setBindServiceCallsOnServiceConnectedDirectly(true)
    }

    private fun install(packageName: String, uid: Int, signature: ByteArray) {
        val pm = shadowOf(context.packageManager)
        val info = runCatching { context.packageManager.getPackageInfo(packageName, 0) }.getOrNull()
            ?: PackageInfo().apply { this.packageName = packageName }
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature(signature))
        pm.installPackage(info)
        pm.setNameForUid(uid, packageName)
        pm.setPackagesForUid(uid, packageName)
    }

    private fun consumerOf(packageName: String) =
        XTSApplication.getFeature().consumersMap().getAll().values.firstOrNull { it.packageName == packageName }

    @Test
    fun consumerConnectsReadsSchemaReceivesEventAndDisconnects() {
        install(CONSUMER, CONSUMER_UID, APP_SIGNATURE)
        ShadowBinder.setCallingUid(CONSUMER_UID)
        val consumer = ConsumerApp(context, context.packageName)

        assertTrue(consumer.connect())
        assertTrue(consumer.connected)
        assertTrue(consumerOf(CONSUMER) != null)

        val schema = consumer.schema()!!
        assertEquals(2, schema.getInt("schemaVersion"))
        assertEquals("EVENT", schema.getJSONObject("scan").getString("featureType"))
        assertEquals("INTEGER", schema.getJSONObject("battery").getString("returnType"))

        assertTrue(consumer.subscribe(listOf("scan")))
        val result = XTSApplication.getFeature().xtsMessenger()
            .createMessage("scan", JSONObject().put("n", "code").put("v", "12345"))
        assertEquals(1, result.successList.size)
        assertEquals("scan", consumer.events.single().key)
        assertEquals("12345", JSONObject(consumer.events.single().data!!).getString("v"))

        XTSApplication.getFeature().xtsMessenger().sendMessage(JSONObject().put("text", "hello"), result.successList)
        assertEquals("hello", consumer.messages.single().getString("text"))

        consumer.disconnect()
        assertFalse(consumer.connected)
        assertNull(consumerOf(CONSUMER))
        assertEquals(listOf(CONSUMER), feature.disconnected)
    }

    @Test
    fun requestedValuesComeFromTheAppAndJsonPathsReadIntoThem() {
        install(CONSUMER, CONSUMER_UID, APP_SIGNATURE)
        ShadowBinder.setCallingUid(CONSUMER_UID)
        val consumer = ConsumerApp(context, context.packageName)
        consumer.connect()

        val values = consumer.connection.sendRequests(
            listOf(Request("battery"), Request("\$.device.model"), Request("\$.device.ids[1]"), Request("\$.device.["))
        )!!
        assertEquals("80", values["battery"]!!.data)
        assertEquals("Pixel", values["\$.device.model"]!!.data)
        assertEquals("b", values["\$.device.ids[1]"]!!.data)
        assertEquals(XTSStatus.INVALID_JSONPATH, values["\$.device.["]!!.exception!!.status)

        val info = JSONObject(consumer.connection.getInfo(listOf(Request("battery")))!!.data!!)
        assertEquals(context.packageName, info.getString("packageName"))
        assertEquals(80, info.getInt("battery"))

        assertFalse(consumer.subscribe(listOf("unknown")))
        consumer.disconnect()
    }

    @Test
    fun callerSignedByAnotherSignerIsRefused() {
        install(INTRUDER, INTRUDER_UID, OTHER_SIGNATURE)
        ShadowBinder.setCallingUid(INTRUDER_UID)
        val intruder = ConsumerApp(context, context.packageName)

        intruder.connect()

        assertFalse(intruder.connected)
        assertNull(consumerOf(INTRUDER))
        val schema = binder.schema
        assertNull(schema.data)
        assertEquals(XTSStatus.SIGNATURE_MISMATCH, schema.exception!!.status)
    }

    companion object {
        const val CONSUMER = "net.quaritor.consumer"
        const val INTRUDER = "com.example.intruder"
        const val APP_UID = 10001
        const val CONSUMER_UID = 10123
        const val INTRUDER_UID = 10456
        val APP_SIGNATURE = byteArrayOf(1, 2, 3, 4)
        val OTHER_SIGNATURE = byteArrayOf(9, 8, 7, 6)
    }
}
