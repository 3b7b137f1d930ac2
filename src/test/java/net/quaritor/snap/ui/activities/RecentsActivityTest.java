package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import net.quaritor.snap.R;
import net.quaritor.snap.module.multiapps.MultiAppsFileUtils;
import net.quaritor.snap.module.multiapps.MultiAppsManager;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.ui.adapters.RecentAppListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.session.SessionState;
import tenantserver.TenantServer;

/** Recent apps: the opened apps' cards, relaunching one, closing one and closing all. */
@RunWith(RobolectricTestRunner.class)
public class RecentsActivityTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void relaunchesClosesOneAndClosesAllOpenedApps() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.publish(server, "Acme", 8, "3", "Orders", "1", "<html>orders</html>");
        TenantApps.sync(deviceId);
        MultiAppsManager apps = TenantApps.get(MultiAppsManager.class);
        AppActivity stock = open(apps, deviceId, 7);
        open(apps, deviceId, 8);
        assertEquals(2, apps.getOpenedApps(deviceId).size());

        MultiAppsFileUtils.openRecents(stock, deviceId, "APP_SOURCE_CATALOG", 7, "3", false);
        Intent recentsIntent = Await.screen(RecentsActivity.class);
        RecentsActivity recents = Robolectric.buildActivity(RecentsActivity.class, recentsIntent).setup().get();
        ViewPager cards = recents.findViewById(R.id.appsViewPager);
        assertEquals(2, cards.getAdapter().getCount());

        // A card's tap relaunches its app, a swipe closes it (RecentAppsAdapter's listener).
        Field field = RecentsActivity.class.getDeclaredField("recentAppsViewClickListener");
        field.setAccessible(true);
        RecentAppListener cardListener = (RecentAppListener) field.get(recents);
        SessionState orders = apps.getOpenedApps(deviceId).stream()
                .filter(s -> "8".equals(s.getAppConfig().getAppId())).findFirst().get();
        cardListener.onAppClicked(orders);
        Await.screen(AppActivity.class);
        assertTrue(recents.isFinishing());

        recents = Robolectric.buildActivity(RecentsActivity.class, recentsIntent).setup().get();
        cardListener = (RecentAppListener) field.get(recents);
        cardListener.onAppKilled(orders, 1);
        assertEquals(1, apps.getOpenedApps(deviceId).size());
        assertEquals("7", apps.getOpenedApps(deviceId).get(0).getAppConfig().getAppId());

        recents.findViewById(R.id.killAllImgview).performClick();
        Await.dialog(Await.titled(recents.getString(R.string.dialog_close_app_title))).findViewById(R.id.negativeBtn).performClick();
        assertEquals(0, apps.getOpenedApps(deviceId).size());
        assertTrue(recents.isFinishing());
    }

    private static AppActivity open(MultiAppsManager apps, String deviceId, int appId) {
        Intent launch = apps.getLaunchIntent(deviceId, appId, "3", "APP_SOURCE_CATALOG", RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AppActivity.class, launch).setup().get();
    }
}
