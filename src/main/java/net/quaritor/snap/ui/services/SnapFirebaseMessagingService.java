/*
 * Receives push data messages and dispatches on their "type" field to one of five handlers: stored
 * general notifications, announcements, log-sync requests, workflow alerts and PIN resets. All
 * handlers except the general-notification store are skipped when an app upgrade is pending. The
 * injected fields are filled only by onMessageReceived, just before handleDataMessage runs.
 * onNewToken uses only static preference helpers. It saves the new token and flags every enrolled
 * device's preferences.
 */
package net.quaritor.snap.ui.services;

import settings.DeviceRecord;

import messaging.MessengerUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.application.MADPApplication;
import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.module.appupgrade.agentupgrade.ApplicationUpgradeUtils;
import net.quaritor.snap.module.cordova.workflow.WorkflowFormPlugin;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.AnnouncementListActivity;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.NotificationsActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NotificationUtils;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.WorkScheduler;

import org.json.JSONObject;

import exceptions.DatabaseException;

public class SnapFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = SnapFirebaseMessagingService.class.getSimpleName();
    /**
     * Filled by member injection in onMessageReceived, not by a constructor. Every injected field
     * stays null until a message arrives.
     */
    @Inject
    private WorkScheduler workManagerHelper;
    @Inject
    private ApplicationUpgradeUtils applicationUpgradeUtils;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private NotificationMessageDaoHelper messageDao;
    @Inject
    private NotificationUtils notificationUtils;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private MultiAppsManager multiAppsManager;
    @Inject
    private MessengerUtils messangerUtils;

    /**
     * Builds an unread message record whose notification id is kept as a string, and saves it
     * under the given device. A DatabaseException reaches the catch in handleDataMessage, which
     * then skips the notification and broadcast for that message.
     */
    private void addToMessages(String title, String message, long iDateTime, String deviceId, int notificationId, String tenantId) throws DatabaseException {
        NotificationMessage m = new NotificationMessage();
        m.setTime(iDateTime);
        m.setTitle(title);
        m.setRead(false);
        m.setMessage(message);
        m.setDeviceId(deviceId);
        m.setTenantId(tenantId);
        m.setNotificationId(String.valueOf(notificationId));
        messageDao.saveMessage(m, deviceId);
    }

    /**
     * optString returns an empty string for a missing key, so a payload without "type" matches no
     * branch and does nothing. "generalNotification" is matched case-sensitively, while the other
     * four types ignore case. Any exception in a branch is logged and swallowed.
     */
    private void handleDataMessage(JSONObject json) {

        Logger.logWithName("[FirebaseMessagingService][handleDataMessage]notification: " + json.toString(), TAG);

        try {
            String title = json.optString("title");
            String message = json.optString("message");
            String type = json.optString("type");
            String deviceId = json.optString("deviceId");
            String tenantId = json.optString("tenantId");
            String appId = json.optString("appId");
            String environmentId = json.optString("environmentId");
            Logger.logInfo("[FirebaseMessagingService][handleDataMessage]title: " + title);
            Logger.logInfo("[FirebaseMessagingService][handleDataMessage]message: " + message);
            Logger.logInfo("[FirebaseMessagingService][handleDataMessage]type: " + type);

            // The message is stored even when an upgrade is pending. Only the tray notification
            // and the refresh broadcast depend on shouldUpgrade.
            if (type.equals("generalNotification")) {
                int notificationId = NotificationUtils.getNotificationId();
                long iDateTime = Calendar.getInstance().getTimeInMillis();
                String deviceName = "";
                DeviceRecord device = globalSettingsManager.getDeviceRecord(deviceId);
                // With no record for this device, an empty name is passed to the notification.
                if (device != null) deviceName = device.getDeviceName();
                addToMessages(title, message, iDateTime, deviceId, notificationId, tenantId);
                if (!applicationUpgradeUtils.shouldUpgrade()) {
                    Intent resultIntent = new Intent(getApplicationContext(), CatalogueActivity.class);
                    resultIntent.putExtra("action", "showMessageCenter");
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent.putExtra("message", message);
                    resultIntent.putExtra("deviceId", deviceId);
                    // setFlags replaces all earlier flags, so the intent ends up with just
                    // NEW_TASK and CLEAR_TASK. The CLEAR_TOP set above does not remain.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Uses the same id that was stored with the message record, so the tray
                    // notification and the stored message share one id.
                    notificationUtils.showNotification(deviceId, deviceName, title, message,
                            System.currentTimeMillis(), resultIntent, notificationId);

                    // A local broadcast carrying the device id, so in-app listeners can reload
                    // that device's messages.
                    Intent intent = new Intent("update-messages-event");
                    intent.putExtra("deviceId", deviceId);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } else if (type.equalsIgnoreCase("announcement")) {
                if (!applicationUpgradeUtils.shouldUpgrade()) {
                    String runningFrontActivity = MADPApplication.getCurrentActivityName();
                    // Compares simple class names, so only the announcement list screen in front
                    // counts. A null current name counts as some other screen.
                    boolean currentScreenIsAnnouncementScreen = runningFrontActivity != null && runningFrontActivity.equals(AnnouncementListActivity.class.getSimpleName());
                    // Suppressed only when all three hold: the active app id, turned into a
                    // string, equals appId; the active environment equals environmentId; and the
                    // announcement screen is in front. For example, active app 7, environment "E1"
                    // and that screen with a payload of "7" and "E1" shows nothing, while a
                    // payload appId of "8" shows the notification.
                    if (!Objects.equals(String.valueOf(appConfig.getActiveAppId()), appId) || !Objects.equals(appConfig.getActiveAppEnvironmentId(), environmentId) || !currentScreenIsAnnouncementScreen) {
                        String announcementId = json.optString("AppAnnouncementId");
                        notificationUtils.showAnnouncementNotification(announcementId, title, message, deviceId, appId, tenantId, environmentId);
                    }
                    // Sent whether or not a notification was shown, so an open announcement screen
                    // can refetch.
                    final Intent intent = new Intent("fetch-announcement-event");
                    intent.putExtra("appId", appId);
                    intent.putExtra("tenantId", tenantId);
                    intent.putExtra("environmentId", environmentId);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } else if (type.equalsIgnoreCase("syncLog")) {
                if (!applicationUpgradeUtils.shouldUpgrade()) {
                    // Hands the whole payload as a JSON string to the scheduler, tagged with the
                    // log worker's PUSH_NOTIFICATION source. That worker records per-app event
                    // logs instead of showing toasts.
                    workManagerHelper.enqueueCentralLogging(getApplicationContext(), json.toString(), SyncCentralLoggingService.PUSH_NOTIFICATION);
                }
            } else if (type.equalsIgnoreCase("workflowAlert")) {
                if (!applicationUpgradeUtils.shouldUpgrade()) {
                    // The approvals list is refreshed first, whichever way the alert is delivered
                    // below.
                    WorkflowFormPlugin.refreshApprovalsList(environmentId, appId);
                    // A system notification is used if any condition holds: no refresh callback
                    // for this app and environment, the app in the background, or this app not
                    // open for the device. Only when all three fail does the alert go to the open
                    // app as a message.
                    if (WorkflowFormPlugin.getRefreshApprovalListCallbackContext(environmentId, appId) == null || !MADPApplication.isAppInForeground() || !multiAppsManager.isAppOpen(deviceId, appId, environmentId)) {
                        final int notificationId = NotificationUtils.getNotificationId();
                        notificationUtils.showWorkflowNotification(message, deviceId, appId, environmentId, notificationId, tenantId);
                    } else {
                        // Every value is an optString result and so never null, which
                        // ConcurrentHashMap requires of its values.
                        Map<String, Object> mapData = new ConcurrentHashMap<>();
                        mapData.put("appId", appId);
                        mapData.put("environmentId", environmentId);
                        mapData.put("tenantId", tenantId);
                        mapData.put("NOTIFICATION_TEXT_CONTENT", message);
                        messangerUtils.sendMessageWithData("SHOW_WORKFLOW_ALERT", mapData);
                    }
                }
            } else if (type.equalsIgnoreCase("resetPin")) {
                if (!applicationUpgradeUtils.shouldUpgrade()) {
                    // The notification id comes from the device's stored app id, not from
                    // getNotificationId. It is therefore the same for every reset-PIN alert of one
                    // device.
                    int notificationId = appConfig.getAppIdFor(deviceId);
                    Intent resultIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
                    resultIntent.putExtra("action", "INTENT_RESET_PIN_SERVER");
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent.putExtra("deviceId", deviceId);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    DeviceRecord device = globalSettingsManager.getDeviceRecord(deviceId);
                    String deviceName = device != null ? device.getDeviceName() : "";
                    notificationUtils.showNotification(deviceId, deviceName, title, message, System.currentTimeMillis(), resultIntent, notificationId);
                }
            }
        } catch (Exception e) {
            Logger.logError("[FirebaseMessagingService][handleDataMessage] Exception: " + e.getMessage());
            return;
        }
    }

    /**
     * Does not contact any server. It sets "fcmtokenUpdated" in each enrolled device's own
     * preferences. When no devices are enrolled, the empty default set means nothing is written.
     */
    private void sendRegistrationToServer(final String token) {
        Log.e(TAG, "sendRegistrationToServer");
        // Mark the token as updated for every enrolled device
        Set<String> enrolledDevices = PreferenceUtils.getDefaultPreferences(getApplicationContext()).getStringSet("enrolled_devices", new HashSet<String>());
        for (String deviceId : enrolledDevices) {
            SharedPreferences sharedPreferences = PreferenceUtils.getPreferencesFor(getApplicationContext(), deviceId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("fcmtokenUpdated", true);
            editor.apply();
        }
    }

    /**
     * Keeps the latest token under "fcmtoken" in the default preferences, replacing any earlier
     * one.
     */
    private void storeRegIdInPref(String token) {
        SharedPreferences.Editor editor = PreferenceUtils.getDefaultPreferences(getApplicationContext()).edit();
        editor.putString("fcmtoken", token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.logInfo("From: " + remoteMessage.getFrom());

        // Injection runs on every message, before any handler touches the injected fields.
        ServiceLocator.getInstance().getInjector().injectMembers(this);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The data map's string entries become JSON fields. Any failure building the object is
            // logged here, while handler errors are caught inside handleDataMessage.
            try {
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The token is stored before the devices are flagged, so it is already saved when each
        // "fcmtokenUpdated" flag is set.
        super.onNewToken(s);
        storeRegIdInPref(s);
        sendRegistrationToServer(s);
    }
}
