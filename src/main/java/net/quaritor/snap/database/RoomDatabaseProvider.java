/*
 * Builds and caches Room databases under the app's "databases" directory: one global database, one
 * event-log database, and one tenant database per device id, keyed "device-<id>". The global and
 * event-log instances live in fields and are created lazily inside synchronized getters, while
 * tenant instances live in a concurrent map. Each database file is "db" inside its own directory,
 * which is created on demand; if it cannot be created, the getter returns null and caches nothing,
 * so a later call tries again. deleteDeviceDatabase drops and closes a cached tenant instance
 * before deleting its directory.
 */
package net.quaritor.snap.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.inject.Inject;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.database.migration.DatabaseMigrations;
import net.quaritor.snap.database.room.AgentGlobalDatabase;
import net.quaritor.snap.database.room.database.EventLogDatabase;
import net.quaritor.snap.database.room.database.TenantDatabaseV1;
import net.quaritor.snap.utils.StorageHelper;

public class RoomDatabaseProvider {

    private final Context context;
    private final StorageHelper storageHelper;
    /**
     * Keyed by "device-" + deviceId; entries are added only by getTenantDatabase and removed only
     * by deleteDeviceDatabase.
     */
    private final ConcurrentHashMap<String, RoomDatabase> tenantDatabases;
    private AgentGlobalDatabase globalDatabase;
    private EventLogDatabase eventLogDatabase;

    /**
     * Joins a directory and a file name, e.g. ".../databases/eventlog" and "db" give
     * ".../databases/eventlog/db".
     */
    private static final String PATH_FORMAT = "%s/%s";

    @Inject
    public RoomDatabaseProvider(Context context, StorageHelper storageHelper) {
        this.context = context;
        this.storageHelper = storageHelper;
        this.tenantDatabases = new ConcurrentHashMap<>();
    }

    /**
     * Name and path must match those built in getTenantDatabase. The cache entry is dropped and
     * closed before the files are deleted, so the next getTenantDatabase call builds a new instance.
     */
    public void deleteDeviceDatabase(String deviceId) {
        String dbName = "device-" + deviceId;

        // Deletes the whole "device-<id>" directory, so the Room file in its "room" subdirectory
        // goes with it.
        String dbPath = context.getFilesDir().getParent() + "/databases/" + dbName;
        RoomDatabase cached = tenantDatabases.remove(dbName);
        if (cached != null) {
            cached.close();
        }
        storageHelper.deleteDirectory(dbPath);
    }

    public synchronized AgentGlobalDatabase getGlobalDatabase() {

        // The method is synchronized, so concurrent first calls build only one instance.
        if (globalDatabase != null)
            return globalDatabase;

        File globalDatabaseDirectory = new File(context.getFilesDir().getParent() + "/databases/globalDatabase");

        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there, which must not count as a failure.
        if (!globalDatabaseDirectory.exists() && !globalDatabaseDirectory.mkdirs()) {
            return null;
        }

        String path = String.format(PATH_FORMAT, globalDatabaseDirectory.getAbsolutePath(), "db");

        // The global database registers the global migration, while the event-log database below
        // registers none.
        globalDatabase = Room.databaseBuilder(context, AgentGlobalDatabase.class, path)
                .addMigrations(DatabaseMigrations.MIGRATIONS.getGlobalMigration())
                .build();
        return globalDatabase;
    }

    public synchronized EventLogDatabase getEventLogDatabase() {
        if (eventLogDatabase != null)
            return eventLogDatabase;

        File eventLogDirectory = new File(context.getFilesDir().getParent() + "/databases/eventlog");

        if (!eventLogDirectory.exists() && !eventLogDirectory.mkdirs()) {
            return null;
        }

        String path = String.format(PATH_FORMAT, eventLogDirectory.getAbsolutePath(), "db");

        eventLogDatabase = Room.databaseBuilder(context, EventLogDatabase.class, path)
                .build();

        return eventLogDatabase;
    }

    public synchronized RoomDatabase getTenantDatabase(String deviceId, int agentAPIVersion) {

        // An empty id returns null instead of opening a database named "device-"; a null id throws
        // NullPointerException here.
        if (deviceId.isEmpty()) {
            return null;
        }

        String dbName = "device-" + deviceId;

        if (tenantDatabases.containsKey(dbName)) {
            return tenantDatabases.get(dbName);
        }

        File tennatDatabaseDirectory = new File(context.getFilesDir().getParent() + "/databases/" + dbName);

        if (!tennatDatabaseDirectory.exists() && !tennatDatabaseDirectory.mkdirs()) {
            return null;
        }

        // The Room file sits one level down, e.g. device "abc" gives
        // ".../databases/device-abc/room/db".
        File roomDbDirectory = new File(tennatDatabaseDirectory, "room");
        if (!roomDbDirectory.exists() && !roomDbDirectory.mkdirs()) {
            return null;
        }

        String path = String.format(PATH_FORMAT, roomDbDirectory.getAbsolutePath(), "db");

        RoomDatabase.Builder<TenantDatabaseV1> builder = Room
                .databaseBuilder(context, TenantDatabaseV1.class, path);

        DatabaseMigrations.MigrationSet migrations = DatabaseMigrations.MIGRATIONS;

        // All four tenant migrations are registered so Room can step an older tenant file up to
        // the current schema version.
        builder.addMigrations(migrations.getFirstTenantMigration(),
                migrations.getSecondTenantMigration(),
                migrations.getThirdTenantMigration(),
                migrations.getFourthTenantMigration());

        // allowMainThreadQueries stops Room from rejecting queries on this database that run on
        // the main thread.
        RoomDatabase roomDatabase = builder.allowMainThreadQueries()
                .build();

        // Later calls for the same device return this instance until deleteDeviceDatabase removes
        // it.
        tenantDatabases.put(dbName, roomDatabase);

        return roomDatabase;
    }
}
