package app.collectors

import net.quaritor.ixlavex.ipc.model.Request
import org.json.JSONException

/** Collects one value for the IPC service as text. */
fun interface Collector {
    fun collect(): String?
}

/**
 * Makes the collector of each kind of IPC call: the app's info, its schema, the value of a
 * requested feature, and the data of an event sent to subscribers.
 */
interface CollectorFactory {

    fun forId(id: String): Collector

    fun schema(): Collector

    fun forRequest(id: String, request: Request): Collector

    @Throws(JSONException::class)
    fun create(key: String, data: Any): Collector
}
