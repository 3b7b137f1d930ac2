package settings

import org.json.JSONObject

/** Reads the stored schema details (schemaVersion, schemaHash) that SchemaBuilder saves. */
object ConfigStore {
    fun loadSchemaDetails(): JSONObject = Preferences.get("schemaDetails")?.let { JSONObject(it) } ?: JSONObject()
}
