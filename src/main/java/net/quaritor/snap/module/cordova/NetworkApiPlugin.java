/*
 * Lets the web layer of a Cordova app make HTTP calls through HttpURLConnection and push table
 * events back to it. execute hands each action to Cordova's thread pool. invokeApi builds the
 * request from the first JSON argument, sends it, and answers the callback with either {data,
 * statusCode} or {statusCode, textStatus, errorThrown}. Listener actions store long-lived
 * callbacks in static maps keyed by environment and app, and the static methods
 * markTableSyncingInProgress and requestTableRefresh later send table ids through them. Plain-http
 * calls that are blocked for this device never reach the network: they are logged, shown as a
 * toast and reported as a 403 error.
 */
package net.quaritor.snap.module.cordova;

import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.snap.R;
import net.quaritor.snap.database.EventLogsDaoHelper;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.db.EventLog;
import net.quaritor.snap.module.cordova.networkplugin.NetworkHelperPlugin;
import net.quaritor.snap.module.logging.LogCategory;
import net.quaritor.snap.module.logging.LogLevel;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.UiHelper;
import net.quaritor.snap.utils.SnapUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkApiPlugin extends CordovaPlugin {
    private static final String INVOKE_API = "invokeApi";
    private static final String INVOKE_API_LOCAL = "invokeApiLocal";
    private static final String LISTEN_FOR_TABLE_REFRESH_REQUESTS = "listenForTableRefreshRequests";
    private static final String LISTEN_FOR_MARKING_TABLE_SYNCING_IN_PROGRESS = "listenForMarkingTableSyncingInProgress";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_HEADERS = "headers";
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";
    private static final String KEY_CONTENT_TYPE = "contentType";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_COLON = ":";
    private static final String KEY_AUTH_TOKEN_PREFIX = "Basic ";
    private static final String KEY_AUTHORIZATION = "Authorization";

    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_ERROR_THROWN = "errorThrown";
    private static final String KEY_TEXT_STATUS = "textStatus";
    private static final String KEY_ERROR_OCCURRED = "Error has occurred";
    private static final String KEY_NO_ERROR_CODE = "No error code received";
    private static final String KEY_TIMEOUT_STATUS_CODE = "408";
    /**
     * Static, so the maps are shared by every plugin instance. A second registration for the same
     * environment/app key replaces the earlier callback, so only the newest listener receives
     * pushes.
     */
    private static Map<String, CallbackContext> tableRefreshRequestCallbackContextMap = new ConcurrentHashMap<>();
    private static Map<String, CallbackContext> tableSyncInProgressCallbackContextMap = new ConcurrentHashMap<>();
    /**
     * deviceId and appConfigInfo are captured once in pluginInitialize, then reused for the
     * insecure-HTTP check and for the blocked-call event log.
     */
    private String deviceId;
    private AppConfigInfo appConfigInfo;
    @Inject
    private GlobalSettingsManager globalSettingsManager;
    @Inject
    private EventLogsDaoHelper eventLogsDaoHelper;
    private CordovaBaseActivity context;
    @Inject
    private GsonHelper gsonHelper;
    /**
     * Internal sentinel that no server call produces here; it lies outside 200–299, so a blocked
     * request drops into the error branch and is then recognised there.
     */
    private static final int HTTP_CONNECTION_ENFORCED = 999;
    private static final String KEY_HTTPS_ENFORCED_ERROR = "Http request not allowed";
    @Inject
    private UiHelper uiHelper;

    /**
     * Looks up the listener with the key built from envId and appId; if nothing has registered for
     * that pair, the call does nothing.
     */
    public static void markTableSyncingInProgress(String tableId, String envId, String appId) {
        CallbackContext tableSyncCallbackContext = tableSyncInProgressCallbackContextMap.get(CordovaUtils.Companion.getCallbackContextMapKey(envId, appId));
        if (tableSyncCallbackContext != null) {
            PluginResult tableSyncRequestResult = new PluginResult(PluginResult.Status.OK, tableId);
            // Keeping the callback open lets the same JavaScript callback receive many table ids;
            // without it Cordova would drop the callback after the first result.
            tableSyncRequestResult.setKeepCallback(true);
            tableSyncCallbackContext.sendPluginResult(tableSyncRequestResult);
        }
    }

    /**
     * callbackContextMapKey must be the same map key that execute stores, built by getCallbackContextMapKey.
     */
    public static void requestTableRefresh(String tableId, String callbackContextMapKey) {
        // A missing or differently formatted key finds no listener, and the refresh request is
        // silently dropped.
        CallbackContext tableRefreshCallbackContext = tableRefreshRequestCallbackContextMap.get(callbackContextMapKey);
        if (tableRefreshCallbackContext != null) {
            PluginResult tableRefreshRequestResult = new PluginResult(PluginResult.Status.OK, tableId);
            tableRefreshRequestResult.setKeepCallback(true);
            tableRefreshCallbackContext.sendPluginResult(tableRefreshRequestResult);
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        // All work runs on a pool thread and execute returns true at once, so every action, even
        // an unknown one, counts as handled; unknown actions simply never get a callback.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (LISTEN_FOR_TABLE_REFRESH_REQUESTS.equals(action)) {
                    // The key pairs the activity's environment id with the app id turned into a
                    // string. Registering sends nothing back; the callback only fires when a
                    // static push method runs.
                    tableRefreshRequestCallbackContextMap.put(CordovaUtils.Companion.getCallbackContextMapKey(context.getEnvironmentId(), String.valueOf(context.getAppId())), callbackContext);
                }
                if (LISTEN_FOR_MARKING_TABLE_SYNCING_IN_PROGRESS.equals(action)) {
                    tableSyncInProgressCallbackContextMap.put(CordovaUtils.Companion.getCallbackContextMapKey(context.getEnvironmentId(), String.valueOf(context.getAppId())), callbackContext);
                }
                // Invoke actions match case-insensitively, while the two listener actions need an
                // exact match.
                if (action.equalsIgnoreCase(INVOKE_API) || action.equalsIgnoreCase(INVOKE_API_LOCAL)) {
                    NetworkHelperPlugin.SnapRestApiError snapRestApiError = new NetworkHelperPlugin.SnapRestApiError();
                    String betterMessage = cordova.getActivity().getResources().getString(R.string.api_invoke_failed);
                    if (globalSettingsManager != null) {
                        // invokeApiLocal skips the network-availability check, so it is attempted
                        // even while offline.
                        if (!globalSettingsManager.isNetworkAvailable() && !action.equalsIgnoreCase(INVOKE_API_LOCAL)) {
                            snapRestApiError.setErrorMessage(cordova.getActivity().getString(R.string.no_network_message));
                            callbackContext.error(gsonHelper.toJson(snapRestApiError));
                            return;
                        }
                        invokeApi(args, callbackContext);
                    } else {
                        snapRestApiError.setErrorMessage(betterMessage);
                        callbackContext.error(gsonHelper.toJson(snapRestApiError));
                    }
                }
            }
        });
        return true;
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // Injection has to happen here, before any execute call reads gsonHelper,
        // globalSettingsManager or uiHelper.
        ServiceLocator.getInstance().getInjector().injectMembers(this);
        // The cast assumes the host activity is a CordovaBaseActivity; any other activity throws
        // here.
        this.context = (CordovaBaseActivity) cordova.getActivity();
        this.deviceId = context.getTenantDeviceId();
        this.appConfigInfo = context.getAppConfigInfo();
    }

    private void invokeApi(final JSONArray args, final CallbackContext callbackContext) {
        // If the first argument is not an object, or has no url, the exception that follows is
        // caught below and reported with "No error code received".
        JSONObject jsonArguments = args.optJSONObject(0);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(jsonArguments.getString(KEY_URL)).openConnection();
            // Unrecognised type values fall back to GET; an absent type leaves the connection's
            // default method.
            if (jsonArguments.has(KEY_TYPE)) {
                String type = jsonArguments.optString(KEY_TYPE);
                if ("GET".equalsIgnoreCase(type) ||
                    "POST".equalsIgnoreCase(type) ||
                    "PUT".equalsIgnoreCase(type) ||
                    "DELETE".equalsIgnoreCase(type) ||
                    "PATCH".equalsIgnoreCase(type) ||
                    "HEAD".equalsIgnoreCase(type)) {
                    connection.setRequestMethod(type);
                } else {
                    connection.setRequestMethod("GET");
                }
            }
            // Custom headers are applied after this, so a Content-Type entry in headers overrides
            // this value.
            if (jsonArguments.has(KEY_CONTENT_TYPE)) {
                connection.setRequestProperty("Content-Type", jsonArguments.optString(KEY_CONTENT_TYPE, "application/json; charset=UTF-8"));
            } else {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            if (jsonArguments.has(KEY_HEADERS)) {
                // headers arrives as a JSON object and is parsed into a raw Map through Gson. Each
                // key and value is cast to String, so a numeric header value, which Gson reads as
                // a Double, throws and ends in the generic error path.
                Map headerMap = gsonHelper.fromJson(jsonArguments.optString(KEY_HEADERS, "{}"), Map.class);
                Set headerSet = headerMap.entrySet();
                Object[] headerArray = headerSet.toArray();
                for (Object header : headerArray) {
                    Map.Entry headerEntry = (Map.Entry) header;
                    connection.setRequestProperty((String) headerEntry.getKey(), (String) headerEntry.getValue());
                }
            }
            if (jsonArguments.has(KEY_TIMEOUT)) {
                // timeout is in seconds, so 30 becomes 30000 ms for both the read and the connect
                // limit; a non-numeric value falls back to 60 seconds.
                connection.setReadTimeout(jsonArguments.optInt(KEY_TIMEOUT, 60) * 1000);
                connection.setConnectTimeout(jsonArguments.optInt(KEY_TIMEOUT, 60) * 1000);
            } else {
                connection.setReadTimeout(60 * 1000);
                connection.setConnectTimeout(60 * 1000);
            }
            if (jsonArguments.has(KEY_COOKIE)) {
                // Sent under the lowercase header name cookie.
                connection.setRequestProperty(KEY_COOKIE, jsonArguments.optString(KEY_COOKIE));
            }
            if (jsonArguments.has(KEY_USERNAME) && jsonArguments.has(KEY_PASSWORD)) {
                String userName = jsonArguments.optString(KEY_USERNAME);
                String password = jsonArguments.optString(KEY_PASSWORD);
                // For example, user and pass are joined as "user:pass", Base64-encoded without
                // line breaks and prefixed with "Basic ".
                String encoding = KEY_AUTH_TOKEN_PREFIX +
                        Base64.encodeToString((userName + KEY_COLON +
                                password).getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty(KEY_AUTHORIZATION, encoding);
            }
            // Plain HTTP calls are not sent when insecure HTTP is blocked for this device
            boolean insecureHttpBlocked = "http".equalsIgnoreCase(Uri.parse(jsonArguments.getString(KEY_URL)).getScheme()) &&
                    globalSettingsManager.isInsecureHttpBlocked(deviceId);
            String data = "";
            // A body is written only when the call is not blocked, data is present and the type is
            // not GET. An absent type reads as an empty string, so its data is still written.
            if (!insecureHttpBlocked && jsonArguments.has(KEY_DATA) && !"GET".equalsIgnoreCase(jsonArguments.optString(KEY_TYPE))) {
                connection.setDoOutput(true);
                OutputStreamWriter printout = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                // has(KEY_DATA) already passed, so objects and arrays are sent as their JSON text
                // and strings as they are.
                if (jsonArguments.opt(KEY_DATA) != null) {
                    printout.write(jsonArguments.opt(KEY_DATA).toString());
                } else {
                    printout.write("");
                }
                printout.close();
            }
            // getResponseCode performs the request when no body was written; a blocked call takes
            // the sentinel instead.
            int responseCode = !insecureHttpBlocked ? connection.getResponseCode() : HTTP_CONNECTION_ENFORCED;

            // Any code outside 200–299, such as 404, is an error; 204 still counts as success with
            // an empty body.
            if (responseCode < 200 || responseCode >= 300) {
                if (responseCode == HTTP_CONNECTION_ENFORCED) {
                    // A blocked call is reported as status "403", textStatus "Error has occurred"
                    // and errorThrown "Http request not allowed".
                    JSONObject errorJson = createErrorDetails(String.valueOf(403), KEY_ERROR_OCCURRED, KEY_HTTPS_ENFORCED_ERROR);
                    connection.disconnect();
                    EventLog.EventLogBuilder eventLogBuilder = new EventLog.EventLogBuilder();
                    eventLogBuilder.setEnvironmentId(appConfigInfo.getEnvironmentId());
                    eventLogBuilder.setAppId(appConfigInfo.getAppId());
                    eventLogBuilder.setAppName(appConfigInfo.getAppName());
                    eventLogBuilder.setClassName("NetworkApiPlugin");
                    eventLogBuilder.setMethodName("execute");
                    eventLogBuilder.setDeviceId(appConfigInfo.getDeviceId());
                    eventLogBuilder.setUserName(appConfigInfo.getUserName());
                    eventLogBuilder.setThreadId(Thread.currentThread().getId());
                    eventLogBuilder.setCategory(LogCategory.APP);
                    eventLogBuilder.setLevel(LogLevel.INFO);
                    // The event is saved on this pool thread before the error callback, using the
                    // app details captured at initialisation.
                    eventLogsDaoHelper.saveLog(EventLog.build("el_http_blocked", deviceId, eventLogBuilder));
                    // The toast must be shown on the UI thread because this code runs on a pool
                    // thread.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiHelper.showToastWithDuration(
                                    cordova.getActivity().getString(R.string.unable_to_make_insecure_HTTP_calls),
                                    0, Toast.LENGTH_LONG);
                        }
                    });
                    callbackContext.error(errorJson);
                    return;
                }
                try {
                    // If reading the error body fails, data stays empty, and createErrorDetails
                    // then replaces it with "Error has occurred".
                    data = SnapUtils.readInputStreamToString(connection.getErrorStream());
                } catch (Exception e) {
                    Logger.logException("[NetworkApiPlugin][invokeApi] exception while parsing error stream", e);
                }
                JSONObject errorDetails = createErrorDetails(String.valueOf(responseCode), data, connection.getResponseMessage());
                connection.disconnect();
                callbackContext.error(errorDetails);
                return;
            }
            try {
                data = SnapUtils.readInputStreamToString(connection.getInputStream());
            } catch (Exception e) {
                Logger.logException("[NetworkApiPlugin][invokeApi] exception while parsing input stream", e);
                // Rethrowing sends a failed body read to the generic catch, so it is reported with
                // "No error code received" instead of the success status.
                throw e;
            }
            // The status goes back as a string, for example "200", alongside the raw response
            // text.
            JSONObject resObj = createApiResult(data, String.valueOf(responseCode));
            connection.disconnect();
            callbackContext.success(resObj);
        } catch (SocketTimeoutException exception) {
            if (connection != null) {
                connection.disconnect();
            }
            // A connect or read timeout is reported as "408", even though no server ever answered.
            callbackContext.error(createErrorDetails(KEY_TIMEOUT_STATUS_CODE, exception.getMessage(), exception.getLocalizedMessage()));
            Logger.logException("[NetworkApiPlugin][invokeApi] SocketTimeoutException occur while executing API", exception);
        } catch (Exception exception) {
            // Covers every other failure, including a malformed URL, an I/O error and the header
            // cast errors above.
            if (connection != null) {
                connection.disconnect();
            }
            callbackContext.error(createErrorDetails(KEY_NO_ERROR_CODE, exception.getMessage(), exception.getLocalizedMessage()));
            Logger.logException("[NetworkApiPlugin][invokeApi] exception occur while executing API", exception);
        }
    }

    /**
     * Every field is a string. An empty or null textStatus becomes "Error has occurred", while a
     * null errorThrown leaves that key out, because JSONObject drops keys put with null.
     */
    private JSONObject createErrorDetails(String statusCode, String textStatus, String errorThrown) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put(KEY_STATUS_CODE, statusCode);
            if (textStatus == null || textStatus.isEmpty()) {
                textStatus = KEY_ERROR_OCCURRED;
            }
            resObj.put(KEY_TEXT_STATUS, textStatus);
            resObj.put(KEY_ERROR_THROWN, errorThrown);
        } catch (JSONException e) {
            Logger.logException("[NetworkApiPlugin][createErrorDetails]", e);
            e.printStackTrace();
        }
        return resObj;
    }

    /*
     * Creates the JSONObject holding the response data and status code under the data and statusCode keys.
     * This JSONObject will be returned as request data.
     */
    private JSONObject createApiResult(String data, String statusCode) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put(KEY_DATA, data);
            resObj.put(KEY_STATUS_CODE, statusCode);
        } catch (JSONException e) {
            Logger.logException("[NetworkApiPlugin][createApiResult]", e);
            e.printStackTrace();
        }
        return resObj;
    }
}
