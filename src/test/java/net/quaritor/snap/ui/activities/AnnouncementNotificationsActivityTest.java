/*
 * Follows a pushed announcement from the notification it produces to the detail screen that
 * tapping it opens. The server holds the announcement body and the device has a matching installed
 * app row, so the push itself carries only ids and a title. The notification's content intent
 * launches AnnouncementNotificationsActivity, which fetches the announcement and starts
 * AnnouncementDetailActivity; the test rebuilds each screen from the intent the step before it
 * started.
 */
package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.inject.Injector;

import java.util.List;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.ui.services.SnapFirebaseMessagingService;
import net.quaritor.snap.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tenantserver.TenantServer;

/** An announcement pushed for an installed app: its notification, fetched from the server when tapped, shown. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementNotificationsActivityTest {

    /**
     * This device id is used for enrolment, the app row and the push, so all three agree.
     */
    private static final String DEVICE = "device-1";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappedAnnouncementIsFetchedAndShown() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            server.tenants.addTenant("Acme", "ENR-1");
            // Only this server record holds the message body; the push sends just the title, so
            // the body on the detail screen proves that it came from the fetch.
            JsonObject announcement = new GsonHelper().fromJson("{announcementId: 'a-1', appId: '7', environmentId: 'env-1',"
                    + " type: 'General', title: 'Closed on Friday', message: 'The depot is closed on Friday.', modifiedTime: '2026-12-16'}", JsonObject.class);
            server.records.addAnnouncement("Acme", announcement);
            Injector injector = EnrolledTenant.enrol(DEVICE, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-1"), null);
            // The app row for app 7 in environment env-1, matching the ids that the push and the
            // server record carry.
            injector.getInstance(AppConfigDao.class).saveAppDetail(new GsonHelper().fromJson(
                    "{appId: '7', appName: 'Survey', version: '1.0', identifier: '7_1.0', environmentId: 'env-1', appGuid: 'g-7',"
                    + " environmentGuid: 'g-env', status: 'Installed', appMode: 'Normal', appType: 1, tenantId: '1', deviceId: '"
                    + DEVICE + "'}", AppConfigInfo.class), DEVICE);

            Robolectric.setupService(SnapFirebaseMessagingService.class).onMessageReceived(
                    new RemoteMessage.Builder("snap@fcm.googleapis.com").addData("type", "announcement").addData("deviceId", DEVICE)
                            .addData("appId", "7").addData("environmentId", "env-1").addData("tenantId", "1")
                            .addData("AppAnnouncementId", "a-1").addData("title", "Closed on Friday").build());
            List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            // get() throws if no notification has this title, so a push that posted nothing fails
            // the test here.
            Notification pushed = shown.stream().filter(n -> "Closed on Friday".equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().get();
            // The intent saved in the notification's PendingIntent is what a tap would start.
            Intent tap = shadowOf(pushed.contentIntent).getSavedIntent();

            Robolectric.buildActivity(AnnouncementNotificationsActivity.class, tap).setup();
            // Returns the intent that the notifications screen started for the detail screen after
            // its fetch.
            Intent opened = Await.screen(AnnouncementDetailActivity.class);

            AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, opened).setup().get();
            assertEquals("The depot is closed on Friday.", ((TextView) detail.findViewById(R.id.announcement_detail_body)).getText().toString());
        } finally {
            // Stopping in finally shuts the server even when an assertion or the fetch fails.
            server.stop();
        }
    }
}
