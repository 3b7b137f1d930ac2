/*
 * Keeps one ExtractAppDataHandlerV1 per combination of appStoreId, appId and environment id, so
 * the state a handler carries between calls, such as its last list size, stays tied to that
 * combination. A lookup scans the list in order; on a miss it gets a new handler from
 * ServiceLocator and appends it, and entries are never removed here.
 */
package net.quaritor.snap.module.appdatamanager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.module.multiapps.MultiAppProvider;

public class ExtractAppDataHandlerCollection implements MultiAppProvider<ExtractAppDataHandlerV1> {
    private final List<CollectionEntry> handlers = new ArrayList<>();

    @Inject
    ExtractAppDataHandlerCollection() {

    }

    private ExtractAppDataHandlerV1 getOrCreateHandler(String appStoreId, int appId, String environmentId) {
        ExtractAppDataHandlerV1 handler = null;

        for(CollectionEntry entry : handlers) {
            if (entry.appId == appId && entry.appStoreId.equals(appStoreId) && entry.environmentId.equals(environmentId)) {
                handler = entry.handler;
                break;
            }
        }
        // Example: a first call for (s1, 7, prod) creates and stores a handler, a repeat of that
        // call returns the same handler, and (s1, 7, dev) creates a second one.
        if(handler == null)
        {
            handler = (ExtractAppDataHandlerV1) ServiceLocator.getService(ExtractAppDataHandlerV1.class);

            CollectionEntry entry = new CollectionEntry();
            entry.handler = handler;
            entry.appStoreId = appStoreId;
            entry.appId = appId;
            entry.environmentId = environmentId;

            handlers.add(entry);
        }
        return handler;
    }

    @Override
    public ExtractAppDataHandlerV1 getSuitableObject(String appStoreId, int appId, String environment) {
        return getOrCreateHandler(appStoreId, appId, environment);
    }

    static class CollectionEntry {
        String appStoreId;
        int appId;
        String environmentId;
        ExtractAppDataHandlerV1 handler;
    }
}
