/*
 * Sends one tracking request for a workflow item and reports the outcome through a
 * TrackRequestCallback. When the params have no entity id, or the header style is Approvals or
 * workFlowInboxDetail, it sends a GET to the item's events endpoint. Otherwise it sends a POST to
 * the item's event endpoint: a public path with device auth for Public access, or a v3 path with
 * user auth for any other access type. The callback is stored in a field by trackRequest, so each
 * network reply goes to the callback from the most recent call on this instance.
 */
package net.quaritor.snap.module.workflow.requests;

import com.google.inject.Inject;

import java.net.HttpURLConnection;

import callbacks.TrackRequestCallback;

import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

import app.network.NetworkResponse;
import app.network.NetworkRequest;
import app.network.EnvironmentConfig;
import app.network.AuthType;
import app.network.HttpMethod;
import app.workflow.model.WorkflowRequestParams;
import workflow.models.ViewIdsRequest;
import workflow.models.WorkflowTrackRequest;
import access.AccessType;
import preferences.AppSharedPreferences;
import net.quaritor.snap.database.AppElementsAccessTypeDaoHelper;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.AppTypeUtils;

public class WorkFlowTrackRequest implements NetworkCallback {
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    /**
     * Set on each trackRequest call and read by onSuccess and onFailure. It is not final because
     * it changes with every request.
     */
    private TrackRequestCallback callback;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private final AppTypeUtils appTypeUtils;
    private final AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper;

    @Inject
    WorkFlowTrackRequest(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper,
                         WorkflowNetworkUtils workflowNetworkUtils, AppTypeUtils appTypeUtils,
                         AppElementsAccessTypeDaoHelper appElementsAccessTypeDaoHelper) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workflowNetworkUtils = workflowNetworkUtils;
        this.appTypeUtils = appTypeUtils;
        this.appElementsAccessTypeDaoHelper = appElementsAccessTypeDaoHelper;
    }

    /**
     * Sends the params' view ids as a JSON ViewIdsRequest. Only the Private POST path uses this
     * body.
     */
    private String buildRequestBody(WorkflowRequestParams workFlowRequestsParams) {
        ViewIdsRequest viewIdsRequest = new ViewIdsRequest();
        viewIdsRequest.setViewIds(workFlowRequestsParams.getViewId());
        return gsonHelper.toJson(viewIdsRequest);
    }

    private void sendTrackRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        String entityId = workFlowRequestsParams.getEntityId();
        String deviceId = workFlowRequestsParams.getDeviceId();
        networkRequest.setDeviceId(deviceId);

        // A null or empty entity id, or either of the two header styles, selects the GET path.
        // Every other case goes to the POST path.
        if (workFlowRequestsParams.getEntityId() == null || workFlowRequestsParams.getEntityId().isEmpty() ||
                "Approvals".equals(workFlowRequestsParams.getHeaderStyle()) ||
                "workFlowInboxDetail".equals(workFlowRequestsParams.getHeaderStyle())) {
            networkRequest.setAuthType(AuthType.User);
            networkRequest.setMethod(HttpMethod.GET);

            workflowNetworkUtils.addHeaders(networkRequest, deviceId);

            // The URL is the server URL followed by
            // "device/workFlowItemTypes/T1/items/S1/events?appVersionId=3" for item type T1, item
            // sys id S1 and app version 3.
            networkRequest.setUrl(new StringBuilder(appSharedPreferences.getServerUrl(deviceId))
                    .append("device/workFlowItemTypes/")
                    .append(workFlowRequestsParams.getWorkFlowItemTypeId())
                    .append("/items/")
                    .append(workFlowRequestsParams.getWorkflowItemSysId())
                    .append("/")
                    .append("events")
                    .append("?")
                    .append("appVersionId=")
                    .append(workFlowRequestsParams.getAppVersion())
                    .toString());
            networkHelper.sendGetRequest(networkRequest, this);
        } else {
            // The raw access type from the params decides the endpoint, the auth type, and whether
            // a body is sent.
            AccessType accessType = AccessType.Companion.fromValue(workFlowRequestsParams.getAccessType());
            networkRequest.setEnvironmentConfig(new EnvironmentConfig(workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId(), entityId, accessType));
            // User auth is the default, and the Public branch below switches it to Device.
            networkRequest.setAuthType(AuthType.User);
            String endpoint;
            if (AccessType.Public == accessType) {
                networkRequest.setAuthType(AuthType.Device);
                endpoint = "public/device/workFlowItemTypes/";
            } else {
                // Only Private access sends the view-id body. Any other non-public type posts to
                // the v3 path with no body set.
                if (AccessType.Private == accessType) {
                    networkRequest.setBody(buildRequestBody(workFlowRequestsParams));
                }
                endpoint = "v3/device/workFlowItemTypes/";
            }

            networkRequest.setMethod(HttpMethod.POST);

            workflowNetworkUtils.addHeaders(networkRequest, deviceId);

            // This path ends in "/event?" (singular), unlike the GET path's "/events?". It is
            // appended to either the public or the v3 prefix.
            networkRequest.setUrl(new StringBuilder(appSharedPreferences.getServerUrl(deviceId))
                    .append(endpoint)
                    .append(workFlowRequestsParams.getWorkFlowItemTypeId())
                    .append("/items/")
                    .append(workFlowRequestsParams.getWorkflowItemSysId())
                    .append("/event?")
                    .append("appVersionId=")
                    .append(workFlowRequestsParams.getAppVersion())
                    .toString());

            networkHelper.sendPostRequest(networkRequest, this);

        }
    }

    public void trackRequest(WorkflowRequestParams workFlowRequestsParams, TrackRequestCallback workFlowTrackRequestCallBack) {
        callback = workFlowTrackRequestCallBack;
        sendTrackRequest(workFlowRequestsParams);
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        // A transport failure reports no result and success false, together with the response's
        // HTTP status code.
        callback.onGetTrackRequestResult(null, false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        // A response that is not HTTP 200, or that has no body, reports the HTTP status code with no result object.
        if (networkResponse.getStatusCode() == HttpURLConnection.HTTP_OK && networkResponse.getBody() != null) {
            WorkflowTrackRequest workflowTrackRequest = gsonHelper.fromJson(networkResponse.getBody(), WorkflowTrackRequest.class);
            // Both the HTTP status and the body's own status and success flag must be good.
            // Example: HTTP 200 with a body statusCode of 500 reports false and 500.
            if (workflowTrackRequest.getStatusCode() == HttpURLConnection.HTTP_OK && workflowTrackRequest.isSuccess()) {
                callback.onGetTrackRequestResult(workflowTrackRequest, true, 0);
            } else {
                callback.onGetTrackRequestResult(null, false, workflowTrackRequest.getStatusCode());
            }
        } else {
            callback.onGetTrackRequestResult(null, false, networkResponse.getStatusCode());
        }
    }

}
