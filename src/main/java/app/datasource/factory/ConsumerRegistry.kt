/*
 * Keeps connected IPC consumers in a ConcurrentHashMap keyed by unique id, and add replaces any
 * consumer that has the same id. getAll returns a HashMap snapshot that later adds and removes do
 * not change.
 */
package app.datasource.factory

import app.api.ConsumersMap
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import net.quaritor.ixlavex.ipc.model.Consumer

/** The ConsumersMap of the IPC service (bound in PlatformBindingsModule). */
@Singleton
class ConsumerRegistry @Inject constructor() : ConsumersMap {

    private val consumers = ConcurrentHashMap<String, Consumer>()

    override fun add(consumer: Consumer) {
        consumers[consumer.uniqueId] = consumer
    }

    override fun getConsumer(uniqueId: String): Consumer? = consumers[uniqueId]

    override fun remove(uniqueId: String) {
        consumers.remove(uniqueId)
    }

    override fun getAll(): Map<String, Consumer> = HashMap(consumers)
}
