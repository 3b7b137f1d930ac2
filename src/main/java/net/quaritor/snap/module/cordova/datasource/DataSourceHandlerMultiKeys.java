/*
 * Answers data source queries coming from the web layer. Each public method reads the stored
 * device id and asks the master helper whether the requested data source id maps to a table. When
 * it does, the method builds a DataSourceFilter and reads matching records through the records
 * reader. Results go back as a JSONObject tagged with the request's searchId or widget id. The two
 * get methods report through a DataSourceHandlerCallback as success or error. The two search
 * methods answer a Cordova CallbackContext and still report success after a JSON failure, with
 * empty data and the existence flag false.
 */
package net.quaritor.snap.module.cordova.datasource;

import com.google.inject.Inject;

import app.datadao.DataSourceMasterHelper;
import app.datadao.DataSourceRecordsReader;
import app.datasource.model.DataSourceExistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only fields are the four injected collaborators, all final, so no state carries over from
 * one call to the next.
 */
public class DataSourceHandlerMultiKeys {
    private static final String WIDGET_ID_KEY = "widgetDataGenyId";
    private static final String DATA_SOURCE_EXIST = "dataSourceExits";
    private static final String DATA_KEY = "data";
    private static final String DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE = "[DataSourceHandlerMultiKeys][getDataSource] ";
    private static final String DATA_TEXT = "text";
    private static final String DATA_VALUE = "value";
    /**
     * Used by searchSeletedValue, which accepts a lookup only when it returns exactly this many
     * records.
     */
    private static final int ONE = 1;
    private final DataSourceMasterHelper dataSourceMasterDaoHelper;
    private final DataSourceRecordsReader dataSourceDaoHelper;
    private final DeviceIdStore appConfig;
    private final DataSourceManager dataSourceManager;

    @Inject
    public DataSourceHandlerMultiKeys(DataSourceMasterHelper dataSourceMasterDaoHelper,
                                      DataSourceRecordsReader dataSourceDaoHelper, DeviceIdStore appConfig,
                                      DataSourceManager dataSourceManager) {
        this.dataSourceMasterDaoHelper = dataSourceMasterDaoHelper;
        this.dataSourceDaoHelper = dataSourceDaoHelper;
        this.appConfig = appConfig;
        this.dataSourceManager = dataSourceManager;
    }

    /**
     * Reads five positional string arguments: search keys, tokens, data source id, search id and
     * unique value key. optString returns an empty string for a missing index, so absent arguments
     * do not throw here.
     */
    public void getDataSource(JSONArray args,
                              DataSourceHandlerCallback dataSourceHandlerCallback) {
        JSONObject resultObj = new JSONObject();
        JSONArray data = new JSONArray();
        String keysArray = args.optString(0);
        String tokenArray = args.optString(1);
        String dataSourceId = args.optString(2);
        String searchId = args.optString(3);
        String valueKey = args.optString(4);
        List<String> keys = new ArrayList<>();
        // String.split keeps empty inner pieces and drops trailing ones, so "name,,city," gives
        // [name, "", city], and an empty keysArray still yields one empty key.
        Collections.addAll(keys, keysArray.split(","));


        try {
            // searchId lets the caller match the answer to its query. On the error path only the
            // exception message is sent, so the id is not returned.
            resultObj.put("searchId", searchId);
            String deviceId = appConfig.getStoredDeviceId();
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(deviceId,
                    dataSourceId);
            if (dataSourceIdTableNameMapping.exists()) {
                // There is an existing data source, read from it.
                List<String> tokens = new ArrayList<>();
                // The separator @#@#@# holds no regex metacharacters and is matched literally, so
                // "ab@#@#@#cd" becomes [ab, cd].
                Collections.addAll(tokens, tokenArray.split("@#@#@#"));

                DataSourceFilter filter = new DataSourceFilter();
                filter.setDeviceId(deviceId);
                // The filter uses the id returned by the master lookup rather than the raw
                // argument.
                filter.setDataSourceId(dataSourceIdTableNameMapping.getDataSourceId());
                filter.setDataSourceTableName(dataSourceIdTableNameMapping.getDataSourceTableName());
                filter.setSearchKeys(keys);
                filter.setSearchTextTokens(tokens);
                filter.setUniqueKey(valueKey);
                JSONArray dataSourceJSON = dataSourceDaoHelper.getFilteredRecords(filter);
                // Status 2 is sent only when records were read from an existing table.
                resultObj.put("status", 2);
                resultObj.put(DATA_KEY, dataSourceJSON);
                dataSourceHandlerCallback.onDataSearchSuccess(resultObj);
            } else {
                // There is no existing data source, report whether its
                // replication is still running.
                if (dataSourceManager.isReplicationRunning(deviceId)) {
                    // Status 3 is sent while replication for this device is running and 0
                    // otherwise; both carry an empty data array, so the data key is always
                    // present.
                    resultObj.put("status", 3);
                } else {
                    resultObj.put("status", 0);
                }
                resultObj.put(DATA_KEY, data);
                dataSourceHandlerCallback.onDataSearchSuccess(resultObj);
            }

        } catch (Exception e) {
            // Any exception from the lookup, the read or JSON building lands here. It is logged,
            // and only its message is passed on, with no partial result.
            Logger.logException(DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE, e);
            dataSourceHandlerCallback.onDataSearchError(e.getMessage());
        }

    }

