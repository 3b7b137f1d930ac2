/*
 * The executor builds a POST to the tenant's group-list endpoint and records the network outcome
 * in two fields. It later turns that record into one callback call. onSuccess and onFailure only
 * store the response; handleResponse is the sole reader and does nothing until one of them has
 * run. After release the callback is gone, so a later handleResponse stays silent.
 */
package net.quaritor.snap.module.grouplist.executors;

import callbacks.ResponseCallback;
import grouplist.GroupListRequest;
import grouplist.GroupListResponse;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model2.WidgetSearchRequest;
import preferences.AppSharedPreferences;

/**
 * Searches the tenant's groups for a group-list widget, the way GetActiveUsersRequest searches its
 * users: execute() sends the request (on a worker thread) and keeps the answer; handleResponse()
 * then hands it to the callback; release() drops the callback.
 */
public class GroupListExecutor implements NetworkCallback {

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final GroupListRequest request;
    /**
     * This field is not final so that release can clear it.
     */
    private ResponseCallback<GroupListResponse> callback;
    private boolean succeeded;
    private NetworkResponse lastResponse;

    public GroupListExecutor(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences,
                             NetworkHelper networkHelper, GroupListRequest request,
                             ResponseCallback<GroupListResponse> callback) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.request = request;
        this.callback = callback;
    }

    public void execute() {
        networkHelper.sendRequest(buildRequest(), this);
    }

    private NetworkRequest buildRequest() {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setHttpMethod(HttpMethod.POST);
        String serverUrl = appSharedPreferences.getServerUrl(request.getDeviceId());
        // The server URL is a prefix with no separator added, so it must end with "/". An
        // appVersion of 7 adds "device/groupList/getGroups?appVersionId=7".
        networkRequest.setUrl(serverUrl + "device/groupList/getGroups?appVersionId=" + request.getAppVersion());
        WidgetSearchRequest body = new WidgetSearchRequest();
        body.setAppId(request.getAppId());
        body.setEnvId(request.getEnvId());
        body.setWidgetDataGenyId(request.getWidgetDataGenyId());
        body.setSearchText(request.getSearchText());
        networkRequest.setBody(gsonHelper.toJson(body));
        networkRequest.setDeviceId(request.getDeviceId());
        return networkRequest;
    }

    public void handleResponse() {
        // If there is no callback or no stored response yet, nothing is reported.
        if (callback == null || lastResponse == null) {
            return;
        }
        // A transport failure, a non-200 status or an empty body reports the HTTP status without
        // parsing.
        if (!succeeded || lastResponse.getStatusCode() != 200 || lastResponse.getBody() == null) {
            callback.onResponse(null, false, lastResponse.getStatusCode());
            return;
        }
        GroupListResponse response = gsonHelper.parseJson(lastResponse.getBody(), GroupListResponse.class);
        // The body must itself report status 200 and success, and success carries code 0. An HTTP
        // 200 body with statusCode 403 reports 403. A body that fails to parse reports the HTTP
        // status, here 200.
        if (response != null && response.getStatusCode() == 200 && response.isSuccess()) {
            callback.onResponse(response, true, 0);
        } else {
            callback.onResponse(null, false, response == null ? lastResponse.getStatusCode() : response.getStatusCode());
        }
    }

    public void release() {
        callback = null;
    }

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
