/*
 * Declares the operations a Room implementation must provide on the AppAnnouncementsEntity table.
 * Every list read, count and bulk delete is scoped by the pair of app id and environment id. The
 * single-row update and delete key on the announcement id alone.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.database.entity.AppAnnouncementEntity;

/**
 * Room DAO for the announcements of each app and environment.
 */
@Dao
public interface AnnouncementRoomDao extends AnnouncementDaoProvider {

    /**
     * REPLACE makes an insert that conflicts on a key overwrite the stored row instead of failing.
     */
    @Insert(onConflict = REPLACE)
    void insertAnnouncement(AppAnnouncementEntity appAnnouncementEntity);

    @Query("SELECT * FROM AppAnnouncementsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    List<AppAnnouncementEntity> getAnnouncements(String appId, String environmentId);

    /**
     * readStatus is bound as 1 or 0, so the count matches only rows whose ReadStatus column holds
     * those integers.
     */
    @Query("SELECT COUNT(*) FROM AppAnnouncementsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId AND ReadStatus = :readStatus")
    int getCountByReadStatus(String appId, String environmentId, boolean readStatus);

    /**
     * Json is rewritten together with the read flag, so callers pass the full updated JSON text.
     * An id that is not stored changes no row.
     */
    @Query("UPDATE AppAnnouncementsEntity SET ReadStatus = :readStatus, Json = :json WHERE AppAnnouncementId = :announcementId")
    void updateReadStatus(String announcementId, boolean readStatus, String json);

    @Query("DELETE FROM AppAnnouncementsEntity WHERE AppAnnouncementId = :announcementId")
    void deleteAnnouncement(String announcementId);

    /**
     * Clears only the announcements of this app and environment pair. Other pairs keep their rows.
     */
    @Query("DELETE FROM AppAnnouncementsEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
    void deleteAllAnnouncements(String appId, String environmentId);
}
