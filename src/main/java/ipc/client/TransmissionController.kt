package ipc.client

import android.os.DeadObjectException
import android.os.RemoteException
import app.log.Logger
import app.xts.IpcChannel
import app.xts.XtsMessenger
import app.compat.XtsActionInfo
import app.collectors.CollectorFactory
import app.api.ConsumersMap
import javax.inject.Inject
import net.quaritor.ixlavex.ipc.model.Consumer
import net.quaritor.ixlavex.ipc.model.XTSResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * Class responsible for data firing.
 *
 * @param consumersMap map with registered consumers
 * @param ipcChannel removes consumers whose callback can no longer be reached
 * @param collectorFactory creates the data collector for an event
 */
class TransmissionController @Inject constructor(
        private val consumersMap: ConsumersMap,
        private val ipcChannel: IpcChannel,
        private val collectorFactory: CollectorFactory
) : XtsMessenger {

    private val tag = "XTremeSocket"

    private fun selectConsumers(allowedConsumers: List<String>): Collection<Consumer> {
        return consumersMap.all.filterValues {
            // With an empty list, every consumer whose id starts with "net.quaritor" is chosen.
            // Otherwise ids must match exactly. filterValues returns a new map, so removing a
            // consumer during delivery does not disturb this iteration.
            if (allowedConsumers.isEmpty()) it.uniqueId.startsWith("net.quaritor") else allowedConsumers.contains(it.uniqueId)
        }.values
    }

    /**
     * Send data to a specific application(s), such data is not collected by XtremeSocket.
     *
     * @param message data which must be sent using application protocol
     * @param to list of application unique identifiers;
     * if list is empty then every consumer whose identifier starts with "net.quaritor" receives it
     */
    override fun sendMessage(message: JSONObject, to: List<String>): Unit {
        Logger.verbose(tag, "sendMessage")
        // One response object is shared by all recipients.
        val resp = XTSResponse("xtSockMsg", message.toString())

        selectConsumers(to).forEach { consumer ->
            deliverData(consumer, resp)
        }
    }

    /**
     * Send data to the registered client(s) subscribed to the given key.
     * This data is built by the related collector for the event name.
     *
     * @param key message unique identifier
     * @param data a value required to build the message
     * @return applications which received data and applications the delivery failed for
     */
    @Throws(JSONException::class)
    override fun createMessage(key: String, data: Any): DeliveryResult {
        Logger.verbose(tag, "notifyEvent")
        // A JSONException from the collector propagates before anything is delivered.
        val dataCollector = collectorFactory.create(key, data)
        val json = dataCollector.collect()

        val resp = XTSResponse(key, json)
        val deliveredIds = ArrayList<String>()
        val failedIds = ArrayList<String>()
        // filter copies the matching consumers, so removing one during delivery is safe for this
        // loop. Each consumer ends up in exactly one of the two lists.
        consumersMap.all.values.filter { consumer ->
            consumer.keys.contains(key)
        }.forEach { consumer ->
            if(deliverData(consumer, resp)){
                deliveredIds.add(consumer.uniqueId)
            }else{
                failedIds.add(consumer.uniqueId)
            }
        }

        val actionInfo = DeliveryResult(deliveredIds, failedIds)
        // Dispatched only after every delivery has been attempted.
        XtsActionInfo().dispatch(resp, actionInfo)

        return actionInfo
    }

    private fun deliverData(consumer: Consumer, resp: XTSResponse): Boolean {
        return try {
            Logger.debug(tag, "deliverData: uniqueId: " + consumer.uniqueId)
            // A consumer without a callback still counts as delivered.
            consumer.callback?.onResponse(resp)
            true
        } catch (ex: DeadObjectException) {
            Logger.error(tag, "deliverData: " + ex.message)
            ipcChannel.removeConsumerById(consumer.uniqueId)
            false
        } catch (ex: RemoteException) {
            Logger.error(tag, "deliverData: " + ex.message)
            ipcChannel.removeConsumerById(consumer.uniqueId)
            false
        }
    }
}
