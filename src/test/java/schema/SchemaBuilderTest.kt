package schema

import app.application.XTSApplication
import app.feature.IFeature
import app.ipc.Socket
import app.transform.keys.Feature
import app.transform.keys.Feature.Companion.applyToFeatures
import app.transform.types.FeatureType
import app.transform.types.ReturnType
import net.quaritor.ixlavex.error.exceptions.SchemaException
import net.quaritor.ixlavex.transform.feature.FeatureTransform
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SchemaBuilderTest {

    private val context = RuntimeEnvironment.getApplication()

    private val feature = object : IFeature {
        override fun init(caller: String, parameters: JSONObject): Any = ""
        override fun messageReceived(caller: String, message: JSONObject): Any = ""
        override fun onPreGetData(caller: String) {}
        override fun getData(caller: String, key: String, params: String): Any? = null
        override fun onPostGetData() {}
        override fun onDisconnected(packageName: String) {}
    }

    @Test
    fun socketSchemaV2GroupsFeaturesOfTheSameServices() {
        val features = listOf(
            Feature.newPollFeature("battery", "Battery", ReturnType.INTEGER, "%", 5, 60, null),
            Feature.newPollFeature("signal", "Signal", ReturnType.INTEGER, "dBm", null, 30, null)
        ).applyToFeatures(listOf("power")) +
            listOf(Feature.newEvent("scan", "Barcode scanned")).applyToFeatures(listOf("scanner"))
        FeatureTransform.Transformer().transform(context, feature, features)

        val socket = Socket("net.quaritor.scanner", "host", "scanner", "Scanner", "1.0", "AB")
        socket.json = XTSApplication.getFeature().xtsApplication().getSchema()
        val groups = socket.getSchema(2) as org.json.JSONArray

        assertEquals(2, groups.length())
        val byServices = (0 until groups.length()).map { groups.getJSONObject(it) }.associateBy { it.getString("fLst") }
        val power = byServices.getValue("power")
        assertEquals("net.quaritor.scanner", power.getString("pid"))
        assertEquals(2, power.getJSONArray("tList").length())
        val scan = byServices.getValue("scanner").getJSONArray("tList").getJSONObject(0)
        assertEquals("Barcode scanned", scan.getString("msg"))
        assertEquals(FeatureType.EVENT.value, scan.getInt("dtyp"))
    }

    @Test
    fun featuresThatBreakTheSchemaRulesAreRejected() {
        val reserved = Feature("battery", ReturnType.INTEGER).apply { params["returnType"] = "x" }
        assertThrows(SchemaException::class.java) {
            FeatureTransform.Transformer().transform(context, feature, listOf(reserved))
        }
        assertThrows(SchemaException::class.java) {
            Feature.newLiveViewFeature("level", "Level", ReturnType.INTEGER, "%", listOf(0, 10, 5, 20, 0, 0, 0, 0, 0, 0), null, 60, null)
        }
        assertThrows(SchemaException::class.java) { Feature("undefined", ReturnType.UNDEFINED) }
    }
}
