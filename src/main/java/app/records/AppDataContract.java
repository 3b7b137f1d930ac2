/*
 * Declares what a tenant's app record store does, with AppDataStore as the implementation shown;
 * methods take a device id that picks the tenant's database, and an app id with environment id
 * that pick the record table. Migration methods take an AppDataMigrationRequest carrying the
 * tenant, app, environment, older versions, new version, batch limit and offset.
 */
package app.records;

import java.util.List;

import app.widget.WidgetListRequest;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;
import net.quaritor.snap.utils.GsonHelper;
import records.AppRecordData;

/**
 * The app records of one tenant (device): saving, reading, listing and deleting the records of an
 * app and environment, the workflow records of a user, and the data migration of an app upgrade.
 */
public interface AppDataContract extends AppStore {
    boolean saveAppRecord(AppRecordData appRecordData, String deviceId);

    /**
     * In AppDataStore this marks the record as pending sync before saving; updateAppRecord saves
     * it without setting that flag.
     */
    boolean updateRecord(AppRecordData appRecordData, String deviceId);

    boolean updateAppRecord(AppRecordData appRecordData, String deviceId);

    AppRecordData getAppRecord(String appId, String environmentId, String deviceId, String recordId);

    /**
     * Finds a record by its sys id rather than its record id, by scanning the table's rows.
     */
    AppRecordData findAppRecord(String appId, String environmentId, String deviceId, String sysId);

    String getRecordJson(String appId, String environmentId, String deviceId, String recordId);

    boolean recordExists(String appId, String environmentId, String deviceId, String recordId);

    boolean isRecordEditable(String appId, String environmentId, String deviceId, String recordId);

    List<AppRecordData> getAppRecords(String deviceId, WidgetListRequest widgetListRequest);

    List<AppRecordData> getAppRecords(AppDataMigrationRequest request);

    List<AppRecordData> queryAppRecords(String deviceId, int appId, String environmentId, String userSysId,
                                        GsonHelper gsonHelper, String formId);

    List<String> getRecordJsonList(String deviceId, int appId, String environmentId, String userSysId, int limit,
                                   String formId);

    /**
     * Returns how many rows were deleted; rows still pending sync are kept.
     */
    int deleteAppRecords(String deviceId, int appId, String environmentId, String userSysId, String formId);

    void refreshAppRecords(String deviceId, int appId, String environmentId);

    void deleteAppData(String appId, String environmentId, String deviceId);

    void clearAppData(String deviceId, int appId, String environmentId);

    void deleteDeviceData(String deviceId);

    void registerApp(String appId, String environmentId, String deviceId);

    boolean shouldUpdateAppData(String deviceId, String appId, String environmentId, String appLastVersion);

    long getAppRecordCount(AppDataMigrationRequest request);

    long getAssetRecordCount(AppDataMigrationRequest request);

    /**
     * In AppDataStore this counts app records only, the same as getAppRecordCount.
     */
    long countMigratableRecords(AppDataMigrationRequest request);

    void updateMigratedVersions(List<String> migratedAppVersions, List<String> appFormIds, String deviceId,
                                String appId, String environmentId);
}
