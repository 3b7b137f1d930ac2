/*
 * Stores app records in SQLite tables whose names the caller passes in. Each row holds the record
 * serialized as JSON in a Json column, next to metadata and sync columns such as PendingSync,
 * EverSync, Sequence, RevId and State. Writes copy metadata getters into ContentValues on the
 * writable handle. Reads run SQL from SqlQueries or inline strings, rebuild records from Json with
 * the caller's GsonHelper, and then overwrite the sync fields with the column values. Methods
 * wrapped in try/catch log failures and return false, null or an empty list, while the count,
 * batch, delete and table methods let SQL errors reach the caller.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import database.BaseDao;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sql.SqlQueries;
import records.AppRecordData;
import app.replication2.ReplicationFilter;
import sync.RecordSequenceRevId;
import tables.TableSqlBuilder;
import app.widget.WidgetListRequest;

public class AppDataDao extends BaseDao {

    public AppDataDao(Context context, String databasePath, String tenantDBName, String deviceId) {
        super(context, databasePath, tenantDBName, deviceId);
    }

    /**
     * Opens the database through BaseDao with only the path and tenant name; the device id given
     * to the constructor is not passed here.
     */
    public void initDatabase(Context context, String databasePath, String tenantDBName) {
        openDatabase(context, databasePath, tenantDBName);
    }

    /**
     * Builds a full row from the record and its metadata, and returns true only when SQLite
     * reports a positive row id. With CONFLICT_REPLACE, a row that clashes on a unique key is
     * deleted and this one inserted. Any column not put here, RevId among them, then takes its
     * default instead of keeping the old value.
     */
    public boolean insertRecord(String tableName, AppRecordData appRecordData, String json) {
        // Only a null record is turned away here; a null getMetadata() result throws outside the
        // try block.
        if (appRecordData == null)
            return false;

        ContentValues recordValues = new ContentValues();

        recordValues.put("RecordId", appRecordData.getMetadata().getRecordId());
        recordValues.put("FormDataGenyId", appRecordData.getMetadata().getFormDataGenyId());
        recordValues.put("RecordType", appRecordData.getRecordType());
        recordValues.put("AppVersion", appRecordData.getMetadata().getAppVersion());

        // handle if this record does not have parent
        String parentRecordId = appRecordData.getMetadata().getParentRecordId();
        recordValues.put("ParentRecordId", parentRecordId == null ? "" : parentRecordId);

        recordValues.put("Sequence", appRecordData.getSequence());
        recordValues.put("Json", json);
        // ContentValues stores booleans as 1 or 0, which the read methods turn back into booleans
        // with getInt > 0.
        recordValues.put("PendingSync", appRecordData.isPendingSync());
        recordValues.put("EverSync", appRecordData.isEverSync());
        recordValues.put("State", appRecordData.getState());
        // Asset paths are written as empty strings, and AssetPendingSync copies PendingSync.
        recordValues.put("AssetPath", "");
        recordValues.put("AssetFullPath", "");
        recordValues.put("AssetPendingSync", appRecordData.isPendingSync());
        recordValues.put("CreatedBy", appRecordData.getMetadata().getCreatedBy());
        String modifiedBy = appRecordData.getMetadata().getModifiedBy();
        // A null or empty ModifiedBy leaves the column out, so a fresh or replaced row gets the
        // column default.
        if (modifiedBy != null && !modifiedBy.isEmpty()) {
            recordValues.put("ModifiedBy", modifiedBy);
        }
        recordValues.put("CreatedByUserId", appRecordData.getMetadata().getCreatedByUserId());
        recordValues.put("ModifiedByUserId", appRecordData.getMetadata().getModifiedByUserId());

        // Timestamps arrive as strings and are parsed as double, then truncated to long:
        // "1712345678901.0" gives 1712345678901 and "12.9" gives 12. A null string throws
        // NullPointerException and a non-numeric one NumberFormatException, both before the try,
        // so the caller receives them.
        long modifiedOn = (long) Double.parseDouble(appRecordData.getMetadata().getModifiedOn());
        long createdOn = (long) Double.parseDouble(appRecordData.getMetadata().getCreatedOn());
        recordValues.put("ModifiedOn", modifiedOn);
        recordValues.put("CreatedOn", createdOn);

        SQLiteDatabase db = getWritableDatabase();
        long rowId = 0;
        try {
            // insertWithOnConflict returns -1 on a constraint failure, and a thrown exception
            // leaves rowId at 0, so both cases yield false.
            rowId = db.insertWithOnConflict(tableName, null, recordValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [saveRecord] ", e);
        }

        return rowId > 0;
    }

    /**
     * Rewrites only FormDataGenyId, AppVersion and Json for the row matching RecordId, leaving all
     * sync columns as stored. Returns false when no row matched or the update threw.
     */
    public boolean updateAppRecordVersion(String tableName, AppRecordData appRecordData, String json) {
        if (appRecordData == null)
            return false;

        ContentValues recordValues = new ContentValues();

        recordValues.put("FormDataGenyId", appRecordData.getMetadata().getFormDataGenyId());
        recordValues.put("AppVersion", appRecordData.getMetadata().getAppVersion());
        recordValues.put("Json", json);

        SQLiteDatabase db = getWritableDatabase();
        long rowUpdated = 0;
        try {
            rowUpdated = db.update(tableName, recordValues, "RecordId = ?", new String[]{appRecordData.getMetadata().getRecordId()});
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [updateAppRecordVersion] ", e);
        }
        return rowUpdated > 0;
    }

    /**
     * Rewrites the same columns as insertRecord, matched by RecordId, except EverSync and RevId,
     * which keep their stored values. The record must already exist, because no row is created
     * when none matches.
     */
    public boolean updateRecord(String tableName, AppRecordData appRecordData, String json) {
        if (appRecordData == null)
            return false;

        ContentValues recordValues = new ContentValues();

        recordValues.put("RecordId", appRecordData.getMetadata().getRecordId());
        recordValues.put("FormDataGenyId", appRecordData.getMetadata().getFormDataGenyId());
        recordValues.put("RecordType", appRecordData.getRecordType());
        recordValues.put("AppVersion", appRecordData.getMetadata().getAppVersion());

        // handle if this record does not have parent
        String parentRecordId = appRecordData.getMetadata().getParentRecordId();
        recordValues.put("ParentRecordId", parentRecordId == null ? "" : parentRecordId);

        recordValues.put("Sequence", appRecordData.getSequence());
        recordValues.put("Json", json);
        recordValues.put("PendingSync", appRecordData.isPendingSync());
        recordValues.put("State", appRecordData.getState());
        // Every update clears the asset paths again, just as insertRecord does.
        recordValues.put("AssetPath", "");
        recordValues.put("AssetFullPath", "");
        recordValues.put("AssetPendingSync", appRecordData.isPendingSync());
        recordValues.put("CreatedBy", appRecordData.getMetadata().getCreatedBy());
        String modifiedBy = appRecordData.getMetadata().getModifiedBy();
        if (modifiedBy != null && !modifiedBy.isEmpty()) {
            recordValues.put("ModifiedBy", modifiedBy);
        }
        recordValues.put("CreatedByUserId", appRecordData.getMetadata().getCreatedByUserId());
        recordValues.put("ModifiedByUserId", appRecordData.getMetadata().getModifiedByUserId());

        // Parsed the same way as in insertRecord, and likewise outside the try, so bad timestamp
        // strings throw to the caller.
        long modifiedOn = (long) Double.parseDouble(appRecordData.getMetadata().getModifiedOn());
        long createdOn = (long) Double.parseDouble(appRecordData.getMetadata().getCreatedOn());

        recordValues.put("ModifiedOn", modifiedOn);
        recordValues.put("CreatedOn", createdOn);


        SQLiteDatabase db = getWritableDatabase();
        long rowUpdated = 0;
        try {
            rowUpdated = db.update(tableName, recordValues, "RecordId = ?", new String[]{appRecordData.getMetadata().getRecordId()});
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [updateRecord] ", e);
        }
        return rowUpdated > 0;
    }

    /**
     * Returns null when no row matches or the query throws. The Json column gives the base object,
     * then PendingSync, EverSync, Sequence, State and RevId from the row replace whatever the JSON
     * held, so the columns decide the sync state.
     */
    public AppRecordData getAppRecordData(String tableName, String recordId, GsonHelper gsonHelper) {
        SQLiteDatabase db = getDatabase();
        String sqlQuery = SqlQueries.selectByRecordId(tableName, recordId);
        AppRecordData appRecordData = null;

        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            // Only the first row is read even if more match.
            if (cursor.moveToFirst()) {
                String recordDataJson = cursor.getString(cursor.getColumnIndex("Json"));
                appRecordData = gsonHelper.fromJson(recordDataJson, AppRecordData.class);
                boolean pendingSync = cursor.getInt(cursor.getColumnIndex("PendingSync")) > 0;
                appRecordData.setPendingSync(pendingSync);
                boolean everSync = cursor.getInt(cursor.getColumnIndex("EverSync")) > 0;
                appRecordData.setEverSync(everSync);
                appRecordData.setSequence(cursor.getString(cursor.getColumnIndex("Sequence")));
                appRecordData.setState(cursor.getInt(cursor.getColumnIndex("State")));
                appRecordData.setRevId(cursor.getString(cursor.getColumnIndex("RevId")));
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [getAppRecordData] ", e);
        }

        return appRecordData;
    }

    // Builds the paged record query, filtered by app version and/or form when given
    private String buildSelectQuery(String tableName, String appVersion, String formId, int limit, int offset) {
        // The table name is concatenated as given, while the filter values are escaped by doubling
        // single quotes. For example, version "2", form "f'1", limit 20 and offset 40 give: SELECT
        // * FROM T WHERE AppVersion = '2' AND FormDataGenyId = 'f''1' ORDER BY CreatedOn DESC
        // LIMIT 20 OFFSET 40.
        String query = "SELECT * FROM " + tableName;
        if (appVersion != null) {
            query = query + " WHERE AppVersion = '" + appVersion.replace("'", "''") + "'";
            if (formId != null) {
                query = query + " AND FormDataGenyId = '" + formId.replace("'", "''") + "'";
            }
        } else if (formId != null) {
            query = query + " WHERE FormDataGenyId = '" + formId.replace("'", "''") + "'";
        }
        // Newest records come first, and paging is by offset. With 20 per page, offset 40 returns
        // the third page. In SQLite a negative LIMIT means no upper bound.
        return query + " ORDER BY CreatedOn DESC LIMIT " + limit + " OFFSET " + offset;
    }

    /**
     * One page of records for a widget: the records-per-page setting becomes LIMIT and the
     * starting index becomes OFFSET. The sync columns are overlaid as in getAppRecordData. If an
     * exception is thrown mid-loop, the records already added are still returned.
     */
    public List<AppRecordData> getRecords(String tableName, WidgetListRequest widgetConfig, GsonHelper gsonHelper) {

        SQLiteDatabase db = getDatabase();
        List<AppRecordData> localRecords = new ArrayList<>();

        String query = buildSelectQuery(tableName, widgetConfig.getAppVersion(), widgetConfig.getConfiguration().getWidgetConfiguration().getFormDataGenyId(), widgetConfig.getConfiguration().getWidgetConfiguration().getRecordsPerPage(), widgetConfig.getStartingIndex());
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String recordDataJson = cursor.getString(cursor.getColumnIndex("Json"));
                    AppRecordData recordData = gsonHelper.fromJson(recordDataJson, AppRecordData.class);

                    boolean pendingSync = cursor.getInt(cursor.getColumnIndex("PendingSync")) > 0;
                    recordData.setPendingSync(pendingSync);
                    boolean everSync = cursor.getInt(cursor.getColumnIndex("EverSync")) > 0;
                    recordData.setEverSync(everSync);
                    recordData.setSequence(cursor.getString(cursor.getColumnIndex("Sequence")));
                    recordData.setState(cursor.getInt(cursor.getColumnIndex("State")));
                    recordData.setRevId(cursor.getString(cursor.getColumnIndex("RevId")));
                    localRecords.add(recordData);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [getRecordsDataJsonList] ", e);
        }

        return localRecords;
    }

    /**
     * Returns the AssetFullPath column of every row chosen by SqlQueries.selectStaleAssetPaths,
     * null values included. The list is presized to the cursor count, and query errors propagate.
     */
    public List<String> getAssetFullPaths(List<String> allAppVersions, List<String> currentForms, String tableName) {

        String query = SqlQueries.selectStaleAssetPaths(allAppVersions, currentForms, tableName);
        Cursor cursor = getDatabase().rawQuery(query, null);
        List<String> result = new ArrayList<>(cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                String assetRemoteUrl = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
                result.add(assetRemoteUrl);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Reads the single count column with getInt, so the value is an int widened to long. It is 0
     * when the cursor has no row.
     */
    public long countRecordsInVersions(String tableName, List<String> olderAppVersions) {
        Cursor cursor = getDatabase().rawQuery(
                SqlQueries.countOlderAppData(tableName, olderAppVersions), null);
        long result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Builds one placeholder per version and binds the versions as arguments; for example, three
     * versions give "AppVersion NOT IN (?,?,?)". The table name itself is concatenated unescaped.
     */
    public long countRecordsNotInVersions(String tableName, List<String> olderAppVersions) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < olderAppVersions.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        Cursor cursor = getDatabase().rawQuery("SELECT count(*) FROM " + tableName + " WHERE AppVersion NOT IN (" + marks + ")",
                olderAppVersions.toArray(new String[0]));
        long result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns RecordId, Sequence and RevId for the rows SqlQueries.selectSequenceByRecordIds
     * selects. Ids with no row are simply absent from the result, so its size can be smaller than
     * docIds.
     */
    public List<RecordSequenceRevId> getRecordIdSequenceRevIds(String tableName, List<String> docIds) {

        SQLiteDatabase db = getDatabase();
        List<RecordSequenceRevId> recordSequenceRevIdModelList = new ArrayList<>();

        String sqlQuery = SqlQueries.selectSequenceByRecordIds(tableName, docIds);

        try {
            Cursor cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    RecordSequenceRevId recordSequenceRevIdModel = new RecordSequenceRevId();
                    String recordId = cursor.getString(cursor.getColumnIndex("RecordId"));
                    String sequence = cursor.getString(cursor.getColumnIndex("Sequence"));
                    String revId = cursor.getString(cursor.getColumnIndex("RevId"));
                    recordSequenceRevIdModel.setRecordId(recordId);
                    recordSequenceRevIdModel.setSequence(sequence);
                    recordSequenceRevIdModel.setRevId(revId);

                    recordSequenceRevIdModelList.add(recordSequenceRevIdModel);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [getRecordIdSequenceRevIdList] ", e);
        }

        return recordSequenceRevIdModelList;
    }

    /**
     * Serializes per-form counts into a JSON array string, such as
     * [{"FormId":"f1","TotalRecords":5,"PendingSyncCount":2}], or "[]" when there are no rows.
     * moveToNext from the initial position visits every row.
     */
    public String getRecordsMetaJson(String tableName) {
        Cursor cursor = getDatabase().rawQuery(SqlQueries.selectFormSyncCounts(tableName), null);
        JSONArray resultSet = new JSONArray();
        while (cursor.moveToNext()) {
            JSONObject rowMetadata = new JSONObject();
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; the
                // catch below handles only JSONException, so that error propagates.
                String formId = cursor.getString(cursor.getColumnIndexOrThrow("FormId"));
                int totalRecords = cursor.getInt(cursor.getColumnIndexOrThrow("TotalRecords"));
                int pendingSyncCount = cursor.getInt(cursor.getColumnIndexOrThrow("PendingSyncCount"));

                rowMetadata.put("FormId", formId);
                rowMetadata.put("TotalRecords", totalRecords);
                rowMetadata.put("PendingSyncCount", pendingSyncCount);
            } catch (JSONException e) {
                Logger.logException("[AppDataDao] [getRecordsMetaForLogging] ", e);
            }
            // After a JSONException the partly filled object is still appended.
            resultSet.put(rowMetadata);
        }
        cursor.close();
        return resultSet.toString();
    }

    /**
     * Drops the table, then recreates it with the same DDL that createTable uses, discarding every
     * row. The two steps run as separate statements, so if creation fails the table stays dropped.
     */
    public void resetTable(String tableName) {
        SQLiteDatabase db = getDatabase();

        dropSqlTable(tableName);
        db.execSQL(TableSqlBuilder.buildSql(tableName));
    }

    public void createTable(String tableName) {
        executeStatement(TableSqlBuilder.buildSql(tableName));
    }

    /**
     * Returns records from SqlQueries.selectFormRecords, overlaying only State. Unlike getRecords,
     * PendingSync, EverSync, Sequence and RevId keep whatever the JSON held.
     */
    public List<AppRecordData> getWorkflowRecords(String tableName, String userSysId, GsonHelper gsonHelper, String formId) {
        SQLiteDatabase db = getDatabase();
        List<AppRecordData> localRecords = new ArrayList<>();
        String query = SqlQueries.selectFormRecords(tableName, userSysId, formId);
        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String recordDataJson = cursor.getString(cursor.getColumnIndex("Json"));
                    AppRecordData recordData = gsonHelper.fromJson(recordDataJson, AppRecordData.class);
                    recordData.setState(cursor.getInt(cursor.getColumnIndex("State")));
                    localRecords.add(recordData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppDataDao] [getWorkFlowLocalRecords] ", e);
        }
        return localRecords;
    }

    /**
     * Returns raw Json strings, with no deserialization, for the rows SqlQueries.selectActiveBatch
     * selects with the given batch size. Errors propagate.
     */
    public List<String> getJsonBatch(String tableName, String userSysId, int batchSize, String formId) {
        Cursor cursor = getDatabase().rawQuery(SqlQueries.selectActiveBatch(tableName, userSysId, batchSize, formId), null);
        List<String> result = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                String json = cursor.getString(cursor.getColumnIndex("Json"));
                result.add(json);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Runs the delete statement built by SqlQueries.deleteStaleRecords and reports no row count.
     */
    public void deleteStaleRecords(List<String> allAppVersions, List<String> currentForms, String tableName) {
        getDatabase().execSQL(SqlQueries.deleteStaleRecords(allAppVersions, currentForms, tableName));
    }

    public void deleteAllRecords(String tableName) {
        // A null where clause deletes every row but keeps the table and its schema.
        getDatabase().delete(tableName, null, null);
    }

    /**
     * Writes new Sequence and RevId values for each listed RecordId inside one transaction.
     * Returns true when at least one row changed: three entries with one matching row give true,
     * and an empty iterable gives false.
     */
    public boolean updateRecordSequenceRevIds(String tableName, Iterable<RecordSequenceRevId> recordSequenceRevIdModelList) {
        long rowsAffected = 0;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;

        // A non-exclusive (immediate) transaction, so all updates commit together or none do.
        db.beginTransactionNonExclusive();
        try {
            for (RecordSequenceRevId sequenceRevIdModel : recordSequenceRevIdModelList) {
                values = new ContentValues();
                values.put("Sequence", sequenceRevIdModel.getSequence());
                values.put("RevId", sequenceRevIdModel.getRevId());
                String recordId = sequenceRevIdModel.getRecordId();
                // An id without a row adds 0 to the count and does not fail the batch.
                rowsAffected += db.update(tableName, values, "RecordId = ?", new String[]{recordId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // setTransactionSuccessful is skipped, so endTransaction rolls back every update in
            // the batch, and the count is reset so the method reports false.
            Logger.logException("[AppDataDao] [updateRecordSequenceRevId] ", e);
            rowsAffected = 0;
        } finally {
            db.endTransaction();
        }

        return rowsAffected > 0;
    }

    /**
     * Count of rows chosen by SqlQueries.countActiveRecords, or 0 when the cursor is empty. Errors
     * propagate.
     */
    public int countPendingRecords(String tableName, String userSysId, String formId) {
        Cursor cursor = getDatabase().rawQuery(SqlQueries.countActiveRecords(tableName, userSysId, formId), null);
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * True when SqlQueries.selectPendingSyncRecords returns any row. getCount runs the full query,
     * and an exception gives false.
     */
    public boolean isParentRecordPending(String tableName) {
        SQLiteDatabase db = getDatabase();
        String query = SqlQueries.selectPendingSyncRecords(tableName);
        boolean hasParent = false;

        try {
            Cursor cursor = db.rawQuery(query, null);

            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                hasParent = true;
            }
            cursor.close();
        } catch (Exception ex) {
            Logger.logException("[AppDataDao] [isParentRecordPending] ", ex);
        }
        return hasParent;
    }

    /**
     * True when any row of the given form still has PendingSync = 1. The form id is bound as an
     * argument, and a null filter or null form id throws inside the try, so the method returns
     * false.
     */
    public boolean isPendingWithFilter(String tableName, ReplicationFilter customReplicationFilter) {
        SQLiteDatabase db = getDatabase();
        String query = "SELECT RecordId FROM " + tableName + " WHERE PendingSync = 1 AND FormDataGenyId = ?";
        boolean hasParent = false;

        try {
            Cursor cursor = db.rawQuery(query, new String[]{customReplicationFilter.getFormId()});

            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                hasParent = true;
            }
            cursor.close();
        } catch (Exception ex) {
            Logger.logException("[AppDataDao] [isParentRecordPending] ", ex);
        }
        return hasParent;
    }

    /**
     * True when SqlQueries.selectPendingAppData finds any row for the given version; errors are
     * logged and yield false.
     */
    public boolean hasUnsyncAppRecords(String tableName, String appLastVersion) {
        SQLiteDatabase db = getDatabase();
        String query = SqlQueries.selectPendingAppData(tableName, appLastVersion);
        boolean hasUnsync = false;

        try {
            Cursor cursor = db.rawQuery(query, null);

            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                hasUnsync = true;
            }
            cursor.close();
        } catch (Exception ex) {
            Logger.logException("[AppDataDao] [isUnsyncAppRecordsInDB] ", ex);
        }
        return hasUnsync;
    }

    /**
     * Same drop as the first step of resetTable, without recreating the table, so later reads and
     * writes on this name fail until createTable runs.
     */
    public void dropTable(String tableName) {
        dropSqlTable(tableName);
    }

}
