/*
 * Checks NetworkHelperPlugin against the synced web app's tenant server, created before each test
 * and stopped after it. doHttpPost is sent an API type and a body to create, delete, group and
 * proxy data. doDownload stores a server file in the app's cache, and uploadAssetsToS3 sends local
 * files to the server's asset store. The test compares the answers with what the server then
 * holds.
 */
package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.StorageHelper;
import preferences.AppSharedPreferences;

/**
 * NetworkHelperPlugin: the web app's calls to the tenant's REST data, reports and proxy
 * (doHttpPost), its downloads (doDownload) and its asset uploads to S3 (uploadAssetsToS3), against
 * the tenant server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperPluginTest {
    /**
     * Twelve fixed bytes, used as the image content; each test checks that they arrive unchanged.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};

    private SyncedWebApp app;
    private WebAppHost host;

    @Before
    public void open() throws Exception {
        // A new app for each test, so the server's records start from its initial state every
        // time.
        app = new SyncedWebApp(1);
        host = app.open();
        // the connect answer's Cognito region, as enrolment keeps it
        SyncedWebApp.get(AppSharedPreferences.class).setRegionName(SyncedWebApp.DEVICE, "us-east-1");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Sends one doHttpPost with the API type and the body as a JSON string, and waits for its
     * result.
     */
    private PluginResult post(String apiType, String body) throws Exception {
        return host.await(host.exec("NetworkHelperPlugin", "doHttpPost", new JSONArray().put(apiType).put(body).toString()));
    }

    @Test
    public void restDataIsCreatedDeletedReportedAndProxied() throws Exception {
        PluginResult created = post("createRestAPI", "{\"site\":\"Oslo\",\"status\":\"open\"}");
        assertEquals(created.getMessage(), PluginResult.Status.OK.ordinal(), created.getStatus());
        post("createRestAPI", "{\"site\":\"Bergen\",\"status\":\"open\"}");
        post("createRestAPI", "{\"site\":\"Molde\",\"status\":\"closed\"}");
        // The created answer carries the new record's id, which the delete then uses.
        String oslo = new JSONObject(created.getStrMessage()).getString("id");
        assertEquals(PluginResult.Status.OK.ordinal(), post("deleteRestAPI", new JSONObject().put("id", oslo).toString()).getStatus());

        PluginResult grouped = post("chartReportDataGroupedAPI", "{\"groupBy\":\"status\"}");
        // With Oslo deleted, Bergen is open and Molde closed, so grouping by status counts 1 for
        // each. The keys come out sorted, closed before open.
        assertEquals(grouped.getStrMessage(), "[{\"key\":\"closed\",\"count\":1},{\"key\":\"open\",\"count\":1}]", grouped.getStrMessage());

        // The file is placed on the server so the proxy call has something to fetch.
        app.server.records.putFile("notes/today.txt", "field notes".getBytes(StandardCharsets.UTF_8));
        PluginResult proxied = post("blocklyProxyAPI", new JSONObject().put("url", app.server.baseUrl() + "files/notes/today.txt").toString());
        // The proxy answers with the fetched body as a plain string.
        assertEquals("field notes", proxied.getStrMessage());
    }

    @Test
    public void anImageIsDownloadedIntoTheAppsCache() throws Exception {
        app.server.records.putFile("app_assets/logo.png", PNG);
        // The second argument is a token that the answer echoes, so the page can match the
        // download to its request.
        PluginResult done = host.await(host.exec("NetworkHelperPlugin", "doDownload",
                new JSONArray().put(app.server.baseUrl() + "files/app_assets/logo.png").put("tile-3").toString()));
        assertEquals(done.getMessage(), PluginResult.Status.OK.ordinal(), done.getStatus());
        JSONObject answer = new JSONObject(done.getMessage());
        assertEquals("tile-3", answer.getString("token"));
        // The stored file keeps the .png extension of the URL.
        assertTrue(answer.getString("filePath"), answer.getString("filePath").endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(new File(answer.getString("filePath")).toPath()));
    }

    @Test
    public void assetsAreUploadedToS3WhereTheServerServesThem() throws Exception {
        // The photo is written into the app's cache directory for this device, app and
        // environment.
        File photo = new File(SyncedWebApp.get(StorageHelper.class).getAppCacheDirectory(SyncedWebApp.DEVICE, WebAppHost.APP_ID, SyncedWebApp.ENV), "photo.png");
        Files.write(photo.toPath(), PNG);
        // An empty fileId with a fileIdTemp describes a file not yet uploaded; filePath points at
        // the bytes to send.
        String files = new JSONArray().put(new JSONObject().put("fileName", "photo.png").put("fileId", "").put("fileIdTemp", "tmp-1")
                .put("filePath", photo.getAbsolutePath())).toString();

        // The file list goes as a JSON string inside the argument array.
        PluginResult uploaded = host.await(host.exec("NetworkHelperPlugin", "uploadAssetsToS3", new JSONArray().put(files).toString()));
        assertEquals(uploaded.getMessage(), PluginResult.Status.OK.ordinal(), uploaded.getStatus());
        JSONObject detail = new JSONArray(uploaded.getStrMessage()).getJSONObject(0);
        // The reported size equals the 12 bytes written.
        assertEquals(PNG.length, detail.getLong("fileSize"));
        // The server keeps the upload under restapi_assets for this tenant and app, stored under
        // the fileId from the answer.
        assertArrayEquals(PNG, Files.readAllBytes(app.server.records.file("app_assets/tenant_" + WebAppHost.TENANT_ID + "/app_"
                + WebAppHost.APP_ID + "/restapi_assets/" + detail.getString("fileId"))));
    }

    @Test
    public void anAssetWhoseFileIsGoneFailsWithItsCode() throws Exception {
        // No file exists at this path.
        String files = new JSONArray().put(new JSONObject().put("fileName", "gone.png").put("fileId", "").put("fileIdTemp", "tmp-2")
                .put("filePath", "/nowhere/gone.png")).toString();
        PluginResult failed = host.await(host.exec("NetworkHelperPlugin", "uploadAssetsToS3", new JSONArray().put(files).toString()));
        assertEquals(PluginResult.Status.ERROR.ordinal(), failed.getStatus());
        // The missing file fails the whole call with the value 1237 as its message.
        assertEquals("1237", failed.getMessage());
    }
}
