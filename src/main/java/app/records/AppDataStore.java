package app.records;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.data.AppDataDao;
import app.datasource.provider.DaoProvider;
import app.sql.SqlQueries;
import app.status.AppEnums.AppDataKind;
import app.widget.WidgetListRequest;
import net.quaritor.snap.module.appdatamigration.AppDataMigrationRequest;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import records.AppRecordData;

/**
 * The app records of one tenant (device), kept in its data database: one table per app and
 * environment (DaoProvider.getCombinedAppId), a row per record with its JSON and sync state.
 */
public class AppDataStore implements AppDataContract {
    private final Context context;
    private final GsonHelper gsonHelper;
    private final StorageHelper storageHelper;

    @Inject
    public AppDataStore(Context context, GsonHelper gsonHelper, StorageHelper storageHelper) {
        this.context = context;
        this.gsonHelper = gsonHelper;
        this.storageHelper = storageHelper;
    }

    private AppDataDao dao(String deviceId) {
        return new AppDataDao(context, DaoProvider.getDatabasePath(context), DaoProvider.getDatabaseName(deviceId), deviceId);
    }

    private static String table(String appId, String environmentId) {
        return DaoProvider.getCombinedAppId(appId, environmentId);
    }

    private static String table(AppRecordData appRecordData) {
        return table(String.valueOf(appRecordData.getMetaData().getAppId()), appRecordData.getMetaData().getEnvironmentId());
    }

    @Override
    public boolean saveAppRecord(AppRecordData appRecordData, String deviceId) {
        return dao(deviceId).insertRecord(table(appRecordData), appRecordData, gsonHelper.toJson(appRecordData));
    }

    /** A record changed on the device waits to be pushed. */
    @Override
    public boolean updateRecord(AppRecordData appRecordData, String deviceId) {
        appRecordData.setPendingSync(true);
        return dao(deviceId).updateRecord(table(appRecordData), appRecordData, gsonHelper.toJson(appRecordData));
    }

    @Override
    public boolean updateAppRecord(AppRecordData appRecordData, String deviceId) {
        return dao(deviceId).updateAppRecordVersion(table(appRecordData), appRecordData, gsonHelper.toJson(appRecordData));
    }

    @Override
    public AppRecordData getAppRecord(String appId, String environmentId, String deviceId, String recordId) {
        return dao(deviceId).getAppRecordData(table(appId, environmentId), recordId, gsonHelper);
    }

    @Override
    public AppRecordData findAppRecord(String appId, String environmentId, String deviceId, String sysId) {
        for (String json : jsonColumn(deviceId, "SELECT Json FROM " + table(appId, environmentId), new String[0])) {
            AppRecordData record = gsonHelper.fromJson(json, AppRecordData.class);
            if (record != null && sysId != null && sysId.equals(record.getSysId())) {
                return record;
            }
        }
        return null;
    }

    @Override
    public String getRecordJson(String appId, String environmentId, String deviceId, String recordId) {
        List<String> json = jsonColumn(deviceId, "SELECT Json FROM " + table(appId, environmentId) + " WHERE RecordId = ?",
                new String[]{recordId});
        return json.isEmpty() ? null : json.get(0);
    }

    @Override
    public boolean recordExists(String appId, String environmentId, String deviceId, String recordId) {
        return getRecordJson(appId, environmentId, deviceId, recordId) != null;
    }

    /** Whether the record has been on the server, so that editing it needs the server's lock. */
    @Override
    public boolean isRecordEditable(String appId, String environmentId, String deviceId, String recordId) {
        List<String> everSync = jsonColumn(deviceId, "SELECT EverSync FROM " + table(appId, environmentId)
                + " WHERE RecordId = ?", new String[]{recordId});
        return !everSync.isEmpty() && !"0".equals(everSync.get(0));
    }

    @Override
    public List<AppRecordData> getAppRecords(String deviceId, WidgetListRequest widgetListRequest) {
        return dao(deviceId).getRecords(table(String.valueOf(widgetListRequest.getAppId()), widgetListRequest.getEnvironmentId()),
                widgetListRequest, gsonHelper);
    }

    /**
     * One batch (limit, offset) of the records stored under the app's older versions, counting those
     * an earlier batch moved to the new version, so that each batch starts where the last one ended.
     */
    @Override
    public List<AppRecordData> getAppRecords(AppDataMigrationRequest request) {
        List<String> args = new ArrayList<>(request.getOlderAppVersions());
        args.add(request.getAppVersion());
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        args.add(0, AppDataKind.APPDATA.getValue());
        args.add(String.valueOf(request.getLimit()));
        args.add(String.valueOf(request.getOffset()));
        List<AppRecordData> records = new ArrayList<>();
        for (String json : jsonColumn(request.getDeviceId(), "SELECT Json FROM " + table(request.getAppId(), request.getEnvironmentId())
                + " WHERE RecordType = ? AND AppVersion IN (" + placeholders + ") ORDER BY CreatedOn ASC, rowid ASC LIMIT ? OFFSET ?",
                args.toArray(new String[0]))) {
            records.add(gsonHelper.fromJson(json, AppRecordData.class));
        }
        return records;
    }

