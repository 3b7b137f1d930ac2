package net.quaritor.snap.ui.activities;

import static net.quaritor.snap.ui.activities.EventLogsActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import net.quaritor.snap.R;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.ui.services.SnapFirebaseMessagingService;
import net.quaritor.snap.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tenantserver.TenantServer;

/** An announcement pushed while its app is open: the app fetches its announcements and its badge counts the unread one. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementBadgeTest {

    @Test
    public void pushedAnnouncementIsSyncedAndCountedOnTheAppsBadge() throws Exception {
        TenantServer server = new TenantServer().start(0);
        try {
            server.tenants.addTenant("Acme", "ENR-1");
            EnrolledTenant.enrol(WebAppHost.DEVICE_ID, server.baseUrl(), EnrolledTenant.token(server.baseUrl(), "ENR-1"), null);
            WebAppHost host = WebAppHost.open();
            TextView badge = host.activity.findViewById(R.id.announcement_badge);

            server.records.addAnnouncement("Acme", new GsonHelper().fromJson("{announcementId: 'a-1', appId: '" + WebAppHost.APP_ID
                    + "', environmentId: '" + WebAppHost.ENVIRONMENT_ID + "', type: 'General', title: 'Closed on Friday',"
                    + " message: 'The depot is closed on Friday.', modifiedTime: '2026-12-16T08:00:00'}", JsonObject.class));

            Robolectric.setupService(SnapFirebaseMessagingService.class).onMessageReceived(
                    new RemoteMessage.Builder("snap@fcm.googleapis.com").addData("type", "announcement")
                            .addData("deviceId", WebAppHost.DEVICE_ID).addData("appId", String.valueOf(WebAppHost.APP_ID))
                            .addData("environmentId", WebAppHost.ENVIRONMENT_ID).addData("AppAnnouncementId", "a-1").build());

            await(() -> "1".equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(View.VISIBLE, host.activity.findViewById(R.id.announcement_button_container).getVisibility());
        } finally {
            server.stop();
        }
    }
}
