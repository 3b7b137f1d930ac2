/*
 * Exercises the app's Room databases through the objects the app's injectors hand out: per-device
 * tenant databases reached through TenantDaoProvider, RoomDatabaseProvider and the DAO helpers,
 * plus the global and event-log databases. Each test writes through a DAO or helper and reads
 * back, checking that rows stay keyed to one device id and that a second device id sees nothing.
 * Calls that touch the global or event-log database go through offMainThread, which runs them on
 * the single worker executor and blocks for the result; tearDown stops that executor after each
 * test. One test writes a version-4 database file by hand so that opening it runs Room's
 * migration.
 */
package net.quaritor.snap.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import announcement.Announcement;
import app.businessdata.AppEnvironmentRole;
import app.businessdata.BusinessAppElement;
import app.businessdata.BusinessAppRole;
import app.businessdata.BusinessAppRolePermissionInfo;
import app.businessdata.BusinessAppViewInfo;
import app.database.entity.AppConfigurationEntity;
import app.database.entity.AppMasterConfigurationEntity;
import entity.EventLogsEntity;
import entity.McLockdownAppDetailEntity;
import app.network.FailedNetworkRequest;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import db.tenant.TenantDaoProvider;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppConfigRoomDao;
import net.quaritor.snap.database.room.dao.appandtenantspecific.AppAccessTypeTimeStampDao;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestsDaoManager;
import net.quaritor.snap.database.room.dao.generic.EventLogsDao;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload;
import net.quaritor.snap.module.settings.NetworkSettingHelper;
import room.entities.AppAccessTimestamp;
import tenantserver.TenantServer;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.guice.ServiceLocator;

