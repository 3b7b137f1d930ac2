package announcement;

/** Asks the server for one announcement (GetAppAnnouncementForDevice), the one a push message named. */
public class DeviceAnnouncementRequest extends AnnouncementRequest {

    private String announcementId;

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }
}
