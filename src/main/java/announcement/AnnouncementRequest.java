/*
 * Carries the device, app, environment and last-updated time of an announcement fetch.
 * AnnouncementManager names its task group after the device id.
 */
package announcement;

/**
 * Asks the server for an app's announcements changed since lastUpdated (GetAppAnnouncementsForDevice).
 */
public class AnnouncementRequest {

    /**
     * Set this before AnnouncementManager.fetchAnnouncements, which builds the group key from it.
     * A null id gives "null_ANNOUNCEMENT_TASK_GROUP".
     */
    private String deviceId;
    private int appId;
    private String environmentId;
    private String lastUpdated;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
