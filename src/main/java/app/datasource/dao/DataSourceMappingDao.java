/*
 * Keeps the DataSourceMapping table, which stores for each data source id the pairs of data source
 * column name and database column name. getDataSourceMapping reads those pairs back as the
 * field-to-column map that DataSourceDao's methods take. saveDataSourceMapping writes them in one
 * transaction, and the remaining methods create, clear or drop the table.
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

import net.quaritor.snap.utils.Logger;

import exceptions.DatabaseException;

import database.BaseDao;

import scripts.DataSourceMappingScripts;

public class DataSourceMappingDao extends BaseDao {
    public DataSourceMappingDao(Context context, String databasePath, String tenantDBName, String deviceId) {
        super(context, databasePath, tenantDBName, deviceId);
    }

    /**
     * Builds a map keyed by DataSourceColumnName with DBColumnName values; if two rows share a
     * column name, the later row wins. An unknown id gives an empty map. A NULL in either column
     * makes ConcurrentHashMap.put throw, which is rethrown as DatabaseException.
     */
    public ConcurrentHashMap<String, String> getDataSourceMapping(String dataSourceId) throws DatabaseException {
        ConcurrentHashMap<String, String> mappings = new ConcurrentHashMap<>();
        SQLiteDatabase _db = getReadableDb();
        try {
            String query = SqlQueries.selectByDataSource("DataSourceMapping", dataSourceId);
            Cursor cursor = _db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String dsFieldName = cursor.getString(cursor.getColumnIndex("DataSourceColumnName"));
                    String dbColumnName = cursor.getString(cursor.getColumnIndex("DBColumnName"));
                    mappings.put(dsFieldName, dbColumnName);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return mappings;
        } catch (Exception ex) {
            Logger.logException("[DataSourceMappingDao] [getDataSourceMapping] ", ex);
            throw new DatabaseException(ex);
        }
    }

    public boolean saveDataSourceMapping(String dataSourceId, ConcurrentHashMap<String, String> mappings) throws DatabaseException {
        if (dataSourceId == null || mappings == null) {
            return false;
        }

        long executionStatus = 0;
        SQLiteDatabase _db = getWritableDb();
        // Plain beginTransaction runs in exclusive mode, unlike the non-exclusive one in
        // DataSourceDao.saveRecords. A failure rolls back every mapping row written in this call.
        _db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            // All three keys are overwritten on each pass, so reusing one ContentValues carries
            // nothing between rows. An empty map inserts nothing, commits the transaction and
            // returns false.
            for (Map.Entry<String, String> mapping : mappings.entrySet()) {
                contentValues.put("DataSourceId", dataSourceId);
                contentValues.put("DataSourceColumnName", mapping.getKey());
                contentValues.put("DBColumnName", mapping.getValue());
                executionStatus = _db.insert("DataSourceMapping", null, contentValues);
            }

            _db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.logException("[DataSourceMappingDao] [saveDataSourceMapping] ", ex);
            throw new DatabaseException(ex);
        } finally {
            _db.endTransaction();
        }

        return executionStatus > 0;
    }

    public void createTable() {
        executeScript(DataSourceMappingScripts.createTableScript());
    }

    public void deleteDataSourceMapping(String dataSourceId) {
        SQLiteDatabase _db = getWritableDb();
        // Removes only the rows for one id. deleteDataSourceMappings does the same for a list
        // through BaseDao.deleteWhereIn.
        _db.delete("DataSourceMapping", "DataSourceId= ?", new String[]{dataSourceId});
    }

    public void deleteDataSourceMappings(List<String> dataSourceIds) {
        deleteWhereIn("DataSourceMapping", "DataSourceId", dataSourceIds);
    }

    public void dropTable() {
        dropSqlTable("DataSourceMapping");
    }
}
