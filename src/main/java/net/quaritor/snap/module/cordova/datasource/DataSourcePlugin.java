/*
 * Exposes data-source lookups to the web side through Cordova. execute dispatches by
 * case-insensitive action name. The three list-style actions first send a NO_RESULT kept open,
 * then run their handler on Cordova's thread pool, answering later through handleDataSearch or an
 * error result. The selected-value actions run on the calling thread, and the handlers answer the
 * CallbackContext themselves. Handlers are injected in pluginInitialize, and execute returns true
 * for every action name, matched or not.
 */
package net.quaritor.snap.module.cordova.datasource;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DataSourceResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourcePlugin extends CordovaPlugin {
    private static final String ACTION_GET_DATA_SOURCE = "getDataSource";
    private static final String ACTION_SEARCH_SELECTED_VALUE = "searchSelectedValue";
    private static final String ACTION_INITIALIZE_DATA_SOURCE = "initializeDataSource";
    private static final String ACTION_GET_DATA_SOURCE_WITH_MULTI_KEYS = "getDataSourceWithMultiKeys";
    private static final String ACTION_SEARCH_SELECTED_VALUE_WITH_MULTIPLE_KEYS = "searchSelectedValueWithMultiKeys";
    private static final String ACTION_SEARCH_SELECTED_VALUES_WITH_MULTIPLE_KEYS = "searchSelectedValuesWithMultiKeys";
    private static final String ACTION_GET_DATA_SOURCE_ALL_RECORDS = "getDataSourceAllRecords";
    CallbackContext callbackContext;
    JSONArray args;
    @Inject
    private DataSourceHandler dataSourceHandler;
    @Inject
    private DataSourceHandlerMultiKeys dataSourceHandlerMultiKeys;

    @Inject
    private DataSourceResult dataSource;

    /**
     * If injection has not set the handler, the background run does nothing and the kept callback
     * receives no further result.
     */
    private void getDataSource(final JSONArray args, final CallbackContext callbackContext) {

        this.cordova.getThreadPool().execute(new Runnable() { // for background
            // thread

            @Override
            public void run() {

                if (dataSourceHandler != null) {
                    dataSourceHandler.getDataSource(args, new DataSourceHandlerCallback() {

                        @Override
                        public void onDataSearchError(String errorMessage) {
                            // Sends the number 4 as the error payload instead of errorMessage;
                            // keepCallback false closes the callback.
                            PluginResult pr = new PluginResult(PluginResult.Status.ERROR, 4);
                            pr.setKeepCallback(false);
                            callbackContext.sendPluginResult(pr);
                        }

                        @Override
                        public void onDataSearchSuccess(JSONObject response) {
                            handleDataSearch(response, callbackContext);
                        }
                    });
                }
            }
        });
    }

    private void getDataSourceAllRecords(final JSONArray args, final CallbackContext callbackContext) {

        this.cordova.getThreadPool().execute(new Runnable() { // for background
            // thread

            @Override
            public void run() {

                if (dataSourceHandlerMultiKeys != null) {
                    dataSourceHandlerMultiKeys.getDataSourceAllRecords(args, new DataSourceHandlerCallback() {

                        @Override
                        public void onDataSearchError(String errorMessage) {
                            PluginResult pr = new PluginResult(PluginResult.Status.ERROR, 4);
                            pr.setKeepCallback(false);
                            callbackContext.sendPluginResult(pr);
                        }

                        @Override
                        public void onDataSearchSuccess(JSONObject response) {
                            handleDataSearch(response, callbackContext);
                        }
                    });
                }
            }
        });
    }

    private void getDataSourceWithMultipleKeys(final JSONArray args, final CallbackContext callbackContext) {

        this.cordova.getThreadPool().execute(new Runnable() { // for background
            // thread

            @Override
            public void run() {

                if (dataSourceHandlerMultiKeys != null) {
                    dataSourceHandlerMultiKeys.getDataSource(args, new DataSourceHandlerCallback() {

                        @Override
                        public void onDataSearchError(String errorMessage) {
                            PluginResult pr = new PluginResult(PluginResult.Status.ERROR, 4);
                            pr.setKeepCallback(false);
                            callbackContext.sendPluginResult(pr);
                        }

                        @Override
                        public void onDataSearchSuccess(JSONObject response) {
                            handleDataSearch(response, callbackContext);
                        }
                    });
                }
            }
        });
    }

    /**
     * A status of 1 keeps the callback open for further results. Any other value closes it,
     * including a missing status, which optInt reads as 0. For example, a read with status 2
     * closes the callback, and so does getDataSourceAllRecords, which sends no status.
     */
    private static void handleDataSearch(JSONObject response, CallbackContext callbackContext) {
        int status = response.optInt("status");
        PluginResult result = new PluginResult(PluginResult.Status.OK, response);
        result.setKeepCallback(status == 1);
        callbackContext.sendPluginResult(result);

    }

    /**
     * Argument positions are: 0 key, 1 value key, 2 value, 3 text, 4 data source id, 5 widget id.
     * The call runs on the thread that invoked execute.
     */
    private void searchSelectedValue(final JSONArray args, final CallbackContext callbackContext) {
        String widgetId = args.optString(5);
        String key = args.optString(0);
        String valueKey = args.optString(1);
        String value = args.optString(2);
        String text = args.optString(3);
        String datasourceId = args.optString(4);
        dataSourceHandler.searchSeletedValue(widgetId, key, valueKey, value, text, datasourceId, callbackContext);
    }

    private void searchSelectedValueWithMultipleKeys(final JSONArray args, final CallbackContext callbackContext) {
        String widgetId = args.optString(5);
        String key = args.optString(0);
        String valueKey = args.optString(1);
        String value = args.optString(2);
        String text = args.optString(3);
        String datasourceId = args.optString(4);
        dataSourceHandlerMultiKeys.searchSeletedValue(widgetId, key, valueKey, value, text, datasourceId,
                callbackContext);
    }

    /**
     * Argument positions are: 0 unique key column, 1 tokens joined by "@#@#@#", 2 data source id,
     * 3 widget id. Arrays.asList gives a fixed-size list backed by the split array.
     */
    private void searchSelectedValuesWithMultipleKeys(final JSONArray args, final CallbackContext callbackContext) {
        String usernameKey = args.optString(0);
        String[] users = args.optString(1).split("@#@#@#");
        List<String> tokenArray = Arrays.asList(users);
        String datasourceId = args.optString(2);
        String widgetId = args.optString(3);
        dataSourceHandlerMultiKeys.searchSelectedValues(widgetId, usernameKey, tokenArray, datasourceId, callbackContext);
    }



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        if (ACTION_GET_DATA_SOURCE.equalsIgnoreCase(action)) {
            // NO_RESULT with keepCallback true holds the callback open, so the result produced
            // later on the background thread can still be delivered.
            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
            getDataSource(args, callbackContext);

        } else if (ACTION_SEARCH_SELECTED_VALUE.equalsIgnoreCase(action)) {
            searchSelectedValue(args, callbackContext);
        } else if (ACTION_INITIALIZE_DATA_SOURCE.equalsIgnoreCase(action)) {
            // Initialization only acknowledges the call.
            callbackContext.success();
        } else if (ACTION_GET_DATA_SOURCE_WITH_MULTI_KEYS.equalsIgnoreCase(action)) {
            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
            getDataSourceWithMultipleKeys(args, callbackContext);
        } else if (ACTION_SEARCH_SELECTED_VALUE_WITH_MULTIPLE_KEYS.equalsIgnoreCase(action)) {
            searchSelectedValueWithMultipleKeys(args, callbackContext);
        } else if (ACTION_SEARCH_SELECTED_VALUES_WITH_MULTIPLE_KEYS.equalsIgnoreCase(action)) {
            searchSelectedValuesWithMultipleKeys(args, callbackContext);
        } else if (ACTION_GET_DATA_SOURCE_ALL_RECORDS.equalsIgnoreCase(action)) {
            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
            getDataSourceAllRecords(args, callbackContext);
        }
        return true;
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Cordova creates the plugin itself, so the injected fields stay null until this runs.
        ServiceLocator.getInstance().getInjector().injectMembers(this);

    }
}
