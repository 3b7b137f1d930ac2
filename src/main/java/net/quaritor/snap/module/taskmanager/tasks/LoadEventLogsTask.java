/*
 * Reads the event log list items for one device from the database on a worker thread. Once back in
 * onPostExecute, it publishes them as a LOAD_LOGS_COMPLETE message whose data map holds the list
 * under the key "loglist". The list field carries the result from the background phase to the
 * post-execute phase.
 */
package net.quaritor.snap.module.taskmanager.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messaging.MessengerUtils;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.model.EventLogListItem;
import net.quaritor.snap.utils.LocalisedMessageMapper;

public class LoadEventLogsTask extends BackgroundTask<Void> {
    private final String deviceId;
    private final EventLogsDaoHelper eventLogsDaoHelper;
    private final LocalisedMessageMapper localisedMessageMapper;
    private final List<EventLogListItem> eventLogs;
    private final MessengerUtils messengerUtils;

    public LoadEventLogsTask(String deviceId,  EventLogsDaoHelper eventLogsDaoHelper, final LocalisedMessageMapper localisedMessageMapper, MessengerUtils messengerUtils) {
        this.deviceId = deviceId;
        this.eventLogsDaoHelper = eventLogsDaoHelper;
        this.localisedMessageMapper = localisedMessageMapper;
        eventLogs = new ArrayList<>();
        this.messengerUtils = messengerUtils;
    }

    @Override
    public Void doInBackground() {
        // addAll appends to the list, so the list holds exactly one load only when this task
        // instance runs once.
        eventLogs.addAll(eventLogsDaoHelper.getEventLogListItems(deviceId, localisedMessageMapper));
        return null;

    }

    @Override
    public void onPostExecute(final Void unused) {
        super.onPostExecute(unused);

        Map<String, Object> data = new ConcurrentHashMap<>();
        data.put("loglist", eventLogs);
        messengerUtils.sendMessage("LOAD_LOGS_COMPLETE", data);
    }
}
