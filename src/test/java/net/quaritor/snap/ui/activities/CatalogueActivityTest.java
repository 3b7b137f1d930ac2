package net.quaritor.snap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import net.quaritor.snap.R;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.AppStatus;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.testing.Touch;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogFragment;
import net.quaritor.snap.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import tenantserver.TenantServer;
import tenantserver.Tenants;

/** The catalogue: each enrolled tenant's page of apps, switching tenants, pulling a page down to refresh it and opening an app from its tile. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueActivityTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pull's spinner is drawn, and its refresh starts as its animation ends
    public void showsEachTenantsAppsRefreshesAndOpensAnAppFromItsTile() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.sync(acme);
        String beta = TenantApps.enrol(server, "Beta");
        TenantApps.publish(server, "Beta", 9, "4", "Orders", "1", "<html>orders</html>");
        TenantApps.sync(beta);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<CatalogueActivity> controller = Robolectric.buildActivity(CatalogueActivity.class).setup().visible();
        CatalogueActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The tenant pages take the screen below the toolbar, above the page dots.
        Rect page = Touch.bounds(activity.getWindow(), pager);
        Rect dots = Touch.bounds(activity.getWindow(), activity.findViewById(R.id.pagerIndicator));
        assertTrue(page + " " + dots, page.top > 0 && page.height() > 1000 && dots.top >= page.bottom && dots.height() > 0);

        DeviceIdStore store = TenantApps.get(DeviceIdStore.class);
        String first = store.getStoredDeviceId();
        GridView grid = grid(activity, first);
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(acme.equals(first) ? "Stock" : "Orders", ((AppStatus) grid.getAdapter().getItem(0)).getAppConfigInfo().getAppName());

        pager.setCurrentItem(1);
        TenantApps.runServicesUntil(() -> !first.equals(store.getStoredDeviceId()));
        String second = store.getStoredDeviceId();
        GridView other = grid(activity, second);
        TenantApps.runServicesUntil(() -> other.getAdapter() != null && other.getAdapter().getCount() == 1);
        assertEquals(acme.equals(second) ? "Stock" : "Orders", ((AppStatus) other.getAdapter().getItem(0)).getAppConfigInfo().getAppName());

        // Pulling the page down (a finger drawn down the app grid) brings a newly published app.
        TenantApps.publish(server, acme.equals(second) ? "Acme" : "Beta", 11, "5", "Visits", "1", "<html>visits</html>");
        Touch.frames(activity.getWindow(), java.time.Duration.ofSeconds(1)); // the pager's scroll to the second page
        Rect shown = Touch.bounds(activity.getWindow(), other);
        assertTrue(shown.toString(), shown.left == 0 && shown.height() > 1000);
        Touch.pullDown(activity.getWindow(), other);
        TenantApps.runServicesUntil(() -> other.getAdapter().getCount() == 2);

        // A tile opens the app, once the refresh has updated it (until then a tap says the app is updating).
        TenantApps.runServicesUntil(() -> {
            click(other, 0);
            return Await.next(Await.of(AppActivity.class)) != null;
        });
    }

    @Test
    public void aTileOfAnAppTheServerPausedPausesItInsteadOfOpeningIt() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>").addProperty("Status", "Active");
        TenantApps.sync(acme);
        server.records.apps.get("Acme").get(0).addProperty("Status", "Paused");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        GridView grid = grid(activity, acme);
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        click(grid, 0);
        net.quaritor.snap.database.AppConfigDao apps = TenantApps.get(net.quaritor.snap.database.AppConfigDao.class);
        TenantApps.runServicesUntil(() -> "Paused".equals(apps.getAppDetailById(7, acme, "3").getStatus()));
        assertEquals(null, Await.next(Await.of(AppActivity.class)));
    }

    @Test
    public void aTileOfAPausedAppTheServerActivatedActivatesAndOpensIt() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        JsonObject app = TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.sync(acme);
        app.addProperty("Status", "Paused");
        TenantApps.sync(acme);
        app.remove("Status");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        GridView grid = grid(activity, acme);
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        click(grid, 0);
        net.quaritor.snap.database.AppConfigDao apps = TenantApps.get(net.quaritor.snap.database.AppConfigDao.class);
        TenantApps.runServicesUntil(() -> "Active".equals(apps.getAppDetailById(7, acme, "3").getStatus()));
        TenantApps.runServicesUntil(() -> Await.next(Await.of(AppActivity.class)) != null);
    }

    @Test
    public void theCatalogueSendsTheDevicesNotificationTokenToTheTenant() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        PreferenceUtils.getDefaultPreferences(RuntimeEnvironment.getApplication()).edit().putString("fcmtoken", "token-1").commit();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(CatalogueActivity.class).setup();
        // The tenant's page (NotificationIdUpdater -> NotificationInfoWorkRequest on WorkManager) sends it.
        Tenants.Device device = server.tenants.tenants.get("Acme").devices.values().iterator().next();
        TenantApps.runServicesUntil(() -> "token-1".equals(device.notificationId));
        TenantApps.runServicesUntil(() -> !PreferenceUtils.getPreferencesFor(RuntimeEnvironment.getApplication(), acme).getBoolean("fcmtokenUpdated", true));
    }

    @Test
    public void anAppsInfoUpdateThatFailedIsSentAgainFromTheCatalogue() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.sync(acme);
        // The last update failed (AppsInfoUpdaterExecutor.onFailure), so the catalogue page sends it again.
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("appsinfoupdate", false).commit();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(CatalogueActivity.class).setup();
        Tenants.Device device = server.tenants.tenants.get("Acme").devices.values().iterator().next();
        TenantApps.runServicesUntil(() -> device.details.has("AppsInfo")); // past AppsInfoUpdater's debounce (15 s)
        assertTrue(device.details.get("AppsInfo").toString().contains("\"Id\":\"7\""));
        // The server took it, so the next page shown does not send it again.
        TenantApps.runServicesUntil(() -> PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).getBoolean("appsinfoupdate", false));
    }

    @Test
    public void aDeviceTheServerDeletedIsDroppedAtItsNextRequestWhileTheOtherTenantStays() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        String beta = TenantApps.enrol(server, "Beta");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        DeviceIdStore store = TenantApps.get(DeviceIdStore.class);
        String gone = store.getStoredDeviceId();
        String stays = gone.equals(acme) ? beta : acme;
        Tenants.Device device = server.tenants.tenants.get(gone.equals(acme) ? "Acme" : "Beta").devices.values().iterator().next();
        server.tenants.deleteDevice(device.id);

        SwipeRefreshLayout refresh = fragment(activity, gone).getView().findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        String deleted = activity.getString(R.string.delete_device_user_title);
        TenantApps.runServicesUntil(() -> Await.shown(Await.titled(deleted)) != null);
        Await.shown(Await.titled(deleted)).findViewById(R.id.positiveBtn).performClick();

        ViewPager pager = activity.findViewById(R.id.pager);
        TenantApps.runServicesUntil(() -> pager.getAdapter().getCount() == 1);
        assertEquals(java.util.Collections.singleton(stays), store.getStoredDeviceIds());
        assertNotNull(grid(activity, stays));
        // Once the device's data is deleted, the catalogue starts afresh on the remaining tenant.
        TenantApps.runServicesUntil(() -> Await.next(Await.of(CatalogueActivity.class)) != null);
        assertTrue(activity.isFinishing());
        assertFalse(store.isDeviceDeleted(gone));
    }

    @Test
    public void withUpdateChecksOffTheCloseAppDialogsCancelStillOpensTheApp() throws Exception {
        String acme = TenantApps.enrol(server, "Acme");
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>stock</html>");
        TenantApps.sync(acme);
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("updateCheckDisabled", true).commit();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        GridView grid = grid(activity, acme);
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The sync found the app open and asks the user whether to close it (DeviceCatalogData -> the page's dialog).
        java.util.Map<String, Object> ask = new java.util.HashMap<>();
        ask.put("deviceId", acme);
        ask.put("openedAppInfoList", new java.util.ArrayList<apps.AppInfo>());
        ask.put("appId", 7);
        ask.put("environmentId", "3");
        TenantApps.get(messaging.MessengerUtils.class).sendMessage("APP_SYNC_NEEDS_USER_CONFIRMATION_SINGLE_APP", ask);
        String title = activity.getString(R.string.close_opened_app_dialog_title);
        TenantApps.runServicesUntil(() -> Await.shown(Await.titled(title)) != null);
        Await.shown(Await.titled(title)).findViewById(R.id.negativeBtn).performClick();

        TenantApps.runServicesUntil(() -> Await.next(intent -> Await.of(AppActivity.class).test(intent)
                && ("snapapp://" + acme + "/7/3").equals(String.valueOf(intent.getData()))) != null);
    }

    private static void click(GridView grid, int position) {
        shadowOf(grid).populateItems();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the tile's double-tap guard
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    /** The tenant's page, once the catalogue's pager has made it. */
    private static DeviceCatalogFragment fragment(CatalogueActivity activity, String deviceId) throws Exception {
        Fragment swipe = activity.getSupportFragmentManager().findFragmentByTag("catalog");
        DeviceCatalogFragment[] page = new DeviceCatalogFragment[1];
        TenantApps.runServicesUntil(() -> {
            for (Fragment f : swipe.getChildFragmentManager().getFragments()) {
                if (f instanceof DeviceCatalogFragment && deviceId.equals(((DeviceCatalogFragment) f).getDeviceIdValue()) && f.getView() != null) {
                    page[0] = (DeviceCatalogFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static GridView grid(CatalogueActivity activity, String deviceId) throws Exception {
        GridView grid = fragment(activity, deviceId).getView().findViewById(R.id.catalogueGridView);
        assertNotNull(grid);
        return grid;
    }
}
