/*
 * Deletes the event logs through EventLogsDaoHelper.cleanUpEventLogs and then posts a "LOAD_LOGS"
 * message through MessengerUtils via runOnUiThread, so the message is sent only after the cleanup
 * call has returned. The init block fills the injected fields before doWork can use them.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs

import messaging.MessengerUtils
import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import net.quaritor.snap.database.EventLogsDaoHelper
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest

class DeleteEventLogsWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var eventLogsDaoHelper: EventLogsDaoHelper

    @Inject
    private lateinit var messengerUtils: MessengerUtils

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        eventLogsDaoHelper.cleanUpEventLogs()
        runOnUiThread {
            messengerUtils.sendMessage("LOAD_LOGS")
        }
        return super.doWork()
    }
}
