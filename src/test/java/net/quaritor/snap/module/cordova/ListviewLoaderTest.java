/*
 * Saves a form record through the local storage plugin, then works on it with the list view
 * loader. One test deletes the record by app, record and environment. The other lists it through a
 * list-view configuration that names the record's form. The app store is read directly to confirm
 * what the plugin changed, and a synced web app is created before each test and stopped after it.
 */
package net.quaritor.snap.module.cordova;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.DEVICE;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;

/** A record the web app saved is listed (ListviewLoader getlistViewRecordsV1) and deleted from its list (deleteRecord). */
@RunWith(RobolectricTestRunner.class)
public class ListviewLoaderTest {
    /**
     * Created before each test; each test opens its own host from it.
     */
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
        // storageActionV1 saves the form and answers with the new record id, which both the store
        // lookup and the delete use.
        String recordId = host.await(host.exec("LocalStoragePlugin", "storageActionV1",
                "[{\"formId\":\"form-1\",\"metaData\":{\"formId\":\"form-1\"},\"widgets\":[]}]")).getStrMessage();
        // The record exists in the store under this app, environment and device before the delete.
        assertNotNull(store().getAppRecord(APP, ENV, DEVICE, recordId));

        // The delete names the app, the record and the environment; the device is not passed in.
        PluginResult deleted = host.await(host.exec("ListviewLoader", "deleteRecord",
                "[{\"appId\":\"" + APP + "\",\"recordId\":\"" + recordId + "\",\"environmentId\":\"" + ENV + "\"}]"));
        assertEquals(PluginResult.Status.OK.ordinal(), deleted.getStatus());
        // After an OK answer the store no longer returns the record.
        assertEquals(null, store().getAppRecord(APP, ENV, DEVICE, recordId));
    }

    @Test
    public void savedRecordIsListedWithTheListViewsWidgets() throws Exception {
        WebAppHost host = app.open();
        // The saved record carries one text widget with the id name and the value Ada.
        String recordId = host.await(host.exec("LocalStoragePlugin", "storageActionV1", "[{\"formId\":\"form-1\",\"metaData\":{\"formId\":\"form-1\"},"
                + "\"widgets\":[{\"widgetDataGenyId\":\"name\",\"widgetDataType\":\"Jtext\",\"widgetValue\":\"Ada\"}]}]")).getStrMessage();

        // Here appId is sent as a number, while the delete above sends it as a string. The
        // configuration ties the list to form-1, the form the record was saved under, with 10
        // records per page.
        PluginResult listed = host.await(host.exec("ListviewLoader", "getlistViewRecordsV1", "[{\"appId\":" + APP + ",\"environmentId\":\"" + ENV
                + "\",\"widgetDataGenyId\":\"list-1\",\"configuration\":{\"widgetDataGenyId\":\"list-1\",\"widgetConfiguration\":"
                + "{\"formDataGenyId\":\"form-1\",\"recordsPerPage\":10}}}]"));
        assertEquals(PluginResult.Status.OK.ordinal(), listed.getStatus());
        JsonObject list = JsonParser.parseString(listed.getStrMessage()).getAsJsonObject();
        // The count arrives as the string "1", not as a number.
        assertEquals("update", list.get("state").getAsString());
        assertEquals("1", list.get("totalRecordCount").getAsString());
        // value is itself a JSON string holding the row array, so it is parsed a second time.
        JsonObject row = JsonParser.parseString(list.get("value").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(recordId, row.get("recordId").getAsString());
        assertTrue(row.get("editable").getAsBoolean());
        // A row's widget exposes the saved value as fieldValue.
        assertEquals("Ada", row.getAsJsonArray("widgets").get(0).getAsJsonObject().get("fieldValue").getAsString());
    }
}
