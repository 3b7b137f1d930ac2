package universalapps

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A universal app installed for a tenant, kept in the global database (table UNIVERSAL_APPS_ENTITY).
 * APP_GUID and ENVIRONMENT_GUID form the key.
 */
@Entity(tableName = "UNIVERSAL_APPS_ENTITY", primaryKeys = ["APP_GUID", "ENVIRONMENT_GUID"])
class UniversalAppsEntity(
    @ColumnInfo(name = "APP_ENVIRONMENT_ID") val appEnvironmentId: String,
    @ColumnInfo(name = "APP_ID") val appId: String,
    @ColumnInfo(name = "DEPLOYMENT_ID") val deploymentId: String,
    @ColumnInfo(name = "APP_VERSION") val appVersion: String,
    @ColumnInfo(name = "APP_VERSION_NAME") val appVersionName: String,
    @ColumnInfo(name = "DEVICE_ID") val deviceId: String,
    @ColumnInfo(name = "TENANT_ID") val tenantId: String,
    @ColumnInfo(name = "APP_GUID") val appGuid: String,
    @ColumnInfo(name = "ENVIRONMENT_GUID") val environmentGuid: String
)
