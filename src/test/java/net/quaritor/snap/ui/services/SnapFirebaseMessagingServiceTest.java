/*
 * Passes RemoteMessages straight to SnapFirebaseMessagingService.onMessageReceived, one test per
 * message type. Each test checks the notifications posted to the shadow NotificationManager, the
 * messages stored for the device, the local broadcasts, or the screen that a notification opens.
 * setUp enrols device-1 as a tenant, builds the service through Robolectric, and registers a
 * receiver that records every update-messages-event and fetch-announcement-event broadcast. push
 * adds the fields that every message carries and idles the main looper before the assertions.
 */
package net.quaritor.snap.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.database.NotificationMessageDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.PinSettings;
import net.quaritor.snap.model.db.NotificationMessage;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.activities.NotificationsActivity;
import net.quaritor.snap.ui.activities.PinLockActivity;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import preferences.AppSharedPreferences;

import net.quaritor.snap.ui.EnrolledTenant;

/** Push messages as the push service hands them to the app's messaging service, one type each. */
@RunWith(RobolectricTestRunner.class)
public class SnapFirebaseMessagingServiceTest {

    private static final String DEVICE = "device-1";
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in arrival order; the tests read index 0 as the first broadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private SnapFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        EnrolledTenant.enrol(DEVICE, null, "t", "{DeviceName: 'Pixel'}");
        service = Robolectric.setupService(SnapFirebaseMessagingService.class);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("update-messages-event");
        filter.addAction("fetch-announcement-event");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * pairs holds keys and values in turn, so ("appId", "12") adds appId=12; an odd count reads
     * past the end and throws ArrayIndexOutOfBoundsException. Extra pairs are added after the base
     * fields, so a pair with the same key replaces a base field.
     */
    private void push(String type, String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("snap@fcm.googleapis.com")
                .addData("type", type).addData("deviceId", DEVICE).addData("tenantId", "7")
                .addData("title", "Title " + type).addData("message", "Text " + type);
        for (int i = 0; i < pairs.length; i += 2) {
            message.addData(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(message.build());
        // LocalBroadcastManager delivers through the main looper, so idling it lets the receiver
        // record the broadcasts before the test looks.
        ShadowLooper.idleMainLooper();
    }

    /** The notification the push of the type showed (with the push's title or text), whatever else is shown meanwhile; or null. */
    private Notification find(String type) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Scans from the end so that the latest match wins; String.valueOf turns a missing title
        // or text into "null" instead of throwing.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (String.valueOf(shadowOf(all.get(i)).getContentTitle()).equals("Title " + type)
                    || String.valueOf(shadowOf(all.get(i)).getContentText()).equals("Text " + type)) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * Fails with the type in the message when no notification matched.
     */
    private Notification shown(String type) {
        Notification shown = find(type);
        assertNotNull("no notification of " + type, shown);
        return shown;
    }

    @Test
    public void generalNotificationGoesToTheMessageCentreAndIsShown() {
        push("generalNotification");

        List<NotificationMessage> messages = ServiceLocator.getInstance().getInjector()
                .getInstance(NotificationMessageDaoHelper.class).getMessages(DEVICE);
        // Exactly one message is stored for device-1, and it carries the push's text.
        assertEquals(1, messages.size());
        assertEquals("Text generalNotification", messages.get(0).getMessage());
        assertEquals("Text generalNotification", shadowOf(shown("generalNotification")).getContentText().toString());
        assertEquals("update-messages-event", broadcasts.get(0).getAction());
    }

    @Test
    public void announcementIsShownAndFetched() {
        push("announcement", "appId", "12", "environmentId", "env", "AppAnnouncementId", "a-1");

        assertEquals("Title announcement", shadowOf(shown("announcement")).getContentTitle().toString());
        assertEquals("fetch-announcement-event", broadcasts.get(0).getAction());
        // appId from the push data is copied into the broadcast's extras.
        assertEquals("12", broadcasts.get(0).getStringExtra("appId"));
    }

    @Test
    public void workflowAlertOutsideTheAppIsANotification() {
        push("workflowAlert", "appId", "12", "environmentId", "env");

        assertEquals("Text workflowAlert", shadowOf(shown("workflowAlert")).getContentText().toString());
    }

    @Test
    public void resetPinNotificationOpensThePinScreen() {
        // PIN settings (enabled, length 4) are stored for device-1 before the push, so the
        // notification leads on to PinLockActivity.
        PinSettings pin = new PinSettings();
        pin.setPinEnabled(true);
        pin.setPinLength(4);
        ServiceLocator.getInstance().getInjector().getInstance(GlobalSettingsManager.class).setPinSettings(DEVICE, pin);
        push("resetPin");

        PendingIntent tap = shown("resetPin").contentIntent;
        // getSavedIntent reads the intent the PendingIntent wraps without sending it; the test
        // then starts NotificationsActivity with that intent itself.
        Intent opened = shadowOf(tap).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(NotificationsActivity.class, opened).setup();
        // The next screen started must be PinLockActivity, and its deviceId extra must be
        // device-1.
        Intent next = Await.screen(PinLockActivity.class);
        assertEquals(DEVICE, next.getStringExtra("deviceId"));
    }

    @Test
    public void newTokenIsKeptAndMarkedForEachTenant() {
        service.onNewToken("token-2");

        // The token goes into the default preferences under fcmtoken, while device-1, the only
        // enrolled device here, gets fcmtokenUpdated=true in its own preferences.
        assertEquals("token-2", PreferenceUtils.getDefaultPreferences(context).getString("fcmtoken", null));
        assertTrue(PreferenceUtils.getPreferencesFor(context, DEVICE).getBoolean("fcmtokenUpdated", false));
    }

    @Test
    public void nothingIsShownWhileTheAppMustUpgrade() {
        // The app was updated from an older release whose data it has not upgraded yet (UpgradeActivity).
        ServiceLocator.getInstance().getInjector().getInstance(AppSharedPreferences.class).setAppVersion(202600000L);
        // Both message types are pushed, and neither may produce a notification or a broadcast.
        push("generalNotification");
        push("announcement", "appId", "12", "environmentId", "env");

        // find is used here rather than shown, because null is the expected result.
        assertNull(find("generalNotification"));
        assertNull(find("announcement"));
        assertTrue(broadcasts.isEmpty());
    }
}
