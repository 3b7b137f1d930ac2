/*
 * Turns a list of EventLog inputs into EventLogsEntity rows and inserts them together in one
 * batch. Before serialisation to JSON, each log is given the device's androidId and a formatted
 * timestamp, so both appear in the stored payload. If one log fails, it is logged and skipped, and
 * the remaining logs still reach the insert.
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

class SaveEventLogsListWorkRequest(context: Context, workerParameters: WorkerParameters) : LegacyBaseWorkRequest(context, workerParameters) {
    @Inject
    private lateinit var appConfig: DeviceIdStore

    @Inject
    private lateinit var gsonHelper: GsonHelper

    @Inject
    private lateinit var roomDatabaseHelper: RoomDatabaseProvider

    init {
        ServiceLocator.getInstance().injector.injectMembers(this)
    }

    override fun doWork(): Result {
        val eventLogList = getInputValue(Keys.eventLogList) as List<EventLog>?
        val eventLogsEntities: MutableList<EventLogsEntity> = ArrayList()
        // The !! makes a missing eventLogList input throw before anything is inserted, while an
        // empty list reaches insert with no rows.
        for (eventLog in eventLogList!!) {
            try {
                // The single S prints milliseconds without padding, so 5 ms appears as ":5" and
                // 250 ms as ":250". ZZZ appends the zone offset, such as "+0100".
                val logTimestampDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S ZZZ")
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val formattedTimeStamp = logTimestampDateFormat.format(eventLog.timestamp)
                // Formatting to yyyy-MM-dd and parsing the result back drops the time of day,
                // which leaves midnight of that day in the default time zone for the date column.
                val date = dateFormat.parse(dateFormat.format(eventLog.timestamp))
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
                eventLogsEntities.add(entity)
            } catch (exception: Exception) {
                Logger.logException("[SaveEventLogsListWorkRequest][saveEventLogs] ", exception)
            }
        }
        roomDatabaseHelper.eventLogDatabase.eventLogsDao().insert(eventLogsEntities)
        return super.doWork()
    }
}
