/*
 * Exposes native services to the web app running in a Cordova WebView: toasts, image lightbox and
 * annotation, launching other apps or the calendar, stored app variables, feature toggles, event
 * and debug logging, device metadata and header control. Cordova calls execute with an action
 * name, and execute dispatches case-insensitively to one private handler per action, which reads
 * its arguments from the JSON array and, in most cases, answers through the CallbackContext.
 * pluginInitialize must run first: it injects the dependencies and caches the host activity's app
 * id, environment id, tenant device id and app configuration, which the logging, variable and
 * image handlers read. Image editing spans two calls: editImage keeps its callback open and
 * onActivityResult completes it when the editor returns.
 */
package net.quaritor.snap.module.cordova;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import preferences.AppSharedPreferences;
import net.quaritor.snap.R;
import net.quaritor.snap.database.AppConfigDao;
import net.quaritor.snap.database.AppVariablesDaoHelper;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.database.UniversalAppConfigDao;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.AssetExtras;
import net.quaritor.snap.model.DeviceIdStore;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.cordova.imageannotation.PhotoEditorActivity;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.AppActivity;
import net.quaritor.snap.ui.activities.ImageViewerActivity;
import net.quaritor.snap.ui.activities.ShortcutHandlerActivity;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.UiHelper;

import text.StringHelper;
import exceptions.DatabaseException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is expected to be a CordovaBaseActivity, because many handlers cast
 * cordova.getActivity() to it; the header handlers further require an AppActivity.
 */
public class UtilityPlugin extends CordovaPlugin {

    /**
     * Action names are compared ignoring case in execute, so the web side may send, for example,
     * "SHOWTOAST" as well as "showToast".
     */
    private static final String ACTION_SHOW_TOAST = "showToast";
    private static final String ACTION_SET_BACKGROUND_IMAGE = "setBackgroundImage";
    private static final String ACTION_OPEN_LIGHT_BOX = "openLightbox";
    private static final String ACTION_OPEN_LIGHT_BOX_USING_URL = "openLightboxUsingUrl";
    private static final String ACTION_OPEN_LIGHT_BOX_USING_URLS = "openLightboxUsingUrls";
    private static final String ACTION_OPEN_EXTERNAL_APP = "launchExternalApplication";
    private static final String ACTION_WRITE_LOG = "writeLog";
    private static final String ACTION_WRITE_BLOCKLY_CUSTOM_LOG = "writeBlocklyEventLog";
    private static final String ACTION_GET_FEATURE = "getFeatureToggle";
    private static final String ACTION_WRITE_EVENT_LOG = "writeEventLog";
    private static final String ACTION_OPEN_CALENDAR_APP = "launchCalendarApplication";
    private static final String ACTION_SAVE_VARIABLES = "saveVariables";
    private static final String ACTION_GET_VARIABLES = "getVariables";
    private static final String ACTION_UPDATE_PAGE_NAME = "updatePageNameOnHeader";
    private static final String ACTION_WRITE_APP_DEBUG_LOG = "writeAppDebugLog";
    private static final String ACTION_EDIT_IMAGE = "editImage";
    private static final String ACTION_GET_DEVICE_METADATA = "getDeviceMetaData";
    private static final String ACTION_SHOW_HEADER = "showHeader";
    private static final String ACTION_HIDE_HEADER = "hideHeader";
    private static final String ACTION_GET_HTTPS_ENFORCED_SETTING = "getHttpsEnforcedSetting";
    /**
     * These are also action names, matched in execute the same way as the ACTION_ constants.
     */
    private static final String openAppUsingPackage = "openAppUsingPackage";
    private static final String openAppUsingURI = "openAppUsingURI";

    /**
     * Prefixes and extension for files written to the app directory; editImage and
     * onActivityResult build names like image_widget_<millis>.jpg and
     * image_widget_thumb_<millis>.jpg from them.
     */
    private static final String FILE_PREFIX = "image_widget_";
    private static final String FILE_PREFIX_THUMB = "image_widget_thumb_";
    private static final String FILE_EXTENSION = ".jpg";
    /**
     * Placeholder file name: openLightbox skips it, and setBackgroundImage falls back to it under
     * the images directory when the requested file is missing.
     */
    private static final String IMAGE_NOT_LOADED = "image_not_loaded.jpg";
    /**
     * JSON keys read from, and written back to, the image object that the web side passes to the
     * lightbox and background handlers.
     */
    private static final String IMAGE_NAME = "name";
    private static final String IMAGE_URL = "url";
    /**
     * Keys of the JSON string returned to the editImage callback once editing finishes.
     */
    private static final String ASSET_URL = "AssetsURL";
    private static final String THUMB_URL = "ThumbURL";
    /**
     * Request code passed with the editor intent; onActivityResult acts only on results that carry
     * it.
     */
    private static final int START_ANNOTATION_REQUEST = 2000;
    /**
     * Filled by Guice in pluginInitialize, so every injected field is null until that call has
     * run.
     */
    @Inject
    private Context context;
    @Inject
    private StorageHelper storageHelper;
    @Inject
    private UiHelper uiHelper;
    @Inject
    private DeviceIdStore appConfig;
    @Inject
    private AppConfigDao appConfigDao;
    @Inject
    private AppSharedPreferences appSharedPreferences;
    @Inject
    private AppVariablesDaoHelper appVariablesDaoHelper;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    @Inject
    private UniversalAppConfigDao universalAppConfigDao;
    @Inject
    private PluginUtils pluginUtils;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    /**
     * Header title view looked up once in pluginInitialize; it can be null when the host layout
     * lacks it, which updatePageNameOnHeader checks before posting text.
     */
    private TextView toolbarTitle;
    /**
     * Callback of the pending editImage call, kept open until onActivityResult answers it; a
     * second editImage before then replaces it.
     */
    private CallbackContext imageEditCallbackContext;
    /**
     * App configuration loaded once in pluginInitialize for the host's app, device and
     * environment; the event-log writers read it directly.
     */
    AppConfigInfo appConfigInfo;
    /**
     * Host identity cached in pluginInitialize; these hold 0 and empty strings until then.
     */
    int appId = 0;
    String environmentId ="";
    String deviceId ="";
    /**
     * Keys accepted by launchExternalApp, with the package name and display name that each key
     * maps to.
     */
    private static final String APP_KEY_SOTI_SURF = "SURF";
    private static final String APP_KEY_SOTI_HUB = "HUB";
    public static final String PACKAGE_SOTI_SURF = "net.quaritor.surf";
    private static final String PACKAGE_SOTI_HUB = "net.quaritor.hub";
    private static final String APP_NAME_SOTI_SURF = "SOTI surf";
    private static final String APP_NAME_SOTI_HUB = "SOTI hub";
    /**
     * Request code for the calendar activity; onActivityResult has no branch for it, so that
     * result is ignored.
     */
    private static final Integer RESULT_CODE_OPENCAL = 1;

