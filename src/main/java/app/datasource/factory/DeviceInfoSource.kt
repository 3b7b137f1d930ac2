/*
 * Validates and stores which app features an IPC consumer subscribes to: subscribe checks the
 * consumer id in ConsumersMap and every key against the names of the app's items before it
 * replaces that consumer's keys, while unsubscribe and remove only clear them.
 */
package app.datasource.factory

import app.api.ConsumersMap
import app.api.SubscriptionController
import app.application.XTSApplication
import javax.inject.Inject
import net.quaritor.ixlavex.error.XTSException
import net.quaritor.ixlavex.error.XTSStatus
import net.quaritor.ixlavex.error.validation.request.InvalidConsumerException

/**
 * The SubscriptionController of the IPC service (bound in PlatformBindingsModule): a consumer's
 * keys must name features of the app.
 */
class DeviceInfoSource @Inject constructor(
    private val app: XTSApplication,
    private val consumersMap: ConsumersMap
) : SubscriptionController {

    override fun subscribe(uniqueId: String, keys: List<String>) {
        val consumer = consumersMap.getConsumer(uniqueId) ?: throw InvalidConsumerException(uniqueId)
        val features = app.items.map { it.name }.toSet()
        // Keys must match item names exactly; with items a and b, keys [a, c] throw with [c] in
        // the message.
        val unknown = keys.filterNot { it in features }
        if (unknown.isNotEmpty()) {
            throw XTSException("Not features of this app: $unknown", XTSStatus.INVALID_SUBSCRIPTION_LIST)
        }
        // Clearing comes after every check, so a rejected call leaves the old keys in place; an
        // accepted call replaces them rather than merging.
        consumer.keys.clear()
        consumer.keys.addAll(keys)
    }

    override fun unsubscribe(uniqueId: String) {
        // An unknown id does nothing here, and no exception is thrown.
        consumersMap.getConsumer(uniqueId)?.keys?.clear()
    }

    override fun remove(uniqueId: String) {
        unsubscribe(uniqueId)
    }
}
