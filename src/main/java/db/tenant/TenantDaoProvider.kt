/*
 * Hands out Room DAOs for a device's tenant database and for the shared global database, all
 * through one injected RoomDatabaseProvider. Each per-device getter first resolves a schema
 * version for the deviceId. It then asks the provider for that device's RoomDatabase through
 * getTenantDatabase, casts it to TenantDatabaseV1 and returns one of its DAOs typed as a broader
 * base type, so callers never name the concrete DAO class. The two getters ending in From take a
 * RoomDatabase the caller already holds instead of fetching one, and the plain getters for those
 * two DAOs just pass getTenantDatabase's result into them. Nothing here keeps state beyond the
 * constructor dependencies, so the getters can be called in any order.
 */
package db.tenant

import androidx.room.RoomDatabase

import preferences.AppSharedPreferences

import javax.inject.Inject

import net.quaritor.snap.database.RoomDatabaseProvider
import net.quaritor.snap.database.room.AgentGlobalDatabase
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsInfoDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementRoomDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigDaoProvider
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigRoomDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessTypeDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppSpecificDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppVariablesDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.EnvironmentRolesBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppEnvironmentRolesDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppTenantSpecificDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.PermissionViewsInfoDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppTenantBaseDao
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsDao
import net.quaritor.snap.database.room.dao.datasource.DataSourceBaseDao
import net.quaritor.snap.database.room.dao.datasource.DataSourceReplicationsMetaDao
import net.quaritor.snap.database.room.dao.formapps.AssetStateDaoBase
import net.quaritor.snap.database.room.dao.formapps.AssetStateDao
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDaoBase
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDao
import net.quaritor.snap.database.room.dao.lockdown.LockdownMarker
import net.quaritor.snap.database.room.dao.lockdown.McLockdownAppDetailDao
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDaoBase
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDao
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDaoBase
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDao
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDaoBase
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDao
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDaoBase
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDao
import net.quaritor.snap.database.room.database.TenantDatabaseV1

/**
 * Open, so it can be subclassed. The injected RoomDatabaseProvider supplies every database handed
 * out here, both the global one and each device's tenant database.
 */
open class TenantDaoProvider @Inject constructor(private val roomDatabaseHelper: RoomDatabaseProvider, private val appSharedPreferences: AppSharedPreferences){

    /**
     * Returns the provider's globalDatabase property as it is at call time; it takes no deviceId,
     * so no version lookup or cast happens on this path.
     */
    fun getAgentGlobalDatabase(): AgentGlobalDatabase {
        return roomDatabaseHelper.globalDatabase
    }

    /**
     * Gives the same result as getAgentGlobalDatabase by delegating to it, so both names follow
     * any change to the global lookup.
     */
    fun getAgentGlobalDatabase2(): AgentGlobalDatabase = getAgentGlobalDatabase()



    /**
     * Asks the provider for the tenant database keyed by deviceId and the resolved version; since
     * resolveDatabaseVersion returns 1, the call is always getTenantDatabase(deviceId, 1). The
     * result is typed only as RoomDatabase, so the getters below cast it to TenantDatabaseV1 to
     * reach its DAO methods.
     */
    fun getTenantDatabase(deviceId: String): RoomDatabase {
        val dbVersion = resolveDatabaseVersion(deviceId)
        return roomDatabaseHelper.getTenantDatabase(
                deviceId,
                dbVersion
        )
    }


    /**
     * determine the database version to use for a specific device
     */
    private fun resolveDatabaseVersion(deviceId: String): Int {
        // Every deviceId resolves to 1. Each getter below casts to TenantDatabaseV1 whatever this
        // returns, so a new value here needs getTenantDatabase to return a TenantDatabaseV1
        // for it, or the casts throw ClassCastException.
        return 1
    }
    /**
     * Returns the access-type timestamp DAO as an AppTenantBaseDao. The version is resolved here
     * and again inside getTenantDatabase, and both reads give 1.
     */
    fun getAppAccessTypeTimeStampDao(deviceId: String):AppTenantBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         // Version 1 does not match the 5 branch, so control falls through to the call after the
         // when. Both paths make the same cast and fetch the same DAO.
         when(dbVersion) {
             5 -> {
                 val dao: AppAccessTypeTimeStampDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appAccessTypeTimeStampDao()

                  return dao
             }
         }
        val dao: AppAccessTypeTimeStampDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appAccessTypeTimeStampDao()

