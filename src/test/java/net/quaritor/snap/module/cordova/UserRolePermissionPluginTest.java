package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import access.AccessType;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.module.deployment.ServerConnectionStore;
import net.quaritor.snap.testing.Await;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.IDPLoginActivity;
import net.quaritor.snap.ui.activities.TenantLogin;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.PreferenceUtils;
import net.quaritor.snap.utils.SnapUtils;
import preferences.AppSharedPreferences;
import tenantserver.Tenants;

/**
 * UserRolePermissionPlugin: a business app asks what the signed-in user may do on one of its
 * pages. The page's access type comes from the tenant's server when the app opens; a user not yet
 * signed in signs in at the identity provider first, which brings the user's roles and their
 * permissions from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRolePermissionPluginTest {
    private SyncedWebApp app;

    @Before
    public void install() throws Exception {
        app = new SyncedWebApp(4);
        Tenants.User alice = app.server.tenants.addUser(SyncedWebApp.TENANT, "alice", "secret", Tenants.AUTH_NORMAL);
        alice.appRoles.add(JsonParser.parseString("{\"appId\":\"" + SyncedWebApp.APP + "\",\"userRoles\":[{\"roleId\":9,\"roleName\":\"Inspector\","
                + "\"appElements\":[{\"entityId\":\"page-1\",\"entityType\":1,\"permissions\":[\"View\",\"Edit\"]}]}]}"));
        alice.environmentRoles.add(JsonParser.parseString("{\"appId\":" + SyncedWebApp.APP + ",\"environmentId\":" + SyncedWebApp.ENV + ",\"roleIds\":[9]}"));
        JsonArray elements = new JsonArray();
        elements.add(JsonParser.parseString("{\"EntityId\":\"page-1\",\"DataGenyId\":\"form-1\",\"EntityType\":1,\"AccessType\":1}"));
        elements.add(JsonParser.parseString("{\"EntityId\":\"page-2\",\"DataGenyId\":\"form-2\",\"EntityType\":1,\"AccessType\":2}"));
        app.server.records.apps.get(SyncedWebApp.TENANT).get(0).add("Elements", elements);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The page access types the server sent as the app opened are stored, and the app's screen is the one Android reports on top. */
    private void appOnTop() throws Exception {
        app.runUntil(() -> SyncedWebApp.get(AppElementsAccessTypeDaoHelper.class).getAppElementAccess(SyncedWebApp.DEVICE, WebAppHost.APP_ID, "page-2") != null);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), AppActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** A public page is answered Public with no sign-in, but on an Approvals header the user signs in; a page with no access type is answered Private. */
    @Test
    public void aPublicPageIsAnsweredWithoutASignInAndAPageWithNoAccessTypeAsPrivate() throws Exception {
        WebAppHost host = app.open();
        appOnTop();

        PluginResult publicPage = host.call("UserRolePermissionPlugin", "getAccessTypeWithPermissions", "[{\"entityType\":\"1\",\"entityId\":\"page-2\",\"headerStyle\":\"\"}]");
        assertEquals(publicPage.getMessage(), PluginResult.Status.OK.ordinal(), publicPage.getStatus());
        assertEquals(AccessType.Public.getValue(), new JSONObject(publicPage.getMessage()).getInt("accessType"));
        PluginResult noRow = host.call("UserRolePermissionPlugin", "getAccessTypeWithPermissions", "[{\"entityType\":\"1\",\"entityId\":\"page-3\",\"headerStyle\":\"\"}]");
        assertEquals(noRow.getMessage(), PluginResult.Status.OK.ordinal(), noRow.getStatus());
        assertEquals(AccessType.Private.getValue(), new JSONObject(noRow.getMessage()).getInt("accessType"));
        assertNull(host.startedForResult());

        String approvals = host.exec("UserRolePermissionPlugin", "getAccessTypeWithPermissions", "[{\"entityType\":\"1\",\"entityId\":\"page-2\",\"headerStyle\":\"Approvals\"}]");
        WebAppHost.idle();
        assertNull(host.last(approvals));
        Await.forResult(host.activity, IDPLoginActivity.class);
    }

    @Test
    public void aPrivatePageAsksTheUserToSignInAndAnswersTheirRolesPermissions() throws Exception {
        WebAppHost host = app.open();
        // the deployment the tenant was enrolled from and its API version, as enrolment keeps them
        EnrollmentConfig deployment = new EnrollmentConfig();
        deployment.setDeploymentId(Tenants.DEPLOYMENT_ID);
        deployment.setAuthUrl(app.server.baseUrl().replaceAll("/$", ""));
        deployment.setEnrollmentUrl(deployment.getAuthUrl());
        SnapUtils.saveDeploymentDetails(RuntimeEnvironment.getApplication(), new GsonHelper(), List.of(deployment));
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication(), SyncedWebApp.DEVICE).edit().putString("KEY_DEPLOYMENT_ID", Tenants.DEPLOYMENT_ID).commit();
        SyncedWebApp.get(ServerConnectionStore.class).saveAgentApiVersion(SyncedWebApp.DEVICE,
                SnapUtils.parseToken(SyncedWebApp.get(AppSharedPreferences.class).getToken(SyncedWebApp.DEVICE), new GsonHelper()), true);
        appOnTop();

        String asked = host.exec("UserRolePermissionPlugin", "getAccessTypeWithPermissions", "[{\"entityType\":\"1\",\"entityId\":\"page-1\",\"headerStyle\":\"\"}]");
        Intent started = Await.forResult(host.activity, IDPLoginActivity.class).intent;
        IDPLoginActivity login = Robolectric.buildActivity(IDPLoginActivity.class, started).setup().get();
        WebView page = login.findViewById(R.id.loginWebView);
        shadowOf(page).getWebViewClient().onPageStarted(page, TenantLogin.signIn(shadowOf(page).getLastLoadedUrl(), "alice", "secret"), null);
        app.runUntil(login::isFinishing);
        host.finishStarted(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        PluginResult answer = host.last(asked);
        assertEquals(answer.getMessage(), PluginResult.Status.OK.ordinal(), answer.getStatus());
        JSONObject access = new JSONObject(answer.getMessage());
        assertEquals(1, access.getInt("accessType"));
        String permissions = access.getJSONArray("permissions").toString(); // a JSON array, not its text
        assertTrue(permissions, permissions.contains("view") && permissions.contains("edit") && !permissions.contains("delete"));
        assertTrue(access.getBoolean("refreshHamburgerItems"));
    }
}
