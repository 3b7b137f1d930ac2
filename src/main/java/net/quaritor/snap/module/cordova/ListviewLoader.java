/*
 * Serves list-view data to JavaScript: record pages, record ranges, list ids, record deletion and
 * list metadata. execute records the tenant device id, then runs the chosen action on Cordova's
 * thread pool and replies from that worker thread. Most actions parse a WidgetListRequest from the
 * first argument and reconcile its environment id with the activity's current one through
 * pluginUtils. They then ask ListViewHandlerProvider or ContractManager for objects keyed by
 * device, app and environment. The handlers return JSON strings that go back unchanged. All
 * collaborators are injected in initialize, which has to run before execute.
 */
package net.quaritor.snap.module.cordova;

import com.google.gson.Gson;
import com.google.inject.Inject;

import app.widget.WidgetListRequest;
import contract.ContractManager;
import contract.ContractProvider;
import appmodel.AppData;
import listview.ListViewMetadata;
import exceptions.DatabaseException;
import net.quaritor.snap.controllers.impl.ListViewHandlerProvider;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView operations to be accessed from cordova
 */
public class ListviewLoader extends CordovaPlugin {

    private static final String LIST_RECORDS_V1 = "getlistViewRecordsV1";
    private static final String LIST_VIEW_ALL_IDS = "getAllListViewIds";
    private static final String DELETE_RECORD = "deleteRecord";
    private static final String LIST_RANGE_RECORDS_V1 = "getListViewRecordsWithRangeV1";
    private static final String GET_METADATA = "getMetadata";

    /**
     * The injected fields stay null until initialize runs the injector.
     */
    @Inject
    private ListViewHandlerProvider listViewController;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private PluginUtils pluginUtils;
    @Inject
    private GsonHelper gsonHelper;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private ContractManager contractManager;

    /**
     * Written at the start of each execute on the calling thread and read by the worker task. It
     * is passed to every handler, DAO and contract lookup.
     */
    private String deviceId;

    /**
     * Fetch a range of list records
     *
     * @param widgetConfig     meta data of record to be fetched
     * @param callbackResponse cordova js function to give response
     */
    private void fetchListRangeRecordsV1(WidgetListRequest widgetConfig, CallbackContext callbackResponse) {

        // The handler is chosen per device, app and environment. Range requests use
        // getRefreshRequestData, while fetchListRecordsV1 uses getUpdateRequestData.
        String result = listViewController.getListViewHandler(deviceId, widgetConfig.getAppId(),
                widgetConfig.getEnvironmentId()).getRefreshRequestData(widgetConfig, deviceId);
        // An empty string from the handler is reported to JavaScript as an error.
        if (result.isEmpty()) {
            callbackResponse.error("list data not fetched success fully");
        } else
            callbackResponse.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }

