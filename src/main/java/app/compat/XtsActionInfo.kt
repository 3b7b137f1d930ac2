/*
 * Serves as the IPC service's clock and its action log. now() gives wall-clock milliseconds, and
 * record and dispatch write debug lines stamped with it under the tag XTremeSocket.
 */
package app.compat

import app.api.TimeProvider
import app.log.Logger
import ipc.client.DeliveryResult
import javax.inject.Inject
import javax.inject.Singleton
import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.ipc.model.XTSResponse

/**
 * Records each action of the IPC service (its key, outcome and consumer) in the log.
 */
@Singleton
class XtsActionInfo @Inject constructor() : TimeProvider {

    private val tag = "XTremeSocket"

    override fun now(): Long = System.currentTimeMillis()

    fun record(response: XTSResponse, uniqueId: String = "") {
        // Any status other than the code of XTSStatus.SUCCESS logs the response's exception text
        // in place of SUCCESS.
        val outcome = if (response.statusCode == XTSStatus.SUCCESS.code) "SUCCESS" else response.exception.toString()
        Logger.debug(tag, "action ${response.key} [$uniqueId] at ${now()}: $outcome", false)
    }

    /**
     * Logs which consumers the event reached and which it failed for, as DeliveryResult lists
     * them.
     */
    fun dispatch(response: XTSResponse, result: DeliveryResult) {
        Logger.debug(tag, "event ${response.key} at ${now()}: delivered to ${result.successList}, failed for ${result.failureList}", false)
    }
}
