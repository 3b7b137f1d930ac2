/*
 * Declares what a tenant's asset store does, with AppAssetDataStore as the implementation shown;
 * each method takes the device id that picks the tenant's database, and most also take the app id
 * and environment id that pick the table.
 */
package app.records;

import java.util.List;

import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;
import net.quaritor.snap.utils.GsonHelper;
import records.AppAssetRecord;

/**
 * The asset records of one tenant (device): saving and reading them, their pending (upload or
 * download) state and local path, and the data migration of an app upgrade.
 */
public interface AppAssetStore extends AssetStore {
    boolean insertAssetRecord(AppAssetRecord appAssetRecord, String deviceId);

    boolean updateAssetRecord(AppAssetRecord appAssetRecord, String deviceId);

    boolean updateAssetRecord(String appId, String environmentId, String deviceId, String recordJson,
                              boolean pendingSync, String recordId, AppAssetRecord appAssetRecord);

    AppAssetRecord getAssetRecord(String appId, String environmentId, String deviceId, String recordId,
                                  GsonHelper gsonHelper);

    /**
     * Returns one migration batch, set by the request's limit and offset over its older versions
     * and new version.
     */
    List<AppAssetRecord> getAssetRecords(AppDataMigrationRequest request);

    List<AppAssetRecord> getAssetRecordsByVersions(String deviceId, String appId, String environmentId,
                                                   List<String> appVersions);

    int getPendingState(String appId, String environmentId, String deviceId, String recordId);

    boolean updatePendingState(String appId, String environmentId, String deviceId, String recordId,
                               int pendingState, String filePath);

    /**
     * Returns the local file path only while the asset's pending state is PENDING, else null.
     */
    String getPendingAssetPath(String appId, String environmentId, String deviceId, String recordId);

    void deleteAssetRecord(String appId, String environmentId, String deviceId, String recordId);

    /**
     * Removes the asset's local file, when it has one, and then its record.
     */
    void deleteAsset(String appId, String environmentId, String deviceId, String recordId, GsonHelper gsonHelper);

    void deleteDeviceData(String deviceId);
}
