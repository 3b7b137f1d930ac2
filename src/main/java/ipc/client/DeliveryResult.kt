/*
 * Two string lists carried to and from JSON under the successList and failureList keys.
 */
package ipc.client

import org.json.JSONArray
import org.json.JSONObject

data class DeliveryResult(
    val successList: List<String>,
    val failureList: List<String>
) {

    companion object {
        private const val SUCCESS_LIST_KEY = "successList"
        private const val FAILURE_LIST_KEY = "failureList"

        fun fromJson(json: JSONObject): DeliveryResult {
            // A missing key, or one that does not hold an array, gives an empty list instead of an
            // error.
            val successes = parseStringList(json.optJSONArray(SUCCESS_LIST_KEY) ?: JSONArray())
            val failures = parseStringList(json.optJSONArray(FAILURE_LIST_KEY) ?: JSONArray())
            return DeliveryResult(successes, failures)
        }
    }

    fun toJson(): JSONObject = JSONObject().apply {
        put(SUCCESS_LIST_KEY, JSONArray(successList))
        put(FAILURE_LIST_KEY, JSONArray(failureList))
    }
}

/**
 * Elements are read by index, so their order is kept.
 */
private fun parseStringList(jsonArray: JSONArray): List<String> = (0 until jsonArray.length()).map {
    jsonArray.getString(it)
}
