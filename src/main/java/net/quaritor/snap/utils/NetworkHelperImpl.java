/*
 * Sends the app's HTTP requests and downloads over HttpURLConnection, then turns each server
 * status code into a callback, a device-error report or a token-expiry hand-off. post, get and put
 * set the method and call performRequest. performRequest opens and configures a connection through
 * openConnection2, addCookieHeader and addRequestHeaders, writes a multipart file or a JSON body,
 * and dispatches on the response code; handleResponse reads the body for 200 and 201 and reports
 * success, and reads the error stream otherwise. uploadEventLogs posts a zip as multipart form
 * data, while downloadToUri, downloadApp and downloadFile stream a response body to a content URI
 * or a file and report through download listeners. Each public path disconnects its connection in
 * a finally block.
 */
package net.quaritor.snap.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.snap.R;
import net.quaritor.snap.model.AppDownloadInfo;
import net.quaritor.snap.model.DownloadResult;
import net.quaritor.snap.model.FileDownloadInfo;
import net.quaritor.snap.module.appsyncmanager.DownloadCallback;
import net.quaritor.snap.module.appsyncmanager.DownloadListener2;
import net.quaritor.snap.module.settings.GlobalSettingsManager;

import app.network.AuthType;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkRequestReferer;
import app.network.NetworkResponse;
import app.network.RequestType;

import preferences.AppSharedPreferences;

import dialogs.ErrorCode;

/**
 * Holds no per-request state: every method builds its own connection and streams, so only the
 * injected collaborators are shared between calls.
 */
public class NetworkHelperImpl implements NetworkHelper{

    /**
     * Smallest step, in progress units, between two progress reports inside the downloadApp loop.
     */
    private static final int APP_PROGRESS_UPDATE_ROUNDOFF_VALUE = 5;
    /**
     * Progress ceiling used when the AppDownloadInfo marks the download as an app update; the
     * final report in downloadApp sends exactly this value.
     */
    private static final int APP_PROGRESS_COUNT_LIMIT_ON_MOBILITY_UPDATE = 50;
    /**
     * Progress ceiling used for downloads that are not app updates.
     */
    private static final int APP_PROGRESS_COUNT_LIMIT = 95;
    /**
     * Size in bytes assumed by downloadApp when the server sends no content length
     * (getContentLength returns -1), so that the progress division always has a non-zero divisor.
     */
    private static final long DEFAULT_APP_SIZE_FOR_DOWNLOAD = 1730000L;

    /**
     * Used to open preference files, to reach the content resolver in downloadToUri and to read
     * the app version for the BuildVersion header.
     */
    private final Context context;
    private final StorageHelper storageHelper;
    private final GlobalSettingsManager globalSettingsManager;
    private final DeviceErrorHandler deviceErrorHandler;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkAuthorizationHelper networkAuthorizationHelper;
    private final UiHelper uiHelper;

    /**
     * Dependencies arrive through Guice injection; the device error handler argument is stored as
     * deviceErrorHandler and receives every device-level status code this class forwards.
     */
    @Inject
    public NetworkHelperImpl(Context applicationContext, StorageHelper storageHelper,
                         GlobalSettingsManager globalSettingsManager, DeviceErrorHandler multiTenantDeviceErrorUtils
            , AppSharedPreferences appSharedPreferences,
                         NetworkAuthorizationHelper networkAuthorizationHelper, UiHelper uiHelper) {
        this.context = applicationContext;
        this.storageHelper = storageHelper;
        this.globalSettingsManager = globalSettingsManager;
        this.deviceErrorHandler = multiTenantDeviceErrorUtils;
        this.appSharedPreferences = appSharedPreferences;
        this.networkAuthorizationHelper = networkAuthorizationHelper;
        this.uiHelper = uiHelper;
    }

    /**
     * Overwrites any method already set on the request, so the same NetworkRequest object ends up
     * as a POST whatever it held before.
     */
    @Override
    public void post(NetworkRequest request, NetworkCallback networkCallListener) {
        request.setMethod(HttpMethod.POST);
        performRequest(request, networkCallListener);
    }

