package net.quaritor.snap.module.appdatamigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.records.AppDataContract;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.testing.TenantApps;
import net.quaritor.snap.utils.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import records.AppRecordData;
import sqlite.SqLiteContractManager;
import tenantserver.TenantServer;

/**
 * An installed standard app with saved records is upgraded by the catalogue sync to a version whose
 * migration mapping moves the records to the new version's form (InstallationManager -> AppDataMigrationService),
 * batch after batch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataMigrationTest {

    private TenantServer server;

    @Before
    public void setUp() throws Exception {
        server = new TenantServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUpgradeMovesTheRecordsToTheNewFormAsItsMappingSays() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        publish("1", "", "{\"form-1\":{\"formDataGenyId\":\"form-1\",\"widgets\":[{\"widgetDataGenyId\":\"name\"},{\"widgetDataGenyId\":\"note\"}]}}");
        TenantApps.sync(deviceId);
        AppDataContract store = (AppDataContract) TenantApps.get(SqLiteContractManager.class).getAppStore(deviceId);
        for (int i = 0; i < 500; i++) { // a full first batch (500) before r1: the migration reads on in the next one
            save(store, deviceId, "f" + i, "form-1");
        }
        save(store, deviceId, "r1", "form-1");
        save(store, deviceId, "r2", "form-9");

        // Version 2 renames form-1 to form-2 and its "name" widget to "fullName", adds "city" and drops "note".
        publish("2", ",\"migrationConfig\":{\"Mapping\":{\"1\":{\"form-2\":{\"form-1\":{\"fullName\":\"name\"}}}}}",
                "{\"form-2\":{\"formDataGenyId\":\"form-2\",\"widgets\":[{\"widgetDataGenyId\":\"fullName\"},{\"widgetDataGenyId\":\"city\"}]}}");
        TenantApps.sync(deviceId);

        AppRecordData migrated = store.getAppRecord("7", "3", deviceId, "r1");
        assertEquals("2", migrated.getMetaData().getAppVersion());
        assertEquals("form-2", migrated.getMetaData().getFormGenyId());
        Map<String, Object> widgets = new HashMap<>();
        for (WidgetData widget : migrated.getWidgetDataList()) {
            widgets.put(widget.getWidgetDataGenyId(), widget.getWidgetValue());
        }
        assertEquals(Map.of("fullName", "Ada", "city", ""), widgets);
        assertEquals("form-2", store.getAppRecord("7", "3", deviceId, "f0").getMetaData().getFormGenyId());
        // A record of a form the new version no longer has is dropped.
        assertNull(store.getAppRecord("7", "3", deviceId, "r2"));
    }

    @Test
    public void anUpgradeWhoseFormsAreOnlyInItsAppModelScriptKeepsTheMappedWidgets() throws Exception {
        String deviceId = TenantApps.enrol(server, "Acme");
        publish("1", "", "{\"form-1\":{\"formDataGenyId\":\"form-1\",\"widgets\":[{\"widgetDataGenyId\":\"name\"},{\"widgetDataGenyId\":\"note\"}]}}");
        TenantApps.sync(deviceId);
        AppDataContract store = (AppDataContract) TenantApps.get(SqLiteContractManager.class).getAppStore(deviceId);
        save(store, deviceId, "r1", "form-1");

        // Version 2 has no formmodel.json: its forms are in the app model script, after another object literal.
        publish("2", "[{\"filePath\":\"js/appmodel.js\",\"fileType\":\"AppModel\"}]",
                ",\"migrationConfig\":{\"Mapping\":{\"1\":{\"form-2\":{\"form-1\":{\"fullName\":\"name\"}}}}}", "js/appmodel.js",
                "var appSettings = {\"theme\":\"light\"};\nvar appDataModels = {\"forms\":{\"form-2\":{\"formDataGenyId\":\"form-2\","
                        + "\"widgets\":[{\"widgetDataGenyId\":\"fullName\"},{\"widgetDataGenyId\":\"city\"}]}}};\n");
        TenantApps.sync(deviceId);

        AppRecordData migrated = store.getAppRecord("7", "3", deviceId, "r1");
        assertEquals("2", migrated.getMetaData().getAppVersion());
        Map<String, Object> widgets = new HashMap<>();
        for (WidgetData widget : migrated.getWidgetDataList()) {
            widgets.put(widget.getWidgetDataGenyId(), widget.getWidgetValue());
        }
        assertEquals(Map.of("fullName", "Ada", "city", ""), widgets);
    }

    /** A record of version 1 as the web app saves it: name "Ada" and a note. */
    private static void save(AppDataContract store, String deviceId, String recordId, String formId) {
        store.saveAppRecord(TenantApps.get(GsonHelper.class).fromJson("{\"metaData\":{\"recordId\":\"" + recordId + "\",\"appId\":7,"
                + "\"environmentId\":\"3\",\"appVersion\":\"1\",\"formId\":\"" + formId + "\",\"dataKind\":\"appData\","
                + "\"createdOn\":\"1\",\"modifiedOn\":\"1\"},\"widgets\":["
                + "{\"widgetDataGenyId\":\"name\",\"widgetDataType\":\"Jtext\",\"widgetValue\":\"Ada\"},"
                + "{\"widgetDataGenyId\":\"note\",\"widgetDataType\":\"Jtext\",\"widgetValue\":\"old\"}]}", AppRecordData.class), deviceId);
    }

    /** Lists the standard app 7 at the version, with its package: its settings and form model. */
    private void publish(String version, String moreConfig, String forms) throws Exception {
        publish(version, "[]", moreConfig, "assets/appdata/formmodel.json", "{\"forms\":" + forms + "}");
    }

    /** Lists the standard app 7 at the version, with its package: its settings, listing the assets, and the one data file. */
    private void publish(String version, String assets, String moreConfig, String dataFile, String data) throws Exception {
        String path = TenantApps.publish(server, "Acme", 7, "3", "Stock", version, "").get("PackagePath").getAsString();
        String config = "{\"appId\":7,\"appName\":\"Stock\",\"version\":\"" + version + "\",\"environmentId\":\"3\","
                + "\"environmentName\":\"Stock\",\"icon\":\"icon.png\",\"assetFolder\":" + assets + ",\"appType\":1" + moreConfig + "}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : new String[][]{{"appconfig.json", config}, {"index.html", "<html></html>"}, {"icon.png", ""},
                    {dataFile, data}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        server.records.putFile(path, bytes.toByteArray());
    }
}