    /**
     * Always returns true, so Cordova never reports an unknown action, and an unknown action gets
     * no callback at all. Most handlers answer the callback themselves; the three log writers are
     * answered here with success after writing. launchExternalApp, showHeader, hideHeader, and
     * updatePageNameOnHeader outside an AppActivity send no callback.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {

        if (action.equalsIgnoreCase(ACTION_SHOW_TOAST)) {
            showToast(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_SET_BACKGROUND_IMAGE)) {
            setBackgroundImage(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_OPEN_LIGHT_BOX)) {
            openLightbox(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_OPEN_LIGHT_BOX_USING_URL)) {
            openLightboxUsingUrl(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_OPEN_LIGHT_BOX_USING_URLS)) {
            openLightboxUsingUrls(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_OPEN_EXTERNAL_APP)) {
            launchExternalApp(data);
        } else if (action.equalsIgnoreCase(ACTION_OPEN_CALENDAR_APP)) {
            openCalendar(data, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase(ACTION_WRITE_LOG)) {
            writeLog(data);
            callbackContext.success();

        } else if (action.equalsIgnoreCase(ACTION_WRITE_BLOCKLY_CUSTOM_LOG)) {
            writeCustomEventLog(data);
            callbackContext.success();

        } else if (action.equalsIgnoreCase(ACTION_GET_FEATURE)) {
            getFeatureToggle(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_WRITE_EVENT_LOG)) {
            writeEventLog(data);
            callbackContext.success();
        } else if (action.equalsIgnoreCase(ACTION_SAVE_VARIABLES)) {
            // A JSONException here means data[0] is not a JSON object; it is only logged, so the
            // web callback is never answered.
            try {
                saveVariables(data, callbackContext);
            } catch (JSONException e) {
                Logger.logException("[UtilityPlugin][execute]  exception observed", e);
            }
        } else if (action.equalsIgnoreCase(ACTION_GET_VARIABLES)) {
            try {
                getVariables(data, callbackContext);
            } catch (JSONException e) {
                Logger.logException("[UtilityPlugin][execute]  exception observed", e);
            }
        } else if (action.equalsIgnoreCase(ACTION_UPDATE_PAGE_NAME)) {
            // Page name updates are ignored, with no callback, unless the host is an AppActivity.
            if (cordova.getActivity() instanceof AppActivity) {
                updatePageNameOnHeader(data, callbackContext);
            }
        } else if (action.equalsIgnoreCase(ACTION_WRITE_APP_DEBUG_LOG)) {
            writeAppDebugLog(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_EDIT_IMAGE)) {
            editImage(data, callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_GET_DEVICE_METADATA)) {
            getDeviceMetadata(callbackContext);
        } else if (action.equalsIgnoreCase(ACTION_SHOW_HEADER)) {
            if (cordova.getActivity() instanceof AppActivity) {
                showHeader(data);
            }
        } else if (action.equalsIgnoreCase(ACTION_HIDE_HEADER)) {
            hideHeader(data);
        } else if(action.equalsIgnoreCase(ACTION_GET_HTTPS_ENFORCED_SETTING)) {
            getHttpsEnforcedSetting(callbackContext);
        } else if (action.equalsIgnoreCase(openAppUsingPackage)) {
            openAppUsingPackage(data, callbackContext);
        } else if (action.equalsIgnoreCase(openAppUsingURI)) {
            openAppUsingURI(data, callbackContext);
        }
        return true;
    }

    /**
     * Answers with the string "true" or "false" from the global setting for this plugin's cached
     * device id.
     */
    public void getHttpsEnforcedSetting(CallbackContext callbackContext) {
        callbackContext.success(String.valueOf(globalSettingsManager.isInsecureHttpBlocked(deviceId)));
    }

