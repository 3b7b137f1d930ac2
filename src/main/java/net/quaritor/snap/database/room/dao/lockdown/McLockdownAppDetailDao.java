package net.quaritor.snap.database.room.dao.lockdown;

import static androidx.room.OnConflictStrategy.IGNORE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import entity.McLockdownAppDetailEntity;

/**
 * Room DAO for the lockdown app of a tenant database. Rows are keyed by app and environment guid;
 * updates that name a version touch only the row of that version.
 */
@Dao
public interface McLockdownAppDetailDao extends LockdownMarker {

    /** Returns the new row id, or -1 when a row with the same guids already exists. */
    @Insert(onConflict = IGNORE)
    long insert(McLockdownAppDetailEntity mcLockdownAppDetailEntityV1);

    @Query("UPDATE MCLockdownAppDetailEntity SET HomeScreenId = :homeScreen,WebViewSettings = :webViewSettingsJson WHERE AppGuid = :appGuid AND EnvironmentGuid = :environmentGuid AND AppVersion =:appVersion")
    int updateHomeScreen(String appGuid, String environmentGuid, String appVersion, String homeScreen,
                         String webViewSettingsJson);

    @Query("DELETE FROM MCLockdownAppDetailEntity")
    void deleteAll();

    @Query("DELETE FROM MCLockdownAppDetailEntity WHERE AppVersion!= :appVersionToKeep")
    void deleteOtherVersions(String appVersionToKeep);

    @Query("DELETE FROM MCLockdownAppDetailEntity WHERE AppGuid = :appGuid AND EnvironmentGuid = :environmentGuid")
    void deleteByGuids(String appGuid, String environmentGuid);

    @Query("DELETE FROM MCLockdownAppDetailEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void deleteByAppIdAndEnvironmentId(String appId, String environmentId);

    @Query(" SELECT LockdownType FROM MCLockdownAppDetailEntity WHERE AppGuid= :appGuid AND EnvironmentGuid= :environmentGuid AND AppVersion= :appVersion")
    int getLockdownType(String appGuid, String environmentGuid, String appVersion);

    @Query("SELECT COUNT(*) FROM MCLockdownAppDetailEntity WHERE AppGuid= :appGuid AND EnvironmentGuid= :environmentGuid AND AppVersion= :appVersion")
    int countByGuidsAndVersion(String appGuid, String environmentGuid, String appVersion);

    @Query("UPDATE MCLockdownAppDetailEntity SET IsLockdownAppInstall = :installStatus,AppId = :appId,EnvironmentId = :environmentId,AppVersionName = :appVersionName WHERE AppGuid = :appGuid AND EnvironmentGuid = :environmentGuid AND AppVersion =:appVersion")
    void updateInstallStatus(String appGuid, String environmentGuid, String appVersion, String appId,
                             String environmentId, String appVersionName, boolean installStatus);

    @Query("UPDATE MCLockdownAppDetailEntity SET LockdownType = :lockdownType WHERE AppGuid = :appGuid AND EnvironmentGuid = :environmentGuid AND AppVersion =:appVersion")
    void updateLockdownType(String appGuid, String environmentGuid, String appVersion, int lockdownType);

    @Query("SELECT * FROM MCLockdownAppDetailEntity")
    McLockdownAppDetailEntity getFirstEntity();

    @Query("SELECT WebViewSettings FROM MCLockdownAppDetailEntity LIMIT 1")
    String getWebViewSettings();

    @Query("DELETE FROM MCLockdownAppDetailEntity WHERE CreatedAt NOT IN (SELECT CreatedAt FROM MCLockdownAppDetailEntity ORDER BY CreatedAt DESC LIMIT 1)")
    void deleteAllExceptLatest();

    @Query("SELECT * FROM MCLockdownAppDetailEntity ORDER BY CreatedAt DESC LIMIT 1")
    McLockdownAppDetailEntity getLatestEntity();

    /** The newest lockdown app, read inside one transaction. */
    @Transaction
    default McLockdownAppDetailEntity getEntityInTransaction() {
        return getLatestEntity();
    }

    /**
     * Sets the home screen and web view settings of the row for these guids and version; when no
     * such row exists, inserts mcLockdownAppDetailEntity first and sets them on it. Returns the
     * updated row count, or the inserted row id.
     */
    @Transaction
    default Object updateOrInsertInTransaction(String appGuid, String environmentGuid, String appVersion,
                                               String homeScreenId, String webViewSettings,
                                               McLockdownAppDetailEntity mcLockdownAppDetailEntity) {
        int updated = updateHomeScreen(appGuid, environmentGuid, appVersion, homeScreenId, webViewSettings);
        if (updated > 0) {
            return updated;
        }
        long rowId = insert(mcLockdownAppDetailEntity);
        updateHomeScreen(appGuid, environmentGuid, appVersion, homeScreenId, webViewSettings);
        return rowId;
    }
}
