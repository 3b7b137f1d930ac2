/*
 * Builds the Room Migration objects that bring an older database file up to the current schema by
 * running fixed create-if-absent statements. createMissing wraps a statement array in a Migration
 * for one version step. MigrationSet builds one such object per step when MIGRATIONS is
 * initialized, and its getters hand out those same objects on every call. All four tenant steps
 * share TENANT_SCHEMA, so that list must describe the newest tenant schema in full. No statement
 * alters or drops anything, so a table that already exists keeps its columns.
 */
package net.quaritor.snap.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema migrations of the Room databases: the global database (version 1 to 2) and the tenant
 * database (versions 1 to 5, one step each). Each step adds the tables and indexes of the current
 * schema that the older file lacks; rows already stored stay as they are.
 */
public final class DatabaseMigrations {

    /**
     * The global database's 1-to-2 step adds three tables. CREATE TABLE IF NOT EXISTS does nothing
     * when the table is already in the file, even if the stored table has different columns.
     */
    private static final String[] GLOBAL_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `XSightTopicsEntity` (`TopicId` TEXT NOT NULL, `TopicName` TEXT NOT NULL, `TopicDescription` TEXT NOT NULL, `TenantId` INTEGER NOT NULL, `AppId` INTEGER NOT NULL, `EnvId` INTEGER NOT NULL, `TopicDataTypeId` INTEGER NOT NULL, `TopicType` INTEGER NOT NULL, `TopicDefaultValue` TEXT NOT NULL, `TopicValue` TEXT NOT NULL, `TopicCalculationCode` TEXT NOT NULL, `TopicInputArgumentValues` TEXT NOT NULL, `ExpectsRunningApp` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `LastUpdated` INTEGER NOT NULL, PRIMARY KEY(`TopicId`))",
            "CREATE TABLE IF NOT EXISTS `FailedNetworkRequestsEntity` (`FailedNetworkRequestId` TEXT NOT NULL, `WidgetId` TEXT NOT NULL, `Url` TEXT NOT NULL, `Verb` TEXT NOT NULL, `Headers` TEXT NOT NULL, `Body` TEXT, `FileUri` TEXT, `GetParams` TEXT, `Cookie` TEXT, `DeviceId` TEXT, `RequestType` TEXT NOT NULL, `WriteResponseDebugLogs` INTEGER NOT NULL, `AuthorizationType` TEXT NOT NULL, `RetryCount` INTEGER NOT NULL, `ConnectionTimeout` INTEGER NOT NULL, `UpdateBlockedArchivedStatusOnSuccess` INTEGER NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `LastStatusCode` INTEGER NOT NULL, `ResendAttemptCount` INTEGER NOT NULL, `LastAttemptTime` INTEGER NOT NULL, PRIMARY KEY(`FailedNetworkRequestId`))",
            "CREATE TABLE IF NOT EXISTS `UNIVERSAL_APPS_ENTITY` (`APP_ENVIRONMENT_ID` TEXT NOT NULL, `APP_ID` TEXT NOT NULL, `DEPLOYMENT_ID` TEXT NOT NULL, `APP_VERSION` TEXT NOT NULL, `APP_VERSION_NAME` TEXT NOT NULL, `DEVICE_ID` TEXT NOT NULL, `TENANT_ID` TEXT NOT NULL, `APP_GUID` TEXT NOT NULL, `ENVIRONMENT_GUID` TEXT NOT NULL, PRIMARY KEY(`APP_GUID`, `ENVIRONMENT_GUID`))"
    };

    /**
     * The full current tenant schema, run by every tenant step. Each CREATE UNIQUE INDEX follows
     * the CREATE TABLE of its own table, because SQLite rejects an index on a table that does not
     * exist yet; moving an index ahead of its table makes the step throw on a file that lacks the
     * table.
     */
    private static final String[] TENANT_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `DeviceLocalStorageEntity` (`DocId` TEXT NOT NULL, `DocType` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`DocId`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_DeviceLocalStorageEntity_DocId` ON `DeviceLocalStorageEntity` (`DocId`)",
            "CREATE TABLE IF NOT EXISTS `AppConfigurationsEntity` (`Version` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppName` TEXT NOT NULL, `AnnouncementLastSyncTime` TEXT, `Json` TEXT NOT NULL, `Status` TEXT, `AppMode` TEXT, `AppGuid` TEXT, `EnvironmentGuid` TEXT, `appTypeId` INTEGER NOT NULL, PRIMARY KEY(`Version`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_AppConfigurationsEntity_Version` ON `AppConfigurationsEntity` (`Version`)",
            "CREATE TABLE IF NOT EXISTS `AppVariablesEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`AppId`, `EnvironmentId`))",
            "CREATE TABLE IF NOT EXISTS `DeviceMessagesEntity` (`MessageId` TEXT NOT NULL, `MessageReadStatus` INTEGER NOT NULL, `MessageTime` INTEGER NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`MessageId`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_DeviceMessagesEntity_MessageId` ON `DeviceMessagesEntity` (`MessageId`)",
            "CREATE TABLE IF NOT EXISTS `AppAnnouncementsEntity` (`AppAnnouncementId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `ReadStatus` INTEGER NOT NULL, `AnnouncementType` TEXT NOT NULL, `DateTime` TEXT NOT NULL, `Json` TEXT NOT NULL, PRIMARY KEY(`AppAnnouncementId`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_AppAnnouncementsEntity_AppAnnouncementId` ON `AppAnnouncementsEntity` (`AppAnnouncementId`)",
            "CREATE TABLE IF NOT EXISTS `AppReplicationsMetaEntity` (`ReplicationId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `Version` TEXT NOT NULL, `FormId` TEXT, `TwoWaySync` INTEGER NOT NULL, `DeleteAfterSync` INTEGER NOT NULL, `SupportedAppPackageId` INTEGER NOT NULL, `TenantId` TEXT NOT NULL, `DeviceId` TEXT NOT NULL, `ReplicationState` INTEGER NOT NULL, `ReplicationType` INTEGER NOT NULL, `RestartRequested` INTEGER NOT NULL, `LastError` TEXT, `LastBatch` TEXT, `PushBatchInProgress` TEXT, `LastSyncTime` TEXT, `Priority` INTEGER NOT NULL, `ForcePush` INTEGER NOT NULL, `AppStatus` TEXT, `Name` TEXT, `EnvironmentName` TEXT, `EnvironmentType` TEXT, `VersionName` TEXT, PRIMARY KEY(`ReplicationId`))",
            "CREATE TABLE IF NOT EXISTS `AppReplicationsAssetStateEntity` (`AssetId` TEXT NOT NULL, `ReplicationId` TEXT NOT NULL, `Direction` TEXT NOT NULL, `Bytes` INTEGER NOT NULL, PRIMARY KEY(`AssetId`))",
            "CREATE TABLE IF NOT EXISTS `DataSourceReplicationsMetaEntity` (`ReplicationId` TEXT NOT NULL, `AppId` TEXT NOT NULL, `TenantId` TEXT, `DeviceId` TEXT NOT NULL, `ReplicationState` INTEGER NOT NULL, `RestartRequested` INTEGER NOT NULL, `LastError` TEXT, `LastBatch` TEXT, `LastSyncTime` TEXT, `Priority` INTEGER NOT NULL, PRIMARY KEY(`ReplicationId`))",
            "CREATE TABLE IF NOT EXISTS `AppMasterConfigurationsEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppName` TEXT, `AnnouncementLastSyncTime` TEXT, `LastBatch` TEXT, `AppStatus` TEXT, `IsGroupChangeSyncPending` INTEGER NOT NULL, `AppActiveVersion` TEXT, `AppActiveVersionForms` TEXT, `AppLastVersion` TEXT, `AppLastVersionForms` TEXT, `AppOldVersions` TEXT, PRIMARY KEY(`AppId`, `EnvironmentId`))",
            "CREATE TABLE IF NOT EXISTS `UserInfoEntity` (`Id` INTEGER NOT NULL, `Email` TEXT NOT NULL, `FirstName` TEXT NOT NULL, `LastName` TEXT, `SysId` TEXT NOT NULL, PRIMARY KEY(`Id`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_UserInfoEntity_Id` ON `UserInfoEntity` (`Id`)",
            "CREATE TABLE IF NOT EXISTS `WorkflowPermissionsInfoEntity` (`ItemTypeId` TEXT NOT NULL, `FormId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `EnvironmentId` INTEGER NOT NULL, `PermissionNames` TEXT, PRIMARY KEY(`ItemTypeId`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_WorkflowPermissionsInfoEntity_ItemTypeId` ON `WorkflowPermissionsInfoEntity` (`ItemTypeId`)",
            "CREATE TABLE IF NOT EXISTS `WorkflowViewsInfoEntity` (`ItemTypeId` TEXT NOT NULL, `FormId` TEXT NOT NULL, `AppId` INTEGER NOT NULL, `EnvironmentId` INTEGER NOT NULL, `ViewIds` TEXT, PRIMARY KEY(`ItemTypeId`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_WorkflowViewsInfoEntity_ItemTypeId` ON `WorkflowViewsInfoEntity` (`ItemTypeId`)",
            "CREATE TABLE IF NOT EXISTS `WorkFlowReplicationsEntity` (`appId` TEXT NOT NULL, `appVersion` TEXT, `batchIdInProgress` TEXT, `deviceId` TEXT, `environmentId` TEXT NOT NULL, `environmentName` TEXT, `environmentType` TEXT, `formId` TEXT NOT NULL, `name` TEXT, `replicationState` INTEGER NOT NULL, `restartRequested` INTEGER NOT NULL, `versionName` TEXT, `workFlowReplicationId` TEXT, `entityId` TEXT, PRIMARY KEY(`appId`, `environmentId`, `formId`))",
            "CREATE TABLE IF NOT EXISTS `AppFontDetailsEntity` (`AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `IsLatest` INTEGER NOT NULL, `FontId` TEXT NOT NULL, `TimeStamp` TEXT NOT NULL, `IsDownload` INTEGER NOT NULL, PRIMARY KEY(`AppId`, `EnvironmentId`, `FontId`))",
            "CREATE TABLE IF NOT EXISTS `AppAccessTypeTimeStamp` (`appId` TEXT NOT NULL, `accessTypeModifiedOn` TEXT NOT NULL, PRIMARY KEY(`appId`))",
            "CREATE TABLE IF NOT EXISTS `AppElementAccessType` (`appId` TEXT NOT NULL, `entityId` TEXT NOT NULL, `accessType` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, `dataGenyId` TEXT NOT NULL, PRIMARY KEY(`entityId`))",
            "CREATE TABLE IF NOT EXISTS `BusinessAppRolePermissionsInfo` (`entityId` TEXT NOT NULL, `appId` TEXT NOT NULL, `entityType` INTEGER NOT NULL, `roleId` INTEGER NOT NULL, `permissions` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `BusinessAppPermissionViewsInfo` (`roleId` INTEGER NOT NULL, `viewId` TEXT NOT NULL, `isDefault` TEXT NOT NULL, `entityId` TEXT NOT NULL, `orderBy` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `BusinessAppEnvironmentRoles` (`appId` INTEGER NOT NULL, `environmentId` INTEGER NOT NULL, `roleIds` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `MCLockdownAppDetailEntity` (`AppId` TEXT, `EnvironmentId` TEXT, `AppGuid` TEXT NOT NULL, `EnvironmentGuid` TEXT NOT NULL, `AppVersion` TEXT NOT NULL, `HomeScreenId` TEXT NOT NULL, `IsLockdownAppInstall` INTEGER NOT NULL, `IsLockdownApplied` INTEGER NOT NULL, `LockdownType` INTEGER NOT NULL, `TenantId` TEXT NOT NULL, `AppVersionName` TEXT, `RequireMinimumSnapAgentVersion` TEXT NOT NULL, `WebViewSettings` TEXT, `CreatedAt` INTEGER NOT NULL, PRIMARY KEY(`AppGuid`, `EnvironmentGuid`))"
    };

    // Declared after the statement arrays, which it reads when it is built.
    public static final MigrationSet MIGRATIONS = new MigrationSet();

    /**
     * Holds only static members and is never instantiated.
     */
    private DatabaseMigrations() {
    }

    /**
     * Wraps one version step: startVersion and endVersion tell Room which file versions the step
     * joins, and each time Room applies the step it runs the statements in array order.
     */
    private static Migration createMissing(int startVersion, int endVersion, String[] statements) {
        // Each call builds a new Migration object; MigrationSet makes five calls, one per field.
        return new Migration(startVersion, endVersion) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Nothing is caught here. If one execSQL throws, the later statements are skipped
                // and the exception goes on to Room.
                for (String statement : statements) {
                    database.execSQL(statement);
                }
            }
        };
    }

    /**
     * The migrations RoomDatabaseProvider registers when it builds each database.
     */
    public static final class MigrationSet {

        /**
         * This is the global database's only step, so a global file already at version 2 runs
         * nothing from here.
         */
        private final Migration globalMigration = createMissing(1, 2, GLOBAL_SCHEMA);
        /**
         * Tenant steps 1→2 through 4→5 all run TENANT_SCHEMA. Room chains steps to reach the
         * target version, so a version 1 file upgraded to 5 runs the list four times. The first
         * pass creates every missing table and index, and the next three find them all present and
         * change nothing.
         */
        private final Migration firstTenantMigration = createMissing(1, 2, TENANT_SCHEMA);
        /**
         * A file at version 2 starts here and skips the first step. Because the list is the full
         * schema, it still gets every table it lacks.
         */
        private final Migration secondTenantMigration = createMissing(2, 3, TENANT_SCHEMA);
        private final Migration thirdTenantMigration = createMissing(3, 4, TENANT_SCHEMA);
        /**
         * Room runs no migration on a file already at the target version. So a table added to
         * TENANT_SCHEMA without a new step never reaches files already at version 5.
         */
        private final Migration fourthTenantMigration = createMissing(4, 5, TENANT_SCHEMA);

        /**
         * Private, so MIGRATIONS is the only instance and each Migration above is built once, when
         * DatabaseMigrations is initialized.
         */
        private MigrationSet() {
        }

        /**
         * Each getter returns the one object built for its step, the same one on every call.
         */
        public Migration getGlobalMigration() {
            return globalMigration;
        }

        public Migration getFirstTenantMigration() {
            return firstTenantMigration;
        }

        public Migration getSecondTenantMigration() {
            return secondTenantMigration;
        }

        public Migration getThirdTenantMigration() {
            return thirdTenantMigration;
        }

        /**
         * After this step the file has every table of the newest tenant schema, whether it started
         * at version 1, 2, 3 or 4.
         */
        public Migration getFourthTenantMigration() {
            return fourthTenantMigration;
        }
    }
}