    /**
     * Starts the image viewer with the given assets, opened at clickedIndex, and passes the host's
     * device, app and environment ids plus its theme. The host must be a CordovaBaseActivity or
     * the casts fail. editRecordId is fixed at 0 for every viewer launch from this plugin.
     */
    public void launchImageViewer(ArrayList<AssetExtras> assets, int clickedIndex) {
        Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
                ImageViewerActivity.class);
        intent.putParcelableArrayListExtra("keyAssets", assets);
        intent.putExtra("assetClickedIndex", clickedIndex);
        intent.putExtra("editRecordId", 0);
        intent.putExtra("deviceId", ((CordovaBaseActivity)cordova.getActivity()).getTenantDeviceId());
        intent.putExtra("appId", ((CordovaBaseActivity)cordova.getActivity()).getAppId());
        intent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", ((CordovaBaseActivity)cordova.getActivity()).getEnvironmentId());
        ((CordovaBaseActivity)cordova.getActivity()).updateTheme(intent);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * Opens one locally stored image, given by file name, from the images directory. The OK
     * result, which echoes the input object with url set to the full path, is sent only when the
     * file exists; otherwise, and for placeholder or gif names, no result is sent.
     */
    private void openLightbox(JSONArray data, CallbackContext callbackContext) {
        try {
            JSONObject obj = data.getJSONObject(0);
            // The gif test below is case-sensitive and matches any name ending in gif, so "a.gif"
            // is skipped but "a.GIF" is not.
            String name = obj.optString(IMAGE_NAME);
            //skip images that failed to load and GIFs
            if (name.equalsIgnoreCase(IMAGE_NOT_LOADED) || name.endsWith("gif")) {
                return;
            }
            ArrayList<AssetExtras> assets = new ArrayList<AssetExtras>();
            AssetExtras imageAsset = new AssetExtras("", storageHelper.getImagesPath() + File.separator + name, "", false, "false", "Edit");
            imageAsset.setFrom("ImageControl");
            assets.add(imageAsset);
            if (new File(imageAsset.getAssetPath()).exists()) {
                // url is set before sending so the caller learns the resolved path; for example,
                // the name "p1.jpg" yields <imagesPath>/p1.jpg.
                obj.put(IMAGE_URL, imageAsset.getAssetPath());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj);
                callbackContext.sendPluginResult(pluginResult);
                launchImageViewer(assets, 0);
            }
        } catch (JSONException e) {
            Logger.logException("[UtilityPlugin][openLightbox] exception while opening image in lightbox", e);
        }
    }
    /**
     * Opens a single image given by a url or path at data[0]. Empty values and values ending in
     * gif are skipped, but success is still sent, so the caller cannot tell whether the viewer
     * opened.
     */
    private void openLightboxUsingUrl(JSONArray data, CallbackContext callbackContext) {
        String url = data.optString(0, "");

        if (!url.isEmpty() && !url.endsWith("gif")) {
            ArrayList<AssetExtras> assets = new ArrayList<AssetExtras>();
            AssetExtras imageAsset = new AssetExtras("", url, "", false, "false", "Edit");
            imageAsset.setFrom("ImageControl");
            assets.add(imageAsset);
            launchImageViewer(assets, 0);
        }
        callbackContext.success();
    }

    /**
     * Expects data[0] as {assets: [{id, url}, ...], index}. index defaults to 0 and is passed
     * through as the viewer's starting position; for example, three assets with index 2 open on
     * the third. Unlike the other lightbox handlers, this one does not filter gif urls.
     */
    private void openLightboxUsingUrls(JSONArray data, CallbackContext callbackContext) {
        JSONObject searchObj = data.optJSONObject(0);
        JSONArray assetArr = searchObj.optJSONArray("assets");
        int index = searchObj.optInt("index", 0);
        ArrayList<AssetExtras> assets = new ArrayList<AssetExtras>();
        for (int pos = 0; pos < assetArr.length(); pos++) {
            JSONObject obj = assetArr.optJSONObject(pos);
            AssetExtras imageAsset = new AssetExtras(obj.optString("id"),obj.optString("url"), "", false, "false", "Edit");
            imageAsset.setFrom("ImageControl");
            assets.add(imageAsset);
        }
        launchImageViewer(assets, index);
        callbackContext.success();
    }

    /**
     * Launches another installed app by the package name at data[0]. getLaunchIntentForPackage
     * returns null for a package without a launch intent; the exception that follows reaches the
     * catch block, which sends the same appNotOpened error as the unresolved case.
     */
    private void openAppUsingPackage(JSONArray data, CallbackContext callbackContext) {
        try {
            String packageName = data.optString(0);
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (appIntent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                context.startActivity(appIntent);
                callbackContext.success(context.getString(R.string.appOpened));
            } else {
               callbackContext.error(context.getString(R.string.appNotOpened));
            }
        } catch (Exception e) {
            callbackContext.error(context.getString(R.string.appNotOpened));
        }
    }

    /**
     * Opens another app, identified by app, environment, deployment and tenant, through
     * ShortcutHandlerActivity. The device is found by scanning the enrolled device ids for a
     * stored tenant id whose decimal string equals tenantId and a deployment id that matches
     * ignoring case; when several match, the last one scanned wins. Success is sent before the
     * activity is started.
     */
    private void openSnapInternalApp(String appId, String environmentId, String deploymentId, String tenantId, CallbackContext callbackContext) {
        // pick the enrolled device that belongs to the requested tenant and deployment; none: no app opens
        String deviceId = "";
        for (String device : appConfig.getDeviceIds()) {
            // On the launch-URI path, tenantId arrives normalised by parseInt and toString, so
            // "007" in the URI and a stored 7 both compare as "7".
            String configTenantId = Integer.toString(appSharedPreferences.getTenantId(device));
            String configDeploymentId = appSharedPreferences.getDeploymentId(device);
            if (configTenantId.equals(tenantId) && configDeploymentId.equalsIgnoreCase(deploymentId)) {
                deviceId = device;
            }
        }
        String currentAppId = Integer.toString(((CordovaBaseActivity)cordova.getActivity()).getAppId());
        String currentEnvId = ((CordovaBaseActivity)cordova.getActivity()).getEnvironmentId();
        String currentDeviceId =  ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();

        // A request for the app already shown in this activity (same app, environment and device)
        // is answered with success, and nothing is launched.
        if (currentAppId.equals(appId) && currentEnvId.equals(environmentId) && currentDeviceId.equals(deviceId)) {
            callbackContext.success(context.getString(R.string.appOpened));
            return;
        }

        // The lookup runs even when no device matched; that empty-device case is then rejected
        // together with a missing configuration.
        AppConfigInfo appConfigToLaunch = appConfigDao.getAppDetailById(Integer.parseInt(appId), deviceId, environmentId);
        if (appConfigToLaunch == null || deviceId.isEmpty()) {
            callbackContext.error(context.getString(R.string.appNotOpened));
        } else {
            callbackContext.success(context.getString(R.string.appOpened));
            Intent appIntent = new Intent(cordova.getActivity(), ShortcutHandlerActivity.class);
            appIntent.putExtra("appId", Integer.parseInt(appId));
            appIntent.putExtra("deviceId", deviceId);
            appIntent.putExtra("appName", appConfigToLaunch.getAppName());
            appIntent.putExtra("INTENT_EXTRA_APP_ENVIRONMENT_ID", environmentId);
            // ShortcutHandlerActivity receives its target through these extras, with
            // INTENT_EXTRA_PARENT tagging the source as APP_SOURCE_JS_API.
            appIntent.putExtra("INTENT_EXTRA_PARENT", "APP_SOURCE_JS_API");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().startActivity(appIntent);
        }

    }

    /**
     * Routes the URI at data[0] one of three ways. The app's own launch URI opens an internal app
     * using ids from its query. The universal launch URI is resolved to ids asynchronously. Any
     * other URI goes to whichever activity handles ACTION_VIEW for it. When the host's app source
     * is APP_SOURCE_LOCKDOWN, the own launch URI gets no special handling and falls through to the
     * other two checks. Any exception ends in the appNotOpened error.
     */
    private void openAppUsingURI(JSONArray data, CallbackContext callbackContext) {
        String uriString = "";
        Uri parsedUri = null;
        try {
            uriString = data.optString(0);
            String appSource = ((CordovaBaseActivity) cordova.getActivity()).getAppSource();
            parsedUri = Uri.parse(uriString);
            if (uriString.startsWith(context.getString(R.string.snap_launch_baseuri)) && !appSource.equalsIgnoreCase("APP_SOURCE_LOCKDOWN")) {
                // appId and tenantId are parsed and turned back into strings, so "appId=012"
                // becomes "12"; a missing or non-numeric value throws NumberFormatException into
                // the catch below.
                String appId = Integer.toString(Integer.parseInt(parsedUri.getQueryParameter("appId")));
                String environmentId = parsedUri.getQueryParameter("environmentId");
                String deploymentId = parsedUri.getQueryParameter("deploymentId");
                String tenantId = Integer.toString(Integer.parseInt(parsedUri.getQueryParameter("tenantId")));
                openSnapInternalApp(appId, environmentId, deploymentId, tenantId, callbackContext);
            } else {
                if (uriString.startsWith(context.getString(R.string.universal_launch_baseuri))) {
                    String aId = parsedUri.getQueryParameter("aId");
                    String eId = parsedUri.getQueryParameter("eId");

                    // The lookup answers through a callback, so the result is sent from inside it
                    // while this method returns at once; a null config means no match and yields
                    // the error.
                    universalAppConfigDao.getUniversalAppDetails(aId, eId, universalAppConfig -> {
                        if (universalAppConfig != null) {
                            openSnapInternalApp(universalAppConfig.getAppId(), universalAppConfig.getAppEnvironmentId(), universalAppConfig.getDeploymentId(), universalAppConfig.getTenantId(), callbackContext);
                            return;
                        }
                        callbackContext.error(context.getString(R.string.appNotOpened));
                    });
                    return;
                }

                Intent appIntent = new Intent(Intent.ACTION_VIEW, parsedUri);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity is checked first, so a URI no installed app handles yields the
                // appNotOpened error instead of a failed start.
                if (appIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(appIntent);
                    callbackContext.success(context.getString(R.string.appOpened));
                } else {
                    callbackContext.error(context.getString(R.string.appNotOpened));
                }
            }
        } catch (Exception e) {
            callbackContext.error(context.getString(R.string.appNotOpened));
        }
    }

    /**
     * Saves a custom event log from data [code, message]. Code 1 stores an info entry and code 2
     * an error entry; any other code, including a missing one (optInt gives 0), stores nothing.
     * Both entries use the fixed key el_blockly_custom_log, with the message passed alongside
     * environment and version details. appConfigInfo, loaded in pluginInitialize, must be
     * non-null.
     */
    public void writeCustomEventLog(JSONArray data) {
        int code = data.optInt(0);
        String msg = data.optString(1);
        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appConfigInfo.getAppId());
        eventLogBuilder.setAppName(appConfigInfo.getAppName());
        eventLogBuilder.setAppKey(appConfigInfo.getAppKey());
        eventLogBuilder.setClassName("UtilityPlugin");
        eventLogBuilder.setMethodName("writeBlocklyEventLog");
        eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        eventLogBuilder.setEnvironmentName(appConfigInfo.getEnvironmentName());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);

        if (code == 1) {
            eventLogBuilder.setLogLevel(LogLevel.INFO);
            eventLogsDaoHelper.saveLog(EventLog.createInfoLog("el_blockly_custom_log",
                    deviceId,
                    eventLogBuilder,
                    appConfigInfo.getEnvironmentType(),
                    appConfigInfo.getEnvironmentName(),
                    appConfigInfo.getAppName(),
                    StringHelper.formatVersionName(appConfigInfo.getVersion()),
                    msg));
        } else if (code == 2) {
            eventLogBuilder.setLogLevel(LogLevel.ERROR);
            eventLogsDaoHelper.saveLog(EventLog.createErrorLog("el_blockly_custom_log",
                    deviceId,
                    eventLogBuilder,
                    appConfigInfo.getEnvironmentType(),
                    appConfigInfo.getEnvironmentName(),
                    appConfigInfo.getAppName(),
                    StringHelper.formatVersionName(appConfigInfo.getVersion()),
                    msg));
        }
    }

    /**
     * Parses "key:value;key:value" into a map. A pair with an empty value is skipped, because
     * split drops trailing empty strings and leaves a one-element array. A trailing colon is first
     * patched to ":-" so the last key keeps a value: "formId:12;assetDocId:" gives {formId=12,
     * assetDocId=-}, while "a:;b:2" gives only {b=2}. Text after a second colon is dropped, so
     * "t:1:2" maps t to 1.
     */
    private Map<String, String> getLoggerParams(String params) {
        if (params.endsWith(":")) {
            params += "-";
        }
        Map<String, String> paramMap = new HashMap<>();
        if (!params.isEmpty()) {
            String[] paramsArray = params.split(";");
            for (String s : paramsArray) {
                String[] keyValue = s.split(":");
                if (keyValue.length > 1)
                    paramMap.put(keyValue[0], keyValue[1]);
            }
        }
        return paramMap;
    }

    /**
     * Writes an event log entry.
     *
     * @param data log priority ("info" or "error"), message, ';'-separated extra params
     *             and ';'-separated key:value logger params.
     */
    private void writeEventLog(JSONArray data) {
        String logPriority = data.optString(0);
        String message = data.optString(1);
        String params = data.optString(3);

        Map<String, String> paramMap = getLoggerParams(params);
        String[] contexts = getExtraParams(data);

        EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
        eventLogBuilder.setAppId(appConfigInfo.getAppId());
        eventLogBuilder.setAppName(appConfigInfo.getAppName());
        eventLogBuilder.setAppKey(appConfigInfo.getAppKey());
        eventLogBuilder.setClassName("UtilityPlugin");
        eventLogBuilder.setMethodName(ACTION_WRITE_EVENT_LOG);
        eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
        eventLogBuilder.setEnvironmentName(appConfigInfo.getEnvironmentName());
        eventLogBuilder.setThreadId(Thread.currentThread().getId());
        eventLogBuilder.setCategory(LogCategory.APP);

        // assetDocId is applied after formId, so when both are present the asset doc id wins; for
        // example, "formId:5;assetDocId:9" sets the reference id to 9.
        if (paramMap.containsKey("formId")) {
            eventLogBuilder.setReferenceId(paramMap.get("formId"));
        }
        if (paramMap.containsKey("assetDocId")) {
            eventLogBuilder.setReferenceId(paramMap.get("assetDocId"));
        }

        // Priorities other than info or error, matched ignoring case, save nothing.
        if (logPriority.equalsIgnoreCase("info")) {
            eventLogBuilder.setLogLevel(LogLevel.INFO);
            eventLogsDaoHelper.saveLog(EventLog.createInfoLog(message, deviceId, eventLogBuilder, contexts));
        } else if (logPriority.equalsIgnoreCase("error")) {
            eventLogBuilder.setLogLevel(LogLevel.ERROR);
            eventLogsDaoHelper.saveLog(EventLog.createErrorLog(message, deviceId, eventLogBuilder, contexts));
        }
    }

    /**
     * Expands the ';'-separated list at data[2] into context strings. The tokens appName, version,
     * envName and envType, in any case, are replaced by the current app's values, or by empty
     * strings when appConfigInfo is null; every other token is kept literally. Order is preserved,
     * so "appName;step 3" yields [<app name>, "step 3"].
     */
    private String[] getExtraParams(JSONArray data) {
        List<String> list = new ArrayList<>();
        String extraData = data.optString(2);
        for (String s : extraData.split(";")) {
            if (s.equalsIgnoreCase("appName")) {
                String appName = appConfigInfo != null ? appConfigInfo.getAppName() : "";
                list.add(appName);
            } else if (s.equalsIgnoreCase("version")) {
                String version = appConfigInfo != null ? appConfigInfo.getVersion() : "";
                list.add(StringHelper.formatVersionName(version));
            } else if (s.equalsIgnoreCase("envName")) {
                String envName = appConfigInfo != null ? appConfigInfo.getEnvironmentName() : "";
                list.add(envName);
            } else if (s.equalsIgnoreCase("envType")) {
                String envType = appConfigInfo != null ? appConfigInfo.getEnvironmentType() : "";
                list.add(envType);
            } else {
                list.add(s);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Forwards a web app log line [type, appId, module, message] to Logger. type is matched
     * ignoring case against the names of LogLevel.ERROR and LogLevel.INFO; anything else,
     * including an empty type, is written at debug level with a Warning label.
     */
    private void writeLog(JSONArray data) {
        String type = data.optString(0);
        String appId = data.optString(1);
        String module = data.optString(2);
        String message = data.optString(3);
        if (type.equalsIgnoreCase(String.valueOf(LogLevel.ERROR.getName()))) {
            Logger.error("[UtilityPlugin][writeLog] Error in webApp id: " + appId + " module: " + module + " message: " + message);
        } else if (type.equalsIgnoreCase(String.valueOf(LogLevel.INFO.getName()))) {
            Logger.info("[UtilityPlugin][writeLog] Info for webApp id: " + appId + " module: " + module + " message: " + message);
        } else {
            Logger.debug("[UtilityPlugin][writeLog] Warning in webApp id: " + appId + " module: " + module + " message: " + message);
        }
    }

    /**
     * Answers with the integer 1 or 0 rather than a boolean, from FeatureToggleConstants for the
     * feature name at data[0].
     */
    private void getFeatureToggle(JSONArray data, CallbackContext callbackContext) {
        String feature = data.optString(0);
        boolean isEnabled = FeatureToggleConstants.getFeature(feature, context);
        callbackContext.success(isEnabled ? 1 : 0);
    }

    /**
     * Stores the variables string from data[0] {appId, variables, environmentId} under this
     * plugin's device id. The environment id is first resolved by pluginUtils from the requested
     * value and the host activity's environment id. A DatabaseException leaves isSaved false, so
     * the caller gets the error result instead of success.
     */
    private void saveVariables(JSONArray data, CallbackContext callbackContext) throws JSONException {
        boolean isSaved = false;
        JSONObject obj = data.getJSONObject(0);
        String appId = obj.optString("appId");
        String savedVar = obj.optString("variables");
        String environmentId = obj.optString("environmentId");
        environmentId = pluginUtils.validateAndProvideEnvironmentId(environmentId, ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId());
        try {
            isSaved = appVariablesDaoHelper.saveAppVariables(deviceId, appId, environmentId, savedVar);
            Logger.debug("[UtilityPlugin][saveVariables] variables saved successfully");
        } catch (DatabaseException e) {
            Logger.logException("[UtilityPlugin] [saveVariables] ", e);
        }

        if (isSaved) {
            callbackContext.success();
        } else {
            callbackContext.error("Error while saving variables");
        }
    }

    /**
     * Returns the stored variables string for the same device, app and environment key as
     * saveVariables. A DatabaseException is answered as success with "{}", so a database failure
     * looks to the web side like an app with no saved variables.
     */
    private void getVariables(JSONArray data, CallbackContext callbackContext) throws JSONException {
        String savedVariables;
        JSONObject obj = data.getJSONObject(0);
        String appId = obj.optString("appId");
        String environmentId = obj.optString("environmentId");
        environmentId = pluginUtils.validateAndProvideEnvironmentId(environmentId, ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId());
        try {
            savedVariables = appVariablesDaoHelper.getAppVariables(deviceId, appId, environmentId);
        } catch (DatabaseException e) {
            savedVariables = "{}";
            Logger.logException("[UtilityPlugin] [getVariables] ", e);
        }
        callbackContext.success(savedVariables);
    }

    /**
     * Sets the header title to data[0]. The change is posted with runOnUiThread because Cordova
     * calls execute off the UI thread. Success is sent even when the title view is absent and
     * nothing changes.
     */
    private void updatePageNameOnHeader(JSONArray data, CallbackContext callbackContext) {
        try {
            String pageName = data.optString(0);
            if (toolbarTitle != null) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbarTitle.setText(pageName);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException("[UtilityPlugin] [updatePageNameOnHeader] ", e);
        }
        callbackContext.success();
    }

    /**
     * Passes the message and file path to Logger.appDebug; any failure is only logged, and success
     * is still returned.
     */
    private void writeAppDebugLog(JSONArray data, CallbackContext callbackContext) {
        try {
            String message = data.optString(0);
            String filePath = data.optString(1);
            Logger.appDebug(filePath, message);
        } catch (Exception e) {
            Logger.logException("[UtilityPlugin] [writeAppDebugLog] ", e);
        }
        callbackContext.success();
    }

    /**
     * Launches one of two companion apps chosen by the key at data[0], matched ignoring case
     * against the APP_KEY_ constants. No callback is sent; failures are shown to the user as a
     * toast instead. An unknown key leaves both the package and app name empty, so the failure
     * toast starts with an empty name.
     */
    private void launchExternalApp(JSONArray data) {
        String appName = "";
        try {
            String appKey = data.get(0).toString();
            String packageName = "";
            if (APP_KEY_SOTI_SURF.equalsIgnoreCase(appKey)) {
                appName = APP_NAME_SOTI_SURF;
                packageName = PACKAGE_SOTI_SURF;
            } else if (APP_KEY_SOTI_HUB.equalsIgnoreCase(appKey)) {
                appName = APP_NAME_SOTI_HUB;
                packageName = PACKAGE_SOTI_HUB;
            }
            // getLaunchIntentForPackage returns null for a package that is not installed; the call
            // on that null then throws, and the catch below shows the same not-installed toast.
            Intent startApp = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (startApp.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                //It will open the external app.
                context.startActivity(startApp);
            } else {
                String error = appName + " " + context.getString(R.string.external_app_not_installed);
                Logger.error("Exception while trying to launch external app || " + error);
                uiHelper.showToast(error, Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            Logger.logException("Exception while trying to launch external app", ex);
            uiHelper.showToast(appName + " " + context.getString(R.string.external_app_not_installed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the device calendar at data[0].date, in milliseconds (0 when absent), by viewing the
     * calendar content URI with /time/<millis> appended. The intent is built and started on
     * Cordova's thread pool, so execute returns before the result is sent; success only means an
     * activity was started. If data[0] is not an object, the JSON error message is sent as the
     * error.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void openCalendar(JSONArray calData, final CallbackContext callbackContext) {
        Long dateMillis;
        try {
            JSONObject calObj = calData.getJSONObject(0);
            dateMillis = calObj.optLong("date");
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
                        ContentUris.appendId(builder, dateMillis);
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                        if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                            cordova.startActivityForResult(UtilityPlugin.this, intent, RESULT_CODE_OPENCAL);
                            callbackContext.success();
                        } else {
                            final String error = "Calender " + context.getString(R.string.external_app_not_installed);
                            Logger.error("[UtilityPlugin][openCalendar] " + error);
                            callbackContext.error(error);
                        }
                    } catch (Exception e) {
                        Logger.error("[UtilityPlugin][openCalendar] " + e.getMessage());
                        callbackContext.error(e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            System.err.println("Exception: " + e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Copies the image at data[0] into the app directory as image_widget_<millis>.jpg, decoded by
     * decodeSampledBitmap with the screen width and height, then opens the photo editor on the
     * copy. A keep-alive NO_RESULT is sent first so the callback stays open. The failure branches
     * below close it with errorResult, and a finished edit is answered in onActivityResult.
     */
    private void editImage(JSONArray data, CallbackContext callbackContext) {
        imageEditCallbackContext = callbackContext;
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        imageEditCallbackContext.sendPluginResult(result);

        PluginResult errorResult = new PluginResult(PluginResult.Status.ERROR);
        // keepCallback false makes this the final result for the pending call.
        errorResult.setKeepCallback(false);

        String iPath = data.optString(0);
        iPath = FileHelper.stripFileProtocol(iPath);
        if (new File(iPath).exists()) {
            // The copy goes to the directory for the app, device and environment cached at
            // initialisation; the millisecond timestamp gives successive copies distinct names.
            String path = storageHelper.getAppDirectoryPath(deviceId, appId, environmentId) +
                    FILE_PREFIX + new Date().getTime() + FILE_EXTENSION;
            try {
                uiHelper.saveBitmapToFile(path, uiHelper.decodeSampledBitmap(iPath, uiHelper.getScreenWidth(), uiHelper.getScreenHeight()));
            } catch (IOException e) {
                e.printStackTrace();
                imageEditCallbackContext.sendPluginResult(errorResult);
                return;
            }
            if (new File(path).exists()) {
                startAnnotation(path);
            } else {
                imageEditCallbackContext.sendPluginResult(errorResult);
            }
        } else {
            //Image path is invalid.
            imageEditCallbackContext.sendPluginResult(errorResult);
        }
    }

    /**
     * Answers {enrollmentId, deviceName}, read from shared preferences for this plugin's device
     * id; if building the JSON fails, the error is only logged and no result is sent.
     */
    private void getDeviceMetadata(CallbackContext callbackContext) {
        String enrollmentId = appSharedPreferences.getEnrollmentId(deviceId);
        String deviceName = appSharedPreferences.getDeviceName(deviceId);

        try {
            JSONObject data = new JSONObject();
            data.put("enrollmentId", enrollmentId);
            data.put("deviceName", deviceName);
            callbackContext.success(data);
        } catch (JSONException e) {
            Logger.logException("[utilityPlugin][getDeviceMetadata] exception while generating json object", e);
        }
    }

    /**
     * Shows the toolbar on the UI thread, passing the boolean at data[0] as the auto-hide flag. A
     * value that is neither a boolean nor "true"/"false" is logged, and the toolbar is left
     * unchanged. Only an AppActivity host is affected, and no callback is sent.
     */
    private void showHeader(JSONArray data) {
        if (cordova.getActivity() instanceof AppActivity) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean autoHideToolBar = data.getBoolean(0);
                        ((AppActivity) cordova.getActivity()).showToolbar(autoHideToolBar);
                    } catch (JSONException e) {
                        Logger.logException("[utilityPlugin][showHeader] exception while generating json object", e);
                    }
                }
            });
        }
    }

    /**
     * Works like showHeader but hides the toolbar. The AppActivity check here is the only one for
     * this action, since execute does not test the host before calling it.
     */
    private void hideHeader(JSONArray data) {
        if (cordova.getActivity() instanceof AppActivity) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean autoHideToolBar = data.getBoolean(0);
                        ((AppActivity) cordova.getActivity()).hideToolbar(autoHideToolBar);
                    } catch (JSONException e) {
                        Logger.logException("[utilityPlugin][hideHeader] exception while generating json object", e);
                    }
                }
            });
        }
    }

    /**
     * Completes a pending editImage call. When the editor returns a non-empty output path, a
     * thumbnail is written into the app directory, and the callback receives a JSON string
     * {AssetsURL: output path, ThumbURL: thumbnail path}. A missing path sends a bare ERROR
     * instead. Both results close the callback, and results for other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_ANNOTATION_REQUEST) {
            String oPath = data != null ? data.getStringExtra("image_editor_output_file_path") : null;
            if (imageEditCallbackContext != null && oPath != null && !oPath.isEmpty()) {
                JSONObject jsonResponse = new JSONObject();
                // App and device ids are read from the host again here, while environmentId comes
                // from the field cached in pluginInitialize.
                int appId = ((CordovaBaseActivity)cordova.getActivity()).getAppId();
                String deviceId = ((CordovaBaseActivity)cordova.getActivity()).getTenantDeviceId();
                String thumbPath = storageHelper.getAppDirectoryPath(deviceId, appId, environmentId) +
                        FILE_PREFIX_THUMB + new Date().getTime() + FILE_EXTENSION;
                uiHelper.createThumbnail(oPath, thumbPath);
                try {
                    jsonResponse.put(ASSET_URL, oPath);
                    jsonResponse.put(THUMB_URL, thumbPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response is sent as a string, not as a JSON object, so the web side has to
                // parse it.
                PluginResult result = new PluginResult(PluginResult.Status.OK, jsonResponse.toString());
                result.setKeepCallback(false);
                imageEditCallbackContext.sendPluginResult(result);

            } else if (imageEditCallbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                result.setKeepCallback(false);
                imageEditCallbackContext.sendPluginResult(result);
            }
        }
    }

    /**
     * Shows data[0] as a short custom toast. In either branch the third argument ends up as the
     * integer at data[1], or 0 when that entry is missing or not numeric. OK is sent even when
     * uiHelper is null and no toast appears.
     */
    private void showToast(JSONArray data, CallbackContext callbackContext) {
        if (uiHelper != null) {
            if (data.optInt(1, 0) == 1) {
                uiHelper.showCustomToast(data.optString(0), Toast.LENGTH_SHORT, data.optInt(1, 1));
            } else {
                uiHelper.showCustomToast(data.optString(0), Toast.LENGTH_SHORT, data.optInt(1, 0));
            }
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
    }

    /**
     * Resolves the image name from data[0] to a full path under the images directory and returns
     * the input object with url set. A missing file gets the placeholder path instead; for
     * example, an absent "bg.jpg" yields <imagesPath>/image_not_loaded.jpg. The AssetExtras object
     * is used only to build and read that path.
     */
    private void setBackgroundImage(JSONArray data, CallbackContext callbackContext) {
        try {
            JSONObject obj = data.getJSONObject(0);
            String name = obj.optString(IMAGE_NAME);
            AssetExtras imageAsset = new AssetExtras("", storageHelper.getImagesPath() + File.separator + name, "", false, "false", "Edit");
            if (new File(imageAsset.getAssetPath()).exists()) {
                obj.put(IMAGE_URL, imageAsset.getAssetPath());
            } else {
                obj.put(IMAGE_URL, storageHelper.getImagesPath() + File.separator + IMAGE_NOT_LOADED);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            Logger.logException("[UtilityPlugin][setBackgroundImage] exception while setting background image", e);
        }
    }

    /**
     * Member injection must come first, because the lines after it and all the handlers use the
     * injected fields. The host ids are then cached and used to load appConfigInfo, which is
     * assigned only here and so stays the same for the plugin's lifetime.
     */
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        toolbarTitle = cordova.getActivity().findViewById(R.id.toolbar_title);
        appId = ((CordovaBaseActivity)cordova.getActivity()).getAppId();
        environmentId = ((CordovaBaseActivity)cordova.getActivity()).getEnvironmentId();
        deviceId = ((CordovaBaseActivity)cordova.getActivity()).getTenantDeviceId();
        appConfigInfo = appConfigDao.getAppDetailById(appId, deviceId, environmentId);
    }

    /**
     * Starts the photo editor on the copied file with caller type 201, for a result under
     * START_ANNOTATION_REQUEST so that onActivityResult picks it up. A failure to apply the host
     * theme is logged, and the editor is still started.
     */
    private void startAnnotation(String iPath) {
        Intent editImageIntent = new Intent(cordova.getActivity(), PhotoEditorActivity.class);
        editImageIntent.putExtra("image_editor_input_file_path", iPath);
        editImageIntent.putExtra("image_editor_caller_type", 201);
        try {
            ((CordovaBaseActivity)cordova.getActivity()).updateTheme(editImageIntent);
        }catch (Exception e){
            Logger.logException("[CameraPlugin][startAnnotation] Exception occurred while setting color in intent", e);
        }
        cordova.startActivityForResult(this, editImageIntent, START_ANNOTATION_REQUEST);

    }
}
