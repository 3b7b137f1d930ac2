/*
 * Stores and reads asset records, which are records with an attached file, in per-form SQLite
 * tables through the BaseDao connection helpers. Writes build ContentValues from an
 * AppAssetRecord's metadata plus its JSON text, then insert-or-replace or update rows keyed by
 * RecordId. Reads parse the Json column back into an AppAssetRecord with gson. They then overlay
 * the row's sync flags, state, sequence, revision id and stored file path, so the columns win over
 * whatever the JSON carried. Each row keeps two sync flags: PendingSync for the record data and
 * AssetPendingSync for the file. Most methods catch and log exceptions and return an empty list,
 * null, false or a default status instead of throwing.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import database.BaseDao;
import app.exif.AssetData;
import app.datasource.provider.DaoProvider;
import records.AppAssetRecord;
import records.AppRecordMetaData;
import app.replication2.ReplicationFilter;
import app.sql.SqlQueries;
import app.status.AppEnums;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

/**
 * Row access is keyed by RecordId, and child rows point at their parent through ParentRecordId.
 * The table name is passed in by callers, or derived per record in saveRecords.
 */
public class AppAssetDao extends BaseDao {

    public AppAssetDao(Context context, String path, String dbName, String deviceId) {
        super(context, path, dbName, deviceId);
    }

    /**
     * Replaces null CreatedByUserId, ModifiedByUserId and ModifiedBy with empty strings on the
     * same object and returns it, so a call can be nested inside setMetaData. A null metadata
     * object makes this throw.
     */
    private AppRecordMetaData ensureNonNullFields(AppRecordMetaData appRecordData) {
        if (appRecordData.getCreatedByUserId() == null)
            appRecordData.setCreatedByUserId("");
        if(appRecordData.getModifiedByUserId() == null)
            appRecordData.setModifiedByUserId("");
        if(appRecordData.getModifiedBy() == null)
            appRecordData.setModifiedBy("");

        return appRecordData;
    }