    /**
     * Takes the data source id and search id as arguments 0 and 1 and returns every record of the
     * mapped table. A missing mapping still reports success with an empty array, and no status
     * field is set, unlike getDataSource.
     */
    public void getDataSourceAllRecords(JSONArray args,
                                        DataSourceHandlerCallback dataSourceHandlerCallback) {
        JSONObject resultObj = new JSONObject();
        JSONArray data = new JSONArray();
        String dataSourceId = args.optString(0);
        String searchId = args.optString(1);
        try {
            resultObj.put("searchId", searchId);
            String deviceId = appConfig.getStoredDeviceId();
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(deviceId,
                    dataSourceId);
            if (dataSourceIdTableNameMapping.exists()) {
                // The mapped table name is paired with the request's own dataSourceId, not the id
                // held in the mapping.
                data = dataSourceDaoHelper.getAllRecords(deviceId, dataSourceIdTableNameMapping.getDataSourceTableName(),
                        dataSourceId);
            }
            resultObj.put(DATA_KEY, data);
            dataSourceHandlerCallback.onDataSearchSuccess(resultObj);

        } catch (Exception e) {
            Logger.logException("[DataSourceHandlerMultiKeys][getDataSourceAllRecords]", e);
            dataSourceHandlerCallback.onDataSearchError(e.getMessage());
        }

    }

    /**
     * Fetches a widget's selected records. tokenArray is passed as the search tokens and searchkey
     * as the unique key; no search keys are set on the filter.
     */
    public void searchSelectedValues(String widgetId,
                                     String searchkey, List<String> tokenArray, String dataSourceId,
                                     CallbackContext callbackContext) {
        JSONObject resultObj = new JSONObject();
        JSONArray data = new JSONArray();
        String deviceId = appConfig.getStoredDeviceId();
        try {
            resultObj.put(WIDGET_ID_KEY, widgetId);
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(deviceId,
                    dataSourceId);
            if (dataSourceIdTableNameMapping.exists()) {
                // This flag tells the widget whether a local table exists, apart from whether any
                // records matched.
                resultObj.put(DATA_SOURCE_EXIST, true);
                DataSourceFilter filter = new DataSourceFilter();
                filter.setDeviceId(deviceId);
                filter.setDataSourceId(dataSourceIdTableNameMapping.getDataSourceId());
                filter.setDataSourceTableName(dataSourceIdTableNameMapping.getDataSourceTableName());
                filter.setSearchTextTokens(tokenArray);
                filter.setUniqueKey(searchkey);
                JSONArray dataSourceJSON = dataSourceDaoHelper.getSelectedRecords(filter);
                resultObj.put(DATA_KEY, dataSourceJSON);
            } else {
                resultObj.put(DATA_KEY, data);
                resultObj.put(DATA_SOURCE_EXIST, false);
            }
            callbackContext.success(resultObj);
        } catch (JSONException e) {
            Logger.logException(DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE, e);
            try {
                resultObj.put(DATA_SOURCE_EXIST, false);
                resultObj.put(WIDGET_ID_KEY, widgetId);
                resultObj.put(DATA_KEY, data);
            } catch (JSONException e1) {
                Logger.logException(DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE, e1);
            }
            callbackContext.success(resultObj);
        }
    }

    /**
     * Resolves one stored value to its full record. data starts as the caller's text and value and
     * is replaced only when the data source exists.
     */
    public void searchSeletedValue(String widgetId, String searchKey,
                                   String valueKey, String value, String text, String dataSourceId,
                                   CallbackContext callbackContext) {
        JSONObject resultObj = new JSONObject();
        JSONObject data = new JSONObject();
        String deviceId = appConfig.getStoredDeviceId();
        try {
            resultObj.put(WIDGET_ID_KEY, widgetId);
            data.put(DATA_TEXT, text);
            data.put(DATA_VALUE, value);
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(deviceId,
                    dataSourceId);
            if (dataSourceIdTableNameMapping.exists()) {
                resultObj.put(DATA_SOURCE_EXIST, true);
                List<String> keysArray = new ArrayList<>();
                // The single value is the only search token, matched through valueKey as the
                // unique key.
                keysArray.add(value);
                DataSourceFilter filter = new DataSourceFilter();
                filter.setDeviceId(deviceId);
                filter.setDataSourceId(dataSourceIdTableNameMapping.getDataSourceId());
                filter.setDataSourceTableName(dataSourceIdTableNameMapping.getDataSourceTableName());
                filter.setSearchTextTokens(keysArray);
                filter.setUniqueKey(valueKey);
                JSONArray dataSourceJSON = dataSourceDaoHelper.getSelectedRecord(filter);
                // A match counts only when exactly one record comes back. Zero or several records
                // set data to null, and org.json's put with null removes the key, so the reply
                // then has no data entry.
                if (dataSourceJSON.length() == ONE) {
                    data = dataSourceJSON.getJSONObject(0);
                } else {
                    data = null;
                }
                resultObj.put(DATA_KEY, data);

            } else {
                // With no local source, the caller's own text and value are echoed back unchanged.
                resultObj.put(DATA_KEY, data);
                resultObj.put(DATA_SOURCE_EXIST, false);
            }
            callbackContext.success(resultObj);
        } catch (JSONException e) {
            Logger.logException(DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE, e);
            try {
                resultObj.put(DATA_SOURCE_EXIST, false);
                resultObj.put(WIDGET_ID_KEY, widgetId);
                // The fallback is refilled with the caller's text and value, so the widget can
                // still show the original selection.
                data.put(DATA_TEXT, text);
                data.put(DATA_VALUE, value);
                resultObj.put(DATA_KEY, data);
            } catch (JSONException e1) {
                Logger.logException(DATA_SOURCE_HANDLER_MULTI_KEY_GET_DATA_SOURCE, e1);
            }
            callbackContext.success(resultObj);
        }
    }
}
