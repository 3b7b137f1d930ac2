/*
 * Each test makes its own SyncedWebApp, gives the tenant's first app a page element "page-1" with
 * an access type, and creates a request on the server through WorkflowFormPluginTest.send. It then
 * opens the app and waits until the device has stored the access type for page-1, so the plugin
 * action runs only after that fetch. One test deletes the request and then finds the server lookup
 * failing; the other reads a page of requests and checks the edit and delete flags on it.
 */
package net.quaritor.snap.module.cordova.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import preferences.AppSharedPreferences;
import tenantserver.Tenants;

/**
 * A business app's request on the server, deleted from the app (WorkflowFormPlugin
 * deleteBusinessAppRecord, WorkFlowDeleteRequest), with its page's access type as the app fetched
 * it when it opened (device/apps/accessTypes); a page of its requests (getRequests).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessAppRequestTest {
    private SyncedWebApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void sentRequestIsDeletedOnTheServer() throws Exception {
        app = new SyncedWebApp(4);
        app.server.tenants.addUser(SyncedWebApp.TENANT, "Ada", "", Tenants.AUTH_NORMAL);
        // The user's token is stored as the device's access token, so the app's own calls act as
        // that user, and the same token is kept for the direct server calls.
        String ada = EnrolledTenant.token(app.server.baseUrl(), "Ada");
        SyncedWebApp.get(AppSharedPreferences.class).setAccessToken(SyncedWebApp.DEVICE, ada);
        JsonArray elements = new JsonArray();
        // This element uses AccessType 1; the second test uses 2, which its comment calls public.
        elements.add(JsonParser.parseString("{\"EntityId\":\"page-1\",\"DataGenyId\":\"form-1\",\"EntityType\":1,\"AccessType\":1}"));
        // The Elements array is added to the first app record the server holds for the tenant.
        app.server.records.apps.get(SyncedWebApp.TENANT).get(0).add("Elements", elements);
        // The request is created straight on the server as that user, and its id is read from
        // data[0].workflowItemSysId of the answer.
        String id = WorkflowFormPluginTest.send(app.server, "POST", "v3/device/workFlowItemTypes/T1/items?appVersionId=1.0", ada, "{\"documents\":[{\"dataJson\":{\"widgets\":{}}}]}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("workflowItemSysId").getAsString();
        WebAppHost host = app.open();
        // The check polls for the access row of page-1 for this device and app; until that row
        // exists, the delete action could run before the app knows the page's access.
        app.runUntil(() -> SyncedWebApp.get(AppElementsAccessTypeDaoHelper.class).getAppElementAccess(SyncedWebApp.DEVICE, WebAppHost.APP_ID, "page-1") != null);

        // The entityId names the page whose stored access type applies to the delete.
        String delete = host.exec("WorkflowFormPlugin", "deleteBusinessAppRecord",
                "[{\"itemTypeId\":\"T1\",\"appVersion\":\"1.0\",\"entityId\":\"page-1\",\"workflowItemSysId\":\"" + id + "\"}]");
        app.runUntil(() -> host.last(delete) != null);
        // The plugin's message is the assertion text, so a failure shows why the delete was
        // refused.
        assertEquals(host.last(delete).getMessage(), PluginResult.Status.OK.ordinal(), host.last(delete).getStatus());
        // After the delete, the same user's lookup of the id answers with isSuccess false.
        assertFalse(WorkflowFormPluginTest.send(app.server, "GET", "v3/device/workFlowItemTypes/T1/items/" + id, ada, null).get("isSuccess").getAsBoolean());
    }

    /** A page of the app's requests on the server (getRequests, paged from contract 11) may be edited and deleted, as public access allows. */
    @Test
    public void requestsOfAPublicFormMayBeEditedAndDeleted() throws Exception {
        app = new SyncedWebApp(4);
        JsonArray elements = new JsonArray();
        elements.add(JsonParser.parseString("{\"EntityId\":\"page-1\",\"DataGenyId\":\"form-1\",\"EntityType\":1,\"AccessType\":2}"));
        app.server.records.apps.get(SyncedWebApp.TENANT).get(0).add("Elements", elements);
        // a public form's request is sent with the device's token (no user signs in)
        WorkflowFormPluginTest.send(app.server, "POST", "public/device/workFlowItemTypes/T1/items?appVersionId=1.0", SyncedWebApp.get(AppSharedPreferences.class).getToken(SyncedWebApp.DEVICE), "{\"documents\":[{\"dataJson\":{\"widgets\":{}}}]}");
        WebAppHost host = app.open();
        app.runUntil(() -> SyncedWebApp.get(AppElementsAccessTypeDaoHelper.class).getAppElementAccess(SyncedWebApp.DEVICE, WebAppHost.APP_ID, "page-1") != null);

        // Passing entityId lets the plugin read the access type stored for page-1 when it builds
        // the page of requests.
        String requests = host.exec("WorkflowFormPlugin", "getRequests", "[{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\",\"entityId\":\"page-1\"}]");
        app.runUntil(() -> host.last(requests) != null);
        JsonObject page = JsonParser.parseString(host.last(requests).getStrMessage()).getAsJsonObject();
        // The one request posted above is expected to appear under the number REQ-1.
        assertTrue(page.toString(), page.get("records").toString().contains("REQ-1"));
        assertTrue(page.toString(), page.get("isEdit").getAsBoolean());
        assertTrue(page.toString(), page.get("isDelete").getAsBoolean());
    }
}
