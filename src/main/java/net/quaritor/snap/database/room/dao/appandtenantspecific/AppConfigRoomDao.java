package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.database.entity.AppConfigurationEntity;

/**
 * Room DAO for the app configurations of a tenant database, one row per app version.
 */
@Dao
public interface AppConfigRoomDao extends AppConfigDaoProvider {

    @Insert(onConflict = REPLACE)
    void insert(AppConfigurationEntity appConfigurationsEntityV1);

    @Update
    void update(AppConfigurationEntity appConfigurationsEntityV1);

    @Delete
    void deleteEntities(List<AppConfigurationEntity> appEntities);

    @Query("DELETE FROM AppConfigurationsEntity")
    void deleteAll();

    @Query("DELETE FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void deleteByAppIdAndEnvironmentId(String appId, String environmentId);

    @Query("UPDATE AppConfigurationsEntity SET Version = :version,AppName = :appName,Json = :json,Status = :status WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void updateVersionAndStatus(String appId, String environmentId, String version, String appName,
                                String json, String status);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppMode = :appMode")
    AppConfigurationEntity findByAppMode(String appMode);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE Version = :appVersion")
    AppConfigurationEntity findByVersion(String appVersion);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid AND Version = :appVersion")
    AppConfigurationEntity findByAppGuidAndVersion(String appGuid, String appVersion);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid AND EnvironmentGuid = :envGuid")
    AppConfigurationEntity findByAppGuidAndEnvironmentGuid(String appGuid, String envGuid);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE appTypeId = :appTypeId")
    AppConfigurationEntity findByAppTypeId(int appTypeId);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE appTypeId = 3")
    List<AppConfigurationEntity> findAllOfTypeThree();

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid")
    AppConfigurationEntity findByAppGuid(String appGuid);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    AppConfigurationEntity findByAppIdAndEnvironmentId(String appId, String environmentId);

    @Query("SELECT * from AppConfigurationsEntity")
    List<AppConfigurationEntity> findAll();

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId AND Version = :appVersion")
    AppConfigurationEntity findByAppIdEnvironmentIdAndVersion(String appId, String environmentId, String appVersion);
}
