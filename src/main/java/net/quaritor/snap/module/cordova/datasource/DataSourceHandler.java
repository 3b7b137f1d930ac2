/*
 * Serves data source lookups for Cordova callers. Each lookup maps the data source id to a stored
 * table for the current device id, then builds a DataSourceFilter for DataSourceRecordsReader.
 * getDataSource runs a text search and replies through a DataSourceHandlerCallback with a status
 * and record array. searchSeletedValue resolves the display text for one chosen value and always
 * replies through callbackContext.success, even after a JSON failure.
 */
package net.quaritor.snap.module.cordova.datasource;

import com.google.inject.Inject;

import app.datasource.model.DataSourceExistence;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.datadao.DataSourceMasterHelper;
import app.datadao.DataSourceRecordsReader;

public class DataSourceHandler {

    private static final String DATA_VAL = "val";
    private static final String DATA_KEY = "key";
    private static final String WIDGET_ID_KEY = "widgetDataGenyId";
    private static final String DATA_SOURCE_HANDLER_GET_DATA_SOURCE = "[DataSourceHandler][getDataSource] ";
    private static final int ONE = 1;
    private final DataSourceMasterHelper dataSourceMasterDaoHelper;
    private final DataSourceRecordsReader dataSourceDaoHelper;
    private final DeviceIdStore appConfig;
    /**
     * Used only to check whether replication is running when the requested data source has no
     * table yet.
     */
    private DataSourceManager dataSourceManager;

    @Inject
    public DataSourceHandler(DataSourceMasterHelper dataSourceMasterDaoHelper, DataSourceRecordsReader dataSourceDaoHelper, DeviceIdStore appConfig, DataSourceManager dataSourceManager) {
        this.dataSourceMasterDaoHelper = dataSourceMasterDaoHelper;
        this.dataSourceDaoHelper = dataSourceDaoHelper;
        this.appConfig = appConfig;
        this.dataSourceManager = dataSourceManager;
    }

    /**
     * Reads args positions 0 to 3 as unique key, search text, data source id and search id, using
     * optString, so a missing position becomes "".
     */
    public void getDataSource(final JSONArray args, DataSourceHandlerCallback dataSourceHandlerCallback) {
        JSONObject outputData = new JSONObject();
        JSONArray dataSourceRecords = new JSONArray();
        String uniqueKey = args.optString(0);
        String searchText = args.optString(1);
        String dataSourceId = args.optString(2);
        String searchId = args.optString(3);

        try {
            outputData.put("searchId", searchId);
            String userDeviceId = appConfig.getStoredDeviceId();
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(userDeviceId, dataSourceId);
            // With no table for the data source, replies with an empty data array and status 3
            // while replication is running for the device, or status 0 otherwise.
            if (!dataSourceIdTableNameMapping.exists()) {
                if (dataSourceManager.isReplicationRunning(userDeviceId)) {
                    outputData.put("status", 3);
                } else {
                    outputData.put("status", 0);
                }
                outputData.put("data", dataSourceRecords);
                dataSourceHandlerCallback.onDataSearchSuccess(outputData);
                return;
            }

            // The whole search text is one token and the unique key is the only search key;
            // neither is split.
            List<String> searchTextTokens = new ArrayList<>();
            searchTextTokens.add(searchText);

            ArrayList<String> searchKeys = new ArrayList<>();
            searchKeys.add(uniqueKey);

            DataSourceFilter dataSourceFilter = new DataSourceFilter();
            dataSourceFilter.setDeviceId(userDeviceId);
            dataSourceFilter.setDataSourceId(dataSourceIdTableNameMapping.getDataSourceId());
            dataSourceFilter.setDataSourceTableName(dataSourceIdTableNameMapping.getDataSourceTableName());
            dataSourceFilter.setSearchKeys(searchKeys);
            dataSourceFilter.setSearchTextTokens(searchTextTokens);
            dataSourceFilter.setUniqueKey(uniqueKey);

            dataSourceRecords = dataSourceDaoHelper.getFilteredRecords(dataSourceFilter);
            // Status 2 marks a completed search, whose data array may still be empty.
            outputData.put("status", 2);
            outputData.put("data", dataSourceRecords);
            dataSourceHandlerCallback.onDataSearchSuccess(outputData);
        } catch (JSONException e) {
            Logger.logException(DATA_SOURCE_HANDLER_GET_DATA_SOURCE, e);
            dataSourceHandlerCallback.onDataSearchError(e.getMessage());
        }
    }

    /**
     * Replies with the widget id, val set to the chosen value, and key set to its display text.
     */
    public void searchSeletedValue(final String widgetDataGenyId,final String searchKey, final String valueKey, final String selectedValue, final String selectedText, final String dataSourceId, CallbackContext callbackContext) {
        JSONObject outputData = new JSONObject();
        try {
            String userDeviceId = appConfig.getStoredDeviceId();
            outputData.put(WIDGET_ID_KEY, widgetDataGenyId);
            DataSourceExistence dataSourceIdTableNameMapping = dataSourceMasterDaoHelper.getDataSourceIdTableNameMapping(userDeviceId, dataSourceId);
            // With no table for this data source, the caller's own value and text are echoed back
            // unchanged.
            if(!dataSourceIdTableNameMapping.exists()){
                outputData.put(DATA_VAL, selectedValue);
                outputData.put(DATA_KEY, selectedText);
            }else {
                // Example: selectedValue "42" and valueKey "code" search the code column for "42";
                // a single match {"name":"Widget"} with searchKey "name" gives val "42" and key
                // "Widget".
                List<String> searchTextTokens = new ArrayList<>();
                searchTextTokens.add(selectedValue);

                DataSourceFilter dataSourceFilter = new DataSourceFilter();
                dataSourceFilter.setDeviceId(userDeviceId);
                dataSourceFilter.setDataSourceId(dataSourceIdTableNameMapping.getDataSourceId());
                dataSourceFilter.setDataSourceTableName(dataSourceIdTableNameMapping.getDataSourceTableName());
                dataSourceFilter.setSearchTextTokens(searchTextTokens);
                dataSourceFilter.setUniqueKey(valueKey);

                JSONArray selectedRecord = dataSourceDaoHelper.getSelectedRecord(dataSourceFilter);
                // Zero or several matches give empty val and key strings instead of picking one
                // record.
                if(selectedRecord.length() == ONE){
                    outputData.put(DATA_VAL, selectedValue);
                    // opt returns null when the record lacks searchKey, and org.json's put with a
                    // null value stores no key entry.
                    outputData.put(DATA_KEY, selectedRecord.getJSONObject(0).opt(searchKey));
                }else {
                    outputData.put(DATA_VAL, "");
                    outputData.put(DATA_KEY, "");
                }
            }
            callbackContext.success(outputData);
        } catch (JSONException e) {
            Logger.logException(DATA_SOURCE_HANDLER_GET_DATA_SOURCE, e);
            try {
                outputData.put(WIDGET_ID_KEY, widgetDataGenyId);
                outputData.put(DATA_VAL, selectedValue);
                outputData.put(DATA_KEY, selectedText);
            } catch (JSONException jsonException) {
                Logger.logException(DATA_SOURCE_HANDLER_GET_DATA_SOURCE, jsonException);
            }
            callbackContext.success(outputData);
        }
    }


}
