/*
 * Pushes announcements through SnapFirebaseMessagingService while AppActivity is open, and checks
 * how the app's announcement badge and the system notifications respond. The two badge tests enrol
 * the device with a local TenantServer that holds the announcements, while the third needs no
 * server because it only counts notifications. Each push is built by pushAnnouncement, which
 * changes only the app id and always sends the same announcement id and title, so
 * announcementsNotified can pick the push's notifications out by that title.
 */
package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import net.quaritor.snap.R;
import net.quaritor.snap.database.AppMasterConfigurationsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.ui.services.SnapFirebaseMessagingService;
import net.quaritor.snap.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import syncstatus.ReplicationStatus;
import tenantserver.TenantServer;

/**
 * An announcement pushed while its app is open: the app fetches its announcements and its badge counts the unread one;
 * those read in the list stay read when the app comes back; while the app's announcement list is in front, the push
 * adds no notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementBadgeTest {

    @Test
    public void pushedAnnouncementIsSyncedAndCountedOnTheAppsBadge() throws Exception {
        // The server is started on port 0 and its address is read back through baseUrl(), so no
        // URL is fixed in the test.
        TenantServer server = new TenantServer().start(0);
        try {
            server.tenants.addTenant("Harbour", "ENR-1");
            // No device record is passed, so enrolment stores only the key, device id, server URL,
            // token and PIN settings.
            EnrolledTenant.enrol(WebAppHost.DEVICE_ID, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-1"), null);
            WebAppHost host = WebAppHost.open();
            TextView badge = host.activity.findViewById(R.id.announcement_badge);

            // The announcement exists only on the server; the push below carries no content, so
            // the badge can reach 1 only after the app fetches from the server.
            announce(server, "a-1", "Closed on Friday", "2026-12-16T08:00:00");
            pushAnnouncement(String.valueOf(WebAppHost.APP_ID));

            // Polling the badge text is needed because the count arrives after the fetch, not when
            // onMessageReceived returns.
            await(() -> "1".equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(View.VISIBLE, host.activity.findViewById(R.id.announcement_button_container).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void announcementsReadInTheListStayReadWhenTheAppComesBackAndANewerOneIsCounted() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            server.tenants.addTenant("Harbour", "ENR-1");
            EnrolledTenant.enrol(WebAppHost.DEVICE_ID, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-1"), null);
            WebAppHost host = WebAppHost.open();
            // the app's row as the installer (SystemDbHandler) writes it, which keeps the app's last announcement time
            ServiceLocator.getInstance().getInjector().getInstance(AppMasterConfigurationsDaoHelper.class).saveAppMasterConfigurations(WebAppHost.DEVICE_ID,
                    String.valueOf(WebAppHost.APP_ID), WebAppHost.ENVIRONMENT_ID, "1.0", ReplicationStatus.ACTIVE.getKey(), WebAppHost.APP_NAME, List.of());
            TextView badge = host.activity.findViewById(R.id.announcement_badge);
            announce(server, "a-1", "Crane maintenance", "2026-11-03T06:30:00");
            announce(server, "a-2", "Canteen menu", "2026-11-04T11:15:00");
            pushAnnouncement(String.valueOf(WebAppHost.APP_ID));
            // Both announcements are unread, so the badge reads 2 before the list is opened.
            await(() -> "2".equals(badge.getText().toString()));

            // Clicking the container starts AnnouncementListActivity; that activity is then built
            // from the intent it was started with, set up and paused, with AppActivity paused
            // around it, to mimic opening the list and returning to the app.
            host.activity.findViewById(R.id.announcement_button_container).performClick();
            host.controller.pause();
            Robolectric.buildActivity(AnnouncementListActivity.class, Await.screen(AnnouncementListActivity.class)).setup().pause();
            host.controller.resume();

            announce(server, "a-3", "Gate 4 closed", "2026-11-05T07:00:00");
            pushAnnouncement(String.valueOf(WebAppHost.APP_ID));
            // Only a-3 is new after the list was viewed, so a badge of 1 shows that a-1 and a-2
            // stayed read.
            await(() -> "1".equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Uses the title as both title and message, and ties the record to the app id and environment
     * that WebAppHost installs.
     */
    private static void announce(TenantServer server, String id, String title, String modifiedTime) {
        server.records.addAnnouncement("Harbour", new GsonHelper().fromJson("{announcementId: '" + id + "', appId: '" + WebAppHost.APP_ID
                + "', environmentId: '" + WebAppHost.ENVIRONMENT_ID + "', type: 'General', title: '" + title + "', message: '" + title
                + "', modifiedTime: '" + modifiedTime + "'}", JsonObject.class));
    }

    private static void pushAnnouncement(String appId) {
        // The push names announcement a-1 with the title "Closed on Friday" whatever was
        // announced, and only its app id varies.
        Robolectric.setupService(SnapFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("snap@fcm.googleapis.com").addData("type", "announcement")
                        .addData("deviceId", WebAppHost.DEVICE_ID).addData("appId", appId).addData("title", "Closed on Friday")
                        .addData("environmentId", WebAppHost.ENVIRONMENT_ID).addData("AppAnnouncementId", "a-1").build());
        // Idles the main looper so that work the push posted there runs before the test checks
        // anything.
        WebAppHost.idle();
    }

    @Test
    public void anAnnouncementForTheAppWhoseListIsInFrontShowsNoNotificationOneForAnotherAppDoes() {
        WebAppHost host = WebAppHost.open();
        host.activity.findViewById(R.id.announcement_button_container).performClick();
        // This list activity is set up but never paused, so it stays in front for both pushes
        // below.
        Robolectric.buildActivity(AnnouncementListActivity.class, Await.screen(AnnouncementListActivity.class)).setup();

        pushAnnouncement(String.valueOf(WebAppHost.APP_ID));
        assertEquals(0, announcementsNotified());

        // An app id one higher than the open app's, so no list is in front for it and a
        // notification is expected.
        pushAnnouncement(String.valueOf(WebAppHost.APP_ID + 1));
        assertEquals(1, announcementsNotified());
    }

    /** The notifications of the pushed announcement (any other the app shows meanwhile aside). */
    private static long announcementsNotified() {
        // Counts by the content title that pushAnnouncement always sends, so other notifications
        // the app posts meanwhile do not change the count.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(shown -> "Closed on Friday".equals(String.valueOf(shadowOf(shown).getContentTitle()))).count();
    }
}
