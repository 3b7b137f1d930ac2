/*
 * Persists one DeviceRecord per device hash as JSON in the device local-storage table, under the
 * fixed document id "GlobalSettings", and serves it to DeviceRecordSource consumers. Reads return
 * null when the row is absent or anything fails. Writes upsert the row and wrap any failure in
 * DatabaseException with the IO_EXCEPTION code.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import settings.DeviceRecord;
import app.database.entity.DeviceLocalStorageEntity;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao;
import net.quaritor.snap.module.settings.DeviceRecordSource;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;

public class GlobalSettingsDao implements DeviceRecordSource {

    /**
     * Used as both document id and document type, so every read and write of settings targets the
     * same document.
     */
    private static final String GLOBAL_SETTINGS_KEY = "GlobalSettings";

    private final TenantDaoProvider roomContractManager;
    private final GsonHelper gsonHelper;

    @Inject
    public GlobalSettingsDao(TenantDaoProvider roomContractManager, GsonHelper gsonHelper) {
        this.roomContractManager = roomContractManager;
        this.gsonHelper = gsonHelper;
    }

    private DeviceDao getGlobalSettingsDao(String deviceIdHashed) {
        return roomContractManager.getDeviceLocalStorageDao(deviceIdHashed);
    }

    private DeviceRecord readGlobalSettings(String deviceIdHashed) {

        DeviceRecord settings = null;

        try {
            DeviceLocalStorageEntity settingsEntity = getGlobalSettingsDao(deviceIdHashed)
                    .getByDocId(GLOBAL_SETTINGS_KEY);

            if (settingsEntity != null) {
                settings = gsonHelper.fromJson(settingsEntity.getJson(), DeviceRecord.class);
            }
        } catch (Exception e) {
            Logger.logException("[GlobalSettingsDao] [getSettings] ", e);
        }

        // Null stands for both "nothing stored" and "read or parse failed"; callers cannot tell
        // the two apart.
        return settings;
    }

    private boolean writeGlobalSettings(DeviceRecord settings, String deviceIdHashed)
            throws DatabaseException {
        try {
            DeviceLocalStorageEntity settingsEntity = new DeviceLocalStorageEntity(
                    GLOBAL_SETTINGS_KEY,
                    GLOBAL_SETTINGS_KEY,
                    gsonHelper.toJson(settings));

            // Upsert inserts the settings document or replaces the existing one with the same id,
            // so the whole record is overwritten with the new JSON.
            getGlobalSettingsDao(deviceIdHashed).upsert(settingsEntity);
            return true;
        } catch (Exception e) {
            Logger.logException("[GlobalSettingsDao] [saveSettings] ", e);
            throw new DatabaseException(e, AppDataErrorCode.IO_EXCEPTION);
        }
    }

    @Override
    public DeviceRecord getGlobalSettings(String deviceIdHashed) {
        return readGlobalSettings(deviceIdHashed);
    }

    public boolean saveGlobalSettings(DeviceRecord settings, String deviceIdHashed) throws DatabaseException {
        return writeGlobalSettings(settings, deviceIdHashed);
    }

}
