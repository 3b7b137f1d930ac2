/*
 * Implements GenericDao over a RoomDatabase for the UNIVERSAL_APPS_ENTITY table. It inserts or
 * replaces app rows, deletes them by app, tenant and environment or by device, and looks one row
 * up by its app and environment GUIDs. The constructor prepares one insertion adapter and two
 * shared delete statements, and each method binds its arguments by position, with null ones bound
 * as SQL NULL. saveApp wraps GenericDao's default saveApp in a transaction, so its database writes
 * on this thread commit or roll back as one unit.
 */
package net.quaritor.snap.database.room.dao.generic;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import universalapps.UniversalAppsEntity;

import java.util.Collections;
import java.util.List;

final public class UniversalAppsDaoImpl implements GenericDao {
    /**
     * Database that owns every statement and transaction here.
     */
    private final RoomDatabase __db;
    
    /**
     * Built once and reused by insert. It holds the INSERT OR REPLACE statement and the per-column
     * binding.
     */
    private final EntityInsertionAdapter<UniversalAppsEntity> __insertionAdapterOfUniversalAppsEntity;
    
    /**
     * Shared statement for deleteByAppTenantEnvironment, handed out through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByAppTenantEnvironment;
    
    /**
     * Shared statement for deleteByDeviceId, handed out through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByDevice;

    public UniversalAppsDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUniversalAppsEntity = new EntityInsertionAdapter<UniversalAppsEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes bind positions 1 to 9 in bind below; changing one
                // requires changing the other. A row that conflicts on a key replaces the stored
                // row.
                return "INSERT OR REPLACE INTO `UNIVERSAL_APPS_ENTITY` (`APP_ENVIRONMENT_ID`,`APP_ID`,`DEPLOYMENT_ID`,`APP_VERSION`,`APP_VERSION_NAME`,`DEVICE_ID`,`TENANT_ID`,`APP_GUID`,`ENVIRONMENT_GUID`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final UniversalAppsEntity value) {
                // Each nullable String is bound as SQL NULL instead of being passed to bindString.
                if (value.getAppEnvironmentId() == null) {
                    stmt.bindNull(1);
                }
                else {
                    stmt.bindString(1, value.getAppEnvironmentId());
                }
                if (value.getAppId() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, value.getAppId());
                }
                if (value.getDeploymentId() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, value.getDeploymentId());
                }
                if (value.getAppVersion() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, value.getAppVersion());
                }
                if (value.getAppVersionName() == null) {
                    stmt.bindNull(5);
                }
                else {
                    stmt.bindString(5, value.getAppVersionName());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(6);
                }
                else {
                    stmt.bindString(6, value.getDeviceId());
                }
                if (value.getTenantId() == null) {
                    stmt.bindNull(7);
                }
                else {
                    stmt.bindString(7, value.getTenantId());
                }
                if (value.getAppGuid() == null) {
                    stmt.bindNull(8);
                }
                else {
                    stmt.bindString(8, value.getAppGuid());
                }
                if (value.getEnvironmentGuid() == null) {
                    stmt.bindNull(9);
                }
                else {
                    stmt.bindString(9, value.getEnvironmentGuid());
                }
            }
        };
        // Deletes only rows that match app, tenant and environment together.
        this.__preparedStmtOfDeleteByAppTenantEnvironment = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM UNIVERSAL_APPS_ENTITY WHERE APP_ID = ? AND TENANT_ID = ? AND APP_ENVIRONMENT_ID = ?";
                return _query;
            }
        };
        // Deletes every row recorded for one device, whatever its app or tenant.
        this.__preparedStmtOfDeleteByDevice = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM UNIVERSAL_APPS_ENTITY WHERE DEVICE_ID = ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, because every column is a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final UniversalAppsEntity appsEntity) {
        // Throws on the main thread. The insert is committed only if the adapter returns normally.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUniversalAppsEntity.insert(appsEntity);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByAppTenantEnvironment(final String appId, final String tenantId,
            final String environmentId) {
        // Removes rows matching all three values. If any argument is null, its comparison with
        // NULL is never true, so nothing is deleted.
        __db.assertNotMainThread();
        // Acquired before the transaction and released in finally, so the shared statement is
        // returned even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppTenantEnvironment.acquire();
        int _argIndex = 1;
        if (appId == null) {
            _stmt.bindNull(_argIndex);
        }
        else {
            _stmt.bindString(_argIndex, appId);
        }
        _argIndex = 2;
        if (tenantId == null) {
            _stmt.bindNull(_argIndex);
        }
        else {
            _stmt.bindString(_argIndex, tenantId);
        }
        _argIndex = 3;
        if (environmentId == null) {
            _stmt.bindNull(_argIndex);
        }
        else {
            _stmt.bindString(_argIndex, environmentId);
        }
        // The delete commits only when executeUpdateDelete returns; an exception leaves the
        // transaction unmarked, and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByAppTenantEnvironment.release(_stmt);
        }
    }

    @Override
    public void deleteByDeviceId(final String deviceId) {
        // A null deviceId binds NULL, so DEVICE_ID = NULL matches no rows and nothing is deleted.
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDevice.acquire();
        int _argIndex = 1;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        }
        else {
            _stmt.bindString(_argIndex, deviceId);
        }
        // The count of removed rows returned by executeUpdateDelete is not passed to the caller.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByDevice.release(_stmt);
        }
    }

    @Override
    public UniversalAppsEntity findByGuids(final String appGuid, final String envGuid) {
        // Returns the first row matching both GUIDs, or null when none matches. The SQL has no
        // ORDER BY, so if several rows match, which one comes first is not fixed.
        final String _sql = "SELECT * FROM UNIVERSAL_APPS_ENTITY WHERE APP_GUID = ? AND ENVIRONMENT_GUID = ?";
        // Two placeholders: the app GUID at position 1 and the environment GUID at position 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (appGuid == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, appGuid);
        }
        _argIndex = 2;
        if (envGuid == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, envGuid);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are found by name once. getColumnIndexOrThrow fails if the table
            // lacks any of the nine columns.
            final int _cursorIndexOfAPPENVIRONMENTID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "APP_ENVIRONMENT_ID");
            final int _cursorIndexOfAPPID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "APP_ID");
            final int _cursorIndexOfDEPLOYMENTID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "DEPLOYMENT_ID");
            final int _cursorIndexOfAPPVERSION = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "APP_VERSION");
            final int _cursorIndexOfAPPVERSIONNAME = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "APP_VERSION_NAME");
            final int _cursorIndexOfDEVICEID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "DEVICE_ID");
            final int _cursorIndexOfTENANTID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "TENANT_ID");
            final int _cursorIndexOfAPPGUID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "APP_GUID");
            final int _cursorIndexOfENVIRONMENTGUID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ENVIRONMENT_GUID");
            final UniversalAppsEntity _result;
            // moveToFirst returns false on an empty result, which leads to the null return below.
            // Any rows after the first are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpAppEnvironmentId;
                if (_cursor.isNull(_cursorIndexOfAPPENVIRONMENTID)) {
                    _tmpAppEnvironmentId = null;
                }
                else {
                    _tmpAppEnvironmentId = _cursor.getString(_cursorIndexOfAPPENVIRONMENTID);
                }
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAPPID)) {
                    _tmpAppId = null;
                }
                else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAPPID);
                }
                final String _tmpDeploymentId;
                if (_cursor.isNull(_cursorIndexOfDEPLOYMENTID)) {
                    _tmpDeploymentId = null;
                }
                else {
                    _tmpDeploymentId = _cursor.getString(_cursorIndexOfDEPLOYMENTID);
                }
                final String _tmpAppVersion;
                if (_cursor.isNull(_cursorIndexOfAPPVERSION)) {
                    _tmpAppVersion = null;
                }
                else {
                    _tmpAppVersion = _cursor.getString(_cursorIndexOfAPPVERSION);
                }
                final String _tmpAppVersionName;
                if (_cursor.isNull(_cursorIndexOfAPPVERSIONNAME)) {
                    _tmpAppVersionName = null;
                }
                else {
                    _tmpAppVersionName = _cursor.getString(_cursorIndexOfAPPVERSIONNAME);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDEVICEID)) {
                    _tmpDeviceId = null;
                }
                else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDEVICEID);
                }
                final String _tmpTenantId;
                if (_cursor.isNull(_cursorIndexOfTENANTID)) {
                    _tmpTenantId = null;
                }
                else {
                    _tmpTenantId = _cursor.getString(_cursorIndexOfTENANTID);
                }
                final String _tmpAppGuid;
                if (_cursor.isNull(_cursorIndexOfAPPGUID)) {
                    _tmpAppGuid = null;
                }
                else {
                    _tmpAppGuid = _cursor.getString(_cursorIndexOfAPPGUID);
                }
                final String _tmpEnvironmentGuid;
                if (_cursor.isNull(_cursorIndexOfENVIRONMENTGUID)) {
                    _tmpEnvironmentGuid = null;
                }
                else {
                    _tmpEnvironmentGuid = _cursor.getString(_cursorIndexOfENVIRONMENTGUID);
                }
                // Arguments must follow the order of UniversalAppsEntity's constructor parameters.
                // They are all Strings, so a swap would still compile.
                _result = new UniversalAppsEntity(_tmpAppEnvironmentId, _tmpAppId, _tmpDeploymentId, _tmpAppVersion, _tmpAppVersionName, _tmpDeviceId, _tmpTenantId, _tmpAppGuid, _tmpEnvironmentGuid);
            }
            else {
                _result = null;
            }
            return _result;
        }
        finally {
            // The cursor is closed and the pooled query released whether or not mapping succeeds.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the interface's default implementation inside a single database transaction.
     */
    @Override
    public void saveApp(final UniversalAppsEntity app) {
        // Transactions nest. If the default saveApp calls insert or the delete methods here, their
        // own begin and end pairs join this outer transaction, and the changes commit only when
        // this method reaches setTransactionSuccessful.
        __db.beginTransaction();
        try {
            // GenericDao.super runs the interface's default body, not this override, so the call
            // does not recurse.
            GenericDao.super.saveApp(app);
            __db.setTransactionSuccessful();
        }
        finally {
            // If the default method throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back everything done inside it.
            __db.endTransaction();
        }
    }
}
