/*
 * Keeps one RecordEditManager for each combination of device id, app id and environment id, so
 * callers asking for the same triple get the same handler back. A lookup scans a list of entries
 * in order. On a miss it obtains a handler from ServiceLocator and stores it with its key. Entries
 * are never removed, and nothing synchronizes access to the list.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.appdatamanager.checkincheckout.RecordEditManager;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

public class CheckInCheckOutProvider implements MultiAppProvider<RecordEditManager> {

    private final List<CheckInCheckOutEntry> entries = new ArrayList<>();

    @Inject
    CheckInCheckOutProvider() {
    }

    @Override
    public RecordEditManager getSuitableObject(String deviceId, int appId, String environmentGenyId) {
        return getOrCreateHandler(deviceId, appId, environmentGenyId);
    }

    /**
     * All three key parts must match, with the ids compared by equals against the stored values.
     * For example, device "d1", app 7 and environment "e1" match only an entry holding exactly
     * those values.
     */
    private RecordEditManager getOrCreateHandler(String deviceId, int appId, String environmentGenyId) {
        RecordEditManager handler = null;
        for (CheckInCheckOutEntry entry : entries) {
            if (entry.appId == appId && entry.deviceId.equals(deviceId) && entry.environmentId.equals(environmentGenyId)) {
                handler = entry.handler;
                break;
            }
        }

        // On a miss, the handler is created and registered before it is returned, so a second call
        // with the same triple reuses it.
        if (handler == null) {
            handler = (RecordEditManager) ServiceLocator.getService(RecordEditManager.class);
            CheckInCheckOutEntry entry = new CheckInCheckOutEntry();
            entry.handler = handler;
            entry.deviceId = deviceId;
            entry.appId = appId;
            entry.environmentId = environmentGenyId;
            entries.add(entry);
        }
        return handler;
    }


    static class CheckInCheckOutEntry {
        RecordEditManager handler;
        String deviceId;
        int appId;
        String environmentId;
    }
}
