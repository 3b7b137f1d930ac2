package net.quaritor.snap.model.db;

/**
 * A message pushed to a tenant (device) and kept in its message list: its id (the id of the
 * notification that showed it), title, text, time, whether it was read, and the tenant's ids.
 * Stored as JSON in the tenant database (NotificationMessageDaoHelper).
 */
public class NotificationMessage {

    private String notificationId;
    private String title;
    private String message;
    private long time;
    private boolean read;
    private String deviceId;
    private String tenantId;

    public String getId() {
        return notificationId;
    }

    public String getMessageId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimestamp() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getReadStatus() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
