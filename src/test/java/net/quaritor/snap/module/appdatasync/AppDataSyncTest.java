package net.quaritor.snap.module.appdatasync;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.DEVICE;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.TENANT;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.datasource.provider.DaoProvider;
import net.quaritor.snap.R;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

/**
 * The web app's record jobs through LocalStoragePlugin in the running AppActivity, against the
 * tenant server stand-in: a form saved (storageActionV1), pushed by the sync the app starts after a
 * submit (syncAppData), and pulled back by the same sync into a fresh record database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSyncTest {
    private static final String SYNC = "[{\"appId\":\"" + APP + "\",\"formDataGenyId\":\"form-1\",\"environmentId\":\"" + ENV + "\"}]";
    static final String RECORD = "[{\"formId\":\"form-1\",\"metaData\":{\"formId\":\"form-1\"},"
            + "\"widgets\":[{\"widgetDataGenyId\":\"name\",\"widgetDataType\":\"Jtext\",\"widgetValue\":\"Ada\"}]}]";

    private SyncedWebApp app;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(1);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void savedRecordIsPushedAndPulledBackIntoAFreshDatabase() throws Exception {
        WebAppHost host = app.open();
        PluginResult saved = host.await(host.exec("LocalStoragePlugin", "storageActionV1", RECORD));
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());
        String recordId = saved.getStrMessage();

        assertEquals(PluginResult.Status.OK.ordinal(), host.call("LocalStoragePlugin", "syncAppData", SYNC).getStatus());
        app.runUntil(() -> app.server.records.record(TENANT, APP, ENV, recordId) != null
                && !SyncedWebApp.get(ReplicationManager.class).isAnyReplicationActive());
        assertTrue(app.server.records.record(TENANT, APP, ENV, recordId).contains("Ada"));

        RuntimeEnvironment.getApplication().deleteDatabase(DaoProvider.getDatabaseName(DEVICE));
        store().registerApp(APP, ENV, DEVICE);
        host.call("LocalStoragePlugin", "syncAppData", SYNC);
        app.runUntil(() -> store().getAppRecord(APP, ENV, DEVICE, recordId) != null);
        assertEquals("Ada", store().getAppRecord(APP, ENV, DEVICE, recordId).getWidgetDataList().get(0).getWidgetValue());
    }

    /** A sync the server refuses until the app is updated (701: the catalogue has a newer version) tells the user the app must be updated. */
    @Test
    public void aSyncRefusedUntilTheAppIsUpdatedSaysTheAppIsNotCompatible() throws Exception {
        app.server.records.apps.get(TENANT).get(0).addProperty("Version", "2.0");
        WebAppHost host = app.open();

        host.call("LocalStoragePlugin", "syncAppData", SYNC);
        String notCompatible = host.activity.getString(R.string.web_app_not_compatible_title);
        app.runUntil(() -> Await.shown(Await.titled(notCompatible)) != null);
    }
}
