/*
 * Keeps the registry of connected consumers and announces arrivals and departures by system
 * broadcast. Adding stores the consumer and broadcasts a connected action. Removing by id drops
 * the consumer's subscriptions and registry entry, then broadcasts a disconnected action and
 * informs the application's feature object, all keyed by the same uniqueId.
 */
package ipc.client

import android.content.Intent
import app.application.XTSApplication
import app.log.Logger
import app.api.ConsumersMap
import app.api.SubscriptionController
import app.xts.IpcChannel
import javax.inject.Inject
import net.quaritor.ixlavex.ipc.model.Consumer

class ConsumerEventNotifier @Inject constructor(
    private val subscriptionController: SubscriptionController,
    private val consumersMap: ConsumersMap,
    private val xtsApplication: XTSApplication
) : IpcChannel {

    private val TAG = "XTremeSocket"

    override fun addConsumer(consumer: Consumer) {
        consumersMap.add(consumer)
        // A consumer with a null package name is still broadcast, with a null PACKAGE_NAME extra.
        broadcast("soti.ixlavex.ipc.conn.CONNECTED", consumer.packageName)
    }

    override fun removeConsumerById(uniqueId: String) {
        Logger.debug(TAG, "consumerDied: ")
        // Unknown ids are ignored. Consumers without a package name are removed but not
        // broadcast or reported.
        consumersMap.getConsumer(uniqueId)?.let { consumer ->
            subscriptionController.remove(uniqueId)
            consumersMap.remove(uniqueId)

            consumer.packageName?.let { packageName ->
                broadcast("soti.ixlavex.ipc.conn.DISCONNECTED", packageName)
                xtsApplication.iFeature.onDisconnected(packageName)
            }
        }
    }

    private fun broadcast(action: String, packageName: String?) {
        // The intent sets only an action and the PACKAGE_NAME extra, so delivery depends on which
        // receivers are registered for that action.
        xtsApplication.context.sendBroadcast(
            Intent().apply {
                this.action = action
                putExtra("PACKAGE_NAME", packageName)
            }
        )
    }
}
