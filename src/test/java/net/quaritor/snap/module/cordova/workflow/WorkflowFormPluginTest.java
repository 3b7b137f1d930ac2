/*
 * Before each test, a signed-in requester is set up whose app and environment roles cover form-1,
 * and the push queue row for form-1 is stored on the device. Most tests open the app through
 * openSignedIn, which also runs the user-details fetch and waits for its row. WorkflowFormPlugin
 * actions are called through the host, and runUntil waits for each asynchronous callback. Results
 * are checked on both sides: the plugin's answers, the device's record store, the files the
 * server's records keep, and direct HTTP calls made with send, which BusinessAppRequestTest also
 * uses.
 */
package net.quaritor.snap.module.cordova.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.room.entity.WorkFlowReplicationsEntity;
import net.quaritor.snap.database.UserInfoDaoHelper;
import net.quaritor.snap.database.WorkflowReplicationsDaoHelper;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.module.newtaskmanager.Keys;
import net.quaritor.snap.module.newtaskmanager.WorkRequestData;
import net.quaritor.snap.module.newtaskmanager.legacy.TaskGroupRegistry;
import net.quaritor.snap.module.newtaskmanager.legacy.taskgroup.ParallelWorkRequestGroup;
import net.quaritor.snap.module.newtaskmanager.legacy.tasks.idpLogin.BusinessAppFetchUserDetailsWorkRequest;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.EnrolledTenant;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;
import tenantserver.TenantServer;
import tenantserver.Tenants;

