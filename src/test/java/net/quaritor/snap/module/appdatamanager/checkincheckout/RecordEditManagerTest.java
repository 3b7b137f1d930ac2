package net.quaritor.snap.module.appdatamanager.checkincheckout;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.TENANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import contract.ContractManager;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.module.appdatasync.ReplicationManager;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.StorageHelper;
import tenantserver.Tenants;

/**
 * A record of an app that syncs both ways, already on the server, changed on the device
 * (LocalStoragePlugin storageActionV1 with its record id): stored and sent back under the record's
 * lock (lockDocs/checkout, push, lockDocs/checkin through RecordEditManager), and refused while
 * another device holds the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEditManagerTest {
    private static final String SYNC = "[{\"appId\":\"" + APP + "\",\"formDataGenyId\":\"form-1\",\"environmentId\":\"" + ENV + "\"}]";

    private SyncedWebApp app;
    private WebAppHost host;
    private String recordId;

    @Before
    public void syncedRecord() throws Exception {
        app = new SyncedWebApp(1);
        host = app.open();
        // the app syncs both ways
        File config = new File(SyncedWebApp.get(StorageHelper.class).getAppConfigPath(SyncedWebApp.DEVICE, WebAppHost.APP_ID, ENV));
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"syncSettings\":{}", "\"syncSettings\":{\"twoWaySync\":true}"));
        SyncedWebApp.get(ContractManager.class).getAppContract(SyncedWebApp.DEVICE, WebAppHost.APP_ID, ENV).clearAppCache(SyncedWebApp.DEVICE, WebAppHost.APP_ID, ENV);
        PluginResult saved = host.await(host.exec("LocalStoragePlugin", "storageActionV1", record("Ada", null)));
        recordId = saved.getStrMessage();
        host.call("LocalStoragePlugin", "syncAppData", SYNC);
        app.runUntil(() -> app.server.records.record(TENANT, APP, ENV, recordId) != null
                && !SyncedWebApp.get(ReplicationManager.class).isAnyReplicationActive());
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void changedRecordIsCheckedOutPushedAndCheckedIn() throws Exception {
        String edit = host.exec("LocalStoragePlugin", "storageActionV1", record("Grace", recordId));
        app.runUntil(() -> host.last(edit) != null);
        assertEquals(host.last(edit).getMessage(), PluginResult.Status.OK.ordinal(), host.last(edit).getStatus());
        assertTrue(app.server.records.record(TENANT, APP, ENV, recordId).contains("Grace"));
        // the lock is free again: another device may take it
        assertTrue(takeLock().get("isSuccess").getAsBoolean());
    }

    @Test
    public void recordLockedByAnotherDeviceIsNotChanged() throws Exception {
        takeLock();
        String edit = host.exec("LocalStoragePlugin", "storageActionV1", record("Grace", recordId));
        app.runUntil(() -> host.last(edit) != null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last(edit).getStatus());
        assertEquals("Ada", SyncedWebApp.store().getAppRecord(APP, ENV, SyncedWebApp.DEVICE, recordId).getWidgetDataList().get(0).getWidgetValue());
        assertTrue(app.server.records.record(TENANT, APP, ENV, recordId).contains("Ada"));
    }

    @Test
    public void recordLockedForHoursByAnotherUserSaysTheMinutesAndSecondsLeft() throws Exception {
        takeLock(); // held for the server's lock time of hours
        String edit = host.exec("LocalStoragePlugin", "storageActionV1", record("Grace", recordId));
        app.runUntil(() -> host.last(edit) != null);
        String message = new JSONObject(host.last(edit).getStrMessage()).getString("message");
        Matcher left = Pattern.compile("(\\d+):(\\d+)").matcher(message);
        assertTrue(message, left.find());
        int minutes = Integer.parseInt(left.group(1)), seconds = Integer.parseInt(left.group(2));
        assertTrue(message, seconds < 60 && minutes * 60 + seconds > app.server.records.lockSeconds - 60);
    }

    @Test
    public void savedAndUpdatedRecordIsLoggedWithTheAppsVersion() throws Exception {
        String edit = host.exec("LocalStoragePlugin", "storageActionV1", record("Grace", recordId));
        app.runUntil(() -> host.last(edit) != null);
        EventLogsDaoHelper logs = SyncedWebApp.get(EventLogsDaoHelper.class);
        ExecutorService reader = Executors.newSingleThreadExecutor(); // Room refuses the main thread
        String[] all = {""};
        Await.until(() -> {
            try {
                all[0] = String.join("\n", reader.submit(() -> logs.getFormattedEventLogs(SyncedWebApp.DEVICE)).get());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return all[0].contains(" submitted (app ") && all[0].contains(" updated (app ");
        });
        String named = "(app guid-" + APP + " 1.0)"; // the app's guid and version, as installed
        assertTrue(all[0], all[0].contains(" submitted " + named) && all[0].contains(" updated " + named));
    }

    private static String record(String name, String id) {
        return "[{\"formId\":\"form-1\",\"metaData\":{\"formId\":\"form-1\"" + (id == null ? "" : ",\"recordId\":\"" + id + "\"") + "},"
                + "\"widgets\":[{\"widgetDataGenyId\":\"name\",\"widgetDataType\":\"Jtext\",\"widgetValue\":\"" + name + "\"}]}]";
    }

    /** Another user's device of the tenant checks the record out. */
    private JsonObject takeLock() throws Exception {
        app.server.tenants.addUser(TENANT, "Bob", "", Tenants.AUTH_NORMAL);
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + "lockDocs/checkout").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + EnrolledTenant.token(app.server.baseUrl(), "Bob"));
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"appId\":\"" + APP + "\",\"environmentId\":\"" + ENV + "\",\"recordId\":\"" + recordId + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
