/*
 * Posts a search for active users to the device's server and later hands the parsed list to a
 * RequestCallback. execute() builds a POST from the stored WidgetRequest: the URL is the device's
 * stored server URL plus the app version id, and the JSON body carries app, environment, widget
 * data id and search text. The network callbacks only record the outcome in two fields. Nothing
 * reaches the RequestCallback until handleResponse() is called, so a caller must call it after
 * onSuccess or onFailure has run.
 */
package net.quaritor.snap.module.workflow.requests;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model.WidgetRequest;
import app.workflow.model2.UserListResponse;
import app.workflow.model2.WidgetSearchRequest;

import preferences.AppSharedPreferences;
import callbacks.RequestCallback;

public class GetActiveUsersRequest implements NetworkCallback {

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    /**
     * Set by onSuccess or onFailure and read by handleResponse. Only the latest outcome is held,
     * so a second execute() before handleResponse() replaces the first result.
     */
    private boolean succeeded;
    private NetworkResponse lastResponse;

    private final WidgetRequest requestParams;

    private RequestCallback callback;

    public GetActiveUsersRequest(GsonHelper gsonHelper,
                                 AppSharedPreferences appSharedPreferences,
                                 NetworkHelper networkHelper,
                                 WidgetRequest userListRequestParams,
                                 RequestCallback userListCallBack) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.callback = userListCallBack;
        this.requestParams = userListRequestParams;
    }

    /**
     * Builds the POST for the user list. For a stored server URL "base/" and app version id 7, the
     * URL is "base/device/userList/getActiveUsers?appVersionId=7". The device id picks the server
     * URL and is also set on the request.
     */
    private NetworkRequest buildRequest(WidgetRequest userListRequestParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setHttpMethod(HttpMethod.POST);
        String deviceId = userListRequestParams.getDeviceId();
        String serverUrl = appSharedPreferences.getServerUrl(deviceId);
        String url = serverUrl + "device/userList/getActiveUsers" + "?appVersionId=";
        url = url + userListRequestParams.getAppVersionId();
        networkRequest.setBody(buildRequestBody(userListRequestParams));
        networkRequest.setUrl(url);
        networkRequest.setDeviceId(userListRequestParams.getDeviceId());
        return networkRequest;
    }

    /**
     * Copies the four search fields into a WidgetSearchRequest and serializes it with Gson, so the
     * body holds only these values and no device or version data.
     */
    private String buildRequestBody(WidgetRequest userListRequestParams) {
        WidgetSearchRequest request = new WidgetSearchRequest();
        request.setAppId(userListRequestParams.getAppId());
        request.setEnvId(userListRequestParams.getEnvId());
        request.setWidgetDataGenyId(userListRequestParams.getWidgetDataGenyId());
        request.setSearchText(userListRequestParams.getSearchText());

        return gsonHelper.toJson(request);
    }

    /**
     * Turns the recorded outcome into exactly one callback, or none when no response was recorded.
     * A parsed envelope that is 200 and successful is passed on with error code 0.
     */
    public void handleResponse() {
        if (succeeded) {
            if (lastResponse != null) {
                // A transport success with a non-200 status or a null body reports null, false and
                // the HTTP status. A 200 whose envelope is not 200 or not successful reports null,
                // false and the envelope status.
                if (lastResponse.getStatusCode() == 200 && lastResponse.getBody() != null) {
                    UserListResponse userListResponse = gsonHelper.parseJson(lastResponse.getBody(), UserListResponse.class);
                    if (userListResponse.getStatusCode() == 200 && userListResponse.isSuccess()) {
                        callback.onUserListResult(userListResponse, true, 0);
                    } else {
                        callback.onUserListResult(null, false, userListResponse.getStatusCode());
                    }
                } else {
                    callback.onUserListResult(null, false, lastResponse.getStatusCode());
                }
            }
        } else {
            // A failure with a response reports its HTTP status. A failure with a null response
            // reports nothing, as the success branch does.
            if (lastResponse != null) {
                callback.onUserListResult(null, false, lastResponse.getStatusCode());
            }
        }
    }

    /**
     * Sends the request asynchronously with this object as listener. The result must be fetched
     * through handleResponse() once a callback has fired.
     */
    public void execute() {
        networkHelper.sendRequest(buildRequest(requestParams), this);
    }

    /**
     * Only records the response. Parsing waits until handleResponse().
     */
    @Override
    public void onSuccess(NetworkResponse response) {
        succeeded = true;
        lastResponse = response;
    }

    @Override
    public void onFailure(NetworkResponse response) {
        succeeded = false;
        lastResponse = response;
    }
}
