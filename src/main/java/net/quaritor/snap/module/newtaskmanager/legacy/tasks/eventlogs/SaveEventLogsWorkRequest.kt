/*
 * Stores a single EventLog input as an EventLogsEntity row. A null input is skipped. Otherwise
 * saveEventLog stamps the log with the device's androidId and a formatted timestamp, serialises it
 * with GsonHelper and inserts the row. Any exception in that work is logged and swallowed, so
 * doWork still returns the base result.
 */
package net.quaritor.snap.module.newtaskmanager.legacy.tasks.eventlogs

import android.content.Context
import androidx.work.WorkerParameters
import com.google.inject.Inject
import java.text.SimpleDateFormat
import entity.EventLogsEntity
import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.guice.ServiceLocator
import net.quaritor.snap.model.DeviceIdStore
import net.quaritor.snap.model.db.EventLog
import net.quaritor.snap.module.newtaskmanager.Keys
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.LegacyBaseWorkRequest
import net.quaritor.snap.utils.GsonHelper
import net.quaritor.snap.utils.Logger
import net.quaritor.snap.utils.SnapUtils

class SaveEventLogsWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var roomDatabaseHelper: RoomDatabaseProvider

    @Inject
    private lateinit var appConfig: DeviceIdStore

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        val eventLog = getInputValue(Keys.eventLog) as EventLog?
        if (eventLog != null) {
            saveEventLog(eventLog)
        }
        return super.doWork()
    }

    private fun saveEventLog(eventLog: EventLog) {
        try {
            val logTimestampDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S ZZZ")
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // The single S gives milliseconds without padding, so 7 ms prints as ":7". ZZZ adds an
            // offset such as "-0500".
            val formattedTimeStamp = logTimestampDateFormat.format(eventLog.timestamp)
            // Formatting to yyyy-MM-dd and parsing it back keeps only the calendar day, as
            // midnight in the default time zone.
            val date = dateFormat.parse(dateFormat.format(eventLog.timestamp))
            // The device id and formatted timestamp are set before toJson, so the stored JSON
            // includes both.
            eventLog.deviceId = appConfig.androidId
            eventLog.setFormattedTimestamp(formattedTimeStamp) // set formatted timestamp
            val entity = EventLogsEntity(
                SnapUtils.randomUuid(),
                eventLog.tenantId,
                eventLog.appId,
                null,
                null,
                null,
                formattedTimeStamp,
                date,
                eventLog.severity.type,
                gsonHelper.toJson(eventLog)
            )
            roomDatabaseHelper.eventLogDatabase.eventLogsDao().insert(entity)
        } catch (exception: Exception) {
            Logger.logException("[EventLogsDaoHelper][saveEventLogs] ", exception)
        }
    }
}
