package net.quaritor.snap.module.cordova;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.DEVICE;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;

/** A record the web app saved is deleted from its list through ListviewLoader deleteRecord. */
@RunWith(RobolectricTestRunner.class)
public class ListviewLoaderTest {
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
    public void savedRecordIsDeleted() throws Exception {
        WebAppHost host = app.open();
        String recordId = host.await(host.exec("LocalStoragePlugin", "storageActionV1",
                "[{\"formId\":\"form-1\",\"metaData\":{\"formId\":\"form-1\"},\"widgets\":[]}]")).getStrMessage();
        assertNotNull(store().getAppRecord(APP, ENV, DEVICE, recordId));

        PluginResult deleted = host.await(host.exec("ListviewLoader", "deleteRecord",
                "[{\"appId\":\"" + APP + "\",\"recordId\":\"" + recordId + "\",\"environmentId\":\"" + ENV + "\"}]"));
        assertEquals(PluginResult.Status.OK.ordinal(), deleted.getStatus());
        assertEquals(null, store().getAppRecord(APP, ENV, DEVICE, recordId));
    }
}
