/*
 * Stores and reads announcements per device, app id and environment, each row holding a JSON copy
 * of the Announcement next to a few copied columns, and keeps a per-app announcement last-sync
 * time in the master configurations table. Public methods turn the int app id into a string and
 * hand off to private helpers. Each helper gets the device's DAO from the TenantDaoProvider, casts
 * it to the concrete Room DAO and calls it. Most helpers catch any exception, log it and return
 * false, null, zero or an empty list. Only the insert path rethrows, and the save and update
 * wrappers turn that into false. Reads can also write, because getAnnouncements may persist read
 * flags.
 */
package net.quaritor.snap.database;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import announcement.Announcement;
import app.database.entity.AppAnnouncementEntity;
import exceptions.DatabaseException;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AnnouncementRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsBaseDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppMasterConfigurationsDao;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

public class AnnouncementDao {

    /**
     * Source of the per-device Room DAOs; every helper asks it again for the device in the call,
     * so nothing device-specific is cached here.
     */
    private final TenantDaoProvider roomContractManager;
    private final GsonHelper gsonHelper;

    @Inject
    public AnnouncementDao(TenantDaoProvider roomContractManager, GsonHelper gsonHelper) {
        this.roomContractManager = roomContractManager;
        this.gsonHelper = gsonHelper;
    }

    public boolean deleteAnnouncement(Announcement announcement) {
        // The device id carried by the announcement picks which device's store is used; returns
        // false when the lookup, cast or delete throws.
        return deleteAnnouncementById(announcement.getDeviceId(), announcement.getId());
    }

    /**
     * delete all announcements from DB
     */
    public void deleteAllAnnouncements(String deviceId, int appId, final String environmentId) {
        // The int app id is turned into the string key the Room DAO uses, for example 42 becomes
        // "42".
        deleteAllAnnouncement(deviceId, String.valueOf(appId), environmentId);
    }

    /**
     * This method returns all the announcements from DB, marking them as read if requested
     */
    public List<Announcement> getAnnouncements(String deviceId, final int appId, final String environmentId, final boolean markAsRead) {
        // fetchAnnouncements never returns null; on failure it returns the announcements parsed so
        // far, possibly none.
        List<Announcement> result = fetchAnnouncements(deviceId, String.valueOf(appId), environmentId);
        for (Announcement announcement : result) {
            // With markAsRead true and three announcements of which one is already read, only the
            // two unread ones are written back. The returned objects show read=true even if that
            // write fails, since updateReadStatus only logs errors.
            markAsRead(announcement, markAsRead);
        }
        return result;
    }

    public String getAnnouncementLastSyncTime(String deviceId, final int appId, final String environmentId) {
        // Returns null both when no sync time is stored and when the lookup fails, so callers
        // cannot tell the two apart.
        return getAnnouncementLastSyncTimeInternal(deviceId, String.valueOf(appId), environmentId);
    }

    public int getReadUnreadMessagesCount(String deviceId, final int appId, final String environmentId) {
        // Counts rows whose read flag is false for this app and environment; returns 0 on failure.
        return getReadUnreadMessagesCountInternal(deviceId, String.valueOf(appId), environmentId);
    }

    void markAsRead(Announcement announcement, boolean markAsRead) {
        // Skips the database write when the flag is off or the announcement is already read, so
        // repeated reads cause no extra updates.
        if (markAsRead && !announcement.isRead()) {
            // The flag is set before serializing in updateReadStatus, so the stored JSON matches
            // the read column.
            announcement.setRead(true);
            updateReadStatus(announcement);
        }
    }

    public void clearAnnouncementLastSyncTime(String deviceId, int appId, String environmentId) {
        // Clearing means storing null through the same update used for a real time.
        setAnnouncementLastSyncTime(deviceId, String.valueOf(appId), environmentId, null);
    }

    public boolean saveAnnouncement(Announcement announcement) {
        boolean status = false;
        try {
            // insertAnnouncement either returns true or throws, so status stays false only when an
            // exception was logged.
            status = insertAnnouncement(announcement);
        } catch (DatabaseException databaseException) {
            Logger.logException("[AnnouncementDaoV1] [save] ", databaseException);
        }
        return status;
    }

    public boolean updateAnnouncement(Announcement announcement) {
        boolean status = false;
        try {
            // Goes through the same insert path as saveAnnouncement; whether an existing row is
            // replaced depends on how AnnouncementRoomDao's insert treats a clashing key.
            status = insertAnnouncement(announcement);
        } catch (DatabaseException exception) {
            Logger.logException("[AnnouncementDaoV1] [update] ", exception);
        }
        return status;
    }

    public void updateAnnouncementLastSyncTime(Announcement announcement) {
        String deviceId = announcement.getDeviceId();
        String appId = String.valueOf(announcement.getAppId());
        // The stored sync time is the announcement's modified time, so calling this with each
        // saved announcement leaves the time of the last one written.
        setAnnouncementLastSyncTime(deviceId, appId, announcement.getEnvironmentId(), announcement.getModifiedTime());
    }

    private void deleteAllAnnouncement(String deviceId, String appId, String environmentId) {
        try {
            // getAnnouncementDao returns the provider interface; a provider that is not an
            // AnnouncementRoomDao raises ClassCastException, which is caught and logged like any
            // other failure.
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(deviceId);
            dao.deleteAllAnnouncements(appId, environmentId);
        } catch (Exception e) {
            Logger.logException("[AnnouncementDaoV1] [deleteAllAnnouncement] ", e);
        }
    }

