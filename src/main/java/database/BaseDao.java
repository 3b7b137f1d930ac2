package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Raw SQLite access to one device's data database (data-source tables and app record tables).
 * Each database file is opened once and shared by every DAO of that device while the file exists.
 */
public class BaseDao {

    private static final Map<String, SQLiteDatabase> OPEN_DATABASES = new ConcurrentHashMap<>();

    protected final Context context;
    protected final String deviceId;
    private SQLiteDatabase database;

    public BaseDao(Context context, String databasePath, String dbName, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        openDatabase(context, databasePath, dbName);
    }

    protected void openDatabase(Context context, String databasePath, String dbName) {
        File file = new File(databasePath, dbName);
        synchronized (OPEN_DATABASES) {
            SQLiteDatabase db = OPEN_DATABASES.get(file.getPath());
            if (db == null || !db.isOpen() || !file.exists()) {
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                OPEN_DATABASES.put(file.getPath(), db);
            }
            database = db;
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SQLiteDatabase getReadableDb() {
        return database;
    }

    public SQLiteDatabase getWritableDb() {
        return database;
    }

    public SQLiteDatabase getWritableDatabase() {
        return database;
    }

    /** Runs each statement of a script; statements are separated by ';'. */
    public void executeScript(String script) {
        for (String statement : script.split(";")) {
            if (!statement.trim().isEmpty()) {
                database.execSQL(statement);
            }
        }
    }

    public void executeStatement(String sql) {
        database.execSQL(sql);
    }

    public void dropSqlTable(String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public void deleteWhereIn(String tableName, String columnName, List<String> values) {
        database.delete(tableName, columnName + " IN (" + placeholders(values.size()) + ")", values.toArray(new String[0]));
    }

    public void deleteRows(String tableName, String columnName, String value) {
        database.delete(tableName, columnName + " = ?", new String[]{value});
    }

    /** Deletes the records with these ids from an app's record table, with their child asset records. */
    public void deleteRecordsByIds(String tableName, List<String> recordIds) {
        String in = placeholders(recordIds.size());
        List<String> args = new ArrayList<>(recordIds);
        args.addAll(recordIds);
        database.delete(tableName, "RecordId IN (" + in + ") OR ParentRecordId IN (" + in + ")", args.toArray(new String[0]));
    }

    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /** Deletes the one record with this id from an app's record table. */
    public void deleteRecordById(String tableName, String recordId) {
        database.delete(tableName, "RecordId = ?", new String[]{recordId});
    }

    /** Record id to asset path of each record of an app version. */
    public Map<String, String> getRecordAssetPathsByAppVersion(String tableName, String appVersion) {
        Map<String, String> recordAssetPaths = new LinkedHashMap<>();
        Cursor cursor = database.rawQuery("SELECT RecordId, AssetFullPath FROM " + tableName + " WHERE AppVersion = ?", new String[]{appVersion});
        try {
            while (cursor.moveToNext()) {
                recordAssetPaths.put(cursor.getString(cursor.getColumnIndexOrThrow("RecordId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("AssetFullPath")));
            }
        } finally {
            cursor.close();
        }
        return recordAssetPaths;
    }
}
