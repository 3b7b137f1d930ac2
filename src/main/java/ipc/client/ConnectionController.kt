/*
 * Binds to a fixed service class inside a given package, registers this object with it as a
 * consumer, and passes the service's callbacks on to a response listener. connect starts the bind
 * and reports the outcome through the connection listener. checkConnection starts the bind and
 * suspends until onServiceConnected finishes registration, then resumes with the result. Every
 * binder change goes through setBinder, which notifies listeners. The fields hold shared state, so
 * context and packageName must be set before bindService runs. release unregisters while the
 * binder is still held, then unbinds.
 */
package ipc.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.util.Log
import app.log.Logger
import app.xts.XtsClient
import app.xts.XtsConnectionListener
import app.xts.XtsResponseListener
import app.xts.XtsService
import ipc.proxy.IpcProxy
import ipc.proxy.ResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.ipc.model.Consumer
import net.quaritor.ixlavex.ipc.model.XTSResponse
import org.json.JSONObject
import java.util.UUID
import javax.inject.Inject

class ConnectionController @Inject constructor() : ResponseListener.Stub(), XtsClient, ServiceConnection {

    private val TAG = "XTremeSocket"
    /**
     * Random per instance; sent with connectAck and disconnectAck so the service can tell this
     * consumer apart from others.
     */
    override val uniqueId: String = UUID.randomUUID().toString()

    private var context: Context? = null
    private var packageName: String? = null
    private var connectionListener: XtsConnectionListener? = null
    private var listener: XtsResponseListener? = null
    private var ipc: XtsService? = null

    private var binder: IBinder? = null
    /**
     * Non-null only while checkConnection is suspended; resumed at most once and then cleared.
     */
    private var continuation: Continuation<Boolean>? = null
    /**
     * Result of the latest connectAck; checkConnection reads its exception after waking.
     */
    private var response: XTSResponse? = null

    override fun connect(
        context: Context,
        packageName: String,
        connectionListener: XtsConnectionListener,
        ipc: XtsService
    ): Boolean {
        Logger.debug(TAG, "connectService async: ")

        this.context = context.applicationContext
        this.packageName = packageName
        this.connectionListener = connectionListener
        this.ipc = ipc

        // True only means the bind request was accepted; the connection itself arrives later in
        // onServiceConnected.
        return bindService()
    }

    override val ipcProxy: IpcProxy?
        get() = binder?.let {
            IpcProxy.Stub.asInterface(it)
        }

    override fun onResponse(response: XTSResponse) {
        Log.d(TAG, "onEvent: from $packageName")

        // Messages with this key go to onJsonMessage as parsed JSON, and null data becomes an
        // empty object. All others are passed on whole. packageName!! throws if neither connect
        // nor checkConnection ran first.
        if (response.key == "xtSockMsg") {
            listener?.onJsonMessage(packageName!!, response.data?.let { JSONObject(it) } ?: JSONObject())
        } else {
            listener?.onResponse(packageName!!, response)
        }
    }

    override fun setResponseListener(responseListener: XtsResponseListener?) {
        listener = responseListener
    }

    override suspend fun checkConnection(
        context: Context,
        packageName: String
    ): Boolean {
        Logger.debug(TAG, "connectService: ")

        this.context = context.applicationContext
        this.packageName = packageName

        val success = bindServiceAndWait()

        val xtsException = response?.exception
        // A failed bind with no recorded exception just returns false; a registration rejected
        // with an exception is rethrown to the caller.
        if (!success && xtsException != null) {
            throw xtsException
        }
        return success
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        Logger.debug(TAG, "onServiceConnected: ")
        setBinder(binder)

        // With no binder there is nothing to register, so a waiting checkConnection gets false.
        if (binder == null) {
            resumeConnectWaiter(false)
            return
        }

        // A rejected registration has already called release here, so listeners hear of the
        // disconnect before the waiter is resumed.
        val connected = registerConsumer()
        Logger.error(TAG, "$packageName: connect ack is $connected")
        resumeConnectWaiter(connected)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.debug(TAG, "onServiceDisconnected: ")
        // Only clears the binder; a waiting continuation is not resumed here.
        setBinder(null)
    }

    private suspend fun bindServiceAndWait(): Boolean {
        Logger.debug(TAG, "bindServiceAndWait: ")
        // Resumed from onServiceConnected with the result of the consumer registration
        return suspendCoroutine { cont ->
            continuation = cont

            // A refused bind never reaches onServiceConnected, so the waiter is resumed at once.
            // The field is cleared first so a stray callback cannot resume it a second time.
            if (!bindService()) {
                continuation = null
                cont.resume(false)
            }
        }
    }

    private fun resumeConnectWaiter(connected: Boolean) {
        // Resuming a Continuation twice throws, hence the clearing right after.
        continuation?.resume(connected)
        continuation = null
    }

    private fun setBinder(binder: IBinder?) {
        Logger.debug(TAG, "setBinder: $binder")
        this.binder = binder
        notifyConnectionChanged()
    }

    override fun release() {
        Logger.debug(TAG, "disconnectService: async")
        try {
            // Unregister before clearing the binder, because ipcProxy is null once the
            // binder is gone.
            sendDisconnectAck()
            listener = null

            setBinder(null)
            // unbindService throws IllegalArgumentException when not bound; catching it still lets
            // connectionListener be cleared below.
            context?.unbindService(this)
        } catch (ex: IllegalArgumentException) {
            Logger.error(TAG, "disconnectService: IllegalArgumentException")
        }
        connectionListener = null
    }

    private fun bindService(): Boolean {
        Logger.debug(TAG, "bindService:")
        val intent = Intent()
        intent.setClassName(packageName!!, "net.quaritor.ixlavex.ipc.services.ConnectionService")
        // BIND_AUTO_CREATE starts the service if it is not already running.
        return context!!.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    private fun registerConsumer(): Boolean {
        // With no proxy, response stays null and the method returns true.
        response = ipcProxy?.connectAck(Consumer(uniqueId, this))
        return if (response?.exception != null) {
            release()
            false
        } else {
            true
        }
    }

    private fun sendDisconnectAck() {
        try {
            // Does nothing when the proxy is null; only XTSException is caught.
            ipcProxy?.disconnectAck(uniqueId)
        } catch (e: XTSException) {
            Logger.error(TAG, "disconnectACK: ${e.message}")
        }
    }

    private fun notifyConnectionChanged() {
        try {
            // On disconnect both listeners are told; on connect only connectionListener, and ipc must
            // already be set by connect.
            if (binder == null) connectionListener?.onDisconnected(packageName!!).also {
                // Because the safe call short-circuits the whole chain, this listener is told only
                // when connectionListener is non-null.
                listener?.onDisconnected(packageName!!)
            } else connectionListener?.onConnected(packageName!!, ipc!!)
        } catch (dead: DeadObjectException){
            connectionListener = null
            dead.printStackTrace()
        }
    }
}
