/*
 * Carries a crash report's device details and writes them out as JSON.
 */
package app.ipc

import org.json.JSONObject

/** Device details written into a crash report. */
data class ReportMetadata(
    val hostAddress: String,
    val model: String,
    val serial: String,
    val deviceId: String,
    val deviceModel: String,
    val osVersion: String
) {
    /**
     * Each call builds a new JSONObject whose keys match the property names.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("hostAddress", hostAddress)
        put("model", model)
        put("serial", serial)
        put("deviceId", deviceId)
        put("deviceModel", deviceModel)
        put("osVersion", osVersion)
    }
}
