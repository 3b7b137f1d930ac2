/*
 * Snapshot of one posted status-bar notification, built by NotificationListGenerator with type 1
 * and held either directly in the display list or inside a LockdownNotificationGroup. The
 * constructor stores fields that were already formatted and puts the raw post time into the
 * inherited timestamp, which sorting and group merging compare. The source StatusBarNotification
 * and its PendingIntent are kept alongside the display text.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

public class LockdownNotification extends NotificationModel {

    private final Drawable appIcon;

    private final String appName;

    /**
     * Elapsed-time label fixed at construction, such as a count followed by the minutes-ago
     * string; it is not refreshed as time passes.
     */
    private final String time;

    private final String title;

    private final String body;

    /**
     * The source's content intent, or its full-screen intent when no content intent is set; this
     * is null if the notification has neither.
     */
    private final PendingIntent pendingIntent;

    private final StatusBarNotification statusBarNotification;

    /**
     * Id as posted by the source app; different apps can use the same value, so pair it with appId
     * when matching.
     */
    private final int notificationId;

    public LockdownNotification(int notificationId, String appId, int type, Drawable appIcon,
                                String appName, String time, String title, String body,
                                PendingIntent pendingIntent, long timeStamp, StatusBarNotification statusBarNotification) {
        super(appId, type);
        this.notificationId = notificationId;
        this.appIcon = appIcon;
        this.appName = appName;
        this.time = time;
        this.title = title;
        this.body = body;
        this.pendingIntent = pendingIntent;
        // The post time in epoch milliseconds goes to the base class, because ordering and merging
        // compare numbers rather than the formatted time text.
        this.setTimestamp(timeStamp);
        this.statusBarNotification = statusBarNotification;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getBody() {
        return body;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public StatusBarNotification getStatusBarNotification() {
        return statusBarNotification;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "LockdownNotification{" +
                ", id=" + notificationId +
                ", appIconId=" + appIcon +
                ", appName='" + appName + '\'' +
                ", time='" + time + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", pendingIntent=" + pendingIntent +
                ", appId='" + appId + '\'' +
                ", type=" + type +
                '}';
    }
}
