package net.quaritor.snap.module.cordova.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.state.ReplicationState;
import datasourceentities.DataSourceReplicationsMetaEntity;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.module.datasyncengine.db.CustomReplicationDao;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;

/**
 * A data source that the tenant's server holds for the app is pulled when the app opens
 * (pullAppResources, pullDatasourceDocJson) and searched by the web app through DataSourcePlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourcePluginTest {
    private SyncedWebApp app;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(1);
        app.server.records.addDataSourceDoc(SyncedWebApp.TENANT, SyncedWebApp.APP, "ds-doc-1", "dataSource", JsonParser.parseString(
                "{\"dataSourceId\":\"ds-1\",\"rows\":[{\"id\":\"1\",\"city\":\"Oslo\"},{\"id\":\"2\",\"city\":\"Bergen\"}]}").getAsJsonObject());
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void dataSourcePulledWhenTheAppOpensIsSearched() throws Exception {
        WebAppHost host = app.open();
        String[] search = {host.exec("DataSourcePlugin", "getDataSource", "[\"city\",\"Os\",\"ds-1\",\"s1\"]")};
        app.runUntil(() -> {
            PluginResult result = host.last(search[0]);
            if (result != null && result.getStatus() == PluginResult.Status.OK.ordinal() && !result.getMessage().contains("\"status\":0")
                    && !result.getMessage().contains("\"status\":3")) {
                return true;
            }
            search[0] = host.exec("DataSourcePlugin", "getDataSource", "[\"city\",\"Os\",\"ds-1\",\"s1\"]");
            return false;
        });
        String found = host.last(search[0]).getMessage();
        assertTrue(found, found.contains("\"status\":2") && found.contains("Oslo") && !found.contains("Bergen"));

        // a saved choice (value "1") is looked up in the source: its value and the source's text for it
        JSONObject selected = new JSONObject(host.await(host.exec("DataSourcePlugin", "searchSelectedValue",
                "[\"city\",\"id\",\"1\",\"\",\"ds-1\",\"w1\"]")).getMessage());
        assertEquals("w1", selected.getString("widgetDataGenyId"));
        assertEquals("1", selected.getString("val"));
        assertEquals("Oslo", selected.getString("key"));
    }

    @Test
    public void aPullStartedByReopeningTheAppIsKnownAsThatAppsPull() throws Exception {
        WebAppHost host = app.open();
        DataSourceManager pulls = SyncedWebApp.get(DataSourceManager.class);
        String replicationId = SyncedWebApp.APP + "-" + SyncedWebApp.DEVICE;
        app.runUntil(() -> {
            DataSourceReplicationsMetaEntity stored = SyncedWebApp.get(CustomReplicationDao.class).getCustomReplication(SyncedWebApp.DEVICE, replicationId);
            return stored != null && stored.getReplicationState() == ReplicationState.STOPPED.getId() && !pulls.isReplicationRunning(SyncedWebApp.DEVICE);
        });

        // Reopened from the catalogue, the app pulls its data sources again. WorkManager starts the
        // pull's work on the main thread, so the pull stays under way while the main looper is left alone.
        host.controller.newIntent(host.activity.getIntent());
        for (long end = System.currentTimeMillis() + Await.TIMEOUT_MS; !pulls.isReplicationRunning(SyncedWebApp.DEVICE); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // what startDataSourceSyncForApp asks before it starts another pull of the app
        assertTrue(pulls.isReplicationRunning(SyncedWebApp.DEVICE, replicationId));
        app.runUntil(() -> !pulls.isReplicationRunning(SyncedWebApp.DEVICE));
    }
}
