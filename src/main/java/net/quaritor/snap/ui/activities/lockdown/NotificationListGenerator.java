/*
 * Turns a batch of status bar notifications into display models, newest first.
 * buildNotificationList drops null entries and those with neither title nor text, then counts the
 * rest per package. It creates a group model for each package with more than one notification,
 * then passes every notification to mergeNotification. mergeNotification either adds the
 * notification as a standalone item or folds it into its package's group. Icons, app names and
 * elapsed-time strings all come from the injected Context's PackageManager and string resources.
 */
package net.quaritor.snap.ui.activities.lockdown;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quaritor.snap.R;
import net.quaritor.snap.utils.Logger;

public class NotificationListGenerator {

    private final Context context;

    @Inject
    public NotificationListGenerator(Context context) {
        this.context = context;
    }

    /**
     * Builds a standalone model of type 1. A missing title or text becomes an empty string. The
     * content intent is preferred, with the full-screen intent as the fallback, so the intent can
     * still be null. The post time is passed twice: once formatted for display, and once raw, for
     * sorting and group timestamps.
     */
    private LockdownNotification createNotificationModel(final StatusBarNotification statusBarNotification) {
        int notificationId = statusBarNotification.getId();
        String appId = statusBarNotification.getPackageName();
        Drawable appIcon = loadAppIcon(appId);
        String appName = loadAppName(appId);
        String timeStamp = formatElapsedTime(statusBarNotification.getPostTime());
        String title = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        String body = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
        PendingIntent pendingIntent = statusBarNotification.getNotification().contentIntent;
        if (pendingIntent == null) {
            pendingIntent = statusBarNotification.getNotification().fullScreenIntent;
        }
        // type 1: a single notification
        return new LockdownNotification(notificationId, appId, 1, appIcon, appName, timeStamp, title, body, pendingIntent, statusBarNotification.getPostTime(), statusBarNotification);
    }

    /**
     * Tries the application's icon first and falls back to its logo only when no icon was
     * obtained. Each lookup failure is logged rather than thrown, so an unknown package yields a
     * null icon.
     */
    private Drawable loadAppIcon(String appId) {
        Drawable appIcon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            try {
                appIcon = packageManager.getApplicationInfo(appId, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException exception) {
                Logger.logException("[NotificationListGenerator][getAppLogo]", exception);
            }
            if (appIcon == null) {
                try {
                    appIcon = packageManager.getApplicationLogo(appId);
                } catch (PackageManager.NameNotFoundException exception) {
                    Logger.logException("[NotificationListGenerator][getAppLogo]", exception);
                }
            }
        } catch (Exception exception) {
            Logger.logException("[NotificationListGenerator][getAppLogo] Exception occurred", exception);
        }

        return appIcon;
    }

