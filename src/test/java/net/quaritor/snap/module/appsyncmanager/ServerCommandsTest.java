/*
 * Checks how the device handles the tenant server's app-change commands, by running each test
 * against a fresh local tenant server. Every test first goes through installedApp, which enrols a
 * device, subscribes to catalogue-update messages and syncs one published app. Each test then
 * edits that app's JSON record on the server and drives either a catalogue sync or a tile click.
 * It checks the database row, the app's files on disk and the statuses collected from the
 * messages. The status list is shared between the subscriber callback and the test thread.
 */
package net.quaritor.snap.module.appsyncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import net.quaritor.snap.R;

import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.CatalogueActivity;
import net.quaritor.snap.ui.activities.fragments.DeviceCatalogFragment;
import net.quaritor.snap.utils.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import messaging.MessengerUtils;
import tenantserver.TenantServer;

/**
 * The server's other commands (CommandDispatcher -> AppCommandHandler): an app of a group the
 * device's user left is removed, by the catalogue sync or by a click on its tile (the app-state
 * check), and an app whose details changed on the server takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    /**
     * Created before each test and stopped after it, so no server records carry over between
     * tests.
     */
    private TenantServer server;
    /**
     * Filled by the subscriber set up in installedApp and read by the tests. A copy-on-write list
     * lets the callback add and the test's contains checks read without further locking.
     */
    private final List<Object> catalogUpdates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The subscription is made before the app is published and synced, so the CATALOG_UPDATE
     * messages from this first sync are collected as well. The app is id 7 in environment "3" at
     * version "1", and the later lookups use those same keys.
     */
    private String installedApp() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        TenantApps.get(MessengerUtils.class).subscribe(message -> {
            if ("CATALOG_UPDATE".equals(message.getAction())) {
                // Only the message's "status" value is kept, which is what the tests look for with
                // contains.
                catalogUpdates.add(message.<Object>getValue("status"));
            }
        });
        TenantApps.publish(server, "Acme", 7, "3", "Stock", "1", "<html>v1</html>");
        TenantApps.sync(deviceId);
        return deviceId;
    }

    @Test
    public void anAppOfAGroupTheUserLeftIsRemoved() throws Exception {
        String deviceId = installedApp();
        AppConfigDao apps = TenantApps.get(AppConfigDao.class);
        // The installed app's index.html sits in the directory for device, app 7 and environment
        // "3". It has to exist here so the later check that it is gone means something.
        File index = new File(TenantApps.get(StorageHelper.class).getAppEnvironmentDirectory(deviceId, 7, "3"), "index.html");
        assertTrue(index.exists());

        // The status is changed on the server's stored record, so the next sync reads
        // "GroupChanged" for this app. The expected outcome is that the row, the files and a
        // removal status all go.
        server.records.apps.get("Acme").get(0).addProperty("Status", "GroupChanged");
        TenantApps.sync(deviceId);
        assertNull(apps.getAppDetailById(7, deviceId, "3"));
        assertFalse(index.exists());
        assertTrue(catalogUpdates.contains("APP_REMOVED_FROM_GROUP"));
    }

    @Test
    public void aTileOfAnAppOfAGroupTheUserLeftRemovesIt() throws Exception {
        String deviceId = installedApp();
        server.records.apps.get("Acme").get(0).addProperty("Status", "GroupChanged");
        // The permission is granted before the catalogue activity is built and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        // The grid is found by walking from the fragment tagged "catalog" down to its
        // DeviceCatalogFragment child. That child is only read once it has a view, which is why
        // the loop waits for it first.
        Fragment swipe = activity.getSupportFragmentManager().findFragmentByTag("catalog");
        TenantApps.runServicesUntil(() -> swipe.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeviceCatalogFragment && f.getView() != null));
        GridView grid = swipe.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DeviceCatalogFragment)
                .findFirst().get().getView().findViewById(R.id.catalogueGridView);
        // The count of 1 is the single app that installedApp put in place.
        TenantApps.runServicesUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Robolectric builds no item views for an adapter view on its own, so without this
        // getChildAt(0) would return null.
        shadowOf(grid).populateItems();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the tile's double-tap guard
        // The click runs the app-state check on the "GroupChanged" app rather than opening it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // The wait ends on the removal status sent through the messenger, and the row is checked
        // only after that.
        TenantApps.runServicesUntil(() -> catalogUpdates.contains("APP_REMOVED_FROM_GROUP"));
        assertNull(TenantApps.get(AppConfigDao.class).getAppDetailById(7, deviceId, "3"));
        // No AppActivity may be started for a removed app.
        assertNull(Await.next(Await.of(AppActivity.class)));
    }

    @Test
    public void anAppWhoseTypeChangedOnTheServerTakesIt() throws Exception {
        String deviceId = installedApp();
        AppConfigDao apps = TenantApps.get(AppConfigDao.class);

        JsonObject app = server.records.apps.get("Acme").get(0);
        // The type and status are changed on the server while the version stays "1". The sync must
        // take the new details in place, as the three lookups check: type 4, state "Active" and
        // version still "1".
        app.addProperty("AppTypeId", 4);
        app.addProperty("Status", "Active");
        TenantApps.sync(deviceId);
        assertEquals(4, apps.getAppDetailById(7, deviceId, "3").getAppTypeId());
        assertEquals("Active", apps.getAppDetailById(7, deviceId, "3").getAppState());
        assertEquals("1", apps.getAppDetailById(7, deviceId, "3").getAppVersion());
        assertTrue(catalogUpdates.contains("APP_INFO_UPDATE_SUCCESS"));
    }
}
