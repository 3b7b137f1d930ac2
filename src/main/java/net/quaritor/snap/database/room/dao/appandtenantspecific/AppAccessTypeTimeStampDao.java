package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import room.entities.AppAccessTimestamp;

/**
 * Room DAO for the time each business app's access types were last changed.
 */
@Dao
public interface AppAccessTypeTimeStampDao extends AppTenantBaseDao {

    @Insert(onConflict = REPLACE)
    void insert(AppAccessTimestamp appAccessTimestamp);

    @Query("DELETE FROM AppAccessTypeTimeStamp WHERE appId = :appId")
    void deleteByAppId(String appId);
}
