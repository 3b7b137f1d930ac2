/*
 * Describes a named socket with an attached JSON object and returns it as a schema in version 1 or
 * 2. The init block injects schemaBuilder before any call. Version 2 is built from this instance
 * on first request and then cached.
 */
package app.ipc

import app.application.XTSApplication
import app.transform.types.FeatureKey
import net.quaritor.ixlavex.error.exceptions.SchemaException
import org.json.JSONArray
import org.json.JSONObject
import schema.SchemaBuilder
import javax.inject.Inject

data class Socket(
    val name: String,
    val host: String?,
    val type: String?,
    var appName: String = "",
    var version: String = "",
    var signature: String = ""
) {
    private lateinit var schemaV2: JSONArray

    @Inject
    lateinit var schemaBuilder: SchemaBuilder

    /**
     * Not a constructor property, so equals, hashCode and copy ignore it, and a copy starts with
     * an empty object.
     */
    var json = JSONObject()

    init {
        XTSApplication.getFeature().injectReceiver(this)
    }

    val schemaVersion get() = json.optInt(FeatureKey.SCHEMA_VERSION.value, 1)

    // Return schema by version
    @Throws(SchemaException::class)
    fun getSchema(version: Int = 1) = when(version) {
        1 -> {
            json
        }
        2 -> {
            // Generate and cache schema version 2
            if (!::schemaV2.isInitialized) {
                schemaV2 = schemaBuilder.generateSchemaV2(this)
            }
            schemaV2
        }
        else -> {
            throw SchemaException("Requested schema version is not available")
        }
    }
}
