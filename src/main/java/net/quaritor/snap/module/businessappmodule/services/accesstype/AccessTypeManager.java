package net.quaritor.snap.module.businessappmodule.services.accesstype;

import com.google.inject.Singleton;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, per device id, that the business apps' access types were fetched since the last
 * catalogue sync. Clearing it makes the next business app launch fetch them again.
 */
@Singleton
public class AccessTypeManager {
    private final Set<String> fetchedDeviceIds = ConcurrentHashMap.newKeySet();

    public boolean hasAccessType(String deviceId) {
        return fetchedDeviceIds.contains(deviceId);
    }

    public void setAccessTypeFetched(String deviceId) {
        fetchedDeviceIds.add(deviceId);
    }

    public void clearAccessType(String deviceId) {
        fetchedDeviceIds.remove(deviceId);
    }
}
