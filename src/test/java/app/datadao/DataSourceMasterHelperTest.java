package app.datadao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.datasource.document.DataSourceDocument;
import app.datasource.model.DataSourceExistence;
import net.quaritor.snap.module.cordova.datasource.DataSourceFilter;

/**
 * A data source pulled from the server is stored by DataSourceMasterHelper and read back by
 * DataSourceRecordsReader, the way cordova/datasource looks values up.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceMasterHelperTest {

    private static final String DEVICE = "device-1";
    private static final String DOCUMENT = "{\"dataSourceId\":\"countries\",\"couchbaseDocIds\":[\"doc-7\"],"
            + "\"sequence\":\"12\",\"appInfo\":{\"appId\":\"42\"},\"rows\":["
            + "{\"Code\":\"CA\",\"Name\":\"Canada\"},{\"Code\":\"CU\",\"Name\":\"Cuba\"},{\"Code\":\"FR\",\"Name\":\"France\"}]}";

    private DataSourceMasterHelper masterHelper;
    private DataSourceRecordsReader reader;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        masterHelper = new DataSourceMasterHelper(context);
        reader = new DataSourceRecordsReader(context);
        assertTrue(masterHelper.saveDataSource(new Gson().fromJson(DOCUMENT, DataSourceDocument.class), DEVICE));
    }

    private DataSourceFilter filter(DataSourceExistence existence, String uniqueKey, String... tokens) {
        DataSourceFilter filter = new DataSourceFilter();
        filter.setDeviceId(DEVICE);
        filter.setDataSourceId(existence.getDataSourceId());
        filter.setDataSourceTableName(existence.getDataSourceTableName());
        filter.setUniqueKey(uniqueKey);
        filter.setSearchKeys(Collections.singletonList("Name"));
        filter.setSearchTextTokens(Arrays.asList(tokens));
        return filter;
    }

    @Test
    public void savedDataSourceIsFoundAndSearched() throws Exception {
        DataSourceExistence existence = masterHelper.getDataSourceIdTableNameMapping(DEVICE, "countries");
        assertTrue(existence.exists());
        assertEquals(DataSourceMasterHelper.generateSqlTableName("countries"), existence.getDataSourceTableName());
        assertFalse(masterHelper.isDownloadInProgress(DEVICE, "42"));

        JSONArray found = reader.getFilteredRecords(filter(existence, "Code", "cu"));
        assertEquals(1, found.length());
        assertEquals("CU", found.getJSONObject(0).getString("Code"));

        JSONArray selected = reader.getSelectedRecord(filter(existence, "Code", "FR"));
        assertEquals("France", selected.getJSONObject(0).getString("Name"));
        assertEquals(2, reader.getSelectedRecords(filter(existence, "Code", "CA", "FR")).length());
        assertEquals(3, reader.getAllRecords(DEVICE, existence.getDataSourceTableName(), "countries").length());
    }

    @Test
    public void savingAgainReplacesRowsAndDeletingRemovesTheSource() {
        assertTrue(masterHelper.saveDataSource(new Gson().fromJson(DOCUMENT.replace(",{\"Code\":\"FR\",\"Name\":\"France\"}", ""),
                DataSourceDocument.class), DEVICE));
        String table = DataSourceMasterHelper.generateSqlTableName("countries");
        assertEquals(2, reader.getAllRecords(DEVICE, table, "countries").length());

        masterHelper.deleteDataSourcesForApp(DEVICE, "42");
        assertFalse(masterHelper.getDataSourceIdTableNameMapping(DEVICE, "countries").exists());
        assertEquals(0, reader.getAllRecords(DEVICE, table, "countries").length());
    }
}