    @Override
    public void get(NetworkRequest request, NetworkCallback networkCallListener) {
        request.setMethod(HttpMethod.GET);
        performRequest(request, networkCallListener);
    }
    @Override
    public void put(NetworkRequest request, NetworkCallback networkCallListener) {
        request.setMethod(HttpMethod.PUT);
        performRequest(request, networkCallListener);
    }
    /**
     * Runs synchronously on the calling thread and reports through networkCallListener. For 401,
     * 480, 481, 488 and 491, and for some 103/484/485 cases, this method itself makes no callback
     * and leaves the outcome to the authorization or device-error helper. Exceptions are mapped to
     * ErrorCode values and sent to onFailure with the last known response code.
     */
    @Override
    public void performRequest(NetworkRequest networkRequest, NetworkCallback networkCallListener) {


        HttpURLConnection connection = null;
        // Stays 0 in a failure response when the exception happened before getResponseCode
        // returned.
        int responseCode = 0;

        try {
            String requestProperties = "";
            String authorizationHeaderToMask = "***";
            // openConnection2 sets the method, timeouts and auth headers; the cookie and custom
            // headers are applied after it, so a custom header with the same name replaces what
            // openConnection2 set.
            connection = openConnection2(buildUrl(networkRequest), networkRequest.getMethod().getValue(), networkRequest);
            addCookieHeader(connection, networkRequest);
            // Custom headers are set before the body is written, because HttpURLConnection rejects
            // setRequestProperty once getOutputStream has connected.
            addRequestHeaders(connection, networkRequest);
            // fetch full request header skeleton, with the authorization header masked
            try {
                // Read here, before any body is written, since getRequestProperties throws
                // IllegalStateException after the connection has been opened.
                Map<String, List<String>> requestPropertiesMap = connection.getRequestProperties();
                Map<String, List<String>> modifiableMap = new HashMap<>(requestPropertiesMap); // Convert to HashMap to modify
                // The mask entry is added whether or not an Authorization header was set, so the
                // log line always shows the masked key.
                modifiableMap.put("Authorization", Collections.singletonList(authorizationHeaderToMask));
                requestProperties = modifiableMap.toString();
            } catch (Exception e) {
                Logger.error("[NetworkHelper][performHttpAction] fetching request properties exception", e);
            }
            // A POST goes out as a multipart file only when its body is empty and a file path is
            // present; a POST with both a body and a path sends the JSON body.
            if (TextUtils.isEmpty(networkRequest.getBody()) && !TextUtils.isEmpty(networkRequest.getFilePath())
                    && HttpMethod.POST.equals(networkRequest.getMethod())) {
                uploadFile(networkRequest.getFilePath(), connection);
            } else if (HttpMethod.POST.equals(networkRequest.getMethod())
                    || HttpMethod.PUT.equals(networkRequest.getMethod())
                    || HttpMethod.DELETE.equals(networkRequest.getMethod())) {
                // PUT, DELETE, and POST with a body, send JSON. GET sends no body.
                writeJsonBody(networkRequest.getBody(), connection);
            }

            // Only the first "Password" value inside the request's string form is masked before it
            // is written to the log.
            String encodeFullRequest = removePasswordFromLog(networkRequest.toString());
            Logger.log("[NetworkHelper][performHttpAction] request:" + encodeFullRequest  + " request properties: " + requestProperties, "ServerRequest");

            Logger.log("[NetworkHelper][performHttpAction] request authorizationType:" + networkRequest.getAuthorizationType(), "ServerRequest");
            // Usually has no effect here: writing the body through getOutputStream has already
            // opened the connection, and HttpURLConnection ignores connect on an open connection.
            connection.connect();

            responseCode = connection.getResponseCode();
            Logger.log("[NetworkHelper][performHttpAction] HTTP high level response is : " + connection.getResponseMessage() + ": " +responseCode, "ServerResponse");
            // The request, callback and still-open connection go to the authorization helper; this
            // method's finally block disconnects that connection as soon as handleTokenExpiry
            // returns.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                NetworkRequestReferer requestReferer = new NetworkRequestReferer();
                requestReferer.setRequest(networkRequest);
                requestReferer.setCallback(networkCallListener);
                requestReferer.setConnection(connection);
                networkAuthorizationHelper.handleTokenExpiry(requestReferer);
            }
            else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // Reported to the callback as USER_UNAUTHORISED with the status code kept, and
                // never passed to the device error handler.
                String errorMessage = "[NetworkHelper][performHttpAction] Server responded with 403 Forbidden for API ["
                        + networkRequest.getUrl() + "]: Access denied. The device ["
                        + networkRequest.getDeviceId() + "] does not have the required license or permissions.";
                Logger.info(errorMessage);
                networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.USER_UNAUTHORISED, errorMessage, responseCode));
            }
            else if (responseCode == 481) {
                deleteDeviceUser(networkRequest, networkRequest.getDeviceId());
            }
            // status codes 103, 484 and 485 are reported to the device error handler
            else if (responseCode == 103 || responseCode == 484 || responseCode == 485) {
                // The error is recorded in the global settings before the handler runs, so the
                // handler and any later reader see the flag and code already set.
                if (globalSettingsManager.isActiveDevice(networkRequest.getDeviceId())) {
                    globalSettingsManager.setDeviceErrorOccurred(true);
                    globalSettingsManager.setDeviceErrorCode(responseCode);
                    deviceErrorHandler.handleDeviceError(networkRequest, networkRequest.getDeviceId(), responseCode);
                } else if (!globalSettingsManager.isActiveDevice(networkRequest.getDeviceId()) && networkRequest.getRequestType() == RequestType.APP_STATE_UPDATE) {
                    globalSettingsManager.setDeviceErrorOccurred(true);
                    globalSettingsManager.setDeviceErrorCode(responseCode);
                    deviceErrorHandler.handleDeviceError(networkRequest, networkRequest.getDeviceId(), responseCode);
                } else if(networkRequest.getRequestType() == RequestType.SYNC_PAYLOAD)
                {
                    // This branch is reached only for an inactive device, because an active device
                    // matches the first branch; sync payload requests still get their response
                    // read and reported after the error is recorded.
                    globalSettingsManager.setDeviceErrorOccurred(true);
                    globalSettingsManager.setDeviceErrorCode(responseCode);
                    deviceErrorHandler.handleDeviceError(networkRequest, networkRequest.getDeviceId(), responseCode);
                    handleResponse(networkCallListener, connection, responseCode, networkRequest);
                }
                else {
                    // Inactive devices with any other request type skip the error recording, and
                    // handleResponse reports the code to the callback as a failure.
                    handleResponse(networkCallListener, connection, responseCode, networkRequest);
                }
            }
            else if (responseCode == 480) {
                // Like 488 and 491, forwarded to the device error handler only, with no callback
                // from this method.
                handleStatus480(networkRequest,networkRequest.getDeviceId());
            }
            else if (responseCode == 488) {
                handleStatus488(networkRequest,networkRequest.getDeviceId());
            }
            else if (responseCode == 491) {
                handleStatus491(networkRequest,networkRequest.getDeviceId());
            } else {
                // All other codes, including 200 and 201, go through handleResponse, which decides
                // between onSuccess and onFailure.
                handleResponse(networkCallListener, connection, responseCode, networkRequest);
            }
        } catch (MalformedURLException e) {
            // The narrower catches must come before the IOException catch, because
            // MalformedURLException, UnsupportedEncodingException and FileNotFoundException all
            // extend IOException, and Java rejects a subclass catch placed after its superclass.
            Logger.error("[NetworkHelper][performHttpAction] MalformedURL", e);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.MALFORMED_URL_EXCEPTION, e.getMessage(), responseCode));
        } catch (UnsupportedEncodingException e) {
            Logger.error("[NetworkHelper][performHttpAction] UnsupportedEncodingException", e);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.UNSUPPORTED_ENCODING_EXCEPTION, e.getMessage(), responseCode));
        } catch (FileNotFoundException e) {
            Logger.error("[NetworkHelper][performHttpAction] FileNotFoundException", e);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.FILE_NOT_FOUND_EXCEPTION, e.getMessage(), responseCode));
        } catch (IOException e) {
            Logger.error("[NetworkHelper][performHttpAction] IOException", e);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.IO_EXCEPTION, e.getMessage(), responseCode));
        } catch (Exception e) {
            // Also catches anything thrown by the callback from inside handleResponse, so an
            // exception raised in onSuccess ends in an onFailure call for the same request.
            Logger.error("[NetworkHelper][performHttpAction] Exception", e);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.OTHER_FAILURE, e.getMessage(), responseCode));
        } finally {
            // Runs on every path, including after the token-expiry hand-off, so no connection
            // opened here outlives the call.
            if (connection != null) {
                Logger.info("[NetworkHelper][performHttpAction] disconnect: " + connection.getURL());
                connection.disconnect();
            }
        }
    }

    /**
     * Thin wrapper that passes a fixed 491 to the device error handler; handleStatus488 and
     * handleStatus480 follow the same pattern with their own codes.
     */
    private void handleStatus491(NetworkRequest request, String deviceId) {
        deviceErrorHandler.handleDeviceError(request, deviceId, 491);
    }

    private void handleStatus488(NetworkRequest request, String deviceId) {
        deviceErrorHandler.handleDeviceError(request, deviceId, 488);
    }
    private void handleStatus480(NetworkRequest request, String deviceId) {
        deviceErrorHandler.handleDeviceError(request, deviceId, 480);
    }

    /**
     * Posts a single zip file as multipart form data with 60-second timeouts and reports to the
     * callback. Unlike performRequest, the codes 200, 404, 480 and 481 all count as success here,
     * and 480 and 481 are not passed to the device error handler.
     */
    @Override
    public void uploadEventLogs(NetworkRequest networkRequest, NetworkCallback networkCallListener, File uploadEventLogsZipFile) {

        FileInputStream fileInputStream = null;
        DataOutputStream outputStream = null;


        // CRLF line endings and the "--" prefix are the multipart delimiters; the part header, the
        // file bytes and the closing delimiter are all built from these two strings.
        String lineEnd = "\r\n";
        String twoHyphens = "--";

        // This fixed boundary must match both the Content-Type header and every delimiter written
        // below, or the server cannot split the parts.
        String boundary = "*****";

        int responseCode = 0;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(networkRequest.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            // configureConnection has an empty body, so this call changes nothing about the
            // connection.
            configureConnection(connection);
            connection.setReadTimeout(60 * 1000);
            connection.setConnectTimeout(60 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Auth headers are added only when the request has a non-empty device id; DeviceFamily
            // and BuildVersion are set in either case.
            addAuthHeaders(connection, networkRequest.getDeviceId(), networkRequest.getAuthorizationType());
            // The whole zip is held in memory; its length is cast to int, so the array size comes
            // from the low 32 bits of the file length.
            byte[] imageBytes = new byte[(int) uploadEventLogsZipFile.length()];
            fileInputStream = new FileInputStream(uploadEventLogsZipFile);
            // One read call fills the array and its return value is not checked, so the bytes sent
            // are whatever that single read delivered.
            fileInputStream.read(imageBytes);

            // Opening the output stream connects the connection, so every header must already be
            // set by this point.
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadEventLogsZipFile.getName() + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(uploadEventLogsZipFile.getName()));
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write(imageBytes);
            outputStream.writeBytes(lineEnd);
            // The closing delimiter is the boundary with "--" on both sides, which ends the
            // multipart body after the single file part.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


            // The stream is flushed but left open until the finally block, so the response can be
            // read while the request body is complete.
            outputStream.flush();
            // invoke URL class method connect to actually connect to the URL
            connection.connect();
            // Retrieve the response from the server
            responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            Logger.log("[NetworkHelper][doUploadEventLogs] request:" + removePasswordFromLog(networkRequest.toString()) + " request properties: ", "ServerRequest");
            Logger.log("[NetworkHelper][doUploadEventLogs] HTTP high level response is : " + responseMessage + ": " +responseCode, "ServerResponse");
            // Same token-expiry hand-off as in performRequest; the finally block disconnects the
            // connection after the helper returns.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                NetworkRequestReferer requestReferer = new NetworkRequestReferer();
                requestReferer.setRequest(networkRequest);
                requestReferer.setCallback(networkCallListener);
                requestReferer.setConnection(connection);
                networkAuthorizationHelper.handleTokenExpiry(requestReferer);
            } else if (responseCode == 491) {
                handleStatus491(networkRequest,networkRequest.getDeviceId());
            }
            else if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NOT_FOUND &&
                    responseCode != 480 &&
                    responseCode != 481) {
                // Other codes, such as 500 or 201, go through handleResponse: 201 is read and
                // reported as success there, other codes as a failure.
                handleResponse(networkCallListener, connection, responseCode, networkRequest);
            }
            else {
                // No response body is read on this path, so the success response carries only the
                // request and the status code.
                NetworkResponse networkResponse = new NetworkResponse();
                networkResponse.setRequest(networkRequest);
                networkResponse.setResponseCode(responseCode);
                networkCallListener.onSuccess(networkResponse);
            }
        } catch (MalformedURLException exception) {
            Logger.error("[NetworkHelper][doUploadEventLogs] MalformedURL", exception);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.MALFORMED_URL_EXCEPTION, exception.getMessage(), responseCode));
        } catch (UnsupportedEncodingException exception) {
            Logger.error("[NetworkHelper][doUploadEventLogs] UnsupportedEncodingException", exception);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.UNSUPPORTED_ENCODING_EXCEPTION, exception.getMessage(), responseCode));
        } catch (FileNotFoundException exception) {
            Logger.error("[NetworkHelper][doUploadEventLogs] FileNotFoundException", exception);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.FILE_NOT_FOUND_EXCEPTION, exception.getMessage(), responseCode));
        } catch (IOException exception) {
            Logger.error("[NetworkHelper][doUploadEventLogs] IOException", exception);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.IO_EXCEPTION, exception.getMessage(), responseCode));
        } catch (Exception exception) {
            Logger.error("[NetworkHelper][doUploadEventLogs] Exception", exception);
            networkCallListener.onFailure(new NetworkResponse(networkRequest, ErrorCode.OTHER_FAILURE, exception.getMessage(), responseCode));
        } finally {
            // The file stream is closed first, then the multipart stream, then the connection; a
            // failure to close one does not stop the others.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doUploadEventLogs] IOException occurred while closing fileInputStream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doUploadEventLogs] IOException occurred while closing dataOutputStream", e);
                }
            }

            if (connection != null) {
                Logger.info("[NetworkHelper][doUploadEventLogs] disconnect: " + connection.getURL());
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the body of a plain GET into the target content URI, with no auth headers. A 200
     * ends in onDownloadSuccess; any other code or any exception ends in onDownloadFailed.
     */
    @Override
    public void downloadToUri(Uri uri, String url, DownloadListener2 downloadListener) throws InterruptedException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        DownloadResult downloadResult = new DownloadResult();
        int lengthOfFile;
        int responseCode;
        Logger.debug("[NetworkHelper][doDownload] download url " + url);
        try {
            // Clears the shared connection-error flag before each attempt; nothing in this method
            // sets it back to true.
            appSharedPreferences.setConnectionError(false);
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            configureConnection(connection);
            connection.connect();
            // The code is stored on the result before branching, so a failure callback also
            // carries the server's answer.
            responseCode = connection.getResponseCode();
            downloadResult.setServerResponseCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Only logged; the copy loop runs until end of stream and does not rely on this
                // length, which is -1 when the server sends none.
                lengthOfFile = connection.getContentLength();
                inputStream = connection.getInputStream();
                // Mode "w" opens the URI for writing, and FileOutputStream writes straight to the
                // descriptor the content resolver returns.
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                Logger.debug("[NetworkHelper][doDownload] length: " + lengthOfFile);
                byte dataBuffer[] = new byte[1024];
                int bytesCount;
                // Copies in 1 KB chunks until read returns -1; a 3000-byte body, for example,
                // takes writes of 1024, 1024 and 952 bytes.
                while ((bytesCount = inputStream.read(dataBuffer)) != -1) {
                    outputStream.write(dataBuffer, 0, bytesCount);
                }
                outputStream.flush();
                downloadListener.onDownloadSuccess(downloadResult);
            } else {
                // 493 also shows a short toast, but the listener still receives the same
                // NO_RESPONSE failure as for any other non-200 code.
                if (493 == responseCode) {
                    uiHelper.showToastResource(R.string.system_upgrade_is_in_progress, Toast.LENGTH_SHORT);
                }
                Logger.log("[NetworkHelper][doDownload] No file to download. Http code :" + responseCode, "ServerError");
                downloadResult.setNetworkFailureCode(ErrorCode.NO_RESPONSE);
                downloadListener.onDownloadFailed(downloadResult);
            }
        } catch (Exception e) {
            // Every exception, whatever its type, is reported as FILE_NOT_FOUND_EXCEPTION.
            Logger.error("[NetworkHelper][doDownload] file not found exception occured", e);
            downloadResult.setNetworkFailureCode(ErrorCode.FILE_NOT_FOUND_EXCEPTION);
            // Replaces any server code already stored, so a listener sees 833 for failures raised
            // inside this method.
            downloadResult.setServerResponseCode(833);
            downloadListener.onDownloadFailed(downloadResult);
        } finally {
            // The output stream is closed before the descriptor it wraps, then the input stream
            // and the connection.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing fileOutputStream", e);
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing parcelFileDescriptor", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing inputStream", e);
                }
            }
            if (connection != null) {
                Logger.info("[NetworkHelper][doDownload] disconnect: " + connection.getURL());
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads an app package to the path storageHelper gives for the device, app and
     * environment, reporting progress, success or failure to downloadListener. For 481 and for
     * 103/484/485 no listener method is called by this method. Only FileNotFoundException and
     * IOException are caught here; other exceptions reach the caller after the finally block has
     * closed the streams.
     */
    @Override
    public void downloadApp(AppDownloadInfo appDownLoadInfo, DownloadCallback downloadListener) throws InterruptedException {
        int requestAppId = appDownLoadInfo.getAppId();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int responseCode;
        long fileSize;
        // Chosen per download from the two progress constants and reused for the final progress
        // report.
        int appProgressCountLimit;
        int bytesCount;
        String appVersionId = appDownLoadInfo.getAppVersionId();
        String deviceId = appDownLoadInfo.getDeviceId();
        String environmentId = appDownLoadInfo.getEnvironmentId();
        Logger.debug("[NetworkHelper][doDownload] request appId :" + appDownLoadInfo + ", versionId : " + appVersionId);
        DownloadResult downloadResult = new DownloadResult();
        downloadResult.setAppDownloadInfo(appDownLoadInfo);
        String url = appDownLoadInfo.getDownloadUrl();
        Logger.debug("[NetworkHelper][doDownload] download url " + url);
        try {
            appSharedPreferences.setConnectionError(false);
            // A minimal request holding only the device id and URL; it supplies the authorization
            // type and is what the device error handler receives for this download.
            NetworkRequest downloadAppFileRequest = new NetworkRequest();
            downloadAppFileRequest.setDeviceId(appDownLoadInfo.getDeviceId());
            downloadAppFileRequest.setUrl(url);
            URL downloadUrl = new URL(url);

            connection = (HttpURLConnection) downloadUrl.openConnection();
            // Only the connect timeout is set below; no read timeout is set anywhere in this
            // method.
            configureConnection(connection);

            // A caller-supplied connect timeout wins; otherwise the default is 10 × 60 × 1000 =
            // 600000 ms, ten minutes.
            if (appDownLoadInfo.isConnectionTimeoutRequired()) {
                connection.setConnectTimeout(appDownLoadInfo.getConnectionTimeout());
            } else {
                connection.setConnectTimeout(10 * 60 * 1000);
            }
            // Auth headers are sent only for packages below version 4; see isRetryAllowed.
            if(isRetryAllowed(appDownLoadInfo)) {
                addAuthHeaders(connection, deviceId, downloadAppFileRequest.getAuthorizationType());
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            Logger.log("[NetworkHelper][doDownload]  File download response code is : " + responseCode, "FileDownloadServerResponseCode");
            downloadResult.setServerResponseCode(responseCode);
            // The failure code is set on the result but the listener is never called on this path.
            if (responseCode == 481) {
                deleteDeviceUser(downloadAppFileRequest, deviceId);
                downloadResult.setNetworkFailureCode(ErrorCode.NO_RESPONSE);
            } else if (responseCode == 103 || responseCode == 484 || responseCode == 485) {
                if (globalSettingsManager.isActiveDevice(appDownLoadInfo.getDeviceId())) {
                    globalSettingsManager.setDeviceErrorOccurred(true);
                    globalSettingsManager.setDeviceErrorCode(responseCode);
                    deviceErrorHandler.handleDeviceError(downloadAppFileRequest, deviceId, responseCode);
                }
            } else if (responseCode == 480) {
                // Unlike the 481 case, 480 and 491 both notify the device error handler and call
                // onDownloadFailed.
                handleStatus480(downloadAppFileRequest,deviceId);
                downloadResult.setNetworkFailureCode(ErrorCode.NO_RESPONSE);
                downloadListener.onDownloadFailed(downloadResult);
            } else if (responseCode == 491) {
                handleStatus491(downloadAppFileRequest,downloadAppFileRequest.getDeviceId());
                downloadResult.setNetworkFailureCode(ErrorCode.NO_RESPONSE);
                downloadListener.onDownloadFailed(downloadResult);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength returns an int that widens to long here; -1 means the server
                // sent no length.
                fileSize = connection.getContentLength();
                if (fileSize == -1) {
                    fileSize = DEFAULT_APP_SIZE_FOR_DOWNLOAD;
                }
                inputStream = connection.getInputStream();
                // Any existing file at this path is overwritten by the FileOutputStream opened
                // below.
                String destinationFilePath = storageHelper.getAppZipPath(deviceId, requestAppId, environmentId);
                File destinationApkFile = new File(destinationFilePath);
                File parentDirectory = destinationApkFile.getParentFile();
                // Missing parent folders are created first so the FileOutputStream can open the
                // path; the mkdirs result is not checked.
                if (!parentDirectory.exists()) {
                    parentDirectory.mkdirs();
                }
                outputStream = new FileOutputStream(destinationFilePath);
                Logger.debug("[NetworkHelper][doDownload] length: " + fileSize);
                byte dataBuffer[] = new byte[1024];
                long downloadedSize = 0;
                double downloadProgress;
                double progressCountValue = 0;
                // Example: an update uses limit 50, so a fully read body ends with a final report
                // of 50 instead of 95.
                if (appDownLoadInfo.isAppUpdate()) {
                    appProgressCountLimit = APP_PROGRESS_COUNT_LIMIT_ON_MOBILITY_UPDATE;
                } else {
                    appProgressCountLimit = APP_PROGRESS_COUNT_LIMIT;
                }
                // Example with limit 95 and fileSize 1,000,000: after 1024 bytes progress is 95 ×
                // 1024 / 1000000 = 0, so onProgressUpdate(1) is sent for each chunk until progress
                // reaches 1 at 10527 bytes; then the next report comes at 6 (63158 bytes), then
                // 11, 16 and so on.
                while ((bytesCount = inputStream.read(dataBuffer)) != -1) {
                    outputStream.write(dataBuffer, 0, bytesCount);
                    downloadedSize = downloadedSize + bytesCount;
                    // whole-number progress, reported only in steps of the round-off value
                    downloadProgress = appProgressCountLimit * downloadedSize / fileSize;
                    // progressCountValue stays 0 while computed progress is 0, so this branch
                    // keeps firing and reports 1 on each chunk until progress rises above 0.
                    if (progressCountValue == 0) {
                        downloadListener.onProgressUpdate(1);
                        progressCountValue = downloadProgress;
                    } else if ((downloadProgress - progressCountValue) >= APP_PROGRESS_UPDATE_ROUNDOFF_VALUE) {
                        // The cast drops nothing here, because downloadProgress already comes from
                        // long division and holds a whole number.
                        downloadListener.onProgressUpdate((int) downloadProgress);
                        progressCountValue = downloadProgress;
                    }
                }
                outputStream.flush();
                downloadResult.setFilePath(destinationFilePath);
                // Sent after the loop so the listener always sees the full limit before success,
                // even when the last in-loop report was lower.
                downloadListener.onProgressUpdate(appProgressCountLimit);
                downloadListener.onDownloadSuccess(downloadResult);
            } else {
                // A 493 shows a toast; every code reaching this branch is reported as
                // OTHER_FAILURE.
                if (493 == responseCode) {
                    uiHelper.showToastResource(R.string.system_upgrade_is_in_progress, Toast.LENGTH_SHORT);
                }
                Logger.warn("[NetworkHelper][doDownload] No file to download. Http code :" + responseCode);
                downloadResult.setNetworkFailureCode(ErrorCode.OTHER_FAILURE);
                downloadListener.onDownloadFailed(downloadResult);
            }
        } catch (FileNotFoundException e) {
            // Codes 831 and 832 mark exceptions raised inside this method, so listeners can tell
            // them apart from real HTTP codes.
            Logger.error("[NetworkHelper][doDownload] file not found exception occured", e);
            downloadResult.setNetworkFailureCode(ErrorCode.FILE_NOT_FOUND_EXCEPTION);
            downloadResult.setServerResponseCode(831);
            downloadListener.onDownloadFailed(downloadResult);
        } catch (IOException e) {
            // Only this catch copies the exception message onto the result.
            Logger.error("[NetworkHelper][doDownload] IO exception occurred", e);
            downloadResult.setNetworkFailureCode(ErrorCode.IO_EXCEPTION);
            downloadResult.setServerResponseCode(832);
            downloadResult.setFailureMessage(e.getMessage());
            downloadListener.onDownloadFailed(downloadResult);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing outputStream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing inputStream", e);
                }
            }
            if (connection != null) {
                Logger.info("[NetworkHelper][doDownload] disconnect: " + connection.getURL());
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads a file whose type is checked against the info's allowed extensions, unless
     * isAssetData is true. Accepted files are written to the download location, with the extension
     * appended for non-asset data, and the result is reported to the listener.
     */
    @Override
    public void downloadFile(FileDownloadInfo fileDownloadInfo, boolean isAssetData, DownloadListener2 downloadListener) throws InterruptedException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        DownloadResult downloadResult = new DownloadResult();
        String url = fileDownloadInfo.getUrl();
        String downloadPath = fileDownloadInfo.getDownloadLocation();
        int lengthOfFile;
        int responseCode;
        // Extensions in this list must be lowercase to match, because only the server-derived
        // extension is lowercased in isAllowedFileType.
        String allowedExtensionsList[] = fileDownloadInfo.getWhiteList();
        downloadResult.setFileDownloadInfo(fileDownloadInfo);
        Logger.debug("[NetworkHelper][doDownload] download url " + url);
        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            configureConnection(connection);
            // Reading the content type makes HttpURLConnection send the request and read the
            // response headers, so the type check sees the server's actual answer.
            String type = connection.getContentType();
            String fileExtension = "";
            if (type != null && !type.isEmpty()) {
                // MimeTypeMap returns null for types it does not know; isAllowedFileType rejects a
                // null or empty extension for non-asset data.
                fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
            // Asset data skips the check, so its download goes ahead even when no extension could
            // be found.
            if (isAllowedFileType(isAssetData, fileExtension, allowedExtensionsList)) {
                // The connection is already open from getContentType, so this call has no further
                // effect.
                connection.connect();
                responseCode = connection.getResponseCode();
                downloadResult.setServerResponseCode(responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    lengthOfFile = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    // Example: location "/files/report" with type "application/pdf" becomes
                    // "/files/report.pdf"; asset data keeps "/files/report" as given.
                    downloadPath = isAssetData ? downloadPath : downloadPath + "." + fileExtension;
                    outputStream = new FileOutputStream(downloadPath);
                    Logger.debug("[NetworkHelper][doDownload] length: " + lengthOfFile);
                    byte dataBuffer[] = new byte[1024];
                    int bytesCount;
                    while ((bytesCount = inputStream.read(dataBuffer)) != -1) {
                        outputStream.write(dataBuffer, 0, bytesCount);
                    }
                    outputStream.flush();
                    downloadResult.setFilePath(downloadPath);
                    downloadListener.onDownloadSuccess(downloadResult);
                } else {
                    if (493 == responseCode) {
                        uiHelper.showToastResource(R.string.system_upgrade_is_in_progress, Toast.LENGTH_SHORT);
                    }
                    Logger.log("[NetworkHelper][doDownload] No file to download. Http code :" + responseCode, "ServerError");
                    downloadResult.setNetworkFailureCode(ErrorCode.NO_RESPONSE);
                    downloadListener.onDownloadFailed(downloadResult);
                }
            } else {
                // Rejected types still open a connection, because the content type had to be read
                // first; the finally block disconnects it.
                Logger.debug("[NetworkHelper][doDownload] failed, supported formats " + Arrays.toString(allowedExtensionsList));
                // A refused file type is reported as UNSUPPORTED_ENCODING_EXCEPTION with the code
                // 834.
                downloadResult.setNetworkFailureCode(ErrorCode.UNSUPPORTED_ENCODING_EXCEPTION);
                downloadResult.setServerResponseCode(834);
                downloadListener.onDownloadFailed(downloadResult);
            }
        } catch (FileNotFoundException e) {
            Logger.error("[NetworkHelper][doDownload] file not found exception occured", e);
            downloadResult.setNetworkFailureCode(ErrorCode.FILE_NOT_FOUND_EXCEPTION);
            downloadResult.setServerResponseCode(831);
            downloadListener.onDownloadFailed(downloadResult);
        } catch (IOException e) {
            Logger.error("[NetworkHelper][doDownload] IO exception occured", e);
            downloadResult.setNetworkFailureCode(ErrorCode.IO_EXCEPTION);
            downloadResult.setServerResponseCode(832);
            downloadListener.onDownloadFailed(downloadResult);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing outputStream", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][doDownload] IOException occurred while closing inputStream", e);
                }
            }
            if (connection != null) {
                Logger.info("[NetworkHelper][doDownload] disconnect: " + connection.getURL());
                connection.disconnect();
            }
        }
    }

    /**
     * Passes a fixed 481 to the device error handler; the log tag is its only other effect.
     */
    private void deleteDeviceUser(NetworkRequest networkRequest, String deviceId) {
        Logger.log("[NetworkHelper][deleteDeviceUserAction]", "deleteDeviceUserAction");
        deviceErrorHandler.handleDeviceError(networkRequest, deviceId, 481);
    }

    /**
     * Builds a NetworkResponse from the status code and either the body (200 or 201) or the error
     * stream. Every other code, including other 2xx codes such as 204, is reported through
     * onFailure. Exceptions, including those thrown by onSuccess, are logged and rethrown to the
     * caller.
     */
    private void handleResponse(NetworkCallback networkCallListener, HttpURLConnection connection, int responseCode, NetworkRequest request) throws Exception {
        InputStream inputStream = null;
        NetworkResponse networkResponse = new NetworkResponse();
        networkResponse.setRequest(request);
        networkResponse.setResponseCode(responseCode);
        // Only these two codes read the normal input stream; getInputStream would throw for error
        // codes, so those read getErrorStream instead.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            try {
                inputStream = connection.getInputStream();
                // The whole body is read into one string before any callback runs.
                String response = SnapUtils.readInputStreamToString(inputStream);
                // Requests that ask for detail log the full body under the ServerError tag; the
                // others log only the status there and the body at debug level.
                if (request.shouldLogResponseDetail()) {
                    Logger.log("[NetworkHelper][handleResponse] response detail :" + response, "ServerError");
                }
                else {
                    Logger.log("[NetworkHelper][handleResponse] response status:" + responseCode, "ServerError");
                    Logger.debug("[NetworkHelper][handleResponse] response for :" + request.getUrl() + " is \n:" + response);
                }
                // On request, a successful answer resets the device's "isBlocked" and
                // "isTenantArchived" preference flags to false.
                if (request.shouldClearBlockedState()) {
                    PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(context, request.getDeviceId()), "isBlocked", false);
                    PreferenceUtils.putBoolean(PreferenceUtils.getPreferences(context, request.getDeviceId()), "isTenantArchived", false);
                }
                networkResponse.setResponse(response);
                // The response is handed over before the finally block closes the stream, so
                // onSuccess runs while the stream is still open.
                networkCallListener.onSuccess(networkResponse);
            } catch (IOException e) {
                Logger.error("[NetworkHelper][handleResponse] IOException occurred", e);
                // Rethrown so performRequest's catches turn it into an onFailure call with
                // IO_EXCEPTION.
                throw e;
            } catch (Exception e) {
                Logger.error("[NetworkHelper][handleResponse] Exception occurred", e);
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        Logger.error("[NetworkHelper][handleResponse] IOException occurred while closing inputStream", e);
                    }
                    Logger.debug("[NetworkHelper][handleResponse] Closing stream");
                }
            }
        }
        else {
            Logger.debug("[NetworkHelper][handleResponse] request failed");
            // getErrorStream returns null when the server sent no error body; the reason is then
            // logged and reported as an empty string.
            InputStream errorStream = connection.getErrorStream();
            String errorResponse = "";
            if(errorStream != null)
            {
                errorResponse = SnapUtils.readInputStreamToString(errorStream);
            }
            // The log names the server URL stored for this device and the raw error body.
            String logServerError = String.format("Unable to connect to server; Server=%s; Reason=%s", appSharedPreferences.getServerUrl(request.getDeviceId()), errorResponse);
            Logger.log(logServerError, "ServerError");

            // performRequest handles 401 before calling here, so this branch is reached only from
            // other callers such as uploadEventLogs.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                networkResponse.setErrorCode(ErrorCode.USER_UNAUTHORISED);
                networkResponse.setResponse(errorResponse);
                networkCallListener.onFailure(networkResponse);
            }
            else if(responseCode == 481 || responseCode == 480 || responseCode == 491) {
                networkResponse.setErrorCode(ErrorCode.CALL_ABORTED);
                networkResponse.setResponse(errorResponse);
                networkCallListener.onFailure(networkResponse);
            }
            else
            {
                // 493 shows a toast as well, then fails with NO_RESPONSE like every other
                // unmatched code.
                if (493 == responseCode) {
                    uiHelper.showToastResource(R.string.system_upgrade_is_in_progress, Toast.LENGTH_SHORT);
                }
                networkResponse.setErrorCode(ErrorCode.NO_RESPONSE);
                networkResponse.setResponse(errorResponse);
                networkCallListener.onFailure(networkResponse);
            }

        }

    }

    /**
     * Masks the first JSON "Password" string value in a request's string form for logging. On null
     * input, on no match, on an empty password, or on any exception, the input comes back
     * unchanged.
     */
    private String removePasswordFromLog(String request) {
        String finalRequest = request;
        try {
            if(request != null) {
                // index must be above 0, so a string that starts with "Password": is returned as
                // it is.
                int index = request.indexOf("\"Password\":");
                if(index>0) {
                    int passwordIndex = request.indexOf("\"Password\":\"\"");
                    // An empty password is returned unchanged. Replacing an empty passwordValue would
                    // insert the mask between every character.
                    if(passwordIndex>0)
                    {
                        return finalRequest;
                    }
                    // "\"Password\":" is 11 characters, so the head ends right after the colon.
                    String requestHead = request.substring(0, index+11);
                    // Skipping 12 characters also drops the value's opening quote; example: for
                    // "Password":"secret","X":1 the tail is secret","X":1.
                    String requestTail = request.substring(index+12);
                    // The first quote in the tail closes the value; in the example it is at 6, so
                    // passwordValue is "secret".
                    int passwordEnd = requestTail.indexOf("\"");
                    String passwordValue = requestTail.substring(0, passwordEnd);
                    // The replacement puts back the opening quote the tail skipped; every copy of
                    // the value in the tail is masked, not only the first.
                    String passwordMask = requestTail.replace(passwordValue, "\"**********");
                    // Example result: "Password":"**********","X":1.
                    finalRequest = requestHead.concat(passwordMask);
                }
            }
        } catch (Exception e) {
            // The partly built string is dropped on failure, and the original request is returned.
            Logger.error("[NetworkHelper][removePasswordFromDebugRequest] Exception while removing password from debug request",e);
        }

        return finalRequest;
    }

    private URL buildUrl(NetworkRequest request) throws MalformedURLException {
        String routeURLStr;
        if(request.getMethod() == HttpMethod.GET && !request.getQueryString().isEmpty())
        {
            routeURLStr = request.getUrl() + "?" + request.getQueryString();
        }
        else
            routeURLStr =  request.getUrl();
        return new URL(routeURLStr);
    }

    /**
     * Sends the body as UTF-8 JSON and closes the writer, which also closes the connection's
     * output stream, so nothing more can be written afterwards.
     */
    private static void writeJsonBody(String requestJsonBody, HttpURLConnection connection) throws IOException {
        // Set before getOutputStream connects, and after addRequestHeaders, so it replaces any
        // Content-Type given in the request's custom headers.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStreamWriter outputStreamWriter = null;
        try {
            // getOutputStream opens the connection here, which is why all headers must be set
            // first.
            outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            outputStreamWriter.write(requestJsonBody);
        } catch (IOException e) {
            Logger.error("[NetworkHelper][preparePostRequest] IOException occurred while writing outputStreamWriter", e);
            throw e;
        } finally {
            if (outputStreamWriter != null) {
                try {
                    // Closing the writer flushes its buffer; a failure here is only logged, while
                    // a failure during write is rethrown.
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Logger.error("[NetworkHelper][preparePostRequest] IOException occurred while closing outputStreamWriter", e);
                }
            }
        }
    }

    /**
     * Streams the file at sourceFileUri as one multipart part. If the file does not exist nothing
     * is written and no multipart headers are set, so the request leaves with only the headers set
     * earlier.
     */
    private void uploadFile(String sourceFileUri, HttpURLConnection connection) throws Exception {
        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;

        File sourceFile = new File(sourceFileUri);
        // exists is checked before any header is set, so the multipart Content-Type is never sent
        // without a body.
        if (sourceFile.exists()) {
            // Time in milliseconds, that suffixes in Boundary to maintain uniqueness in each requests made to server.
            long boundaryTime = System.currentTimeMillis();
            // The boundary has the form "*****<millis>*****", so two requests started in different
            // milliseconds use different boundaries.
            String boundary = "*****" + Long.toString(boundaryTime) + "*****";
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The multipart Content-Type set here replaces any Content-Type from the request's
            // custom headers.
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            try {
                // Opening the output stream connects the connection, so the multipart headers
                // above must already be in place.
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + sourceFile.getName() + "\"\r\n");
                outputStream.writeBytes("\r\n");

                // create a buffer of maximum size
                fileInputStream = new FileInputStream(sourceFile);
                // The buffer is as large as the bytes available to read, capped at 1024 × 1024
                // bytes: a 300 KB file gets a 300 KB buffer, a 5 MB file gets 1 MB.
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                // An empty file reports 0 bytes available, so the buffer is given at least 1 byte;
                // read on a zero-length array would return 0 forever and never reach -1.
                byte[] buffer = new byte[Math.max(bufferSize, 1)];
                // read file and write it into form
                int bytesRead;
                // The loop does not depend on the buffer size; it copies until read returns -1.
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                // The CRLF ends the file data, and the closing boundary marks the end of the
                // multipart body.
                outputStream.writeBytes("\r\n");
                // send multipart form data necessary after file data...
                outputStream.writeBytes("--" + boundary + "--" + "\r\n");
                outputStream.flush();
            }
            catch (RuntimeException exception) {
                // All three catches log and rethrow the same exception, so performRequest still
                // maps it to an error code.
                Logger.error("[NetworkHelper][prepareUpload] RuntimeException occurred:   ", exception);
                throw exception;
            }
            catch (IOException exception) {
                Logger.error("[NetworkHelper][prepareUpload] IOException occurred: ", exception);
                throw exception;
            }
            catch (Exception exception) {
                Logger.error("[NetworkHelper][prepareUpload] Exception occurred: ", exception);
                throw exception;
            }
            finally {
                // close the streams //
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Logger.error("[NetworkHelper][prepareUpload] IOException occurred while closing fileInputStream", e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.error("[NetworkHelper][prepareUpload] IOException occurred while closing dataOutputStream", e);
                    }
                }
            }
        }
    }

    /**
     * Opens and configures a connection for GET, POST, PUT or DELETE and adds the auth headers.
     * For any other method name no branch runs, so the connection keeps HttpURLConnection's
     * default GET and gets no auth headers. The connection is returned unconnected so callers can
     * still add headers.
     */
    private HttpURLConnection openConnection2(URL url, String requestMethod, NetworkRequest request) throws IOException {
        HttpURLConnection connection;
        String deviceId = request.getDeviceId();
        appSharedPreferences.setConnectionError(false);
        connection = (HttpURLConnection) url.openConnection();
        configureConnection(connection);
        // A fixed 60000 ms read timeout, while the connect timeout comes from the request;
        // HttpURLConnection reads a value of 0 as no timeout.
        int connectionReadTimeout = 60000;
        int connectionTimeout = request.getConnectionTimeout();
        connection.setReadTimeout(connectionReadTimeout);
        connection.setConnectTimeout(connectionTimeout);
        // GET sets a JSON Content-Type but does not set doOutput, so no body can be written.
        if ("GET".equals(requestMethod)) {
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestMethod(requestMethod);
            addAuthHeaders(connection, deviceId, request.getAuthorizationType());
        } else if ("POST".equals(requestMethod)) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Connection", "Keep-Alive");
            addAuthHeaders(connection, deviceId, request.getAuthorizationType());
        } else if ("PUT".equals(requestMethod) || "DELETE".equals(requestMethod)) {
            // Both send the request's JSON body.
            connection.setDoOutput(true);
            // Setting doOutput before the method lets performRequest write the JSON body.
            connection.setRequestMethod(requestMethod);
            addAuthHeaders(connection, deviceId, request.getAuthorizationType());
        }
        return connection;
    }

    // Extra connection setup applied to every connection; currently none.
    private void configureConnection(HttpURLConnection connection) {}

    /**
     * Returns true for asset data; otherwise only a non-empty extension whose lowercase form is in
     * the list passes, so "PDF" matches a list entry "pdf" but not "PDF".
     */
    private boolean isAllowedFileType(boolean isAssetData, String fileExtension, String[] allowedExtensionsList) {
        if (isAssetData) {
            return true;
        } else if (fileExtension != null && !fileExtension.isEmpty() && Arrays.asList(allowedExtensionsList).indexOf(fileExtension.toLowerCase()) != -1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns true when the package version is below 4 (3 gives true, 4 or 5 gives false);
     * downloadApp uses the result to decide whether to send auth headers.
     */
    private boolean isRetryAllowed(AppDownloadInfo appDownLoadInfo) {
        if (appDownLoadInfo.getAppPackageVersion() >= 4)
        {
            return false;
        }
        return true;
    }

    /**
     * Later entries in the map replace headers already set with the same name, including the
     * Authorization header set by openConnection2.
     */
    private void addRequestHeaders(HttpURLConnection connection, NetworkRequest request) {
        final Map<String, String> headers = request.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    /**
     * The authorization helper adds its header only for a non-empty device id; DeviceFamily and
     * BuildVersion are added on every call.
     */
    private void addAuthHeaders(HttpURLConnection connection, String deviceId, AuthType authorizationType) {
        if(deviceId != null  && !TextUtils.isEmpty(deviceId)) {

            networkAuthorizationHelper.addAuthorizationHeader(connection, deviceId,authorizationType);
        }
        // DeviceFamily is always "ANDROID", and BuildVersion is taken from the app version with
        // its build number.
        connection.setRequestProperty("DeviceFamily", "ANDROID");
        String buildNumber = SnapUtils.getAppVersionWithBuild(context);
        connection.setRequestProperty("BuildVersion", buildNumber);
    }

    /**
     * getCookie must not return null; an empty cookie string adds no header.
     */
    private void addCookieHeader(HttpURLConnection connection, NetworkRequest request) {
        if (!request.getCookie().isEmpty())
        {
            connection.setRequestProperty("Cookie", request.getCookie());
        }
    }

}
