package app.xts

import android.content.Context
import ipc.proxy.IpcProxy

interface XtsClient {

    fun connect(context: Context, serviceId: String, listener: XtsConnectionListener, api: XtsService): Boolean

    fun release()

    val ipcProxy: IpcProxy?

    fun setResponseListener(listener: XtsResponseListener?)

    val uniqueId: String

    /**
     * Binds the service and suspends until the connection is known; true when it was made.
     */
    suspend fun checkConnection(context: Context, serviceId: String): Boolean
}
