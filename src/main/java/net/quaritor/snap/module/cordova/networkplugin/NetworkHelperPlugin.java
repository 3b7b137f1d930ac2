/*
 * Exposes network operations to the Cordova web layer. execute dispatches on an action name to
 * connectivity checks, HTTP calls to server endpoints built from stored base URLs, file downloads
 * or base64 image writes into the app cache directory, S3 asset uploads, and queries on stored
 * failed requests. initialize must run first: it injects the helper fields from the service
 * locator and reads the device id, while each execute call refreshes appId and environmentId from
 * the host activity. Results return through the CallbackContext, often from a thread-pool thread
 * or a network callback rather than the calling thread. Failed HTTP calls whose JSON body sets
 * storeAndRetry are saved through the failed-request DAO, added to a shared pending-refresh map,
 * and a retry job is enqueued.
 */
package net.quaritor.snap.module.cordova.networkplugin;

import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import preferences.AppSharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.quaritor.snap.R;
import net.quaritor.snap.database.room.dao.failednetworkrequests.FailedNetworkRequestsDaoManager;
import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;
import net.quaritor.snap.module.cordova.CordovaUtils;
import net.quaritor.snap.module.settings.GlobalSettingsManager;
import net.quaritor.snap.module.settings.NetworkSettingHelper;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.StorageHelper;
import net.quaritor.snap.utils.WorkScheduler;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.network.HttpMethod;
import app.network.FailedNetworkRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelperPlugin extends CordovaPlugin {

    /**
     * The injected fields stay null until initialize calls injectMembers; the HTTP and file-check
     * branches of execute test networkHelper and globalSettingsManager for null before using them.
     */
    @Inject
    NetworkHelper networkHelper;

    @Inject
    NetworkSettingHelper networkSettingHelperAndroidM;

    @Inject
    StorageHelper storageHelper;

    @Inject
    GsonHelper gsonHelper;

    @Inject
    GlobalSettingsManager globalSettingsManager;

    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private FailedNetworkRequestsDaoManager failedNetworkRequestsDaoManager;

    @Inject
    private WorkScheduler workManagerHelper;

    /**
     * execute matches these action names case-insensitively; an action that matches none still
     * returns true without calling the callback.
     */
    private final String ACTION_IS_CONNECTED = "isConnected";
    private final String ACTION_DO_HTTP_POST = "doHttpPost";
    private final String ACTION_DO_HTTP_DOWNLOAD = "doDownload";
    private final String ACTION_IS_FILE_EXIST = "isFileExist";
    private final String ACTION_UPLOAD_ASSETS_TO_S3 = "uploadAssetsToS3";
    private final String ACTION_CHECK_FOR_STORED_REQUESTS_RETRY_SENDING = "checkForStoredRequestsRetrySending";
    private final String ACTION_GET_STORED_FAILED_REQUESTS_COUNT_FOR_APP_WIDGET = "getStoredFailedRequestsCountForAppWidget";
    private final String ACTION_GET_STORED_FAILED_REQUESTS_DATA_FOR_APP_WIDGET = "getStoredFailedRequestsDataForAppWidget";

    /**
     * apiType values that doHttpPost reads from its first exec argument; each selects a path
     * appended to a stored base URL and, for some, an HTTP method.
     */
    private final String REST_SERVER_API = "restServerAPI";
    private final String VIDEO_PREVIEW_API = "videoPreviewAPI";
    private final String DATA_REST_API = "dataRestAPI";
    private final String BLOCKLY_PROXY_API = "blocklyProxyAPI";

    private final String CREATE_REST_API = "createRestAPI";
    private final String PATCH_REST_API = "patchRestAPI";
    private final String DELETE_REST_API = "deleteRestAPI";
    private final String CHART_REPORT_DATA_API = "chartReportDataAPI";
    private final String CHART_REPORT_DATA_GROUPED_API = "chartReportDataGroupedAPI";

    /**
     * NO_INTERNET_CONNECTION_ERROR_CODE is public; storeAndRetryIfNeeded stores a request only
     * when the failure code equals it, and the stored-retry action reports it when offline.
     */
    private final int ERROR_CODE_NETWORK_HELPER_NOT_INITIALIZED = 0;
    public static final int NO_INTERNET_CONNECTION_ERROR_CODE = 0;

    /**
     * Lowercase extensions; passed to downloads as a whitelist and checked by writeBase64ToFile
     * after lowercasing the parsed type, so "PNG" passes but the written file ends in ".PNG".
     */
    private String[] imageWhiteList = new String[]{"jpeg", "jpg", "png", "gif"};                                                                            //Image formats SUPPORTED
    /**
     * The prefix and BASE64_DATA bracket the image type in a data URL: for
     * "data:image/png;base64,AAAA" the text between them is "png" and everything after ";base64,"
     * is the payload.
     */
    private final String IMAGE_DATA_PREFIX = "data:image/";                                                                                                         //Check if code contains base64 data
    private final String BASE64_DATA = ";base64,";

    /**
     * Keys of the JSON passed to success by downloads and base64 writes; the token is echoed back
     * unchanged from the exec arguments.
     */
    private final String KEY_FILE_PATH = "filePath";
    private final String KEY_TOEKN = "token";
    private final String FILE_LOAD_ERROR = "Error";
    /**
     * Keys read from the request body JSON in storeAndRetryIfNeeded.
     */
    private final String STORE_AND_RETRY = "storeAndRetry";
    private final String APP_ID = "appId";
    private final String EXTERNAL_SOURCE_ID = "externalSourceId";
    private final String DATA_GENY_ID = "dataGenyId";

    /**
     * appId stays -1 until the first execute; appId and environmentId are overwritten at the start
     * of every execute, while deviceId is set once in initialize.
     */
    private int appId = -1;
    private String deviceId;
    private String environmentId;

    public NetworkHelperPlugin() {
    }

    /**
     * Hands the download to the Cordova thread pool so execute returns at once; on success the
     * callback gets filePath and token, and on failure or interruption it gets the plain string
     * "Error". The outer catch covers exceptions raised while submitting the task.
     */
    private void downloadFile(final String url, final String token, final String downloadLocation, final CallbackContext callbackContext) {
        try {
            // Created outside the Runnable and filled by the success listener; a JSONException on
            // put is only logged, so success can still be sent with a partly filled object.
            final JSONObject result = new JSONObject();
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
                    fileDownloadInfo.setUrl(url);
                    fileDownloadInfo.setDownloadLocation(downloadLocation);
                    fileDownloadInfo.setWhiteList(imageWhiteList);
                    try {
                        networkHelper.download(fileDownloadInfo, false, new DownloadListener2() {
                            @Override
                            public void onDownloadSuccess(DownloadResult downloadResponse) {
                                try {
                                    result.put(KEY_FILE_PATH, downloadResponse.getFilePath());
                                    result.put(KEY_TOEKN, token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger.logDebug("[NetworkHelperPlugin][downloadFile]onDownloadSuccess JSONException: " + e);
                                }

                                callbackContext.success(result);
                            }

                            @Override
                            public void onDownloadFailed(DownloadResult downloadResponse) {
                                Logger.logDebug("[NetworkHelperPlugin][downloadFile]onDownloadFailed NetworkFailureCode: " + downloadResponse.getNetworkFailureCode());
                                callbackContext.error(FILE_LOAD_ERROR);
                            }
                        });
                    } catch (InterruptedException e) {
                        Logger.logDebug("[NetworkHelperPlugin][downloadFile]onDownloadFailed intterupted");
                        callbackContext.error(FILE_LOAD_ERROR);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logDebug("[NetworkHelperPlugin][downloadFile]Exception : " + e);
            callbackContext.error(FILE_LOAD_ERROR);
        }
    }

    /**
     * Parses the request body as JSON, so a non-JSON body throws JSONException to the caller. It
     * returns without storing unless the body has storeAndRetry set to true and the failure code
     * is 0.
     */
    private void storeAndRetryIfNeeded(NetworkRequest networkRequest, int networkFailureCode) throws JSONException {
        JSONObject requestData = new JSONObject(networkRequest.getBody());
        if (!requestData.has(STORE_AND_RETRY)) {
            return;
        }
        boolean storeAndRetry = requestData.getBoolean(STORE_AND_RETRY);
        if (networkFailureCode != NO_INTERNET_CONNECTION_ERROR_CODE || !storeAndRetry) {
            return;
        }

        // Storing needs appId, dataGenyId and externalSourceId strings, or getString throws; the
        // record id is their concatenation, e.g. "12" + "7" + "x9" gives "127x9", and appId must
        // parse as an int for the insert.
        String applicationId = requestData.getString(APP_ID);
        String dataGenyId = requestData.getString(DATA_GENY_ID);
        String id = requestData.getString(APP_ID) + requestData.getString(DATA_GENY_ID) +
                requestData.getString(EXTERNAL_SOURCE_ID);

        //Set app DataGeny IDs that has pending table refresh in case if there is no network
        String appIdWithEnvId = CordovaUtils.Companion.getCallbackContextMapKey(environmentId, applicationId);
        // The pending-refresh map is static and shared, keyed by the combined environment and app
        // id; computeIfAbsent creates a concurrent set the first time, and adding the same
        // dataGenyId twice leaves one entry.
        Set<String> renewableDataGenyIds = NetworkSettingHelper.pendingTableRefreshes
                .computeIfAbsent(appIdWithEnvId, k -> new CopyOnWriteArraySet<>());

        renewableDataGenyIds.add(dataGenyId);

        // Saved with the environmentId captured by the most recent execute call, not one read from
        // the body.
        failedNetworkRequestsDaoManager.insert(
                id,
                requestData.getString(DATA_GENY_ID),
                environmentId,
                Integer.parseInt(applicationId),
                networkFailureCode,
                networkRequest
        );
        // The periodic retry sends it too, once a network is there.
        workManagerHelper.enqueueFailedNetworkRequestsRetry(cordova.getActivity().getApplicationContext());
    }

    /**
     * The first exec argument is a JSON array string of FileDetail, defaulting to "[]" when
     * absent; device details come from the plugin's current fields. The callback passes all files
     * as JSON on success and only the error code on failure, dropping errorMessage and failedFile.
     */
    private void uploadAssetsToS3(JSONArray data, CallbackContext callbackContext) {
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.deviceId = deviceId;
        deviceDetails.appId = appId;
        deviceDetails.environmentId = environmentId;

        Type listType = new TypeToken<List<FileDetail>>() {
        }.getType();

        List<FileDetail> fileDetails = gsonHelper.fromJson(data.optString(0, "[]"), listType);
        S3Callback callback = (isSuccess, errorCode, errorMessage, allFiles, failedFile) -> {
            if (isSuccess) {
                callbackContext.success(gsonHelper.listToJson(allFiles));
            } else {
                callbackContext.error(errorCode);
            }
        };

        S3UploadHelper s3UploadHelper = new S3UploadHelper(fileDetails, deviceDetails, callback);
        s3UploadHelper.startUpload();
    }

    /**
     * Cache directory for the current device, app and environment; download paths are this string
     * followed directly by a generated name, with no separator added here.
     */
    public String DirPath() {
        return storageHelper.getAppCacheDirectory(deviceId, appId, environmentId);
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param data            The exec() arguments.
     * @param callbackContext The callback context used to return the result.
     * @return Always true.
     */
    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        // Both casts need the host activity to be a CordovaBaseActivity; reading them on every
        // call means later callbacks and stored requests use the app and environment current at
        // this call.
        appId = ((CordovaBaseActivity) cordova.getActivity()).getAppId();
        environmentId = ((CordovaBaseActivity) cordova.getActivity()).getEnvironmentId();
        if (action.equalsIgnoreCase(ACTION_IS_CONNECTED)) {
            if (globalSettingsManager != null) {
                callbackContext.success(globalSettingsManager.isOnline() ? 1 : 0);
            } else {
                callbackContext.error(ERROR_CODE_NETWORK_HELPER_NOT_INITIALIZED);
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_DO_HTTP_POST)) {
            // Generic failure text, used when the helpers are missing or the apiType matches no
            // known type.
            String msg = cordova.getActivity().getResources().getString(R.string.api_invoke_failed);
            SnapRestApiError error = new SnapRestApiError();
            if (networkHelper != null && globalSettingsManager != null) {
                // An absent or unknown apiType leaves url empty, which the check below turns into
                // an error reply without sending anything.
                String apiType = data.optString(0, "");
                String url = "";
                // Types that set no method below are posted with the body.
                HttpMethod method = HttpMethod.POST;
                String serverBaseUrl = appSharedPreferences.getServerUrl(deviceId);

                if (REST_SERVER_API.equals(apiType)) {
                    String restServerBaseUrl = appSharedPreferences.getRestServerUrl(deviceId);
                    url = restServerBaseUrl + "restapi";
                } else if (VIDEO_PREVIEW_API.equals(apiType)) {
                    // Adds a slash only when the base lacks a trailing one: base "srv" gives
                    // "srv/Preview/getAssetPresignedUrl", "srv/" keeps a single slash, and an
                    // empty base gets the leading slash. Other types append their path without
                    // this check.
                    url = serverBaseUrl + (serverBaseUrl.length() > 0 && serverBaseUrl.endsWith("/") ? "Preview/getAssetPresignedUrl" : "/Preview/getAssetPresignedUrl");
                } else if (DATA_REST_API.equals(apiType)) {
                    url = serverBaseUrl + "ExternalRestApi/GetRestApiData";
                    // The only type sent as GET; the body is still set from the second argument.
                    method = HttpMethod.GET;
                } else if (CHART_REPORT_DATA_API.equals(apiType)) {
                    url = serverBaseUrl + "ReportAgent/DataJson";
                } else if (CHART_REPORT_DATA_GROUPED_API.equals(apiType)) {
                    url = serverBaseUrl + "ReportAgent/DataGrouped";
                } else if (CREATE_REST_API.equals(apiType)) {
                    url = serverBaseUrl + "ExternalRestApi/CreateRestApiData";
                    method = HttpMethod.POST;
                } else if (PATCH_REST_API.equals(apiType)) {
                    url = serverBaseUrl + "ExternalRestApi/PatchRestApiData";
                    method = HttpMethod.PUT;
                } else if (DELETE_REST_API.equals(apiType)) {
                    url = serverBaseUrl + "ExternalRestApi/DeleteRestApiData";
                    method = HttpMethod.DELETE;
                } else if (BLOCKLY_PROXY_API.equals(apiType)) {
                    url = serverBaseUrl + "agentProxy/BlocklyProxy";
                    method = HttpMethod.POST;
                }
                if (url.isEmpty()) {
                    error.setErrorMessage(msg);
                    callbackContext.error(gsonHelper.toJson(error));
                    return true;
                }
                final NetworkRequest networkRequest = new NetworkRequest();
                networkRequest.setUrl(url);
                // The second exec argument is the body; storeAndRetryIfNeeded later parses this
                // same string as JSON.
                networkRequest.setBody(data.optString(1, ""));
                networkRequest.setQueryParams(null);
                networkRequest.setDeviceId(deviceId);
                networkRequest.setMethod(method);

                // Online sends the request; offline skips sending and goes straight to
                // store-and-retry with failure code 0.
                if (globalSettingsManager.isOnline()) {
                    networkHelper.sendRequest(networkRequest, new NetworkCallback() {
                        @Override
                        public void onSuccess(NetworkResponse response) {
                            callbackContext.success(response.getBody());
                        }

                        @Override
                        public void onFailure(NetworkResponse response) {
                            // The response status doubles as the failure code, so only a status of
                            // 0 leads to storing; a JSONException there is logged so the error
                            // reply still goes out.
                            int statusCode = response.getStatusCode();
                            try {
                                storeAndRetryIfNeeded(networkRequest, statusCode);
                            } catch (JSONException e) {
                                Logger.logError("[NetworkHelperPlugin][execute]onFailure JSONException: " + e);
                            }
                            // The reply carries the status and the server's response body as the
                            // message.
                            error.setErrorCode(statusCode);
                            error.setErrorMessage(response.getBody());
                            callbackContext.error(gsonHelper.toJson(error));
                        }
                    });
                } else {
                    // Here a JSONException from storeAndRetryIfNeeded is not caught and propagates
                    // out of execute, which declares it.
                    storeAndRetryIfNeeded(networkRequest, NO_INTERNET_CONNECTION_ERROR_CODE);
                    error.setErrorMessage(cordova.getActivity().getString(R.string.no_network_message));
                    callbackContext.error(gsonHelper.toJson(error));
                }
            } else {
                error.setErrorMessage(msg);
                callbackContext.error(gsonHelper.toJson(error));
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_DO_HTTP_DOWNLOAD)) {
            // Arguments are url and token; a url starting with "data:image/" is decoded locally
            // instead of fetched. filePath has no extension yet, and writeBase64ToFile appends
            // one.
            String url = data.optString(0, "");
            String token = data.optString(1, "");
            String unique_name = uniqueName(url);
            String filePath = DirPath() + unique_name;

            if (url.startsWith(IMAGE_DATA_PREFIX)) {
                writeBase64ToFile(url, token, filePath, callbackContext);
            } else {
                downloadFile(url, token, filePath, callbackContext);
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_IS_FILE_EXIST)) {
            SnapRestApiError error = new SnapRestApiError();
            if (networkHelper != null && globalSettingsManager != null) {
                if (globalSettingsManager.isOnline()) {
                    String url = data.optString(0, "");
                    final NetworkRequest networkRequest = new NetworkRequest();
                    networkRequest.setUrl(url);
                    // The Range header asks for only the first three bytes, so the check does not
                    // fetch the whole file.
                    networkRequest.setHeader("Range", "bytes=0-2");

                    networkHelper.checkFile(networkRequest, new NetworkCallback() {
                        @Override
                        public void onSuccess(NetworkResponse response) {
                            callbackContext.success();
                        }

                        @Override
                        public void onFailure(NetworkResponse response) {
                            // Only a 404 is reported as missing; any other failure status is
                            // answered as if the file exists.
                            if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                error.setErrorCode(response.getStatusCode());
                                error.setErrorMessage(response.getBody());
                                callbackContext.error(gsonHelper.toJson(error));
                            } else {
                                callbackContext.success();
                            }
                        }
                    });
                } else {
                    error.setErrorMessage(cordova.getActivity().getString(R.string.no_network_message));
                    callbackContext.error(gsonHelper.toJson(error));
                }
            } else {
                String msg = cordova.getActivity().getResources().getString(R.string.api_invoke_failed);
                error.setErrorMessage(msg);
                callbackContext.error(gsonHelper.toJson(error));
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_UPLOAD_ASSETS_TO_S3)) {
            if (globalSettingsManager.isOnline()) {
                uploadAssetsToS3(data, callbackContext);
            } else {
                callbackContext.error(1009);
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_CHECK_FOR_STORED_REQUESTS_RETRY_SENDING)) {
            if (globalSettingsManager.isOnline()) {
                // sendStoredRequests runs on the thread pool and receives the callbackContext, so
                // it sends the reply itself.
                cordova.getThreadPool().execute(() -> networkSettingHelperAndroidM.sendStoredRequests(callbackContext));
            } else {
                callbackContext.error(NO_INTERNET_CONNECTION_ERROR_CODE);
            }
            return true;
        } else if (action.equalsIgnoreCase(ACTION_GET_STORED_FAILED_REQUESTS_COUNT_FOR_APP_WIDGET)) {
            // Get pending failed requests count
            callbackContext.success(failedNetworkRequestsDaoManager
                    .getFailedRequests(data.optInt(0, 0), data.optString(1, ""))
                    .size());
            return true;
        } else if (action.equalsIgnoreCase(ACTION_GET_STORED_FAILED_REQUESTS_DATA_FOR_APP_WIDGET)) {
            // Get pending failed requests
            List<FailedNetworkRequest> requests = failedNetworkRequestsDaoManager
                    .getFailedRequests(data.optInt(0, 0), data.optString(1, ""));
            List<String> requestsData = new ArrayList<>();
            // Only each stored request's body is returned, as a JSON array of strings in the order
            // the DAO gives them.
            for (FailedNetworkRequest request : requests) {
                requestsData.add(request.getNetworkRequest().getBody());
            }
            callbackContext.success(gsonHelper.toJson(requestsData));
            return true;
        }
        return true;
    }

    /**
     * Must complete before execute, since every helper field comes from injectMembers here;
     * deviceId is read once and kept for the plugin's lifetime.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        ServiceLocator locator = ServiceLocator.getInstance();
        locator.getInjector().injectMembers(this);
        deviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
    }

    /**
     * Returns 32 hex characters from a random UUID with its dashes removed, so two calls with the
     * same url still get different names.
     */
    public String uniqueName(String url) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Runs on the thread pool; writes the decoded image to fileName plus an extension taken from
     * the data URL, and replies with filePath and token, or with "Error" on any failure.
     */
    private void writeBase64ToFile(final String base64Data, final String token, final String fileName, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    //Extract types from base64 code
                    int startIndex = base64Data.indexOf(IMAGE_DATA_PREFIX);
                    // If ";base64," is missing, endIndex is -1 and substring throws, which the
                    // outer catch turns into an "Error" reply.
                    int endIndex = base64Data.indexOf(BASE64_DATA);
                    String imageType = base64Data.substring(startIndex + IMAGE_DATA_PREFIX.length(), endIndex);

                    // Extracted by substring, imageType is never null here; an empty type or one
                    // outside the whitelist is rejected.
                    if (imageType != null && !imageType.isEmpty() && Arrays.asList(imageWhiteList).indexOf(imageType.toLowerCase()) != -1) {
                        String imageFormat = "." + imageType;

                        //Extract base64 part from code
                        String base64ImageData = base64Data.substring(endIndex + BASE64_DATA.length());
                        String fileNameWithExtensionString = fileName + imageFormat;

                        if (base64ImageData != null && !base64ImageData.isEmpty()) {

                            // A malformed payload throws IllegalArgumentException, which the catch
                            // below handles.
                            byte[] bytes = Base64.decode(base64ImageData, Base64.DEFAULT);
                            // The stream overwrites any existing file; on IOException the partly
                            // written file is deleted and the exception rethrown to the outer
                            // catch.
                            File outFile = new File(fileNameWithExtensionString);
                            try (FileOutputStream file_out = new FileOutputStream(outFile, false)) {
                                file_out.write(bytes);
                                file_out.flush();
                            } catch (IOException e) {
                                outFile.delete();
                                throw e;
                            }
                            JSONObject result = new JSONObject();
                            result.put(KEY_FILE_PATH, fileNameWithExtensionString);
                            result.put(KEY_TOEKN, token);
                            // The reported path includes the extension, e.g. a cache path plus
                            // ".png".
                            callbackContext.success(result);
                        } else {
                            callbackContext.error(FILE_LOAD_ERROR);
                            Logger.logDebug("[NetworkHelperPlugin][writeBase64ToFile] base64ImageData is null or empty");
                        }
                    } else {
                        callbackContext.error(FILE_LOAD_ERROR);
                        Logger.logDebug("[NetworkHelperPlugin][writeBase64ToFile] failed, supported formats " + Arrays.toString(imageWhiteList));
                    }
                } catch (Exception e) {
                    callbackContext.error(FILE_LOAD_ERROR);
                    Logger.logDebug("[NetworkHelperPlugin][writeBase64ToFile]Exception : " + e);
                }
            }
        });
    }

    /**
     * Serialized with gsonHelper into the JSON string sent to error callbacks; errorCode stays -1
     * when no status was set, as for offline calls or an unknown apiType, and errorMessage starts
     * empty.
     */
    public static class SnapRestApiError {
        private int errorCode = -1;
        private String errorMessage = "";

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }
}
