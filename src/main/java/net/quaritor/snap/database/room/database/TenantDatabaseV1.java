package net.quaritor.snap.database.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.database.entity.AppAnnouncementEntity;
import app.database.entity.AppConfigurationEntity;
import app.database.entity.AppFontDetailsEntity;
import app.database.entity.AppMasterConfigurationEntity;
import app.database.entity.AppVariablesEntity;
import app.database.entity.DeviceLocalStorageEntity;
import app.database.entity.DeviceMessageEntity;
import app.replication.entity.AssetStateEntity;
import app.replication.entity.ReplicationMetaEntity;
import app.room.entity.UserInfoEntity;
import app.room.entity.WorkFlowReplicationsEntity;
import app.room.entity.WorkflowPermissionsInfoEntity;
import app.room.entity.WorkflowViewsInfoEntity;
import datasourceentities.DataSourceReplicationsMetaEntity;
import entity.McLockdownAppDetailEntity;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppRolePermissionsInfoDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppElementAccessTypeDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppFontDetailsDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppVariablesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.BusinessAppEnvironmentRolesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceLocalStorageDaoV1;
import net.quaritor.snap.database.room.dao.appandtenantspecific.DeviceMessagesDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.PermissionViewsInfoDao;
import net.quaritor.snap.database.room.dao.datasource.DataSourceReplicationsMetaDao;
import net.quaritor.snap.database.room.dao.formapps.AppReplicationsMetaDao;
import net.quaritor.snap.database.room.dao.formapps.AssetStateDao;
import net.quaritor.snap.database.room.dao.lockdown.McLockdownAppDetailDao;
import net.quaritor.snap.database.room.dao.workflowapps.UserInfoDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkFlowReplicationsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowPermissionsDao;
import net.quaritor.snap.database.room.dao.workflowapps.WorkflowViewsDao;
import room.entities.AppAccessTimestamp;
import room.entities.AppElementAccess;
import room.entities.BusinessAppEnvironmentRole;
import room.entities.BusinessAppPermissionViewInfo;
import room.entities.BusinessAppRolePermissionInfo;

/**
 * The database of one tenant (device id), schema version 5. TenantDaoProvider hands out its DAOs.
 */
@Database(entities = {
        DeviceLocalStorageEntity.class,
        AppConfigurationEntity.class,
        AppVariablesEntity.class,
        DeviceMessageEntity.class,
        AppAnnouncementEntity.class,
        ReplicationMetaEntity.class,
        AssetStateEntity.class,
        DataSourceReplicationsMetaEntity.class,
        AppMasterConfigurationEntity.class,
        UserInfoEntity.class,
        WorkflowPermissionsInfoEntity.class,
        WorkflowViewsInfoEntity.class,
        WorkFlowReplicationsEntity.class,
        AppFontDetailsEntity.class,
        AppAccessTimestamp.class,
        AppElementAccess.class,
        BusinessAppRolePermissionInfo.class,
        BusinessAppPermissionViewInfo.class,
        BusinessAppEnvironmentRole.class,
        McLockdownAppDetailEntity.class
}, version = 5)
public abstract class TenantDatabaseV1 extends RoomDatabase {

    public abstract AppAccessTypeTimeStampDao appAccessTypeTimeStampDao();

    public abstract AnnouncementRoomDao appAnnouncementsDao();

    public abstract AppConfigRoomDao appConfigurationsDao();

    public abstract AppElementAccessTypeDao appElementsAccessTypeDao();

    public abstract AppFontDetailsDao appFontDetailsDao();

    public abstract AppMasterConfigurationsDao appMasterConfigurationsDao();

    public abstract AssetStateDao appReplicationsAssetStateDao();

    public abstract AppReplicationsMetaDao appReplicationsMetaDao();

    public abstract AppVariablesDao appVariablesDao();

    public abstract BusinessAppEnvironmentRolesDao businessAppEnvironmentRolesDaoV1();

    public abstract PermissionViewsInfoDao businessAppPermissionsViewsInfoDaoV1();

    public abstract BusinessAppRolePermissionsInfoDao businessAppRolePermissionsInfoDaoV1();

    public abstract DataSourceReplicationsMetaDao dataSourceReplicationsMetaDao();

    public abstract DeviceLocalStorageDaoV1 deviceLocalStorageDao();

    public abstract DeviceMessagesDao deviceMessagesDao();

    public abstract McLockdownAppDetailDao mcLockdownAppDetailDaoV1();

    public abstract WorkflowPermissionsDao workflowPermissionsInfoDao();

    public abstract WorkflowViewsDao workflowViewsInfoDao();

    public abstract WorkFlowReplicationsDao workFlowReplicationsDao();

    public abstract UserInfoDao userInfoDao();
}