    private boolean deleteAnnouncementById(String deviceId, String announcementId) {
        boolean status;
        try {
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(deviceId);
            dao.deleteAnnouncement(announcementId);
            status = true;
        } catch (Exception e) {
            status = false;
            Logger.logException("[AnnouncementDaoV1] [deleteAnnouncement] ", e);
        }
        return status;
    }

    private AnnouncementDaoProvider getAnnouncementDao(String deviceId) {
        // Looked up per call with the device id, so the DAO matches the device whose data is being
        // touched.
        return roomContractManager.getAppAnnouncementsDao(deviceId);
    }

    private String getAnnouncementLastSyncTimeInternal(String deviceId, String appId, String environmentId) {
        try {
            AppMasterConfigurationsDao dao = (AppMasterConfigurationsDao) getSyncTimeDao(deviceId);
            String lastSyncTime = dao.getAnnouncementLastSyncTime(appId, environmentId);
            // A null from the DAO falls through to the same null returned after a failure.
            if (lastSyncTime != null) {
                return lastSyncTime;
            }
        } catch (Exception e) {
            Logger.logException("[AnnouncementDaoV1] [getAnnouncementLastSyncTime] ", e);
        }
        return null;
    }

    private List<Announcement> fetchAnnouncements(String deviceId, String appId, String environmentId) {
        List<Announcement> announcements = new ArrayList<>();
        AppAnnouncementEntity announcementEntity;
        try {
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(deviceId);
            List<AppAnnouncementEntity> entityList = dao.getAnnouncements(appId, environmentId);
            // A null or empty entity list gives an empty result rather than null.
            if (entityList != null && !entityList.isEmpty()) {
                Iterator<AppAnnouncementEntity> iterator = entityList.iterator();
                while (iterator.hasNext()) {
                    announcementEntity = iterator.next();
                    // Only the JSON column is used to rebuild each Announcement; the copied
                    // columns such as isRead are ignored. If one entry fails to parse, the loop
                    // stops and the entries before it are still returned.
                    Announcement announcement = gsonHelper.fromJson(announcementEntity.getJson(), Announcement.class);
                    announcements.add(announcement);
                }
            }
        } catch (Exception e) {
            Logger.logException("[AnnouncementDaoV1] [getAnnouncements] ", e);
        }
        return announcements;
    }

    private AppMasterConfigurationsBaseDao getSyncTimeDao(String deviceId) {
        return roomContractManager.getAppMasterConfigurationsDao(deviceId);
    }

    private int getReadUnreadMessagesCountInternal(String deviceId, String appId, String environmentId) {
        int result = 0;
        try {
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(deviceId);
            // The false argument selects unread rows.
            result = dao.getCountByReadStatus(appId, environmentId, false);
        } catch (Exception e) {
            Logger.logException("[MessageDao] [getReadUnreadMessagesCount] ", e);
        }
        return result;
    }

    private boolean insertAnnouncement(Announcement announcement) throws DatabaseException {
        boolean status;
        try {
            // The read flag, type and modified time are copied into their own columns so the Room
            // DAO can query and count by them without parsing JSON; the full object is also kept
            // as JSON.
            AppAnnouncementEntity entity = new AppAnnouncementEntity(
                    announcement.getId(), // announcementId
                    String.valueOf(announcement.getAppId()), // appId
                    announcement.getEnvironmentId(), // environmentId
                    announcement.isRead(), // isRead
                    announcement.getType(), // type
                    announcement.getModifiedTime(), // modified Time
                    gsonHelper.toJson(announcement)); // jsonString
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(announcement.getDeviceId());
            dao.insertAnnouncement(entity);
            status = true;
        } catch (Exception exception) {
            Logger.logException("[AnnouncementDaoV1] [saveAnnouncement] ", exception);
            // Any failure, including a failed cast, is logged here and then wrapped, so callers of
            // the public save and update methods see the same error logged twice.
            throw new DatabaseException(exception);
        }
        return status;
    }

    private void setAnnouncementLastSyncTime(String deviceId, String appId, String env, String time) {
        try {
            AppMasterConfigurationsDao dao = (AppMasterConfigurationsDao) getSyncTimeDao(deviceId);
            // A null time is passed straight through, which is how clearAnnouncementLastSyncTime
            // resets the value.
            dao.updateAnnouncementLastSyncTime(appId, env, time);
        } catch (Exception e) {
            Logger.logException("[AnnouncementDaoV1] [updateAnnouncementLastSyncTime] ", e);
        }
    }

    private void updateReadStatus(Announcement announcement) {
        try {
            AnnouncementRoomDao dao = (AnnouncementRoomDao) getAnnouncementDao(announcement.getDeviceId());
            // The read flag is hard-coded to true and the JSON is written again so both stay in
            // line; a failure is only logged and the in-memory announcement keeps read=true.
            dao.updateReadStatus(announcement.getId(), true, gsonHelper.toJson(announcement));
        } catch (Exception e) {
            Logger.logException("[AnnouncementDaoV1] [updateReadStatus] ", e);
        }
    }
}
