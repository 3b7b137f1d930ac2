/*
 * Requests one page of workflow approvals with a POST whose JSON body holds the search text and
 * whose query string holds view, sort, paging and app version. A successful page's data is mapped
 * by WorkFlowRequestMapper into a request list, which is serialized back to a JSON string for the
 * WorkFlowApprovalsCallBack. The class extends ApprovalsRequester and passes the same dependencies
 * to its constructor while keeping its own copies for the request it builds here. requestApprovals
 * stores the callback in a field read by onSuccess and onFailure, so the latest call's callback
 * receives the answer.
 */
package net.quaritor.snap.module.workflow.inbox;

import android.net.Uri;

import com.google.inject.Inject;

import org.json.JSONObject;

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
import app.workflow.model2.WorkflowPageResponse;

public class PostApprovalsRequester extends ApprovalsRequester implements NetworkCallback, ApprovalsCallBack {
    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkflowNetworkUtils workflowNetworkUtils;
    private final WorkFlowRequestMapper workFlowServerRecordParser;
    private WorkFlowApprovalsCallBack approvalsCallBack;

    @Inject
    public PostApprovalsRequester(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper,
                              WorkflowNetworkUtils workflowNetworkUtils, WorkFlowRequestMapper workFlowServerRecordParser) {
        super(gsonHelper, appSharedPreferences, networkHelper, workflowNetworkUtils, workFlowServerRecordParser);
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
        networkRequest.setHttpMethod(HttpMethod.POST);
        String deviceId = workFlowRequestsParams.getDeviceId();
        workflowNetworkUtils.addHeaders(networkRequest, deviceId);
        // quote() escapes the search text so it cannot break the JSON body
        String searchBody = "{\"searchText\" : " + JSONObject.quote(workFlowRequestsParams.getSearchText()) + "}";
        networkRequest.setBody(searchBody);
        // The path is concatenated, but appendQueryParameter encodes each value, e.g. base +
        // "v2/device/workFlowItemTypes/7/approvals/?viewId=a&sortExpressionId=b&pageNumber=1&pageSize=20&appVersionId=c".
        Uri.Builder url = Uri.parse(appSharedPreferences.getBaseUrl(deviceId) + "v2/device/workFlowItemTypes/"
                + workFlowRequestsParams.getWorkFlowItemTypeId() + "/approvals/").buildUpon();
        url.appendQueryParameter("viewId", workFlowRequestsParams.getViewId());
        url.appendQueryParameter("sortExpressionId", workFlowRequestsParams.getSortExpressionId());
        // Page number and size are converted to strings because query values are text.
        url.appendQueryParameter("pageNumber", String.valueOf(workFlowRequestsParams.getPageNumber()));
        url.appendQueryParameter("pageSize", String.valueOf(workFlowRequestsParams.getPageSize()));
        url.appendQueryParameter("appVersionId", workFlowRequestsParams.getAppVersion());
        networkRequest.setUrl(url.build().toString());
        return networkRequest;
    }

    @Override
    public void requestApprovals(WorkflowRequestParams workFlowRequestsParams, WorkFlowApprovalsCallBack workFlowApprovalsCallBack) {
        this.approvalsCallBack = workFlowApprovalsCallBack;
        networkHelper.sendPostRequest(createRequest(workFlowRequestsParams), this);
    }

    @Override
    public void onFailure(NetworkResponse networkResponse) {
        approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse networkResponse) {
        if (networkResponse.getStatusCode() == 200 && networkResponse.getBody() != null) {
            WorkflowPageResponse workflowPageResponse = gsonHelper.fromJson(networkResponse.getBody(), WorkflowPageResponse.class);
            // A body that parses to null is reported with the fixed code 123.
            if (workflowPageResponse == null) {
                approvalsCallBack.onResult(null, false, 123);
            } else {
                if (workflowPageResponse.getStatusCode() == 200 && workflowPageResponse.isSuccess()) {
                    // Page data goes through the mapper with both flags false, and the resulting
                    // list is serialized to a string; code 0 marks success.
                    approvalsCallBack.onResult(gsonHelper.toJsonString(workFlowServerRecordParser.toWorkFlowRequestList(workflowPageResponse.getData(), false, false)), true, 0);
                } else {
                    // The server answered but reported failure, so its own status code is passed
                    // on.
                    approvalsCallBack.onResult(null, false, workflowPageResponse.getStatusCode());
                }
            }
        } else {
            // A non-200 HTTP status or a missing body gives a null result and the HTTP status
            // code.
            approvalsCallBack.onResult(null, false, networkResponse.getStatusCode());
        }
    }
}
