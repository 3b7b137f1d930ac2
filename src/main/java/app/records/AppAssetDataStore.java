/*
 * Stores and reads a tenant's asset records in the record table of their app and environment,
 * where each row holds the record's JSON beside its pending state and local file path. Each method
 * gets the tenant's DAO from DaoProvider and names the table from the app id and environment id,
 * so callers must pass the same pair the record was saved under. Migration reads skip the DAO's
 * helpers and run raw SQL through query, which always puts the asset record type first among the
 * arguments. Deleting an asset removes its local file before its row, since the path is read from
 * that row.
 */
package app.records;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.data.AppAssetDao;
import app.datasource.provider.DaoProvider;
import app.status.AppEnums.AppDataKind;
import app.status.AppEnums.PendingState;
import app.replication2.ReplicationFilter;
import contract.AppAssetContract;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import records.AppAssetRecord;

/**
 * The asset records of one tenant (device), kept beside its app records (same table per app and
 * environment), with the local file of each asset and whether it waits to be uploaded or
 * downloaded.
 */
public class AppAssetDataStore implements AppAssetStore, AppAssetContract {
    /**
     * Used to get each tenant's DAO and to delete its whole database.
     */
    private final Context context;
    /**
     * Turns records into the JSON saved in each row, and back when query reads rows;
     * getAssetRecord uses the helper its caller passes instead.
     */
    private final GsonHelper gsonHelper;
    /**
     * Removes an asset's local file before its row is deleted.
     */
    private final StorageHelper storageHelper;

    @Inject
    public AppAssetDataStore(Context context, GsonHelper gsonHelper, StorageHelper storageHelper) {
        this.context = context;
        this.gsonHelper = gsonHelper;
        this.storageHelper = storageHelper;
    }

    /**
     * Fetched from DaoProvider on every call, so this store keeps no DAO of its own between calls.
     */
    private AppAssetDao dao(String deviceId) {
        return DaoProvider.getAppAssetDao(context, deviceId);
    }

    /**
     * The same app id and environment id always name the same table, so a record must be read with
     * the pair it was saved under.
     */
    private static String table(String appId, String environmentId) {
        return DaoProvider.getCombinedAppId(appId, environmentId);
    }

    /**
     * The metadata's app id is turned into its string form so that it names the same table as the
     * string-keyed methods.
     */
    private static String table(AppAssetRecord record) {
        return table(String.valueOf(record.getMetaData().getAppId()), record.getMetaData().getEnvironmentId());
    }

    @Override
    public boolean insertAssetRecord(AppAssetRecord appAssetRecord, String deviceId) {
        // The JSON is built from the whole record at call time, so the Json column holds the
        // record as it stands now.
        return dao(deviceId).saveRecord(table(appAssetRecord), appAssetRecord, gsonHelper.toJson(appAssetRecord));
    }

    @Override
    public boolean updateAssetRecord(AppAssetRecord appAssetRecord, String deviceId) {
        // Rewrites the row from the record and freshly built JSON through the DAO's version
        // update; unlike the other overload, no pending flag is passed.
        return dao(deviceId).updateAppAssetRecordVersion(table(appAssetRecord), appAssetRecord, gsonHelper.toJson(appAssetRecord));
    }

    @Override
    public boolean updateAssetRecord(String appId, String environmentId, String deviceId, String recordJson,
                                     boolean pendingSync, String recordId, AppAssetRecord appAssetRecord) {
        // The caller supplies the JSON text and the pending flag, so the JSON is not rebuilt from
        // the record.
        return dao(deviceId).updateAppAssetJsonPendingSync(table(appId, environmentId), recordJson, pendingSync, recordId, appAssetRecord);
    }

    @Override
    public AppAssetRecord getAssetRecord(String appId, String environmentId, String deviceId, String recordId,
                                         GsonHelper gsonHelper) {
        return dao(deviceId).getAppAssetData(table(appId, environmentId), recordId, gsonHelper);
    }

