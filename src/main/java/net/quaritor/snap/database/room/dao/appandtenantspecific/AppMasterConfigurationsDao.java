/*
 * Room DAO contract for configuration rows in AppMasterConfigurationsEntity, one per app and
 * environment pair. Apart from insert, getAll and getByGroupChangeSyncPending, every operation
 * selects rows by the AppId and EnvironmentId pair. These operations delete, read, and update
 * version lists, app details, announcement sync time, last batch and the group-change pending
 * flag. getAll and getByGroupChangeSyncPending read across all apps.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.database.entity.AppMasterConfigurationEntity;

@Dao
public interface AppMasterConfigurationsDao extends AppMasterConfigurationsBaseDao {

  /**
   * Any conflicting row is replaced in full, so fields not set on the new entity do not carry over
   * from the old row.
   */
  @Insert(onConflict = REPLACE)
  void insert(AppMasterConfigurationEntity appMasterConfigurationEntity);

  @Query("DELETE FROM AppMasterConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void deleteByAppAndEnvironment(String appId, String environmentId);

  @Query("SELECT * FROM AppMasterConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
  AppMasterConfigurationEntity getByAppAndEnvironment(String appId, String environmentId);

  /**
   * Sets the last-version form list and the last version together in one statement for the app and
   * environment pair.
   */
  @Query("UPDATE AppMasterConfigurationsEntity SET AppLastVersionForms = :appLastVersionForms,AppLastVersion = :appLastVersion WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void updateAppVersions(String appId, String environmentId, String appLastVersion,
      List<String> appLastVersionForms);

  /**
   * Overwrites name, status, active version and active form list in one statement, and leaves
   * other columns such as LastBatch untouched.
   */
  @Query("UPDATE AppMasterConfigurationsEntity SET AppName = :appName,AppStatus = :appStatus,AppActiveVersion = :appActiveVersion,AppActiveVersionForms = :appActiveVersionForms WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void updateAppDetails(String appId, String environmentId, String appName, String appStatus,
      String appActiveVersion, List<String> appActiveVersionForms);

  @Query("SELECT AnnouncementLastSyncTime FROM AppMasterConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
  String getAnnouncementLastSyncTime(String appId, String environmentId);

  /**
   * Pass true to get every app and environment row whose pending flag is set, or false for the
   * rest.
   */
  @Query("SELECT * FROM AppMasterConfigurationsEntity WHERE IsGroupChangeSyncPending = :isGroupChangeSyncPending")
  List<AppMasterConfigurationEntity> getByGroupChangeSyncPending(boolean isGroupChangeSyncPending);

  @Query("SELECT IsGroupChangeSyncPending FROM AppMasterConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
  boolean isGroupChangeSyncPending(String appId, String environmentId);

  @Query("UPDATE AppMasterConfigurationsEntity SET AnnouncementLastSyncTime = :announcementLastSyncTime WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void updateAnnouncementLastSyncTime(String appId, String environmentId,
      String announcementLastSyncTime);

  @Query("UPDATE AppMasterConfigurationsEntity SET LastBatch = :lastBatch WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void updateLastBatch(String appId, String environmentId, String lastBatch);

  @Query("SELECT * FROM AppMasterConfigurationsEntity")
  List<AppMasterConfigurationEntity> getAll();

  /**
   * Raises the pending flag and sets the status in the same update, so both change together or
   * neither does.
   */
  @Query("UPDATE AppMasterConfigurationsEntity SET IsGroupChangeSyncPending = 1,AppStatus = :appStatus WHERE AppId = :appId AND EnvironmentId = :environmentId")
  void markGroupChangeSyncPending(String appId, String environmentId, String appStatus);
}
