/*
 * Fetches one page of workflow items with a GET request and returns them to a GetRequestsCallback
 * as serialized JSON. Every mapped record gets false edit and delete flags, and no permission
 * lookup is made. onItemsLoaded stores the callback, search text and local list in fields, then
 * sends the request. onSuccess or onFailure later read those fields, so the calls must come in
 * that order, one request at a time.
 */
package net.quaritor.snap.module.workflow.requests;

import android.net.Uri;

import com.google.inject.Inject;

import java.net.HttpURLConnection;
import java.util.List;

import app.network.AuthType;
import app.network.EnvironmentConfig;
import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;
import app.workflow.model.ApprovalRecord;
import app.workflow.model.WorkflowRequestParams;
import app.workflow.model2.WorkflowItemListResponse;
import callbacks.GetRequestsCallback;
import preferences.AppSharedPreferences;
import net.quaritor.snap.module.workflow.inbox.ItemsCallBack;
import net.quaritor.snap.module.workflow.parsers.WorkFlowRequestMapper;
import net.quaritor.snap.utils.GsonHelper;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;

public class WorkFlowItemsRequest implements NetworkCallback,ItemsCallBack {

    private final GsonHelper gsonHelper;
    private final AppSharedPreferences appSharedPreferences;
    private final NetworkHelper networkHelper;
    private final WorkFlowRequestMapper workFlowServerRecordParser;
    /**
     * Assigned in onItemsLoaded and used by both network callbacks; it is null before that call.
     */
    private GetRequestsCallback callback;
    private String searchText;
    /**
     * Owned by the caller. When the search text is empty, server records are appended to this same
     * list.
     */
    private List<ApprovalRecord> localStructureList;

    @Inject
    public WorkFlowItemsRequest(GsonHelper gsonHelper, AppSharedPreferences appSharedPreferences, NetworkHelper networkHelper, WorkFlowRequestMapper workFlowServerRecordParser) {
        this.gsonHelper = gsonHelper;
        this.appSharedPreferences = appSharedPreferences;
        this.networkHelper = networkHelper;
        this.workFlowServerRecordParser = workFlowServerRecordParser;
    }

    private NetworkRequest buildGetRequest(WorkflowRequestParams workFlowRequestsParams) {
        NetworkRequest request = new NetworkRequest();
        // The entity id and access type are passed as null, since this request does not look up
        // element access.
        request.setEnvironmentConfig(new EnvironmentConfig(workFlowRequestsParams.getAppId(), workFlowRequestsParams.getEnvironmentId(), workFlowRequestsParams.getFormId(), null, null));
        request.setAuthType(AuthType.User);
        request.setMethod(HttpMethod.GET);
        // Unlike the POST variant, this path has no version prefix, and the search text travels as
        // a query parameter that the Uri builder encodes.
        request.setUrl(Uri.parse(appSharedPreferences.getBaseUrl(workFlowRequestsParams.getDeviceId())+ "device/workFlowItemTypes/" + workFlowRequestsParams.getWorkFlowItemTypeId() + "/items/")
                .buildUpon()
                .appendQueryParameter ("viewId", workFlowRequestsParams.getViewId())
                .appendQueryParameter ("sortExpressionId", workFlowRequestsParams.getSortExpressionId())
                .appendQueryParameter ("pageNumber", String.valueOf(workFlowRequestsParams.getPageNumber()))
                .appendQueryParameter ("pageSize", String.valueOf(workFlowRequestsParams.getPageSize()))
                .appendQueryParameter ("searchText", workFlowRequestsParams.getSearchText())
                .appendQueryParameter ("appVersionId",workFlowRequestsParams.getAppVersion())
                .build().toString());
        request.setDeviceId(workFlowRequestsParams.getDeviceId());
        return request;
    }

    @Override
    public void onItemsLoaded(WorkflowRequestParams workFlowRequestsParams, GetRequestsCallback workFlowGetRequestsCallBack, String searchText, List<ApprovalRecord> localStructureList) {
        this.callback = workFlowGetRequestsCallBack;
        this.searchText = searchText;
        this.localStructureList = localStructureList;
        // Sends through sendRequest with this object as the NetworkCallback, so the answer arrives
        // in onSuccess or onFailure.
        networkHelper.sendRequest(buildGetRequest(workFlowRequestsParams), this);
    }

    @Override
    public void onFailure(NetworkResponse response) {
        callback.onGetRequestsResult(null, false, response.getStatusCode());
    }

    @Override
    public void onSuccess(NetworkResponse response) {
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getBody() != null) {
            // A null parse result is reported with the fixed code 123 instead of a server status.
            WorkflowItemListResponse itemListResponse = gsonHelper.fromJson(response.getBody(), WorkflowItemListResponse.class);
            if (itemListResponse == null) {
                // response body could not be parsed
                callback.onGetRequestsResult(null, false, 123);
                return;
            }
            // The envelope's status code and its success flag must both pass. Otherwise the
            // envelope's status code is forwarded.
            if (itemListResponse.getStatusCode() == HttpURLConnection.HTTP_OK && itemListResponse.isSuccess()) {
                String json;
                if(this.searchText.isEmpty()){
                     // This changes the list passed to onItemsLoaded in place, so the caller's
                     // list now also holds the server records. For example, 2 local records and 5
                     // server records leave it with 7 entries, which are then serialized.
                     this.localStructureList.addAll(workFlowServerRecordParser.toWorkFlowRequests(itemListResponse.getData(), false,false));
                     json = gsonHelper.toJson(this.localStructureList);
                }
                else{
                     // A non-empty search returns only the mapped server records, and the local
                     // list is left unchanged.
                     json = gsonHelper.toJson(workFlowServerRecordParser.toWorkFlowRequests(itemListResponse.getData(), false,false));
                }
                callback.onGetRequestsResult(json, true, 0);
                return;
            }
            callback.onGetRequestsResult(null, false, itemListResponse.getStatusCode());
        } else {
            // Non-200 statuses and empty bodies are forwarded with the transport status code.
            callback.onGetRequestsResult(null, false, response.getStatusCode());
        }
    }
}
