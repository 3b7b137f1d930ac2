/*
 * Builds and posts the app's notifications. Ongoing notifications come from one builder helper on
 * a low-importance channel, which the caller must register first with the matching create method.
 * Message notifications go through show(), which registers the messages channel itself, wraps the
 * intent in a PendingIntent keyed by the notification id and posts it. Ids come from one counter
 * shared by the whole process, so ids drawn through generateId differ from each other.
 */
package net.quaritor.snap.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.inject.Inject;

import net.quaritor.snap.ui.activities.AnnouncementNotificationsActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's notifications: the ongoing ones that background work (catalogue commands, data
 * replication, workflow sync) shows while it runs, and the ones a push message raises
 * (announcement, workflow alert, tenant message). A tap opens the screen that handles it with the
 * message's ids as extras.
 */
public class NotificationUtils {

    /**
     * Channel ids. The builders pass them on every Android version, but a channel exists only on
     * API 26 and above, where createChannel registers it.
     */
    static final String CHANNEL_SYNC = "sync";
    static final String CHANNEL_COMMAND = "command";
    static final String CHANNEL_REPLICATION = "replication";
    static final String CHANNEL_MESSAGES = "messages";

    /**
     * Seeded from the clock modulo 100000, so the first id falls between 1 and 100000: a clock
     * ending in ...512345 gives a first id of 12346.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    private final Context context;

    @Inject
    public NotificationUtils(Context context) {
        this.context = context;
    }

    /** A new id for a notification that must not replace another. */
    public static int generateId() {
        // The increment is atomic, so threads calling at once still get distinct ids.
        return NEXT_ID.incrementAndGet();
    }

    /**
     * Draws a new id on each call, like generateId; it does not return the id of an earlier
     * notification.
     */
    public static int getNotificationId() {
        return generateId();
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Below API 26 nothing is registered. Registering an id that already exists is allowed, which
     * is why show() can call this before every post.
     */
    private void createChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }

    public void createNotificationChannel() {
        createChannel(CHANNEL_SYNC, "Sync", NotificationManager.IMPORTANCE_LOW);
    }

    public void createCommandChannel() {
        createChannel(CHANNEL_COMMAND, "App updates", NotificationManager.IMPORTANCE_LOW);
    }

    public void createReplicationChannel() {
        createChannel(CHANNEL_REPLICATION, "Data sync", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Ongoing keeps the user from swiping it away while the work runs; only-alert-once keeps
     * re-posts under the same id silent after the first.
     */
    private Notification ongoing(String channel, String title) {
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /** The notification of a foreground sync (catalogue or workflow). */
    public Notification buildNotification() {
        // Does not register the channel; on API 26+ callers create it first, as
        // getSyncNotification does.
        return ongoing(CHANNEL_SYNC, "Syncing");
    }

    public Notification getSyncNotification() {
        createNotificationChannel();
        return buildNotification();
    }

    /**
     * Needs createCommandChannel to have run first on API 26+.
     */
    public Notification buildCommandNotification() {
        return ongoing(CHANNEL_COMMAND, "Updating apps");
    }

    /**
     * Needs createReplicationChannel to have run first on API 26+.
     */
    public Notification buildReplicationNotification() {
        return ongoing(CHANNEL_REPLICATION, "Syncing data");
    }

    public void cancelNotification(int notificationId) {
        manager().cancel(notificationId);
    }

    /**
     * The request code is the notification id, so each notification keeps its own PendingIntent.
     * With FLAG_UPDATE_CURRENT, a shared code and an equal intent would overwrite the extras of an
     * earlier one. FLAG_IMMUTABLE is required from API 31.
     */
    private PendingIntent openApp(Intent intent, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The screen that handles a tapped announcement or workflow alert, with the tap's action. */
    private Intent launchIntent(String action) {
        // NEW_TASK is needed because the context may not be an activity; CLEAR_TOP reuses a
        // running instance of the screen and closes those above it.
        return new Intent(context, AnnouncementNotificationsActivity.class).putExtra("action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void show(int notificationId, String title, String message, long when, Intent intent) {
        // Registered on every post, so message notifications work without a prior setup call.
        createChannel(CHANNEL_MESSAGES, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_MESSAGES)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(when)
                .setAutoCancel(true)
                .setContentIntent(openApp(intent, notificationId))
                .build();
        // Posting under an id that is already showing replaces that notification.
        manager().notify(notificationId, notification);
    }

    /** A message for one tenant; the title names the tenant's device. */
    public void showNotification(String deviceId, String deviceName, String title, String message, long when,
                                 Intent resultIntent, int notificationId) {
        // With deviceName "Lab" and title "Update" the shown title is "Lab: Update"; a null or
        // empty name leaves the title as it is.
        String shownTitle = deviceName == null || deviceName.isEmpty() ? title : deviceName + ": " + title;
        show(notificationId, shownTitle, message, when, resultIntent);
    }

    public void showAnnouncementNotification(String announcementId, String title, String message, String deviceId,
                                             String appId, String tenantId, String environmentId) {
        Intent intent = launchIntent("actionHandleAnnouncementClick")
                .putExtra("AppAnnouncementId", announcementId)
                .putExtra("deviceId", deviceId)
                .putExtra("appId", appId)
                .putExtra("tenantId", tenantId)
                .putExtra("environmentId", environmentId);
        // A fresh id each time, so announcements stack instead of replacing each other.
        show(generateId(), title, message, System.currentTimeMillis(), intent);
    }

    public void showWorkflowNotification(String message, String deviceId, String appId, String environmentId,
                                         int notificationId, String tenantId) {
        Intent intent = launchIntent("actionHandleWorkflowNotificationClick")
                .putExtra("deviceId", deviceId)
                .putExtra("appId", appId)
                .putExtra("tenantId", tenantId)
                .putExtra("environmentId", environmentId);
        // Shows no title, only the message; the caller's id decides whether it replaces an earlier
        // workflow notification.
        show(notificationId, null, message, System.currentTimeMillis(), intent);
    }
}
