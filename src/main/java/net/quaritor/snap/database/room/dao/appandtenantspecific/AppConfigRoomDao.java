/*
 * Declares reads and writes on the AppConfigurationsEntity table for Room to implement. Rows can
 * be found by app and environment ids, by GUIDs, by version, by mode or by type id. The methods
 * that return a single entity give the first row the query returns, or null when no row matches.
 */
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

    /**
     * REPLACE overwrites a row that conflicts on a key instead of failing.
     */
    @Insert(onConflict = REPLACE)
    void insertApp(AppConfigurationEntity appConfigurationsEntityV1);

    /**
     * Room updates the row whose primary key matches the entity. If none matches, nothing changes.
     */
    @Update
    void updateApp(AppConfigurationEntity appConfigurationsEntityV1);

    /**
     * Each entity is matched to a stored row by its primary key.
     */
    @Delete
    void deleteApps(List<AppConfigurationEntity> appEntities);

    /**
     * Clears the table for every app and environment.
     */
    @Query("DELETE FROM AppConfigurationsEntity")
    void deleteAllApps();

    /**
     * Removes only the row or rows of this app and environment pair.
     */
    @Query("DELETE FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void deleteApp(String appId, String environmentId);

    /**
     * Rewrites only these four columns for the app and environment pair, leaving the other columns
     * as stored. No row changes if the pair is absent.
     */
    @Query("UPDATE AppConfigurationsEntity SET Version = :version,AppName = :appName,Json = :json,Status = :status WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void updateAppDetail(String appId, String environmentId, String version, String appName,
                                String json, String status);

    /**
     * A single entity is returned, so when several rows share the mode only the first is used.
     */
    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppMode = :appMode")
    AppConfigurationEntity getAppByAppMode(String appMode);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE Version = :appVersion")
    AppConfigurationEntity getAppByVersion(String appVersion);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid AND Version = :appVersion")
    AppConfigurationEntity getAppByGuidAndVersion(String appGuid, String appVersion);

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid AND EnvironmentGuid = :envGuid")
    AppConfigurationEntity getAppByGuidAndEnvGuid(String appGuid, String envGuid);

    /**
     * Returns one row even when several share the type id. getLockdownApps below returns all rows
     * of one type.
     */
    @Query("SELECT * FROM AppConfigurationsEntity WHERE appTypeId = :appTypeId")
    AppConfigurationEntity getAppByAppTypeId(int appTypeId);

    /**
     * The type id is fixed in the query text, and every row with it is returned as a list.
     */
    @Query("SELECT * FROM AppConfigurationsEntity WHERE appTypeId = 3")
    List<AppConfigurationEntity> getLockdownApps();

    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppGuid = :appGuid")
    AppConfigurationEntity getAppByGuid(String appGuid);

    /**
     * Returns null when the app and environment pair is not stored.
     */
    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    AppConfigurationEntity getApp(String appId, String environmentId);

    @Query("SELECT * from AppConfigurationsEntity")
    List<AppConfigurationEntity> getAllApps();

    /**
     * Adds the version to the key of getApp, so one specific version is picked when the app and
     * environment match several rows.
     */
    @Query("SELECT * FROM AppConfigurationsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId AND Version = :appVersion")
    AppConfigurationEntity getAppWithVersion(String appId, String environmentId, String appVersion);
}
