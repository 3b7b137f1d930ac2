/*
 * Saves, prunes and reads back event logs. saveLog queues each valid log as a SaveEventLogTask in
 * a parallel task group and also passes it to EventLogLogger, while a log without a message id is
 * only reported through Logger.logError. Reads deserialize the JSON of EventLogsEntity rows
 * through GsonHelper, matching rows stored under the given device id or under "UNKNOWN".
 * getEventLogListItems turns those rows into a flat list of date header rows, each followed by
 * that date's message rows, and getFormattedEventLogs turns them into plain text lines.
 * cleanUpEventLogs deletes rows older than a cutoff taken from the list of distinct log dates.
 */
package net.quaritor.snap.database;

import android.content.Context;

import com.google.inject.Inject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import entity.EventLogsEntity;
import dialogs.ViewType;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.EventLogListItem;
import net.quaritor.snap.model.db.EventLevel;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.SaveEventLogTask;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.LocaleStrings;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.MessageResolver;

import org.jetbrains.annotations.NotNull;

public class EventLogsDaoHelper {

    /**
     * Index of the distinct log date used as the cutoff when cleaning up old logs.
     */
    private static final int DISTINCT_DATE_LIMIT = 6;

    private final GsonHelper gsonHelper;

    private final RoomDatabaseProvider roomDatabaseHelper;
    private final LocaleStrings localeHelper;
    private final EventLogLogger eventLogLogger;
    private final DeviceIdStore appConfig;
    private final TaskPoolManager taskPoolManager;

    @Inject
    public EventLogsDaoHelper(RoomDatabaseProvider roomDatabaseHelper, Context context, GsonHelper gsonHelper,
                              EventLogLogger eventLogLogger, DeviceIdStore appConfig,
                              TaskPoolManager taskPoolManager) {
        this.roomDatabaseHelper = roomDatabaseHelper;
        this.localeHelper = new LocaleStrings(context, "en");
        this.gsonHelper = gsonHelper;
        this.eventLogLogger = eventLogLogger;
        this.appConfig = appConfig;
        this.taskPoolManager = taskPoolManager;
    }