        return dao
    }
    /**
     * Returns the announcements DAO through the AnnouncementDaoProvider type, so callers see only
     * that type's members.
     */
    fun getAppAnnouncementsDao(deviceId: String): AnnouncementDaoProvider
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             // Here the branch matches version 1, so the early return runs. The lines after the
             // when are reached only for other versions and make the identical call.
             1 -> {
                 val dao: AnnouncementRoomDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appAnnouncementsDao()

                  return dao
             }
         }
        val dao: AnnouncementRoomDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appAnnouncementsDao()

        return dao
    }
    /**
     * Returns the app configurations DAO as an AppConfigDaoProvider. With version 1 the branch
     * below returns first.
     */
    fun getAppConfigurationsDao(deviceId: String): AppConfigDaoProvider
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AppConfigRoomDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appConfigurationsDao()

                  return dao
             }
         }
        val dao: AppConfigRoomDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appConfigurationsDao()

        return dao
    }
    /**
     * Returns the element access-type DAO as an AppElementAccessBaseDao. As in the timestamp
     * getter, version 1 skips the 5 branch and the trailing call returns the DAO.
     */
    fun getAppElementsAccessTypeDao(deviceId: String): AppElementAccessBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             5 -> {
                 val dao: AppElementAccessTypeDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appElementsAccessTypeDao()

                  return dao
             }
         }
        val dao: AppElementAccessTypeDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appElementsAccessTypeDao()

        return dao
    }
    /**
     * Returns the font details DAO through AppFontDetailsBaseDao. The version 1 branch handles the
     * current case.
     */
    fun getAppFontDetailsDao(deviceId: String): AppFontDetailsBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AppFontDetailsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appFontDetailsDao()

                  return dao
             }
         }
        val dao: AppFontDetailsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appFontDetailsDao()

        return dao
    }
    /**
     * Returns the master configurations DAO as an AppMasterConfigurationsBaseDao. The cast throws
     * ClassCastException if the provider hands back any other database type for this device.
     */
    fun getAppMasterConfigurationsDao(deviceId: String): AppMasterConfigurationsBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AppMasterConfigurationsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appMasterConfigurationsDao()

                  return dao
             }
         }
        val dao: AppMasterConfigurationsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appMasterConfigurationsDao()

        return dao
    }
    /**
     * Returns the asset state DAO for replicated app assets, typed as AssetStateDaoBase.
     */
    fun getAppReplicationsAssetStateDao(deviceId: String): AssetStateDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AssetStateDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appReplicationsAssetStateDao()

                  return dao
             }
         }
        val dao: AssetStateDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appReplicationsAssetStateDao()

        return dao
    }
    /**
     * Fetches the device's tenant database and hands it to getAppReplicationsMetaDaoFrom, so both
     * entry points share one cast and one version switch.
     */
    fun getAppReplicationsMetaDao(deviceId: String): AppReplicationsMetaDaoBase
    {
       return getAppReplicationsMetaDaoFrom(deviceId,getTenantDatabase(deviceId))
    }
    /**
     * Takes a database the caller already holds, so several DAOs can come from one instance
     * without another provider lookup. Here deviceId only resolves the version, and nothing checks
     * that roomDatabase belongs to that device. Any RoomDatabase that is not a TenantDatabaseV1
     * makes the cast throw ClassCastException.
     */
    fun getAppReplicationsMetaDaoFrom(deviceId: String, roomDatabase:RoomDatabase): AppReplicationsMetaDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AppReplicationsMetaDao = (roomDatabase as TenantDatabaseV1).appReplicationsMetaDao()

                  return dao
             }
         }
        val dao: AppReplicationsMetaDao = (roomDatabase as TenantDatabaseV1).appReplicationsMetaDao()

        return dao
    }
    /**
     * Returns the app variables DAO widened to AppSpecificDao, so callers see only that type's
     * members.
     */
    fun getAppVariablesDao(deviceId: String): AppSpecificDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: AppVariablesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appVariablesDao()

                  return dao
             }
         }
        val dao: AppVariablesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).appVariablesDao()

        return dao
    }
    /**
     * Uses the V1 accessor on TenantDatabaseV1. With version 1 not matching the 5 branch, the
     * trailing call is the one that returns.
     */
    fun getBusinessAppEnvironmentRolesDao(deviceId: String): EnvironmentRolesBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             5 -> {
                 val dao: BusinessAppEnvironmentRolesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppEnvironmentRolesDaoV1()

                  return dao
             }
         }
        val dao: BusinessAppEnvironmentRolesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppEnvironmentRolesDaoV1()

        return dao
    }
    /**
     * Returns PermissionViewsInfoDao widened to AppTenantSpecificDao. Version 1 reaches the
     * trailing call, as in the other getters with a 5 branch.
     */
    fun getBusinessAppPermissionsViewsInfoDao(deviceId: String): AppTenantSpecificDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             5 -> {
                 val dao: PermissionViewsInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppPermissionsViewsInfoDaoV1()

                  return dao
             }
         }
        val dao: PermissionViewsInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppPermissionsViewsInfoDaoV1()

        return dao
    }
    /**
     * Each call fetches the tenant database again before taking this DAO, so callers that need
     * several DAOs at once make one provider lookup per getter.
     */
    fun getBusinessAppRolePermissionsInfoDao(deviceId: String): BusinessAppRolePermissionsDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             5 -> {
                 // The concrete DAO is BusinessAppRolePermissionsInfoDao; callers only see it through
                 // BusinessAppRolePermissionsDao.
                 val dao: BusinessAppRolePermissionsInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppRolePermissionsInfoDaoV1()

                  return dao
             }
         }
        val dao: BusinessAppRolePermissionsInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).businessAppRolePermissionsInfoDaoV1()

        return dao
    }
    /**
     * Returns the data source replication metadata DAO as a DataSourceBaseDao, resolved through
     * the version 1 branch.
     */
    fun getDataSourceReplicationsMetaDao(deviceId: String): DataSourceBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: DataSourceReplicationsMetaDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).dataSourceReplicationsMetaDao()

                  return dao
             }
         }
        val dao: DataSourceReplicationsMetaDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).dataSourceReplicationsMetaDao()

        return dao
    }
    /**
     * Delegates to getDeviceLocalStorageDaoFrom with a freshly fetched tenant database, the same
     * split as the app replications meta getters.
     */
    fun getDeviceLocalStorageDao(deviceId: String): DeviceDao
    {
        return getDeviceLocalStorageDaoFrom(deviceId,getTenantDatabase(deviceId))
    }
    /**
     * Like getAppReplicationsMetaDaoFrom, the caller's database must really be a TenantDatabaseV1,
     * or the cast throws. The deviceId is used only to pick the branch and is not checked against
     * that database.
     */
    fun getDeviceLocalStorageDaoFrom(deviceId: String,  roomDatabase: RoomDatabase ): DeviceDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: DeviceLocalStorageDaoV1 = (roomDatabase as TenantDatabaseV1).deviceLocalStorageDao()

                  return dao
             }
         }
        val dao: DeviceLocalStorageDaoV1 = (roomDatabase as TenantDatabaseV1).deviceLocalStorageDao()

        return dao
    }
    /**
     * Returns the device messages DAO through DeviceMessagesBaseDao. Version 1 matches the first
     * branch, so that branch returns it.
     */
    fun getDeviceMessagesDao(deviceId: String): DeviceMessagesBaseDao
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: DeviceMessagesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).deviceMessagesDao()

                  return dao
             }
         }
        val dao: DeviceMessagesDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).deviceMessagesDao()

        return dao
    }
    /**
     * Returns McLockdownAppDetailDao typed as LockdownMarker, which is the only view callers get
     * of it.
     */
    fun getMcLockdownAppDetailDao(deviceId: String): LockdownMarker
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: McLockdownAppDetailDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).mcLockdownAppDetailDaoV1()

                  return dao
             }
         }
        val dao: McLockdownAppDetailDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).mcLockdownAppDetailDaoV1()

        return dao
    }
    /**
     * Returns the user info DAO as UserInfoDaoBase, using the same branch and trailing call
     * pattern as the other getters.
     */
    fun getUserInfoDao(deviceId: String): UserInfoDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: UserInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).userInfoDao()

                  return dao
             }
         }
        val dao: UserInfoDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).userInfoDao()

        return dao
    }
    /**
     * Returns the workflow permissions DAO through WorkflowPermissionsDaoBase. A
     * ClassCastException from the cast propagates to the caller, because nothing here catches it.
     */
    fun getWorkflowPermissionsInfoDao(deviceId: String): WorkflowPermissionsDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: WorkflowPermissionsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workflowPermissionsInfoDao()

                  return dao
             }
         }
        val dao: WorkflowPermissionsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workflowPermissionsInfoDao()

        return dao
    }
    /**
     * Returns the workflow replications DAO as WorkFlowReplicationsDaoBase. Version 1 returns
     * early from the branch.
     */
    fun getWorkflowReplicationsDao(deviceId: String): WorkFlowReplicationsDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: WorkFlowReplicationsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workFlowReplicationsDao()

                  return dao
             }
         }
        val dao: WorkFlowReplicationsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workFlowReplicationsDao()

        return dao
    }
    /**
     * Like every per-device getter, this one calls getTenantDatabase on each use. Whether that
     * returns a cached instance is up to the RoomDatabaseProvider.
     */
    fun getWorkflowViewsInfoDao(deviceId: String): WorkflowViewsDaoBase
    {
         val dbVersion = resolveDatabaseVersion(deviceId)
         when(dbVersion) {
             1 -> {
                 val dao: WorkflowViewsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workflowViewsInfoDao()

                  return dao
             }
         }
        val dao: WorkflowViewsDao = (getTenantDatabase(deviceId) as TenantDatabaseV1).workflowViewsInfoDao()

        return dao
    }
}
