package net.quaritor.snap.module.settings;

import settings.DeviceRecord;

/**
 * Where a tenant's device record (the settings its server gave: names, contact, sync options)
 * is kept: GlobalSettingsDao, bound in AppGuiceModule.
 */
public interface DeviceRecordSource {
    DeviceRecord getGlobalSettings(String deviceId);
}
