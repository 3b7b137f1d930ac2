/*
 * The test seeds the server with an app record, an asset record whose parentRecordId points to it,
 * and the photo's bytes under a file key. It then opens the app, calls syncAppData and waits until
 * the device holds the asset record and reports it as no longer pending. Finally it reads the file
 * at the asset's local path and expects exactly the seeded bytes, so the test passes only if the
 * download resolved to that stored file.
 */
package net.quaritor.snap.module.appdatasync;

import static net.quaritor.snap.module.appdatasync.SyncedWebApp.APP;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.DEVICE;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.ENV;
import static net.quaritor.snap.module.appdatasync.SyncedWebApp.TENANT;
import static org.junit.Assert.assertArrayEquals;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.records.AppAssetStore;
import app.status.AppEnums;
import net.quaritor.snap.testing.WebAppHost;
import net.quaritor.snap.utils.GsonHelper;
import sqlite.SqLiteContractManager;

/**
 * A record that another device synced with a photo: the app's sync (syncAppData) pulls the record
 * and its asset record, then fetches the photo through the presigned URL the server hands out
 * (getAssetPresignedUrl) into the asset's local path.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAssetPullTest {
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
    public void assetOfAPulledRecordIsFetchedThroughItsPresignedUrl() throws Exception {
        // Shared metadata fields, so both documents name the same app, environment, form and
        // version.
        String meta = "\"appId\":" + APP + ",\"environmentId\":\"" + ENV + "\",\"formId\":\"form-1\",\"appVersion\":\"1.0\","
                + "\"createdOn\":\"1765000000000\",\"modifiedOn\":\"1765000000000\"";
        // The parent app record: no widgets, only metadata.
        app.server.records.addAppDoc(TENANT, APP, ENV, "rec-1", "appData", JsonParser.parseString("{\"metaData\":{\"recordId\":\"rec-1\","
                + meta + ",\"dataKind\":\"appData\"},\"widgets\":[]}").getAsJsonObject());
        // The asset record links back to rec-1 and records assetPath as where the photo was
        // uploaded.
        app.server.records.addAppDoc(TENANT, APP, ENV, "asset-1", "assetData", JsonParser.parseString("{\"metaData\":{\"recordId\":\"asset-1\","
                + "\"parentRecordId\":\"rec-1\"," + meta + ",\"dataKind\":\"assetData\"},\"assetData\":{\"assetId\":\"asset-1\","
                + "\"assetPath\":\"uploads/photo.jpg\"}}").getAsJsonObject());
        byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        // The file key is built from the tenant's numeric id, the app id and the asset id; the
        // bytes are found only if the download looks them up under this key.
        app.server.records.putFile("app_assets/tenant_" + app.server.tenants.tenants.get(TENANT).id + "/app_" + APP + "/asset-1", photo);
        // Taken before the app opens; the wait below polls this store.
        AppAssetStore assets = (AppAssetStore) SyncedWebApp.get(SqLiteContractManager.class).getAssetStore(DEVICE);

        WebAppHost host = app.open();
        host.call("LocalStoragePlugin", "syncAppData", "[{\"appId\":\"" + APP + "\",\"formDataGenyId\":\"form-1\",\"environmentId\":\"" + ENV + "\"}]");
        // Requires the record and the NOT_PENDING state together, so the file is read only after
        // the asset has left the pending state.
        app.runUntil(() -> assets.getAssetRecord(APP, ENV, DEVICE, "asset-1", new GsonHelper()) != null
                && assets.getPendingState(APP, ENV, DEVICE, "asset-1") == AppEnums.PendingState.NOT_PENDING.getId());

        String localPath = assets.getAssetRecord(APP, ENV, DEVICE, "asset-1", new GsonHelper()).getAssetData().getLocalPath();
        // Compares the whole file byte for byte with what the server stored.
        assertArrayEquals(photo, Files.readAllBytes(Path.of(localPath)));
    }
}
