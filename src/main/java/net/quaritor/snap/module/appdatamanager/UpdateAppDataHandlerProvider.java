/*
 * Keeps one UpdateAppDataHandler for each combination of device id, app id and environment id, so
 * repeated requests for the same triple return the same handler. Lookups scan a list of entries in
 * order. A miss obtains a handler from ServiceLocator and appends it with its key for reuse.
 * Entries are never removed, and nothing synchronizes access to the list.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

public class UpdateAppDataHandlerProvider implements MultiAppProvider<UpdateAppDataHandler> {

    private final List<UpdateHandlerEntry> entries = new ArrayList<>();

    @Inject
    UpdateAppDataHandlerProvider() {
    }

    @Override
    public UpdateAppDataHandler getSuitableObject(String deviceId, int appId, String environmentGenyId) {
        return getOrCreateHandler(deviceId, appId, environmentGenyId);
    }

    /**
     * A match needs an equal app id plus device and environment ids equal by equals. If none
     * matches, the handler is created and registered before it is returned, so a second call with
     * the same triple reuses it.
     */
    private UpdateAppDataHandler getOrCreateHandler(String deviceId, int appId, String environmentGenyId) {
        UpdateAppDataHandler handler = null;
        for (UpdateHandlerEntry entry : entries) {
            if (entry.appId == appId && entry.deviceId.equals(deviceId) && entry.environmentId.equals(environmentGenyId)) {
                handler = entry.handler;
                break;
            }
        }

        if (handler == null) {
            handler = (UpdateAppDataHandler) ServiceLocator.getService(UpdateAppDataHandler.class);
            UpdateHandlerEntry entry = new UpdateHandlerEntry();
            entry.handler = handler;
            entry.deviceId = deviceId;
            entry.appId = appId;
            entry.environmentId = environmentGenyId;
            entries.add(entry);
        }
        return handler;
    }


    static class UpdateHandlerEntry {
        UpdateAppDataHandler handler;
        String deviceId;
        int appId;
        String environmentId;
    }
}
