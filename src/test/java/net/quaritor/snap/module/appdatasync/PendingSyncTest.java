/*
 * The test saves a record through storageActionV1, then takes the network away and asks
 * syncAppData to sync, which answers ERROR. It waits until replication is idle and the device's
 * replication queue still holds entries, checks the server has no copy, then restores the network
 * and broadcasts a connectivity change. It passes once the server holds the record.
 * SyncedWebApp.stop, called after the test, waits for any replication still running before
 * stopping the server.
 */
package net.quaritor.snap.module.appdatasync;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.TENANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quaritor.snap.testing.WebAppHost;

/**
 * A record submitted while the device is offline waits in the sync queue (ReplicationService)
 * and is pushed once the network comes back (ConnectivityReceiver resumes the pending sync).
 */
@RunWith(RobolectricTestRunner.class)
public class PendingSyncTest {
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
    public void recordSubmittedOfflineIsPushedOnReconnect() throws Exception {
        WebAppHost host = app.open();
        String recordId = host.await(host.exec("LocalStoragePlugin", "storageActionV1", AppDataSyncTest.RECORD)).getStrMessage();
        // Leaves an active network without the internet capability, not no network at all.
        app.online(false);
        PluginResult sync = host.call("LocalStoragePlugin", "syncAppData",
                "[{\"appId\":\"" + APP + "\",\"formDataGenyId\":\"form-1\",\"environmentId\":\"" + ENV + "\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), sync.getStatus());
        // Both conditions together show the offline attempt has finished and left the record
        // queued, not merely that it has not started yet.
        app.runUntil(() -> !SyncedWebApp.get(ReplicationManager.class).isAnyReplicationActive()
                && !SyncedWebApp.get(ReplicationHandlerV1.class).getReplicationEntities(SyncedWebApp.DEVICE).isEmpty());
        assertNull(app.server.records.record(TENANT, APP, ENV, recordId));

        app.online(true);
        // Restoring capabilities alone starts nothing; this broadcast is what lets the pending
        // sync resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait is the assertion: runUntil throws "timed out" if the record never reaches the
        // server.
        app.runUntil(() -> app.server.records.record(TENANT, APP, ENV, recordId) != null);
    }
}
