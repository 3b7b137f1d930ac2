/*
 * Persists one EventLog as a row in the event log database on a background thread. saveEventLog
 * stamps the log with the device id and a formatted timestamp. It then builds an entity from a
 * random id, the tenant and app ids, the event time, a day-only date, the level type and the log
 * serialized as JSON, and inserts it. Any exception is logged and the row is not inserted.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import entity.EventLogsEntity;
import net.quaritor.snap.database.RoomDatabaseProvider;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.SnapUtils;

public class SaveEventLogTask extends BackgroundTask<Void> {

    private final EventLog eventLog;
    private final GsonHelper gsonHelper;
    private final DeviceIdStore appConfig;
    private final RoomDatabaseProvider roomDatabaseHelper;

    public SaveEventLogTask(EventLog eventLog, GsonHelper gsonHelper, DeviceIdStore appConfig, RoomDatabaseProvider roomDatabaseHelper){
        this.eventLog = eventLog;
        this.gsonHelper = gsonHelper;
        this.appConfig = appConfig;
        this.roomDatabaseHelper = roomDatabaseHelper;
    }

    private void saveEventLog(EventLog eventLog){
        try {
            DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S ZZZ");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String eventTime = timestampFormat.format(eventLog.getDate());
            // Formatting and then re-parsing with the day-only pattern drops the time of day,
            // leaving midnight of the event's day in the default time zone.
            Date eventDate = dateFormat.parse(dateFormat.format(eventLog.getDate()));
            // These setters run before serialize below, so the stored JSON already includes the
            // device id and timestamp string.
            eventLog.setDeviceId(appConfig.getAndroidId());
            eventLog.setTimestampString(eventTime);

            EventLogsEntity entity = new EventLogsEntity(SnapUtils.randomUuid(),
                    eventLog.getTenantId(),
                    eventLog.getAppId(),
                    null,
                    null,
                    null,
                    eventTime,
                    eventDate,
                    eventLog.getLevel().getType(),
                    gsonHelper.serialize(eventLog));

            // A failure in the insert is caught below like any earlier step, so callers never see
            // it.
            roomDatabaseHelper.getEventLogDatabase().getEventLogDao().insert(entity);

        } catch (Exception e) {
            Logger.logException("[EventLogsDaoHelper] [saveEventLogs] ",e);
        }
    }

    @Override
    public Void doInBackground() {
        saveEventLog(eventLog);
        return null;
    }

}