    /**
     * Timestamps arrive as text and go through Double.parseDouble before truncation to long, so
     * "1.5E3" is stored as 1500. Both values are parsed before either is put, so one bad value
     * leaves both columns out of the ContentValues.
     */
    private void putModifiedAndCreatedOn(AppAssetRecord appAssetRecordData, ContentValues values) {
        try {
            long modifiedOn = (long) Double.parseDouble(appAssetRecordData.getMetaData().getModifiedOn());
            long createdOn = (long) Double.parseDouble(appAssetRecordData.getMetaData().getCreatedOn());
            values.put("ModifiedOn", modifiedOn);
            values.put("CreatedOn", createdOn);
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateModifiedAndCreatedOn] error in modified on and created on format, should be handle by server", e);
        }
    }

    /**
     * The SQL comes from SqlQueries, built from the table, parent id and pending-sync value. Rows
     * are collected in cursor order. An exception partway through is logged, and the rows already
     * added are still returned.
     */
    public List<AppAssetRecord> getAssetRecordsByParent(String tableName, String parentRecordId, int pendingSyncStatus, GsonHelper gsonHelper) {
        SQLiteDatabase db = getReadableDb();
        List<AppAssetRecord> appAssetRecordDataList = new ArrayList<>();

        String query = SqlQueries.selectChildrenByPendingSync(tableName, parentRecordId, pendingSyncStatus);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // Json holds the serialized record, while AssetFullPath, the flags, State,
                    // Sequence and RevId are read from their own columns and overwrite the parsed
                    // values.
                    String json = cursor.getString(cursor.getColumnIndex("Json"));
                    String assetPath = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
                    AppAssetRecord appAssetRecordData = gsonHelper.fromJson(json, AppAssetRecord.class);
                    AssetData assetData = appAssetRecordData.getAssetData();
                    // The stored full path replaces the one inside the JSON. A record whose JSON
                    // has no asset data throws here, which ends the loop through the catch block.
                    assetData.setFullPath(assetPath);
                    appAssetRecordData.setAssetData(assetData);
                    // Flags are stored as integers, and any positive value reads as true, so 1 and
                    // 2 both mean pending.
                    appAssetRecordData.setPendingSync(cursor.getInt(cursor.getColumnIndex("PendingSync")) > 0);
                    appAssetRecordData.setAssetPendingSync(cursor.getInt(cursor.getColumnIndex("AssetPendingSync")) > 0);
                    appAssetRecordData.setState(cursor.getString(cursor.getColumnIndex("State")));
                    appAssetRecordData.setSequence(cursor.getString(cursor.getColumnIndex("Sequence")));
                    appAssetRecordData.setRevId(cursor.getString(cursor.getColumnIndex("RevId")));
                    appAssetRecordDataList.add(appAssetRecordData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getAssetRecordsUsingParentRecordId] ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return appAssetRecordDataList;
    }

    /**
     * Returns the raw integer in AssetPendingSync for the first row matching recordId, without
     * converting it to a boolean.
     */
    public int getAssetSyncStatus(String tableName, String recordId) {
        SQLiteDatabase db = getReadableDb();
        // returned when no row matches or the query fails
        int syncStatus = 100;
        try {
        String selection = "RecordId = ?";
        Cursor cursor = db.query(tableName,
                new String[]{"AssetPendingSync"}, selection,
                new String[]{recordId}, null, null, null);

        if (cursor.moveToFirst()) {
            syncStatus = cursor.getInt(cursor.getColumnIndex("AssetPendingSync"));
        }
        cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getAssetSyncStatus] ", e);
        }
        return syncStatus;
    }

    /**
     * Returns the stored AssetFullPath of the first row matching recordId. It returns null when
     * nothing matches, when the column is null or when the query fails.
     */
    public String getRecordAssetPath(String tableName, String recordId) {
        SQLiteDatabase db = getReadableDb();
        String filePath = null;
        try {
            Cursor cursor = db.query(tableName,
                    new String[]{"AssetFullPath"},
                    "RecordId =?", new String[]{recordId}, null,
                    null, null);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getRecordAssetPath] ", e);
        }
        return filePath;
    }

    /**
     * Same row-to-record overlay as getAssetRecordsByParent, but the SQL is built from the given
     * ids and the filter's app version. Each record's metadata is also normalized so the user id
     * and modifier fields are never null.
     */
    public List<AppAssetRecord> getSelectedAppAssetRecords(String tableName, ReplicationFilter replicationFilter, List<String> recordIds, GsonHelper gsonHelper) {
        SQLiteDatabase db = getReadableDb();
        List<AppAssetRecord> appAssetRecordDataList = new ArrayList<>();

        // This runs outside the try block, so a null filter throws to the caller rather than being
        // logged.
        String query = SqlQueries.selectRecordsByIds(tableName, replicationFilter.getAppVersion(), recordIds);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex("Json"));
                    String assetPath = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
                    AppAssetRecord appAssetRecordData = gsonHelper.fromJson(json, AppAssetRecord.class);
                    AssetData assetData = appAssetRecordData.getAssetData();
                    assetData.setFullPath(assetPath);
                    appAssetRecordData.setAssetData(assetData);
                    appAssetRecordData.setPendingSync(cursor.getInt(cursor.getColumnIndex("PendingSync")) > 0);
                    appAssetRecordData.setAssetPendingSync(cursor.getInt(cursor.getColumnIndex("AssetPendingSync")) > 0);
                    appAssetRecordData.setState(cursor.getString(cursor.getColumnIndex("State")));
                    appAssetRecordData.setSequence(cursor.getString(cursor.getColumnIndex("Sequence")));
                    appAssetRecordData.setRevId(cursor.getString(cursor.getColumnIndex("RevId")));
                    appAssetRecordData.setMetaData(ensureNonNullFields(appAssetRecordData.getMetaData()));
                    appAssetRecordDataList.add(appAssetRecordData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getSelectedAppAssetRecordsData] ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return appAssetRecordDataList;
    }

    /**
     * The caller supplies the JSON text in record, and it is stored as is, not serialized from
     * appAssetRecordData. State is always set to ACTIVE and AssetPendingSync to PENDING, whatever
     * the record's own flags say. RevId is not written here, whereas saveRecords writes it.
     * Returns true when the insert yields a positive row id.
     */
    public boolean saveRecord(String tableName, AppAssetRecord appAssetRecordData, String record) {
        if (appAssetRecordData == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        // Metadata is read outside any try block, so a record without metadata or asset info
        // throws to the caller.
        values.put("RecordId", appAssetRecordData.getMetaData().getRecordId());
        values.put("FormDataGenyId", appAssetRecordData.getMetaData().getFormDataId());
        values.put("RecordType", appAssetRecordData.getRecordType());
        values.put("AppVersion", appAssetRecordData.getMetaData().getAppVersion());
        values.put("ParentRecordId", appAssetRecordData.getMetaData().getParentRecordId());
        values.put("Sequence", appAssetRecordData.getSequence());
        values.put("Json", record);
        values.put("PendingSync", appAssetRecordData.isPendingSync());
        values.put("EverSync", appAssetRecordData.isEverSync());
        values.put("State", AppEnums.AppStatus.ACTIVE.getId());
        values.put("AssetPath", appAssetRecordData.getAssetInfo().getPath());
        values.put("AssetFullPath", appAssetRecordData.getAssetInfo().getFullPath());
        values.put("AssetPendingSync", AppEnums.PendingState.PENDING.getId());
        values.put("CreatedBy", appAssetRecordData.getMetaData().getCreatedBy());
        String modifiedBy = appAssetRecordData.getMetaData().getModifiedBy();
        // An empty or null ModifiedBy is left out. Because the insert uses CONFLICT_REPLACE, the
        // old row is deleted first, so the column then takes its default rather than keeping the
        // previous value.
        if (modifiedBy != null && !modifiedBy.isEmpty())
            values.put("ModifiedBy", modifiedBy);
        values.put("CreatedByUserId",appAssetRecordData.getMetaData().getCreatedByUserId());
        values.put("ModifiedByUserId", appAssetRecordData.getMetaData().getModifiedByUserId());
        try {
            // Same parse as putModifiedAndCreatedOn. On failure, neither ModifiedOn nor CreatedOn
            // is written, and the save still goes ahead.
            long modifiedOn = (long) Double.parseDouble(appAssetRecordData.getMetaData().getModifiedOn());
            long createdOn = (long) Double.parseDouble(appAssetRecordData.getMetaData().getCreatedOn());
            values.put("ModifiedOn", modifiedOn);
            values.put("CreatedOn", createdOn);
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [saveRecord] error in modified on and created on format, should be handle by server", e);
        }


        long count = 0;
        SQLiteDatabase db = getWritableDb();

        try {
            // CONFLICT_REPLACE turns a clash on a unique key into delete-then-insert. Android
            // returns -1 when the insert fails, which makes the method return false.
            count = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [saveRecord] Exception while saving app asset record data", e);
        }

        return count > 0;
    }

    /**
     * Serializes each record with gson and inserts it inside one transaction. The target table is
     * derived per record from its app id and form id, so a single batch can fill several tables.
     * Unlike saveRecord, AssetPendingSync and RevId come from the record itself.
     */
    public boolean saveRecords(Iterable<AppAssetRecord> appAssetRecordDataList, GsonHelper gsonHelper) {
        long count = 0;
        SQLiteDatabase db = getWritableDb();
        // Grouping the inserts lets them commit together. Any exception skips
        // setTransactionSuccessful, so the whole batch is rolled back.
        db.beginTransactionNonExclusive();
        try {
            for (AppAssetRecord appAssetRecordData : appAssetRecordDataList) {
                ContentValues values = new ContentValues();
                values.put("RecordId", appAssetRecordData.getMetaData().getRecordId());
                values.put("FormDataGenyId", appAssetRecordData.getMetaData().getFormDataId());
                values.put("RecordType", appAssetRecordData.getRecordType());
                values.put("AppVersion", appAssetRecordData.getMetaData().getAppVersion());
                values.put("ParentRecordId", appAssetRecordData.getMetaData().getParentRecordId());
                values.put("Sequence", appAssetRecordData.getSequence());
                values.put("Json", gsonHelper.toJson(appAssetRecordData));
                values.put("PendingSync", appAssetRecordData.isPendingSync());
                values.put("EverSync", appAssetRecordData.isEverSync());
                values.put("State", AppEnums.AppStatus.ACTIVE.getId());
                values.put("AssetPath", appAssetRecordData.getAssetInfo().getPath());
                values.put("AssetFullPath", appAssetRecordData.getAssetInfo().getFullPath());
                values.put("AssetPendingSync", appAssetRecordData.isAssetPendingSync());
                values.put("CreatedBy", appAssetRecordData.getMetaData().getCreatedBy());
                String modifiedBy = appAssetRecordData.getMetaData().getModifiedBy();
                if (modifiedBy != null && !modifiedBy.isEmpty())
                    values.put("ModifiedBy", modifiedBy);
                values.put("CreatedByUserId", appAssetRecordData.getMetaData().getCreatedByUserId());
                values.put("ModifiedByUserId", appAssetRecordData.getMetaData().getModifiedByUserId());
                putModifiedAndCreatedOn(appAssetRecordData, values);
                values.put("RevId", appAssetRecordData.getRevId());
                // count is overwritten on each pass, so the result reflects only the last insert.
                // With three records where the last insert returns -1, the first two still commit
                // and the method returns false. An empty iterable also returns false.
                count = db.insertWithOnConflict(DaoProvider.getTableName(String.valueOf(appAssetRecordData.getMetaData().getAppId()), appAssetRecordData.getMetaData().getFormId()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [saveRecords] Exception while saving list of app asset record data", e);
            // Reset so a failed batch reports false even if an earlier insert in the loop had set
            // a positive row id.
            count = 0;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and rolls back
            // otherwise. It must run on every path, or the database stays inside an open
            // transaction.
            db.endTransaction();
        }

        return count > 0;
    }

    /**
     * Updates, in place, the row whose RecordId equals the recordId argument, not the id inside
     * appAssetRecordData. It rewrites Json, PendingSync, ModifiedBy, CreatedBy, CreatedByUserId
     * and ModifiedOn, and leaves CreatedOn and the asset columns untouched. Returns true when at
     * least one row changed.
     */
    public boolean updateAppAssetJsonPendingSync(String tableName, String record, boolean pendingSync, String recordId, AppAssetRecord appAssetRecordData) {
        ContentValues values = new ContentValues();
        values.put("Json", record);
        values.put("PendingSync", pendingSync);
        // Unlike saveRecord, a null or empty ModifiedBy is still written here.
        values.put("ModifiedBy",appAssetRecordData.getMetaData().getModifiedBy());
        try{
            values.put("CreatedBy",appAssetRecordData.getMetaData().getCreatedBy());
            values.put("CreatedByUserId",appAssetRecordData.getMetaData().getCreatedByUserId());
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateAppAssetJsonPendingSyncModifiedOnAndBy] error while saving created by", e);
        }

        // If the timestamp cannot be parsed, ModifiedOn is left out. This is an update rather than
        // a replace, so the row keeps its previous value.
        try {
            long modifiedOn = (long) Double.parseDouble(appAssetRecordData.getMetaData().getModifiedOn());
            values.put("ModifiedOn", modifiedOn);
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateAppAssetJsonPendingSyncModifiedOnAndBy] error in modified on format, should be handle by server", e);
        }

        String selection = "RecordId = ?";
        SQLiteDatabase db = getWritableDb();
        long count = 0;
        try {
            count = db.update(tableName, values, selection, new String[]{recordId});
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateAppAssetJsonPendingSyncModifiedOnAndBy]  Error in updating asset data: ", e);
        }
        return count > 0;
    }

    /**
     * Rewrites only FormDataGenyId, AppVersion and Json for the record's own RecordId, and keeps
     * every other column, including both sync flags. A null record returns false without touching
     * the database.
     */
    public boolean updateAppAssetRecordVersion(String tableName, AppAssetRecord appAssetRecordData, String record) {
        if (appAssetRecordData == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("FormDataGenyId", appAssetRecordData.getMetaData().getFormDataId());
        values.put("AppVersion", appAssetRecordData.getMetaData().getAppVersion());
        values.put("Json", record);
        String selection = "RecordId = ?";

        long count = 0;
        SQLiteDatabase db = getWritableDb();
        try {
            count = db.update(tableName, values, selection, new String[]{appAssetRecordData.getMetaData().getRecordId()});
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateAppAssetRecordVersion] ", e);
        }
        return count > 0;
    }

    /**
     * Sets AssetPendingSync to the given integer. A null filePath keeps the current AssetFullPath,
     * so callers can change just the status. Returns false when no row has that RecordId or the
     * update fails.
     */
    public boolean updateAssetSyncStatusAndPath(String tableName, String recordId, int assetPendingSync, String filePath) {
        ContentValues values = new ContentValues();
        values.put("AssetPendingSync", assetPendingSync);
        if (filePath != null)
            values.put("AssetFullPath", filePath);

        String selection = "RecordId = ?";
        SQLiteDatabase db = getWritableDb();
        long count = 0;
        try {
            count = db.update(tableName, values, selection, new String[]{recordId});
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [updateAssetSyncStatusAndPath] Error while updating asset sync status and path ", e);
        }
        return count > 0;
    }

    /**
     * Removes every child row pointing at the given parent through BaseDao.deleteRows, matching on
     * the ParentRecordId column.
     */
    public void deleteByParentRecordId(String tableName, String parentRecordId) {
        deleteRows(tableName, "ParentRecordId", parentRecordId);
    }

    /**
     * Looks up one record by RecordId with a bound parameter and applies the same column overlay
     * as the list readers. Returns null when no row matches.
     */
    public AppAssetRecord getAppAssetData(String tableName, String recordId, GsonHelper gsonHelper) {
        SQLiteDatabase db = getReadableDb();
        AppAssetRecord appAssetRecordData = null;
        String query = "SELECT * FROM " + tableName + " WHERE RecordId = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{recordId});
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("Json"));
                String assetPath = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
                appAssetRecordData = gsonHelper.fromJson(json, AppAssetRecord.class);
                AssetData assetData = appAssetRecordData.getAssetData();
                assetData.setFullPath(assetPath);
                appAssetRecordData.setAssetData(assetData);
                appAssetRecordData.setPendingSync(cursor.getInt(cursor.getColumnIndex("PendingSync")) > 0);
                appAssetRecordData.setAssetPendingSync(cursor.getInt(cursor.getColumnIndex("AssetPendingSync")) > 0);
                appAssetRecordData.setState(cursor.getString(cursor.getColumnIndex("State")));
                appAssetRecordData.setSequence(cursor.getString(cursor.getColumnIndex("Sequence")));
                appAssetRecordData.setRevId(cursor.getString(cursor.getColumnIndex("RevId")));
            }
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getAppAssetData] ", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return appAssetRecordData;
    }

    /**
     * Collects AssetFullPath for every child of the given parent in cursor order. Unlike
     * getAssetPathsOfRecordIds, null or empty paths are kept in the list.
     */
    public List<String> getAssetPathsOfParent(String tableName, String recordId) {
        SQLiteDatabase db = getReadableDb();
        String query = "SELECT AssetFullPath FROM " + tableName + " WHERE ParentRecordId = ?";
        List<String> filePaths = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(query, new String[]{recordId});
            if (cursor.moveToFirst()) {
                do {
                    filePaths.add(cursor.getString(cursor.getColumnIndex("AssetFullPath")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getAssetPathListOfRecordId] ", e);
        }
        return filePaths;
    }

    /**
     * Matches rows whose own id is in the list and rows whose parent is in the list. A parent and
     * its children therefore come back together, for example ids [A] yield A's path plus the paths
     * of A's children. Null and empty paths are dropped.
     */
    public List<String> getAssetPathsOfRecordIds(String tableName, List<String> recordList) {
        SQLiteDatabase db = getReadableDb();
        List<String> filePaths = new ArrayList<>();
        // The ids are quoted into the SQL text by SqlQueries rather than bound as arguments, and
        // the same string fills both IN clauses.
        String recordListForQuery = SqlQueries.quoteList(recordList);
        try {
            Cursor cursor = db.query(tableName, new String[]{"AssetFullPath"},
                    "(ParentRecordId IN (" + recordListForQuery + ")) OR " +
                            "(RecordId IN (" + recordListForQuery + "))",
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("AssetFullPath"));
                    if (path != null && !path.isEmpty())
                        filePaths.add(path);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException("[AppAssetDataDao] [getAssetPathListOfRecordIdList] ", e);
        }
        return filePaths;
    }
}