    /**
     * One batch (limit, offset) of the asset records stored under the app's older versions, counting
     * those an earlier batch moved to the new version, so that each batch starts where the last one ended.
     */
    @Override
    public List<AppAssetRecord> getAssetRecords(AppDataMigrationRequest request) {
        // Example: older versions 1 and 2, new version 3, limit 50 and offset 100 give "IN
        // (?,?,?)" and, once query puts the type first, the arguments [record type, 1, 2, 3, 50,
        // 100], matching RecordType, the three versions, LIMIT and OFFSET in that order.
        List<String> args = new ArrayList<>(request.getOlderAppVersions());
        args.add(request.getAppVersion());
        // Counted before limit and offset are added, so only the versions get placeholders.
        int versions = args.size();
        args.add(String.valueOf(request.getLimit()));
        args.add(String.valueOf(request.getOffset()));
        // Ordering by CreatedOn with rowid as tie-break keeps the row order fixed between batches,
        // so rows with equal creation times are neither skipped nor read twice.
        return query(request.getDeviceId(), "SELECT Json FROM " + table(request.getAppId(), request.getEnvironmentId())
                + " WHERE RecordType = ? AND AppVersion IN (" + placeholders(versions)
                + ") ORDER BY CreatedOn ASC, rowid ASC LIMIT ? OFFSET ?", args);
    }

    @Override
    public List<AppAssetRecord> getAssetRecordsByVersions(String deviceId, String appId, String environmentId,
                                                          List<String> appVersions) {
        // The version list is copied because query inserts the record type into the list it is
        // given.
        return query(deviceId, "SELECT Json FROM " + table(appId, environmentId) + " WHERE RecordType = ? AND AppVersion IN ("
                + placeholders(appVersions.size()) + ")", new ArrayList<>(appVersions));
    }

    @Override
    public int getPendingState(String appId, String environmentId, String deviceId, String recordId) {
        return dao(deviceId).getAssetSyncStatus(table(appId, environmentId), recordId);
    }

    @Override
    public boolean updatePendingState(String appId, String environmentId, String deviceId, String recordId,
                                      int pendingState, String filePath) {
        return dao(deviceId).updateAssetSyncStatusAndPath(table(appId, environmentId), recordId, pendingState, filePath);
    }

    /** The local file of an asset that still waits to be uploaded, else null. */
    @Override
    public String getPendingAssetPath(String appId, String environmentId, String deviceId, String recordId) {
        // Only the PENDING state goes on to the path lookup; every other state returns null
        // without reading the path.
        if (getPendingState(appId, environmentId, deviceId, recordId) != PendingState.PENDING.getId()) {
            return null;
        }
        return dao(deviceId).getRecordAssetPath(table(appId, environmentId), recordId);
    }

    @Override
    public void deleteAssetRecord(String appId, String environmentId, String deviceId, String recordId) {
        dao(deviceId).deleteRecordById(table(appId, environmentId), recordId);
    }

    /** Deletes the asset's file and its record. */
    @Override
    public void deleteAsset(String appId, String environmentId, String deviceId, String recordId, GsonHelper gsonHelper) {
        // Read before the row is deleted, since afterwards the path could no longer be found.
        String path = dao(deviceId).getRecordAssetPath(table(appId, environmentId), recordId);
        // A null or empty path means there is no local file, so only the row is removed.
        if (path != null && !path.isEmpty()) {
            storageHelper.deleteFilePath(path);
        }
        deleteAssetRecord(appId, environmentId, deviceId, recordId);
    }

    /** Deletes the tenant's whole data database. */
    @Override
    public void deleteDeviceData(String deviceId) {
        // The database name is the one AppDataStore.deleteDeviceData deletes as well, so the
        // tenant's app records go with its assets.
        context.deleteDatabase(DaoProvider.getDatabaseName(deviceId));
    }

    @Override
    public List<AppAssetRecord> queryAssets(ReplicationFilter filter, List<String> assetIds) {
        return dao(filter.getDeviceId()).getSelectedAppAssetRecords(table(filter.getAppId(), filter.getEnvironmentId()),
                filter, assetIds, gsonHelper);
    }

    /**
     * Builds a comma list of count question marks: 3 gives "?,?,?", 1 gives "?", 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return placeholders.toString();
    }

    private List<AppAssetRecord> query(String deviceId, String query, List<String> args) {
        // Inserted at index 0 because RecordType = ? is the first placeholder of every query
        // passed here; this changes the caller's list.
        args.add(0, AppDataKind.ASSETDATA.getValue());
        List<AppAssetRecord> records = new ArrayList<>();
        // The cursor is closed by try-with-resources even when reading fails.
        try (Cursor cursor = dao(deviceId).getDatabase().rawQuery(query, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                records.add(gsonHelper.fromJson(cursor.getString(0), AppAssetRecord.class));
            }
        } catch (RuntimeException e) {
            Logger.logException("[AppAssetDataStore] query failed", e);
        }
        return records;
    }
}