    @Override
    public List<AppRecordData> queryAppRecords(String deviceId, int appId, String environmentId, String userSysId,
                                               GsonHelper gsonHelper, String formId) {
        return dao(deviceId).getWorkflowRecords(table(String.valueOf(appId), environmentId), userSysId, gsonHelper, formId);
    }

    @Override
    public List<String> getRecordJsonList(String deviceId, int appId, String environmentId, String userSysId, int limit,
                                          String formId) {
        return dao(deviceId).getJsonBatch(table(String.valueOf(appId), environmentId), userSysId, limit, formId);
    }

    /** Deletes the form's records (of the user, when one is given) that are not waiting to be pushed. */
    @Override
    public int deleteAppRecords(String deviceId, int appId, String environmentId, String userSysId, String formId) {
        String where = "PendingSync = 0 AND FormDataGenyId = ?";
        String[] args = userSysId == null ? new String[]{formId} : new String[]{formId, userSysId};
        if (userSysId != null) {
            where = where + " AND CreatedByUserId = ?";
        }
        return dao(deviceId).getWritableDatabase().delete(table(String.valueOf(appId), environmentId), where, args);
    }

    /** Records left in an editing state (an edit that never finished) become plain records again. */
    @Override
    public void refreshAppRecords(String deviceId, int appId, String environmentId) {
        AppDataDao dao = dao(deviceId);
        String table = table(String.valueOf(appId), environmentId);
        dao.executeStatement(SqlQueries.resetDraftEditing(table));
        dao.executeStatement(SqlQueries.resetEditingToActive(table));
    }

    @Override
    public void deleteAppData(String appId, String environmentId, String deviceId) {
        dao(deviceId).dropTable(table(appId, environmentId));
    }

    /** Deletes the tenant's whole data database (the one AppAssetDataStore shares). */
    @Override
    public void deleteDeviceData(String deviceId) {
        context.deleteDatabase(DaoProvider.getDatabaseName(deviceId));
    }

    @Override
    public void clearAppData(String deviceId, int appId, String environmentId) {
        dao(deviceId).deleteAllRecords(table(String.valueOf(appId), environmentId));
    }

    /** Makes the record table of a newly installed app. */
    @Override
    public void registerApp(String appId, String environmentId, String deviceId) {
        dao(deviceId).createTable(table(appId, environmentId));
    }

    /** Whether records of the previous version still wait to be pushed. */
    @Override
    public boolean shouldUpdateAppData(String deviceId, String appId, String environmentId, String appLastVersion) {
        return dao(deviceId).hasUnsyncAppRecords(table(appId, environmentId), appLastVersion);
    }

    @Override
    public long getAppRecordCount(AppDataMigrationRequest request) {
        return count(request.getDeviceId(), SqlQueries.countOlderAppData(table(request.getAppId(), request.getEnvironmentId()),
                request.getOlderAppVersions()));
    }

    @Override
    public long getAssetRecordCount(AppDataMigrationRequest request) {
        return count(request.getDeviceId(), SqlQueries.countOlderAssetData(table(request.getAppId(), request.getEnvironmentId()),
                request.getOlderAppVersions()));
    }

    @Override
    public long countMigratableRecords(AppDataMigrationRequest request) {
        return getAppRecordCount(request);
    }

    /** After a migration, records of other versions or forms are stale: their files and rows go. */
    @Override
    public void updateMigratedVersions(List<String> migratedAppVersions, List<String> appFormIds, String deviceId,
                                       String appId, String environmentId) {
        AppDataDao dao = dao(deviceId);
        String table = table(appId, environmentId);
        for (String path : dao.getAssetFullPaths(migratedAppVersions, appFormIds, table)) {
            if (path != null && !path.isEmpty()) {
                storageHelper.deleteFilePath(path);
            }
        }
        dao.deleteStaleRecords(migratedAppVersions, appFormIds, table);
    }

    private long count(String deviceId, String query) {
        List<String> result = jsonColumn(deviceId, query, new String[0]);
        return result.isEmpty() || result.get(0) == null ? 0 : Long.parseLong(result.get(0));
    }

    /** The first column of each row of a query. */
    private List<String> jsonColumn(String deviceId, String query, String[] args) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = dao(deviceId).getDatabase().rawQuery(query, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.logException("[AppDataStore] query failed", e);
        }
        return values;
    }
}
