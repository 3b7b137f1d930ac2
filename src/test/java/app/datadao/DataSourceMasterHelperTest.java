/*
 * Saves a three-row data source for device-1 before each test and reads it back. One test reads it
 * through the table mapping, the records reader and the handler that web-app widgets search with.
 * The other saves it again with fewer rows and deletes it by its app id. setUp asserts that every
 * save succeeds, so a failed save stops a test early.
 */
package app.datadao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.inject.Injector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.datasource.document.DataSourceDocument;
import app.datasource.model.DataSourceExistence;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.module.cordova.datasource.DataSourceFilter;
import net.quaritor.snap.module.cordova.datasource.DataSourceHandler;
import net.quaritor.snap.module.cordova.datasource.DataSourceHandlerCallback;
import net.quaritor.snap.ui.EnrolledTenant;

/**
 * A data source pulled from the server is stored by DataSourceMasterHelper and read back by
 * DataSourceRecordsReader, through cordova/datasource's handler as a web app's widget looks values up.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceMasterHelperTest {

    private static final String DEVICE = "device-1";
    /**
     * The document names data source countries, app id 42 and three rows with Code and Name
     * columns; the tests below count and search these rows.
     */
    private static final String DOCUMENT = "{\"dataSourceId\":\"countries\",\"couchbaseDocIds\":[\"doc-7\"],"
            + "\"sequence\":\"12\",\"appInfo\":{\"appId\":\"42\"},\"rows\":["
            + "{\"Code\":\"CA\",\"Name\":\"Canada\"},{\"Code\":\"CU\",\"Name\":\"Cuba\"},{\"Code\":\"FR\",\"Name\":\"France\"}]}";

    private DataSourceMasterHelper masterHelper;
    private DataSourceRecordsReader reader;

    private Injector injector;

    @Before
    public void setUp() {
        injector = EnrolledTenant.injector();
        masterHelper = injector.getInstance(DataSourceMasterHelper.class);
        reader = injector.getInstance(DataSourceRecordsReader.class);
        assertTrue(masterHelper.saveDataSource(new Gson().fromJson(DOCUMENT, DataSourceDocument.class), DEVICE));
    }

    /**
     * Builds a filter for the saved table that searches the Name column and selects rows whose
     * uniqueKey column matches one of the tokens.
     */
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

    private JSONObject search(String dataSourceId) {
        // A one-element array holds the reply because an anonymous class can only capture
        // effectively final locals.
        JSONObject[] reply = new JSONObject[1];
        injector.getInstance(DataSourceHandler.class).getDataSource(new JSONArray().put("Code").put("cu").put(dataSourceId).put("s1"),
                new DataSourceHandlerCallback() {
                    @Override
                    public void onDataSearchSuccess(JSONObject response) {
                        reply[0] = response;
                    }

                    @Override
                    public void onDataSearchError(String errorMessage) {
                        // Throws an AssertionError so that any error reply fails the test right
                        // away.
                        throw new AssertionError(errorMessage);
                    }
                });
        // Reading reply[0] here depends on the callback having run before getDataSource returned;
        // otherwise the caller gets null.
        return reply[0];
    }

    @Test
    public void savedDataSourceIsFoundAndSearched() throws Exception {
        DataSourceExistence existence = masterHelper.getDataSourceIdTableNameMapping(DEVICE, "countries");
        assertTrue(existence.exists());
        assertEquals(DataSourceMasterHelper.generateSqlTableName("countries"), existence.getDataSourceTableName());
        // No download is in progress for app 42 after a direct save.
        assertFalse(masterHelper.isDownloadInProgress(DEVICE, "42"));

        // A web app's data-source widget searches the active tenant's copy through the plugin's handler.
        injector.getInstance(DeviceIdStore.class).saveDeviceId(DEVICE);
        JSONObject found = search("countries");
        // With search text cu, exactly one row (Cuba) comes back with status 2, and the reply
        // echoes the search id s1 that was passed in.
        assertEquals(2, found.getInt("status"));
        assertEquals("s1", found.getString("searchId"));
        assertEquals(1, found.getJSONArray("data").length());
        assertEquals("Cuba", found.getJSONArray("data").getJSONObject(0).getString("Name"));
        // A data source that was never saved answers with status 0 instead of an error.
        assertEquals(0, search("cities").getInt("status"));

        // Selecting by Code FR returns France's row.
        JSONArray selected = reader.getSelectedRecord(filter(existence, "Code", "FR"));
        assertEquals("France", selected.getJSONObject(0).getString("Name"));
        // Two tokens on the unique key select two rows.
        assertEquals(2, reader.getSelectedRecords(filter(existence, "Code", "CA", "FR")).length());
        assertEquals(3, reader.getAllRecords(DEVICE, existence.getDataSourceTableName(), "countries").length());
    }

    @Test
    public void savingAgainReplacesRowsAndDeletingRemovesTheSource() {
        // Saves the document again without France's row, so the table is expected to hold 2 rows
        // afterwards.
        assertTrue(masterHelper.saveDataSource(new Gson().fromJson(DOCUMENT.replace(",{\"Code\":\"FR\",\"Name\":\"France\"}", ""),
                DataSourceDocument.class), DEVICE));
        String table = DataSourceMasterHelper.generateSqlTableName("countries");
        // Two rows rather than five shows that saving again replaces the rows instead of adding to
        // them.
        assertEquals(2, reader.getAllRecords(DEVICE, table, "countries").length());

        // Deletes by the app id 42 taken from the document's appInfo.
        masterHelper.deleteDataSourcesForApp(DEVICE, "42");
        assertFalse(masterHelper.getDataSourceIdTableNameMapping(DEVICE, "countries").exists());
        // After deletion the reader returns an empty array for the table instead of failing.
        assertEquals(0, reader.getAllRecords(DEVICE, table, "countries").length());
    }
}
