/*
 * Saves universal apps so that each app, tenant and environment combination holds one row, and
 * finds apps by their app and environment guids.
 */
package net.quaritor.snap.database.room.dao.generic;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import universalapps.UniversalAppsEntity;

/**
 * Room DAO for the universal apps of the global database (table UNIVERSAL_APPS_ENTITY).
 */
@Dao
public interface GenericDao {

    @Insert(onConflict = REPLACE)
    void insert(UniversalAppsEntity appsEntity);

    @Query("DELETE FROM UNIVERSAL_APPS_ENTITY WHERE APP_ID = :appId AND TENANT_ID = :tenantId AND APP_ENVIRONMENT_ID = :environmentId")
    void deleteByAppTenantEnvironment(String appId, String tenantId, String environmentId);

    /**
     * Removes every app row recorded for the device.
     */
    @Query("DELETE FROM UNIVERSAL_APPS_ENTITY WHERE DEVICE_ID = :deviceId")
    void deleteByDeviceId(String deviceId);

    /**
     * Room returns null when no row has both guids.
     */
    @Query("SELECT * FROM UNIVERSAL_APPS_ENTITY WHERE APP_GUID = :appGuid AND ENVIRONMENT_GUID = :envGuid")
    UniversalAppsEntity findByGuids(String appGuid, String envGuid);

    /** Replaces the row of the app's app, tenant and environment with this one. */
    @Transaction
    default void saveApp(UniversalAppsEntity app) {
        // Deleting first clears the row for the same app, tenant and environment even when it
        // would not clash with the new row on insert. Inside the transaction, a failed insert
        // leaves that old row in place.
        deleteByAppTenantEnvironment(app.getAppId(), app.getTenantId(), app.getAppEnvironmentId());
        insert(app);
    }

    default void save(UniversalAppsEntity app) {
        saveApp(app);
    }

    default void update(UniversalAppsEntity app) {
        saveApp(app);
    }

    default UniversalAppsEntity getUniversalApp(String appGuid, String envGuid) {
        return findByGuids(appGuid, envGuid);
    }
}
