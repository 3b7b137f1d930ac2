/*
 * Requests a page of workflow approvals for an item type with a GET request. The page is shaped by
 * view, sort expression, page number, page size and search text, and the result comes back as a
 * JSON string. The callback given to requestApprovals is stored, and the network reply later reads
 * it through onSuccess or onFailure. On success the item list goes through WorkFlowRequestMapper
 * and is serialized again with GsonHelper before delivery. Each path in onSuccess ends in exactly
 * one callback, with code 123 when the body decodes to null.
 */
package net.quaritor.snap.module.workflow.inbox;

import android.net.Uri;

import com.google.inject.Inject;

import access.AccessType;
import callbacks.WorkFlowApprovalsCallBack;
import app.workflow.model.WorkflowRequestParams;
import net.quaritor.snap.module.workflow.parsers.WorkFlowRequestMapper;
import net.quaritor.snap.module.workflow.utils.WorkflowNetworkUtils;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import preferences.AppSharedPreferences;
import app.workflow.model2.WorkflowItemListResponse;

public class ApprovalsRequester implements NetworkCallback, ApprovalsCallBack {
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private final WorkFlowRequestMapper workFlowServerRecordParser;
    /**
     * Held between requestApprovals and the network reply; each newer request replaces it.
     */
    private WorkFlowApprovalsCallBack approvalsCallBack;

    @Inject
    public ApprovalsRequester(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper,
                              WorkflowNetworkUtils workflowNetworkUtils, WorkFlowRequestMapper workFlowServerRecordParser) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workflowNetworkUtils = workflowNetworkUtils;
        this.workFlowServerRecordParser = workFlowServerRecordParser;

    }

    private NetworkRequest createRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.setEnvironmentConfig(new EnvironmentConfig(workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId(), "", AccessType.Public));
        networkRequest.setAuthType(AuthType.User);
        networkRequest.setHttpMethod(HttpMethod.GET);
        String deviceId = workFlowRequestsParams.getDeviceId();
        workflowNetworkUtils.addHeaders(networkRequest, deviceId);
        // Uri.Builder encodes the query values. For view v1, sort s1, page 2, size 20, search ab c
        // and version 3, the query is
        // ?viewId=v1&sortExpressionId=s1&pageNumber=2&pageSize=20&searchText=ab%20c&appVersionId=3.
        Uri.Builder url = Uri.parse(appSharedPreferences.getBaseUrl(deviceId) + "device/workFlowItemTypes/"
                + workFlowRequestsParams.getWorkFlowItemTypeId() + "/approvals/" ).buildUpon();
        url.appendQueryParameter("viewId", workFlowRequestsParams.getViewId());
        url.appendQueryParameter("sortExpressionId", workFlowRequestsParams.getSortExpressionId());
        url.appendQueryParameter("pageNumber", String.valueOf(workFlowRequestsParams.getPageNumber()));
        url.appendQueryParameter("pageSize", String.valueOf(workFlowRequestsParams.getPageSize()));
        url.appendQueryParameter("searchText", workFlowRequestsParams.getSearchText());
        url.appendQueryParameter("appVersionId", workFlowRequestsParams.getAppVersion());
        networkRequest.setUrl(url.build().toString());
        return networkRequest;
    }

    @Override
    public void requestApprovals(WorkflowRequestParams workFlowRequestsParams, WorkFlowApprovalsCallBack workFlowApprovalsCallBack) {
        this.approvalsCallBack = workFlowApprovalsCallBack;
        networkHelper.sendRequest(createRequest(workFlowRequestsParams), this);
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {

        approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        if (networkResponse.getStatusCode() == 200 && networkResponse.getBody() != null) {
            WorkflowItemListResponse workflowItemListResponse = gsonHelper.fromJson(networkResponse.getBody(), WorkflowItemListResponse.class);
            // A body that decodes to null is reported with the fixed code 123 rather than an HTTP
            // status.
            if (workflowItemListResponse == null) {
                approvalsCallBack.onResult(null, false, 123);
            } else {
                if (workflowItemListResponse.getStatusCode() == 200 && workflowItemListResponse.isSuccess()) {
                    // The two false flags are passed to the mapper as they are. The mapped list is
                    // re-serialized, so the callback receives a JSON string and not objects.
                    approvalsCallBack.onResult(gsonHelper.toJsonString(workFlowServerRecordParser.toWorkFlowRequests(workflowItemListResponse.getData(), false, false)), true, 0);
                } else {
                    approvalsCallBack.onResult(null, false, workflowItemListResponse.getStatusCode());
                }
            }
        } else {
            // A non-200 status or a missing body is reported with the HTTP status code. Every
            // outcome of onSuccess therefore answers the caller.
            approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
        }
    }
}
