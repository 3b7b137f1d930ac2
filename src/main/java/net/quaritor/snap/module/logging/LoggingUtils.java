/*
 * Each getter reads one value from AppSharedPreferences for the device id. When the id is null, as
 * for events of no tenant, it returns null without reading preferences.
 */
package net.quaritor.snap.module.logging;

import com.google.inject.Inject;

import preferences.AppSharedPreferences;

/** The tenant details written into each event-log line (EventLogLogger). */
public class LoggingUtils {

    private final AppSharedPreferences appSharedPreferences;

    @Inject
    public LoggingUtils(AppSharedPreferences appSharedPreferences) {
        this.appSharedPreferences = appSharedPreferences;
    }

    public String getTenantName(String deviceId) {
        return deviceId == null ? null : appSharedPreferences.getTenantName(deviceId);
    }

    public String getDeviceName(String deviceId) {
        return deviceId == null ? null : appSharedPreferences.getDeviceName(deviceId);
    }

    public String getEnrollmentId(String deviceId) {
        return deviceId == null ? null : appSharedPreferences.getEnrollmentId(deviceId);
    }
}
