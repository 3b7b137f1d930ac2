package net.quaritor.snap.module.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quaritor.snap.module.appdatasync.SyncedWebApp;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.StorageHelper;

/**
 * FileUploadPlugin: a file the user picks is copied into the app's folder and handed to the web
 * app; an S3 asset is downloaded into the public Downloads folder by the system download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadPluginTest {
    private SyncedWebApp app;
    private WebAppHost host;

    @Before
    public void open() throws Exception {
        app = new SyncedWebApp(1);
        host = app.open();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPickedFileIsCopiedIntoTheAppAndHandedToTheWebApp() throws Exception {
        byte[] pdf = "%PDF-1.4 site report".getBytes(StandardCharsets.UTF_8);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        Files.write(picked.toPath(), pdf);

        String callbackId = host.exec("FileUploadPlugin", "uploadFile", "[{\"whiteList\":[\"PDF\"],\"blackList\":[],\"maxFileSize\":1,\"unit\":\"MB\"}]");
        Intent browser = host.startedForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, browser.getAction());
        host.finishStarted(browser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

        PluginResult result = host.await(callbackId);
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject file = new JSONObject(result.getMessage());
        assertEquals("report", file.getString("name"));
        assertFalse(file.getBoolean("overSize"));
        assertTrue(file.getString("content"), file.getString("content").endsWith(Base64.encodeToString(pdf, Base64.NO_WRAP)));
        String copy = file.getString("path");
        assertTrue(copy, copy.startsWith(SyncedWebApp.get(StorageHelper.class).getAppFilesDirectory(SyncedWebApp.DEVICE, WebAppHost.APP_ID, SyncedWebApp.ENV)));
        assertArrayEquals(pdf, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void aPickedFileOfAnotherTypeIsRefusedAndAnOversizedOneIsNotRead() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), new byte[2048]);
        assertEquals("2", pick(picked, "{\"whiteList\":[\"pdf\"],\"blackList\":[],\"maxFileSize\":1,\"unit\":\"MB\"}").getMessage());
        JSONObject oversized = new JSONObject(pick(picked, "{\"whiteList\":[\"txt\"],\"blackList\":[],\"maxFileSize\":1,\"unit\":\"KB\"}").getMessage());
        assertTrue(oversized.getBoolean("overSize"));
        assertFalse(oversized.has("content"));
    }

    /** The web app asks for a file with the rules, the user picks it in the document browser; what the web app gets. */
    private PluginResult pick(File picked, String rules) throws Exception {
        String callbackId = host.exec("FileUploadPlugin", "uploadFile", "[" + rules + "]");
        host.finishStarted(host.startedForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return host.await(callbackId);
    }

    @Test
    public void anS3AssetIsDownloadedIntoDownloadsAndANameLeavingItIsRefused() throws Exception {
        String url = app.server.baseUrl() + "files/app_assets/tenant_" + WebAppHost.TENANT_ID + "/app_" + WebAppHost.APP_ID + "/report.pdf";
        host.call("FileUploadPlugin", "downloadS3File", new JSONArray().put(url).put("../report.pdf").toString());
        host.call("FileUploadPlugin", "downloadS3File", new JSONArray().put(url).put("report.pdf").toString());

        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")),
                shadowOf(request).getDestination());
    }

    @Test
    public void aFinishedDownloadTheWebAppDidNotStartLeavesItOpen() {
        host.plugin("FileUploadPlugin"); // loaded, as the web app's first call to it loads it, and listening for finished downloads
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L)); // another part of the app's download
        WebAppHost.idle();
        assertFalse(host.activity.isFinishing());
    }
}