    /**
     * The task carries the serializer, id store and database provider, so the actual write happens
     * when the pool runs it.
     */
    private void queueSaveEventLog(EventLog eventLog) {
        SaveEventLogTask saveEventLogTask = new SaveEventLogTask(
                eventLog,
                gsonHelper,
                appConfig,
                roomDatabaseHelper);

        try {
            taskPoolManager.addTask("SAVE_EVENT_LOGS_TASK_GROUP",
                    saveEventLogTask,
                    ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.logException("[EventLogsDaoHelper][addToDB] error occurred", e);
        }
    }

    /**
     * With seven or fewer distinct dates there is no cutoff and nothing is deleted; database
     * errors are logged and swallowed.
     */
    private void deleteOldEventLogs() {
        Date date = getCutoffDate();
        if (date != null) {
            try {
                roomDatabaseHelper.getEventLogDatabase().getEventLogDao()
                        .deleteBefore(date);
            } catch (Exception e) {
                Logger.logException("[EventLogsDaoHelper] [deleteEventLogs] ", e);
            }
        }
    }

    @NotNull
    private static EventLogListItem createRowItem(int viewType,
                                                  Calendar date,
                                                  SimpleDateFormat logsHourFormat,
                                                  EventLog eventLog,
                                                  String messageText,
                                                  Date logDate,
                                                  SimpleDateFormat logsDateFormat,
                                                  boolean lastRowOfGivenDate) {
        // Header and message rows share this builder: both get the formatted date text from
        // logDate and the last-row flag, and only MESSAGE_VIEW rows also get the hour from the
        // Calendar, the message text and the severity.
        EventLogListItem dateLogItem = new EventLogListItem(date, viewType);
        dateLogItem.setDate(logsDateFormat.format(logDate));
        dateLogItem.setLastRowOfDate(lastRowOfGivenDate);
        if (viewType == ViewType.MESSAGE_VIEW.getId()) {
            dateLogItem.setHour(logsHourFormat.format(date.getTime()));
            dateLogItem.setMessageText(messageText);
            dateLogItem.setSeverity(eventLog.getLevel());
        }
        return dateLogItem;
    }

    private List<Date> getEventLogDistinctDates() {
        // Starts as an empty list so a failed query still returns something callers can iterate.
        List<Date> eventLogDates = new ArrayList<>();
        try {
            eventLogDates = roomDatabaseHelper.getEventLogDatabase().getEventLogDao()
                    .getDistinctEventDates();
        } catch (Exception e) {
            Logger.logException("[EventLogsDaoHelper] [getEventLogDistinctDate] ", e);
        }
        return eventLogDates;
    }

    private EventLogListItem createMessageRow(int viewType,
                                              EventLog eventLog,
                                              MessageResolver localMessageResolver,
                                              SimpleDateFormat logHourFormatter,
                                              SimpleDateFormat logDateFormatter, boolean lastRowOfGivenDate) {
        // When the log has no date the Calendar keeps the current time, so that row shows when the
        // list was built.
        Calendar logDate = Calendar.getInstance();
        Date finalDate = eventLog.getDate();
        if (finalDate != null) {
            logDate.setTime(finalDate);
        }

        String msg = formatMessage(
                eventLog.getMessageId(),
                eventLog.getMessageParams(),
                localMessageResolver);

        return createRowItem(viewType, logDate, logHourFormatter, eventLog, msg, logDate.getTime(), logDateFormatter, lastRowOfGivenDate);
    }

    private List<EventLog> getEventLogs(String deviceIdHashed) {
        List<EventLog> eventLogs = new ArrayList<>();
        try {
            // Returns rows for the given device id together with rows stored under "UNKNOWN".
            List<EventLogsEntity> entities =
                    roomDatabaseHelper.getEventLogDatabase().getEventLogDao()
                            .findByDeviceIds(deviceIdHashed, "UNKNOWN");

            if (entities != null && !entities.isEmpty()) {
                for (EventLogsEntity entity : entities) {
                    // If one row fails to parse, the exception ends the loop and the logs parsed
                    // so far are still returned.
                    EventLog eventLog = gsonHelper.fromJson(entity.getJson(), EventLog.class);
                    eventLogs.add(eventLog);
                }
            }
        } catch (Exception e) {
            Logger.logException("[EventLogsDaoHelper] [getEventLogs] ", e);
        }
        return eventLogs;
    }

    private List<EventLog> getEventLogsOfDate(Date date, String deviceIdHashed) {
        List<EventLog> eventLogs = new ArrayList<>();
        try {
            // Same as getEventLogs, limited to the given date; a failure returns the logs
            // collected before it.
            List<EventLogsEntity> entities =
                    roomDatabaseHelper.getEventLogDatabase().getEventLogDao()
                            .findByDateAndDeviceIds(date, deviceIdHashed, "UNKNOWN");
            if (entities != null && !entities.isEmpty()) {
                for (EventLogsEntity entity : entities) {
                    EventLog eventLog = gsonHelper.fromJson(entity.getJson(), EventLog.class);
                    eventLogs.add(eventLog);
                }
            }
        } catch (Exception e) {
            Logger.logException("[EventLogsDaoHelper] [getEventLogsOfSpecificDate] ", e);
        }
        return eventLogs;
    }

    private Date getCutoffDate() {
        List<Date> eventLogDates = getEventLogDistinctDates();
        // A list of at least seven dates is needed; with ten dates the seventh (index 6) is the
        // cutoff, with exactly six there is none.
        if (eventLogDates != null && eventLogDates.size() > DISTINCT_DATE_LIMIT) {
            return eventLogDates.get(DISTINCT_DATE_LIMIT);
        }
        return null;
    }

    @NotNull
    List<String> formatEventLogs(Collection<EventLog> eventLogs) {
        List<String> messages = new ArrayList<>(eventLogs.size());

        DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

        StringBuilder messageBuilder = new StringBuilder();

        for (EventLog eventLog : eventLogs) {
            // One builder is reused across iterations, so it must be cleared before each log.
            messageBuilder.setLength(0);

            String dateTime = (eventLog.getDate() != null) ? formatter.format(eventLog.getDate()) : "";

            String message = formatMessage(
                    eventLog.getMessageId(),
                    eventLog.getMessageParams(),
                    localeHelper
            );

            String severity = (eventLog.getLevel() == EventLevel.ERROR) ? " Error: " : " Info: ";

            messageBuilder.append(dateTime);
            messageBuilder.append(severity);
            messageBuilder.append(message);
            messageBuilder.append("\n\r");
            messageBuilder.append("\n");

            messages.add(messageBuilder.toString());
        }
        return messages;
    }

    /**
     * Package-private and shared by formatEventLogs and createMessageRow; the template comes from
     * the given resolver, and a template expecting more parameters than supplied throws.
     */
    String formatMessage(
            final String msgid,
            final Collection<String> extraParamsList,
            MessageResolver localMessageResolver) {
        String unformatted = localMessageResolver.getMessage(msgid);
        return String.format(unformatted, extraParamsList.toArray());
    }

    public void cleanUpEventLogs() {
        deleteOldEventLogs();
    }

    public List<EventLogListItem> getEventLogListItems(String deviceIdHashed, MessageResolver localMessageResolver) {
        // For example, date A with three logs and date B with none gives: A header, two message
        // rows, a third message row flagged as last, then B header alone.
        List<Date> eventLogDates = getEventLogDistinctDates();
        List<EventLogListItem> ret;

        if (eventLogDates.isEmpty()) {
            // The empty result is immutable, so callers cannot add to it.
            ret = Collections.emptyList();
        } else {
            final SimpleDateFormat logsHourFormat = new SimpleDateFormat("HH:mm:ss");
            // Patterns use the default locale, so the weekday and month names in headers follow
            // device settings.
            final SimpleDateFormat logsDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");

            ret = new ArrayList<>();
            for (Date date : eventLogDates) {
                // The placeholder EventLog is only a required argument; for DATE_VIEW rows
                // createRowItem reads nothing from it, and the header text comes from the distinct
                // date.
                EventLogListItem dateLogItem = createRowItem(ViewType.DATE_VIEW.getId(),
                        Calendar.getInstance(),
                        logsHourFormat,
                        new EventLog(EventLevel.MESSAGE,
                                "",
                                Collections.<String>emptyList(),
                                new Date(System.currentTimeMillis()),
                                "UNKNOWN",
                                deviceIdHashed),
                        "",
                        date,
                        logsDateFormat,
                        false);
                List<EventLog> eventLogs = getEventLogsOfDate(date, deviceIdHashed);
                // Sized for the header plus one row per log for this date.
                List<EventLogListItem> tmpList = new ArrayList<>(eventLogs.size() + 1);
                tmpList.add(dateLogItem);
                if (eventLogs.isEmpty()) {
                    ret.addAll(tmpList);
                } else {
                    // Stops one short so the last log of the date is built separately with its
                    // last-row flag set to true.
                    for (int i = 0; i < eventLogs.size() - 1; i++) {
                        EventLog eventLog = eventLogs.get(i);
                        EventLogListItem messageRow = createMessageRow(ViewType.MESSAGE_VIEW.getId(),
                                eventLog,
                                localMessageResolver,
                                logsHourFormat,
                                logsDateFormat,
                                false);
                        tmpList.add(messageRow);
                    }
                    EventLog lastEventLog = eventLogs.get(eventLogs.size() - 1);
                    EventLogListItem lastRow = createMessageRow(ViewType.MESSAGE_VIEW.getId(),
                            lastEventLog,
                            localMessageResolver,
                            logsHourFormat,
                            logsDateFormat,
                            true);
                    tmpList.add(lastRow);
                    ret.addAll(tmpList);
                }
            }
        }

        return ret;
    }

    public List<String> getFormattedEventLogs(String deviceIdHashed) {
        return formatEventLogs(getEventLogs(deviceIdHashed));
    }

    public void saveLog(EventLog eventLog) {
        // A valid log goes to two places in this order: the save task queued for the database,
        // then the file logger.
        if (eventLog != null && eventLog.getMessageId() != null) {
            // Publish to the DB
            queueSaveEventLog(eventLog);

            // Publish to the log writer
            eventLogLogger.log(eventLog);

            return;
        }

        // Empty strings stand in when the log or its builder is null, so the error line can still
        // be built.
        String deviceIdHashed = "";
        String logTypeId = "";

        if (eventLog != null && eventLog.getBuilder() != null) {
            deviceIdHashed = (eventLog.getBuilder().getDeviceId() != null) ? eventLog.getBuilder().getDeviceId()
                    : "";
            logTypeId = (eventLog.getBuilder().getLogTypeId() != null) ? eventLog.getBuilder().getLogTypeId()
                    : "";
        }
        Logger.logError("[EventLogsDaoHelper][saveLog] EventLogId is null in [" + deviceIdHashed + "][" + logTypeId + "]");
    }

}