    /**
     * Fetch list records for the app version stored for the widget's app
     *
     * @param widgetConfig     meta data of record to be fetched
     * @param callbackResponse cordova js function to give response
     */
    private void fetchListRecordsV1(WidgetListRequest widgetConfig, CallbackContext callbackResponse) {
        final int appId = widgetConfig.getAppId();
        String environmentId = widgetConfig.getEnvironmentId();
        // Looks up the stored app config. When no record exists, the version becomes an empty
        // string and the request still goes ahead.
        final AppConfigInfo appdetail = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
        String appVersion = (appdetail != null) ? appdetail.getAppVersion() : "";
        // The version has to be set before the handler call because the handler receives the same
        // widgetConfig object.
        widgetConfig.setAppVersion(appVersion);
        String result = listViewController.getListViewHandler(deviceId, appId, environmentId)
                .getUpdateRequestData(widgetConfig, deviceId);
        if (result.isEmpty()) {
            callbackResponse.error("list data not fetched success fully");
        } else
            callbackResponse.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));

    }

    /**
     * Fetch list of list records ids for provided app
     *
     * @param callbackResponse cordova js function to give response
     */
    private void fetchListViewIds(JSONArray args, CallbackContext callbackResponse) {
        try {
            // appId is read as an int from the first argument object. The environment comes from
            // the activity, not from the arguments.
            final int appId = args.getJSONObject(0).getInt("appId");
            String environmentId = ((AppActivity) cordova.getActivity()).getEnvironmentId();
            String ids = listViewController.getListViewHandler(deviceId, appId, environmentId)
                    .getListViewSettings(appId, deviceId);
            // Only an empty string takes the error branch; any other returned value is sent back
            // as OK.
            if (ids != null && ids.isEmpty()) {
                callbackResponse.error("list ids not fetched success fully");
            } else {
                callbackResponse.sendPluginResult(new PluginResult(PluginResult.Status.OK, ids));
            }

        } catch (DatabaseException | JSONException e) {
            // Database failures and argument parse failures produce the same error message.
            callbackResponse.error("list ids not fetched success fully");
        }
    }

    /**
     * Get metadata for given widget id
     *
     * @param widgetConfig     metadata for widget to be fetched
     * @param callbackResponse cordova js function to give response
     */
    private void getMetadata(WidgetListRequest widgetConfig, CallbackContext callbackResponse) {
        int appId = widgetConfig.getAppId();
        String environmentId = widgetConfig.getEnvironmentId();
        try {
            // Both providers are resolved for the same device, app and environment. The "ListView"
            // app data and the widget's data id then feed the metadata lookup.
            ContractProvider contractProvider = this.contractManager.getContractProvider(deviceId, appId, environmentId);
            AppData appData = contractManager.getAppConfigProvider(deviceId, appId, environmentId)
                    .getAppData("ListView", deviceId, appId, environmentId);
            ListViewMetadata resultData = (ListViewMetadata) contractProvider.getListViewMetadata(deviceId, appId, environmentId, appData, widgetConfig.getWidgetDataGenyId());
            Gson gson = new Gson();
            // Uses a new plain Gson instance rather than the injected gsonHelper, and sends the
            // JSON string as the message.
            String resultJson = gson.toJson(resultData);
            callbackResponse.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultJson));
        } catch (DatabaseException e) {
            // Logged, and an error result is sent to the JavaScript callback.
            Logger.logException("[ListViewLoader][getMetadata] MADPException while loading listview", e);
            callbackResponse.error("list view metadata not fetched success fully");
        }
    }

    /**
     * This method will execute android native methods
     *
     * @param action          action to be executed
     * @param args            action specific parameters array
     * @param callbackContext callback context
     * @return always true; the action runs on the cordova thread pool
     * @throws JSONException if the arguments cannot be read
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        // Read on the calling thread before the hand-off, because the worker reads this field.
        deviceId = ((AppActivity) cordova.getActivity()).getTenantDeviceId();
        // The work runs on the thread pool so database and handler calls do not block the thread
        // that called execute. The reply is sent later from the worker.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LIST_RECORDS_V1.equals(action)) {
                        WidgetListRequest widgetConfig = gsonHelper.fromJson(args.get(0).toString(), WidgetListRequest.class);
                        // The environment id in the request is passed with the activity's current
                        // environment to pluginUtils, and the value it returns replaces the
                        // request's.
                        widgetConfig.setEnvironmentId(pluginUtils.validateAndProvideEnvironmentId(widgetConfig.getEnvironmentId(), ((AppActivity) cordova
                                .getActivity()).getEnvironmentId()));
                        fetchListRecordsV1(widgetConfig, callbackContext);
                    } else if (LIST_RANGE_RECORDS_V1.equals(action)) {
                        WidgetListRequest widgetConfig = gsonHelper.fromJson(args.get(0).toString(), WidgetListRequest.class);
                        widgetConfig.setEnvironmentId(pluginUtils.validateAndProvideEnvironmentId(widgetConfig.getEnvironmentId(), ((AppActivity) cordova
                                .getActivity()).getEnvironmentId()));
                        fetchListRangeRecordsV1(widgetConfig, callbackContext);
                    } else if (LIST_VIEW_ALL_IDS.equals(action)) {
                        fetchListViewIds(args, callbackContext);
                    } else if (DELETE_RECORD.equalsIgnoreCase(action)) {
                        JSONObject paramObject = args.getJSONObject(0);
                        // Here appId arrives as a string and is parsed, whereas fetchListViewIds
                        // reads it with getInt.
                        int appId = Integer.parseInt(paramObject.getString("appId"));
                        String recordGenyId = paramObject.getString("recordId");
                        // optString yields an empty string when the key is absent, and validation
                        // below then supplies the environment to use.
                        String environmentId = paramObject.optString("environmentId");
                        environmentId = pluginUtils.validateAndProvideEnvironmentId(environmentId, ((AppActivity) cordova.getActivity()).getEnvironmentId());
                        listViewController.getListViewHandler(deviceId, appId, environmentId)
                                .deleteRecord(recordGenyId, deviceId, appId, environmentId);
                        // Success is sent only after deleteRecord returns without throwing.
                        callbackContext.success();
                    } else if (GET_METADATA.equals(action)) {
                        WidgetListRequest widgetConfig = gsonHelper.fromJson(args.get(0).toString(), WidgetListRequest.class);
                        widgetConfig.setEnvironmentId(pluginUtils.validateAndProvideEnvironmentId(widgetConfig.getEnvironmentId(), ((AppActivity) cordova
                                .getActivity()).getEnvironmentId()));
                        getMetadata(widgetConfig, callbackContext);
                    }
                } catch (JSONException e) {
                    // Parse failures are logged, and the callback receives an error result.
                    Logger.logException("[ListviewLoader][run] parsing data failed" + String.valueOf(args), e);
                    // Covers failures from args.get and getJSONObject; the log line includes the
                    // full argument array.
                    callbackContext.error("parsing data failed");
                }
            }
        });
        // Returns true for every action name.
        return true;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // super.initialize runs first so the cordova field is set; the injector then fills the
        // @Inject fields. execute relies on both.
        super.initialize(cordova, webView);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

}
