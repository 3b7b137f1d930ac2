package web.request

import com.microsoft.identity.common.java.nativeauth.util.d_2
import java.net.URL
import org.json.JSONObject

/**
 * Base class for the HTTP requests.
 */
abstract class HttpRequest : d_2 {
    /**
     * An abstract class for the request body.
     */
    abstract class RequestBody : d_2 {
        /**
         * The body for the request in string format.
         */
        abstract val content: String
    }
    /**
     * The URL for the request.
     */
    abstract var url: URL
    /**
     * The headers for the request in (key, value) format.
     */
    abstract var headers: Map<String, String>
    /**
     * The body for the request.
     */
    abstract val body: RequestBody

    companion object {
        /**
         * Converts the specified [map] into a JSON string; the receiver is not used.
         */
        fun <K, V> Map<K, V>.toJsonString(map: Map<String, String>): String {
            // Only string keys and values are accepted, so mapOf("k" to "v") yields {"k":"v"}. Any
            // map can be the receiver, even an empty one.
            val jsonString = JSONObject(map).toString()
            return jsonString
        }
    }
}
