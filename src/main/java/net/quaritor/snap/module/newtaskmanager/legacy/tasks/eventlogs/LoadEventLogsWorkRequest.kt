/*
 * Reads the event log list items for one device, resolving their text through
 * LocalisedMessageMapper. It then posts them via runOnUiThread in a "LOAD_LOGS_COMPLETE" message
 * under the key "loglist". If the deviceId input is missing, the cast to String throws before any
 * read.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs

import messaging.MessengerUtils
import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.util.concurrent.ConcurrentHashMap
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.EventLogListItem
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.LocalisedMessageMapper

class LoadEventLogsWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var eventLogsDaoHelper: EventLogsDaoHelper

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    @Inject
    private lateinit var localisedMessageMapper: LocalisedMessageMapper

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        val deviceId = getInputValue(Keys.deviceId) as String
        // addAll copies the helper's items into a new list, so the message carries a list owned by
        // this request rather than the list the helper returned.
        val logList = mutableListOf<EventLogListItem>()
        val eventLogListItems = eventLogsDaoHelper.getEventLogListItems(deviceId, localisedMessageMapper)
        logList.addAll(eventLogListItems)
        runOnUiThread {
            // ConcurrentHashMap rejects null values; here the only value is logList, which is
            // never null.
            val params: MutableMap<String, Any> = ConcurrentHashMap()
            params["loglist"] = logList
            messengerUtils.sendMessage("LOAD_LOGS_COMPLETE", params)
        }
        return super.doWork()
    }
}
