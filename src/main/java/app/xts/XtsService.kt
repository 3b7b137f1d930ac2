/*
 * Declares the calls made over a connection to the service: protocol version, connection check,
 * reset and disconnect, listener registration, and requests sent as Request lists or JSON objects.
 * Each request call returns an XTSResponse, a map of them keyed by string, or null.
 */
package app.xts

import net.quaritor.ixlavex.ipc.model.Request
import net.quaritor.ixlavex.ipc.model.XTSResponse
import org.json.JSONObject

interface XtsService {

    fun getProtocolVersion(): Int

    fun isConnected(): Boolean

    fun reset()

    fun disconnect()

    /**
     * With signatures omitted, an empty list is used.
     */
    fun registerListener(callback: XtsResponseListener, signatures: List<String> = emptyList()): Boolean

    /**
     * With requests omitted, an empty list is used.
     */
    fun getInfo(requests: List<Request> = emptyList()): XTSResponse?

    fun getStatus(): XTSResponse?

    fun sendRequests(requests: List<Request>): Map<String, XTSResponse>?

    fun sendJsonRequest(message: JSONObject): XTSResponse?

    fun sendJsonMessage(message: JSONObject): XTSResponse?

    val sessionId: String

    @Deprecated(message = "This method is deprecated in 2024.0.3.39")
    fun getInfoForIds(signatures: List<String>): XTSResponse?
}