/**
 * A workflow app's requests through WorkflowFormPlugin, against the tenant server stand-in: with the
 * signed-in user's details fetched (their sys id, roles stored), the form saved on the device is sent
 * for approval (pushLocalRecordsToServer, its photo uploaded to S3 first) and comes back in the
 * user's requests (getRequests), or is deleted before it is sent (deleteRequest); a sent request is
 * edited and tracked; another user's request is approved, also with a signature uploaded to S3 first.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFormPluginTest {
    /** A leave request as the form saves it (LocalStoragePlugin storageActionV1). */
    private static final String LEAVE_REQUEST = "[{\"formId\":\"form-1\",\"state\":1,\"metaData\":{\"formId\":\"form-1\"},"
            + "\"widgets\":[{\"widgetDataGenyId\":\"reason\",\"widgetDataType\":\"Jtext\",\"widgetType\":\"textbox\",\"widgetValue\":\"Leave\"}]}]";

    /**
     * Replaced before each test and stopped after it.
     */
    private SyncedWebApp app;
    /**
     * Kept so tests can query the server directly as the signed-in requester.
     */
    private String adaToken;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(2);
        Tenants.User ada = app.server.tenants.addUser(SyncedWebApp.TENANT, "Ada", "", Tenants.AUTH_NORMAL);
        // a requester of the app in its environment
        ada.appRoles.add(JsonParser.parseString("{\"appId\":\"41\",\"userRoles\":[{\"roleId\":7,\"roleName\":\"Requester\",\"appElements\":[{\"entityId\":\"form-1\",\"entityType\":1,\"permissions\":[\"View\"]}]}]}"));
        // The environment role links the app's environment to role 7, the one declared in the app
        // roles above.
        ada.environmentRoles.add(JsonParser.parseString("{\"appId\":41,\"environmentId\":3,\"roleIds\":[7]}"));
        // The token is stored as the device's access token, so the app's requests carry this
        // user's identity.
        adaToken = EnrolledTenant.token(app.server.baseUrl(), "Ada");
        SyncedWebApp.get(AppSharedPreferences.class).setAccessToken(SyncedWebApp.DEVICE, adaToken);
        // the push queue row the installer leaves for each form (InstallationManager.queuePushInstallations)
        WorkFlowReplicationsEntity push = new WorkFlowReplicationsEntity();
        // The row's ids must match the app, environment, device and form the tests use, or a push
        // for form-1 would not find its queue entry.
        push.setAppId(SyncedWebApp.APP);
        push.setAppVersion("1.0");
        push.setDeviceId(SyncedWebApp.DEVICE);
        push.setEnvironmentId(SyncedWebApp.ENV);
        push.setBatchIdInProgress("");
        push.setFormId("form-1");
        // The replication id combines the form id, app version and the PUSH suffix.
        push.setWorkFlowReplicationId("form-1-1.0-PUSH");
        // Stored before any test opens the app.
        SyncedWebApp.get(WorkflowReplicationsDaoHelper.class).insertOrUpdateReplicationEntity(push);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void savedRequestIsSentAndListed() throws Exception {
        WebAppHost host = openSignedIn();

        // await makes sure the save finishes before the push reads the saved records.
        host.await(host.exec("LocalStoragePlugin", "storageActionV1", LEAVE_REQUEST));
        // itemTypeId T1 is the item type the server's request paths use throughout.
        String push = host.exec("WorkflowFormPlugin", "pushLocalRecordsToServer", "[{\"formId\":\"form-1\",\"itemTypeId\":\"T1\"}]");
        app.runUntil(() -> host.last(push) != null);
        // The message is the assertion text, so a failed push shows its cause.
        assertEquals(host.last(push).getMessage(), PluginResult.Status.OK.ordinal(), host.last(push).getStatus());

        String requests = host.exec("WorkflowFormPlugin", "getRequests", "[{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\"}]");
        app.runUntil(() -> host.last(requests) != null);
        // The first request the server receives is expected to be numbered REQ-1.
        assertTrue(host.last(requests).getMessage(), host.last(requests).getMessage().contains("REQ-1"));
        // the text as the form held it, sent and read back
        assertTrue(host.last(requests).getMessage(), host.last(requests).getMessage().contains("Leave"));
    }

    /** A saved request is sent by the background sync that the app starts when it registers its menu (WorkFlowSyncHandler through ReplicationService). */
    @Test
    public void savedRequestIsSentByTheBackgroundSync() throws Exception {
        // the form's workflow item type, as the app's form model names it
        Files.writeString(Path.of(SyncedWebApp.get(StorageHelper.class).getFormModelPath(SyncedWebApp.DEVICE, WebAppHost.APP_ID, SyncedWebApp.ENV)),
                "{\"forms\":{\"form-1\":{\"itemTypeId\":\"T1\"}}}");
        // The form model naming T1 is written before the app opens and before the sync is started.
        WebAppHost host = openSignedIn();
        // storageActionV1 answers with the saved record's id, which the wait below watches.
        String id = host.await(host.exec("LocalStoragePlugin", "storageActionV1", LEAVE_REQUEST)).getStrMessage();
        // on Wi-Fi, where the tenant allows syncing (NetworkSettingHelper)
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A capabilities object with Wi-Fi transport and internet, attached to the active network,
        // so a check of the current network sees Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);

        // The registration's own result is never awaited; the test watches only the effect of the
        // sync it starts.
        host.exec("WorkflowFormPlugin", "registerMenuSelectionCallback", "[]");
        // The record's removal from the device store is taken as the sign that the sync sent it.
        app.runUntil(() -> SyncedWebApp.store().getAppRecord(SyncedWebApp.APP, SyncedWebApp.ENV, SyncedWebApp.DEVICE, id) == null);
        // The server's item list for the requester must then contain the request's text.
        assertTrue(send(app.server, "GET", "device/workFlowItemTypes/T1/items", adaToken, null).toString().contains("Leave"));
    }

    /** A saved request's photo is uploaded to S3 (the stand-in's files) before the request is sent, which names it among its attachments. */
    @Test
    public void photoOfSavedRequestIsUploadedWithIt() throws Exception {
        WebAppHost host = openSignedIn();
        // the connect answer's Cognito region, as enrolment keeps it
        SyncedWebApp.get(AppSharedPreferences.class).setRegionName(SyncedWebApp.DEVICE, "us-east-1");
        // The photo lives in the app's cache directory, and its absolute path goes into the
        // widget's assets.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        // Five bytes, so the size of the uploaded file can be checked against this one.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        host.await(host.exec("LocalStoragePlugin", "storageActionV1", "[{\"formId\":\"form-1\",\"state\":1,\"metaData\":{\"formId\":\"form-1\"},"
                + "\"widgets\":[{\"widgetDataGenyId\":\"receipt\",\"widgetDataType\":\"Jimage\",\"widgetType\":\"camera\","
                + "\"widgetValue\":{\"assets\":[{\"localPath\":\"" + photo.getAbsolutePath() + "\"}]}}]}]"));
        // The push is made only after the save above has been awaited, so the saved record with
        // its asset is there to send.
        String push = host.exec("WorkflowFormPlugin", "pushLocalRecordsToServer", "[{\"formId\":\"form-1\",\"itemTypeId\":\"T1\"}]");
        app.runUntil(() -> host.last(push) != null);
        assertEquals(host.last(push).getMessage(), PluginResult.Status.OK.ordinal(), host.last(push).getStatus());

        // Uploads land under the server's records in app_assets/tenant_<id>/app_<id>; exactly one
        // file of the same five bytes is expected.
        File[] uploaded = app.server.records.file("app_assets/tenant_" + WebAppHost.TENANT_ID + "/app_" + WebAppHost.APP_ID).toFile().listFiles();
        assertEquals(1, uploaded.length);
        assertEquals(5, uploaded[0].length());
        String requests = host.exec("WorkflowFormPlugin", "getRequests", "[{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\"}]");
        app.runUntil(() -> host.last(requests) != null);
        // The listed request must name the uploaded file, which ties the sent record to its
        // upload.
        assertTrue(host.last(requests).getMessage(), host.last(requests).getMessage().contains(uploaded[0].getName()));
    }

    /** A request saved on the device is deleted before it is sent (deleteRequest), and nothing of it is left to send. */
    @Test
    public void savedRequestIsDeletedBeforeItIsSent() throws Exception {
        // Opened without the user-details fetch, since the delete touches only the device's store.
        WebAppHost host = app.open();
        String id = host.await(host.exec("LocalStoragePlugin", "storageActionV1", LEAVE_REQUEST)).getStrMessage();

        // call answers synchronously; the record id is the single argument.
        assertEquals(PluginResult.Status.OK.ordinal(), host.call("WorkflowFormPlugin", "deleteRequest", "[\"" + id + "\"]").getStatus());
        assertNull(SyncedWebApp.store().getAppRecord(SyncedWebApp.APP, SyncedWebApp.ENV, SyncedWebApp.DEVICE, id));
    }

    /** Another user's request waits for Ada's approval (getApprovals, getApproval); she approves it (actionRequest) and its requester sees it approved. */
    @Test
    public void approverApprovesAnotherUsersRequest() throws Exception {
        // A second user makes the request that the signed-in requester will approve.
        app.server.tenants.addUser(SyncedWebApp.TENANT, "Bob", "", Tenants.AUTH_NORMAL);
        String bob = EnrolledTenant.token(app.server.baseUrl(), "Bob");
        // The second user's request carries the reason "Travel"; data[0] of the answer holds both
        // workflowItemSysId and approvalSysId.
        JsonObject item = send(app.server, "POST", "device/workFlowItemTypes/T1/items?appVersionId=1.0", bob,
                "{\"documents\":[{\"dataJson\":{\"widgets\":{\"reason\":{\"type\":\"textbox\",\"value\":[{\"text\":\"Travel\"}]}}}}]}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        WebAppHost host = openSignedIn();

        String approvals = host.exec("WorkflowFormPlugin", "getApprovals", "[{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\"}]");
        app.runUntil(() -> host.last(approvals) != null);
        assertTrue(host.last(approvals).getMessage(), host.last(approvals).getMessage().contains("Travel"));

        // The JSON is left without its closing brace, so it can be closed as is or extended with
        // an action field first.
        String approval = "{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\",\"workflowItemSysId\":\""
                + item.get("workflowItemSysId").getAsString() + "\",\"workflowApprovalSysId\":\"" + item.get("approvalSysId").getAsString() + "\"";
        String detail = host.exec("WorkflowFormPlugin", "getApproval", "[" + approval + "}]");
        app.runUntil(() -> host.last(detail) != null);
        assertTrue(host.last(detail).getMessage(), host.last(detail).getMessage().contains("Travel"));

        String approve = host.exec("WorkflowFormPlugin", "actionRequest", "[" + approval + ",\"action\":\"Approve\"}]");
        app.runUntil(() -> host.last(approve) != null);
        assertEquals(host.last(approve).getMessage(), PluginResult.Status.OK.ordinal(), host.last(approve).getStatus());
        // Read as the requester, the item's approvalStatusName must now be Approved.
        assertEquals("Approved", send(app.server, "GET", "device/workFlowItemTypes/T1/items/" + item.get("workflowItemSysId").getAsString(), bob, null)
                .getAsJsonObject("data").get("approvalStatusName").getAsString());
    }

    /** An approval signed by the approver: the signature is uploaded to S3 first, the action names it, and the device's copy is removed. */
    @Test
    public void signedApprovalUploadsTheSignature() throws Exception {
        app.server.tenants.addUser(SyncedWebApp.TENANT, "Bob", "", Tenants.AUTH_NORMAL);
        // The request is created by the second user, with no widgets.
        JsonObject item = send(app.server, "POST", "device/workFlowItemTypes/T1/items?appVersionId=1.0", EnrolledTenant.token(app.server.baseUrl(), "Bob"),
                "{\"documents\":[{\"dataJson\":{\"widgets\":{}}}]}").getAsJsonArray("data").get(0).getAsJsonObject();
        WebAppHost host = openSignedIn();
        SyncedWebApp.get(AppSharedPreferences.class).setRegionName(SyncedWebApp.DEVICE, "us-east-1");
        File signature = new File(RuntimeEnvironment.getApplication().getCacheDir(), "signature.png");
        // Four bytes, matched by the length check on the uploaded file.
        Files.write(signature.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        // actionSignatureAssetUrl holds the signature's absolute path on the device.
        String approve = host.exec("WorkflowFormPlugin", "actionRequest", "[{\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\",\"action\":\"Approve\","
                + "\"workflowItemSysId\":\"" + item.get("workflowItemSysId").getAsString() + "\",\"workflowApprovalSysId\":\""
                + item.get("approvalSysId").getAsString() + "\",\"actionSignatureAssetUrl\":\"" + signature.getAbsolutePath() + "\"}]");
        app.runUntil(() -> host.last(approve) != null);
        assertEquals(host.last(approve).getMessage(), PluginResult.Status.OK.ordinal(), host.last(approve).getStatus());
        // Signatures go to an approval_assets folder below the app's asset folder.
        File[] uploaded = app.server.records.file("app_assets/tenant_" + WebAppHost.TENANT_ID + "/app_" + WebAppHost.APP_ID + "/approval_assets").toFile().listFiles();
        assertEquals(1, uploaded.length);
        assertEquals(4, uploaded[0].length());
        // The device's copy of the signature is gone once the approval has gone through.
        assertFalse(signature.exists());
    }

    /** Ada loads her sent request for editing (getRequestForEdit), resubmits it changed (editRecord) and tracks it (trackRequest). */
    @Test
    public void requesterEditsAndTracksSentRequest() throws Exception {
        // The request is created on the server by the requester, with the reason "Leave".
        String id = send(app.server, "POST", "device/workFlowItemTypes/T1/items?appVersionId=1.0", adaToken,
                "{\"documents\":[{\"dataJson\":{\"widgets\":{\"reason\":{\"type\":\"textbox\",\"value\":[{\"text\":\"Leave\"}]}}}}]}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("workflowItemSysId").getAsString();
        WebAppHost host = openSignedIn();
        // Left without its closing brace, so it can serve as the arguments of several actions and
        // as the base of the edit.
        String request = "{\"formId\":\"form-1\",\"workFlowItemTypeId\":\"T1\",\"appVersion\":\"1.0\",\"workflowItemSysId\":\"" + id + "\"";

        String load = host.exec("WorkflowFormPlugin", "getRequestForEdit", "[" + request + "}]");
        app.runUntil(() -> host.last(load) != null);
        // The message is a JSON string whose content is the record's text; parsing it once unwraps
        // that text.
        String record = JsonParser.parseString(host.last(load).getMessage()).getAsString();
        assertTrue(record, record.contains("Leave"));
        // The edit carries the same ids plus formData holding the record with its text changed.
        JsonObject edit = JsonParser.parseString(request + "}").getAsJsonObject();
        edit.addProperty("formData", record.replace("Leave", "Sick leave"));
        String resubmit = host.exec("WorkflowFormPlugin", "editRecord", "[" + edit + "]");
        app.runUntil(() -> host.last(resubmit) != null);
        assertEquals(host.last(resubmit).getMessage(), PluginResult.Status.OK.ordinal(), host.last(resubmit).getStatus());
        // The server's copy of the item must now hold the changed text.
        assertTrue(send(app.server, "GET", "device/workFlowItemTypes/T1/items/" + id, adaToken, null).toString().contains("Sick leave"));

        String track = host.exec("WorkflowFormPlugin", "trackRequest", "[" + request + "}]");
        app.runUntil(() -> host.last(track) != null);
        // Tracking the request must show a Resubmitted step after the edit.
        assertTrue(host.last(track).getMessage(), host.last(track).getMessage().contains("Resubmitted"));
    }

    /** The app opened, with the signed-in user's details (sys id, roles) fetched as the app does after sign-in. */
    private WebAppHost openSignedIn() throws Exception {
        // Opens the app first, then queues the fetch of the signed-in user's details in a parallel
        // task group for the device.
        WebAppHost host = app.open();
        WorkRequestData data = new WorkRequestData();
        data.put(Keys.Companion.getDeviceId(), SyncedWebApp.DEVICE);
        data.put(Keys.Companion.getAppId(), WebAppHost.APP_ID);
        data.put(Keys.Companion.getEnvironmentId(), SyncedWebApp.ENV);
        // Apps whose permissions were revoked are not closed during this fetch.
        data.put(Keys.Companion.getShouldCloseRevokedPermissionApps(), false);
        TaskGroupRegistry.INSTANCE.submitToGroup(BusinessAppFetchUserDetailsWorkRequest.class,
                SyncedWebApp.DEVICE + "_FETCH_USER_DETAILS_TASK_GROUP", data, ParallelWorkRequestGroup.class);
        UserInfoDaoHelper users = SyncedWebApp.get(UserInfoDaoHelper.class);
        // Waits until the user info row for the device exists, so callers act with the user's sys
        // id and roles in place.
        app.runUntil(() -> users.getUserInfo(SyncedWebApp.DEVICE) != null);
        return host;
    }

    /** A call to the server as a user's device (another one, or the user's own elsewhere) would make it. */
    static JsonObject send(TenantServer server, String method, String path, String token, String body) throws Exception {
        // The path is added straight onto the server's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // The token is sent as a Bearer Authorization header, so the server sees the call as that
        // user's device.
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // Output is turned on only when there is a body; doing so on HttpURLConnection would turn
        // a GET into a POST.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so send returns only for answers whose status
        // is a success.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
