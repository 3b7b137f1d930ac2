package net.quaritor.ixlavex.ipc.services

import android.content.Context
import app.application.XTSApplication
import app.xts.XtsConnectionListener
import app.xts.XtsResponseListener
import app.xts.XtsService
import ipc.client.IpcConnection
import net.quaritor.ixlavex.ipc.model.XTSResponse
import org.json.JSONObject

/**
 * Stand-in for another app that uses the device-data service: it binds ConnectionService through
 * the library's client (IpcConnection) as such an app does, and keeps what the service sends it.
 */
class ConsumerApp(private val context: Context, private val servicePackage: String) :
    XtsConnectionListener, XtsResponseListener {

    val connection: IpcConnection = XTSApplication.getFeature().ipcConnection()
    val events = mutableListOf<XTSResponse>()
    val messages = mutableListOf<JSONObject>()
    var connected = false

    fun connect() = connection.connectService(context, servicePackage, this)

    fun schema(): JSONObject? = connection.getStatus()?.data?.let { JSONObject(it) }

    fun subscribe(keys: List<String>) = connection.registerListener(this, keys)

    fun disconnect() = connection.disconnect()

    override fun onConnected(id: String, service: XtsService) {
        connected = true
    }

    override fun onDisconnected(id: String) {
        connected = false
    }

    override fun onResponse(id: String, response: XTSResponse) {
        events += response
    }

    override fun onJsonMessage(id: String, message: JSONObject) {
        messages += message
    }
}
