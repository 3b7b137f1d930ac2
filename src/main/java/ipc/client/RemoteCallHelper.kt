/*
 * Runs remote actions so that failures come back as values instead of propagating.
 */
package ipc.client

import android.os.RemoteException
import app.log.Logger
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.ipc.model.XTSResponse

object RemoteCallHelper {

    private const val TAG = "XTremeSocket"

    fun executeToResponse(key: String, action: () -> String?) = try {
        XTSResponse(key, action(), null)
    } catch (e: XTSException) {
        e.printStackTrace()
        // Library exceptions keep their own status; any other throwable becomes UNKNOWN, with its
        // message and class name.
        XTSResponse(key, null, e.toXTSException())
    } catch (e: Throwable) {
        e.printStackTrace()
        XTSResponse(key, null, XTSException(e.message, XTSStatus.UNKNOWN, e::class.java.name))
    }

    /**
     * Every throwable, Errors included, is logged under key and turned into null, so a null result
     * looks the same as an action returning null.
     */
    fun <T> executeOrNull(key: String, action: () -> T) = try {
        action()
    } catch (exception: RemoteException) {
        exception.printStackTrace()
        Logger.error(TAG, "$key: ${exception.message}")
        null
    } catch (exception: Throwable) {
        exception.printStackTrace()
        Logger.error(TAG, "$key: ${exception.message}")
        null
    }
}