    /**
     * Uses the PackageManager label and falls back to the ApplicationInfo name when the label is
     * empty. Any failure, such as an uninstalled package, is logged and leaves the empty string.
     */
    private String loadAppName(String appId) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appId, 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
            if (appName.isEmpty()) {
                appName = applicationInfo.name;
            }
        } catch (Exception exception) {
            Logger.logException("[NotificationListGenerator][getAppName] Exception occurred", exception);
        }
        return appName;
    }

    /**
     * Finds this package's group with a linear scan and stops at the first match. If no group
     * matches, the notification is added as a standalone entry.
     */
    private void mergeNotification(List<NotificationModel> notificationModelList, StatusBarNotification statusBarNotification) {
        String appId = statusBarNotification.getPackageName();

        LockdownNotificationGroup notificationGroup = null;
        for (NotificationModel model : notificationModelList) {
            // type 2: a group of notifications from one app
            if (model.getType() == 2 && model.getAppId().equals(appId)) {
                notificationGroup = (LockdownNotificationGroup) model;
                break;
            }
        }
        LockdownNotification lockdownNotification = createNotificationModel(statusBarNotification);
        if (notificationGroup == null) {
            notificationModelList.add(lockdownNotification);
        } else {
            // The group's time only moves forward. For example, a group at 1000 ms receiving a
            // notification posted at 1500 ms takes 1500 ms and a fresh elapsed-time string, while
            // a notification posted at 800 ms leaves both unchanged.
            long groupLastTimestamp = notificationGroup.getTimestamp();
            if (lockdownNotification.getTimestamp() > groupLastTimestamp) {
                String time = formatElapsedTime(lockdownNotification.getTimestamp());
                notificationGroup.setTimestamp(lockdownNotification.getTimestamp());
                notificationGroup.setTime(time);
            }
            // Icon and app name are overwritten by each merged notification, so the group shows
            // the values of the last one added.
            notificationGroup.setAppIcon(lockdownNotification.getAppIcon());
            notificationGroup.setAppName(lockdownNotification.getAppName());
            notificationGroup.addNotification(lockdownNotification);
        }
    }

    /**
     * Picks the largest unit that fits and truncates by integer division. For example, 90,000 ms
     * gives 1 plus the minutes-ago suffix, and 7,200,000 ms gives 2 plus the hours-ago suffix. A
     * post time in the future gives a negative difference, which lands in the "now" bucket.
     */
    private String formatElapsedTime(long postTime) {
        long elapsedTime = Calendar.getInstance().getTimeInMillis() - postTime;
        if (elapsedTime < 60000L) {
            return context.getString(R.string.time_now);
        }

        if (elapsedTime < 3600000L) {
            return (elapsedTime / 60000L) + context.getString(R.string.time_mins_ago);
        }

        if (elapsedTime < 86400000L) {
            return (elapsedTime / 3600000L) + context.getString(R.string.time_hrs_ago);
        }

        if (elapsedTime >= 86400000L) {
            return (elapsedTime / 86400000L) + context.getString(R.string.time_days_ago);
        }
        return "";
    }

    public List<NotificationModel> buildNotificationList(List<? extends StatusBarNotification> statusBarNotificationList) {
        List<NotificationModel> notificationModelList = new ArrayList<>();
        // Copies the input so that removing entries through the iterator never changes the
        // caller's list.
        List<StatusBarNotification> sbnList = new ArrayList<>(statusBarNotificationList);
        Iterator<StatusBarNotification> iterator = sbnList.iterator();
        while (iterator.hasNext()) {
            StatusBarNotification sbn = iterator.next();
            if (sbn == null) {
                iterator.remove();
                continue;
            }
            Notification notification = sbn.getNotification();
            String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
            String body = notification.extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
            // A notification is dropped only when both title and text are empty; either one alone
            // keeps it.
            if (title.isEmpty() && body.isEmpty()) {
                iterator.remove();
            }
        }
        Map<String, Integer> count = new HashMap<>();
        sbnList.forEach(sbn -> {
            String packageName = sbn.getPackageName();
            Integer value = count.get(packageName);
            if (value == null) {
                count.put(packageName, 1);
            } else {
                count.put(packageName, value + 1);
            }
        });

        // Groups are made only for counts above one, so a package with a single notification stays
        // a standalone entry that mergeNotification appends directly.
        count.keySet().forEach(name -> {
            Integer value = count.get(name);
            if (value != null && value > 1) {
                notificationModelList.add(new LockdownNotificationGroup(name));
            }
        });

        sbnList.forEach(sbn -> mergeNotification(notificationModelList, sbn));
        // Sorts in descending timestamp order. The sign of the long difference is mapped to -1, 0
        // or 1 so no narrowing to int is needed. List.sort is stable, so entries with equal
        // timestamps keep their insertion order.
        notificationModelList.sort((notificationModel1, notificationModel2) -> {
            long product = notificationModel2.getTimestamp() - notificationModel1.getTimestamp();
            if (product < 0L) {
                return -1;
            } else if (product > 0L) {
                return 1;
            }
            return 0;
        });

        return notificationModelList;
    }
}
