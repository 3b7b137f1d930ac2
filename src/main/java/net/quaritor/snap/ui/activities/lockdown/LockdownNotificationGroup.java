/*
 * Gathers several notifications from one app under a single list entry of type 2.
 * NotificationListGenerator creates the group empty, with only the package name. Each matching
 * notification is then added, overwrites the icon and name, and moves the timestamp and time text
 * forward when it is newer. Until the first add, icon, name and time are null and the timestamp is
 * 0.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LockdownNotificationGroup extends NotificationModel {

    private String time;

    private Drawable appIcon;

    private String appName;

    /**
     * Kept in insertion order; getNotifications returns this live list, not a copy, so callers can
     * change the group's contents through it.
     */
    private final List<LockdownNotification> notifications;

    public LockdownNotificationGroup(String appId) {
        // type 2: a group of notifications from one app
        super(appId, 2);
        this.notifications = new ArrayList<>();
    }

    public void addNotification(LockdownNotification lockdownNotification) {
        notifications.add(lockdownNotification);
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public List<LockdownNotification> getNotifications() {
        return notifications;
    }

    public String getTime() {
        return time;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "LockdownNotificationGroup{" +
                "time='" + time + '\'' +
                ", appIconId=" + appIcon +
                ", appName='" + appName + '\'' +
                ", lockdownNotificationList=" + notifications +
                ", appId='" + appId + '\'' +
                ", type=" + type +
                '}';
    }
}
