package app.datasource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.datadao.DataSourceMasterHelper;
import app.sql.SqlQueries;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import exceptions.DatabaseException;

import app.datasource.model.DataSourceExistence;
import app.datasource.document.DataSourceDocument;
import database.BaseDao;

import scripts.DataSourceMasterScripts;

public class DataSourceMasterDao extends BaseDao {

    public DataSourceMasterDao(Context context, String databasePath, String tenantDBName, String deviceId) {
        super(context, databasePath, tenantDBName, deviceId);
    }

    public List<String> getAppDataSourceIds(String appId) {
        List<String> dataSourceIds = new ArrayList<>();
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectDataSourceIdsByApp("DataSourceMaster", appId);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    dataSourceIds.add(cursor.getString(cursor.getColumnIndex("DataSourceId")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return dataSourceIds;
        } catch (Exception ex) {
            Logger.logException("[DataSourceMasterDao] [getAppDataSourceIds] ", ex);
            return dataSourceIds;
        }
    }

    public DataSourceExistence getDataSourceExistence(String dataSourceId) throws DatabaseException {
        SQLiteDatabase _db = getReadableDb();
        DataSourceExistence dataSourceExistence = new DataSourceExistence();
        try {
            String query = SqlQueries.selectNotDownloadingByDataSource("DataSourceMaster", dataSourceId);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                dataSourceExistence.setExists(true);
                dataSourceExistence.setDataSourceId(cursor.getString(cursor.getColumnIndex("DataSourceId")));
                dataSourceExistence.setDataSourceTableName(cursor.getString(cursor.getColumnIndex("DataSourceTableName")));
            } else {//Mapping doesn't exist for given data Source Id
                dataSourceExistence.setExists(false);
                dataSourceExistence.setDataSourceId("");
                dataSourceExistence.setDataSourceTableName("");
            }

            cursor.close();
            return dataSourceExistence;
        } catch (Exception ex) {
            Logger.logException("[DataSourceMasterDao] [getDataSourceExistsIdTableNameMapping] ", ex);
            throw new DatabaseException(ex);
        }
    }

    public String getDataSourceMetaForLogging() {
        SQLiteDatabase _db = getReadableDb();
        Cursor cursor = _db.rawQuery(SqlQueries.selectAll("DataSourceMaster"), null);
        JSONArray table = new JSONArray();
        String[] columnNames = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            int numColumns = columnNames.length;
            for (int i = 0; i < numColumns; i++) {
                String columnName = columnNames[i];
                int columnIndex = cursor.getColumnIndex(columnName);
                try {
                    jsonObject.put(columnName, cursor.getString(columnIndex));
                } catch (JSONException ex) {
                    Logger.logException("[DataSourceMasterDao] [getDataSourceMetaForLogging] ", ex);
                }
            }
            table.put(jsonObject);
        }
        cursor.close();
        return table.toString();
    }

    public boolean isDataSourceDownloadForAppInProgress(String appId) throws DatabaseException {
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectDownloadingByApp("DataSourceMaster", appId);
            Cursor cursor = _db.rawQuery(query, null);
            boolean downloadInProgress = (cursor.getCount() > 0);
            cursor.close();
            return downloadInProgress;
        } catch (Exception ex) {
            Logger.logException("[DataSourceMasterDao] [isDataSourceDownloadForAppInProgress] ", ex);
            throw new DatabaseException(ex);
        }
    }

    public boolean saveDataSource(DataSourceDocument dataSourceDocument) throws DatabaseException {
        if (dataSourceDocument == null) {
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("DataSourceId", dataSourceDocument.getDataSourceId());
        contentValues.put("CouchbaseDocIds", SqlQueries.quoteList(dataSourceDocument.getCouchbaseDocIds()));
        contentValues.put("Sequence", dataSourceDocument.getSequence());
        contentValues.put("AppId", dataSourceDocument.getAppInfo().getAppId());
        contentValues.put("DataSourceTableName", DataSourceMasterHelper.generateSqlTableName(dataSourceDocument.getDataSourceId()));
        contentValues.put("DownloadInProgress", 1);

        long executionStatus;

        SQLiteDatabase _db = getWritableDb();
        try {
            executionStatus = _db.insertWithOnConflict("DataSourceMaster", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            Logger.logException("[DataSourceMasterDao] [saveDataSource] ", ex);
            throw new DatabaseException(ex);
        }

        return executionStatus > 0;
    }

    public void updateDownloadStatus(String dataSourceId, int downloadStatus) throws DatabaseException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("DownloadInProgress", downloadStatus);
        SQLiteDatabase _db = getWritableDb();
        try {
            _db.update("DataSourceMaster", contentValues, "DataSourceId = ?", new String[]{dataSourceId});
        } catch (Exception ex) {
            Logger.logException("[DataSourceMasterDao] [updateDownloadStatus] ", ex);
            throw new DatabaseException(ex);
        }
    }

    public void createTable() {
        executeScript(DataSourceMasterScripts.createTableScript());
    }

    public void deleteDataSource(String dataSourceId) {
        SQLiteDatabase _db = getWritableDb();
        _db.delete("DataSourceMaster", "DataSourceId= ?", new String[]{dataSourceId});
    }

    public void deleteDataSources(List<String> dataSourceIds) {
        deleteWhereIn("DataSourceMaster", "DataSourceId", dataSourceIds);
    }

    public void deleteAllDataSources() {
        getWritableDb().delete("DataSourceMaster", null, null);
    }

    public void dropTable() {
        dropSqlTable("DataSourceMaster");
    }
}
