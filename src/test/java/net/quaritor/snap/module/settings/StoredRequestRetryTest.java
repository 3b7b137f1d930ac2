package net.quaritor.snap.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;

/**
 * A web app's REST call made offline with storeAndRetry (NetworkHelperPlugin doHttpPost) is kept in
 * the global database's failed requests; once online, the app resends the stored requests
 * (checkForStoredRequestsRetrySending, NetworkSettingHelper), the server gets it and it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredRequestRetryTest {
    private SyncedWebApp app;
    private WebAppHost host;
    /** The web view's JavaScript bridge thread, on which cordova.exec reaches the plugins (not the main thread). */
    private final ExecutorService bridge = Executors.newSingleThreadExecutor();

    @Before
    public void open() throws Exception {
        app = new SyncedWebApp(1);
        host = app.open();
    }

    @After
    public void stop() {
        bridge.shutdownNow();
        app.stop();
    }

    private PluginResult exec(String action, JSONArray args) throws Exception {
        return host.await(bridge.submit(() -> host.exec("NetworkHelperPlugin", action, args.toString())).get());
    }

    @Test
    public void requestMadeOfflineIsKeptAndSentWhenTheAppResendsStoredRequests() throws Exception {
        String row = "{\"storeAndRetry\":true,\"appId\":\"" + SyncedWebApp.APP + "\",\"dataGenyId\":\"table-1\",\"externalSourceId\":\"3\",\"site\":\"Oslo\"}";
        JSONArray widget = new JSONArray().put(WebAppHost.APP_ID).put("table-1");
        app.online(false);
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("doHttpPost", new JSONArray().put("createRestAPI").put(row)).getStatus());
        assertEquals(row, new JSONArray(exec("getStoredFailedRequestsDataForAppWidget", widget).getStrMessage()).getString(0));
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("FailedNetworkRequestsRetryingService").get().size());

        app.online(true);
        assertEquals(PluginResult.Status.OK.ordinal(), exec("checkForStoredRequestsRetrySending", new JSONArray()).getStatus());
        assertEquals("0", exec("getStoredFailedRequestsCountForAppWidget", widget).getMessage());
        String rows = exec("doHttpPost", new JSONArray().put("dataRestAPI").put("{}")).getStrMessage();
        assertTrue(rows, rows.contains("Oslo"));
    }
}
