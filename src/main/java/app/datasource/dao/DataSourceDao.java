/*
 * Reads and writes rows of per-data-source SQLite tables, translating between data source field
 * ids and the database column names they map to. Each read method takes a field-to-column map,
 * gets a query string from SqlQueries, runs it on the readable database and turns each row into a
 * JSON object keyed by field id. A null or empty map short-circuits to an empty array before any
 * query runs. saveRecords goes the other way inside one transaction, and the table-level helpers
 * delegate to BaseDao's script and drop methods.
 */
package app.datasource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sql.SqlQueries;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.module.cordova.datasource.DataSourceFilter;
import net.quaritor.snap.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import exceptions.DatabaseException;

import database.BaseDao;

import scripts.DataSourceColumnScripts;

public class DataSourceDao extends BaseDao {

    public DataSourceDao(Context context, String databasePath, String tenantDBName, String deviceId) {
        super(context, databasePath, tenantDBName, deviceId);
    }

    /**
     * Returns an array with at most one object, because only the cursor's first row is read even
     * if the query yields more. A mapped column missing from the result makes getColumnIndex
     * return -1 and getString throw, which surfaces as DatabaseException.
     */
    public JSONArray getSelectedRecord(DataSourceFilter dataSourceFilter, ConcurrentHashMap<String, String> dbColumnNames) throws DatabaseException {
        JSONArray responseArray = new JSONArray();
        // The map is checked before the filter is touched, so a null or empty map returns an empty
        // array even when dataSourceFilter is null.
        if (dbColumnNames == null || dbColumnNames.size() == 0) {
            return responseArray;
        }

        String dataSourceTableName = dataSourceFilter.getDataSourceTableName();
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectFirstByFilter(dataSourceTableName, dataSourceFilter, dbColumnNames);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : dbColumnNames.entrySet()) {
                    String dbColumnName = entry.getValue();
                    // Maps each field id to its column's text. For example, entry cust→col_3 with
                    // col_3 = 'A' gives {"cust":"A"}. A SQL NULL yields null, which org.json's put
                    // treats as removing the key, so that field is absent from the object.
                    jsonObject.put(entry.getKey(), cursor.getString(cursor.getColumnIndex(dbColumnName)));
                }
                responseArray.put(jsonObject);
            }

            cursor.close();
            return responseArray;
        } catch (Exception ex) {
            // Any failure inside the try, including a missing column or a JSONException, is logged
            // and rethrown as DatabaseException, so callers never get a partial array.
            Logger.logException("[DataSourceDao] [getSelectedRecord] ", ex);
            throw new DatabaseException(ex);
        }
    }

    /**
     * Uses the same row-to-JSON mapping as getSelectedRecord but walks every row the query
     * returns, giving one object per row in cursor order. No matches gives an empty array.
     */
    public JSONArray getSelectedRecords(DataSourceFilter dataSourceFilter, ConcurrentHashMap<String, String> dbColumnNames) throws DatabaseException {
        JSONArray responseArray = new JSONArray();
        if (dbColumnNames == null || dbColumnNames.size() == 0) {
            return responseArray;
        }

        String dataSourceTableName = dataSourceFilter.getDataSourceTableName();
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectByFilterTokens(dataSourceTableName, dataSourceFilter, dbColumnNames);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : dbColumnNames.entrySet()) {
                        String dbColumnName = entry.getValue();
                        jsonObject.put(entry.getKey(), cursor.getString(cursor.getColumnIndex(dbColumnName)));
                    }
                    responseArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
            return responseArray;
        } catch (Exception ex) {
            Logger.logException("[DataSourceDao] [getSelectedRecords] ", ex);
            throw new DatabaseException(ex);
        }
    }

    /**
     * Inserts every record into dataSourceTableName within one non-exclusive transaction, renaming
     * each record key through columnMappings to its column. For example, {"f1":"x"} with f1→c1
     * inserts c1='x'. Returns false without touching the database for null mappings or for null or
     * empty records.
     */
    public boolean saveRecords(String dataSourceTableName, ConcurrentHashMap<String, String> columnMappings, List<ConcurrentHashMap<String, String>> records) throws DatabaseException {
        if (columnMappings == null || records == null || records.isEmpty()) {
            return false;
        }

        long executionStatus = 0;
        SQLiteDatabase _db = getWritableDb();
        // If any lookup or insert throws, setTransactionSuccessful is skipped and endTransaction
        // in finally rolls back every record written so far.
        _db.beginTransactionNonExclusive();
        try {
            ContentValues contentValues = new ContentValues();
            // Insert records
            for (ConcurrentHashMap<String, String> record : records) {
                for (Map.Entry<String, String> recordField : record.entrySet()) {
                    String fieldId = recordField.getKey();
                    String fieldValue = recordField.getValue();

                    // Map data source field Id by mapped db field name
                    String columnNameInDb = columnMappings.get(fieldId);
                    contentValues.put(columnNameInDb, fieldValue);
                }

                // insert returns the new row id, or -1 on failure. Only the last record's result
                // is kept for the return value.
                executionStatus = _db.insert(dataSourceTableName, null, contentValues);
            }

            _db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logException("[DataSourceDao] [saveRecords] ", ex);
            throw new DatabaseException(ex);
        } finally {
            _db.endTransaction();
        }

        return executionStatus > 0;
    }

    /**
     * Builds the index DDL from DataSourceColumnScripts for the given columns and runs it through
     * BaseDao.executeScript.
     */
    public void createTableIndexes(String dataSourceTableName, List<String> columnNames) {
        String indexes = DataSourceColumnScripts.createIndexScript(dataSourceTableName, columnNames);
        executeScript(indexes);
    }

    public void dropTable(String tableName) {
        dropSqlTable(tableName);
    }

    /**
     * Get all records for a data source
     */
    public JSONArray getAllRecords(final String dataSourceTableName, ConcurrentHashMap<String, String> columnMapping) throws DatabaseException {
        JSONArray responseArray = new JSONArray();
        if (columnMapping == null || columnMapping.size() == 0) {
            return responseArray;
        }

        SQLiteDatabase _db = getReadableDb();
        try {
            // Uses the same row-to-JSON conversion as getSelectedRecords, but the query is built
            // from only the table and the mapping, with no filter.
            String query = SqlQueries.selectAllLimited(dataSourceTableName, columnMapping);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : columnMapping.entrySet()) {
                        String dbColumnName = entry.getValue();
                        jsonObject.put(entry.getKey(), cursor.getString(cursor.getColumnIndex(dbColumnName)));
                    }
                    responseArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
            return responseArray;
        } catch (Exception ex) {
            Logger.logException("[DataSourceDao] [getAllRecords] ", ex);
            throw new DatabaseException(ex);
        }
    }

    /**
     * Works like getSelectedRecords except that the query comes from selectBySearchFilter. The
     * result shape and the empty-map short-circuit are identical.
     */
    public JSONArray getFilteredRecords(DataSourceFilter dataSourceFilter, ConcurrentHashMap<String, String> dbColumnNames) throws DatabaseException {
        JSONArray responseArray = new JSONArray();
        if (dbColumnNames == null || dbColumnNames.size() == 0) {
            return responseArray;
        }

        String dataSourceTableName = dataSourceFilter.getDataSourceTableName();
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectBySearchFilter(dataSourceTableName, dataSourceFilter, dbColumnNames);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : dbColumnNames.entrySet()) {
                        String dbColumnName = entry.getValue();
                        jsonObject.put(entry.getKey(), cursor.getString(cursor.getColumnIndex(dbColumnName)));
                    }
                    responseArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
            return responseArray;
        } catch (Exception ex) {
            Logger.logException("[DataSourceDao] [getFilteredRecords] ", ex);
            throw new DatabaseException(ex);
        }
    }
}
