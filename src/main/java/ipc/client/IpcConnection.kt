package ipc.client

import android.content.Context
import app.application.XTSApplication
import app.xts.XtsClient
import app.xts.XtsConnectionListener
import app.xts.XtsResponseListener
import app.xts.XtsService
import ipc.proxy.IpcProxy
import javax.inject.Inject
import net.quaritor.ixlavex.ipc.model.Request
import org.json.JSONObject

/**
 * IpcConnection is used for communication with XtremeSocket.
 *
 * @param connectionController controller to create IPC connection
 * @param xtsApp used for holding context after establishing connection with IPC
 */
class IpcConnection @Inject constructor(
    private val connectionController: XtsClient,
    private val xtsApp: XTSApplication
) : XtsService {

    /**
     * Empty until connect or connectService copies the controller's id. Every remote call below
     * passes it.
     */
    private var uniqueId = ""

    /**
     * A missing proxy or version code, or a null from the helper, all report 0.
     */
    override fun getProtocolVersion() = RemoteCallHelper.executeOrNull("XTSockVersionCode") {
        connectionController.ipcProxy?.xtsVersionCode?.data?.toInt() ?: 0
    } ?: 0

    override val sessionId: String
        get() = RemoteCallHelper.executeOrNull("XTSockVersionName") {
            // When the proxy or versionName is missing, this yields null, which orEmpty turns
            // into an empty string, as it does a null from the
            // helper.
            connectionController.ipcProxy?.xtsVersionName?.data?.toString()
        }.orEmpty()

    override fun isConnected() = RemoteCallHelper.executeOrNull("isValidationEnabled") {
        // True only when data is "true", ignoring case. Null data gives false.
        connectionController.ipcProxy?.isValidationEnabled()?.data.toBoolean()
    } ?: false

    val ipcProxy: IpcProxy?
        get() = connectionController.ipcProxy

    override fun getStatus() = RemoteCallHelper.executeOrNull("schema") {
        connectionController.ipcProxy?.schema
    }

    override fun getInfo(attributes: List<Request>) = RemoteCallHelper.executeOrNull("getInfo") {
        connectionController.ipcProxy?.getInfo(uniqueId, attributes)
    }

    @Deprecated("This method is deprecated in 2024.0.3.39")
    override fun getInfoForIds(values: List<String>) = RemoteCallHelper.executeOrNull("subscribe") {
        connectionController.ipcProxy?.subscribe(uniqueId, values)
    }

    override fun sendJsonRequest(parameters: JSONObject) = RemoteCallHelper.executeOrNull("init") {
        connectionController.ipcProxy?.init(uniqueId, parameters.toString())
    }

    override fun sendJsonMessage(message: JSONObject) = RemoteCallHelper.executeOrNull("sendMessage") {
        connectionController.ipcProxy?.sendMessage(uniqueId, message.toString())
    }

    override fun sendRequests(requests: List<Request>) = RemoteCallHelper.executeOrNull("requestData") {
        connectionController.ipcProxy?.requestData(uniqueId, requests)
    }

    override fun registerListener(callback: XtsResponseListener, keys: List<String>) = RemoteCallHelper.executeOrNull("registerXTSListener") {
        // The listener is set before subscribing and stays set even when the subscribe fails or
        // returns an error.
        connectionController.setResponseListener(callback)
        val response = connectionController.ipcProxy?.subscribe(uniqueId, keys)
        // Success needs both a response and no error in it.
        response != null && response.exception == null
    } ?: false

    override fun disconnect() {
        connectionController.release()
    }

    override fun reset() {
        RemoteCallHelper.executeOrNull<Unit>("unregisterXTSListener") {
            // Cleared first so no callback reaches the old listener. The empty key list then
            // replaces the previous subscription.
            connectionController.setResponseListener(null)
            connectionController.ipcProxy?.subscribe(uniqueId, emptyList())
        }
    }

    /**
     * This function performs connection with XtremeSocket
     * It creates ipc connection and returns this service if the connection was established
     *
     * @param context: Context used to create ipc connection object
     * @param packageName: package name of the application
     * @return Returns XtsService object which can be used to interact with XTremeSocket, or null if the connection failed
     */
    suspend fun connect(context: Context, packageName: String): XtsService? {
        // Stored before connecting, and kept even when the connection fails.
        xtsApp.context = context
        val connected = connectionController.checkConnection(context, packageName)
        // Copied whether or not the check succeeded, so calls made after a failed connect still
        // use the controller's current id.
        uniqueId = connectionController.uniqueId
        return if (connected) this else null
    }

    /**
     * This function performs connection with XtremeSocket
     * It creates ipc connection and reports whether it was established
     *
     * @param context Context used to create ipc connection object
     * @param packageName Package name of the application
     * @param connectionListener Non-null callback to notify on creation of RemoteAidlSocket Service
     * @return Returns true if connection happened successfully otherwise false
     */
    fun connectService(context: Context, packageName: String, connectionListener: XtsConnectionListener): Boolean {
        // Stored before connecting, and kept even if the connection fails.
        xtsApp.context = context
        val connected = connectionController.connect(context, packageName, connectionListener, this)
        // Copied regardless of the result, as in connect.
        uniqueId = connectionController.uniqueId
        return connected
    }
}
