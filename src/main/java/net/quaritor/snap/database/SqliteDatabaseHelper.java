/*
 * Keeps process-wide caches of open helpers and the writable databases they open, both keyed by
 * database name. getDatabase reuses a cached database while it is still open; otherwise it gets or
 * creates the helper for that name and opens a writable database again. onCreate and onUpgrade are
 * empty, so no schema is created or upgraded here. removeDatabase drops both entries and closes
 * the helper.
 */
package net.quaritor.snap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.utils.Logger;

public class SqliteDatabaseHelper extends SQLiteOpenHelper {

    private static final ConcurrentHashMap<String, SqliteDatabaseHelper> helperCache;

    private static final ConcurrentHashMap<String, SQLiteDatabase> databaseCache;

    static {
        helperCache = new ConcurrentHashMap<>();
        databaseCache = new ConcurrentHashMap<>();
    }

    @Inject
    public SqliteDatabaseHelper(@Nullable Context context, String name, int newVersion) {
        // A null cursor factory selects SQLite's default cursor.
        super(context, name, null, newVersion);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context, String dbPath, String dbName, int newVersion) {
        SQLiteDatabase database = databaseCache.get(dbName);

        // A cached database that has since been closed is treated like a missing one and replaced.
        if (database == null || !database.isOpen()) {
            Logger.logCdr("Creating database instance");
            SqliteDatabaseHelper databaseHelper = getOrCreateHelper(context, dbPath, dbName, newVersion);
            database = databaseHelper.getWritableDatabase();
            databaseCache.put(dbName, database);
        }

        return database;
    }

    private static synchronized SqliteDatabaseHelper getOrCreateHelper(Context context, String dbPath, String dbName, int newVersion) {
        SqliteDatabaseHelper helper = helperCache.get(dbName);
        if (helper != null) {
            return helper;
        }

        // dbPath is passed as the helper's name, so the file opened is the one at dbPath, and
        // dbName serves only as the cache key.
        helper = new SqliteDatabaseHelper(context, dbPath, newVersion);
        helperCache.put(dbName, helper);

        return helper;
    }

    /**
     * After removal, the next getDatabase for this name builds a new helper and opens the database
     * again.
     */
    public static synchronized void removeDatabase(String dbName) {
        SqliteDatabaseHelper helper = helperCache.remove(dbName);
        databaseCache.remove(dbName);
        if (helper != null) {
            helper.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