/**
 * The Room databases opened the way the app opens them: RoomDatabaseProvider, TenantDaoProvider and
 * the DAO helpers taken from the app's injector.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDatabasesTest {

    /**
     * Robolectric's application context; the parent of its files directory is where the tests look
     * for the databases directory and its per-device folders.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Comes from EnrolledTenant's injector while the helpers below come through get; the deletion
     * test expects a delete through this provider to show up through tenantDaos, so both must
     * reach the same database files.
     */
    private final RoomDatabaseProvider provider = EnrolledTenant.injector().getInstance(RoomDatabaseProvider.class);
    private final TenantDaoProvider tenantDaos = get(TenantDaoProvider.class);
    /**
     * One thread, so the calls a test submits run one after another in submit order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Each call asks the ServiceLocator's injector anew, so whether two calls return the same
     * instance depends on that injector's bindings.
     */
    private static <T> T get(Class<T> type) {
        return ServiceLocator.getInstance().getInjector().getInstance(type);
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts a task that is still running, so the worker thread does not
        // outlive the test.
        worker.shutdownNow();
    }

    /** Global and event-log databases refuse the main thread, as on a device. */
    private <T> T offMainThread(Callable<T> call) throws Exception {
        // get() blocks the test thread until the task ends and rethrows the task's exception
        // wrapped in ExecutionException, so a failure on the worker still fails the test.
        return worker.submit(call).get();
    }

    /**
     * For appId "7" this gives the name "App 7", the Json {"appId":7} with the id written
     * unquoted, and the guid "guid-7".
     */
    private static AppConfigurationEntity appConfiguration(String version, String appId) {
        return new AppConfigurationEntity(version, appId, "env-1", "App " + appId,
                "{\"appId\":" + appId + "}", "Installed", "Normal", "guid-" + appId, "env-guid", 1);
    }

    @Test
    public void appConfigurationIsSavedForOneTenantAndStaysApartFromAnother() {
        RoomDatabase first = tenantDaos.getTenantDatabase("device-a");
        // The same device id must give back the very same database instance, not a newly built
        // one.
        assertSame(first, tenantDaos.getTenantDatabase("device-a"));
        AppMasterConfigurationsDaoHelper helper = get(AppMasterConfigurationsDaoHelper.class);

        // The three calls hit the same device, app and environment key: the save sets the name,
        // the active version "2.0" and its two forms, and the later calls set the last version,
        // its forms and the status on that row, so the read below sees all of them together.
        helper.saveAppMasterConfigurations("device-a", "7", "env-1", "App 7", "Active", "2.0",
                Arrays.asList("form-1", "form-2"));
        helper.updateAppLastVersionAndForms("device-a", "7", "env-1", "1.0", Collections.singletonList("form-1"));
        helper.saveAppSyncPendingAndStatus("device-a", "7", "env-1", "GroupChange");

        // A device's database lives at databases/device-<deviceId>/room/db beside the files
        // directory, so "device-a" gives databases/device-device-a/room/db.
        assertTrue(new File(context.getFilesDir().getParent(), "databases/device-device-a/room/db").exists());
        AppMasterConfigurationEntity read = helper.getAppMasterConfigurationsEntity("device-a", "7", "env-1");
        assertEquals("App 7", read.getAppName());
        assertEquals(Arrays.asList("form-1", "form-2"), read.getAppActiveVersionForms());
        assertEquals("1.0", read.getAppLastVersion());
        assertEquals(Collections.singletonList("form-1"), read.getAppLastVersionForms());
        assertEquals("GroupChange", read.getAppStatus());
        // saveAppSyncPendingAndStatus is expected to set the sync-pending flag as well as the
        // status.
        assertTrue(helper.isSyncPending("device-a", "7", "env-1"));

        // Nothing was saved for device-b, so its reads give a null entity, an empty list and a
        // false flag rather than an exception.
        assertNull(helper.getAppMasterConfigurationsEntity("device-b", "7", "env-1"));
        assertTrue(helper.getAppMasterConfigurationsEntities("device-b").isEmpty());
        assertFalse(helper.isSyncPending("device-b", "7", "env-1"));
    }

    @Test
    public void deletingADeviceDatabaseDropsItsRowsAndTheNextOpenStartsEmpty() {
        ((AppConfigRoomDao) tenantDaos.getAppConfigurationsDao("device-a")).insertApp(appConfiguration("1.0", "7"));
        ((AppConfigRoomDao) tenantDaos.getAppConfigurationsDao("device-b")).insertApp(appConfiguration("2.0", "8"));
        // Closes device-a's open database before its directory is removed; the
        // getAppConfigurationsDao call after the delete then opens it anew.
        provider.getTenantDatabase("device-a", 1).close();

        provider.deleteDeviceDatabase("device-a");

        // The whole device directory goes, not just the db file inside it.
        assertFalse(new File(context.getFilesDir().getParent(), "databases/device-device-a").exists());
        // Reopening after the delete gives an empty table for device-a, while device-b's one row
        // stays untouched.
        assertTrue(((AppConfigRoomDao) tenantDaos.getAppConfigurationsDao("device-a")).getAllApps().isEmpty());
        assertEquals(1, ((AppConfigRoomDao) tenantDaos.getAppConfigurationsDao("device-b")).getAllApps().size());
    }

    /**
     * Every request is for device-a and carries one JSON content-type header; the failed-request
     * test checks these exact fields after they come back out of the database.
     */
    private static NetworkRequest request(String url, HttpMethod method, String body) {
        NetworkRequest request = new NetworkRequest();
        request.setUrl(url);
        request.setHttpMethod(method);
        request.setBody(body);
        request.addHeader("Content-Type", "application/json");
        request.setDeviceId("device-a");
        return request;
    }

    /**
     * A web app's request that failed offline is kept in the global database; when the app sends the
     * stored requests again (NetworkSettingHelper, FailedNetworkRequestsNetworkCallListener), one
     * that gets through is dropped and one that still can't connect stays.
     */
    @Test
    public void failedNetworkRequestIsStoredAndDroppedOnceTheAppResendsIt() throws Exception {
        // Port 0 lets the system pick a free port; a request to this server can succeed when it is
        // sent again.
        TenantServer server = new TenantServer().start(0);
        // The installed package's version, as a release build names it (the manifest gives none).
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2025.1.0 Build 76";
        // Binding a socket and closing it at once leaves a port with nothing listening, so a
        // request to it fails to connect.
        ServerSocket closed = new ServerSocket(0);
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/api/data";
        closed.close();
        FailedNetworkRequestsDaoManager manager = get(FailedNetworkRequestsDaoManager.class);
        NetworkRequest offline = request(unreachable, HttpMethod.POST, "{\"storeAndRetry\":true}");

        List<FailedNetworkRequest> stored = offMainThread(() -> {
            // The same id "7w3" is inserted twice; the test expects a single row for it, reporting
            // a resend attempt count of 1.
            manager.insert("7w3", "w", "env-1", 7, 0, offline);
            manager.insert("7w3", "w", "env-1", 7, 0, offline);
            // The second key is "w2", so getFailedRequests(7, "w") leaves this one out; it points
            // at the live server, so the resend below can get it through.
            manager.insert("7w4", "w2", "env-1", 7, 0, request(server.baseUrl() + "deployments", HttpMethod.GET, null));
            return manager.getFailedRequests(7, "w");
        });

        assertEquals(1, stored.size());
        FailedNetworkRequest failed = stored.get(0);
        assertEquals("7w3", failed.getId());
        assertEquals(1, failed.getResendAttemptCount());
        assertEquals(unreachable, failed.getNetworkRequest().getUrl());
        assertEquals(HttpMethod.POST, failed.getNetworkRequest().getHttpMethod());
        assertEquals("{\"storeAndRetry\":true}", failed.getNetworkRequest().getBody());
        // The headers come back as a map equal to the one set in request.
        assertEquals(Collections.singletonMap("Content-Type", "application/json"),
                failed.getNetworkRequest().getHeaders());
        // Rows are filtered by the second key too, so "other" matches nothing.
        assertTrue(offMainThread(() -> manager.getFailedRequests(7, "other")).isEmpty());

        List<FailedNetworkRequest> left;
        // The finally block stops the server even if the resend or the read throws.
        try {
            left = offMainThread(() -> {
                get(NetworkSettingHelper.class).sendStoredRequests(null);
                return manager.getAll();
            });
        } finally {
            server.stop();
        }
        // Only the request to the closed port is left; the one the server answered has been
        // dropped.
        assertEquals(1, left.size());
        assertEquals("7w3", left.get(0).getId());
    }

    @Test
    public void eventLogsAreReadBackPerDeviceAndDayAndOnlyTheLastSevenDaysAreKept() throws Exception {
        EventLogsDao dao = provider.getEventLogDatabase().getEventLogDao();
        Date monday = new Date(1_700_000_000_000L);
        // Exactly 86,400,000 ms, one day, after monday.
        Date tuesday = new Date(1_700_086_400_000L);

        List<EventLogsEntity> mondayLogs = offMainThread(() -> {
            dao.insert(new EventLogsEntity("e1", null, "device-a", null, null, null, "10:00:00", monday, "INFO", "{\"m\":1}"));
            dao.insert(new EventLogsEntity("e2", null, "device-b", null, null, null, "10:00:01", monday, "INFO", "{\"m\":2}"));
            dao.insert(new EventLogsEntity("e3", null, "UNKNOWN", null, null, null, "10:00:02", monday, "ERROR", "{\"m\":3}"));
            dao.insert(new EventLogsEntity("e4", null, "device-a", null, null, null, "09:00:00", tuesday, "INFO", "{\"m\":4}"));
            // Only rows with monday's date and one of the two device ids match: e1 and e3; e2 has
            // another device and e4 another day. The test expects e3 (10:00:02) ahead of e1
            // (10:00:00).
            return dao.findByDateAndDeviceIds(monday, "device-a", "UNKNOWN");
        });

        assertEquals(2, mondayLogs.size());
        assertEquals("e3", mondayLogs.get(0).getEventId());
        assertEquals("{\"m\":1}", mondayLogs.get(1).getJson());
        assertEquals(monday, mondayLogs.get(1).getEventDate());
        // Distinct dates come back newest first: tuesday, then monday.
        assertEquals(Arrays.asList(tuesday, monday), offMainThread(dao::getDistinctEventDates));

        // The app keeps the seven latest days that have logs: with an eighth, the oldest goes.
        List<EventLogsEntity> left = offMainThread(() -> {
            // Days 2 to 7 add six new dates after monday, so with monday and tuesday there are
            // eight; the cleanup keeps seven, which drops monday's e1 and e3 and leaves only
            // tuesday's e4 for device-a and UNKNOWN.
            for (int day = 2; day < 8; day++) {
                dao.insert(new EventLogsEntity("d" + day, null, "device-b", null, null, null, "08:00:00",
                        new Date(monday.getTime() + day * 86_400_000L), "INFO", "{}"));
            }
            get(EventLogsDaoHelper.class).cleanUpEventLogs();
            return dao.findByDeviceIds("device-a", "UNKNOWN");
        });
        assertEquals(1, left.size());
        assertEquals("e4", left.get(0).getEventId());
        assertEquals(7, offMainThread(dao::getDistinctEventDates).size());
    }

    /** A device database written by an older version (4) is migrated to version 5 with its rows. */
    @Test
    public void olderTenantDatabaseIsMigratedAndKeepsItsRows() {
        // The path the provider uses for device id "device-old"; mkdirs must create it fresh for
        // the test to go on.
        File dir = new File(context.getFilesDir().getParent(), "databases/device-device-old/room");
        assertTrue(dir.mkdirs());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "db"), null);
        // The table as the version-4 schema had it, with Version as primary key and one row;
        // setVersion(4) then makes Room find an older database and migrate it on the first open.
        old.execSQL("CREATE TABLE `AppConfigurationsEntity` (`Version` TEXT NOT NULL, `AppId` TEXT NOT NULL, `EnvironmentId` TEXT NOT NULL, `AppName` TEXT NOT NULL, `AnnouncementLastSyncTime` TEXT, `Json` TEXT NOT NULL, `Status` TEXT, `AppMode` TEXT, `AppGuid` TEXT, `EnvironmentGuid` TEXT, `appTypeId` INTEGER NOT NULL, PRIMARY KEY(`Version`))");
        old.execSQL("CREATE UNIQUE INDEX `index_AppConfigurationsEntity_Version` ON `AppConfigurationsEntity` (`Version`)");
        old.execSQL("INSERT INTO AppConfigurationsEntity VALUES ('1.0', '7', 'env-1', 'App 7', NULL, '{}', 'Installed', 'Normal', 'guid-7', 'env-guid', 1)");
        old.setVersion(4);
        old.close();

        // The first DAO access opens and migrates the file; the old row must still be found by app
        // and environment id.
        assertEquals("guid-7", ((AppConfigRoomDao) tenantDaos.getAppConfigurationsDao("device-old")).getApp("7", "env-1").getAppGuid());
        AppAccessTypeTimeStampDao timestamps = (AppAccessTypeTimeStampDao) tenantDaos.getAppAccessTypeTimeStampDao("device-old");
        // Written after the migration; the test expects this insert into the timestamp table to
        // work on the migrated database.
        timestamps.insert(new AppAccessTimestamp("7", "1700000000000"));
        // SQLite's user version now reads 5.
        assertEquals(5, tenantDaos.getTenantDatabase("device-old").getOpenHelper().getReadableDatabase().getVersion());
    }

    /** The role data a signed-in business app user brings decides what the app lets them open. */
    @Test
    public void businessAppRolesPermissionsAndViewsAreReadBackForTheUsersRoles() {
        BusinessAppEnvironmentRolesEntityDaoHelper roles = get(BusinessAppEnvironmentRolesEntityDaoHelper.class);
        BusinessAppRolePermissionsInfoEntityDaoHelper permissions = get(BusinessAppRolePermissionsInfoEntityDaoHelper.class);
        BusinessAppPermissionsViewInfoDaoHelper views = get(BusinessAppPermissionsViewInfoDaoHelper.class);
        // The element holds two permissions and two views, of which only "grid" has its flag set
        // to true.
        BusinessAppElement form = new BusinessAppElement("form-1", 2, Arrays.asList("Read", "Write"),
                Arrays.asList(new BusinessAppViewInfo("list", false, 1), new BusinessAppViewInfo("grid", true, 2)));
        // Permissions for app "7" through role 11 only, which holds form-1.
        List<BusinessAppRolePermissionInfo> rolePermissions = Collections.singletonList(new BusinessAppRolePermissionInfo(
                "7", Collections.singletonList(new BusinessAppRole(11, "Clerk", Collections.singletonList(form)))));

        // App 7 in environment 3 with roles 11 and 12.
        roles.saveEnvironmentRoles("device-a", Collections.singletonList(new AppEnvironmentRole(7, 3, Arrays.asList(11, 12))));
        permissions.savePermissionsInfo("device-a", rolePermissions);
        views.savePermissionsView("device-a", rolePermissions);

        // Saved with numbers but looked up with the strings "7" and "3".
        List<Integer> roleIds = roles.getEnvironmentRoles("device-a", "7", "3");
        assertEquals(Arrays.asList(11, 12), roleIds);
        assertTrue(roles.getRoleIds("device-a", "8", "3").isEmpty());
        // Role 11 holds permissions, so [11, 12] passes; app 8 has none, and role 12 on its own
        // has none.
        assertTrue(permissions.hasRolePermissions("device-a", 7, roleIds));
        assertFalse(permissions.hasRolePermissions("device-a", 8, roleIds));
        assertFalse(permissions.hasRolePermissions("device-a", 7, Collections.singletonList(12)));
        // The permissions saved as "Read" and "Write" come back lower-cased.
        assertEquals(Arrays.asList("read", "write"), permissions.getPermissionValues("device-a", 7, "form-1", roleIds));
        // The "2" here corresponds to the number 2 the element was built with.
        assertEquals(Arrays.asList("read", "write"),
                permissions.getPermissionValuesForEntity("device-a", 7, "form-1", "2", roleIds));
        // The default view is the one whose flag is true: "grid", not "list".
        assertEquals("grid", views.getDefaultViewId("device-a", "form-1", roleIds));
        assertFalse(permissions.hasRolePermissions("device-b", 7, roleIds));

        // Each delete is scoped to device-a; after them every read falls back to empty, false or
        // null.
        roles.deleteEnvironmentRoles("device-a");
        permissions.deleteRolePermissions("device-a");
        views.deletePermissionsViewInfo("device-a");
        assertTrue(roles.getEnvironmentRoles("device-a", "7", "3").isEmpty());
        assertFalse(permissions.hasRolePermissions("device-a", 7, roleIds));
        assertNull(views.getDefaultViewId("device-a", "form-1", roleIds));
    }

    /** An app's announcements are kept per tenant with their read state and the app's last sync time. */
    @Test
    public void announcementsAreSavedCountedUnreadAndMarkedRead() {
        GsonHelper gson = new GsonHelper();
        AnnouncementDao announcements = get(AnnouncementDao.class);
        get(AppMasterConfigurationsDaoHelper.class).saveAppMasterConfigurations("device-a", "7", "env-1",
                "App 7", "Active", "2.0", Collections.emptyList());
        // The announcement carries the same device, app and environment as the master
        // configuration saved just above.
        Announcement announcement = gson.fromJson("{\"announcementId\":\"a1\",\"appId\":\"7\",\"environmentId\":\"env-1\","
                + "\"deviceId\":\"device-a\",\"title\":\"Hello\",\"type\":\"Info\",\"modifiedTime\":\"2026-12-01T10:00:00\"}",
                Announcement.class);

        assertTrue(announcements.saveAnnouncement(announcement));
        // The last sync time stored here is the announcement's modifiedTime, as the read below
        // shows.
        announcements.updateAnnouncementLastSyncTime(announcement);

        // One unread announcement for device-a, none for device-b.
        assertEquals(1, announcements.getReadUnreadMessagesCount("device-a", 7, "env-1"));
        assertEquals(0, announcements.getReadUnreadMessagesCount("device-b", 7, "env-1"));
        assertEquals("2026-12-01T10:00:00", announcements.getAnnouncementLastSyncTime("device-a", 7, "env-1"));
        // Reading with true marks the returned announcements as read: the unread count drops to 0
        // and a later read with false shows isRead set.
        List<Announcement> read = announcements.getAnnouncements("device-a", 7, "env-1", true);
        assertEquals("Hello", read.get(0).getTitle());
        assertEquals(0, announcements.getReadUnreadMessagesCount("device-a", 7, "env-1"));
        assertTrue(announcements.getAnnouncements("device-a", 7, "env-1", false).get(0).isRead());

        // The delete reports true and leaves the app's list empty.
        assertTrue(announcements.deleteAnnouncement(announcement));
        assertTrue(announcements.getAnnouncements("device-a", 7, "env-1", false).isEmpty());
    }

    /** The lockdown app the agent sets: stored once, its profile updated in place, then installed. */
    @Test
    public void lockdownAppDetailIsStoredUpdatedAndMarkedInstalled() {
        McLockdownAppDetailDaoHelper lockdown = get(McLockdownAppDetailDaoHelper.class);
        McLockdownAppDetailEntity app = new McLockdownAppDetailEntity(null, null, "guid-7", "env-guid", "2.0", "home-0",
                false, 0, 1, "tenant-1", null, "4.0", null, 100L);
        // The payload's home screen "home-1" is what gets stored, not the entity's "home-0".
        LockdownProfilePayload payload = new LockdownProfilePayload(new SnapAppDetails(), "home-1", null);

        lockdown.saveLockdownDetailWithJson("device-a", payload, "{\"zoom\":true}", app);
        assertEquals("home-1", lockdown.getLockdownAppDetail("device-a").getHomeScreenId());
        // A second save for the same device updates the row in place; the stored web view settings
        // become the new JSON.
        lockdown.saveLockdownDetailWithJson("device-a", payload, "{\"zoom\":false}", app);
        assertEquals("{\"zoom\":false}", lockdown.getWebViewSettings("device-a"));
        // The detail is found by guid, environment guid, version and device together, so device-b
        // does not match.
        assertTrue(lockdown.hasAppDetail("guid-7", "env-guid", "2.0", "device-a"));
        assertFalse(lockdown.hasAppDetail("guid-7", "env-guid", "2.0", "device-b"));

        // Marks the detail installed and records app id "7" on it.
        lockdown.storeLockdownAppDetail("device-a", "guid-7", "env-guid", "2.0", "7", "env-1", "Two");
        lockdown.updateLockdownType("device-a", "guid-7", "env-guid", "2.0", 3);
        McLockdownAppDetailEntity stored = lockdown.getEntityByDeviceId("device-a");
        assertTrue(stored.isLockdownAppInstall());
        assertEquals("7", stored.getAppId());
        assertEquals(3, lockdown.getLockdownTypeId("device-a", "guid-7", "env-guid", "2.0"));

        // The stored detail has version "2.0", not the kept "3.0", so it is deleted.
        lockdown.deleteLockdownAppDetailsExceptVersion("device-a", "3.0");
        assertNull(lockdown.getLockdownAppDetail("device-a"));
    }
}
