/*
 * Base for list entries: it holds the source package, a type code (the generator uses 1 for a
 * single notification and 2 for a group) and a mutable millisecond timestamp used for sorting.
 */
package net.quaritor.snap.ui.activities.lockdown;

public class NotificationModel {

    protected final String appId;

    protected final int type;

    /**
     * Stays 0 until set; a group raises it as newer members merge.
     */
    private long timestamp;

    public NotificationModel(String appId, int type) {
        this.appId = appId;
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "NotificationModel{" +
                "appId='" + appId + '\'' +
                ", type=" + type +
                '}';
    }
}
