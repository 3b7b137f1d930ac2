package announcement;

import com.google.gson.annotations.SerializedName;

/**
 * An announcement of a tenant's app, as the server sends it and as it is kept in the tenant's
 * database (as JSON).
 */
public class Announcement {

    @SerializedName("announcementId")
    private String id;
    private String appId;
    private String environmentId;
    private String deviceId;
    private String title;
    private String message;
    private String type;
    private String modifiedTime;
    private boolean read;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
