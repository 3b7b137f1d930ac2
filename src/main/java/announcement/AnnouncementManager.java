/*
 * Sits between callers and AnnouncementDao for announcements. Fetching returns nothing:
 * fetchAnnouncements takes a task from the provider, gives it the request and hands it to the
 * TaskPoolManager, so any new rows come from that task and not from this class. The getters and
 * deletes pass their device, app and environment triple straight to the DAO, so each one touches
 * one device's app in one environment.
 */
package announcement;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;

import net.quaritor.snap.database.AnnouncementDao;
import net.quaritor.snap.module.taskmanager.TaskPoolManager;
import net.quaritor.snap.module.taskmanager.taskgroup.ParallelTaskGroup;
import net.quaritor.snap.module.taskmanager.tasks.AnnouncementSyncTask;
import net.quaritor.snap.utils.Logger;

/**
 * The announcements of a tenant's apps: fetched from the server in the background, kept in the
 * tenant's database, read by the app screen (badge) and the announcement screens.
 */
@Singleton
public class AnnouncementManager {

    private final AnnouncementDao announcementDao;
    private final TaskPoolManager taskPoolManager;
    /**
     * This is a Provider, not a single task, so get() is asked once per fetch and each request
     * goes to the task that get() returns.
     */
    private final Provider<AnnouncementSyncTask> syncTaskProvider;

    @Inject
    public AnnouncementManager(AnnouncementDao announcementDao, TaskPoolManager taskPoolManager,
                               Provider<AnnouncementSyncTask> syncTaskProvider) {
        this.announcementDao = announcementDao;
        this.taskPoolManager = taskPoolManager;
        this.syncTaskProvider = syncTaskProvider;
    }

    /** Fetches the announcements of the request's app changed since its last sync. */
    public void fetchAnnouncements(AnnouncementRequest request) {
        AnnouncementSyncTask task = syncTaskProvider.get();
        task.setAnnouncementRequest(request);
        try {
            // Tasks of one device share a group, so device id "d1" gives
            // "d1_ANNOUNCEMENT_TASK_GROUP". The group is passed as a class, and addTask declares
            // the two reflection exceptions caught below.
            taskPoolManager.addTask(request.getDeviceId() + "_ANNOUNCEMENT_TASK_GROUP", task, ParallelTaskGroup.class);
        } catch (IllegalAccessException | InstantiationException e) {
            // A task that could not be queued is only logged, and the caller is not told.
            Logger.logException("[AnnouncementManager][fetchAnnouncements]", e);
        }
    }

    /** Fetches the one announcement that the request names. */
    public void requestAnnouncement(DeviceAnnouncementRequest request) {
        // The single-announcement request is an AnnouncementRequest, so it goes through the same
        // task and the same device group.
        fetchAnnouncements(request);
    }

    public List<Announcement> getAnnouncements(String deviceId, int appId, String environmentId, boolean markAsRead) {
        return announcementDao.getAnnouncements(deviceId, appId, environmentId, markAsRead);
    }

    public int getUnreadCount(String deviceId, int appId, String environmentId) {
        return announcementDao.getReadUnreadMessagesCount(deviceId, appId, environmentId);
    }

    public String getLastUpdated(String deviceId, int appId, String environmentId) {
        return announcementDao.getAnnouncementLastSyncTime(deviceId, appId, environmentId);
    }

    public void saveAnnouncement(Announcement announcement) {
        announcementDao.saveAnnouncement(announcement);
    }

    /** The newest announcement's time becomes the app's last sync time. */
    public void updateLatestAnnouncement(Announcement announcement) {
        announcementDao.updateAnnouncementLastSyncTime(announcement);
    }

    public void deleteAnnouncements(String deviceId, int appId, String environmentId) {
        announcementDao.deleteAllAnnouncements(deviceId, appId, environmentId);
    }

    /**
     * Clears only the last sync time and keeps the stored announcements, unlike
     * deleteAnnouncements.
     */
    public void deleteAnnouncementHistory(String deviceId, int appId, String environmentId) {
        announcementDao.clearAnnouncementLastSyncTime(deviceId, appId, environmentId);
    }
}
